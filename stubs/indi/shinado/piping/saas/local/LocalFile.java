// Stand-in for the hosted cloud backend's file upload: the file is stored in the local folder and
// its file:// address is handed back.
package indi.shinado.piping.saas.local;

import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import indi.shinado.piping.saas.IProgressCallback;
import indi.shinado.piping.saas.ISFile;
import indi.shinado.piping.saas.ISucceedCallback;

class LocalFile implements ISFile {

    private static final int CHUNK = 8 * 1024;

    private final File folder;
    private final String name;
    private final byte[] data;

    LocalFile(File folder, String name, byte[] data) {
        this.folder = folder;
        this.name = name;
        this.data = data;
    }

    /** Each upload gets a folder of its own, so files of the same name do not replace each other. */
    @Override
    public void save(final ISucceedCallback callback, final IProgressCallback progressCallback) {
        File file = new File(new File(new File(folder, "files"), LocalCloud.newId()), name);
        try {
            if (data == null) {
                throw new IOException("No data for " + name);
            }
            file.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(file);
            try {
                int written = 0;
                do {
                    int length = Math.min(CHUNK, data.length - written);
                    out.write(data, written, length);
                    written += length;
                    final int percent = data.length == 0 ? 100 : (int) (written * 100L / data.length);
                    LocalCloud.post(new Runnable() {
                        @Override
                        public void run() {
                            if (progressCallback != null) {
                                progressCallback.onProgress(percent);
                            }
                        }
                    });
                } while (written < data.length);
            } finally {
                out.close();
            }
        } catch (final IOException e) {
            LocalCloud.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onFail(e.getMessage());
                    }
                }
            });
            return;
        }
        final String url = Uri.fromFile(file).toString();
        LocalCloud.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSucceed(url);
                }
            }
        });
    }
}
