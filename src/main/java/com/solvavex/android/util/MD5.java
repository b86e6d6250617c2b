/*
 * Checks a file against an expected MD5 hex string. checkMD5 rejects an empty string or a null
 * file before reading anything. calculateMD5 streams the file through the digest in 8 KB chunks
 * and formats it as lowercase hex. A missing algorithm or a read failure yields null, so the check
 * returns false.
 */
package com.solvavex.android.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import net.zenvevik.android.utils.Logger;

public class MD5 {

    /**
     * @return true if the MD5 digest of the file is md5 (hex, case ignored)
     */
    public static boolean checkMD5(String md5, File file) {
        if (TextUtils.isEmpty(md5) || file == null) {
            Logger.d("MD5 string empty or file null");
            return false;
        }

        String calculatedDigest = calculateMD5(file);
        if (calculatedDigest == null) {
            Logger.d("calculated digest null");
            return false;
        }

        Logger.d("calculated digest " + calculatedDigest + " provided digest " + md5);
        // Whitespace around the given digest is ignored, and so is its case, since the computed
        // one is lowercase.
        return calculatedDigest.equalsIgnoreCase(md5.trim());
    }

    private static String calculateMD5(File file) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            Logger.e(e);
            return null;
        }

        InputStream is = null;
        try {
            is = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at the end of the file, which ends the loop.
            while ((read = is.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            // Signum 1 makes the digest read as a positive number, and toString(16) drops leading
            // zeros, hence the padding below.
            String output = new BigInteger(1, digest.digest()).toString(16);
            // pad with zeros to 32 hex digits
            while (output.length() < 32) {
                output = "0" + output;
            }
            return output;
        } catch (IOException e) {
            Logger.e(e);
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }
}
