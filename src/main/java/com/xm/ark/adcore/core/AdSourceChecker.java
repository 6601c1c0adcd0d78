/*
 * Checks at runtime that five ad-source classes can be loaded by name, and throws a
 * RuntimeException naming the first one that is absent. A static flag lets later calls return at
 * once after one complete success.
 */
package com.xm.ark.adcore.core;

/**
 * 广告源检查工具类
 * 作用:检查是否带上了各广告源
 */
final class AdSourceChecker {

    /**
     * Set only after all five lookups pass, so a call that threw is retried in full next time.
     */
    private static boolean verified = false;

    private AdSourceChecker() {
        // Throwing here means even a reflective construction cannot produce an instance.
        throw new RuntimeException(AdSourceChecker.class.getSimpleName() + " should not be instantiated");
    }

    static void checkSources() {
        if (verified) {
            return;
        }
        // 检测穿山甲广告源
        try {
            // Class.forName also initializes each class it finds, so static initializers of the
            // sources run during this check.
            Class.forName("com.xm.ark.csjcore.CSJSource");
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("必须要带上穿山甲广告源");
        }

        // 检测广点通广告源
        try {
            Class.forName("com.xm.ark.gdtcore.GDTSource");
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("必须要带上广点通广告源");
        }

        // 检测快手广告源
        try {
            Class.forName("com.xm.ark.kuaishoucore.KuaiShouSource");
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("必须要带上快手广告源");
        }

        //检测百度广告源
        try {
            Class.forName("com.xm.ark.baiducore.baiduSource");
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("必须要带上百度广告源");
        }

        //检测宾果广告源
        try {
            Class.forName("com.xm.ark.bingomobicore.bingomobiSource");
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("必须要带上宾果广告源");
        }

        // 广告源检测完成
        verified = true;
    }

}
