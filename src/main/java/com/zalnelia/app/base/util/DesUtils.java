/*
 * DES encryption and decryption in CBC mode with PKCS5 padding, with ciphertext exchanged as
 * lowercase hex text. Key, IV and text become bytes through a charset: always GB2312 when
 * encrypting, and the caller's choice (GB2312 when empty) when decrypting. Both sides must
 * therefore agree on the charset as well as on the key and IV. encryptDes ends with bytesToHex and
 * decryptDes starts with hexToBytes, so the two hex helpers are each other's inverse.
 */
package com.zalnelia.app.base.util;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesUtils {
    /**
     * key必须是8字节 初始向量IV必须是8字节
     */
    public   static String KEY_WAP_A = "KEY00001";

    public   static String KEY_WAP_B = "KEY00002";

    public   static String KEY_WAP_C = "KEY00003";

    public   static String KEY_WAP_D = "KEY00004";

    public   static String KEY_WAP_E = "KEY00005";

    private static String DEFAULT_KEY = "KEY00006";

    private static String DEFAULT_IV = "IV000001";

    public static String encryptDefault(String origsrt) throws Exception {
        return encryptDes(origsrt, DEFAULT_KEY, DEFAULT_IV);
    }

    public static String encryptDes(String origsrt, String key, String iv) throws NoSuchAlgorithmException, NoSuchPaddingException, Exception, UnsupportedEncodingException {
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        // DESKeySpec uses the first 8 bytes of the key and throws InvalidKeyException when there
        // are fewer. The IV is taken whole, and CBC init rejects one that is not exactly 8 bytes.
        DESKeySpec desKeySpec = new DESKeySpec(key.getBytes("GB2312"));
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey securekey = keyFactory.generateSecret(desKeySpec);
        IvParameterSpec ivparams = new IvParameterSpec(iv.getBytes("GB2312"));
        cipher.init(Cipher.ENCRYPT_MODE, securekey, ivparams);
        byte bytsSource[] = origsrt.getBytes("GB2312");
        byte crypted[] = cipher.doFinal(bytsSource);
        String tobser = bytesToHex(crypted);
        return tobser;
    }


    public static String decryptDes(String srcstr, String key, String iv, String charsetname) throws NoSuchAlgorithmException, NoSuchPaddingException, Exception, UnsupportedEncodingException {
        if(StringUtils2.isNullOrEmpty(charsetname)){
            charsetname = "GB2312";
        }
        byte crypted[] = hexToBytes(srcstr);
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        DESKeySpec desKeySpec = new DESKeySpec(key.getBytes(charsetname));
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey securekey = keyFactory.generateSecret(desKeySpec);
        IvParameterSpec ivparams = new IvParameterSpec(iv.getBytes(charsetname));
        cipher.init(Cipher.DECRYPT_MODE, securekey, ivparams);
        // doFinal removes the PKCS5 padding. It throws when the key, IV or ciphertext do not match
        // and the padding cannot be read.
        byte[] cipherByte = cipher.doFinal(crypted);
        String result = new String(cipherByte, charsetname);
        return result;
    }

    public static byte[] hexToBytes(String str) {
        // Reads two hex digits per byte, so an odd-length string drops its last digit and a
        // non-hex pair throws NumberFormatException. Values above 7f wrap to negative bytes: "ff"
        // becomes -1.
        byte[] bytes = new byte[str.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(str.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuffer md5str = new StringBuffer();
        // 把数组每一字节换成16进制连成字符串
        int digital;
        for (int i = 0; i < bytes.length; i++) {
            // Masking turns the signed byte into 0 to 255, so -1 prints as "ff" rather than
            // "ffffffff". Single digits get a leading zero: 10 becomes "0a".
            digital = bytes[i] & 0xff;
            String   temp = Integer.toHexString(digital);
            if(temp.length()<2){
                temp = "0"+temp;
            }
            md5str.append(temp);
        }
        return  md5str.toString();
    }

}
