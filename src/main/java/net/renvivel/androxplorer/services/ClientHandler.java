/*
 * Reads the request line and headers, parses an optional byte range, and resolves the decoded path
 * to a DataSource through AXStreamService. It opens the source at the start offset, writes the
 * status and headers, and copies the body for GET only. The stream and socket are closed on every
 * exit.
 */
package net.renvivel.androxplorer.services;

import android.net.Uri;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

import net.renvivel.androxplorer.mime.MimeTypeHelper;
import net.renvivel.androxplorerbase.d.DataSource;

/**
 * Serves one connection of the stream server: answers a GET (or HEAD) for
 * /&lt;encoded url&gt; with the bytes of that file, from a "Range: bytes=" offset if asked.
 */
class ClientHandler extends Thread {

	private final AXStreamService service;
	private final Socket socket;

	ClientHandler(AXStreamService service, Socket socket, int connectionId) {
		this.service = service;
		this.socket = socket;
		setName("AXStreamService Client" + connectionId);
	}

	@Override
	public void run() {
		InputStream data = null;
		DataSource source = null;
		try {
			// ISO-8859-1 maps each byte to one char, so header bytes are read unchanged.
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
			OutputStream out = socket.getOutputStream();
			String request = in.readLine();
			if (request == null)
				return;
			String[] parts = request.split(" ");
			long from = 0L;
			long to = -1L;
			boolean ranged = false;
			String line;
			while (((line = in.readLine()) != null) && (line.length() > 0)) {
				int colon = line.indexOf(':');
				if ((colon > 0) && line.substring(0, colon).trim().equalsIgnoreCase("Range")) {
					String value = line.substring(colon + 1).trim();
					if (value.startsWith("bytes=")) {
						// The -1 limit keeps empty parts. "bytes=100-" gives ["100", ""], so to
						// stays -1 for an open end. "bytes=-500" leaves ranged false, and the
						// whole file is served.
						String[] range = value.substring(6).split("-", -1);
						try {
							if (range[0].length() > 0) {
								from = Long.parseLong(range[0].trim());
								ranged = true;
							}
							if ((range.length > 1) && (range[1].trim().length() > 0) && ranged)
								to = Long.parseLong(range[1].trim());
						} catch (NumberFormatException e) {
							// A malformed number drops the range and falls back to a plain 200
							// response.
							from = 0L;
							to = -1L;
							ranged = false;
						}
					}
				}
			}
			// The method is checked only after the headers are consumed.
			if ((parts.length < 2) || !(parts[0].equals("GET") || parts[0].equals("HEAD"))) {
				out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("ISO-8859-1"));
				out.flush();
				return;
			}
			String path = parts[1];
			if (path.startsWith("/"))
				path = path.substring(1);
			Uri uri = Uri.parse(Uri.decode(path));
			source = AXStreamService.getStreamFor(uri);
			if (source != null)
				data = source.openStream(uri, from);
			if (data == null) {
				out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("ISO-8859-1"));
				out.flush();
				return;
			}
			long length = source.getLength();
			String mime = MimeTypeHelper.getMimeType(uri.getPath());
			StringBuilder head = new StringBuilder();
			long count = -1L;
			if (ranged) {
				// Clamps the end to the last byte. For length 1000 and "bytes=100-", to becomes
				// 999, count 900, and Content-Range reads "bytes 100-999/1000".
				if ((length > 0) && (to < 0 || to >= length))
					to = length - 1;
				head.append("HTTP/1.1 206 Partial Content\r\n");
				// When from is past to, neither Content-Range nor Content-Length is sent, and the
				// body runs to end of stream.
				if (to >= from) {
					count = to - from + 1;
					head.append("Content-Range: bytes ").append(from).append('-').append(to).append('/')
							.append(length > 0 ? Long.toString(length) : "*").append("\r\n");
				}
			} else {
				head.append("HTTP/1.1 200 OK\r\n");
				if (length > 0)
					count = length;
			}
			if ((mime == null) || (mime.length() == 0))
				mime = "application/octet-stream";
			head.append("Content-Type: ").append(mime).append("\r\n");
			if (count >= 0)
				head.append("Content-Length: ").append(count).append("\r\n");
			head.append("Accept-Ranges: bytes\r\nConnection: close\r\n\r\n");
			out.write(head.toString().getBytes("ISO-8859-1"));
			if (parts[0].equals("GET")) {
				byte[] buf = new byte[64 * 1024];
				long left = count;
				// With count -1 the loop reads until end of stream. A positive left caps each
				// read, so exactly count bytes are sent.
				while (!isInterrupted() && (left != 0)) {
					int n = data.read(buf, 0, (left > 0 && left < buf.length) ? (int) left : buf.length);
					if (n < 0)
						break;
					out.write(buf, 0, n);
					if (left > 0)
						left -= n;
					if (service.listenThread != null)
						service.listenThread.updateActivity();
				}
			}
			out.flush();
		} catch (IOException e) {
			// the player closed the connection
		} finally {
			// The source closes only a stream it actually opened.
			if ((source != null) && (data != null))
				source.closeQuietly(data);
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}
}
