/*
 * Read-only view of the network mode and the host app's version code.
 */
package com.xm.ark.base.services;

/**
 * The SDK module's own settings.
 */
public interface IModuleSceneAdService {
    /** 0 is the test environment, anything else production. */
    int getNetMode();

    int getAppVersionCode();
}
