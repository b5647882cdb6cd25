/*
 * Edits which instant-run entries are active, using a draggable list of selected entries and a
 * list of candidates that can be added. When the view is created, stored InstantEntity rows are
 * loaded. Type 4 rows are always selected, and rows failing isAcceptable are dropped from the
 * in-memory list. Each pipe passed in the "acceptable" argument either matches a stored row, which
 * becomes selected, or becomes a candidate; locale-dependent default websites are also offered as
 * candidates. Moving an entry between the lists saves or deletes its row at once, but the selected
 * order is written back only in onDestroyView, which then posts an InstantRunChangeEvent.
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

public class InstantRunConfigFragment extends BaseFragment {
    /**
     * Both adapters are created in onViewCreated, and each list's listeners add entries to the
     * other adapter, so both must be set up before any tap is handled.
     */
    private BaseQuickAdapter<InstantEntity, BaseViewHolder> unselectedAdapter;
    private BaseItemDraggableAdapter<InstantEntity, BaseViewHolder> selectedAdapter;

    /**
     * Builds website entries (type 3) whose executables are URL prefixes passed through
     * ScriptConvertor.convert with type 3; VersionUtils.isChinese decides which set is built. An
     * encoding failure in the conversion reaches the caller, which then offers no defaults.
     */
    private List<InstantEntity> buildDefaultEntities() throws UnsupportedEncodingException {
        List<InstantEntity> defaultEntities = new ArrayList<>();

        if (VersionUtils.isChinese()) {
            String url = ScriptConvertor.convert(3, "http://www.baidu.com/s?wd=");
            InstantEntity baidu = new InstantEntity(url, "百度", 3);
            if (!defaultEntities.contains(baidu)) {
                defaultEntities.add(baidu);
            }

            url = ScriptConvertor.convert(3, "http://www.coolapk.com/search?q=");
            InstantEntity coolapk = new InstantEntity(url, "酷安", 3);
            if (!defaultEntities.contains(coolapk)) {
                defaultEntities.add(coolapk);
            }

            url = ScriptConvertor.convert(3, "http://search.jd.com/Search?keyword=");
            InstantEntity jd = new InstantEntity(url, "京东", 3);
            if (!defaultEntities.contains(jd)) {
                defaultEntities.add(jd);
            }

            url = ScriptConvertor.convert(3, "http://s.taobao.com/search?q=");
            InstantEntity taobao = new InstantEntity(url, "淘宝", 3);
            if (!defaultEntities.contains(taobao)) {
                defaultEntities.add(taobao);
            }
        } else {
            String url = ScriptConvertor.convert(3, "http://www.google.com/search?q=");
            InstantEntity google = new InstantEntity(url, "Google", 3);
            if (!defaultEntities.contains(google)) {
                defaultEntities.add(google);
            }

            url = ScriptConvertor.convert(3, "https://play.google.com/store/search?c=apps&q=");
            InstantEntity play = new InstantEntity(url, "Play", 3);
            if (!defaultEntities.contains(play)) {
                defaultEntities.add(play);
            }

            url = ScriptConvertor.convert(3, "https://www.amazon.com/s/field-keywords=");
            InstantEntity amazon = new InstantEntity(url, "Amazon", 3);
            if (!defaultEntities.contains(amazon)) {
                defaultEntities.add(amazon);
            }
        }

        return defaultEntities;
    }

    private void setupUnselectedList(View view, List<InstantEntity> instantEntities) {
        RecyclerView unselected = view.findViewById(R.id.unselected);
        unselected.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        unselectedAdapter = new UnselectedItemAdapter(instantEntities);

        unselectedAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View v, int position) {
                InstantEntity item = unselectedAdapter.getItem(position);
                if (item != null) {
                    // The ADD entry (type 5) opens the URL dialog. Any other candidate is saved,
                    // appended to the selected list and removed from the candidates.
                    if (item.type == 5) {
                        showAddDialog();
                    } else {
                        item.save();
                        selectedAdapter.addData(item);
                        unselectedAdapter.remove(position);
                    }
                }
            }
        });

        unselected.setAdapter(unselectedAdapter);
    }

    /**
     * Only executables of ScriptExecutor type 1 that parse to a PRI are checked; anything else,
     * including a type 1 string that does not parse, is accepted. PRI ids 1, 3 and 23 pass, id 2
     * is a share target that must resolve, and every other id is rejected.
     */
    private boolean isAcceptable(String executable) {
        if (ScriptExecutor.getType(executable) == 1) {
            PRI pri = PRI.parse(executable);

            if (pri != null) {
                switch (pri.getId()) {
                    case 2:
                        //分享
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        String exe = pri.getExecutable();
                        // The share executable holds a package and a class name separated by a
                        // comma, e.g. "pkg,pkg.Cls" gives ComponentName("pkg", "pkg.Cls"). It
                        // passes only if IntentUtil.isIntentAvailable reports that an ACTION_SEND
                        // with type text/plain can reach that component.
                        if (exe.contains(",")) {
                            String[] split = exe.split(",");
                            ComponentName component = new ComponentName(split[0], split[1]);
                            intent.setComponent(component);
                            intent.setType("text/plain");
                            if (!IntentUtil.isIntentAvailable(getContext(), intent)) {
                                return false;
                            }
                        } else {
                            return false;
                        }
                        break;
                    case 3:
                    case 23:
                    case 1:
                        break;
                    default:
                        return false;
                }
            }
        }

        return true;
    }

    private void showAddDialog() {
        // The hint is an example search URL prefix, chosen by the same locale check as the
        // defaults.
        String hint = VersionUtils.isChinese() ? "http://www.baidu.com/s?wd=" : "http://www.google.com/search?q=";

        EditableDialogHelper.showEditDialogWithHint(getContext(), R.string.add_instant_run, "", hint, new EditableDialogHelper.OnEditListener() {
            @Override
            public void onTextEntered(String s) {
                try {
                    // A valid URL becomes a website entry named by WebsiteUtil.getTitle, is saved
                    // at once and goes straight into the selected list; any other text only shows
                    // a toast and nothing is stored.
                    if (WebsiteUtil.isUrl(s)) {
                        String name = WebsiteUtil.getTitle(s);
                        String executable = ScriptConvertor.convert(3, s);
                        InstantEntity entity = new InstantEntity(executable, name, 3);
                        entity.save();
                        selectedAdapter.addData(entity);
                    } else {
                        Toast.makeText(getContext(), "URL invalid", Toast.LENGTH_SHORT).show();
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void setupSelectedList(View view, List<InstantEntity> instantEntities) {
        RecyclerView selected = view.findViewById(R.id.selected);
        LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        selected.setLayoutManager(llm);

        // Selected rows show a type label: 4 text, 3 website, 0 pipe and 2 script.
        selectedAdapter = new BaseItemDraggableAdapter<InstantEntity, BaseViewHolder>(R.layout.item_config_instant_run, instantEntities) {
            @Override
            protected void convert(BaseViewHolder helper, final InstantEntity item) {
                helper.setText(R.id.title, item.name);

                switch (item.type) {
                    case 4:
                        helper.setText(R.id.type, R.string.text);
                        break;
                    case 3:
                        helper.setText(R.id.type, R.string.website);
                        break;
                    case 0:
                        helper.setText(R.id.type, R.string.pipe);
                        break;
                    case 2:
                        helper.setText(R.id.type, R.string.script);
                        break;
                }

                // Type 4 entries get no delete button, and onViewCreated forces them into the
                // selected list on every load anyway.
                if (item.type == 4) {
                    helper.setVisible(R.id.btn_delete, false);
                } else {
                    helper.setVisible(R.id.btn_delete, true);
                    helper.setOnClickListener(R.id.btn_delete, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The row's position is found with indexOf on the current data, so it
                            // stays right after rows have been dragged or removed. The entity then
                            // becomes the first candidate.
                            item.delete();
                            remove(getData().indexOf(item));
                            unselectedAdapter.addData(0, item);
                        }
                    });
                }
            }
        };

        // Drags start only from the btn_drag handle, not on long press, and the callback reorders
        // the adapter's data as rows move; the listener below only logs.
        ItemDragAndSwipeCallback itemDragAndSwipeCallback = new ItemDragAndSwipeCallback(selectedAdapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemDragAndSwipeCallback);
        itemTouchHelper.attachToRecyclerView(selected);
        selectedAdapter.enableDragItem(itemTouchHelper, R.id.btn_drag, false);

        selectedAdapter.setOnItemDragListener(new OnItemDragListener() {
            @Override
            public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos) {

            }

            @Override
            public void onItemDragMoving(RecyclerView.ViewHolder viewHolder, int from, RecyclerView.ViewHolder target, int to) {
                log("from: " + selectedAdapter.getItem(from).name + " to " + selectedAdapter.getItem(to).name);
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Each entity's position in the selected list becomes its index, which is written to its
        // stored row. This is the only place order is saved, and the sort in onViewCreated reads
        // it back.
        List<InstantEntity> entities = selectedAdapter.getData();
        for (int i = 0; i < entities.size(); i++) {
            InstantEntity entity = entities.get(i);
            entity.index = i;
            entity.update();
        }

        // Posted only after every row has been updated, so subscribers see the saved set and
        // order.
        EventBus.getDefault().post(new InstantRunChangeEvent());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        List<InstantEntity> selected = new ArrayList<>();
        List<InstantEntity> oldList = new Select().from(InstantEntity.class).execute();
        // i advances only when nothing is removed, because a removal shifts the next element into
        // slot i. Dropped entries leave only this list, not storage.
        for (int i = 0; i < oldList.size(); ) {
            InstantEntity entity = oldList.get(i);
            if (entity.type == 4) {
                selected.add(entity);
                oldList.remove(i);
            } else if (!isAcceptable(entity.executable)) {
                //如果是无效的，删掉
                oldList.remove(i);
            } else {
                i++;
            }
        }

        ArrayList<Pipe> allAcceptable = getArguments().getParcelableArrayList("acceptable");
        List<InstantEntity> unselected = new ArrayList<>();

        // Without the argument, no pipe candidates are offered.
        if (allAcceptable != null) {
            for (Pipe pipe : allAcceptable) {
                try {
                    String executable = ScriptConvertor.convertPipe(pipe);
                    if (isAcceptable(executable)) {
                        // The new entity is typed 2 when the pipe id is 18 and 0 otherwise.
                        // indexOf compares it with the remaining stored rows through
                        // InstantEntity's equality, and a match keeps the stored entity, with its
                        // saved index, in the selected list.
                        InstantEntity entity = new InstantEntity(executable, pipe.getDisplayName(),
                                pipe.getId() == 18 ? 2 : 0);
                        int index = oldList.indexOf(entity);

                        if (index >= 0) {
                            selected.add(oldList.get(index));
                            oldList.remove(index);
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
            List<InstantEntity> defaultEntities = buildDefaultEntities();
            // Defaults that are already selected, or stored and selected below, are not offered a
            // second time.
            defaultEntities.removeAll(selected);
            defaultEntities.removeAll(oldList);
            unselected.addAll(defaultEntities);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Stored rows that matched no offered pipe, such as websites added through the dialog,
        // also stay selected.
        selected.addAll(oldList);
        // Sorting by the stored index restores the saved order; e.g. entries with indexes 2, 0 and
        // 1 come out as 0, 1, 2.
        Collections.sort(selected, new Comparator<InstantEntity>() {
            @Override
            public int compare(InstantEntity instantEntity, InstantEntity instantEntity2) {
                return instantEntity.index - instantEntity2.index;
            }
        });

        // The ADD entry (type 5) is appended last, and later additions to the candidates go to the
        // front, so it stays at the end.
        unselected.add(new InstantEntity("", "ADD", 5));

        setupUnselectedList(view, unselected);
        setupSelectedList(view, selected);
    }

    /**
     * Each item type needs a registered layout: types 0, 2 and 3 share the normal row, and type 5
     * uses the ADD layout.
     */
    private class UnselectedItemAdapter extends BaseMultiItemQuickAdapter<InstantEntity, BaseViewHolder> {

        private UnselectedItemAdapter(List<InstantEntity> unselectedData) {
            super(unselectedData);

            addItemType(0, R.layout.item_config_instant_run);
            addItemType(2, R.layout.item_config_instant_run);
            addItemType(3, R.layout.item_config_instant_run);
            addItemType(5, R.layout.item_config_instant_run_add);
        }

        @Override
        protected void convert(BaseViewHolder helper, InstantEntity item) {
            // Candidate rows cannot be dragged or deleted, and a tap on the root view is reported
            // through the child click listener set in setupUnselectedList.
            helper.setVisible(R.id.btn_drag, false);
            helper.setVisible(R.id.btn_delete, false);
            helper.setText(R.id.title, item.name);
            helper.addOnClickListener(R.id.root);

            switch (item.type) {
                case 3:
                    helper.setText(R.id.type, R.string.website);
                    break;
                case 0:
                    helper.setText(R.id.type, R.string.pipe);
                    break;
                case 2:
                    helper.setText(R.id.type, R.string.script);
                    break;
            }

        }
    }
}
