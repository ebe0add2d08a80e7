/*
 * Opens an SMB input stream for a URI, positioned at the given offset, and records the file's
 * length in the inherited length field. NTLM credentials are built from the inherited login on the
 * first call that has one and are kept for every later call. Without a login the file is opened
 * with no credentials. Any failure, and any file that is missing or unreadable, yields null
 * instead of an exception.
 */
package net.renvivel.androxplorer.network;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;

import android.net.Uri;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

import net.renvivel.androxplorerbase.stream.BaseStreamOpener;

public class NetworkStreamOpener extends BaseStreamOpener {

    /**
     * Null until a call finds a non-null login; once set, later calls reuse it and no longer read
     * login.
     */
    protected NtlmPasswordAuthentication credentials = null;

    @Override
    public InputStream openStream(Uri uri, long off) {
        if (credentials == null) {
            if (login != null) {
                String user = login.getUserName();

                // the user name may carry a domain prefix: "DOMAIN;user" or "DOMAIN\\user"
                int sep = user.indexOf(';');
                if (sep < 0) {
                    sep = user.indexOf('\\');
                }
                String dom = null;
                // For "DOM;name" sep is 3, giving domain "DOM" and user "name"; with no separator
                // the domain stays null.
                if (sep >= 0) {
                    dom = user.substring(0, sep);
                    user = user.substring(sep + 1);
                }

                if (dom != null) {
                    credentials = new NtlmPasswordAuthentication(dom, user, login.getPassword());
                } else {
                    credentials = new NtlmPasswordAuthentication(null, user, login.getPassword());
                }
            }
        }
        try {
            SmbFile rou = null;
            if (credentials != null){
                rou = new SmbFile(uri.toString(), credentials);
            }
            else{
                rou = new SmbFile(uri.toString());
            }
            rou.connect();
            if (rou.exists() && rou.canRead()) {
                length = rou.length();
                InputStream hin = rou.getInputStream();
                if (off > 0) {
                    try {
                        hin.skip(off);
                    } catch (IOException e) {
                        // The stream is closed before rethrowing, and the outer catch then turns
                        // the error into a null result.
                        closeQuietly(hin);
                        throw e;
                    }
                }
                return hin;
            }
        } catch (Throwable e) {
        }
        return null;
    }

    @Override
    public void closeQuietly(Closeable target) {
        try {
            target.close();
        } catch (IOException e) {
        }
    }
}
