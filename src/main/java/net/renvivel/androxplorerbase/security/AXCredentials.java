package net.renvivel.androxplorerbase.security;

/**
 * A login taken from the (decoded) user info of a Uri, "user:password". The user name may still
 * carry a domain prefix.
 */
public class AXCredentials {
	private final String userName;
	private final String password;

	public AXCredentials(String userInfo) {
		final int colon = userInfo.indexOf(':');
		if (colon >= 0) {
			userName = userInfo.substring(0, colon);
			password = userInfo.substring(colon + 1);
		} else {
			userName = userInfo;
			password = "";
		}
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}
}
