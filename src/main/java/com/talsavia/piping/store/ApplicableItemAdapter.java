/*
 * Binds store rows for items that can be downloaded and then applied, choosing the button label
 * from the item's download, update, applied and price state. A click applies a current free item,
 * starts a download, or launches a purchase. A finished download saves the item, applies it and
 * marks the row. Subclasses supply the applied name and the two apply hooks. Every apply is
 * followed by a full list refresh, so the row that was applied before goes back to APPLY.
 */
package com.talsavia.piping.store;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseViewHolder;
import com.liulishuo.filedownloader.FileDownloader;
import com.talsavia.piping.bill.IBillManager;
import com.talsavia.piping.store.base.PayableViewHolder;
import com.ss.aris.R;
import com.ss.common.util.CommonUtil;

import indi.shinado.piping.downloadable.Downloadable;
import indi.shinado.piping.downloadable.PayableDownloadable;
import indi.shinado.piping.utils.WrapImageLoader;

public abstract class ApplicableItemAdapter<T extends PayableDownloadable> extends BaseDownloadableAdapter<T, PayableViewHolder> {
    protected Context context;

    public ApplicableItemAdapter(Context context, IBillManager billingManager, int contentView) {
        super(billingManager, contentView);
        this.context = context;
    }

    /**
     * Changes only this row's button to a disabled APPLIED and calls the hook. Callers refresh the
     * whole list so other rows lose their APPLIED state.
     */
    protected void markApplied(BaseViewHolder holder, T item) {
        holder.setText(R.id.btn_get, "APPLIED");
        holder.setEnabled(R.id.btn_get, false);
        onItemApplied(item);
    }

    @Override
    protected void bindItem(final PayableViewHolder viewHolder, final T item) {
        viewHolder.setOnDownloadCompleteListener(new BaseDownloadableViewHolder.OnDownloadCompleteListener() {
            @Override
            public void onDownloadComplete(BaseDownloadableViewHolder holder, Downloadable downloadable) {
                // The order is: save, let the subclass apply it, mark this row, then redraw all
                // rows.
                downloadable.save();
                onApplyDownloaded(((T)downloadable));
                markApplied(viewHolder, ((T)downloadable));
                notifyDataSetChanged();
            }
        });

        String name = item.getName();
        String author = item.getAuthor();
        // Example: name Matrix with author Neo gives "Matrix by Neo"; a null or empty author gives
        // just "Matrix".
        String title = name + (CommonUtil.isNullOrEmpty(author) ? "" : " by " + author) ;
        viewHolder.setText(R.id.item_name, title);
        // Rows are recycled, so the button is re-enabled here before the state checks below may
        // disable it again.
        viewHolder.setEnabled(R.id.btn_get, true);

        if (item.isDownloaded) {
            if (item.needUpdate) {
                viewHolder.setText(R.id.btn_get, "UPDATE");
            } else {
                // An item counts as applied only when its name equals getAppliedName(). A
                // downloaded item that needs an update shows UPDATE even if it is the applied one.
                if (CommonUtil.isEqual(getAppliedName(), item.getName())) {
                    viewHolder.setText(R.id.btn_get, "APPLIED");
                    viewHolder.setEnabled(R.id.btn_get, false);
                } else {
                    viewHolder.setText(R.id.btn_get, "APPLY");
                }
            }
        } else {
            if (item.isFree()) {
                viewHolder.setText(R.id.btn_get, "GET");
            } else {
                viewHolder.setText(R.id.btn_get, item.pricing());
            }
        }

        viewHolder.setOnClickListener(R.id.btn_pause, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileDownloader.getImpl().pause(item.fileId);
            }
        });

        viewHolder.setOnClickListener(R.id.btn_get, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A free item that is downloaded and current is applied directly. A new or
                // outdated one is downloaded, and applying happens later in the completion
                // listener above.
                if (item.isFree()) {
                    if (item.isDownloaded && !item.needUpdate) {
                        markApplied(viewHolder, item);
                        notifyDataSetChanged();
                    } else {
                        viewHolder.download(mContext, item);
                    }

                } else {
                    // When launchPurchase returns false, no purchase was started and the user gets
                    // the not-available toast.
                    if (!launchPurchase(item.getServerId())){
                        Toast.makeText(mContext, R.string.item_not_available, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        WrapImageLoader.getInstance().displayImage(item.getPreview(), R.drawable.placeholder_console, (ImageView) viewHolder.getView(R.id.image_preview));
    }

    protected abstract String getAppliedName();

    protected abstract void onApplyDownloaded(T item);

    protected abstract void onItemApplied(T item);
}
