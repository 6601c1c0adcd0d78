/*
 * Receives the prejudge result when the request ends; its code tells success from each failure.
 */
package unnamed;

/**
 * 预判归因结果回调
 */
public interface PrejudgeCallback {
    void onResult(PrejudgeResult result);
}
