/*
 * Runnable that encrypts data with the given Encryption and reports through the callback; a null
 * result and any thrown exception both go to onError.
 */
package com.ss.common.util;

class EncryptionTask implements Runnable {

    String data;
    Encryption.Callback callback;
    Encryption encryption;

    @Override
    public void run() {
        try {
            String res = encryption.encrypt(data);
            if (res == null) {
                callback.onError(new Exception("Encrypt return null, it normally occurs when you send a null data"));
            } else {
                callback.onSuccess(res);
            }
        } catch (Exception e) {
            callback.onError(e);
        }
    }

}
