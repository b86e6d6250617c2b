/*
 * Extracts a zip archive into a directory. The File and path overloads open a stream and pass it
 * to the stream version, which reads entries one by one, creates directories and writes each file
 * through a 1 KB buffer. An entry name that resolves outside the target directory stops extraction
 * with an IOException, and files already written stay in place.
 */
package com.solvavex.android.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {

	public static void decompressNative(InputStream is, File outputDir)
			throws IOException {
		ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is));
		BufferedOutputStream outputStream = null;
		try {
			byte[] buffer = new byte[1024];
			// The trailing separator stops a sibling such as "out2" from passing the prefix check
			// meant for "out".
			String outputPath = outputDir.getCanonicalPath() + File.separator;

			ZipEntry ze;
			while ((ze = zis.getNextEntry()) != null) {
				String filename = ze.getName();
				// Canonical paths resolve ".." segments, so a name like "../x" fails the check
				// below.
				File extractedFile = new File(outputDir, filename);
				// reject entries that would be written outside the output directory
				if (!extractedFile.getCanonicalPath().startsWith(outputPath)) {
					throw new IOException("Zip entry outside of target directory: " + filename);
				}
				if (ze.isDirectory()) {
					extractedFile.mkdirs();
					continue;
				}
				// Parents are created here because an archive may list a file without a separate
				// entry for its directory.
				extractedFile.getParentFile().mkdirs();
				// An existing file at this path is overwritten.
				outputStream = new BufferedOutputStream(new FileOutputStream(
						extractedFile));

				int count;
				// read returns -1 at the end of the current entry, not at the end of the archive.
				while ((count = zis.read(buffer)) != -1) {
					outputStream.write(buffer, 0, count);
				}
				outputStream.close();
				// Cleared so the finally block does not close it a second time.
				outputStream = null;
			}

		} finally {
			// Closing the zip stream also closes the stream passed in, so the overloads do not
			// close theirs.
			zis.close();
			if (outputStream != null) {
				outputStream.close();
			}

		}
	}

	public static void decompressNative(File zip, File outputDir)
			throws IOException {
		InputStream is = new FileInputStream(zip);
		decompressNative(is, outputDir);
	}

	public static void decompressNative(String pathToZip, File outputDir)
			throws IOException {
		InputStream is = new FileInputStream(pathToZip);
		decompressNative(is, outputDir);
	}

}
