package net.renvivel.androxplorer.file;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

import net.renvivel.androxplorerbase.util.Constants;
import net.renvivel.androxplorerbase.util.FileUtils;
import net.renvivel.androxplorerbase.util.NetworkUtils;

/**
 * Wraps either a java.io.File or a SmbFile, and smbMode picks which one is used. In smb mode,
 * exceptions from the SmbFile calls are caught and reported as false, 0, "" or null instead of being
 * thrown.
 */
public class ExplorerFile {
	/**
	 * Null in local mode, and also in SMB mode when initSmb hit a MalformedURLException; every
	 * smb* helper checks for null before using it.
	 */
	private SmbFile smbFile;
	private File localFile;
	/**
	 * Set only by the constructors and never changed afterwards; the public methods branch on it
	 * to pick a backend.
	 */
	private boolean smbMode;

	/**
	 * Rebuilds localFile from the absolute path, so getPath on the wrapper returns an absolute
	 * path even when the given File was relative.
	 */
	public ExplorerFile(File localFile) {
		this.localFile = localFile;
		smbFile = null;
		smbMode = false;
		initLocal(localFile.getAbsolutePath(), "");
	}
	
	public ExplorerFile(String path, String child) {
		if (path.indexOf("smb://")==0) smbMode = true;
		else smbMode = false;
		if (smbMode) initSmb(path, child);
		else initLocal(path, child);		
	}
	
	public ExplorerFile(String path) {
		if (path.indexOf("smb://")==0) smbMode = true;
		else smbMode = false;
		if (smbMode) initSmb(path, "");
		else initLocal(path, "");						
	}
	
	/**
	 * The given SmbFile is replaced by one that initSmb builds from its path, so only credentials
	 * present in that path string reach the new object.
	 */
	public ExplorerFile(SmbFile file) {
		smbFile = file;
		smbMode = true;
		localFile = null;
		initSmb(file.getPath(), "");
	}
	
	private long localLastModified() {
		return localFile.lastModified();
	}

	/**
	 * When the URL could not be parsed, this reports the bare scheme rather than the path the
	 * object was built from.
	 */
	private String smbPath() {
		if (smbFile == null) return Constants.smbScheme;
		else return smbFile.getPath();		
	}

	private String localPath() {
		return localFile.getPath();
	}

	private boolean smbCanRead() {
		boolean res=false;
		if (smbFile!=null) {
			try {
				res= smbFile.canRead();
			} catch (SmbException e) {
			}
		}
		return res;
	}

	private boolean localCanRead() {
		return localFile.canRead();
	}
	private boolean smbCanWrite() {
		boolean res=false;
		if (smbFile!=null) {
			try {
				res= smbFile.canWrite();
			} catch (SmbException e) {
			}
		}
		return res;
	}
	private boolean localIsHidden() {
		return localFile.isHidden();
	}
	private boolean smbIsHidden() {
		boolean res=false;
		if (smbFile!=null) {
			try {
				res= smbFile.isHidden();
			} catch (SmbException e) {
			}
		}
		return res;
	}
	private boolean localCanWrite() {
		return localFile.canWrite();
	}
	private boolean localDelete() {
		return localFile.delete();
	}
	private boolean smbDelete() {
		boolean res=false;
		if (smbFile!=null) {
			try {
				smbFile.getPath();
				smbFile.delete();
				// Deletion counts as success only if exists() returns false afterwards. Any Throwable
				// along the way gives false.
				if (!smbFile.exists()) res=true;
			} catch (SmbException e) {								
			} catch (Throwable e) {
			}
		}
		return res;
	}
	private String localName() {
		return localFile.getName();
	}
	private String smbName() {
		if (smbFile==null) return "";
		else return smbFile.getName();
	}
	private boolean localCreateNewFile() {
		boolean res=false;
		try {
			res=localFile.createNewFile();
		} catch (IOException e) {
		}
		return res;
	}
	private boolean smbCreateNewFile() {
		boolean res=false;
		if (smbFile!=null) {
			try {
				smbFile.createNewFile();
				// Creation counts as success only if exists() returns true afterwards.
				if (smbFile.exists()) res=true;
			} catch (SmbException e) {
			}
		}
		return res;
	}
	private long localLength() {
		return localFile.length();
	}
	private long smbLength() {
		long res=0;
		if (smbFile!=null) {
			try {
				res=smbFile.length();
			} catch (SmbException e) {
			}
		}
		return res;
	}
	
	/**
	 * Returns credentials only when parsed[0] and parsed[1] are both non-empty. parsed[2] is passed as
	 * null when empty. Otherwise the result is null and the SmbFile is built without it. The array
	 * starts as three empty strings, so a slot left unfilled reads as absent.
	 */
	private NtlmPasswordAuthentication parseAuth(String path) {
		NtlmPasswordAuthentication res=null;
		String parsed[]= {"","",""};
		// parseCredentialsUrl fills the array in place; slot 2 goes to the domain argument, and
		// slots 0 and 1 go to user and password, following the NtlmPasswordAuthentication(domain,
		// user, password) order.
		NetworkUtils.parseCredentialsUrl(path,parsed);
		if (parsed[2].length()==0 && (parsed[0].length()!=0 && parsed[1].length()!=0) ) {
			res=new NtlmPasswordAuthentication( null, parsed[0], parsed[1] );
		}
		else if (parsed[2].length()!=0 && (parsed[0].length()!=0 && parsed[1].length()!=0) ) 
			res=new NtlmPasswordAuthentication(parsed[2], parsed[0], parsed[1] );
		return res;
	}
	
	/**
	 * Also clears smbFile. An empty child means path alone names the file; otherwise File(path,
	 * child) resolves child inside path.
	 */
	private void initLocal(String path, String child) {
		smbFile=null;
		if (child.length()==0) localFile= new File(path);
		else localFile= new File(path,child);
	}
	
	private void initSmb(String path, String child) {
		localFile=null;
		NtlmPasswordAuthentication auth=parseAuth(path);
		try {
			if (child.length()==0) {
				if (auth!=null) smbFile = new SmbFile(path,parseAuth(path),7);
				else smbFile = new SmbFile(path);
			}
			else {
				if (!path.endsWith(FileUtils.separator)) path=path+FileUtils.separator;
				if (auth!=null) smbFile = new SmbFile(path,child,parseAuth(path),7);
				else smbFile = new SmbFile(path, child);
			}
		} catch (MalformedURLException e) {
			smbFile = null;
		}
	}
	
	private boolean smbIsDirectory() {
		boolean res=false;
		if (smbFile!=null) {
			try {
				// Any Throwable, not only SmbException, is reported as "not a directory".
				res=smbFile.isDirectory();
			} catch (SmbException e) {
			} catch (Throwable e) {
			}			
		}
		return res;
	}

	private boolean localIsDirectory() {
		return localFile.isDirectory();
	}

	private boolean smbExists() {
		boolean res=false;
		if (smbFile!=null) {
			try {
				// Every Throwable, including an ExceptionInInitializerError, is reported as "does
				// not exist".
				res=smbFile.exists();
			} catch (ExceptionInInitializerError e) {
			} catch (java.lang.Exception e) {
			} catch (Throwable e) {
			}			
		}
		return res;
	}
	
	private boolean localExists() {
		return localFile.exists();
	}

	private long smbLastModified() {
		long res=0;
		if (smbFile==null) {
			Log.e("AXFile","mSmbFile==null");
		} else {
		try {
			// Returns 0 both when smbFile is null and when the call fails; each case is logged.
			res = smbFile.lastModified();
		} catch (SmbException e) {
			Log.e("AXFile",e.getMessage().toString());
		}
		}
		return res;
	}

	/**
	 * Returns nothing, so a failed rename is not reported. The destination is read through the
	 * getter for this file's mode, which returns null when the destination was built in the other
	 * mode.
	 */
	public void rename(ExplorerFile destination) {
		if (smbMode) {
			if (smbFile!=null) {			
				try {
					smbFile.renameTo(destination.getSmbFile());
				} catch (SmbException e) {
				}
			}
		}
		else localFile.renameTo(destination.getLocalFile());
	}

	public boolean exists() {
		return smbMode ? smbExists() : localExists(); 
	}

	public boolean isDirectory() {
		return smbMode ? smbIsDirectory() : localIsDirectory(); 
	}
	public long lastModified() {
		return smbMode ? smbLastModified() : localLastModified(); 
	}

	public String getPath() {		
		return smbMode ? smbPath() : localPath(); 
	}
	
	/**
	 * An SMB path is a URL, so its absolute form is the same string that getPath returns.
	 */
	public String getAbsolutePath() {
		return smbMode ? smbPath() : localFile.getAbsolutePath();
	}
	
	
	public boolean canRead() {
		return smbMode ? smbCanRead() : localCanRead(); 
	}
	public boolean canWrite() {
		return smbMode ? smbCanWrite() : localCanWrite(); 
	}

	public boolean isSmb() {
		return smbMode;
	}

	public boolean isRemote() {
		return isSmb();
	}

	/**
	 * True at the top of a tree: "/" locally, or a path whose parent getParent() does not give.
	 */
	public boolean isRootPath() {
		return getParent() == null;
	}

	/**
	 * A filtered listing leaves out the write probe that DirectoryListTask creates in root folders.
	 */
	public boolean matchesFilter() {
		return !".probe".equals(getName());
	}

	public boolean isHidden() {
		return smbMode ? smbIsHidden() : localIsHidden(); 
	}

	public boolean delete() {
		return smbMode ? smbDelete() : localDelete();
	}

	public String getName() {
		return smbMode ? smbName() : localName(); 
	}

	public boolean createNewFile() {
		return smbMode ? smbCreateNewFile() : localCreateNewFile(); 
	}

	/**
	 * Gives 0 when the SMB length cannot be read; length() delegates here.
	 */
	public long length2() {
		return smbMode ? smbLength() : localLength(); 
	}

	public long length() {
		return length2();
	}

	/**
	 * Returns null, not an empty array, when the directory cannot be listed in either mode.
	 */
	public ExplorerFile[] listFiles() {
		return smbMode ? listSmbFiles() : listLocalFiles(); 
	}

	public boolean mkdir() {
		boolean res=false;
		if (smbMode) {
			try {
				if (smbFile!=null) {
					// Reports true only if both mkdir() and setAttributes(4) return without throwing SmbException.
					smbFile.mkdir();
					smbFile.setAttributes(4);
					res=true;
				}
			} catch (SmbException e) {
			}			
		}
		else res=localFile.mkdir();
		return res;
	}

	public File getLocalFile() {
		return localFile;
	}

	public SmbFile getSmbFile() {
		return smbFile;
	}

	public ExplorerFile getParent() {
		ExplorerFile rval=null;
		if (smbMode) {
			if (smbFile!=null) {
				// Returns null at the top of the smb tree (a parent equal to Constants.smbScheme),
				// when the parent's SmbFile cannot be built, and at a local filesystem root.
				String path=smbFile.getParent();
				ExplorerFile res = new ExplorerFile(path,"");
				if (res.smbFile!=null)
					if (!path.equals(Constants.smbScheme)) rval=res;
			}
		}
		else {
			// getParentFile is null for a path with no parent, such as "/", which makes getParent
			// return null and isRootPath return true.
			File res=localFile.getParentFile();
			if (res!=null)  {
				rval=new ExplorerFile(res);				
			}
		}
		return rval;
	}

	public ExplorerFile getParentFile() {
		return getParent();
	}

	public ExplorerFile[] listSmbFiles() {
		ExplorerFile[] res=null;
		if (smbFile!=null) {
			try {
				SmbFile files[] = smbFile.listFiles();
				if (files!=null) {
					res = new ExplorerFile[files.length];
					for (int i = 0; i < files.length; i++) {
						res[i] = new ExplorerFile(files[i]);
					}
				}
			} catch (SmbException e) {
				// On a listing error, or an IncompatibleClassChangeError from the library, the
				// result stays null.
				Log.e("AXFile",e.getMessage().toString());
			} catch (IncompatibleClassChangeError e) {
			}
		}
		return res;
	}
	
	public ExplorerFile[] listLocalFiles() {
		File rval[];
		ExplorerFile res[];
		rval = localFile.listFiles();
		if (rval != null) {
			res = new ExplorerFile[rval.length];
			for (int i = 0; i < rval.length; i++) {
				res[i] = new ExplorerFile(rval[i]);
			}
		} else {
			res = null;
		}
		return res;
	}

	/**
	 * Counts the names returned by list() instead of wrapping each child. Gives 0 for a
	 * non-directory, for an unlistable directory and for any SMB failure; in SMB mode isDirectory
	 * adds a remote call before the listing.
	 */
	public int countChildren() { 
		int res=0;
		if (isDirectory()) {
			if (smbMode) {
				if (smbFile!=null) {
					try {
						String files[] = smbFile.list();
						if (files!=null) res=files.length;
					} catch (SmbException re) {
					} catch (Throwable e) {
					}
				}
			}
			else {
				String rval[] = localFile.list();
				if (rval != null) res = rval.length; 
			}
		}
		return res;
	}
}
