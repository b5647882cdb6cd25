/*
 * Reports an upload's progress, as a percent, while an ISFile saves.
 */
package indi.shinado.piping.saas;

public interface IProgressCallback {
    void onProgress(int percent);
}
