/*
 * Single callback for anything that can be asked to load its content again.
 */
package net.renvivel.androxplorerbase.d;

public interface Reloadable {
    void reload();
}
