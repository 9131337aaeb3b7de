/*
 * Wallet summary holding wallet, redbag, coupons and jifen as strings plus the redbagUrl path.
 */
package com.zalnelia.app.model;

import java.io.Serializable;

/**
 * 钱包信息
 *
 */
public class WalletInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String wallet;

    public String redbag;

    public String coupons;

    public String jifen;

    public String redbagUrl;//跳转钱包页路径

}
