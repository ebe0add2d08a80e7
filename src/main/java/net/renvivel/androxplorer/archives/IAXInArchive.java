/*
 * Read access to an opened archive: the item count, per-item properties as objects or strings, the
 * detected format, and extraction or testing of chosen items reported through a callback.
 */
package net.renvivel.androxplorer.archives;

import net.renvivel.enums.PropID;

public interface IAXInArchive {

    public Object getProperty(int index, PropID propID) throws AXArchException;

    public String getPropertyString(int index, PropID propID) throws AXArchException;

    public int getItemCount();

    public ArchiveFormat getFormat();

    public void extract(int[] indexes, boolean testMode, IArchiveExtractCallback extractCallback);

}
