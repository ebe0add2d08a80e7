/*
 * Wraps a resolved launcher activity as a file entry whose path is the app's installed package
 * file (sourceDir). Size and times are read from that file once, at construction, while
 * readability and writability are checked afresh on each call. The package and activity names are
 * kept apart from the path.
 */
package net.renvivel.androxplorer.fileops;

import android.content.pm.ResolveInfo;

import java.io.File;

import net.renvivel.androxplorerbase.c.FileEntryBase;
import net.renvivel.androxplorerbase.d.FileManager;

public class AppEntry extends FileEntryBase {

    private String packageName;
    private String activityName;
    private String path;

    public AppEntry(ResolveInfo resInfo, FileManager namager) {
        this.path = resInfo.activityInfo.applicationInfo.sourceDir;
        this.packageName = resInfo.activityInfo.packageName;
        this.activityName = resInfo.activityInfo.name;
        File appFile = new File(this.path);
        // File.lastModified and File.length return 0 when the package file cannot be found, so
        // both times and the size are then 0.
        this.timestamp = this.modifiedTime = appFile.lastModified();
        this.size = appFile.length();
        this.state = 2;
        this.selected = false;
    }

    @Override
    public boolean isFile() {
        return true;
    }

    @Override
    public boolean isDirectory() {
        return false;
    }
    
    @Override
    public boolean isHidden() {
        return false;
    }

    @Override
    public String getPath() {
        return this.path;
    }

    @Override
    public boolean isReadable() {
        return new File(this.path).canRead();
    }

    @Override
    public boolean isWritable() {
        return new File(this.path).canWrite();
    }
    
    public String getActivityName() {
        return this.activityName;
    }
    
    public String getPackageName() {
        return this.packageName;
    }
}
