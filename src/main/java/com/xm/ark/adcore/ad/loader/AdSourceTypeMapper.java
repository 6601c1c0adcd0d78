/*
 * Maps an ad loader to a display category using a fixed two-level table: the outer key is the
 * source-type string reported by the loader's ad source, and the inner key is that platform's
 * integer ad-type code. The static initializer fills every table once when the class loads.
 * getAdSourceType is the only reader in this class. It reads the loader's source type and ad type,
 * walks both levels, and returns OTHER whenever the source is missing, is an EmptyAdSource, or
 * either lookup misses. The tables are plain mutable HashMaps reachable through a public field, so
 * any write to them changes the result for every later caller.
 */
package com.xm.ark.adcore.ad.loader;

import com.xm.ark.adcore.ad.source.AdSource;
import com.xm.ark.adcore.ad.source.EmptyAdSource;
import com.xm.ark.adcore.global.AdSourceType;

import java.util.HashMap;
import java.util.Map;

/**
 * All members are static, so callers use the class directly and never need an instance.
 */
public class AdSourceTypeMapper {
    /**
     * 广告平台 -> (平台广告类型 -> 展示类型)
     */
    public static final Map<String, Map<Integer, AdSourceType>> sourceTypeMap;

    static {
        // The field reference is final, but the outer map and every inner map stay mutable after
        // class initialization. The code gives them no synchronization.
        sourceTypeMap = new HashMap<>();

        // Each block builds one inner table of integer ad-type codes for one platform key and then
        // registers it in the outer map. Codes are specific to each platform. Several codes may
        // share a category, as 3, 5 and 7 all give FEED here. The same number can also mean
        // different categories under different keys: 6 is REWARD_VIDEO here but INTERACTION in the
        // next table.
        Map<Integer, AdSourceType> gdtMap = new HashMap<>();
        gdtMap.put(3, AdSourceType.FEED);
        gdtMap.put(5, AdSourceType.FEED);
        gdtMap.put(6, AdSourceType.REWARD_VIDEO);
        gdtMap.put(7, AdSourceType.FEED);
        gdtMap.put(8, AdSourceType.SPLASH);
        gdtMap.put(9, AdSourceType.INTERACTION);
        gdtMap.put(10, AdSourceType.BANNER);
        gdtMap.put(11, AdSourceType.INTERACTION);
        gdtMap.put(12, AdSourceType.FULL_VIDEO);
        gdtMap.put(24, AdSourceType.STREAM);
        // The outer key must equal, character for character, what AdSource.getSourceType()
        // returns. String keys in a HashMap are case-sensitive, and the keys in this table mix
        // upper-case and lower-case forms, so a source reporting another casing finds no table and
        // gets OTHER.
        sourceTypeMap.put("GDT", gdtMap);

        Map<Integer, AdSourceType> csjMap = new HashMap<>();
        csjMap.put(1, AdSourceType.INTERACTION);
        csjMap.put(2, AdSourceType.REWARD_VIDEO);
        csjMap.put(4, AdSourceType.FEED);
        csjMap.put(5, AdSourceType.FULL_VIDEO);
        csjMap.put(6, AdSourceType.INTERACTION);
        csjMap.put(7, AdSourceType.SPLASH);
        csjMap.put(8, AdSourceType.FEED);
        csjMap.put(12, AdSourceType.INTERACTION);
        csjMap.put(15, AdSourceType.INTERACTION);
        csjMap.put(16, AdSourceType.FEED);
        csjMap.put(17, AdSourceType.FEED);
        csjMap.put(20, AdSourceType.BANNER);
        csjMap.put(21, AdSourceType.BANNER);
        csjMap.put(23, AdSourceType.BANNER);
        csjMap.put(28, AdSourceType.STREAM);
        sourceTypeMap.put("CSJ", csjMap);

        Map<Integer, AdSourceType> baiduMap = new HashMap<>();
        baiduMap.put(2, AdSourceType.SPLASH);
        baiduMap.put(3, AdSourceType.FEED);
        baiduMap.put(9, AdSourceType.FEED);
        // The order of put calls does not matter here, because no code is written twice within
        // this table. Here 9 is inserted before 4 and the lookups are unaffected. If a code were
        // put twice, the later put would silently replace the earlier category.
        baiduMap.put(4, AdSourceType.FEED);
        baiduMap.put(5, AdSourceType.FEED);
        baiduMap.put(6, AdSourceType.REWARD_VIDEO);
        baiduMap.put(7, AdSourceType.BANNER);
        baiduMap.put(8, AdSourceType.INTERACTION);
        baiduMap.put(10, AdSourceType.INTERACTION);
        sourceTypeMap.put("baidu", baiduMap);

        Map<Integer, AdSourceType> mobvistaMap = new HashMap<>();
        mobvistaMap.put(1, AdSourceType.REWARD_VIDEO);
        mobvistaMap.put(2, AdSourceType.FEED);
        mobvistaMap.put(3, AdSourceType.INTERACTION);
        mobvistaMap.put(4, AdSourceType.BANNER);
        mobvistaMap.put(5, AdSourceType.FULL_VIDEO);
        mobvistaMap.put(6, AdSourceType.SPLASH);
        mobvistaMap.put(7, AdSourceType.INTERACTION);
        sourceTypeMap.put("mobvista", mobvistaMap);

        Map<Integer, AdSourceType> hudongMap = new HashMap<>();
        hudongMap.put(1, AdSourceType.FEED);
        // A table with a single entry maps only that one code. Any other ad type from this source
        // falls through to OTHER in getAdSourceType.
        sourceTypeMap.put("HuDong", hudongMap);

        Map<Integer, AdSourceType> tuiaMap = new HashMap<>();
        tuiaMap.put(1, AdSourceType.SPLASH);
        tuiaMap.put(2, AdSourceType.FEED);
        tuiaMap.put(3, AdSourceType.INTERACTION);
        tuiaMap.put(4, AdSourceType.REWARD_VIDEO);
        tuiaMap.put(5, AdSourceType.FULL_VIDEO);
        sourceTypeMap.put("tuia", tuiaMap);

        Map<Integer, AdSourceType> TuiaFoxMap = new HashMap<>();
        TuiaFoxMap.put(1, AdSourceType.BANNER);
        TuiaFoxMap.put(2, AdSourceType.FEED);
        sourceTypeMap.put("TuiaFox", TuiaFoxMap);

        Map<Integer, AdSourceType> JinlinMap = new HashMap<>();
        JinlinMap.put(1, AdSourceType.REWARD_VIDEO);
        // Storing OTHER for a code gives the same result as leaving the code out, since
        // getAdSourceType turns a missed lookup into OTHER as well. The explicit entry only
        // documents that the code is known.
        JinlinMap.put(2, AdSourceType.OTHER);
        JinlinMap.put(3, AdSourceType.FEED);
        sourceTypeMap.put("Jinlin", JinlinMap);


        Map<Integer, AdSourceType> TongWanMap = new HashMap<>();
        TongWanMap.put(1, AdSourceType.REWARD_VIDEO);
        TongWanMap.put(2, AdSourceType.OTHER);
        TongWanMap.put(3, AdSourceType.FEED);
        TongWanMap.put(4, AdSourceType.INTERACTION);
        TongWanMap.put(5, AdSourceType.OTHER);
        TongWanMap.put(6, AdSourceType.REWARD_VIDEO);
        sourceTypeMap.put("TongWan", TongWanMap);

        Map<Integer, AdSourceType> commonadMap = new HashMap<>();
        commonadMap.put(1, AdSourceType.FEED);
        commonadMap.put(2, AdSourceType.INTERACTION);
        commonadMap.put(3, AdSourceType.FEED);
        commonadMap.put(4, AdSourceType.SPLASH);
        commonadMap.put(5, AdSourceType.REWARD_VIDEO);
        commonadMap.put(6, AdSourceType.FULL_VIDEO);
        sourceTypeMap.put("commonad", commonadMap);

        Map<Integer, AdSourceType> HongYiMap = new HashMap<>();
        HongYiMap.put(1, AdSourceType.REWARD_VIDEO);
        HongYiMap.put(2, AdSourceType.FEED);
        HongYiMap.put(3, AdSourceType.INTERACTION);
        // Distinct codes may repeat a category within one table, here 1 and 4 both give
        // REWARD_VIDEO. Only duplicate keys would overwrite.
        HongYiMap.put(4, AdSourceType.REWARD_VIDEO);
        HongYiMap.put(5, AdSourceType.FEED);
        HongYiMap.put(7, AdSourceType.BANNER);
        HongYiMap.put(6, AdSourceType.SPLASH);
        sourceTypeMap.put("HongYi", HongYiMap);

        Map<Integer, AdSourceType> KuaiShouMap = new HashMap<>();
        KuaiShouMap.put(1, AdSourceType.REWARD_VIDEO);
        KuaiShouMap.put(2, AdSourceType.FULL_VIDEO);
        KuaiShouMap.put(3, AdSourceType.FEED);
        KuaiShouMap.put(4, AdSourceType.FEED);
        KuaiShouMap.put(5, AdSourceType.FEED);
        KuaiShouMap.put(6, AdSourceType.OTHER);
        KuaiShouMap.put(7, AdSourceType.SPLASH);
        sourceTypeMap.put("KuaiShou", KuaiShouMap);

        Map<Integer, AdSourceType> VloveplayMap = new HashMap<>();
        VloveplayMap.put(1, AdSourceType.REWARD_VIDEO);
        VloveplayMap.put(2, AdSourceType.INTERACTION);
        VloveplayMap.put(3, AdSourceType.FEED);
        VloveplayMap.put(4, AdSourceType.INTERACTION);
        sourceTypeMap.put("Vloveplay", VloveplayMap);

        Map<Integer, AdSourceType> YiXuanMap = new HashMap<>();
        YiXuanMap.put(1, AdSourceType.BANNER);
        YiXuanMap.put(2, AdSourceType.SPLASH);
        YiXuanMap.put(3, AdSourceType.INTERACTION);
        YiXuanMap.put(4, AdSourceType.FEED);
        YiXuanMap.put(5, AdSourceType.REWARD_VIDEO);
        YiXuanMap.put(6, AdSourceType.FULL_VIDEO);
        sourceTypeMap.put("YiXuan", YiXuanMap);

        Map<Integer, AdSourceType> OnewayMap = new HashMap<>();
        OnewayMap.put(1, AdSourceType.SPLASH);
        OnewayMap.put(2, AdSourceType.REWARD_VIDEO);
        OnewayMap.put(4, AdSourceType.INTERACTION);
        OnewayMap.put(3, AdSourceType.FEED);
        sourceTypeMap.put("oneway", OnewayMap);

        Map<Integer, AdSourceType> SigmobMap = new HashMap<>();
        SigmobMap.put(1, AdSourceType.SPLASH);
        SigmobMap.put(2, AdSourceType.REWARD_VIDEO);
        SigmobMap.put(3, AdSourceType.FULL_VIDEO);
        SigmobMap.put(5, AdSourceType.INTERACTION);
        sourceTypeMap.put("Sigmob", SigmobMap);

        Map<Integer, AdSourceType> PlbMap = new HashMap<>();
        PlbMap.put(1, AdSourceType.FEED);
        PlbMap.put(2, AdSourceType.REWARD_VIDEO);
        PlbMap.put(3, AdSourceType.INTERACTION);
        PlbMap.put(4, AdSourceType.SPLASH);
        sourceTypeMap.put("Plb", PlbMap);

        Map<Integer, AdSourceType> AdTalkMap = new HashMap<>();
        AdTalkMap.put(1, AdSourceType.REWARD_VIDEO);
        sourceTypeMap.put("AdTalk", AdTalkMap);

        Map<Integer, AdSourceType> WangMaiMap = new HashMap<>();
        WangMaiMap.put(1, AdSourceType.SPLASH);
        sourceTypeMap.put("WangMai", WangMaiMap);

        Map<Integer, AdSourceType> CSJMediationMap = new HashMap<>();
        CSJMediationMap.put(1, AdSourceType.SPLASH);
        CSJMediationMap.put(2, AdSourceType.REWARD_VIDEO);
        CSJMediationMap.put(3, AdSourceType.FULL_VIDEO);
        CSJMediationMap.put(4, AdSourceType.INTERACTION);
        CSJMediationMap.put(5, AdSourceType.BANNER);
        CSJMediationMap.put(6, AdSourceType.FEED);
        CSJMediationMap.put(7, AdSourceType.INTERACTION);
        // This key is a separate entry with its own code numbering, so it does not share or
        // inherit codes from any other table whose key looks similar.
        sourceTypeMap.put("CSJMediation", CSJMediationMap);

        Map<Integer, AdSourceType> inmobiMap = new HashMap<>();
        inmobiMap.put(1, AdSourceType.REWARD_VIDEO);
        inmobiMap.put(8, AdSourceType.FEED);
        inmobiMap.put(6, AdSourceType.FEED);
        sourceTypeMap.put("inmobi", inmobiMap);

        Map<Integer, AdSourceType> bingomobiMap = new HashMap<>();
        bingomobiMap.put(1, AdSourceType.SPLASH);
        bingomobiMap.put(2, AdSourceType.REWARD_VIDEO);
        bingomobiMap.put(4, AdSourceType.INTERACTION);
        bingomobiMap.put(5, AdSourceType.BANNER);
        bingomobiMap.put(8, AdSourceType.FEED);
        sourceTypeMap.put("bingomobi", bingomobiMap);

        Map<Integer, AdSourceType> Qihoo360Map = new HashMap<>();
        Qihoo360Map.put(1, AdSourceType.SPLASH);
        Qihoo360Map.put(2, AdSourceType.REWARD_VIDEO);
        Qihoo360Map.put(4, AdSourceType.INTERACTION);
        Qihoo360Map.put(8, AdSourceType.FEED);
        Qihoo360Map.put(9, AdSourceType.FEED);
        Qihoo360Map.put(12, AdSourceType.INTERACTION);
        sourceTypeMap.put("Qihoo360", Qihoo360Map);

        Map<Integer, AdSourceType> mobtechMap = new HashMap<>();
        mobtechMap.put(2, AdSourceType.REWARD_VIDEO);
        mobtechMap.put(4, AdSourceType.INTERACTION);
        mobtechMap.put(1, AdSourceType.SPLASH);
        sourceTypeMap.put("mobtech", mobtechMap);


        Map<Integer, AdSourceType> BeiZiMap = new HashMap<>();
        BeiZiMap.put(1, AdSourceType.SPLASH);
        BeiZiMap.put(2, AdSourceType.FEED);
        sourceTypeMap.put("BeiZi", BeiZiMap);

        // The "EMPTY" key maps to an empty table. Any loader whose source reports this type finds
        // the table, misses every code, and ends with OTHER.
        sourceTypeMap.put("EMPTY", new HashMap<Integer, AdSourceType>());
    }

    /**
     * Returns a non-null category for any non-null loader. It reads adLoader.getSource() without a
     * null check on adLoader, so the loader itself must not be null.
     */
    public static AdSourceType getAdSourceType(AdLoader adLoader) {
        AdSource adSource = adLoader.getSource();
        AdSourceType adSourceTypeResult = null;
        // A null source or an EmptyAdSource skips both lookups entirely, which leaves the result
        // null so the fallback below applies.
        if (adSource != null && !(adSource instanceof EmptyAdSource)) {
            // A source type with no registered table yields null here, and the inner lookup is
            // skipped.
            Map<Integer, AdSourceType> keyValueMap = sourceTypeMap.get(adLoader.getSource().getSourceType());
            if (keyValueMap != null) {
                // The loader's ad type is used as the inner key, and a code absent from the table
                // gives null. For example, code 6 under the first table built above gives
                // REWARD_VIDEO, while code 99 gives null.
                adSourceTypeResult = keyValueMap.get(adLoader.getAdType());
            }
        }
        // All three miss cases end here: a missing or empty source, an unknown source type, or an
        // unknown code. Each becomes OTHER, so callers never receive null.
        if (adSourceTypeResult == null) {
            adSourceTypeResult = AdSourceType.OTHER;
        }
        return adSourceTypeResult;
    }
}
