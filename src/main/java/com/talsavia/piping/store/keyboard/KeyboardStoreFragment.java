/*
 * Store page that lists keyboard items passed in as a serializable argument. newInstance stores
 * the list under the "list" key. onViewCreated reads it back after the base setup and passes it to
 * setItems, so the fragment has to be built through newInstance. updateItem sets isDownloaded for
 * each online item by asking KeyboardDao. It also sets needUpdate when a local copy has a lower
 * versionCode.
 */
package com.talsavia.piping.store.keyboard;

import android.os.Bundle;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talsavia.piping.store.base.BaseDownloadableShoppingCardFragment;
import com.ss.aris.R;

import indi.shinado.piping.addons.keyboard.KeyboardItem;
import indi.shinado.piping.downloadable.Downloadable;

import java.util.ArrayList;
import java.util.List;

public class KeyboardStoreFragment extends BaseDownloadableShoppingCardFragment {

    @Override
    protected BaseQuickAdapter createAdapter() {
        return new KeyboardStoreAdapter(getContext(), getBillManager(), R.layout.item_keyboard);
    }

    public static KeyboardStoreFragment newInstance(ArrayList<KeyboardItem> list) {
        KeyboardStoreFragment card = new KeyboardStoreFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("list", list);
        card.setArguments(arguments);
        return card;
    }

    @Override
    protected int getTitleRes() {
        return R.string.keyboard;
    }

    @Override
    protected boolean isCardLayout() {
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast is unchecked; it depends on newInstance having stored an ArrayList of
        // KeyboardItem.
        List<KeyboardItem> items = (List<KeyboardItem>) getArguments().getSerializable("list");
        setItems(items);
    }

    @Override
    public void updateItem(Downloadable original, Downloadable downloadable) {
        ((KeyboardItem) downloadable).isDownloaded = new KeyboardDao().isDownloaded((KeyboardItem) downloadable);
        // With a null original, only the downloaded flag is set.
        if (original != null) {
            KeyboardItem originalKeyboard = (KeyboardItem) original;
            KeyboardItem onlineKeyboard = (KeyboardItem) downloadable;
            // Example: local versionCode 3 and online 4 sets needUpdate. Equal or lower values
            // leave the flag as it already was, since it is never set to false here.
            if (onlineKeyboard.versionCode > originalKeyboard.versionCode) {
                ((KeyboardItem) downloadable).needUpdate = true;
            }
        }
    }

}
