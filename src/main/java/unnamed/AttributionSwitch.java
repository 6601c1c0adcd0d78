/*
 * A process-wide singleton holding two volatile flags that any thread may read. updateState writes
 * both together, and isWaitingResult combines them, so callers ask it instead of reading the flags
 * one by one.
 */
package unnamed;

/**
 * Chooses the attribution path: while enabled, requests take the pure prejudge (oaid+ip+ua), which
 * needs no privacy consent; once a valid prejudge result has arrived they take first attribution.
 */
public class AttributionSwitch {

    private static final AttributionSwitch INSTANCE = new AttributionSwitch();

    /**
     * Starts enabled with no result, so isWaitingResult is true until updateState runs.
     */
    private volatile boolean enabled = true;
    private volatile boolean resultReceived;

    public static AttributionSwitch getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** Enabled and no valid prejudge result yet. */
    public boolean isWaitingResult() {
        return enabled && !resultReceived;
    }

    public void updateState(boolean enabled, boolean resultReceived) {
        this.enabled = enabled;
        this.resultReceived = resultReceived;
    }
}
