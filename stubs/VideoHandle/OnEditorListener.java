/*
 * Stand-in for the VideoHandle video editor library (not served by any registry): the listener
 * that the editor's edits report to, from a background thread.
 */
package VideoHandle;

public interface OnEditorListener {
    void onSuccess();

    void onFailure();

    /** The fraction done, 0 to 1. */
    void onProgress(float progress);
}
