/*
 * Receives the custom controller's verdict for a prejudge result, stores it on the result, and
 * hands the result to AttributionManager.applyPrejudgeResult on a worker thread.
 */
package unnamed;

/** Inner CustomAttributionController.Callback for prejudge result. */
class CustomAttributionHandler implements CustomAttributionController.Callback {
    final AttributionManager manager;
    final PrejudgeResult result;

    CustomAttributionHandler(AttributionManager m, PrejudgeResult r) {
        this.manager = m;
        this.result = r;
    }

    @Override
    public void onResult(boolean logicNature) {
        result.logicNature = logicNature;
        // The verdict is both written to the result and passed on, so callbacks and
        // saveSourceState see the same value.
        ThreadHelper.runInWorker(new CustomAttributionHandlerRunnable(this, logicNature));
    }
}
