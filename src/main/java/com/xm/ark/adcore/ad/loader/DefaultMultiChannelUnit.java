/*
 * Ties MultiChannelUnit to one position config. A config with no code positions makes the slot
 * empty, and the unit never loads on its own.
 */
package com.xm.ark.adcore.ad.loader;

import com.xm.ark.adcore.ad.data.PositionConfigBean;

/**
 * The multi-channel unit of one position config.
 */
public class DefaultMultiChannelUnit extends MultiChannelUnit {
    private final PositionConfigBean positionConfig;

    public DefaultMultiChannelUnit(AdLoaderListener listener, PositionConfigBean positionConfig) {
        super(listener, positionConfig);
        this.positionConfig = positionConfig;
    }

    @Override
    protected boolean isCodeSlotEmpty() {
        // A null list counts the same as an empty one.
        return positionConfig.getAdConfig() == null || positionConfig.getAdConfig().isEmpty();
    }

    /**
     * The unit loads only when its load asks for it.
     */
    @Override
    protected boolean canAutoLoad() {
        return false;
    }
}
