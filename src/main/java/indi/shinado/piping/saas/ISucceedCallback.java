package indi.shinado.piping.saas;

public interface ISucceedCallback {

    /**
     * @param result the id of the saved object, or the address of the saved file
     */
    void onSucceed(String result);

    /**
     * The message says why the save failed.
     */
    void onFail(String message);
}
