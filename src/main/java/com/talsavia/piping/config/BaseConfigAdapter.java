/*
 * Shows a settings list in which each row's layout and value text depend on its item type, and
 * writes switch changes straight to the SharedPreferences it was given. Switch rows store a
 * boolean under the item key, and a few keys also open system settings or are refused. A selection
 * row with the key displayHint also pushes its choice into Configurations every time it is bound.
 * The key helpers find a row by linear scan and then remove rows after it or insert rows after it.
 */
package com.talsavia.piping.config;

import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ss.aris.R;
import com.ss.aris.open.pipes.configs.Configurations;
import com.ss.aris.open.view.ConfigItem;

import java.util.List;

public class BaseConfigAdapter extends BaseMultiItemQuickAdapter<ArisConfigItem, BaseViewHolder> {
    /**
     * The same SharedPreferences instance the owning fragment writes to, so switch changes here
     * and the fragment's edits land in one file.
     */
    private SharedPreferences preferences;

    BaseConfigAdapter(SharedPreferences preferences, List<ArisConfigItem> data) {
        super(data);
        this.preferences = preferences;
        // Maps each item type to its layout: 2 switch, 1, 4 and 6 text, 0 none, 5 title, 3 color.
        // Any type not registered here has no layout.
        addItemType(2, R.layout.item_config_switcher);
        addItemType(1, R.layout.item_config_text);
        addItemType(4, R.layout.item_config_text);
        addItemType(6, R.layout.item_config_text);
        addItemType(0, R.layout.item_config_none);
        addItemType(5, R.layout.item_config_title);
        addItemType(3, R.layout.item_config_color);
    }

    @Override
    protected void convert(final BaseViewHolder helper, final ArisConfigItem item) {
        helper.setEnabled(R.id.title, item.isEnabled);
        helper.setEnabled(R.id.value, item.isEnabled);
        helper.setEnabled(R.id.root, item.isEnabled);
        helper.addOnClickListener(R.id.root);

        // A titleRes of 0 means no string resource, so the plain displayName is shown instead.
        if (item.titleRes == 0) {
            helper.setText(R.id.title, item.displayName);
        } else {
            helper.setText(R.id.title, item.titleRes);
        }

        // The text is cleared as well as hidden, so a recycled row cannot keep the description of
        // the item it showed before.
        if (item.descRes == 0) {
            helper.setVisible(R.id.desc, false);
            helper.setText(R.id.desc, "");
        } else {
            helper.setVisible(R.id.desc, true);
            helper.setText(R.id.desc, item.descRes);
        }

        switch (item.getItemType()) {
            case 1:
                // Short values are shown as is. For example "dark" (4 chars) shows, while a 10+
                // char value shows the edit string instead.
                if (item.value.length() < 10) {
                    helper.setText(R.id.value, item.value);
                } else {
                    helper.setText(R.id.value, R.string.edit);
                }
                break;
            case 2:
                try {
                    // The old listener is removed before setChecked, because setChecked fires it.
                    // A recycled holder would otherwise write this item's value through the
                    // listener of the row it showed before.
                    helper.setOnCheckedChangeListener(R.id.value, null);
                    helper.setChecked(R.id.value, Boolean.valueOf(item.value));
                    helper.setOnCheckedChangeListener(R.id.value, new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Turning on lockWhenOff2 with no stored pwd is refused.
                            // setChecked(false) fires this listener again with isChecked false,
                            // which takes the else branch and stores false.
                            if (isChecked && "lockWhenOff2".equals(item.key) && preferences.getString("pwd", "").isEmpty()) {
                                buttonView.setChecked(false);
                                Toast.makeText(mContext, "Password not set. ", Toast.LENGTH_SHORT).show();
                            } else {
                                item.value = isChecked + "";
                                preferences.edit().putBoolean(item.key, isChecked).apply();
                                // The preference is saved before the system screen opens, so the
                                // stored value stays true whatever the user does there.
                                if (isChecked && "isFeedEnabled".equals(item.key))
                                    new FeedSettingHelper().openNotificationSettings(mContext);
                                if (isChecked && "isContactEnabled".equals(item.key))
                                    mContext.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                // The value is a fraction stored as a string. For example "0.75" → 75.0 → (int) 75
                // → "75%".
                helper.setText(R.id.value, (int) (Float.parseFloat(item.value) * 100) + "%");
                break;
            case 3:
                try {
                    // The value is a color int in decimal string form. If parsing fails, the color
                    // view keeps whatever background it had.
                    helper.setBackgroundColor(R.id.color, Integer.parseInt(item.value));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                break;
            case 6:
                try {
                    int current = Integer.parseInt(item.value);
                    // Applied on every bind: 0 turns both hints off, 1 turns on history only, and
                    // any other value turns on alias only.
                    if (item.key.equals("displayHint")) {
                        Configurations configurations = new Configurations(mContext);
                        if (current == 0) {
                            configurations.needAlias(false);
                            configurations.needHistory(false);
                        } else if (current == 1) {
                            configurations.needHistory(true);
                            configurations.needAlias(false);
                        } else {
                            configurations.needHistory(false);
                            configurations.needAlias(true);
                        }
                    }
                    // The stored value is the index into selections, so it must lie within the
                    // array.
                    helper.setText(R.id.value, item.selections[current]);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Removes the single row whose key matches, if indexOfKey finds it at a position above 0.
     */
    public void removeByKey(String key) {
        int i = indexOfKey(key);
        if (i > 0) {
            remove(i);
        }
    }

    /**
     * Removes delta rows directly after the keyed row. Each remove(i + 1) shifts the next row into
     * that slot.
     */
    void removeCount(String key, int delta) {
        int i = indexOfKey(key);
        if (i > 0) {
            for (int j = 1; j <= delta; j++) {
                remove(i + 1);
            }
            notifyItemRangeChanged(i + 1, delta);
        }
    }

    /**
     * Inserts the given rows directly after the keyed row, keeping their order.
     */
    void insertAfterKey(String key, List<ArisConfigItem> items) {
        int i = indexOfKey(key);
        if (i > 0) {
            addData(i + 1, items);
        }
    }

    /**
     * Returns the adapter position of the first item whose key equals the argument, or -1 when
     * none matches. key must not be null.
     */
    private int indexOfKey(String key) {
        int index = 0;
        for (ConfigItem item : getData()) {
            if (key.equals(item.key))
                return index;
            index++;
        }
        return -1;
    }

}
