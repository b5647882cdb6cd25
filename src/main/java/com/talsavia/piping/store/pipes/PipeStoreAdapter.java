/*
 * Adapter for pipe rows in the store. After the base class binds the downloadable parts, it fills
 * in name, version, author and description. Each finished download is announced by posting
 * OnPipeAddEvent on the default EventBus.
 */
package com.talsavia.piping.store.pipes;

import com.chad.library.adapter.base.BaseViewHolder;
import com.talsavia.piping.bill.IBillManager;
import com.talsavia.piping.store.BaseDownloadableAdapter;
import com.talsavia.piping.store.base.PayableViewHolder;
import com.ss.aris.R;

import indi.shinado.piping.downloadable.Downloadable;
import indi.shinado.piping.pipes.entity.PipeEntity;
import indi.shinado.piping.pipes.events.OnPipeAddEvent;

import org.greenrobot.eventbus.EventBus;

class PipeStoreAdapter extends BaseDownloadableAdapter<PipeEntity, PayableViewHolder> {

    PipeStoreAdapter(IBillManager billManager, int layoutResId) {
        super(billManager, layoutResId);
    }

    @Override
    protected void onDownloadCompleted(BaseViewHolder holder, Downloadable downloadable) {
        EventBus.getDefault().post(new OnPipeAddEvent(downloadable));
    }

    @Override
    protected void convert(PayableViewHolder helper, PipeEntity item) {
        // Null rows return before super.convert, so the base binding never gets a null item.
        if (item == null) {
            return;
        }

        super.convert(helper, item);

        helper.setText(R.id.pipe_name, item.name);
        // Concatenating with an empty string turns versionName into text; a null value shows as
        // the word "null".
        helper.setText(R.id.pipe_version, "" + item.versionName);
        helper.setText(R.id.pipe_author, "by " + item.author);
        helper.setText(R.id.pipe_desc, item.introduction);
    }
}
