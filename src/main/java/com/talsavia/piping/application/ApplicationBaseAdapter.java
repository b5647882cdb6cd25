/*
 * Binds launcher-style app cells, each a label plus an icon, for a draggable list of pipes. Its
 * setters restyle every cell by changing a field and rebinding. Icons come from an optional cache
 * keyed by pipe and fall back to the pipe drawing its own icon. A remove mode shows a per-cell
 * remove button whose clicks are routed through the adapter's child click listener.
 */
package com.talsavia.piping.application;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talsavia.piping.utils.DisplayUtil;
import com.ss.aris.R;
import com.ss.aris.open.icons.FolderItemLayout;
import com.ss.aris.open.pipes.entity.Pipe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ApplicationBaseAdapter extends BaseItemDraggableAdapter<Pipe, BaseViewHolder> {
    private int textColor = Color.WHITE;
    private float iconScale = 1f;
    private float iconSize = 60;
    /**
     * Negative means keep the layout's text size, because convert applies only positive values.
     */
    private float textSize = -1;
    private HashMap<Pipe, Drawable> iconCache = new HashMap<>();
    private boolean removeMode = false;
    private boolean labelVisible = true;

    ApplicationBaseAdapter(Context context, List<Pipe> apps) {
        super(R.layout.item_app, apps);
        // The list constructor sizes icons at 32 dp and the empty one at 64 dp. The size matters
        // only when a non-default scale is set.
        iconSize = DisplayUtil.dpToPx(context, 32);
    }

    public ApplicationBaseAdapter(Context context) {
        super(R.layout.item_app, new ArrayList<>());
        iconSize = DisplayUtil.dpToPx(context, 64);
    }

    private void loadIcon(Pipe pipe, FolderItemLayout iconLayout){
        Drawable drawable = iconCache.get(pipe);
        if (drawable != null){
            ImageView iconView = iconLayout.getIconView();
            if (iconView != null){
                iconView.setImageDrawable(drawable);
            }
        } else {
            pipe.displayIcon(iconLayout);
        }
    }


    public void setTextSize(float size){
        textSize = size;
        notifyDataSetChanged();
    }


    @Override
    protected void convert(BaseViewHolder holder, Pipe pipe) {
        TextView textView = holder.getView(R.id.label);
        textView.setText(pipe.getDisplayName().replace("$", ""));
        if (textSize > 0){
            textView.setTextSize(textSize);
        }
        textView.setTextColor(textColor);
        textView.setVisibility(labelVisible ? View.VISIBLE : View.GONE);


        // At scale 1 the layout's own icon size is kept. Otherwise, for example, an iconSize of 64
        // px at scale 0.8 gives (int) 51.2 = 51 px for both sides.
        if (iconScale != 1f){
            FolderItemLayout iconGroup = holder.getView(R.id.icon_group);
            ViewGroup.LayoutParams lp = iconGroup.getLayoutParams();
            lp.width = (int) (iconSize * iconScale);
            lp.height = (int) (iconSize * iconScale);
            iconGroup.setLayoutParams(lp);
        }

        loadIcon(pipe, holder.getView(R.id.icon_group));
        holder.setVisible(R.id.btn_remove, removeMode);
        holder.addOnClickListener(R.id.btn_remove);
    }

    void setIconCache(HashMap<Pipe, Drawable> icons){
        // The given map is kept by reference, so entries the caller adds later show up on the next
        // bind.
        this.iconCache = icons;
    }

    public void setIconScale(float scale){
        this.iconScale = scale;
        notifyDataSetChanged();
    }

    public void setLabelVisible(boolean labelVisible) {
        // This setter does not rebind, so the change shows as cells are next bound.
        this.labelVisible = labelVisible;
    }

    public void enableRemoveMode(){
        removeMode = true;
        notifyDataSetChanged();
    }

    public void disableRemoveMode(){
        removeMode = false;
        notifyDataSetChanged();
    }

    public boolean getRemoveMode(){
        return removeMode;
    }
}
