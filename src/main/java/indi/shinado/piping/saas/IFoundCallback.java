/*
 * Receives the objects a cloud query found, or its failure.
 */
package indi.shinado.piping.saas;

import java.util.List;

public interface IFoundCallback {

    void onFound(List<? extends ISObject> list);

    void onFailed();
}
