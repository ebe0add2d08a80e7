package net.renvivel.androxplorer.fileops;

import android.database.Cursor;

import net.renvivel.androxplorerbase.c.FileEntryBase;
import net.renvivel.androxplorerbase.util.FileUtils;

public class SmbServer extends FileEntryBase {

	/**
	 * The server address, read and written through getIp and setIp.
	 */
	protected String serverId;
	protected boolean anonymous = false;
	protected String userName;
	protected String password;
	/**
	 * The share path; while it is null, getPath returns the separator.
	 */
	protected String path;
	protected String domain;
	protected boolean available;

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public void setAnonymous(boolean anonymous) {
		this.anonymous = anonymous;
	}

	public boolean isConnectable() {
		return true;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public boolean isRemote() {
		return true;
	}

	@Override
	public boolean isLocal() {
		return false;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	public boolean isReadOnly() {
		return false;
	}

	/**
	 * Reads one row by column name. The anonymous flag is true only when its column holds 1. The
	 * file size comes from the caller, and availability starts as true.
	 */
	public SmbServer(Cursor cur, int fileSize) {
		super();
		this.name = cur.getString(cur
				.getColumnIndex("server_name"));
		this.serverId = cur.getString(cur
				.getColumnIndex("server__id"));
		this.timestamp = cur.getLong(cur
				.getColumnIndex("server_lastupdatetime"));
		this.anonymous = cur.getInt(cur
				.getColumnIndex("server_anonymous")) == 1;
		this.userName = cur.getString(cur
				.getColumnIndex("server_user_name"));
		this.password = cur.getString(cur
				.getColumnIndex("server_password"));
		this.path = cur.getString(cur
				.getColumnIndex("server_path"));

		this.domain = cur.getString(cur
				.getColumnIndex("server_domain"));

		this.fileSize = fileSize;
		this.available = true;
	}

	public SmbServer(String name, String serverId, long lastUpdated,
			boolean anonymous, String userName, String password, String path,
			String domain, int fileSize) {
		super();
		this.name = name;
		this.serverId = serverId;
		this.timestamp = lastUpdated;
		this.anonymous = anonymous;
		this.userName = userName;
		this.password = password;
		this.path = path;

		this.domain = domain;

		this.fileSize = fileSize;

		this.available = true;
	}

	@Override
	public String getPath() {
		return (path == null) ? FileUtils.separator : path;
	}

	public void setIp(String serverId) {
		this.serverId = serverId;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getDomain() {
		return domain;
	}

	public boolean isAnonymous() {
		return anonymous;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}

	public String getIp() {
		return serverId;
	}

	@Override
	public String getName() {
		return name == null || name.length() == 0 ? this.serverId : this.name;
	}

	// The title a listing shows: the name, or the address when there is none.
	@Override
	public String getDisplayName() {
		return getName();
	}

	// Only what ends or splits the user info is escaped: jcifs reads each %XX as one byte, so
	// other characters stay as typed.
	private static String escapeUserInfo(String s) {
		return s == null ? null : s.replace("%", "%25").replace("@", "%40").replace(":", "%3A")
				.replace("/", "%2F").replace(";", "%3B").replace("?", "%3F").replace("#", "%23");
	}

	public String getUrl() {

		String serverBaseURL = "smb://";

		if (isAnonymous()) {
			if (domain != null && domain.length() > 0) {
				serverBaseURL += domain + ";";
			}
			serverBaseURL += serverId;
		} else {
			if (domain != null && domain.length() > 0) {
				serverBaseURL += domain + ";" + escapeUserInfo(userName) + ":"
						+ escapeUserInfo(password) + "@" + serverId;
			} else {
				serverBaseURL += escapeUserInfo(userName) + ":"
						+ escapeUserInfo(password) + "@" + serverId;
			}
		}

		serverBaseURL += "/";

		// normalize the stored share path: no leading slash, trailing separator
		if (this.path != null && this.path.length() > 0) {
			// A path of just "/" becomes empty, and then nothing is appended after the address's
			// slash.
			if (this.path.startsWith("/")) {
				if (this.path.length() == 1) {
					this.path = "";
				} else {
					this.path = this.path.substring(1);
				}
			}
			if (this.path.length() > 0
					&& this.path.charAt(this.path.length() - 1) != FileUtils.separatorChar) {
				this.path += "/";
			}
			serverBaseURL += this.path;
		}

		return serverBaseURL;
	}

}
