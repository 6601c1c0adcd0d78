/*
 * Answers through a callback rather than a return value, so the decision may come later; true
 * means the result counts as natural.
 */
package unnamed;

/**
 * Handed in by the app through SceneAdParams; decides whether a result counts as natural.
 */
public interface CustomAttributionController {
    void handleAttribution(PrejudgeResult result, Callback callback);

    interface Callback {
        void onResult(boolean logicNature);
    }
}
