package com.xm.ark.adcore.core.bean;

/**
 * The extra reward an ad network grants beside the normal one, handed to onAdExtraReward. No
 * caller reads a field of it yet.
 */
public class ExtraRewardInfo {
}
