/*
 * Lists store themes as cards, with a built-in default theme at the head, and opens
 * ThemePreviewFragment for a tapped card. The list arrives serialized through newInstance and is
 * copied before the default entry is prepended. updateItem checks each entry against the local
 * ThemeItem table and flags newer server versions. When a preview applies a theme it posts
 * ApplyThemeEvent, which onThemeSelected handles by incrementing the server download counter and
 * closing this screen. The upload button and onActivityResult both go through the
 * ThemeUploadHelper created in onViewCreated.
 */
package com.talsavia.piping.store.theme;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.activeandroid.query.Select;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talsavia.piping.store.base.BaseDownloadableShoppingCardFragment;
import com.talsavia.piping.store.base.PayableAdapter;
import com.talsavia.piping.store.base.PayableViewHolder;
import com.ss.aris.R;

import indi.shinado.piping.downloadable.Downloadable;
import indi.shinado.piping.saas.ISObject;
import indi.shinado.piping.saas.ISucceedCallback;
import indi.shinado.piping.saas.SaasFactory;
import indi.shinado.piping.settings.InternalConfigs;
import indi.shinado.piping.utils.WrapImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ThemeStoreFragment extends BaseDownloadableShoppingCardFragment {

    private ThemeUploadHelper uploadHelper;

    public static ThemeStoreFragment newInstance(ArrayList<ThemeItem> list) {
        ThemeStoreFragment fragment = new ThemeStoreFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("list", list);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Builds the entry placed at index 0. Its url holds the JSON built from the current
     * InternalConfigs, which applyTheme later passes straight to applyConfigJson. No objectId is
     * set here.
     */
    private ThemeItem defaultTheme() {
        ThemeItem theme = new ThemeItem();
        theme.sid = 1;
        theme.name = "Default";
        theme.author = "Aris";
        theme.preview = "drawable://2130837618";

        InternalConfigs configs = new InternalConfigs(getContext());
        theme.url = configs.buildDefaultJson();
        return theme;
    }

    /**
     * Marks download as downloaded when a local ThemeItem row has a cId equal to its server id. If
     * an existing copy is given and the download's versionCode is higher, the row is updated and
     * needUpdate is set. For example, existing 2 and download 3 sets it, while 3 and 3, or 4 and
     * 3, leave the flag untouched.
     */
    @Override
    public void updateItem(Downloadable existed, Downloadable download) {
        ((ThemeItem) download).isDownloaded = new Select().from(ThemeItem.class)
                .where("cId = ?", download.getServerId()).exists();

        if (existed != null) {
            if (((ThemeItem) download).versionCode > ((ThemeItem) existed).versionCode) {
                ((ThemeItem) download).update();
                ((ThemeItem) download).needUpdate = true;
            }
        }
    }

    @Override
    protected BaseQuickAdapter createAdapter() {
        return new PayableAdapter<ThemeItem, PayableViewHolder>(getBillManager(),
                R.layout.item_theme) {
            @Override
            protected void bindItem(PayableViewHolder holder, final ThemeItem item) {
                WrapImageLoader.getInstance().displayImage(item.preview, R.drawable.placeholder_wallpaper,
                        (ImageView) holder.getView(R.id.screenshot));
                holder.setText(R.id.intro, item.name + " by " + item.author);

                holder.setOnClickListener(R.id.screenshot, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The sku passed on is the one stored in skus under the item's server id.
                        ThemePreviewFragment.launch(ThemeStoreFragment.this.getContext(), item, skus.get(item.getServerId()));
                    }
                });
            }
        };
    }

    @Override
    protected int getTitleRes() {
        return R.string.themes;
    }

    @Override
    protected boolean isCardLayout() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The screenshot chooser is started through this fragment, so its result arrives here and
        // is handed to the helper created in onViewCreated.
        uploadHelper.handlePickResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onThemeApplyEvent(ApplyThemeEvent event) {
        onThemeSelected(event.themeItem);
    }

    /**
     * A theme was applied: its download count goes up on the server and the store closes.
     */
    protected void onThemeSelected(ThemeItem themeItem) {
        // Only items with a non-empty objectId have a server record to increment. The increment is
        // saved asynchronously, and its outcome is only logged.
        if (themeItem != null && themeItem.objectId != null && !themeItem.objectId.isEmpty()) {
            ISObject iObject = SaasFactory.createObject(getContext(), "ThemeItem");
            iObject.setObjectId(themeItem.objectId);
            iObject.increment("downloads");
            iObject.save(new ISucceedCallback() {
                @Override
                public void onFail(String msg) {
                    log("update downloads failed: ");
                }

                @Override
                public void onSucceed(String objectId) {
                    log("update downloads succeed: ");
                }
            });
        }

        // The activity is finished at once, without waiting for the save above to report back.
        getActivity().finish();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Created per view so that the upload button and onActivityResult share one helper and its
        // picked screenshot file.
        uploadHelper = new ThemeUploadHelper(this);

        setActionButton(R.string.upload, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadHelper.showUploadWarning();
            }
        });

        // The list comes from newInstance; the default theme is inserted at index 0 of a copy, so
        // a recreated view does not add it again.
        List<ThemeItem> list = (List<ThemeItem>) getArguments().getSerializable("list");
        // Without a list in the arguments nothing is shown, not even the default theme.
        if (list != null) {
            list = new ArrayList<>(list);
            list.add(0, defaultTheme());
            setItems(list);
        }
    }
}
