package indi.shinado.piping.saas;

/**
 * A file to upload to the cloud.
 */
public interface ISFile {
    /**
     * Uploads the file; the address arrives in onSucceed.
     */
    void save(ISucceedCallback callback, IProgressCallback progressCallback);
}
