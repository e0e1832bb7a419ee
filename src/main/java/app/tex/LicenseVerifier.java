/*
 * Checks that a piece of signed data carries a valid RSA signature. verifyLicense rejects null or
 * empty inputs, then parses the Base64 X.509 key with parsePublicKey and hands it to
 * verifySignature, which checks a SHA1withRSA signature. A missing platform algorithm becomes a
 * RuntimeException, and a malformed key becomes an IOException; bad signature encoding or a failed
 * check gives false.
 */
package app.tex;

import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Utility class that verifies RSA signatures of signed data.
 */
public class LicenseVerifier {


    /**
     * Decodes the Base64 text into X.509 SubjectPublicKeyInfo bytes and builds an RSA key. Invalid
     * Base64 makes Base64.decode throw IllegalArgumentException, which is not caught here.
     */
    public static PublicKey parsePublicKey(String base64PublicKey) throws IOException {

        try {

            byte[] decodedKey = Base64.decode(base64PublicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));

        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            String msg = "Invalid key specification: " + e;
            throw new IOException(msg);
        }

    }


    public static boolean verifySignature(PublicKey key, String signedData, String signature) {

        byte[] decodedSignature;
        try {
            decodedSignature = Base64.decode(signature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return false;
        }

        boolean verify;

        try {

            Signature instance = Signature.getInstance("SHA1withRSA");
            instance.initVerify(key);
            // getBytes uses the platform default charset, so the signer must encode signedData the
            // same way for the bytes to match.
            instance.update(signedData.getBytes());
            verify= instance.verify(decodedSignature);


        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeyException | SignatureException e) {
            return false;
        }

        if(!verify)
            return false;

        return true;
    }


    public static boolean verifyLicense(String base64key, String signedData, String signature)
            throws IOException {

        // TextUtils.isEmpty is true for null too, so any missing argument returns false before any
        // key parsing.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64key) ||
                TextUtils.isEmpty(signature)) {
            return false;
        }

        PublicKey key = parsePublicKey(base64key);
        return verifySignature(key, signedData, signature);

    }

}
