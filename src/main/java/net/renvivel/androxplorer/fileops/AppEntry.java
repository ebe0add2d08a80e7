package net.renvivel.androxplorer.fileops;

import android.content.pm.ResolveInfo;

import java.io.File;

import net.renvivel.androxplorerbase.model.ListEntry;
import net.renvivel.androxplorerbase.d.FileManager;

/**
 * List entry for a resolved activity. Its path is the package's sourceDir, and size and time
 * describe that file.
 */
public class AppEntry extends ListEntry {

    private String packageName;
    private String activityName;
    private String path;

    public AppEntry(ResolveInfo resInfo, FileManager namager) {
        this.path = resInfo.activityInfo.applicationInfo.sourceDir;
        this.packageName = resInfo.activityInfo.packageName;
        this.activityName = resInfo.activityInfo.name;
        // File.length and File.lastModified return 0 when the file is missing or cannot be read.
        File appFile = new File(this.path);
        this.modifiedTime = appFile.lastModified();
        this.fileSize = appFile.length();
        this.state = 2;
        this.selected = false;
    }

    /**
     * Always reported as a plain, visible file and never as a directory.
     */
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
    
    public String getActivityName() {
        return this.activityName;
    }
    
    public String getPackageName() {
        return this.packageName;
    }
}
