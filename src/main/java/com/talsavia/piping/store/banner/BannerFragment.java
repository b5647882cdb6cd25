/*
 * Shows a rotating banner of promotional items passed in as a serializable list. Each slide loads
 * the item's preview image, and a tap logs the item's URL as a promotion and opens it in a web
 * page. The list comes in through newInstance's arguments and is read back in onViewCreated.
 * addItem and removeItem then edit that same list and restart the banner.
 */
package com.talsavia.piping.store.banner;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talsavia.piping.store.PromotionReport;
import com.talsavia.piping.store.web.WebFragment;
import com.ss.aris.R;
import com.ss.common.base.BaseFragment;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import indi.shinado.piping.utils.WrapImageLoader;

import java.util.ArrayList;
import java.util.List;

public class BannerFragment extends BaseFragment {

    private Banner banner;
    private List<BannerItem> items;

    /**
     * The list is stored under the "banner" key, which onViewCreated reads back.
     */
    public static BannerFragment newInstance(ArrayList<BannerItem> items){

        BannerFragment fragment = new BannerFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("banner", items);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Call only after onViewCreated has set items and banner; before that, or when the argument
     * list was null, both are null.
     */
    public void addItem(BannerItem item){
        items.add(item);
        banner.start();
    }

    public void removeItem(BannerItem item){
        // Removal matches by BannerItem.equals, which means by URL.
        items.remove(item);
        banner.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_store_banner, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // When this is null, no banner is set up and banner stays null.
        items = (ArrayList<BannerItem>) getArguments().getSerializable("banner");

        if (items != null) {
            banner = view.findViewById(R.id.banner);

            banner.setImageLoader(new ImageLoader() {
                @Override
                public void displayImage(Context context, Object path, ImageView imageView) {
                    // setImages is given BannerItem objects, so each path here is a BannerItem and
                    // not a string.
                    BannerItem item = (BannerItem) path;
                    WrapImageLoader.getInstance().displayImage(item.preview, imageView);
                }
            });

            banner.setOnBannerListener(new OnBannerListener() {
                @Override
                public void OnBannerClick(int position) {
                    // position indexes the same list that was given to setImages.
                    String url = items.get(position).url;

                    //report this
                    PromotionReport.Companion.logPromotion(getContext(), url);

                    WebFragment.Companion.openUrl(getContext(), url);
                }
            });

            banner.setImages(items);
            banner.start();
        }
    }
}
