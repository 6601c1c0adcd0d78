// Stand-in for the risk-control SDK (outside code, not served): the gyroscope watcher's callback.
package risk.control.core.impl;

public interface GyroscopeListener {
    /**
     * The device has turned by these whole degrees about each axis since the watch began.
     */
    void onGyroscopeChanged(int angleXOffset, int angleYOffset, int angleZOffset);
}
