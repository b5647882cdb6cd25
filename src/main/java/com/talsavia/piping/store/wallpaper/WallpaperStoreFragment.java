/*
 * Lists the wallpaper items passed in by newInstance as cards, each showing its preview image.
 * Tapping a card's screenshot opens WallpaperPreviewFragment for that item with its SKU. The SKU
 * is looked up in the inherited skus map by the item's server id. The list travels through the
 * fragment arguments under "list". onViewCreated reads it back after the base class has set up its
 * views.
 */
package com.talsavia.piping.store.wallpaper;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talsavia.piping.store.base.BaseShoppingCardFragment;
import com.talsavia.piping.store.base.PayableAdapter;
import com.ss.aris.R;
import com.ss.common.util.CommonUtil;

import indi.shinado.piping.addons.wallpaper.LiveWallpaperItem;
import indi.shinado.piping.utils.WrapImageLoader;

import java.util.ArrayList;
import java.util.List;

public class WallpaperStoreFragment extends BaseShoppingCardFragment {
    @Override
    protected BaseQuickAdapter<LiveWallpaperItem, BaseViewHolder> createAdapter() {
        // The adapter receives the bill manager, so purchase state can be shown per card, and it
        // inflates each card from R.layout.item_theme.
        return new PayableAdapter<LiveWallpaperItem, BaseViewHolder>(getBillManager(), R.layout.item_theme) {

            @Override
            protected void bindItem(BaseViewHolder holder, final LiveWallpaperItem item) {
                // The description area is shown only for items with a non-empty class name, which
                // marks them as live wallpapers labelled by the intro text.
                holder.setVisible(R.id.descArea, !CommonUtil.isNullOrEmpty(item.getClassName()));
                holder.setText(R.id.intro, R.string.live_wallpaper);

                // The placeholder image is shown until the preview image has loaded.
                WrapImageLoader.getInstance().displayImage(item.preview, R.drawable.placeholder_wallpaper, (ImageView) holder.getView(R.id.screenshot));
                holder.setOnClickListener(R.id.screenshot, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WallpaperPreviewFragment.launch(WallpaperStoreFragment.this.getContext(), item,
                                skus.get(item.getServerId()));
                    }
                });
            }
        };
    }

    @Override
    protected int getTitleRes() {
        return R.string.wallpaper;
    }

    @Override
    protected boolean isCardLayout() {
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The raw List cast accepts whatever was stored under "list"; newInstance always stores an
        // ArrayList of LiveWallpaperItem there.
        setItems((List) getArguments().getSerializable("list"));
    }

    public static WallpaperStoreFragment newInstance(ArrayList<LiveWallpaperItem> items) {
        WallpaperStoreFragment fragment = new WallpaperStoreFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("list", items);
        fragment.setArguments(bundle);
        return fragment;
    }
}
