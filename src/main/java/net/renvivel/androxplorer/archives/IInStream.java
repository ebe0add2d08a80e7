package net.renvivel.androxplorer.archives;

/**
 * Joins ISeekableStream and ISequentialInStream into one input stream type, with no members of its
 * own.
 */
public interface IInStream extends ISeekableStream, ISequentialInStream {

}
