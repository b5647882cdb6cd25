/*
 * Base for settings screens. Once its view is created, it opens the SharedPreferences file a
 * subclass names and fills a list from the subclass's items. Row clicks are handled here, not in
 * the adapter. An item with a runnable gets its value from that runnable. A selection item cycles
 * to the next index. Type 4 opens a percentage seek bar and type 3 opens a color picker. Each of
 * these paths updates the item's value, refreshes the row and calls onItemChanged, and all but the
 * runnable path also save the value.
 */
package com.talsavia.piping.config;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.ss.aris.R;
import com.ss.common.base.BaseFragment;

import java.util.List;

public abstract class BaseConfigFragment extends BaseFragment {
    /**
     * Opened in onViewCreated, so it is null until the view exists.
     */
    private SharedPreferences preferences;

    protected BaseConfigAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_config, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Created before the adapter, so the adapter and these click handlers share one
        // preferences instance.
        preferences = getContext().getSharedPreferences(getPreferenceName(), Context.MODE_PRIVATE);
        getActivity().setTitle(R.string.configuration);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new BaseConfigAdapter(preferences, getConfigItems());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(final BaseQuickAdapter clickedAdapter, final View view, final int position) {
                // The click comes from the root view, which the adapter registers for every row.
                final ArisConfigItem item = adapter.getItem(position);
                if (item != null) {
                    // The checks run in a fixed order: runnable, then selections, then type. An
                    // item with a runnable never reaches the built-in editors.
                    if (item.runnable != null) {
                        item.runnable.run(new ArisConfigItem.OnItemChangeListener() {
                            @Override
                            public void onItemChange(String value) {
                                // This path stores nothing in preferences; the runnable's own code
                                // decides whether the value is saved.
                                item.value = value;
                                clickedAdapter.notifyItemChanged(position);
                                BaseConfigFragment.this.onItemChanged(item);
                            }
                        });
                    } else if (item.selections != null) {
                        // Cycles through the options and wraps at the end. For example, value "2"
                        // with 3 selections gives (2+1)%3 = 0.
                        int next = (Integer.parseInt(item.value) + 1) % item.selections.length;
                        item.value = next + "";
                        preferences.edit().putInt(item.key, next).apply();
                        clickedAdapter.notifyItemChanged(position);
                        BaseConfigFragment.this.onItemChanged(item);
                    } else if (item.type == 4) {
                        // The stored fraction becomes a percentage for the seek bar, e.g. "0.4" →
                        // 40.
                        EditableDialogHelper.showProgressDialog(getContext(), item.titleRes, (int) (Float.parseFloat(item.value) * 100), new EditableDialogHelper.OnProgressListener() {
                            @Override
                            public void onProgressChanged(int progress) {
                                // Turns the seek bar position back into a fraction: progress 40 →
                                // 0.4f, stored as a float and as the string "0.4".
                                float seek = ((float) progress)/100f;
                                item.value = seek + "";
                                preferences.edit().putFloat(item.key, seek).apply();
                                clickedAdapter.notifyItemChanged(position);
                                BaseConfigFragment.this.onItemChanged(item);
                            }
                        });
                    } else if (item.type == 3) {
                        int color = Integer.parseInt(item.value);
                        ColorPickerDialogBuilder
                                .with(getContext())
                                .initialColor(color)
                                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                                .density(12)
                                .setPositiveButton(getString(R.string.ok), new ColorPickerClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                                        // The color is saved as an int, and item.value gets its
                                        // decimal string, which the adapter parses back when
                                        // binding.
                                        preferences.edit().putInt(item.key, selectedColor).apply();
                                        item.value = selectedColor + "";
                                        adapter.notifyItemChanged(position);
                                        onItemChanged(item);
                                    }
                                })
                                .build()
                                .show();
                    }
                }
            }
        });
    }

    /**
     * Hook called after any of the edit paths above has changed an item. It does nothing by
     * default.
     */
    protected void onItemChanged(ArisConfigItem configItem) {

    }

    /**
     * Name of the SharedPreferences file that this screen reads and writes.
     */
    protected abstract String getPreferenceName();

    /**
     * Rows to show, in display order; called once when the view is created.
     */
    protected abstract List<ArisConfigItem> getConfigItems();

}
