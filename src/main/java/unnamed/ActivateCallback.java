/*
 * Single method, so a lambda can serve as the callback.
 */
package unnamed;

/**
 * 设备激活归因结果回调
 */
public interface ActivateCallback {
    void attributionCallback(AttributionResult result);
}
