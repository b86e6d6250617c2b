/*
 * Checks purchase data against its signature. verifyPurchase rejects empty input and turns the
 * base64 key into an RSA public key. verify then decodes the signature and checks it over the
 * UTF-8 bytes of the data. Each failure is logged and returned as false rather than thrown, except
 * a missing RSA algorithm while the key is built, which is rethrown unchecked.
 */
package com.solvavex.solitaire.magic.googleiabutils;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import net.zenvevik.android.utils.Logger;

/**
 * Verifies that purchase data was signed with the private key matching the app's Google Play licence key
 * (base64-encoded X.509 RSA public key; signature SHA1withRSA).
 */
public class Security {
    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    /**
     * @return true only when the signature of signedData verifies with base64PublicKey; false when data is
     * missing, the key is not a valid key, or the signature does not match.
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // TextUtils.isEmpty treats null and "" alike, so any null or empty argument stops here
        // before anything is decoded.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
            Logger.e("Purchase verification failed: missing data.");
            return false;
        }

        PublicKey key;
        try {
            // Two failures are caught below as IllegalArgumentException: a key that is not valid
            // base64 (thrown by Base64.decode) and a key that is not a valid X.509 spec (rewrapped
            // in generatePublicKey).
            key = generatePublicKey(base64PublicKey);
        } catch (IllegalArgumentException e) {
            Logger.e("Purchase verification failed: invalid public key.", e.getMessage());
            return false;
        }
        return verify(key, signedData, signature);
    }

    private static PublicKey generatePublicKey(String encodedPublicKey) {
        try {
            byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            // A missing algorithm is a platform problem, not bad input, so it leaves as an
            // unchecked exception that verifyPurchase does not catch.
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static boolean verify(PublicKey publicKey, String signedData, String signature) {
        byte[] signatureBytes;
        try {
            signatureBytes = Base64.decode(signature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            Logger.e("Base64 decoding of the signature failed.");
            return false;
        }

        try {
            Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
            sig.initVerify(publicKey);
            // The UTF-8 bytes must be exactly the ones that were signed, so any change to the JSON
            // text, even in whitespace, makes the check fail.
            sig.update(signedData.getBytes(Charset.forName("UTF-8")));
            if (!sig.verify(signatureBytes)) {
                Logger.e("Signature verification failed.");
                return false;
            }
            return true;
        } catch (NoSuchAlgorithmException e) {
            Logger.e("NoSuchAlgorithmException.");
        } catch (InvalidKeyException e) {
            Logger.e("Invalid key specification.");
        } catch (SignatureException e) {
            Logger.e("Signature exception.");
        }
        // Reached only after one of the three exceptions above has been caught and logged.
        return false;
    }
}
