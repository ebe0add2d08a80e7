/*
 * Marker type with no members. SelectedPath implements it, and FileManager.buildPathItems returns
 * an array of it.
 */
package net.renvivel.androxplorerbase.d;

public interface FileRef {
}
