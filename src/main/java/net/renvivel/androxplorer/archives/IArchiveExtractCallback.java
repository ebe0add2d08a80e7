/*
 * Callback type passed to IAXInArchive.extract; it declares no methods.
 */
package net.renvivel.androxplorer.archives;

public interface IArchiveExtractCallback {

}
