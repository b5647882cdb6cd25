/*
 * Fragment base offering debug logging tagged with the subclass name, short toasts, and a
 * destroyed flag set once its view is torn down.
 */
package com.ss.common.base;

import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Toast;

public abstract class BaseFragment extends Fragment {

    protected boolean destroyed = false;

    protected void log(String msg) {
        Log.d(getClass().getSimpleName(), msg);
    }

    protected void showMessage(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nothing here resets the flag, so it stays true even if the view is created again.
        destroyed = true;
    }
}
