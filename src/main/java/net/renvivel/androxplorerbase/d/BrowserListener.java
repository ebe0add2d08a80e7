/*
 * Adds no members. It is PathHistory under the type name that ListProvider hands out.
 */
package net.renvivel.androxplorerbase.d;

public interface BrowserListener extends PathHistory {
}
