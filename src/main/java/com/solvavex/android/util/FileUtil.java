/*
 * Static helpers that locate and create app folders on external storage or under the app's private
 * files directory, build asset paths and URIs, delete or list folder contents, copy strings and
 * streams, and read free space on the data partition. The folder getters return null when mkdirs
 * fails, so callers must check the result. copyToByteArray goes through copy(InputStream,
 * OutputStream), which reads in BUFFER_SIZE chunks and closes both streams whether it finishes or
 * fails.
 */
package com.solvavex.android.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;

import com.solvavex.solitaire.analytics.AnalyticsHelper;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.util.Locale;

import net.zenvevik.android.utils.Logger;

public class FileUtil {

	/**
	 * Chunk size for stream copies and the starting capacity of the byte buffer in
	 * copyToByteArray.
	 */
	public static final int BUFFER_SIZE = 4096;

	public final static String FILE_SEPPARATOR = "/";

	public final static String DIR_NAME_SALES = "sales";
	public final static String DIR_NAME_AVATAR = "avatars";
	public static final String DIR_NAME_WORLDTOUR = "worldtour";
	
	/**
	 * Prefix under which packaged assets are exposed; getDirAssets and getAssetUri append fileName
	 * directly, so a leading slash in fileName gives a double slash.
	 */
	private static final String BASE_PATH_ASSETS = "/android_asset/";

	/**
	 * Returns the named folder under the external storage root, creating it and any parents if
	 * absent, or null if creation fails. Only existence is checked, so an existing plain file at
	 * that path is returned as is.
	 */
	public static File getExternalStoragetDirectory(final String dirName) {

        File directory = new File(Environment.getExternalStorageDirectory(), dirName);
        if (!directory.exists()){
            if (!directory.mkdirs()) {
                Logger.d("failed to create directory");
                directory = null;
            }
        }

        return directory;
    }

	public static String getDirAssets(String fileName) {
		return BASE_PATH_ASSETS + fileName;
	}
	
	public static Uri getAssetUri(String fileName){
		return Uri.parse(String.format(Locale.US, "file://%s%s", BASE_PATH_ASSETS, fileName));
	}

    public static File getInternalDirSales(Context ctx) {
        return FileUtil.getInternalDir(ctx, FileUtil.DIR_NAME_SALES);
    }

	public static File getInternalDirAvatars(Context ctx) {
		return FileUtil.getInternalDir(ctx, FileUtil.DIR_NAME_AVATAR);
	}
	
	public static File getInternalDirWorldTour(Context ctx) {
		return FileUtil.getInternalDir(ctx, FileUtil.DIR_NAME_WORLDTOUR);
	}

    /**
     * Same pattern as the external getter but under Context.getFilesDir(): null only when the
     * folder is missing and mkdirs fails.
     */
    public static File getInternalDir(Context context, String dirName) {
        final File dir = new File(context.getFilesDir(), dirName);
        if (!dir.exists() && !dir.mkdirs()) {
            Logger.d("failed to create directory " + dir.getAbsolutePath());
            return null;
        }

        return dir;
    }
    
    /**
     * Deletes only the direct non-directory entries of dir; subfolders and their contents are
     * kept, and the return value of delete is not checked.
     */
    public static void delFilesOnly(File dir) {
		if(dir == null) {
			Logger.d("Directory null");
			return;
		}
		
		if(!dir.exists()) {
			Logger.d("Directory   " + dir.getAbsolutePath() + " does not exist");
		} else if(!dir.isDirectory()) {
			Logger.d("Not A Directory" + dir.getAbsolutePath());
		} else {
			// list() returns null on an I/O error, which is handled the same as an empty folder.
			String files[] = dir.list();
			
			if(files == null || files.length == 0) {
				Logger.d("[DIR EMPTY]");
			} else {
				Logger.d(dir.getAbsolutePath() + " :");
				for(int i = 0; i < files.length ; i++) {
					File f = new File(dir, files[i]);
					
					if(!f.isDirectory()) {
						f.delete();
					}
				}
			}
		}
	}

	/**
	 * Logs each entry name of dir, with the same null, missing and non-directory checks as
	 * delFilesOnly.
	 */
	public static void printFiles(File dir) {
		if(dir == null) {
			Logger.d("Directory null");
			return;
		}
		
		if(!dir.exists()) {
			Logger.d("Directory   " + dir.getAbsolutePath() + " does not exist");
		} else if(!dir.isDirectory()) {
			Logger.d("Not A Directory" + dir.getAbsolutePath());
		} else {
			String files[] = dir.list();
			
			if(files == null || files.length == 0) {
				Logger.d("[DIR EMPTY]");
			} else {
				Logger.d(dir.getAbsolutePath() + " :");
				for(int i = 0; i < files.length ; i++) {
					Logger.d(files[i]);
				}
			}
		}
	}
	
	/**
	 * Writes src to dst and closes dst in every case; returns false only if the write throws,
	 * while an error on close is printed and does not change the result.
	 */
	public static boolean copy(String src, Writer dst) {
		try {
			dst.write(src);
			
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally{
			try {
				dst.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return true;
	}
	
	/**
	 * The buffered file stream is closed by copy once all bytes are read.
	 */
	public static byte[] copyToByteArray(File in) throws IOException {
		return copyToByteArray(new BufferedInputStream(new FileInputStream(in)));
	}

	public static byte[] copyToByteArray(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream(BUFFER_SIZE);
		FileUtil.copy(in, out);
		return out.toByteArray();
	}
	
	/**
	 * Depth-first: children are deleted before their parent, since a folder that still has entries
	 * cannot be deleted.
	 */
	public static void deleteRecursive(File path) {
		if (path.isDirectory()) {
			for (File child : path.listFiles()) {
				deleteRecursive(child);
			}
		}

		path.delete();
	}
	
	/**
	 * Returns the total bytes copied as an int, then closes both streams in finally; close errors
	 * are swallowed so they cannot replace the copy's own result or exception.
	 */
	public static int copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[BUFFER_SIZE];
			int bytesRead = 0;
			int byteCount = 0;

			// read returns -1 at end of stream, and each pass writes only the bytesRead actually
			// filled, not the whole buffer.
			while ((bytesRead = in.read(buffer)) != -1) {
				out.write(buffer, 0, bytesRead);
				byteCount += bytesRead;
			}

			out.flush();
			return byteCount;
		}
		finally {
			try {
				in.close();
			} catch (IOException ex) {
			}
			try {
				out.close();
			} catch (IOException ex) {
			}
		}
	}
	
	/**
	 * Free bytes on the data partition as available blocks times block size, kept in long; e.g.
	 * 1000 blocks of 4096 bytes gives 4096000. Any exception is reported to analytics and yields
	 * -1.
	 */
	public static long FreeMemory() {
	    try{
	    @SuppressWarnings("deprecation")
		StatFs stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());

	    long aBlocks = stat.getAvailableBlocks();
	    long aFree = aBlocks * stat.getBlockSize();
	    return aFree;
	    }
	    catch(Exception e){
	    	AnalyticsHelper.logCrashlyticsException(e);
	    	return -1;
	    }
	}

}
