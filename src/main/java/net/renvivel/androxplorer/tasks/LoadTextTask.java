package net.renvivel.androxplorer.tasks;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.SpannableStringBuilder;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

import net.renvivel.androxplorer.AndroXplorerApp;
import net.renvivel.androxplorer.ui.AXFragmentTextFile;
import net.renvivel.androxplorerbase.util.FileUtils;

/**
 * Loads a text file (a local path or a content:// URI string) for the editor. The counterpart of
 * SaveTextTask: line endings are read as "\n" and the one found is reported as a code (0 "\r",
 * 1 "\n", 2 "\r\n"), so saving writes the same ending back. A null content tells the editor that
 * the load failed.
 */
public class LoadTextTask extends AsyncTask<String, Void, SpannableStringBuilder>
{
   private AndroXplorerApp app;
   private AXFragmentTextFile fragment;
   private int mode;
   private String fileName = "";
   private String encoding = "";
   private int lineEnding = 1;

   public LoadTextTask(final AndroXplorerApp androXplorerApp, final AXFragmentTextFile fragment, final int mode) {
      this.app = androXplorerApp;
      this.fragment = fragment;
      this.mode = mode;
   }

   /**
    * A byte order mark decides first; without one, bytes that decode as UTF-8 are UTF-8, anything
    * else is read as ISO-8859-1 (every byte maps to one char).
    */
   private String detectEncoding(final byte[] data) {
      final int len = data.length;
      if (len >= 4 && data[0] == 0 && data[1] == 0 && (data[2] & 0xff) == 0xfe && (data[3] & 0xff) == 0xff) {
         return "UTF-32BE";
      }
      if (len >= 4 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xfe && data[2] == 0 && data[3] == 0) {
         return "UTF-32LE";
      }
      if (len >= 3 && (data[0] & 0xff) == 0xef && (data[1] & 0xff) == 0xbb && (data[2] & 0xff) == 0xbf) {
         return "UTF-8";
      }
      if (len >= 2 && (data[0] & 0xff) == 0xfe && (data[1] & 0xff) == 0xff) {
         return "UTF-16BE";
      }
      if (len >= 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xfe) {
         return "UTF-16LE";
      }
      final CharsetDecoder decoder = Charset.forName("UTF-8").newDecoder();
      decoder.onMalformedInput(CodingErrorAction.REPORT);
      decoder.onUnmappableCharacter(CodingErrorAction.REPORT);
      try {
         decoder.decode(ByteBuffer.wrap(data));
         return "UTF-8";
      }
      catch (Exception ex) {
         return "ISO-8859-1";
      }
   }

   private byte[] readAll(final String path) throws Exception {
      InputStream input;
      if (path.startsWith("content://")) {
         input = this.app.getContentResolver().openInputStream(Uri.parse(path));
      }
      else {
         input = new FileInputStream(path);
      }
      try {
         final ByteArrayOutputStream output = new ByteArrayOutputStream();
         final byte[] buf = new byte[4096];
         while (true) {
            final int bytesRead = input.read(buf);
            if (bytesRead == -1) {
               break;
            }
            output.write(buf, 0, bytesRead);
         }
         return output.toByteArray();
      }
      finally {
         input.close();
      }
   }

   protected SpannableStringBuilder loadText(final String... params) {
      final String sourceFile = params[0];
      String lEncoding = (params.length > 1 && params[1] != null) ? params[1] : "";
      this.fileName = FileUtils.getDisplayName(sourceFile);
      try {
         final byte[] data = this.readAll(sourceFile);
         if (lEncoding.length() == 0) {
            lEncoding = this.detectEncoding(data);
         }
         String text = new String(data, Charset.forName(lEncoding));
         // the byte order mark is not part of the text; SaveTextTask writes it again
         if (text.length() > 0 && text.charAt(0) == 65279) {
            text = text.substring(1);
         }
         // the first line ending found decides the code reported to the editor
         final int cr = text.indexOf('\r');
         final int lf = text.indexOf('\n');
         if (cr != -1 && (lf == -1 || cr < lf)) {
            this.lineEnding = (cr + 1 < text.length() && text.charAt(cr + 1) == '\n') ? 2 : 0;
         }
         else {
            this.lineEnding = 1;
         }
         text = text.replace("\r\n", "\n").replace('\r', '\n');
         this.encoding = lEncoding;
         return new SpannableStringBuilder(text);
      }
      catch (Exception ex) {
         return null;
      }
      catch (OutOfMemoryError err) {
         return null;
      }
   }

   @Override
   protected SpannableStringBuilder doInBackground(final String... params) {
      return loadText(params);
   }

   @Override
   protected void onPostExecute(final SpannableStringBuilder result) {
      if (this.fragment.getActivity() != null) {
         this.fragment.setContent(result, this.fileName, this.encoding, this.lineEnding, this.mode);
      }
      this.fragment = null;
   }
}
