/*
 * Empty interface that the archive update callback extends with its per-item queries.
 */
package net.renvivel.androxplorer.archives.update;

public interface INewArchiveCallback
{
}
