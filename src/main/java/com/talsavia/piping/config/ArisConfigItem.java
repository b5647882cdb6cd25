/*
 * Holds one settings row on top of ConfigItem: a title resource, an optional description resource,
 * a preference key, a value string, a display type and an optional click runnable. getItemType
 * returns the type, so the type also picks the row's view.
 */
package com.talsavia.piping.config;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.ss.aris.open.view.ConfigItem;

public class ArisConfigItem extends ConfigItem implements MultiItemEntity{
    public int descRes;
    public int titleRes = 0;
    public ItemRunnable runnable;
    /**
     * Title-only row with an empty key and value and no runnable.
     */
    public ArisConfigItem(int titleRes, int type) {
        this(titleRes, "", "", type);
    }

    public ArisConfigItem(int titleRes, int descRes, String key, String value, int type) {
        this(titleRes, key, value, type);
        this.descRes = descRes;
    }

    public ArisConfigItem(int titleRes, int descRes, String key, String value, int type, ItemRunnable runnable) {
        this(titleRes, key, value, type, runnable);
        this.descRes = descRes;
    }

    /**
     * The other constructors chain into this one. descRes stays 0 unless a descRes overload sets
     * it afterwards.
     */
    public ArisConfigItem(int titleRes, String key, String value, int type, ItemRunnable runnable) {
        this.titleRes = titleRes;
        this.key = key;
        this.value = value;
        this.type = type;
        this.runnable = runnable;
    }

    public ArisConfigItem(int titleRes, ItemRunnable runnable) {
        this.titleRes = titleRes;
        key = "";
        value = "";
        type = 0;
        this.runnable = runnable;
    }

    public ArisConfigItem(int titleRes, int descRes, String key, String value, String[] selections) {
        this(titleRes, key, value, selections);
        this.descRes = descRes;
    }

    public ArisConfigItem(int titleRes, String key, String value, int type) {
        this(titleRes, key, value, type, null);
    }

    /**
     * Every constructor that takes a String[] ends here: it sets type 6, keeps the array as the
     * choices and has no runnable.
     */
    public ArisConfigItem(int titleRes, String key, String value, String[] selections) {
        this.titleRes = titleRes;
        this.key = key;
        this.value = value;
        type = 6;
        this.selections = selections;
    }

    /**
     * Copies only ConfigItem fields, so titleRes and descRes stay 0 and runnable stays null.
     */
    public ArisConfigItem(ConfigItem item){
        this.isEnabled = item.isEnabled;
        this.displayName = item.displayName;
        this.key = item.key;
        this.value = item.value;
        this.selections = item.selections;
        this.type = item.type;
    }

    @Override
    public int getItemType() {
        return type;
    }

    /**
     * Runs when the row is clicked and receives a listener for reporting the new value string.
     */
    public interface ItemRunnable{
        void run(OnItemChangeListener listener);
    }

    public interface OnItemChangeListener{
        void onItemChange(String newValue);
    }
}
