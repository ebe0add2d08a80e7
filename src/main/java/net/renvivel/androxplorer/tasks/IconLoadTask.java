/*
 * Loads the icon for one FileEntry off the UI thread and hands it to the listener, together with a
 * found flag and the caller's drid. Package archives and AppEntry items take the icon from the
 * archive, filling an empty description with the app label and version code. Other files take the
 * icon of an activity that views their mime type, preferring the package associated with that type
 * in the content provider. A missing file, an unreadable archive or the lack of any viewer clears
 * iconFound and yields a null icon.
 */
package net.renvivel.androxplorer.tasks;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.util.List;

import net.renvivel.androxplorer.fileops.AppEntry;
import net.renvivel.androxplorer.file.ExplorerFile;
import net.renvivel.androxplorer.provider.AssociateColumns;
import net.renvivel.androxplorerbase.d.FileEntry;
import net.renvivel.androxplorerbase.d.IconLoadListener;
import net.renvivel.androxplorerbase.task.WorkerTask;
import net.renvivel.androxplorerbase.util.Crc64;

public class IconLoadTask extends WorkerTask<FileEntry, Void, Drawable> {

    /**
     * Starts true and is cleared by each failure path; a null entry leaves it true.
     */
    boolean iconFound = true;
    private Context context;
    private IconLoadListener callback = null;
    /**
     * Set by resolveIcon and reported back by deliverIcon, even when null.
     */
    public FileEntry item = null;
    long drid = -1;

    public IconLoadTask(IconLoadListener listener, Context context, long drid) {
        this.callback = listener;
        this.context = context;
        this.drid = drid;
    }

    public Drawable loadApkIcon() {
        int req = PackageManager.GET_ACTIVITIES;
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = pm.getPackageArchiveInfo(item.getPath(), req);

        Drawable icon = null;

        if (pi == null) {
            iconFound = false;
        } else {
            final ApplicationInfo info = pi.applicationInfo;
            // Pointing both source paths at the archive lets PackageManager load the label and
            // icon from the uninstalled file.
            info.sourceDir = item.getPath();
            info.publicSourceDir = item.getPath();

            if (item.getDescription().length() == 0) {
                String appName = context.getPackageManager().getApplicationLabel(info).toString();
                // For label "Notes" and version code 12 the description becomes "Notes  12", with
                // two spaces.
                appName = appName + "  " + pi.versionCode;
                item.setDescription(appName);
            }
            icon = context.getPackageManager().getApplicationIcon(info);
        }

        return icon;
    }

    protected Drawable resolveIcon(FileEntry... args) {
        Drawable icon = null;
        item = args[0];

        if (item == null) {
            return icon;
        }
        {

            // test if file exists.
            ExplorerFile file = new ExplorerFile(item.getPath());

            if (file.exists() == false) {
                iconFound = false;
            } else {
                // AppEntry items are sent through the archive path too, using their getPath value.
                if (item.getMimeType().contains("vnd.android.package-archive") || (item instanceof AppEntry)) {
                    icon = loadApkIcon();
                } else {
                    icon = loadAssociatedIcon();
                }
            }
        }

        return icon;
    }

    @Override
    protected Drawable doInBackground(FileEntry... arg0) {
        return resolveIcon(arg0);
    }

    protected void deliverIcon(Drawable iconSend) {
        if (callback != null) {
            callback.onIconLoaded(item, iconSend, iconFound, drid);
        }
    }

    @Override
    protected void onPostExecute(Drawable result) {
        deliverIcon(result);
    }

    public Drawable loadAssociatedIcon() {
    	String actionPackage = "";
        Drawable icon = null;
        
        ContentResolver cr = context.getContentResolver();
        
        if (cr != null) {
        	// Check database for any predefined association.
        	String mimich = Crc64.crc64Hex(item.getMimeType());
	        Uri mimetypeAssociateUri = Uri.withAppendedPath(AssociateColumns.contentUri, mimich);
	        String[] cols = {"associate_id", "associate_package", "associate_mimetype"};
	        Cursor cur = cr.query(mimetypeAssociateUri, cols, null, null, null);
	        if (cur.moveToFirst()) {
	        	actionPackage = cur.getString(cur.getColumnIndex("associate_package")); 
	        }
	        cur.close();
        }
                
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setType(item.getMimeType());

        // MATCH_DEFAULT_ONLY limits results to activities that accept the default category.
        List<ResolveInfo> resList = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        
        if ((resList != null) && (resList.size() > 0)) {
        	if (actionPackage.length() > 0) {
        		for (int i = 0; i < resList.size(); i++) {
        			ResolveInfo ri = (ResolveInfo) resList.get(i);
        			// A resolved activity from the associated package supplies the icon straight
        			// away.
        			if (actionPackage.equals(ri.activityInfo.packageName)) {
        				return ri.loadIcon(pm);
        			}
        		}
        	}
	        // no associated package matched: use the last resolved activity
	        ResolveInfo ri = resList.get(resList.size() - 1);
	        icon = ri.loadIcon(pm);
        } else {
            // No activity views this mime type, so no icon is returned.
            iconFound = false;
        }

        return icon;
    }
}
