/*
 * Worker task that applies a prejudge result together with the controller's verdict, so saving
 * state and answering callbacks happen on the worker thread.
 */
package unnamed;

class CustomAttributionHandlerRunnable implements Runnable {
    final CustomAttributionHandler handler;
    final boolean logicNature;

    CustomAttributionHandlerRunnable(CustomAttributionHandler handler, boolean logicNature) {
        this.handler = handler;
        this.logicNature = logicNature;
    }

    @Override
    public void run() {
        handler.manager.applyPrejudgeResult(handler.result, logicNature);
    }
}
