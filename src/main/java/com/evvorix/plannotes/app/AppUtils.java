/*
 * Static helpers used across the app for path strings, deleting and copying files, date and
 * duration text, downsampled bitmap loading, and touch and angle geometry. The methods keep no
 * shared state and do not depend on each other's call order. formatDate creates a new
 * SimpleDateFormat on every call, so no formatter is shared between callers. The two
 * decodeSampledBitmap overloads run the same two-pass sampling steps and differ only in the target
 * size and in how the file is given.
 */
package com.evvorix.plannotes.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

public final class AppUtils {
	
	/**
	 * Returns the text after the last separator. A backslash is searched for first, and a slash is
	 * used only when no backslash exists, so "C:\dir/a.png" yields "dir/a.png" while "/sd/a.png"
	 * yields "a.png".
	 */
	public static String getFileName(String filePath) {
		
		if (filePath == null) {
			return null;
		}
		
		int pos = filePath.lastIndexOf('\\');
		if (pos == -1) {
			pos = filePath.lastIndexOf('/');
		}
		
		// Steps past the separator, or starts at 0 when there is none, so a bare name comes back
		// whole.
		if (pos >= 0) {
			pos++;
		} else {
			pos = 0;
		}

		String fileName = filePath.substring(pos, filePath.length());
		return fileName;
	}

	/**
	 * Removes the directory and the last extension, so "/sd/photo.jpg" gives "photo". A dot counts
	 * as an extension only when it lies after the separator: in "/sd/v1.2/readme" the dot at index
	 * 6 comes before the slash at index 8, so "readme" is returned whole.
	 */
	public static String getBaseName(String filePath) {
		
		if (filePath == null) {
			return null;
		}

		int extSep = filePath.lastIndexOf('.');
		int dirSep = filePath.lastIndexOf('\\');
		if (dirSep == -1) {
			dirSep = filePath.lastIndexOf('/');
		}
		if (extSep > dirSep) {
			if (dirSep >= 0) {
				dirSep++;
			} else {
				dirSep = 0;
			}

			String baseName = filePath.substring(dirSep, extSep);
			return baseName;
		} else {
			if (dirSep >= 0) {
				dirSep++;
			} else {
				dirSep = 0;
			}

			String baseName = filePath.substring(dirSep);
			return baseName;
		}
	}
	
	/**
	 * Returns File.renameTo's result, which is false when the rename does not happen; no exception
	 * is thrown.
	 */
	public static boolean renameFile(String oldName, String newName){
		return new File(oldName).renameTo(new File(newName));
	}

	/**
	 * Deletes only regular files. Directories and missing paths are left alone, and the result of
	 * delete is not checked.
	 */
	public static void deleteFile(File file) {

		if (file.exists() && file.isFile()) {
			file.delete();
			return;
		}
	}
	
	/**
	 * Delete file and any children
	 * @param f
	 * @throws FileNotFoundException if a file could not be deleted
	 */
	public static void deleteRecursively(File f) throws FileNotFoundException{
	
		// Children are deleted first because a directory can only be deleted once it is empty.
		if (f.isDirectory()) {
			for (File child:f.listFiles()) {
				deleteRecursively(child);
			}
		}
		// The first file that cannot be removed stops the whole walk with an exception, and
		// deletions already made stay in place.
		if (!f.delete()) { 
			throw new FileNotFoundException("Failed to delete file: " + f); 
		}
	}
	
	/**
	 * Copies in 1 KB chunks until end of stream. Neither stream is flushed or closed here, so the
	 * caller owns both. Any exception returns false, possibly after part of the data has been
	 * written.
	 */
	public static boolean copyStream(InputStream is, OutputStream os){

		final int buffer_size = 1024;
		try {
			byte[] bytes = new byte[buffer_size];
			for (;;) {
				int count = is.read(bytes, 0, buffer_size);
				if (count == -1)
					break;
				os.write(bytes, 0, count);
			}
		} catch (Exception ex) {
			return false;
		}
		return true;
	}
	
	/**
	 * Format a time with the given SimpleDateFormat pattern, e.g. "dd/MM/yyyy HH:mm:ss"
	 * 
	 * @param milliseconds - the time, or -1 for now
	 * @param format
	 * @return
	 */
	public static String formatDate(long milliseconds, String format){
		 
		// Uses the default locale and time zone.
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		Date date = null;
		// -1 is the only sentinel; any other value, including other negatives, is treated as epoch
		// milliseconds.
		if (milliseconds==-1) {
			date = new Date();
		} else {
			date = new Date(milliseconds);
		}
		return sdf.format(date);
	
	}
	
	/**
	 * Returns time in minutes and seconds 00:00 or hours, minutes and seconds 0:00:00
	 * @param seconds
	 * @return
	 */
	public static String formatDuration(int seconds) {
    	StringBuilder formatBuilder = new StringBuilder();
	    Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
	    // Example: 3725 seconds gives 1 hour, 2 minutes and 5 seconds, formatted as 1:02:05. 125
	    // seconds has no hours and becomes 02:05.
	    int remainderSeconds = seconds % 60;
    	int remainderMinutes = (seconds / 60) % 60;
    	int remainderHours = seconds / 3600;
       
        formatBuilder.setLength(0);
        
        // Hours are neither padded nor capped, so 36000 seconds gives 10:00:00.
        return remainderHours > 0 ? formatter.format("%d:%02d:%02d", remainderHours, remainderMinutes,
            remainderSeconds).toString() : formatter.format("%02d:%02d", remainderMinutes,
            remainderSeconds).toString();
	}	
	
	/**
	 * Decodes a file into a bitmap
	 * 
	 * @param f
	 * @return
	 */
	public static Bitmap decodeSampledBitmap(File f) {
		Bitmap b = null;
		try {

			final int REQUIRED_SIZE = 150;

			// Decode the image
			BitmapFactory.Options o = new BitmapFactory.Options();
			// The bounds-only pass fills outWidth and outHeight without allocating pixels. Because
			// the file is read twice, a fresh stream is opened for the real decode.
			o.inJustDecodeBounds = true;
			InputStream in = new FileInputStream(f);
			BitmapFactory.decodeStream(in, null, o);
			in.close();

			int width_tmp = o.outWidth;
			int height_tmp = o.outHeight;
			int scale = 1;
			// Doubles the power-of-two sample size while both halved sides stay at least
			// REQUIRED_SIZE. A 1200x800 image steps to 600x400, then 300x200, and stops because
			// 100 < 150, so scale is 4 and the bitmap comes out near 300x200.
			while (true) {
				if (width_tmp / 2 < REQUIRED_SIZE
						|| height_tmp / 2 < REQUIRED_SIZE) {
					break;
				}
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			in = new FileInputStream(f);
			b = BitmapFactory.decodeStream(in, null, o2);
			in.close();
		} catch (IOException e) {
		}

		// Null when the file cannot be opened or read, or when BitmapFactory cannot decode it.
		return b;
	}
	
	/**
	 * Decodes a file into a bitmap with a set sample size
	 * 
	 * @param fileName
	 * @param requiredSize
	 * @return
	 */
	public static Bitmap decodeSampledBitmap(String fileName, int requiredSize) {
		Bitmap b = null;
		try {

			final int REQUIRED_SIZE = requiredSize;

			// Decode the image
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			InputStream in = new FileInputStream(new File(fileName));
			BitmapFactory.decodeStream(in, null, o);
			in.close();

			int width_tmp = o.outWidth;
			int height_tmp = o.outHeight;
			int scale = 1;
			// Same halving as the File overload, but toward the caller's size. With requiredSize
			// 100, a 1200x800 image reaches 150x100 at scale 8.
			while (true) {
				if (width_tmp / 2 < REQUIRED_SIZE
						|| height_tmp / 2 < REQUIRED_SIZE) {
					break;
				}
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			in = new FileInputStream(new File(fileName));
			b = BitmapFactory.decodeStream(in, null, o2);
			in.close();
		} catch (IOException e) {
		}

		return b;
	}
	
	public static boolean isWithinDistance(float pointX, float pointY,
			float touchX, float touchY) {

		// Comparing the squared distance with 15 squared (225) avoids a square root. The bound is
		// inclusive, so dx 9 and dy 12 give 81 + 144 = 225 and count as within range.
		double distance = Math.pow((pointX - touchX), 2.0) + Math.pow((pointY - touchY), 2.0);
		
		// touch tolerance of 15
		if (distance <= Math.pow(15.0, 2.0)) {
			return true;
		} else {
			return false;
		}

	}
	
	/**
	 * Get angle between two points in degrees
	 * @param p1
	 * @param p2
	 * @return 
	 */
	public static double angleBetween(PointF p1, PointF p2){
		
		// The y difference is negated before atan2. For p1 (0,10) and p2 (0,0), atan2(-10, 0) is
		// -pi/2, which maps to pi/2, or 90 degrees. For p1 (0,-10), atan2 gives pi/2, which maps
		// to 2pi - pi/2, or 270 degrees.
		double radians = Math.atan2(-(p1.y - p2.y), p1.x - p2.x);
		
		//The -pi to pi value of Atan2 needs to be scaled to 0 to 2pi
		if (radians < 0){
			radians = Math.abs(radians);
		} else {
			radians = (2* Math.PI) - radians;
		}
		
		double degrees = Math.toDegrees(radians);
	
		return degrees;
	}
	
}
