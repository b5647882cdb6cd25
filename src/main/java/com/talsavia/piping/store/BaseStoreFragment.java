/*
 * Store fragment base that sets isViewDestroyed once its view is torn down, so subclasses can
 * check it.
 */
package com.talsavia.piping.store;

import com.ss.common.base.BaseFragment;

public class BaseStoreFragment extends BaseFragment {

    protected boolean isViewDestroyed = false;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isViewDestroyed = true;
    }
}
