/*
 * Writes edited text to a file on a background thread, optionally keeping a copy of the previous
 * file, then shows the saved file in the current list. onPreExecute runs the caller's pre-action
 * and may show a non-cancelable spinner. doInBackground takes five arguments, makes the backup and
 * streams the text with converted line endings. onPostExecute dismisses the dialog, then either
 * runs the post-action and adds, sorts and refreshes the list entry, or shows an I/O error toast.
 */
package net.renvivel.androxplorer.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorer.AndroXplorerHomeActivity;
import net.renvivel.androxplorer.R;
import net.renvivel.androxplorer.mime.MimeTypeHelper;
import net.renvivel.androxplorer.fileops.FileItem;
import net.renvivel.androxplorer.icons.FileIconResolver;
import net.renvivel.androxplorer.services.AXDirectoryCacheService;
import net.renvivel.androxplorerbase.d.BrowserListener;
import net.renvivel.androxplorerbase.d.FileManager;

public class SaveTextTask extends AsyncTask<CharSequence, Void, String>
{
   private ProgressDialog progressDialog;
   Runnable preRunnable;
   Runnable postRunnable;
   private boolean showProgress;
   private AndroXplorerApp app;
   Activity activity;
   
   public SaveTextTask(final AndroXplorerApp androXplorerApp, final Activity activity, final Runnable preRunnable, final Runnable postRunnable, final boolean showProgressDialog) {
      this.preRunnable = null;
      this.postRunnable = null;
      this.showProgress = true;
      this.app = androXplorerApp;
      this.activity = activity;
      this.preRunnable = preRunnable;
      this.postRunnable = postRunnable;
      this.showProgress = showProgressDialog;
   }
   
   /**
    * Writes through a 64 KB buffered writer in the named charset, copying 4096-character blocks
    * and emitting the separator in place of each line feed. Any exception, including an unknown
    * charset name, returns false. Example: text ab, line feed, cd with separator CR LF writes ab,
    * then CR LF, then cd.
    */
   private boolean writeText(final OutputStream os, final String charSet, final String lineSeparator, final CharSequence text) {
      try {
         final BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(os, Charset.forName(charSet)), 65536);
         // byte order mark for UTF-16/UTF-32
         if (charSet.startsWith("UTF-16") || charSet.startsWith("UTF-32")) {
            bw.write(65279);
         }
         final int textLength = text.length();
         for (int pos = 0; pos < textLength;) {
            final int blockSize = Math.min(4096, textLength - pos);
            final String textPart = text.subSequence(pos, pos + blockSize).toString();
            int linePos;
            int eolPos;
            // replace each '\n' with the chosen line separator
            for (linePos = 0; linePos < blockSize; linePos = eolPos + 1) {
               eolPos = textPart.indexOf(10, linePos);
               if (eolPos == -1) {
                  if (linePos != blockSize) {
                     bw.write(textPart, linePos, blockSize - linePos);
                  }
                  // Setting eolPos to the block end makes the next linePos exceed blockSize, which
                  // ends the inner loop.
                  eolPos = blockSize;
               }
               else {
                  if (linePos != eolPos) {
                     bw.write(textPart, linePos, eolPos - linePos);
                  }
                  bw.write(lineSeparator);
               }
            }
            // A line feed is a single char, so block boundaries never split a line break.
            pos += blockSize;
         }
         bw.close();
         return true;
      }
      catch (Exception ex) {
         return false;
      }
   }
   
   /**
    * When the target exists and keepOriginal is set, copies it byte for byte to the same name with
    * a tilde appended, deleting any earlier backup first. A failed copy returns false and the save
    * is abandoned. Otherwise nothing is copied and it returns true.
    */
   private boolean backupFile(final String fileName, final boolean keepOriginal) {
      final File targetFile = new File(fileName);
      if (targetFile.exists() && keepOriginal) {
         final File backupFile = new File(String.valueOf(fileName) + "~");
         if (backupFile.exists()) {
            backupFile.delete();
         }
         try {
            final FileInputStream input = new FileInputStream(targetFile);
            final FileOutputStream output = new FileOutputStream(backupFile);
            final byte[] buf = new byte[1024];
            while (true) {
               final int bytesRead = input.read(buf);
               if (bytesRead == -1) {
                  break;
               }
               output.write(buf, 0, bytesRead);
            }
            input.close();
            output.close();
         }
         catch (Exception ex) {
            ex.printStackTrace();
            return false;
         }
      }
      try {
         return true;
      }
      catch (Exception ex) {
         ex.printStackTrace();
         return false;
      }
   }

   /**
    * Adds the saved file to the active panel's list, re-sorts it with that panel's sort mode and
    * direction, and refreshes the folder. Nothing happens when the panel has no file manager.
    */
   private void addSavedFileEntry(String fileName) {
      final String mimeType = MimeTypeHelper.getMimeType(fileName);
      int iconId = FileIconResolver.iconForPath(fileName, false, app);
      final FileItem fs = new FileItem(fileName, iconId);
      fs.setMimeType(mimeType);
      fs.setCrc(2);
      final FileManager fileManager = app.getPanelState().getFileManager();
      if (fileManager != null) {
         fileManager.addItem(fs, true);
         fileManager.applySort(app, app.getPanelStateProvider().getSortMode(app.getPanelState().getCurrentIndex()), app.getPanelStateProvider().isSortReversed(app.getPanelState().getCurrentIndex()));
         refreshSavedFile(fileManager.getPath());
      }
   }
   
   /**
    * Arguments in order are the target path, the encoding (empty means utf-8), the line separator,
    * the text, and the string true to keep a backup. Returns the target path on success and null
    * on any failure, which finishSave turns into an error toast.
    */
   protected String saveText(final CharSequence... params) {
      final String targetFile = (String)params[0];
      String lEncoding = (String)params[1];
      if (lEncoding.length() == 0) {
         lEncoding = "utf-8";
      }
      final String lEndOfLine = (String)params[2];
      final CharSequence text = params[3];
      final boolean keepOriginal = "true".equals(params[4]);
      try {
         if (this.backupFile(targetFile, keepOriginal)) {
            final OutputStream output = new FileOutputStream(new File(targetFile));
            final boolean error = !this.writeText(output, lEncoding, lEndOfLine, text);
            if (!error) {
               return targetFile;
            }
         }
      }
      catch (Exception ex) {
      }
      return null;
   }
   
   /**
    * The dialog is dismissed first, ignoring errors from a window that may already be gone. The
    * post-action then runs before the list entry is added.
    */
   protected void finishSave(final String targetFile) {
      if (this.progressDialog != null) {
         try {
            this.progressDialog.dismiss();
         }
         catch (Exception ex) {
         }
         this.progressDialog = null;
      }
      if (targetFile != null) {
         if (this.postRunnable != null) {
            this.postRunnable.run();
         }
         addSavedFileEntry(targetFile);
      }
      else {
         // Duration 1 is Toast.LENGTH_LONG.
         Toast.makeText(this.activity, R.string.exception_io, 1).show();
      }
      // The activity reference is released once the result is handled.
      this.activity = null;
   }
   
   protected void refreshSavedFile(final String currentPath) {
      final AndroXplorerHomeActivity homeActivity = (AndroXplorerHomeActivity)this.app.getBackgroundContext();
      if (homeActivity != null) {
         final BrowserListener browser = homeActivity.getCurrentFragment();
         if (browser != null) {
            browser.refreshFolder(currentPath);
         }
         // Also queues a directory cache rescan of that folder.
         AXDirectoryCacheService.queueScan(homeActivity, true, currentPath, "", 3);
      }
   }
   
   @Override
   protected String doInBackground(final CharSequence... params) {
      return saveText(params);
   }
   
   @Override
   protected void onPostExecute(final String result) {
      finishSave(result);
   }
   
   @Override
   protected void onPreExecute() {
      super.onPreExecute();
      if (this.preRunnable != null) {
         this.preRunnable.run();
      }
      // If building or showing the dialog throws, the field is reset to null so finishSave skips
      // dismissal, and the save still goes ahead.
      if (this.showProgress) {
         try {
            (this.progressDialog = new ProgressDialog(this.activity)).setMessage(this.activity.getString(R.string.progress_type_save_text));
            this.progressDialog.setIndeterminate(true);
            // Style 0 is ProgressDialog.STYLE_SPINNER.
            this.progressDialog.setProgressStyle(0);
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
         }
         catch (Exception ex) {
            this.progressDialog = null;
         }
      }
   }
}
