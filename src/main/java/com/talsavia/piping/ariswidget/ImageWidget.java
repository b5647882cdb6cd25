/*
 * Builds the view for an image widget: the value is parsed as a PRI, the image at its executable
 * part is loaded into a wrap-content ImageView, and if its action parses into a ShareIntent,
 * tapping the image starts that intent.
 */
package com.talsavia.piping.ariswidget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ss.aris.open.pipes.impl.ShareIntent;
import com.ss.aris.open.pipes.pri.PRI;
import com.ss.aris.open.widget.ArisWidget;
import indi.shinado.piping.utils.WrapImageLoader;

public class ImageWidget extends ArisWidget {
    public ImageWidget() {
    }

    @Override
    public View getView(ViewGroup parent, String value) {
        PRI pri = PRI.parse(value);
        String url = pri.getExecutable();
        ImageView imageView = new ImageView(this.context, null);
        // The view takes the size of the loaded image.
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        WrapImageLoader.getInstance().displayImage(url, imageView);
        ShareIntent shareIntent = ShareIntent.from(pri.getAction());
        // When ShareIntent.from returns null for the action, the image gets no click listener and
        // just displays.
        if(shareIntent != null) {
            imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ImageWidget.this.context.startActivity(shareIntent.toIntent());
                }
            });
        }

        return imageView;
    }
}
