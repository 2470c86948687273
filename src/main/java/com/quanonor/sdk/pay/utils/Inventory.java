/*
 * Map from sku to purchase that only code in this package can fill; the package-private
 * constructor and addPurchase leave other callers read-only.
 */
package com.quanonor.sdk.pay.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 查询到的已拥有(未消耗)的商品, 按 sku 存放
 */
public class Inventory {
    private final Map<String, Purchase> mPurchaseMap = new HashMap<>();

    Inventory() {
    }

    /** 该商品的购买, 没有时为 null */
    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    void addPurchase(Purchase purchase) {
        // The same sku replaces the earlier entry.
        mPurchaseMap.put(purchase.getSku(), purchase);
    }
}
