/*
 * Shows a short scene: an icon fades in over 1600 ms, and when the fade ends, a text view
 * auto-types "Coming soon...". Views found by id are memoized in viewCache, which onDestroyView
 * clears so that a recreated view hierarchy isn't served references from the old one.
 */
package com.talsavia.piping.about;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.talsavia.piping.home.z.AutoTypeTextView;
import com.ss.aris.R;
import com.ss.common.base.BaseFragment;

import java.util.HashMap;

public final class PostCreditSceneFragment extends BaseFragment {
    /**
     * Raw map from boxed view id to the View found for it; created lazily on first lookup.
     */
    private HashMap viewCache;

    // Finds a view of this fragment by id and keeps it for later lookups
    public View getViewById(int id) {
        if(this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View cached = (View)this.viewCache.get(Integer.valueOf(id));
        View result = cached;
        // A null stored by an earlier failed search also lands here, so that id is searched again.
        if(cached == null) {
            View root = this.getView();
            // Before onCreateView or after the view is destroyed there is no root, so null is
            // returned and nothing is cached.
            if(root == null) {
                result = null;
            } else {
                cached = root.findViewById(id);
                this.viewCache.put(Integer.valueOf(id), cached);
                result = cached;
            }
        }

        return result;
    }

    public void clearViewCache() {
        if(this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to its
        // container.
        return inflater != null?inflater.inflate(R.layout.fragment_post_credit_scene, container, false):null;
    }

    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AlphaAnimation fadeIn = new AlphaAnimation(0.0F, 1.0F);
        fadeIn.setDuration(1600L);
        this.getViewById(talsavia.indi.piping.R.id.berris_icon).startAnimation(fadeIn);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            // Runs once the 1600 ms fade finishes; the berris_text view must be an
            // AutoTypeTextView for the cast to succeed.
            public void onAnimationEnd(Animation animation) {
                ((AutoTypeTextView)PostCreditSceneFragment.this.getViewById(talsavia.indi.piping.R.id.berris_text)).autoType("Coming soon...");
            }

            public void onAnimationRepeat(Animation animation) {

            }

            public void onAnimationStart(Animation animation) {
            }
        });

    }
}
