/*
 * Presents one random-access file through the DataInput and DataOutput interfaces without exposing
 * whether it sits on an SMB share or in local storage. The constructor picks a backend once from
 * the path, and each method then forwards its call to that backend unchanged. Position, errors and
 * end-of-file behaviour therefore come from the backend itself. AXInputOutputStream reaches the
 * backend field directly for operations this class does not expose, such as length, setLength and
 * close.
 */
package net.renvivel.androxplorer.archives.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.FileNotFoundException;
import java.io.IOException;

public class AXRandomAccessFile implements DataInput, DataOutput {
    /**
     * Package-private so that AXInputOutputStream, in the same package, can call backend
     * operations that have no wrapper here; it is assigned only in the constructor within this
     * class.
     */
    AXRAF backend;

    /**
     * The mode string is passed unchanged to whichever backend is chosen.
     */
    public AXRandomAccessFile(String path, String mode) throws FileNotFoundException {
        // The test is case-sensitive and checks only the prefix: smb-share/x.zip picks the SMB
        // backend, while SMB/x or /sdcard/x.zip picks the local one. A null path throws
        // NullPointerException here.
        if (path.startsWith("smb")) {

            backend = new SmbRandomAccessFile(path, mode);

        } else {

            backend = new LocalRandomAccessFile(path, mode);

        }

    }

    /**
     * Only the backend keeps the position, so reads and seeks made on backend directly by other
     * classes show up here too.
     */
    public final long getFilePointer() throws IOException {
        return backend.getFilePointer();
    }

    @Override
    public boolean readBoolean() throws IOException {
        return backend.readBoolean();
    }

    @Override
    public byte readByte() throws IOException {
        return backend.readByte();
    }

    @Override
    public char readChar() throws IOException {
        return backend.readChar();
    }

    @Override
    public double readDouble() throws IOException {
        return backend.readDouble();
    }

    @Override
    public float readFloat() throws IOException {
        return backend.readFloat();
    }

    /**
     * This keeps the backend's own end-of-file behaviour and does not map it to zero the way
     * AXInputOutputStream.read does.
     */
    @Override
    public void readFully(byte[] dst) throws IOException {
        backend.readFully(dst);
    }

    @Override
    public void readFully(byte[] dst, int offset, int byteCount) throws IOException {
        backend.readFully(dst, offset, byteCount);
    }

    @Override
    public int readInt() throws IOException {
        return backend.readInt();
    }

    @Override
    public String readLine() throws IOException {
        return backend.readLine();
    }

    @Override
    public long readLong() throws IOException {
        return backend.readLong();
    }

    @Override
    public short readShort() throws IOException {
        return backend.readShort();
    }

    @Override
    public String readUTF() throws IOException {
        return backend.readUTF();
    }

    @Override
    public int readUnsignedByte() throws IOException {
        return backend.readUnsignedByte();
    }

    @Override
    public int readUnsignedShort() throws IOException {
        return backend.readUnsignedShort();
    }

    /**
     * Takes only an absolute position; AXInputOutputStream computes relative and end-based targets
     * from getFilePointer or the backend length before calling this.
     */
    public final void seek(long offset) throws IOException {
        backend.seek(offset);
    }

    /**
     * The backend decides how many bytes are actually skipped, and the count it returns is passed
     * back unchanged.
     */
    @Override
    public int skipBytes(int count) throws IOException {
        return backend.skipBytes(count);
    }

    @Override
    public void write(int oneByte) throws IOException {
        backend.write(oneByte);
    }

    @Override
    public void write(byte[] buffer) throws IOException {
        backend.write(buffer);
    }

    /**
     * Writes count bytes from buffer starting at offset; checking those bounds is left entirely to
     * the backend.
     */
    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException {
        backend.write(buffer, offset, count);
    }

    @Override
    public void writeBoolean(boolean val) throws IOException {
        backend.writeBoolean(val);
    }

    @Override
    public void writeByte(int val) throws IOException {
        backend.writeByte(val);
    }

    @Override
    public void writeBytes(String str) throws IOException {
        backend.writeBytes(str);
    }

    @Override
    public void writeChar(int val) throws IOException {
        backend.writeChar(val);
    }

    @Override
    public void writeChars(String str) throws IOException {
        backend.writeChars(str);
    }

    @Override
    public void writeDouble(double val) throws IOException {
        backend.writeDouble(val);
    }

    @Override
    public void writeFloat(float val) throws IOException {
        backend.writeFloat(val);
    }

    @Override
    public void writeInt(int val) throws IOException {
        backend.writeInt(val);
    }

    @Override
    public void writeLong(long val) throws IOException {
        backend.writeLong(val);
    }

    @Override
    public void writeShort(int val) throws IOException {
        backend.writeShort(val);
    }

    @Override
    public void writeUTF(String str) throws IOException {
        backend.writeUTF(str);
    }
}
