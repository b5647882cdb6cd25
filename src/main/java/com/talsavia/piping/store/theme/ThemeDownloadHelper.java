/*
 * Applies a store theme whose url holds a list of included items. apply splits the url with
 * InternalConfigs.extractValues. showIncludedItems turns each value into a downloadable: a font or
 * image url, or a GeneralEntity looked up by sid. If any are found, it shows a summary dialog
 * whose button calls startDownload. startDownload checks availability, then downloadFrom works
 * through the downloads one at a time in a single reused progress dialog. Each finished item is
 * written to InternalConfigs, and callback.onApply runs after the last one. A theme with no
 * included items goes straight to onApply or onPaymentRequired.
 */
package com.talsavia.piping.store.theme;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.activeandroid.query.Select;
import com.liulishuo.filedownloader.FileDownloader;
import com.talsavia.piping.store.BaseDownloadableViewHolder;
import com.ss.aris.R;

import indi.shinado.piping.GlobalDefs;
import indi.shinado.piping.addons.console.ConsoleItem;
import indi.shinado.piping.addons.font.ApplyFontEvent;
import indi.shinado.piping.addons.font.FontItem;
import indi.shinado.piping.addons.icons.IconPackItem;
import indi.shinado.piping.addons.keyboard.KeyboardItem;
import indi.shinado.piping.addons.result.ResultTextViewItem;
import indi.shinado.piping.addons.wallpaper.LiveWallpaperItem;
import indi.shinado.piping.downloadable.Downloadable;
import indi.shinado.piping.downloadable.GeneralEntity;
import indi.shinado.piping.downloadable.PayableDownloadable;
import indi.shinado.piping.pipes.SystemInfo;
import indi.shinado.piping.pipes.impl.widget.WidgetDownloadEvent;
import indi.shinado.piping.settings.InternalConfigs;
import indi.shinado.piping.utils.WebsiteUtil;
import indi.shinado.piping.utils.WrapImageLoader;
import indi.shinado.piping.widgets.WidgetItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ThemeDownloadHelper {
    /**
     * showIncludedItems clears and refills this list, and downloadFrom consumes it in order.
     * startDownload on an empty list reaches onApply at once.
     */
    private List<PayableDownloadable> downloads = new ArrayList<>();
    /**
     * The view holder and dialog are created together on the first downloadFrom call and reused
     * for every later item.
     */
    private DialogViewHolder viewHolder;
    private AlertDialog dialog;
    private InternalConfigs configs;

    private Context context;
    private final ThemeItem theme;
    private final Callback callback;

    public ThemeDownloadHelper(Context context, ThemeItem themeItem, Callback callback) {
        this.context = context;
        this.theme = themeItem;
        this.callback = callback;
        configs = new InternalConfigs(context);
    }

    /**
     * If showIncludedItems returns true, the flow continues from its dialog button. Otherwise the
     * theme is applied, or payment is requested, right here.
     */
    public void apply() {
        List<String> list = InternalConfigs.extractValues(theme.getUrl());
        if (!showIncludedItems(list, theme, callback)) {
            if (isAvailable(theme)) {
                callback.onApply(theme);
            } else {
                callback.onPaymentRequired();
            }
        }
    }

    /**
     * Steps through the list by recursing from each completion callback. With 3 items, index 0
     * opens the dialog and shows "(1/3)". Its completion calls index 1, which shows "(2/3)", then
     * index 2 shows "(3/3)". Index 3 takes the else branch, which dismisses the dialog and applies
     * the theme.
     */
    private void downloadFrom(final int index, final ThemeItem theme, final Callback callback) {
        if (index < downloads.size()) {
            PayableDownloadable payableDownloadable = downloads.get(index);

            // The dialog cannot be cancelled, so Stop is the only button that closes it. Stop
            // pauses the file id of every entry in downloads, not only the one in progress.
            if (dialog == null) {
                View customView = LayoutInflater.from(context).inflate(R.layout.dialog_download, null);
                viewHolder = new DialogViewHolder(customView);
                dialog = new AlertDialog.Builder(context)
                        .setTitle(R.string.downloading)
                        .setView(customView)
                        .setCancelable(false)
                        .setPositiveButton(R.string.stop, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                for (PayableDownloadable d : downloads) {
                                    FileDownloader.getImpl().pause(d.fileId);
                                }
                            }
                        }).show();
            }

            // The counter text is the 1-based position over the total, for example "(2/5)" for
            // index 1 of five items.
            viewHolder.showDownload(payableDownloadable, "(" + (index + 1) + "/" + downloads.size() + ")", new BaseDownloadableViewHolder.OnDownloadCompleteListener() {
                @Override
                public void onDownloadComplete(BaseDownloadableViewHolder holder, Downloadable downloadable) {
                    // The next download starts before this item is saved. On the last item, that
                    // means onApply runs before this save.
                    downloadFrom(index + 1, theme, callback);

                    downloadable.save();
                }
            });
        } else {
            if (dialog != null) {
                dialog.dismiss();
            }
            callback.onApply(theme);
        }

    }

    /**
     * Checks availability again, because the dialog button calls this whether it shows GET or a
     * price.
     */
    public void startDownload() {
        if (isAvailable(theme)) {
            downloadFrom(0, theme, callback);
        } else {
            callback.onPaymentRequired();
        }
    }

    /**
     * Returns true only when at least one downloadable was found and the confirm dialog has been
     * shown.
     */
    private boolean showIncludedItems(List<String> list, ThemeItem themeItem, Callback callback) {
        StringBuilder builder = new StringBuilder(context.getString(R.string.this_theme_includes));
        downloads.clear();

        for (String value : list) {
            // Urls are sorted only by extension: .otf or .ttf becomes a font, and .png, .jpg or
            // .jpeg becomes a still wallpaper item. Any other url is skipped without a summary
            // line.
            if (WebsiteUtil.isUrl(value)) {
                if (value.endsWith(".otf") || value.endsWith(".ttf")) {
                    builder.append("· ").append(context.getString(R.string.font)).append("\n");
                    FontItem item = new FontItem();
                    item.url = value;
                    downloads.add(item);
                } else if (value.endsWith(".png") || value.endsWith(".jpg") || value.endsWith(".jpeg")) {
                    builder.append("· ").append(context.getString(R.string.wallpaper)).append("\n");
                    LiveWallpaperItem item = new LiveWallpaperItem();
                    item.url = value;
                    item.preview = value;
                    downloads.add(item);
                }
            } else {
                // A value that is not a url is used as a server id and looked up in the local
                // GeneralEntity table. Ids with no row are skipped.
                GeneralEntity general = new Select().from(GeneralEntity.class).where("sid = ?", value).executeSingle();
                if (general != null) {
                    builder.append("· ").append(general.name);
                    // The type code only picks the label. Any type not listed here continues to
                    // the next value, so it adds no downloadable and no trailing newline.
                    switch (general.type) {
                        case 1:
                            builder.append(" [").append(context.getString(R.string.widgets)).append("]");
                            break;
                        case 7:
                            builder.append(" [").append(context.getString(R.string.keyboard)).append("]");
                            break;
                        case 3:
                            builder.append(" [").append(context.getString(R.string.live_wallpaper)).append("]");
                            break;
                        case 8:
                            builder.append(" [").append(context.getString(R.string.console)).append("]");
                            break;
                        case 9:
                            builder.append(" [").append(context.getString(R.string.result_view)).append("]");
                            break;
                        case 6:
                            builder.append(" [").append(context.getString(R.string.icons)).append("]");
                            break;
                        default:
                            continue;
                    }

                    downloads.add(general.createDownloadable());

                    // pricing must be non-null here. An empty string counts as free and adds no
                    // "(priced)" marker.
                    if (!general.pricing.isEmpty()) {
                        builder.append(" (priced)");
                    }
                    builder.append("\n");
                }
            }
        }

        if (!downloads.isEmpty()) {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.theme_apply_including_items)
                    .setMessage(builder.toString())
                    .setPositiveButton(isAvailable(themeItem) ? "GET" : themeItem.pricing, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startDownload();
                        }
                    })
                    .show();

            return true;
        }
        return false;
    }

    private boolean isAvailable(ThemeItem themeItem) {
        // A theme counts as available when it is free, or when the channel reported by SystemInfo
        // equals the one literal checked here.
        return themeItem.isFree() || "baidu".equals(new SystemInfo(context).getChannel());
    }

    /**
     * Drives the single progress row inside the download dialog. Each showDownload call rebinds
     * the same views and replaces the stored counter text and forwarding listener.
     */
    private class DialogViewHolder extends BaseDownloadableViewHolder {
        private OnDownloadCompleteListener downloadCompleteListener;
        private String text = "";

        DialogViewHolder(View itemView) {
            super(itemView);
        }

        public void showDownload(PayableDownloadable downloadable, String text,
                                 OnDownloadCompleteListener downloadCompleteListener) {
            this.downloadCompleteListener = downloadCompleteListener;
            this.text = text;
            convert(downloadable);
        }

        @Override
        public void convert(PayableDownloadable item) {
            super.convert(item);
            setText(R.id.total_progress_text, text);
            // The download starts as part of binding, so every convert call begins a new transfer.
            download(context, item, false);
            // Sets an inner listener that first applies the finished item to the settings, chosen
            // by its runtime type. It then forwards to the listener given to showDownload, which
            // moves the queue on.
            setOnDownloadCompleteListener(new OnDownloadCompleteListener() {
                @Override
                public void onDownloadComplete(BaseDownloadableViewHolder holder, Downloadable downloadable) {
                    if (downloadable instanceof KeyboardItem) {
                        configs.setKeyboardTheme(((KeyboardItem) downloadable).getName());
                    } else if (downloadable instanceof IconPackItem) {
                        configs.setIconPack(((IconPackItem) downloadable).getPackageName());
                        configs.setIconPackName(((IconPackItem) downloadable).getName());
                    } else if (downloadable instanceof WidgetItem) {
                        configs.setWidgetId(downloadable.getServerId());
                        EventBus.getDefault().post(new WidgetDownloadEvent((WidgetItem) downloadable));
                    } else if (downloadable instanceof ConsoleItem) {
                        configs.setConsoleWallpaper(downloadable.getServerId());
                    } else if (downloadable instanceof ResultTextViewItem) {
                        configs.setResultView(downloadable.getServerId());
                    } else if (downloadable instanceof FontItem) {
                        configs.setFontPath(GlobalDefs.DOWNLOAD_DIR + downloadable.getFileName());
                        // A font item also resets the console font setting to "default", through a
                        // separate InternalConfigs instance.
                        new InternalConfigs(context).setFont("console", "default");
                        EventBus.getDefault().post(new ApplyFontEvent());
                    } else if (downloadable instanceof LiveWallpaperItem) {
                        // Only non-live wallpapers are set as the system bitmap, after the
                        // downloaded file loads. A failed load or an IOException leaves the
                        // wallpaper unchanged. Either way, the forwarding call below still moves
                        // the queue on.
                        if (!((LiveWallpaperItem) downloadable).isLive()) {
                            WrapImageLoader.getInstance().loadImage(GlobalDefs.DOWNLOAD_DIR + downloadable.getFileName(), new WrapImageLoader.OnImageLoadCallback() {
                                @Override
                                public void onLoadFailed() {

                                }

                                @Override
                                public void onLoaded(Bitmap bitmap) {
                                    configs.setWallpaperEnabled(true);
                                    WallpaperManager wallpaperMgr = WallpaperManager.getInstance(context);
                                    try {
                                        wallpaperMgr.setBitmap(bitmap);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }

                    if (downloadCompleteListener != null) {
                        downloadCompleteListener.onDownloadComplete(holder, downloadable);
                    }
                }
            });
        }

        /**
         * Returns true for every index; payment is checked earlier by isAvailable in
         * startDownload.
         */
        @Override
        protected boolean purchase(int index) {
            return true;
        }
    }

    /**
     * onPaymentRequired runs when the theme is not available. onApply runs once nothing is left to
     * download.
     */
    public interface Callback {
        void onPaymentRequired();

        void onApply(ThemeItem item);
    }
}
