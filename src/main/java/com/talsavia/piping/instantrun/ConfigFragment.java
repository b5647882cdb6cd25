/*
 * Builds a settings screen with two lists of instant-run entries. The top list holds entries in
 * use, which the user can reorder by drag or delete. The bottom list offers candidates to add. On
 * view creation, stored entries are filtered by isPipeAvailable and matched against pipes passed
 * in the "acceptable" argument and against locale-based default search templates, then split
 * between the two lists. Tapping a candidate saves it and moves it up; deleting moves it back
 * down. When the view is destroyed, list positions are written back as indices and an
 * InstantRunChangeEvent is posted.
 */
package com.talsavia.piping.instantrun;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.activeandroid.query.Select;
import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.talsavia.piping.config.EditableDialogHelper;
import com.ss.aris.R;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.pri.PRI;
import com.ss.aris.open.util.IntentUtil;
import com.ss.aris.open.util.VersionUtils;
import com.ss.common.base.BaseFragment;

import indi.shinado.piping.pipes.impl.action.text.InstantEntity;
import indi.shinado.piping.pipes.impl.action.text.InstantRunChangeEvent;
import indi.shinado.piping.pipes.impl.manage.ScriptConvertor;
import indi.shinado.piping.pipes.impl.manage.ScriptExecutor;
import indi.shinado.piping.utils.WebsiteUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ConfigFragment extends BaseFragment {
    /**
     * Reorderable list of entries in use; its order becomes each entry's index in onDestroyView.
     * Click handlers of the candidates list add to it, so it must exist before any click.
     */
    private BaseItemDraggableAdapter<InstantEntity, BaseViewHolder> selectedAdapter;
    /**
     * Candidates not yet in use, ending with the type 5 add entry.
     */
    private BaseQuickAdapter<InstantEntity, BaseViewHolder> unselectedAdapter;

    /**
     * Returns fresh type 3 search-template entries: four when VersionUtils.isChinese() is true,
     * three otherwise. Each URL prefix goes through ScriptConvertor.convert with type 3 to form
     * the executable. The contains checks run against the list being built here.
     */
    private List<InstantEntity> getDefaultEntities() throws UnsupportedEncodingException {
        List<InstantEntity> defaultEntities = new ArrayList<>();
        if (VersionUtils.isChinese()) {
            InstantEntity baidu = new InstantEntity(ScriptConvertor.convert(3, "http://www.baidu.com/s?wd="), "\u767e\u5ea6", 3);
            if (!defaultEntities.contains(baidu)) {
                defaultEntities.add(baidu);
            }

            InstantEntity coolapk = new InstantEntity(ScriptConvertor.convert(3, "http://www.coolapk.com/search?q="), "\u9177\u5b89", 3);
            if (!defaultEntities.contains(coolapk)) {
                defaultEntities.add(coolapk);
            }

            InstantEntity jd = new InstantEntity(ScriptConvertor.convert(3, "http://search.jd.com/Search?keyword="), "\u4eac\u4e1c", 3);
            if (!defaultEntities.contains(jd)) {
                defaultEntities.add(jd);
            }

            InstantEntity taobao = new InstantEntity(ScriptConvertor.convert(3, "http://s.taobao.com/search?q="), "\u6dd8\u5b9d", 3);
            if (!defaultEntities.contains(taobao)) {
                defaultEntities.add(taobao);
            }
        } else {

            InstantEntity google = new InstantEntity(ScriptConvertor.convert(3, "http://www.google.com/search?q="), "Google", 3);
            if (!defaultEntities.contains(google)) {
                defaultEntities.add(google);
            }

            InstantEntity play = new InstantEntity(ScriptConvertor.convert(3, "https://play.google.com/store/search?c=apps&q="), "Play", 3);
            if (!defaultEntities.contains(play)) {
                defaultEntities.add(play);
            }

            InstantEntity amazon = new InstantEntity(ScriptConvertor.convert(3, "https://www.amazon.com/s/field-keywords="), "Amazon", 3);
            if (!defaultEntities.contains(amazon)) {
                defaultEntities.add(amazon);
            }
        }

        return defaultEntities;
    }

    /**
     * Binds the candidates list. A click on a row's root view either opens the add-website dialog
     * or persists the entry and appends it to the selected list.
     */
    private void initUnselectedList(View container, List<InstantEntity> unselected) {
        RecyclerView unselectedList = container.findViewById(R.id.unselected);
        unselectedList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        unselectedAdapter = new UnselectedItemAdapter(unselected);
        unselectedAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            InstantEntity item = unselectedAdapter.getItem(position);
            if (item != null) {
                // type 5 is the "ADD" entry
                if (item.type == 5) {
                    showAddWebsiteDialog();
                } else {
                    // The entry is stored at click time; its index is only assigned from its list
                    // position in onDestroyView.
                    item.save();
                    selectedAdapter.addData(item);
                    // Removed by position after addData, so the callback's position still refers
                    // to this item.
                    unselectedAdapter.remove(position);
                }
            }
        });
        unselectedList.setAdapter(unselectedAdapter);
    }


    /**
     * Decides whether an executable may be offered. Anything ScriptExecutor.getType does not
     * report as 1, or that PRI.parse cannot parse, is accepted. For PRI id 2 the executable must
     * be "package,class": for example "a.b,a.b.Share" yields an ACTION_SEND text/plain intent
     * aimed at that component, accepted only if IntentUtil finds it available. Any other id passes
     * only when it is 1, 3 or 23.
     */
    private boolean isPipeAvailable(String executable) {
        boolean acceptable = true;
        if (ScriptExecutor.getType(executable) == 1){
            PRI pri = PRI.parse(executable);
            if (pri != null) {
                int id = pri.getId();
                if (id == 2) {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    String exe = pri.getExecutable();
                    if (exe.contains(",")) {
                        String[] exes = exe.split(",");
                        // Only the first two comma-separated parts are used; any further parts are
                        // ignored.
                        ComponentName component = new ComponentName(exes[0], exes[1]);
                        share.setComponent(component);
                        share.setType("text/plain");
                        acceptable = IntentUtil.isIntentAvailable(getContext(), share);
                    } else {
                        acceptable = false;
                    }
                } else {
                    acceptable = id == 3
                            || id == 23
                            || id == 1;
                }
            }
        }

        return acceptable;
    }

    /**
     * Row adapter for candidates: types 0, 2 and 3 share the normal row layout, and type 5 gets
     * the add layout. Drag and delete buttons are hidden. The whole row is registered as a child
     * click target, so the listener set in initUnselectedList receives it.
     */
    private class UnselectedItemAdapter extends BaseMultiItemQuickAdapter<InstantEntity, BaseViewHolder> {

        private UnselectedItemAdapter(List<InstantEntity> data) {
            super(data);
            addItemType(0, R.layout.item_config_instant_run);
            addItemType(2, R.layout.item_config_instant_run);
            addItemType(3, R.layout.item_config_instant_run);
            addItemType(5, R.layout.item_config_instant_run_add);
        }

        @Override
        protected void convert(BaseViewHolder helper, InstantEntity item) {
            helper.setVisible(R.id.btn_drag, false);
            helper.setVisible(R.id.btn_delete, false);
            helper.setText(R.id.title, item.name);
            helper.addOnClickListener(R.id.root);

            // Type 5 rows get no type label; only the title is set.
            switch (item.type) {
                case 0:
                    helper.setText(R.id.type, R.string.pipe);
                    break;
                case 2:
                    helper.setText(R.id.type, R.string.script);
                    break;
                case 3:
                    helper.setText(R.id.type, R.string.website);
                    break;
            }
        }
    }

    /**
     * Asks for a URL, with a locale-dependent example as the hint. A valid URL becomes a type 3
     * entry titled by WebsiteUtil.getTitle, which is saved and appended straight to the selected
     * list, not to the candidates. Invalid input only shows a toast.
     */
    private void showAddWebsiteDialog() {
        String hint = VersionUtils.isChinese() ? "http://www.baidu.com/s?wd=" : "http://www.google.com/search?q=";

        EditableDialogHelper.showEditDialogWithHint(getContext(), R.string.add_instant_run, "", hint, new EditableDialogHelper.OnEditListener() {
            @Override
            public void onTextEntered(String s) {
                if (WebsiteUtil.isUrl(s)) {
                    try {
                        String title = WebsiteUtil.getTitle(s);
                        InstantEntity entity = new InstantEntity(ScriptConvertor.convert(3, s), title, 3);
                        entity.save();
                        selectedAdapter.addData(entity);
                    } catch (UnsupportedEncodingException e) {
                        // On an encoding failure nothing is saved or added; the trace is only
                        // printed.
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getContext(), "URL invalid", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Binds the selected list with a draggable adapter. Reordering changes only the in-memory
     * order until onDestroyView persists it.
     */
    private void initSelectedList(View container, List<InstantEntity> selectedList) {
        RecyclerView selected = container.findViewById(R.id.selected);
        selected.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        selectedAdapter = new BaseItemDraggableAdapter<InstantEntity, BaseViewHolder>(
                R.layout.item_config_instant_run, selectedList) {

            @Override
            protected void convert(BaseViewHolder helper, InstantEntity item) {
                helper.setText(R.id.title, item.name);
                switch (item.type) {
                    case 0:
                        helper.setText(R.id.type, R.string.pipe);
                        break;
                    case 2:
                        helper.setText(R.id.type, R.string.script);
                        break;
                    case 3:
                        helper.setText(R.id.type, R.string.website);
                        break;
                    case 4:
                        helper.setText(R.id.type, R.string.text);
                        break;
                }

                // Type 4 entries cannot be removed: the delete button is hidden. Because
                // onViewCreated always puts them in the selected list, they never appear as
                // candidates.
                if (item.type == 4){
                    helper.setVisible(R.id.btn_delete, false);
                } else {
                    helper.setVisible(R.id.btn_delete, true);
                    // The listener is set on each bind and captures that bind's item, so the item
                    // is found again by indexOf rather than by the bound position.
                    helper.setOnClickListener(R.id.btn_delete, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The row is deleted from storage before being offered again at the
                            // top of the unselected list.
                            item.delete();
                            remove(getData().indexOf(item));
                            unselectedAdapter.addData(0, item);
                        }
                    });
                }
            }
        };

        ItemDragAndSwipeCallback itemDragAndSwipeCallback = new ItemDragAndSwipeCallback(selectedAdapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemDragAndSwipeCallback);
        itemTouchHelper.attachToRecyclerView(selected);
        // Dragging starts from the btn_drag handle; false turns off starting a drag by long press.
        selectedAdapter.enableDragItem(itemTouchHelper, R.id.btn_drag, false);
        selectedAdapter.setOnItemDragListener(new OnItemDragListener() {
            @Override
            public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos) {

            }

            @Override
            public void onItemDragMoving(RecyclerView.ViewHolder viewHolder, int from, RecyclerView.ViewHolder target, int to) {
                // Logs the names at both positions on each move step.
                log("from: "+selectedAdapter.getItem(from).name+" to "+selectedAdapter.getItem(to).name);
            }

            @Override
            public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos) {

            }
        });
        selected.setAdapter(selectedAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_config_instant_run, container, false);
    }

    /**
     * Persists order: position i becomes index i. For example, three entries, after the last is
     * dragged to the top, get indices 0, 1 and 2 in their new order. Listeners are then told
     * through EventBus. Entries removed from this list were already deleted, so only the remaining
     * ones are updated.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        List<InstantEntity> entities = selectedAdapter.getData();
        for (int i=0; i<entities.size(); i++){
            InstantEntity entity =entities.get(i);
            entity.index = i;
            entity.update();
        }

        EventBus.getDefault().post(new InstantRunChangeEvent());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //load entities
        List<InstantEntity> selected = new ArrayList<>();
        // All stored entries. This list is consumed below, so what is left at the end are saved
        // entries not matched to a passed pipe.
        List<InstantEntity> saved = new Select().from(InstantEntity.class)
                .execute();
        // i advances only when an item stays, because a removal shifts the next item into slot i.
        // Type 4 items move straight to selected without the availability check. Other unavailable
        // items are dropped from view but not deleted from storage.
        for (int i=0; i<saved.size(); ){
            InstantEntity item = saved.get(i);
            if (item.type == 4){
                selected.add(item);
                saved.remove(i);
            } else {
                if (isPipeAvailable(item.executable)) {
                    i++;
                } else {
                    saved.remove(i);
                }
            }
        }

        //arguments
        Bundle arguments = getArguments();
        // getArguments() must be non-null here; a missing "acceptable" list just leaves no pipe
        // candidates.
        ArrayList<Pipe> acceptable = arguments.getParcelableArrayList("acceptable");
        List<InstantEntity> unselected = new ArrayList<>();
        if (acceptable != null){
            for (Pipe pipe : acceptable){
                try {

                    String executable = ScriptConvertor.convertPipe(pipe);
                    if (isPipeAvailable(executable)) {
                        // Pipes with id 18 become type 2 entries; all others become type 0.
                        InstantEntity entity = new InstantEntity(executable, pipe.getDisplayName(),
                                pipe.getId() == 18 ? 2 : 0);

                        // Matched by equals against stored entries. A stored match is used in
                        // place of the new object, keeping its stored index, and is taken out of
                        // saved so it is not added twice.
                        int index = saved.indexOf(entity);
                        if (index >= 0){
                            selected.add(saved.get(index));
                            saved.remove(index);
                        } else {
                            unselected.add(entity);
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        try {
            //defaults
            List<InstantEntity> defaults = getDefaultEntities();
            // Defaults already present in selected, or saved and appended to it below, are removed
            // here, again by equality, so a saved default does not also show as unselected.
            defaults.removeAll(selected);
            defaults.removeAll(saved);
            unselected.addAll(defaults);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Remaining saved entries join the selected list after the default filtering, which is why
        // defaults were also checked against saved.
        selected.addAll(saved);

        // Ascending stored index restores the order written in onDestroyView. Collections.sort is
        // stable, so equal indices keep the order built above.
        Collections.sort(selected, new Comparator<InstantEntity>() {
            @Override
            public int compare(InstantEntity o1, InstantEntity o2) {

                return compareByIndex(o1, o2);
            }

            public int compareByIndex(InstantEntity o1, InstantEntity o2) {
                return o1.index - o2.index;
            }
        });

        // Added last so the add entry closes the candidates list; deleted entries are later
        // inserted at position 0, ahead of it.
        unselected.add(new InstantEntity("", "ADD", 5));

        // Both adapters exist before the user can click, since each list's handlers use the other
        // list's adapter.
        initUnselectedList(view, unselected);
        initSelectedList(view, selected);
    }
}
