package indi.shinado.piping.addons.folder;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.ss.aris.R;
import com.ss.aris.open.pipes.entity.Pipe;

import indi.shinado.piping.core.AbsPipeManager;
import indi.shinado.piping.core.PipeManager;

import java.util.List;

/**
 * The desk menu: the folder's pipes on the home screen, each run by a tap, and the home widget
 * area. A subclass inflates its layout into the launcher's R.id.drawer frame when it is made and
 * names the list and the widget container and editor in it; the list shows the folder once the
 * console has started (onStarted).
 */
public abstract class AbsDeskMenu implements PipeManager.OnFolderChangeListener {

    protected Activity activity;
    protected AbsPipeManager pipeManager;
    protected BaseQuickAdapter<Pipe, BaseViewHolder> adapter;
    protected RecyclerView recyclerView;
    private boolean started = false;
    private boolean unlocked = true;

    public AbsDeskMenu(Activity activity, AbsPipeManager pipeManager) {
        this.activity = activity;
        this.pipeManager = pipeManager;
        // Runs inside the constructor, before a subclass's own fields are set, so createAdapter
        // must not rely on them.
        adapter = createAdapter();
    }

    protected abstract BaseQuickAdapter<Pipe, BaseViewHolder> createAdapter();

    /**
     * The list for the folder's pipes in this menu's layout; null when the menu shows none.
     */
    protected abstract RecyclerView getRecyclerView();

    /**
     * The view group in this menu's layout that holds the home widget.
     */
    public abstract int getWidgetContainerId();

    /**
     * The widget's editor in this menu's layout, with R.id.editable_edit and R.id.editable_close.
     */
    public abstract int getWidgetEditorId();

    public abstract void setTextSize(float size);

    public abstract void setEditable(boolean editable);

    public abstract void setIconSize(float size);

    /**
     * @return whether the menu was in edit (remove) mode
     */
    public abstract boolean exitEditMode();

    /**
     * Called once the list has its adapter; without dragging nothing is set up.
     */
    public void setupDragging() {
    }

    /**
     * The console has started: the list shows the folder's pipes and hears of their removal; a
     * tap runs a pipe, unless the menu is locked or the pipe shows its remove button.
     */
    public void onStarted() {
        // Only the first call sets things up. Repeating it would add a second touch listener, so
        // every tap would run twice.
        if (started) {
            return;
        }
        started = true;
        // Requires a PipeManager; any other AbsPipeManager throws ClassCastException here.
        PipeManager manager = (PipeManager) pipeManager;
        adapter.setNewData(manager.getFolderPipes());
        manager.setOnFolderChangeListener(this);

        recyclerView = getRecyclerView();
        if (recyclerView != null) {
            // A layout manager already given in the layout is kept; only a list without one gets a
            // four-column grid.
            if (recyclerView.getLayoutManager() == null) {
                recyclerView.setLayoutManager(new GridLayoutManager(activity, 4));
            }
            recyclerView.setAdapter(adapter);
            recyclerView.addOnItemTouchListener(new OnItemClickListener() {
                @Override
                public void onSimpleItemClick(BaseQuickAdapter clickedAdapter, View view, int position) {
                    View remove = view.findViewById(R.id.btn_remove);
                    // While the remove button is visible, a tap is for removing, not for running.
                    if (unlocked && (remove == null || remove.getVisibility() != View.VISIBLE)) {
                        adapter.getData().get(position).startExecution();
                    }
                }
            });
        }
        setupDragging();
    }

    /**
     * The folder's list is the adapter's, so the pipe is gone from it already.
     */
    @Override
    public void onPipeRemoved(Pipe pipe) {
        adapter.notifyDataSetChanged();
    }

    /**
     * A pipe was put in the folder's list, which the adapter shows.
     */
    protected void onPipeAdded(Pipe pipe) {
        adapter.notifyDataSetChanged();
    }

    public List<Pipe> getPipes() {
        return adapter.getData();
    }

    /**
     * The pipe's item in the list, when it is laid out; else null.
     */
    public View getPipeView(Pipe pipe) {
        int index = adapter.getData().indexOf(pipe);
        // Null before onStarted, for a menu without a list, or for a pipe that is not in it.
        if (recyclerView == null || index < 0) {
            return null;
        }
        return recyclerView.getLayoutManager().findViewByPosition(index);
    }

    /**
     * Back leaves edit mode, else closes a slid-open menu.
     *
     * @return whether back was used
     */
    public boolean handleBack() {
        // Edit mode is left first. The drawer is collapsed only when edit mode was not on, so one
        // back press does one thing.
        return exitEditMode() || (this instanceof Slideable && ((Slideable) this).collapse());
    }

    /**
     * While locked, taps run nothing.
     */
    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }

    public void setBackgroundColor(int color) {
        // Goes to the content hook, so a menu without a content area ignores the colour.
        setContentBackground(color);
    }

    // Hooks that only some menus use; the others leave them empty.

    /**
     * The colour behind the menu's content; the menus without a content area of their own have
     * none.
     */
    public void setContentBackground(int color) {
    }

    public void setSlideEnabled(boolean enable) {
    }

    public void setDrawerOnRight(boolean right) {
    }

    public void openDrawer() {
    }

    public void setDrawerVisible(boolean visible) {
    }

    public void onHide() {
    }

    public void onDrawerClosed() {
    }

    public void setSelectedIndex(int index) {
    }

    public void setCurrentPage(int page) {
    }

    public void setLayoutRtl(boolean isRtl) {
    }
}
