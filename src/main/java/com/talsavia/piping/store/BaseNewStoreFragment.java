/*
 * Store fragment base that adds nothing to BaseFragment.
 */
package com.talsavia.piping.store;

import com.ss.common.base.BaseFragment;

public class BaseNewStoreFragment extends BaseFragment {

}
