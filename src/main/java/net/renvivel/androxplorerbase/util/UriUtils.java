package net.renvivel.androxplorerbase.util;

import android.net.Uri;

/**
 * Rebuilds the authority of a Uri with other user info; null leaves none (no credentials).
 */
public class UriUtils {

	public static Uri replaceUserInfo(Uri uri, String userInfo) {
		String authority = uri.getHost();
		if (authority == null) {
			return uri;
		}
		if (uri.getPort() != -1) {
			authority = authority + ":" + uri.getPort();
		}
		if (userInfo != null) {
			authority = userInfo + "@" + authority;
		}
		return uri.buildUpon().encodedAuthority(authority).build();
	}
}
