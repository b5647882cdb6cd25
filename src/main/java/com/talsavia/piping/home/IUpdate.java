/*
 * Declares only a nested callback that receives a required update's version name, version code,
 * details and link.
 */
package com.talsavia.piping.home;

public interface IUpdate {
    interface OnUpdateRequiredListener{
        void onUpdateRequired(String version, int code, String details, String url);
    }
}
