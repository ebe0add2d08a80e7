package net.renvivel.androxplorerbase.util;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;

import java.io.IOException;
import java.net.InetAddress;

/**
 * Wi-Fi addresses and the credentials part of smb:// URLs.
 */
public class NetworkUtils {

	/**
	 * Splits "smb://[domain;]user:password@host/..." into out[0] user, out[1] password and out[2]
	 * domain. Parts that are absent leave their slot unchanged.
	 */
	public static void parseCredentialsUrl(String url, String[] out) {
		if (url == null || !url.startsWith(Constants.smbScheme)) {
			return;
		}
		final String rest = url.substring(Constants.smbScheme.length());
		final int slash = rest.indexOf('/');
		final String authority = slash < 0 ? rest : rest.substring(0, slash);
		final int at = authority.lastIndexOf('@');
		if (at < 0) {
			return;
		}
		String userInfo = authority.substring(0, at);
		final int semi = userInfo.indexOf(';');
		if (semi >= 0) {
			out[2] = Uri.decode(userInfo.substring(0, semi));
			userInfo = userInfo.substring(semi + 1);
		}
		final int colon = userInfo.indexOf(':');
		if (colon >= 0) {
			out[0] = Uri.decode(userInfo.substring(0, colon));
			out[1] = Uri.decode(userInfo.substring(colon + 1));
		} else {
			out[0] = Uri.decode(userInfo);
		}
	}

	/**
	 * The Wi-Fi IPv4 address in dotted form; WifiInfo keeps it with the first byte lowest.
	 */
	public static String getWifiIpAddress(WifiManager wifiManager) {
		return toDotted(wifiManager.getConnectionInfo().getIpAddress());
	}

	/**
	 * The subnet broadcast address from the DHCP lease, or null without one. The context is used
	 * only when no WifiManager is given.
	 */
	public static InetAddress getBroadcastAddress(Context context, WifiManager wifiManager) throws IOException {
		if (wifiManager == null) {
			wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		}
		final DhcpInfo dhcp = wifiManager.getDhcpInfo();
		if (dhcp == null) {
			return null;
		}
		final int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
		return InetAddress.getByName(toDotted(broadcast));
	}

	/**
	 * The device's own Wi-Fi address, or null when it has none. The context is used only when no
	 * WifiManager is given.
	 */
	public static InetAddress getLocalAddress(Context context, WifiManager wifiManager) throws IOException {
		if (wifiManager == null) {
			wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		}
		if (wifiManager == null || wifiManager.getConnectionInfo() == null
				|| wifiManager.getConnectionInfo().getIpAddress() == 0) {
			return null;
		}
		return InetAddress.getByName(getWifiIpAddress(wifiManager));
	}

	/**
	 * Four dot-separated decimal numbers, each 0 to 255.
	 */
	public static boolean isValidIp(String ip) {
		final String[] parts = ip.split("\\.", -1);
		if (parts.length != 4) {
			return false;
		}
		for (int i = 0; i < 4; i++) {
			if (parts[i].length() == 0 || parts[i].length() > 3) {
				return false;
			}
			for (int j = 0; j < parts[i].length(); j++) {
				if (!Character.isDigit(parts[i].charAt(j))) {
					return false;
				}
			}
			if (Integer.parseInt(parts[i]) > 255) {
				return false;
			}
		}
		return true;
	}

	private static String toDotted(int address) {
		return (address & 0xff) + "." + ((address >> 8) & 0xff) + "." + ((address >> 16) & 0xff) + "."
				+ ((address >> 24) & 0xff);
	}
}
