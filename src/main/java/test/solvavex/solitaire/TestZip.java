/*
 * Two manual checks on bundled zip assets in the sales directory from FileUtil, each ending by
 * logging a listing of that directory.
 */
package test.solvavex.solitaire;

import android.content.Context;
import android.os.SystemClock;

import com.solvavex.android.util.FileUtil;
import com.solvavex.android.util.ZipUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import net.zenvevik.android.utils.Logger;

public class TestZip {

	/**
	 * Opens a zip asset, extracts it natively into the sales directory, lists the files and logs
	 * the elapsed milliseconds.
	 */
	public static void testAssetZip(Context context) {
		final long start = SystemClock.elapsedRealtime();
		File dir = FileUtil.getInternalDirSales(context);
		
		InputStream in = null;
		try {
			in = context.getAssets().open("test_html_sales/1403308800.zip");
		} catch (IOException e) {
			e.printStackTrace();
			Logger.d("Failed to open asset ");
		}
		
		try {
			ZipUtil.decompressNative(in, dir);
		} catch (IOException e) {
			Logger.d("Failed to decompress ");
		}
		
		FileUtil.printFiles(dir);
		
		Logger.d("testAssetZip NOPASS done in " + (SystemClock.elapsedRealtime() - start));
	}
	
	public static void testAssetZipPass(Context context) {
		File dir = FileUtil.getInternalDirSales(context);
		
		// Deletes existing files first so the listing shows only what this run copies in.
		FileUtil.delFilesOnly(dir);
		
		final long start = SystemClock.elapsedRealtime();
		
		InputStream in = null;
		FileOutputStream out = null;
		try {
			in = context.getAssets().open("test_html_sales/1403308800_pass.zip");
			// The asset is copied byte for byte under its own file name rather than extracted.
			File f = new File(dir, "1403308800_pass.zip");
			out = new FileOutputStream(f);
			FileUtil.copy(in, out);
		} catch (IOException e) {
			e.printStackTrace();
			Logger.d("Failed to open asset ");
		}
		
		FileUtil.printFiles(dir);
	}
	
}
