/*
 * A desk menu whose items are pipes shown through an ApplicationBaseAdapter, with drag-to-reorder
 * and a child click that removes a pipe. The size and label setters forward to that adapter and
 * rely on createAdapter having built it. setupDragging attaches an ItemTouchHelper to the recycler
 * view. A finished drag saves the new order of every item through ScriptEntity.updateOrder and
 * switches the adapter into remove mode, which exitEditMode later turns off.
 */
package com.talsavia.piping.home.z;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.talsavia.piping.application.ApplicationBaseAdapter;
import com.talsavia.piping.dialog.DialogAris;
import com.ss.aris.R;
import com.ss.aris.open.pipes.entity.Pipe;

import indi.shinado.piping.addons.folder.AbsDeskMenu;
import indi.shinado.piping.core.AbsPipeManager;
import indi.shinado.piping.core.PipeManager;
import indi.shinado.piping.pipes.impl.manage.ScriptEntity;
import indi.shinado.piping.settings.InternalConfigs;

public abstract class BaseFolderMenu extends AbsDeskMenu{

    BaseFolderMenu(Activity activity, AbsPipeManager pipeManager) {
        super(activity, pipeManager);
    }

    @Override
    protected BaseQuickAdapter<Pipe, BaseViewHolder> createAdapter() {
        return new ApplicationBaseAdapter(activity);
    }

    @Override
    public void setTextSize(float size) {
        ((ApplicationBaseAdapter)adapter).setTextSize(size);
    }

    /**
     * The flag only toggles label visibility on the adapter.
     */
    @Override
    public void setEditable(boolean labelVisible) {
        ((ApplicationBaseAdapter)adapter).setLabelVisible(labelVisible);
    }

    @Override
    public void setIconSize(float size) {
        ((ApplicationBaseAdapter)adapter).setIconScale(size);
    }

    /**
     * Returns true only when remove mode was on and has now been turned off; returns false when it
     * was already off.
     */
    @Override
    public boolean exitEditMode() {
        boolean result = false;
        ApplicationBaseAdapter adapter = (ApplicationBaseAdapter) this.adapter;
        if(adapter.getRemoveMode()){
            adapter.disableRemoveMode();
            result = true;
        }
        return result;
    }

    @Override
    public void setupDragging() {
        super.setupDragging();
        // Without a recycler view, neither drag handling nor the remove click is installed.
        if(recyclerView == null) {
            return;
        }

        ItemDragAndSwipeCallback dragCallback = new ItemDragAndSwipeCallback(
                (BaseItemDraggableAdapter) adapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(dragCallback);

        //set up item touch listener for each view
        itemTouchHelper.attachToRecyclerView(recyclerView);
        //set drag handler
        ((BaseItemDraggableAdapter) adapter).enableDragItem(itemTouchHelper);
        ((BaseItemDraggableAdapter) adapter).setOnItemDragListener(new OnItemDragListener() {
            @Override
            public void onItemDragStart(RecyclerView.ViewHolder source, int from) {
            }

            @Override
            public void onItemDragMoving(RecyclerView.ViewHolder source, int from,
                          RecyclerView.ViewHolder target, int to) {
            }

            // Each completed drag saves the order and then leaves the adapter in remove mode.
            @Override
            public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos) {
                if(adapter != null) {
                    int i = 0;
                    // Order numbers follow list order from 0: the item now first gets 0, the next
                    // gets 1, and so on.
                    for(Pipe pipe: adapter.getData()){
                        ScriptEntity.updateOrder(pipe.getExecutable(), i++);
                    }
                }

                ((ApplicationBaseAdapter)BaseFolderMenu.this.adapter).enableRemoveMode();
            }
        });

        // Fires for clicks on child views of a row. The pipe at that position is removed through
        // the pipe manager, which must be a PipeManager for this cast.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    Pipe pipe = ((ApplicationBaseAdapter) adapter).getItem(position);

                    PipeManager pipeManager = (PipeManager) BaseFolderMenu.this.pipeManager;
                    pipeManager.removePipe(pipe);
                    //show tips
                    InternalConfigs configs = new InternalConfigs(BaseFolderMenu.this.activity);
                    // The removal guide dialog appears only while InternalConfigs reports a first
                    // time for the "alias_guide" key.
                    if(configs.isFirstTimeWith("alias_guide")){
                        new DialogAris().showDialogWithImage(BaseFolderMenu.this.activity,
                                R.string.guide_dialog_rm_title, R.string.guide_dialog_rm_content,
                                R.drawable.screenshot_guide_rm, null);
                    }

                }
            });
    }
}
