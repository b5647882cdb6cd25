/*
 * List adapter for keyboard themes in the store. It tracks which theme is applied and stores that
 * choice through InternalConfigs. The applied name is read once at construction and kept in
 * memory. onItemApplied updates it, and getAppliedName returns it so the base adapter can mark the
 * active row. Applying a downloaded keyboard while the input-method setting is 0 asks the user to
 * switch. Confirming sets the setting to 1 and posts a RestartEvent.
 */
package com.talsavia.piping.store.keyboard;

import android.content.Context;

import com.talsavia.piping.bill.IBillManager;
import com.talsavia.piping.dialog.DialogAris;
import com.talsavia.piping.home.RestartEvent;
import com.talsavia.piping.store.ApplicableItemAdapter;
import com.ss.aris.R;
import com.ss.aris.open.dialog.IDialog;
import com.ss.common.DefaultApplication;

import indi.shinado.piping.addons.keyboard.KeyboardItem;
import indi.shinado.piping.settings.InternalConfigs;

import org.greenrobot.eventbus.EventBus;

public class KeyboardStoreAdapter extends ApplicableItemAdapter<KeyboardItem> {
    private String selectedName = "";
    private InternalConfigs configs;

    KeyboardStoreAdapter(Context context, IBillManager billManager, int layoutResId) {
        super(context, billManager, layoutResId);

        // Configs are built from the application context, not from the context passed in.
        configs = new InternalConfigs(DefaultApplication.getContext());
        selectedName = configs.getKeyboardTheme();
    }

    @Override
    protected void onApplyDownloaded(KeyboardItem item) {
        // Only the value 0 shows the prompt; any other input-method value applies without a
        // dialog.
        if (configs.getInputMethod() == 0) {
            new DialogAris().show(context, R.string.hint_use_aris_keyboard_title,
                    R.string.hint_use_aris_keyboard_msg, new IDialog.OnClickListener() {
                        @Override
                        public void onClick() {
                            configs.setInputMethod(1);
                            EventBus.getDefault().post(new RestartEvent());
                        }
                    });
        }
    }

    @Override
    protected String getAppliedName() {
        return selectedName;
    }

    @Override
    protected void onItemApplied(KeyboardItem keyboard) {
        // The field and the stored setting change together, so a new adapter reads at construction
        // the same name that this one returns.
        selectedName = keyboard.getName();
        configs.setKeyboardTheme(selectedName);
    }

}
