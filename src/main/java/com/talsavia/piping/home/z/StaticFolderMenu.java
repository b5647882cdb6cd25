/*
 * Sets up a folder menu that replaces everything inside the activity's drawer with one flat
 * layout, and gives the base menu its list and widget view ids. The constructor runs the base
 * setup first and then swaps the drawer's children, so the activity's content must already contain
 * the drawer view.
 */
package com.talsavia.piping.home.z;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ss.aris.R;

import indi.shinado.piping.core.AbsPipeManager;

public class StaticFolderMenu extends BaseFolderMenu {

    private LinearLayout flatLayout;

    public StaticFolderMenu(Activity activity, AbsPipeManager manager) {
        super(activity, manager);
        ViewGroup parent = activity.findViewById(R.id.drawer);
        // Inflating with the drawer as parent but without attaching gives the layout the drawer's
        // params; it is added only after the old children are removed.
        flatLayout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.layout_drawer_flat, parent, false);
        parent.removeAllViews();
        parent.addView(flatLayout);
    }

    @Override
    public void setSelectedIndex(int index) {

    }

    @SuppressLint("WrongConstant")
    @Override
    public void setLayoutRtl(boolean isRtl) {
        // setLayoutDirection exists only from API 17, so older devices keep their current
        // direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            flatLayout.setLayoutDirection(isRtl ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        }
    }

    @Override
    protected RecyclerView getRecyclerView() {
        // Looked up from the activity on every call, not cached.
        return activity.findViewById(R.id.menus);
    }

    @Override
    public void onHide() {

    }

    @Override
    public int getWidgetContainerId() {
        return R.id.homeWidgetHolder;
    }

    @Override
    public int getWidgetEditorId() {
        return R.id.homeWidgetEditable;
    }
}
