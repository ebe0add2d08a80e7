/*
 * Decodes image files from an SMB share or local storage into small thumbnails, and scales
 * drawable resources to a fixed square. Both file decoders read the image bounds first and pick a
 * power-of-two sample size that keeps both sides at least 128. They then decode again with that
 * size and return null on any exception.
 */
package net.renvivel.androxplorer.ui;

import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileInputStream;

import net.renvivel.androxplorer.file.ExplorerFile;

public class ImageDecoder {
	/**
	 * Opens the SMB file twice, because the bounds pass reads through the first stream.
	 */
	public static Bitmap decodeSampled(SmbFile f) {
		Bitmap b = null;
		try {
			int sampleSize = 1;
			SmbFileInputStream stream1 = new SmbFileInputStream(f);
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(stream1, null, o);

			final int IMAGE_MAX_SIZE = 128;

			int scale = 1;
			int w = o.outWidth;
			int h = o.outHeight;

			// Keeps halving while both halves stay at least 128. Example: 1024x768 goes to 512x384
			// (scale 2), then 256x192 (4), then stops because 96 < 128. Unknown bounds (-1) leave
			// the scale at 1.
			while (true) {
				if (w / 2 >= IMAGE_MAX_SIZE && h / 2 >= IMAGE_MAX_SIZE) {
					w /= 2;
					h /= 2;
					scale *= 2;
				} else {
					break;
				}
			}

			sampleSize = scale;

			stream1.close();

			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inJustDecodeBounds = false;
			o2.inSampleSize = sampleSize;

			SmbFileInputStream stream2 = new SmbFileInputStream(f);
			b = BitmapFactory.decodeStream(stream2, null, o2);
			stream2.close();
		} catch (Exception e) {
		}
		return b;
	}

	/**
	 * Scales each axis to size separately, so the aspect ratio is not kept: a 48x24 icon with size
	 * 32 gets factors 0.667 and 1.333.
	 */
	public static Bitmap decodeScaledResource(Activity a, int id, int size) {
		Bitmap bmpIcon = BitmapFactory.decodeResource(a.getResources(), id);
		int w = bmpIcon.getWidth();
		int h = bmpIcon.getHeight();
		Matrix matrix = new Matrix();
		float scaleW = ((float) size) / w;
		float scaleH = ((float) size) / h;
		matrix.postScale(scaleW, scaleH);
		return Bitmap.createBitmap(bmpIcon, 0, 0, w, h, matrix, true);
	}

	public static Bitmap decodeFile(File f) {
		Bitmap b = null;
		try {
			// Decode image size
			int sampleSize = 1;
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			FileInputStream stream1 = new FileInputStream(f);
			BitmapFactory.decodeStream(stream1, null, o);
			stream1.close();
			final int IMAGE_MAX_SIZE = 128;

			int scale = 1;
			int w = o.outWidth;
			int h = o.outHeight;

			// Same halving rule as decodeSampled: a 300x300 image halves once to 150x150 (scale
			// 2), then stops because 75 is below 128.
			while (true) {
				if (w / 2 >= IMAGE_MAX_SIZE && h / 2 >= IMAGE_MAX_SIZE) {
					w /= 2;
					h /= 2;
					scale *= 2;
				} else {
					break;
				}
			}

			sampleSize = scale;
			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inJustDecodeBounds = false;
			o2.inSampleSize = sampleSize;
			o2.inTempStorage = new byte[16 * 1024];
			// The second pass decodes by path, since stream1 was closed after the bounds pass; the
			// 16 KB array is scratch space for the decoder.
			b = BitmapFactory.decodeFile(f.getPath(), o2);
		} catch (Exception e) {
		}
		return b;
	}

	/**
	 * Picks the SMB or local decoder by the file's kind; both return null on failure.
	 */
	public static Bitmap decodeItemIcon(ExplorerFile f) {
		Bitmap bmp = null;
		if (f.isSmb()) {
			bmp = decodeSampled(f.getSmbFile());
		} else {
			bmp = decodeFile(f.getLocalFile());
		}
		return bmp;
	}
}
