package net.renvivel.androxplorer.archives;

/**
 * Joins ISeekableStream and ISequentialOutStream into one output stream type, with no members of
 * its own.
 */
public interface IOutStream extends ISeekableStream, ISequentialOutStream {

}
