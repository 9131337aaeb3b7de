package com.pelmetro.imsecurity;

import android.content.Context;
import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

/**
 * 聊天安全：本机密钥对（公钥随调度请求发给服务器）与服务器公钥。
 * 只有调度返回secFlag为"1"时服务器才要求加密。
 */
public class IMSec {
    private static volatile IMSec instance;
    private KeyPair keyPair;
    private String serverPublicKey;

    public static IMSec getInstance() {
        if (instance == null) {
            synchronized (IMSec.class) {
                if (instance == null) {
                    instance = new IMSec();
                }
            }
        }
        return instance;
    }

    /**
     * 本机RSA公钥（X.509，Base64），第一次调用时生成
     */
    public synchronized String getMyPubKey(Context context) {
        if (keyPair == null) {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(1024);
                keyPair = generator.generateKeyPair();
            } catch (Exception e) {
                return "";
            }
        }
        return Base64.encodeToString(keyPair.getPublic().getEncoded(), Base64.NO_WRAP);
    }

    public synchronized void setServerPublicKey(String serverPublicKey) {
        this.serverPublicKey = serverPublicKey;
    }
}
