/*
 * Converts between Base64 key strings and RSA key objects, and encrypts and decrypts with
 * RSA/ECB/PKCS1 padding. encryptSplit encrypts long text under a public key in 100-byte chunks,
 * ending each Base64 chunk with "!", and decrypt reverses exactly that format under the matching
 * private key. Keys are read and written through MyBase64, while ciphertext uses
 * android.util.Base64. generateKey creates a fresh 1024-bit pair and stores both key strings in
 * Data fields.
 */
package com.belnofen.nine.pay.plug.secure;

import android.util.Base64;
import android.util.Log;

import com.belnofen.nine.pay.plug.constant.Data;
import com.belnofen.nine.pay.plug.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Utility class for RSA.
 */
public class RSAHelper {
    //algorithm name
    private static final String KIND_SECURE = "RSA/ECB/PKCS1PADDING";
    private static final String TAG = RSAHelper.class.getName();

    /**
     * Generate the RSA public key object with the given string type of RSA public key
     *
     * @param key string type of RSA public key
     */
    public static PublicKey getPublicKey(String key) throws Exception {
        // Expects X.509 encoded bytes, the form getKeyString produces from a public key's
        // getEncoded.
        byte[] keyBytes = MyBase64.decode(key);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey publicKey = keyFactory.generatePublic(keySpec);
        return publicKey;
    }

    /**
     * Generate the RSA private key object with the given string type of RSA private key
     *
     * @param key string type of RSA private key
     */
    public static PrivateKey getPrivateKey(String key) throws Exception {
        // Expects PKCS#8 encoded bytes, the form getKeyString produces for a private key.
        byte[] keyBytes = MyBase64.decode(key);
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PrivateKey privateKey = keyFactory.generatePrivate(keySpec);
        return privateKey;
    }

    /**
     * 将密钥编码为字符串
     *
     * @param key the key to be encoded
     */
    public static String getKeyString(Key key) throws Exception {
        byte[] keyBytes = key.getEncoded();
        return MyBase64.encode(keyBytes);
    }

    /**
     * Encrypts the whole message as one block, so it suits only input short enough for a single
     * PKCS#1 block; longer input makes doFinal throw.
     */
    public static String encryptRSA(String msg, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(KIND_SECURE);
        // Uses the platform default charset, and decrypt decodes with the default charset too, so
        // both ends must share it.
        byte[] plainText = msg.getBytes();
        PublicKey pKey = getPublicKey(key);
        cipher.init(Cipher.ENCRYPT_MODE, pKey);
        byte[] enBytes = cipher.doFinal(plainText);
        return new String( android.util.Base64.encode(enBytes, android.util.Base64.DEFAULT));
    }

    public static String encryptSplit(String packets, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(KIND_SECURE);
        // 加密时超过117字节就报错。为此采用分段加密的办法来加密
        byte[] plainText = packets.getBytes();
        PublicKey pKey = getPublicKey(key);
        cipher.init(Cipher.ENCRYPT_MODE, pKey);

        StringBuilder sb = new StringBuilder();
        // 每次限定为100字节
        int tmpLen = 100;
        // Example: 250 bytes give chunks at offsets 0, 100 and 200 with lengths 100, 100 and 50,
        // so three Base64 segments each followed by "!".
        for (int i = 0; i < plainText.length; i += tmpLen) {
            byte[] doFinal;
            //重新生成字节数组，用于存取新生成的偏移
            if (plainText.length - i < tmpLen) {
                byte[] bs = new byte[plainText.length - i];
                bs = Utils.subArray(plainText, i, plainText.length - i);
                doFinal = cipher.doFinal(bs);
            } else {
                byte[] bs = Utils.subArray(plainText, i, tmpLen);
                doFinal = cipher.doFinal(bs);
            }
            sb.append(new String(android.util.Base64.encodeToString(
                    doFinal, android.util.Base64.DEFAULT)));
            // The "!" terminator is the separator that decrypt splits on, so a chunk's Base64 text
            // must never contain it.
            sb.append("!");
        }
        return sb.toString();
    }

    /**
     * 解密
     *
     * @param packets 加密过的数据
     * @param pkey    私钥
     */
    public static String decrypt(String packets, String pkey) throws Exception {
        Cipher cipher = Cipher.getInstance(KIND_SECURE);
        Key key = getPrivateKey(pkey);
        cipher.init(Cipher.DECRYPT_MODE, key);
        ByteArrayOutputStream sb = new ByteArrayOutputStream();
        // split drops the trailing empty piece after the final "!", so each element is exactly one
        // encrypted chunk.
        String[] arr = packets.split("!");
        for (int i = 0; i < arr.length; i++) {
            byte[] plainText = android.util.Base64.decode(arr[i], Base64.DEFAULT);
            byte[] doFinal = cipher.doFinal(plainText);
            // Decrypted chunks are appended as raw bytes and turned into a String only once at the
            // end, so a multi-byte character cut at a 100-byte boundary is rejoined intact.
            sb.write(doFinal);
        }
        return new String(sb.toByteArray());
    }

    /**
     * 生成密钥对儿
     *
     */
    public static void generateKey() {
        try {
            KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance("RSA");// 为RSA算法创建一个KeyPairGenerator对象
            // A 1024-bit modulus gives 128-byte blocks; PKCS#1 padding takes 11 bytes, leaving
            // room for encryptSplit's 100-byte chunks.
            keyPairGen.initialize(1024);// 初始化这个KeyPairGenerator对象
            KeyPair keyPair = keyPairGen.generateKeyPair();// 生成密匙对
            PublicKey pubKey = (RSAPublicKey) keyPair.getPublic();// 得到公钥
            PrivateKey priKey = (RSAPrivateKey) keyPair.getPrivate();// 得到私钥

            try {
                String publicKeyString = getKeyString(pubKey);
                // Results are stored only in static Data fields; if encoding fails, the exception
                // is logged, and any field not yet assigned keeps its earlier value.
                Data.plugin_public_key = publicKeyString;
                System.out.println("public:\n" + publicKeyString);

                String privateKeyString = getKeyString(priKey);
                Data.plugin_private_key = privateKeyString;
                Data.plugin_public_key = publicKeyString;
                System.out.println("public:\n" + publicKeyString);
            } catch (Exception e) {
                Log.e(TAG,e.getMessage());
            }
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG,e.getMessage());
        }
    }
}
