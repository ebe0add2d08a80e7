/*
 * Saves and loads a label, two timestamps and an active flag as one binary record at a fixed path.
 * save and load wrap the file in buffered data streams and call writeTo or readFrom, which must
 * keep the same field order; any IOException passes to the caller.
 */
package net.renvivel.androxplorer.file;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileInfoStore {
	private int version;
	public long created;
	public long modified;
	public boolean active;
	public String label;
	private String path;
	
	public FileInfoStore(String path) {
		this.path=path;		
	}
	
	public void save() throws IOException{
		File file=new File(path);
		DataOutputStream dos=null;		
		BufferedOutputStream bo=null;
		FileOutputStream fileout=null;
		try {
			fileout = new FileOutputStream(file);
			bo = new BufferedOutputStream(fileout);
			dos = new DataOutputStream(bo);
			writeTo(dos);
		} finally {
			// Closing the outermost stream that was opened also closes the streams it wraps, so
			// one close is enough.
			if (dos!=null) dos.close();
			else if (bo!=null) bo.close();
			else if (fileout!=null) fileout.close();
		}
	}
	
	public void readFrom(DataInputStream dis) throws IOException {
	     version = dis.readInt();
	     label = dis.readUTF();
	     created = dis.readLong();
	     modified = dis.readLong();
	     active = dis.readBoolean();
	}

	public void writeTo(DataOutputStream dos) throws IOException {
	     // Always writes 4 as the version. With writeUTF's two-byte length prefix, a record is 23
	     // bytes plus the encoded label, so the label "abc" gives 26 bytes.
	     dos.writeInt(4);
	     dos.writeUTF(label);
	     dos.writeLong(created);
	     dos.writeLong(modified);
	     dos.writeBoolean(active);
	}

	public void load() throws IOException {
		File file=new File(path);
		DataInputStream dis=null;		
		BufferedInputStream bi=null;
		FileInputStream filein=null;
		try {
			filein = new FileInputStream(file);
			bi = new BufferedInputStream(filein);
			dis = new DataInputStream(bi);
			readFrom(dis);
		} finally {
			if (dis!=null) dis.close();
			else if (bi!=null) bi.close();
			else if (filein!=null) filein.close();
		}
	}

}
