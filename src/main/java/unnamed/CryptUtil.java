package unnamed;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The card gateway's crypt field: AES/CBC/PKCS5Padding with the key's bytes as both key and IV,
 * the result in upper-case hex after an "@".
 */
public class CryptUtil {

    private static Cipher cipher(int mode, String charset, String key) throws Exception {
        // The same bytes are also the IV, which AES requires to be 16 bytes, so the key must
        // encode to exactly 16 bytes in the charset, or init throws.
        byte[] keyBytes = key.getBytes(charset);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(keyBytes));
        return cipher;
    }

    public static String encrypt(String charset, String key, String text) throws Exception {
        StringBuilder hex = new StringBuilder("@");
        for (byte b : cipher(Cipher.ENCRYPT_MODE, charset, key).doFinal(text.getBytes(charset))) {
            // Two upper-case hex digits per byte: a 5-byte text pads to 16 bytes, which gives 32
            // characters, or 33 with the "@".
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    /** The text of an "@"-prefixed hex crypt. */
    public static String decrypt(String charset, String key, String crypt) throws Exception {
        // The first character is skipped without checking it. A 33-character crypt gives 16 bytes,
        // and an odd trailing digit is dropped.
        byte[] bytes = new byte[(crypt.length() - 1) / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(crypt.substring(1 + 2 * i, 3 + 2 * i), 16);
        }
        return new String(cipher(Cipher.DECRYPT_MODE, charset, key).doFinal(bytes), charset);
    }
}
