/*
 * Binds a payable, downloadable store item to a list row. The get button shows the item's install
 * or price state, the pause button pauses its running download, and tapping get either downloads a
 * free item or passes a paid one to the subclass's purchase step. download hides the get button,
 * shows the progress group and starts a FileDownloader task. The task's listener updates the
 * percent, restores the button on error or pause, and on completion marks the item downloaded and
 * notifies the completion listener. The task id is stored on the item so the pause button can find
 * the same task.
 */
package com.talsavia.piping.store;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseViewHolder;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.ss.aris.R;

import general.analystics.Analystics;

import indi.shinado.piping.GlobalDefs;
import indi.shinado.piping.downloadable.Downloadable;
import indi.shinado.piping.downloadable.PayableDownloadable;

public abstract class BaseDownloadableViewHolder extends BaseViewHolder {

    public interface OnDownloadCompleteListener{
        void onDownloadComplete(BaseDownloadableViewHolder holder, Downloadable download);
    }

    /**
     * Optional; when it is null, a finished download only updates the row.
     */
    private OnDownloadCompleteListener onDownloadCompleteListener;

    public BaseDownloadableViewHolder(View view) {
        super(view);
    }

    private void log(String msg){
        Log.d(this.getClass().getSimpleName(), msg);
    }

    /**
     * Button states: downloaded with needUpdate shows "UPDATE" and is enabled; downloaded without
     * it shows "INSTALLED" and is disabled; not downloaded shows "GET" for a free item or the
     * item's pricing text, and is enabled.
     */
    public void convert(PayableDownloadable downloadable) {

        if (downloadable.isDownloaded) {
            setText(R.id.btn_get, downloadable.needUpdate ? "UPDATE" : "INSTALLED");
        } else {
            if (downloadable.isFree()) {
                setText(R.id.btn_get, "GET");
            } else {
                setText(R.id.btn_get, downloadable.pricing());
            }
        }

        setEnabled(R.id.btn_get, !downloadable.isDownloaded || downloadable.needUpdate);

        setOnClickListener(R.id.btn_pause, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // fileId is the value last written by download, so this pauses the task started
                // from this row's item.
                FileDownloader.getImpl().pause(downloadable.fileId);

            }
        });

        setOnClickListener(R.id.btn_get, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (downloadable.isFree()) {
                    download(view.getContext(), downloadable);
                } else {
                    // purchase returns false when the item cannot be bought here, and the user
                    // gets a short "not available" toast instead.
                    if (!purchase(downloadable.getServerId())) {
                        Toast.makeText(view.getContext(), R.string.item_not_available, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    public void download(final Context context, PayableDownloadable downloadable) {

        // The event label is the class name with "Entity" and "Item" removed, then the item name;
        // a ThemeItem named "Dark" gives "Theme:Dark".
        Analystics.sendEvent(context, "Downloads", downloadable.getClass().getSimpleName().replace("Entity", "").replace("Item", "") + ":" + downloadable.getName());

        // This path always passes true, which goes to setForceReDownload below.
        download(context, downloadable, true);
    }

    public void download(final Context context, final PayableDownloadable downloadable, boolean isResume) {

        setVisible(R.id.btn_get, false);
        setVisible(R.id.downloading_group, true);

        // The id returned by start() is kept on the item for the pause button. The target path is
        // downloadDir and the file name joined directly, with nothing added between them.
        downloadable.fileId = FileDownloader.getImpl().create(downloadable.getUrl())
                .setForceReDownload(isResume).setPath(GlobalDefs.downloadDir + downloadable.getFileName()).setListener(
                        new FileDownloadListener() {
                    @Override
                    protected void pending(BaseDownloadTask task,
                                         int soFarBytes, int totalBytes) {
                        log("pending: ");
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable throwable) {
                        log("error: " + throwable.getMessage());
                        Toast.makeText(context, throwable.getMessage(), Toast.LENGTH_LONG).show();
                        // On error the message is shown as a toast, and the row goes back to its
                        // button via setDownloading(false).
                        setDownloading(false);
                    }

                    // With doing false the button text follows isDownloaded: "INSTALLED" and
                    // disabled, or "GET" and enabled.
                    private void setDownloading(boolean doing){

                        setVisible(R.id.btn_get, !doing);
                        setVisible(R.id.downloading_group, doing);

                        if (!doing) {
                            if (downloadable.isDownloaded) {
                                setEnabled(R.id.btn_get, false);
                                setText(R.id.btn_get, "INSTALLED");
                            } else {
                                setEnabled(R.id.btn_get, true);
                                setText(R.id.btn_get, "GET");
                            }
                        }

                    }

                    private void onFinished(){
                        // isDownloaded is set before setDownloading so that the button shows
                        // "INSTALLED". The listener is called while needUpdate still holds its old
                        // value, and needUpdate is cleared only afterwards.
                        downloadable.isDownloaded = true;
                        setDownloading(false);
                        if (onDownloadCompleteListener != null) onDownloadCompleteListener.onDownloadComplete(BaseDownloadableViewHolder.this, downloadable);
                        downloadable.needUpdate = false;
                    }

                    @Override
                    protected void progress(BaseDownloadTask task,
                                         int soFarBytes, int totalBytes) {

                        // The percent is the float ratio times 100, truncated; 512 of 2048 bytes
                        // gives 25.
                        int progress = (int)((float)soFarBytes / totalBytes * 100);

                        setText(R.id.progress_text, progress + "%");
                        setProgress(R.id.progress_bar, progress);
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        log("complete: ");
                        onFinished();
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                        log("warn: ");
                        // A warn callback is handled exactly like completed, so the item is marked
                        // downloaded.
                        onFinished();
                    }

                    @Override
                    protected void paused(BaseDownloadTask task,
                                         int soFarBytes, int totalBytes) {
                        log("pause: ");
                        // A pause keeps isDownloaded unchanged, so an item that was never
                        // downloaded shows "GET" again.
                        setDownloading(false);
                    }
                }
        ).start();
    }

    /**
     * Returns true when the purchase for this server id was started, and false to show the "not
     * available" toast.
     */
    protected abstract boolean purchase(int serverId);

    public void setOnDownloadCompleteListener(OnDownloadCompleteListener onDownloadCompleteListener) {
        this.onDownloadCompleteListener = onDownloadCompleteListener;
    }
}
