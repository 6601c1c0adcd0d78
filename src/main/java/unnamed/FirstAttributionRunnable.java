/*
 * Worker task that reaches the manager through the result callback and its listener, then applies
 * the first attribution result with the controller's verdict.
 */
package unnamed;

class FirstAttributionRunnable implements Runnable {
    final FirstAttributionResultCallback resultCallback;
    final boolean logicNature;

    FirstAttributionRunnable(FirstAttributionResultCallback rc, boolean logicNature) {
        this.resultCallback = rc;
        this.logicNature = logicNature;
    }

    @Override
    public void run() {
        resultCallback.callback.manager.applyFirstResult(resultCallback.result, logicNature);
    }
}
