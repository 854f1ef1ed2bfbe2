/*
 * Encrypts and decrypts UTF-8 text with AES. The key and IV strings become bytes by UTF-8, and
 * ciphertext travels as single-line Base64. encrypt and decrypt fix the transformation to
 * AES/CBC/PKCS7Padding and hand off to the WithMode methods, which do the work. Neither throws:
 * each failure is logged and turned into an empty string.
 */
package app.util2;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class CryptoUtil {

    static {
        // Runs once when the class loads, so the BouncyCastle provider is registered before any
        // Cipher.getInstance call below.
        Security.addProvider(new BouncyCastleProvider());
    }


    /**
     * 默认解密模式
     * @param content   待解密的Base64.NO_WRAP字符串
     */
    public static String decrypt(String content, String key, String iv) {
        return decryptWithMode(content, key, iv, "AES/CBC/PKCS7Padding");
    }

    public static String decryptWithMode(String content, String key, String iv, String mode) {
        try {
            // AES accepts only 16, 24 or 32 key bytes and CBC needs a 16-byte IV, so the UTF-8
            // lengths of key and iv must fit these sizes; otherwise init throws and "" comes back.
            SecretKeySpec myKey = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance(mode);
            cipher.init(Cipher.DECRYPT_MODE, myKey, ivParameterSpec);
            byte[] original = cipher.doFinal(Base64.decode(content, Base64.NO_WRAP));
            return new String(original, StandardCharsets.UTF_8);
        } catch (Exception e) {
            LogUtils2.logException(e);
        }
        return "";
    }

    /**
     * 默认加密模式
     */
    public static String encrypt(String content, String key, String iv) {
        return encryptWithMode(content, key, iv, "AES/CBC/PKCS7Padding");
    }

    public static String encryptWithMode(String content, String key, String iv, String mode) {
        try {
            Cipher cipher = Cipher.getInstance(mode);
            SecretKeySpec keyspec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
            IvParameterSpec ivspec = new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8));
            cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);
            byte[] encrypted = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP keeps the output on one line, the form decrypt expects as input.
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            LogUtils2.logWithTag("decrypt", e.getMessage());
        }
        return "";
    }
}
