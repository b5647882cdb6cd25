/*
 * Shows one theme's screenshot with a single button that either shows the theme's price or applies
 * it, using the purchase flow of PayablePreviewFragment. launch packs the theme and its sku into
 * arguments and opens TerminalActivity hosting this fragment. bindPayable hands the theme in, and
 * onViewCreated then reads it. A click runs ThemeDownloadHelper, whose callback either starts the
 * purchase or calls applyTheme; applyTheme loads the theme's config, posts ApplyThemeEvent and
 * finishes the activity. onPurchased puts the apply label back in place of the price.
 */
package com.talsavia.piping.store.theme;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsavia.piping.home.guide.EmptyConsole;
import com.talsavia.piping.store.base.PayablePreviewFragment;
import com.talsavia.piping.terminal.TerminalActivity;
import com.ss.aris.R;
import com.ss.common.base.BaseTerminalActivity;

import general.analystics.Analystics;

import indi.shinado.piping.downloadable.Payable;
import indi.shinado.piping.pipes.SystemInfo;
import indi.shinado.piping.pipes.impl.action.configuration.ConfigurationHelper;
import indi.shinado.piping.settings.InternalConfigs;
import indi.shinado.piping.utils.WrapImageLoader;

import org.greenrobot.eventbus.EventBus;

public class ThemePreviewFragment extends PayablePreviewFragment{
    
    private ThemeItem theme;
    private TextView applyButton;
    private InternalConfigs configs;
    
    public static void launch(Context context, ThemeItem item, String sku){
        Bundle arguments = new Bundle();
        arguments.putSerializable("payable", item);
        arguments.putString("sku", sku);
        BaseTerminalActivity.launch(context, TerminalActivity.class, ThemePreviewFragment.class,
                arguments, 1052672);
    }
    
    /**
     * A theme counts as accessible when it is free or when the build's channel string equals one
     * fixed value; only inaccessible themes get a price label in onViewCreated.
     */
    private boolean isAccessible(ThemeItem theme) {
        return theme.isFree() || "baidu".equals(new SystemInfo(getContext()).getChannel());
    }

    private void applyTheme(ThemeItem themeItem) {
        Analystics.logEvent(getContext(), "Downloads", "Theme:" + themeItem.getName());
        
        log("applyTheme");
        
        Analystics.logEvent(getContext(), "ThemeApply", themeItem.name);
        // The theme's url value is passed to applyConfigJson as the config, with an EmptyConsole
        // as output. It is written into the configs created in onViewCreated, so this must not run
        // before the view exists.
        ConfigurationHelper.applyConfigJson(themeItem.url, new EmptyConsole(), configs);
        // ThemeStoreFragment subscribes to this event to bump the server download count and close
        // its own screen.
        EventBus.getDefault().post(new ApplyThemeEvent(themeItem));
        getActivity().finish();
    }

    @Override
    protected void onPurchased() {
        // The button only exists after onViewCreated, so a purchase reported before then changes
        // no label.
        if (applyButton != null) {
            applyButton.setText(R.string.apply);
        }
    }

    @Override
    protected void bindPayable(Payable payable) {
        // onViewCreated dereferences theme, so this must have run before the view is created.
        theme = (ThemeItem) payable;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_theme_view, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        
        
        log("onViewCreated");
        
        configs = new InternalConfigs(getContext());
        
        applyButton = rootView.findViewById(R.id.btn_apply);
        WrapImageLoader.getInstance().displayImage(theme.preview, R.drawable.placeholder_wallpaper, (ImageView) rootView.findViewById(R.id.screenshot));
        
        // Inaccessible themes show their price in place of the layout's label until onPurchased
        // resets it.
        if(!isAccessible(theme)){
            applyButton.setText(theme.pricing);
        }
        
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new helper is built on each click, and its callback decides between the
                // purchase flow and applying.
                new ThemeDownloadHelper(getContext(), theme, new ThemeDownloadHelper.Callback() {
                    @Override
                    public void onPaymentRequired() {
                        startPurchase();
                    }

                    @Override
                    public void onApply(ThemeItem theme) {
                        applyTheme(theme);
                    }
                }).apply();
            }
        });
    }

}
