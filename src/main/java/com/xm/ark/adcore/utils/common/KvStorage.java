/*
 * Static helper that returns the MMKV instance for a given id; the class cannot be instantiated.
 */
package com.xm.ark.adcore.utils.common;

import com.tencent.mmkv.MMKV;

/**
 * Opens the SDK's key-value stores by name.
 */
public final class KvStorage {

    private KvStorage() {
    }

    public static MMKV open(String name) {
        return MMKV.mmkvWithID(name);
    }
}
