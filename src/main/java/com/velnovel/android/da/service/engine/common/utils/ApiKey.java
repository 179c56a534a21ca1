package com.velnovel.android.da.service.engine.common.utils;

import android.util.Base64;

import com.velnovel.android.da.common.utilities.Log;
import com.velnovel.android.da.common.utilities.StringUtil;

import java.security.SecureRandom;
import java.security.spec.KeySpec;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Builds and checks keys of the form "salt$hash". Both parts are Base64 with no padding and no
 * line breaks.
 */
public class ApiKey {

    private ApiKey() {}

    private static final String TAG = "SaltedHash";

    private static final String SALT_ALGORITHM = "SHA1PRNG";
    private static final String SKF_ALGORITHM  = "PBKDF2WithHmacSHA1";

    private static final int ITERATIONS           = 1000;
    private static final int DESIRED_KEY_LENGTH   = 256;
    private static final int SALT_LENGTH          = 32;
    private static final int BASE64_FLAGS         = Base64.NO_PADDING | Base64.NO_WRAP;


    /**
     * A fresh salt is drawn on every call, so the same data gives a different key each time. Check
     * keys with validateKey, never by string comparison. Example: 32 salt bytes and a 256-bit hash
     * each encode to 43 characters.
     */
    public static String getKey(final String data) throws Exception {
        // Generate a salt
        byte[] salt = SecureRandom.getInstance(SALT_ALGORITHM).generateSeed(SALT_LENGTH);

        // Need byte[] for transport
        String salt64 = Base64.encodeToString(salt, BASE64_FLAGS);

        // Hash the data with the salt
        String hash = hash(data, salt);

        // Return the result with the salt and encoded data
        return String.format("%s$%s", salt64, hash);
    }

    /**
     * Any failure is logged and reported as false. This includes a null hash, and also empty data,
     * for which hash returns null.
     */
    public static boolean validateKey(final String data, final String hash) {
        boolean bValid = false;

        try {
            // Check that the hash is properly formed with the $ separator
            String[] saltyHash = hash.split("\\$");
            // '$' is not in the Base64 alphabet, so a well-formed key splits into exactly two
            // parts.
            if (saltyHash.length == 2) {
                // Known salt
                byte[] salt = Base64.decode(saltyHash[0], BASE64_FLAGS);

                // Re-hash the same data given the passed salt and compare to the passed hashed value
                bValid = hash(data, salt).equals(saltyHash[1]);
            }
        } catch (Exception e) {
            Log.e(TAG, Log.format("Error [%s]", e.getMessage()));
        }

        return bValid;
    }

    /**
     * Returns null for empty data. Otherwise it returns the PBKDF2 output, encoded with the shared
     * Base64 flags.
     */
    private static String hash(final String data, final byte[] salt) throws Exception {
        String hashed = null;

        // Do not process empty strings
        if (!StringUtil.isEmpty(data)) {
            // Get a hash algorithm instance
            SecretKeyFactory factory = SecretKeyFactory.getInstance(SKF_ALGORITHM);

            // Generate secret key
            KeySpec pass = new PBEKeySpec(data.toCharArray(), salt, ITERATIONS, DESIRED_KEY_LENGTH);

            hashed = Base64.encodeToString((factory.generateSecret(pass).getEncoded()), BASE64_FLAGS);
        }

        return hashed;
    }

}
