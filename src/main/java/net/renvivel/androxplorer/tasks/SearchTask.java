/*
 * Searches file names under external storage on a background thread and streams each match into a
 * file list. The regex, case and hidden-file settings are read once at construction. performSearch
 * walks one or two root folders, adding matches and publishing the running count, and
 * onProgressUpdate turns those counts into browser updates, with -1 triggering the start notice.
 * When the walk ends, onPostExecute shows a count toast and tells the browser loading is complete,
 * while cancellation shows a separate toast.
 */
package net.renvivel.androxplorer.tasks;

import android.os.Environment;

import java.util.Stack;
import java.util.regex.Pattern;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorer.R;
import net.renvivel.androxplorer.mime.MimeTypeHelper;
import net.renvivel.androxplorer.fileops.FileItem;
import net.renvivel.androxplorer.file.ExplorerFile;
import net.renvivel.androxplorer.icons.FileIconResolver;
import net.renvivel.androxplorer.icons.FileIconType;
import net.renvivel.androxplorer.icons.ThemedIconResolver;
import net.renvivel.androxplorerbase.d.BrowserListener;
import net.renvivel.androxplorerbase.d.FileManager;
import net.renvivel.androxplorerbase.util.Constants;
import net.renvivel.androxplorerbase.util.FileUtils;

public class SearchTask extends BaseTask<String, Integer, Boolean>
{
    /**
     * Running total of matches across every searched root, and the count shown in the final toast.
     */
    private int matchCount;
    private String query;
    private boolean useRegex;
    private boolean matchCase;
    private boolean showHidden;
    private String cacheDir;
    private FileManager fileList;
    
    public SearchTask(final AndroXplorerApp app, final FileManager fileList) {
        super(app);
        this.useRegex = false;
        this.matchCase = false;
        this.showHidden = false;
        this.cacheDir = "";
        this.fileList = fileList;
        this.useRegex = app.getPanelStateProvider().isUseRegex();
        this.matchCase = app.getPanelStateProvider().isMatchCase();
        this.showHidden = app.getPanelStateProvider().isShowHidden();
        // Absolute prefix of the app's cache folder on external storage, with a trailing slash,
        // used to skip that folder during the walk.
        this.cacheDir = String.valueOf(Environment.getExternalStorageDirectory()) + "/Android/data/" + "net.renvivel.androxplorer" + "/cache/";
    }
    
    private void addMatch(final ExplorerFile file) {
        final int iconId = FileIconResolver.iconForEntry(file, app);
        final FileItem fs = new FileItem(file, iconId);
        final String mimeType = MimeTypeHelper.getMimeType(file.getPath());
        fs.setMimeType(mimeType);
        final int defaultIconId = ThemedIconResolver.colorByName(FileIconType.AXTI_DEFAULT, this.app.getPanelStateProvider().getThemeName());
        if (iconId != defaultIconId) {
            fs.setCustomIcon(true);
        }
        FileUtils.updateFileAction(fs, mimeType, app.getBackgroundContext());
        this.fileList.addItem(fs, false);
    }
    
    /**
     * With regex on, the query is compiled on each call and may match anywhere in the name, and an
     * invalid pattern makes every name fail. Without regex it is a substring test that lower-cases
     * both sides unless case must match. So IMG finds img_001.jpg only when case is ignored.
     */
    private boolean matchesPattern(final String pattern, final String name) {
        if (this.useRegex) {
            try {
                if (this.matchCase) {
                    final Pattern matchPattern = Pattern.compile(pattern);
                    return matchPattern.matcher(name).find();
                }
                final Pattern matchPattern = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
                return matchPattern.matcher(name).find();
            }
            catch (Exception e) {
                return false;
            }
        }
        if (!this.matchCase) {
            return name.toLowerCase().indexOf(pattern.toLowerCase()) != -1;
        }
        return name.indexOf(pattern) != -1;
    }
    
    /**
     * Lists the root, then walks subfolders depth-first with an explicit stack instead of
     * recursion. Hidden entries are neither matched nor descended into unless hidden files are
     * shown. Returns false when the root cannot be listed or the task is cancelled, and true after
     * a full walk.
     */
    private boolean searchDirectory(final String path) {
        final Stack<ExplorerFile> directoryStack = new Stack<ExplorerFile>();
        directoryStack.clear();
        final ExplorerFile file = new ExplorerFile(path);
        final ExplorerFile[] children = file.listFiles();
        if (children != null) {
            for (final ExplorerFile child : children) {
                if (this.showHidden || !child.isHidden()) {
                    // At the top level cancellation is checked for each entry, while further down
                    // it is checked once per directory.
                    if (this.isCancelled()) {
                        return false;
                    }
                    if (child.isDirectory()) {
                        directoryStack.push(child);
                    }
                    if (this.matchesPattern(this.query, child.getName())) {
                        ++this.matchCount;
                        this.addMatch(child);
                        this.publishProgress(new Integer[] { this.matchCount });
                    }
                }
            }
            while (!directoryStack.isEmpty()) {
                if (this.isCancelled()) {
                    return false;
                }
                final ExplorerFile cdir = directoryStack.pop();
                // the app's own cache directory is not searched
                if (!(cdir.getAbsolutePath() + "/").contains(this.cacheDir)) {
                    final ExplorerFile[] files = cdir.listFiles();
                    if (files != null) {
                        for (final ExplorerFile ff : files) {
                            if (this.showHidden || !ff.isHidden()) {
                                if (ff.isDirectory()) {
                                    directoryStack.push(ff);
                                }
                                if (this.matchesPattern(this.query, ff.getName())) {
                                    ++this.matchCount;
                                    this.addMatch(ff);
                                    this.publishProgress(new Integer[] { this.matchCount });
                                }
                            }
                        }
                    }
                }
            }
            return true;
        }
        return false;
    }
    
    /**
     * A null or empty query returns false without touching the list. External storage is always
     * searched, and the configured storage path is searched too only when it lies outside it, so
     * no folder is walked twice. The busy flag is cleared even after a cancelled walk, since
     * searchDirectory just returns.
     */
    public Boolean performSearch(final String... params) {
        this.query = params[0];
        if (this.query == null || this.query.length() == 0) {
            return false;
        }
        // -1 is not a count: updateProgress maps it to onPreExecute, which can now show the start
        // toast because the query is set.
        this.publishProgress(new Integer[] { -1 });
        this.fileList.setBusy(true);
        final String volume = Environment.getExternalStorageDirectory().getAbsolutePath();
        final String startDir = this.app.getPanelStateProvider().getStoragePath();
        final boolean searchDir = FileUtils.isUnderExternalStorage(startDir);
        this.searchDirectory(volume);
        if (!searchDir) {
            this.searchDirectory(startDir);
        }
        this.fileList.setBusy(false);
        return true;
    }
    
    @Override
    public Boolean doInBackground(final String... params) {
        return performSearch(params);
    }
    
    /**
     * Reports completion with result true regardless of how the walk ended.
     */
    public void finish() {
        this.onSearchDone(true);
    }
    
    @Override
    public void onCancelled() {
        this.showToast(this.app.getString(R.string.search_canceled));
    }
    
    public void onSearchDone(final Boolean result) {
        if (this.query != null && this.query.length() > 0) {
            this.showToast(this.app.getResources().getQuantityString(R.plurals.search_done, this.matchCount, this.matchCount));
        }
        final BrowserListener browser = this.getFileListView();
        if (browser != null) {
            browser.onLoadComplete(Constants.searchScheme, this.matchCount, result.booleanValue());
        }
    }
    
    @Override
    public void onPostExecute(final Boolean result) {
        this.onSearchDone(result);
    }
    
    public void updateProgress(final Integer... progress) {
        final BrowserListener browser = this.getFileListView();
        if (browser != null) {
            // The single count is wrapped in a one-element array for onLoadProgress.
            final int[] counts = { progress[0] };
            // -1 signals the start of the search
            if (counts[0] == -1) {
                this.onPreExecute();
            }
            else {
                browser.onLoadProgress(Constants.searchScheme, counts);
                browser.onDataChanged(Constants.searchScheme);
            }
        }
    }
    
    @Override
    public void onPreExecute() {
        // query is assigned only in performSearch, so before that this does nothing, and the start
        // notice comes from the -1 progress value.
        if (this.query != null && this.query.length() != 0) {
            this.showToast(this.app.getString(R.string.search_started));
            final BrowserListener browser = this.getFileListView();
            if (browser != null) {
                browser.showLoading(Constants.searchScheme);
            }
        }
    }
    
    @Override
    public void onProgressUpdate(final Integer... progress) {
        this.updateProgress(progress);
    }
}
