/*
 * Holds one handler app's label, package name, icon and selection flag, created and toggled by
 * AppListAdapter.
 */
package net.renvivel.androxplorer.ui;

import android.graphics.drawable.Drawable;

public class AppEntry {
	public String label;
	public String packageName;
	public boolean selected = false;
	public Drawable icon;
	final AppListAdapter owner;
	
	public AppEntry(AppListAdapter own, String l, String pn, Drawable i) {
		owner = own;
		label = l;
		packageName = pn;
		icon = i;
	}
	

}
