/*
 * Encrypts short strings with a fixed RSA public key and returns the result as a hex string. The
 * static block turns the hex modulus and exponent into a PublicKey and prepares one shared Cipher
 * for PKCS#1 v1.5 encryption, which encrypt reuses on each call. If setup fails, the exception is
 * only printed and cipher stays null.
 */
package com.zalnelia.app.base.util;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaUtil {
    /**
     * 256 hex digits give 128 bytes, so this is a 1024-bit modulus. With PKCS#1 v1.5 padding, that
     * leaves at most 117 bytes of plaintext per call. It is the key of the API server; the system
     * property zalnelia.rsaModulus replaces it with another server's key (as zalnelia.apiBaseUrl
     * points the app at another server).
     */
    private static String modulusHex = System.getProperty("zalnelia.rsaModulus", "978C0A92D2173439707498F0944AA476B1B62595877DD6FA87F6E2AC6DCB3D0BF0B82857439C99B5091192BC134889DFF60C562EC54EFBA4FF2F9D55ADBCCEA4A2FBA80CB398ED501280A007C83AF30C3D1A142D6133C63012B90AB26AC60C898FB66EDC3192C3EC4FF66925A64003B72496099F4F09A9FB72A2CF9E4D770C41");
    /**
     * Hex form of the public exponent, read as an unsigned big-endian number in the same way as
     * the modulus.
     */
    private static String exponentHex = "010001";

    /**
     * Initialized once in ENCRYPT_MODE; doFinal returns it to that initialized state, so every
     * call reuses this object instead of creating a new one.
     */
    private static Cipher cipher;

    static{
        RSAPublicKeySpec rsaPublicKeySpec = null;
        try {
            byte[] modulesByte = hexToBytes(modulusHex);
            byte[] exponentByte = hexToBytes(exponentHex);

            // Signum 1 keeps both numbers positive even when the first byte has its high bit set,
            // which a two's-complement read would treat as negative.
            BigInteger bigInt_0 = new BigInteger(1, modulesByte);
            BigInteger bigInt_1 = new BigInteger(1, exponentByte);

            rsaPublicKeySpec = new RSAPublicKeySpec(bigInt_0, bigInt_1);

            KeyFactory keyFactory = null;
            keyFactory = KeyFactory.getInstance("RSA");

            PublicKey publicKey = keyFactory.generatePublic(rsaPublicKeySpec);

            cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
    }

    public static String encrypt(String password){
        byte[] data = null;
        try {
            // Encrypts the UTF-8 bytes of the input; PKCS#1 v1.5 padding adds random bytes, so the
            // same password gives a different hex string on each call.
            data = cipher.doFinal(password.getBytes("UTF-8"));
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return bytesToHex(data);
    }

    private static String bytesToHex(byte[] data){
        // Reads the ciphertext as an unsigned number and prefixes one 0 to an odd-length string;
        // for example, bytes 0x0A 0xBC give "abc", which becomes "0abc", in lowercase.
        BigInteger bigInteger=new BigInteger(1, data);
        String hex = bigInteger.toString(16);
        if (hex.length() % 2 != 0) {
            hex = "0" + hex;
        }
        return hex;
    }

    private static byte[] hexToBytes(String data){
        // Each pair of hex characters becomes one byte; for example, "7F" gives 127 and "FF" gives
        // 255, stored as the byte -1. An odd trailing character is ignored.
        byte[] bytes = new byte[data.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (Integer.parseInt(data.substring(2 * i, 2 * i + 2), 16));
        }
        return bytes;
    }
}
