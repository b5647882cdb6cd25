/*
 * Shows a full-screen preview of one wallpaper item from the store, then either applies it or
 * starts a purchase. launch() packs the item and its SKU into a bundle and opens this fragment
 * inside TerminalActivity. bindPayable shows a static item at once as an image; a live item is
 * first downloaded to the download folder if needed, then built into a view by GeneralViewLoader
 * and started. Applying saves the item, posts an ApplyWallpaperEvent, and finishes the activity.
 * Live items first ask, in a dialog, whether they go behind the console or the whole screen.
 */
package com.talsavia.piping.store.wallpaper;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.talsavia.piping.store.base.PayablePreviewFragment;
import com.talsavia.piping.terminal.TerminalActivity;
import com.talsavia.piping.wallpaper.GeneralViewLoader;
import com.ss.aris.R;
import com.ss.aris.open.wallpaper.ILiveWallpaper;
import com.ss.common.base.BaseTerminalActivity;

import general.analystics.Analystics;

import indi.shinado.piping.GlobalDefs;
import indi.shinado.piping.addons.wallpaper.ApplyWallpaperEvent;
import indi.shinado.piping.addons.wallpaper.LiveWallpaperItem;
import indi.shinado.piping.downloadable.Payable;
import indi.shinado.piping.pipes.SystemInfo;
import indi.shinado.piping.settings.InternalConfigs;
import indi.shinado.piping.utils.WrapImageLoader;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class WallpaperPreviewFragment extends PayablePreviewFragment {

    /**
     * Receives the preview: an ImageView for static items, or the generated live view.
     */
    private ViewGroup mContainer;
    private View loadingView;
    /**
     * Set only for live items once loading succeeds; onDestroyView stops it if it is a live
     * wallpaper.
     */
    private View previewView;
    private TextView applyButton;

    /**
     * The item goes in as a Serializable under "payable" and the SKU under "sku".
     */
    public static void launch(Context context, LiveWallpaperItem item, String sku) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("payable", item);
        bundle.putString("sku", sku);
        BaseTerminalActivity.launch(context, TerminalActivity.class, WallpaperPreviewFragment.class, bundle, 1052672);
    }

    /**
     * Saving and the analytics event happen before the type check, so both live and static items
     * are recorded even if the dialog is later dismissed without a choice.
     */
    private void applyWallpaper(final LiveWallpaperItem item) {
        item.save();
        Analystics.logEvent(getContext(), "ApplyWallpaper", item.name);
        if (item.isLive()) {
            showWallpaperTypeDialog(item);
        } else {
            // Static items skip the dialog and are always applied as the plain wallpaper type.
            EventBus.getDefault().post(new ApplyWallpaperEvent(item, LiveWallpaperItem.TYPE_WALLPAPER));
            getActivity().finish();
        }
    }

    /**
     * The first entry is preselected, but nothing is applied until an entry is tapped; tapping any
     * entry applies at once, with no confirm button.
     */
    private void showWallpaperTypeDialog(final LiveWallpaperItem item) {
        new AlertDialog.Builder(getContext()).setTitle(R.string.title_select_wallpaper_type)
                .setSingleChoiceItems(R.array.selections_wallpaper_type, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        InternalConfigs configs = new InternalConfigs(getContext());
                        // Index 0 shows the item behind the console and turns the plain wallpaper
                        // off; any other index shows it behind the whole screen.
                        if (which == 0) {
                            configs.setConsoleLwId(item.getServerId());
                            configs.setWallpaperEnabled(false);
                        } else {
                            configs.setAppliedLwId(item.getServerId());
                        }
                        // The tapped index itself is sent as the wallpaper type, so the order of
                        // R.array.selections_wallpaper_type must match the type values that the
                        // event's receivers expect.
                        EventBus.getDefault().post(new ApplyWallpaperEvent(item, which));
                        dialog.dismiss();
                        getActivity().finish();
                    }
                }).show();
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * True for free items, or for any item when the build channel is exactly "baidu"; otherwise
     * the button shows the price and leads to purchase.
     */
    private boolean canApply(LiveWallpaperItem item) {
        return item.isFree() || "baidu".equals(new SystemInfo(getContext()).getChannel());
    }

    /**
     * Called only after previewView has been built successfully, so the null case never reaches
     * here.
     */
    private void showLiveView() {
        hideLoading();
        View view = previewView;

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the preview hides or shows the apply button, so the wallpaper can be
                // viewed without it.
                applyButton.setVisibility(applyButton.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        mContainer.addView(view);
        // Animation starts only after the view is attached to the container.
        if (view instanceof ILiveWallpaper) ((ILiveWallpaper) view).start();
    }

    /**
     * An already downloaded file is reused without any check of its size or content; otherwise the
     * file is fetched and loaded on completion.
     */
    private void downloadWallpaper(final LiveWallpaperItem item) {
        log("download: " + item.getUrl());
        // The file name is appended straight onto GlobalDefs.downloadDir, so that value must
        // already end with a path separator.
        final String path = GlobalDefs.downloadDir + item.getFileName();
        File file = new File(path);
        if (file.exists()) {
            loadLiveWallpaper(item);
        } else {
            FileDownloader.getImpl().create(item.getUrl()).setForceReDownload(false).setPath(path).setListener(new FileDownloadListener() {
                @Override
                protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    log("pending: ");
                }

                @Override
                protected void error(BaseDownloadTask task, Throwable throwable) {
                    log("error: " + throwable.getMessage());
                    // A failed download shows the error message but leaves the loading view
                    // visible.
                    Toast.makeText(getContext(), throwable.getMessage(), Toast.LENGTH_LONG).show();
                }

                @Override
                protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                }

                @Override
                protected void completed(BaseDownloadTask task) {
                    log("complete: ");
                    // This callback can arrive after the user has left, which loadLiveWallpaper
                    // guards against.
                    loadLiveWallpaper(item);
                }

                @Override
                protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    log("pause: ");
                }

                @Override
                protected void warn(BaseDownloadTask task) {
                    log("warn: ");
                }
            }).start();
        }
    }

    private void showLoadError() {
        hideLoading();
        Toast.makeText(getContext(), "Loading failed", Toast.LENGTH_SHORT).show();
    }

    private void loadLiveWallpaper(LiveWallpaperItem item) {
        // Stops a late download callback from building and attaching a view to a destroyed
        // fragment.
        if (destroyed) return;
        // A null result, for an item that cannot be turned into a view, shows the failure toast
        // instead.
        previewView = GeneralViewLoader.Companion.createView(getContext(), item);

        if (previewView != null) showLiveView();
        else showLoadError();
    }

    /**
     * After a purchase, the button label changes to "apply"; its click handler still decides
     * through canApply.
     */
    @Override
    protected void onPurchased() {
        applyButton.setText(R.string.apply);
    }

    /**
     * Live items show the loading view until the download and view creation end; static items are
     * shown right away through the image loader.
     */
    @Override
    protected void bindPayable(Payable payable) {
        final LiveWallpaperItem item = (LiveWallpaperItem) payable;
        if (item.isLive()) {
            loadingView.setVisibility(View.VISIBLE);
            downloadWallpaper(item);
        } else {
            ImageView imageView = new ImageView(getContext(), null);
            WrapImageLoader.getInstance().displayImage(item.preview, imageView);
            mContainer.addView(imageView);
        }

        if (!canApply(item)) {
            // Only unapplicable items get a new label; applicable ones keep the label from the
            // layout.
            applyButton.setText(item.pricing);
        }
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canApply(item)) applyWallpaper(item);
                else {
                    startPurchase();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wallpaper_preview, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the live animation when the view goes away; static previews need no cleanup.
        if (previewView instanceof ILiveWallpaper) ((ILiveWallpaper) previewView).stop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        loadingView = view.findViewById(R.id.loadingView);
        mContainer = view.findViewById(R.id.container);
        applyButton = view.findViewById(R.id.btn_apply);
        // The views are looked up before the superclass call, so they are already set if that call
        // leads to bindPayable.
        super.onViewCreated(view, savedInstanceState);
    }
}
