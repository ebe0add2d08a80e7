/*
 * Declares a final class with no members, carrying no state.
 */
package net.renvivel.androxplorer;

public final class EmptyHolder {
}
