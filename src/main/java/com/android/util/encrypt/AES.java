/*
 * Encrypts and decrypts with AES in ECB mode with PKCS5 padding, and wraps the byte-array pair in
 * UTF-8 and Base64 string helpers. The two core methods reject any key that is not 16 bytes and
 * return null when the cipher fails. The string helpers catch every exception and return an empty
 * string. The keys can be the class default, a caller string or a Base64 string, and
 * genarateRandomKey makes new 128-bit keys that meet the length rule.
 */
package com.android.util.encrypt;

import android.util.Base64;
import android.util.Log;

import com.galtenor.kxqp.util.ParamCheck;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AES {

    /*密钥，长度必须为128/8=16个字节*/
    private final static String AES_KEY = "";
    //加密算法
    private static final String AES_ALGORITHM = "AES/ECB/PKCS5Padding";
    //字符编码
    private static final String CHAR_ENCODING = "UTF-8";

    private static final String TAG = "AES";

    /**
     * 使用指定的密钥进行AES加密
     *
     * @param data 明文内容
     * @param key  密钥（必须为16个字节）
     * @return 密文内容
     */
    public static byte[] encrypt(byte[] data, byte[] key) {
        ParamCheck.checkNotNull(data, "data");
        ParamCheck.checkNotNull(key, "key");
        // This check sits outside the try, so the RuntimeException reaches direct callers, but the
        // string helpers below catch it.
        if (key.length != 16) {
            throw new RuntimeException("Invalid AES key length (must be 16 bytes)");
        }
        try {
            //生成AES加密key
            SecretKeySpec key_spec = new SecretKeySpec(key, "AES");

            // ECB takes no IV, so the key alone is enough for decrypt. Padding always adds 1 to 16
            // bytes: a 5-byte input gives 16 bytes of ciphertext, and a 16-byte input gives 32.
            Cipher cipher = Cipher.getInstance(AES_ALGORITHM);
            //加密
            cipher.init(Cipher.ENCRYPT_MODE, key_spec);
            //调用加密方法，返回加密后的内容
            byte[] encryptData = cipher.doFinal(data);
            //返回加密内容字节
            return encryptData;
        } catch (Throwable error) {
            error.printStackTrace();
        }
        //任何异常返回null
        return null;
    }


    /**
     * 使用指定的密钥对AES加密数据解密
     *
     * @param encryptData 密文内容
     * @param key         密钥（必须为16个字节）
     * @return 明文内容
     */
    public static byte[] decrypt(byte[] encryptData, byte[] key) {
        ParamCheck.checkNotNull(encryptData, "data");
        ParamCheck.checkNotNull(key, "key");
        if (key.length != 16) {
            throw new RuntimeException("Invalid AES key length (must be 16 bytes)");
        }
        try {
            //生成AES解密key
            SecretKeySpec key_spec = new SecretKeySpec(key, "AES");

            Cipher cipher = Cipher.getInstance(AES_ALGORITHM);
            //解密
            cipher.init(Cipher.DECRYPT_MODE, key_spec);
            // doFinal checks and strips the padding, so input whose length is not a multiple of
            // 16, or usually a wrong key, throws here.
            byte[] decryptData = cipher.doFinal(encryptData);
            //返回解密内容字节
            return decryptData;
        } catch (Exception error) {
            error.printStackTrace();
        }
        //如果异常返回null
        return null;
    }

    /**
     * 使用默认密钥加密，返回base64格式字符串
     */
    public static String encryptToBase64(String input) {
        try {
            // Both strings are encoded as UTF-8, and the default key's byte count must be 16 or
            // encrypt throws.
            byte[] encrypt = encrypt(input.getBytes(CHAR_ENCODING), AES_KEY.getBytes(CHAR_ENCODING));
            // With DEFAULT, Base64 wraps long lines and adds a trailing newline, so 16 ciphertext
            // bytes become 24 characters plus a line break.
            return new String(Base64.encode(encrypt, Base64.DEFAULT));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This is reached after any exception, including one caused by encrypt returning null.
        return "";
    }


    /**
     * 根据密钥对base64格式字符串解密，提供密钥（必须为16位字节）
     *
     * @param base64Str base64格式的密文内容
     */
    public static String decryptFromBase64(String base64Str, String key) {
        try {
            // Decoding runs first, so malformed Base64 also goes to the catches and gives an empty
            // string.
            byte[] base64binaryData = Base64.decode(base64Str.getBytes(), Base64.DEFAULT);
            // The key must be 16 bytes in UTF-8. Sixteen ASCII characters work, but each non-ASCII
            // character takes two to four bytes.
            byte[] decryptData = decrypt(base64binaryData, key.getBytes(CHAR_ENCODING));
            return new String(decryptData, CHAR_ENCODING);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 默认使用默认密钥对base64格式字符串解密
     */
    public static String decryptFromBase64(String base64Str) {
        try {
            // Follows the same path as the two-argument overload, with the class default key in
            // place of a caller key.
            byte[] base64binaryData = Base64.decode(base64Str.getBytes(), Base64.DEFAULT);
            byte[] decryptData = decrypt(base64binaryData, AES_KEY.getBytes(CHAR_ENCODING));
            return new String(decryptData, CHAR_ENCODING);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 用指定的密钥对内容做AES加密，返回base64字符串
     *
     * @param content   待加密内容
     * @param keyBase64 base64编码的密钥
     * @return base64格式的密文
     */
    public static String encryptWithKeyBase64(String content, String keyBase64) {
        try {
            // keyBase64 must decode to exactly 16 bytes, which is 24 Base64 characters ending in
            // two padding signs. The bytes returned here are ciphertext.
            byte[] plainText = encrypt(content.getBytes(CHAR_ENCODING), Base64.decode(keyBase64.getBytes(), Base64.DEFAULT));
            return new String(Base64.encode(plainText, Base64.DEFAULT));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 用base64编码的密钥对base64编码的密文解密内容
     *
     * @param base64edCipherText base64编码的密文内容
     * @param keyBase64          base64编码的密钥
     */
    public static String decryptWithKeyBase64(String base64edCipherText, String keyBase64) {
        try {
            // Both inputs are Base64-decoded first, so this reverses encryptWithKeyBase64 when it
            // gets the same keyBase64 string.
            byte[] cipherText = Base64.decode(base64edCipherText.getBytes(), Base64.DEFAULT);
            byte[] key = Base64.decode(keyBase64.getBytes(), Base64.DEFAULT);
            byte[] plainText = decrypt(cipherText, key);
            return new String(plainText, CHAR_ENCODING);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * 生成随机密钥
     */
    public static byte[] genarateRandomKey() {
        KeyGenerator keygen = null;
        try {
            keygen = KeyGenerator.getInstance("AES");
        } catch (NoSuchAlgorithmException e) {
            Log.d(TAG, "genarateRandomKey fail!");
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
        // 16字节密钥，与encrypt/decrypt的要求一致
        keygen.init(128, new SecureRandom());
        SecretKey original_key = keygen.generateKey();
        byte[] raw = original_key.getEncoded();
        return raw;
    }

    /**
     * 生成base64编码的密钥
     */
    public static String genarateRandomKeyWithBase64() {
        // The 16-byte key encodes to 24 characters plus a trailing newline, a form that the
        // keyBase64 parameters above decode.
        return new String(Base64.encode(genarateRandomKey(), Base64.DEFAULT));

    }
}
