/*
 * Adapts one file, opened through AXRandomAccessFile, to the archive library's IInStream and
 * IOutStream interfaces, so a single object handles both reading and writing at one shared file
 * pointer. Reads, length queries, resizing and closing go straight to the wrapped backend, while
 * seek and write pass through the AXRandomAccessFile layer. Each IOException is rethrown as an
 * AXArchException.
 */
package net.renvivel.androxplorer.archives.io;

import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

import net.renvivel.androxplorer.archives.AXArchException;
import net.renvivel.androxplorer.archives.IInStream;
import net.renvivel.androxplorer.archives.IOutStream;

public class AXInputOutputStream implements IInStream, IOutStream {

    /**
     * Holds the one file used by every method here; it is created in the constructor and released
     * by close.
     */
    private final AXRandomAccessFile raf;

    public AXInputOutputStream(String name, String mode)
            throws FileNotFoundException {
        raf = new AXRandomAccessFile(name, mode);
    }

    public final void close() throws IOException {
        raf.backend.close();
    }

    /**
     * Returns the count from a single backend read, so callers see zero rather than -1 when the
     * end is reached.
     */
    public int read(byte[] data) throws AXArchException {
        try {
            int l = raf.backend.read(data);
            System.gc();
            // end of file is reported as zero bytes read
            if (l == -1) l = 0;
            return l;
        } catch (IOException e) {
            throw new AXArchException("Error reading random access file", e);
        }
    }

    /**
     * Returns the new absolute position. For example, origin 2 with offset -4 on a 100-byte file
     * moves to byte 96.
     */
    public long seek(long offset, int seekOrigin) throws AXArchException {
        try {
            // origin: 0 = start, 1 = current position, 2 = end
            switch (seekOrigin) {
                case 0:
                    raf.seek(offset);
                    break;
                case 1:
                    raf.seek(raf.getFilePointer() + offset);
                    break;
                case 2:
                    raf.seek(raf.backend.length() + offset);
                    break;
                default:
                    // An unknown origin escapes as an unchecked RuntimeException, because only
                    // IOException is caught and wrapped below.
                    throw new RuntimeException("Seek: unknown origin: " + seekOrigin);
            }
            return raf.getFilePointer();
        } catch (IOException e) {
            Log.e("AXInputOutputStream", "Error while seek operation" + e.getMessage());
            throw new AXArchException("Error while seek operation", e);
        }
    }

    /**
     * Changes the file length directly through the backend and does not call seek.
     */
    public void setSize(long newSize) throws AXArchException {
        try {
            raf.backend.setLength(newSize);
        } catch (IOException e) {
            throw new AXArchException("Error setting new length of the file", e);
        }
    }

    /**
     * Reports data.length as written, because raf.write returns nothing and signals failure only
     * by throwing.
     */
    public int write(byte[] data) throws AXArchException {
        try {
            raf.write(data);
            System.gc();
            return data.length;
        } catch (IOException e) {
            throw new AXArchException("Error writing random access file", e);
        }
    }
}
