package pl.quanenex.epubreader.utils;

import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.digest.DigestUtils;

import pl.quanenex.epubreader.debug.MyLog;

/**
 * The stored password is AES encrypted with a random IV put before the cipher text, all in
 * Base64 (NO_WRAP), so decrypting gives back exactly the value that was stored.
 */
public final class SecurityUtils {

    private static final String TAG = SecurityUtils.class.getSimpleName();
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String KEY_SEED = "pl.quanenex.epubreader.prefs";
    /**
     * AES block size; the IV has this length and comes before the cipher text.
     */
    private static final int IV_LENGTH = 16;

    private SecurityUtils() {
    }

    /**
     * Raw SHA-256 digest of the UTF-8 bytes.
     */
    public static byte[] getSHA256Hash(String value) {
        return DigestUtils.sha256(value);
    }

    public static void encryptPasswordAndPutToSharedPreferences(SharedPreferences prefs, String key, String value) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, getKey(), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(value.getBytes("UTF-8"));
            // Example: a 5-byte password pads to one 16-byte block, so 32 bytes are stored, which
            // Base64 turns into 44 characters.
            byte[] stored = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, stored, 0, iv.length);
            System.arraycopy(encrypted, 0, stored, iv.length, encrypted.length);
            // commit writes synchronously. Any exception, including one from a null value, is
            // logged, and nothing is stored.
            prefs.edit().putString(key, Base64.encodeToString(stored, Base64.NO_WRAP)).commit();
        } catch (Exception e) {
            MyLog.e(TAG, "encryptPassword", e);
        }
    }

    /**
     * Returns null when nothing is stored under the key or the value cannot be decrypted.
     */
    public static String getDecryptedPasswordFromSharedPreferences(SharedPreferences prefs, String key) {
        String stored = prefs.getString(key, null);
        if (stored == null) {
            return null;
        }
        try {
            byte[] data = Base64.decode(stored, Base64.NO_WRAP);
            // With at most IV_LENGTH bytes, no cipher text follows the IV, so there is nothing to
            // decrypt.
            if (data.length <= IV_LENGTH) {
                return null;
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, getKey(), new IvParameterSpec(data, 0, IV_LENGTH));
            return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), "UTF-8");
        } catch (Exception e) {
            MyLog.e(TAG, "decryptPassword", e);
            return null;
        }
    }

    private static SecretKeySpec getKey() {
        // The first 16 bytes of the seed's SHA-256 digest form a 128-bit AES key, the same one on
        // every call.
        return new SecretKeySpec(Arrays.copyOf(DigestUtils.sha256(KEY_SEED), 16), "AES");
    }
}
