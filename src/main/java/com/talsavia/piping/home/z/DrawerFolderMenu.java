/*
 * A folder menu shown in an overlay drawer from the MenuDrawer library. The constructor inflates
 * the drawer into the activity's R.id.drawer frame, replacing whatever that frame held. It also
 * listens for drawer state changes, forwarding them to an optional slide listener and leaving
 * remove mode. The remaining methods open, toggle, close or reposition that drawer, the last
 * through reflection.
 */
package com.talsavia.piping.home.z;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.talsavia.piping.application.ApplicationBaseAdapter;
import com.ss.aris.R;
import com.ss.aris.open.pipes.entity.Pipe;

import indi.shinado.piping.addons.folder.Slideable;
import indi.shinado.piping.core.AbsPipeManager;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.OverlayDrawer;
import net.simonvt.menudrawer.Position;

import java.lang.reflect.Method;

public class DrawerFolderMenu extends BaseFolderMenu implements Slideable{

    private OverlayDrawer drawer;
    private OnSlideStatusChangeListener slideListener;

    public DrawerFolderMenu(Activity activity, AbsPipeManager pipeManager) {
        super(activity, pipeManager);
        this.activity = activity;

        ViewGroup frameLayout = activity.findViewById(R.id.drawer);
        drawer = (OverlayDrawer) LayoutInflater.from(activity)
                .inflate(R.layout.layout_drawer, frameLayout, false);

        // Earlier children of the frame are removed before the drawer is added, so building the
        // menu again still leaves a single drawer.
        frameLayout.removeAllViews();
        frameLayout.addView(drawer);

        drawer.setOnDrawerStateChangeListener(new MenuDrawer.OnDrawerStateChangeListener() {
            @Override
            public void onDrawerSlide(float openRatio, int offsetPixels) {

            }

            @Override
            public void onDrawerStateChange(int from, int to) {
                // The slide listener may be set only after construction; until then, state changes
                // only serve to leave remove mode.
                if(slideListener != null) {
                    slideListener.onSlideStatusChanged(from, to);
                }

                //leave remove mode whenever the drawer state changes
                ApplicationBaseAdapter adapter = (ApplicationBaseAdapter) DrawerFolderMenu.this.adapter;
                if(adapter.getRemoveMode()){
                    adapter.disableRemoveMode();
                }
            }
        });
    }

    public void setOnSlideStatusChangeListener(OnSlideStatusChangeListener listener) {
        this.slideListener = listener;
    }

    @Override
    public void setContentBackground(int color) {
        activity.findViewById(R.id.mdContent).setBackgroundColor(color);
    }

    @Override
    protected void onPipeAdded(Pipe pipe) {
        super.onPipeAdded(pipe);

        // Each added pipe opens the menu with animation.
        drawer.openMenu(true);
    }

    @Override
    public void setDrawerOnRight(boolean right) {
        // Any value other than true places the drawer on the left.
        if(right) {
            setPosition(Position.RIGHT);
        }else{
            setPosition(Position.LEFT);
        }
    }

    // MenuDrawer 3.0.6 keeps setPosition private.
    private void setPosition(Position position) {
        // On any failure the stack trace is printed and the drawer keeps its current side.
        try {
            Method method = MenuDrawer.class.getDeclaredMethod("setPosition", Position.class);
            method.setAccessible(true);
            method.invoke(drawer, position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setSlideEnabled(boolean enable) {
        super.setSlideEnabled(enable);
        // The drawer itself is enabled or disabled along with the base class state, so touches on
        // it follow the same flag.
        drawer.setEnabled(enable);
    }

    @Override
    protected RecyclerView getRecyclerView() {
        return activity.findViewById(R.id.menus);
    }

    @Override
    public void openDrawer() {
        // Toggles, so calling this on an open drawer closes it.
        drawer.toggleMenu(true);
    }

    @Override
    public boolean collapse() {
        // Any state other than closed, including a drawer still moving, is closed with animation
        // and reported as true.
        if (drawer.getDrawerState() == MenuDrawer.STATE_CLOSED) {
            return false;
        }
        drawer.closeMenu(true);
        return true;
    }

    @Override
    public void onHide() {

    }

    @Override
    public int getWidgetContainerId() {
        return R.id.contentWidgetHolder;
    }

    @Override
    public int getWidgetEditorId() {
        return R.id.contentWidgetEditable;
    }
}
