package net.renvivel.androxplorer.provider;

import android.net.Uri;

public class ProviderUris {
	
	final static String authority = "net.renvivel.androxplorer.axprovider";
	final static Uri baseUri = Uri.parse("content://" + authority);

}
