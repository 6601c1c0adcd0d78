/*
 * Receives the custom controller's verdict for a first attribution result, stores it on the
 * result, and schedules FirstAttributionRunnable so AttributionManager.applyFirstResult runs on a
 * worker thread.
 */
package unnamed;

/** Inner Callback for custom attribution controller in the first-attribution path. */
class FirstAttributionResultCallback implements CustomAttributionController.Callback {
    final FirstAttributionCallback callback;
    final AttributionResult result;

    FirstAttributionResultCallback(FirstAttributionCallback cb, AttributionResult r) {
        this.callback = cb;
        this.result = r;
    }

    @Override
    public void onResult(boolean logicNature) {
        // Stored on the result as well, so callbacks answered by dispatchCallbacks can read the
        // verdict.
        result.logicNature = logicNature;
        ThreadHelper.runInWorker(new FirstAttributionRunnable(this, logicNature));
    }
}
