/*
 * Wraps the Universal Image Loader singleton in a lazily made singleton of its own, so the library
 * is set up once, with its default configuration on the application context, before any image is
 * asked for. The two displayImage forms load a uri straight into a view, the second showing one
 * placeholder both while loading and on failure. loadImage fetches a bitmap with no view and turns
 * the library's listener into the two-method callback below.
 */
package indi.shinado.piping.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.ss.common.DefaultApplication;

/**
 * Loads images from the web, files, assets ("assets://…") and drawables ("drawable://<id>"),
 * through Universal Image Loader.
 */
public class WrapImageLoader {

    /**
     * Made by the first getInstance call and reused after that.
     */
    private static WrapImageLoader instance;
    private final ImageLoader loader = ImageLoader.getInstance();

    private WrapImageLoader() {
        // Skips init when the shared library loader already has a configuration, for example one
        // set up elsewhere in the app.
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(DefaultApplication.getContext()));
        }
    }

    public static WrapImageLoader getInstance() {
        if (instance == null) {
            instance = new WrapImageLoader();
        }
        return instance;
    }

    public void displayImage(String uri, ImageView imageView) {
        loader.displayImage(uri, imageView);
    }

    public void displayImage(String uri, int placeholder, ImageView imageView) {
        // The same resource id serves as the image while loading and as the image after a failed
        // load.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholder)
                .showImageOnFail(placeholder)
                .build();
        loader.displayImage(uri, imageView, options);
    }

    public void loadImage(String uri, final OnImageLoadCallback callback) {
        // Only completion and failure are passed on; a cancelled load calls neither method of the
        // callback.
        loader.loadImage(uri, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                callback.onLoaded(loadedImage);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                callback.onLoadFailed();
            }
        });
    }

    public interface OnImageLoadCallback {
        void onLoaded(Bitmap bitmap);

        void onLoadFailed();
    }
}
