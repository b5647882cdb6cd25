/*
 * Action pipe that asks the console for contact-read, contact-write and call-phone permissions
 * and, if they are granted, adds a new ContactPipe under this app's package. The executed item is
 * removed right after the request is issued, before the result arrives, so it is gone whether or
 * not permission is granted.
 */
package com.ss.berris.pipes;

import android.Manifest;

import com.ss.aris.open.console.impl.PermissionCallback;
import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.action.GhostActionPipe;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.util.Logger;
import com.ss.aris.R;

import indi.shinado.piping.core.PipeManager;
import indi.shinado.piping.pipes.impl.search.ContactPipe;

@Deprecated
public class EnableContactPipe extends GhostActionPipe {

    public EnableContactPipe(int id) {
        super(id);
    }


    private BasePipe getContactPipe() {
        return new ContactPipe(1);
    }

    private void loadContactPipe(){
        Logger.d("DefaultLauncher", "loadContactPipe");
        BasePipe pipe = getContactPipe();
        // The loaded listener is empty, so nothing here reacts when contacts finish loading.
        getPipeManager().addNewPipe(pipe, context.getPackageName(), new BasePipe.OnItemsLoadedListener() {
            @Override
            public void onItemsLoaded(BasePipe basePipe, int loadFlag) {
            }
        });
    }

    @Override
    protected void doExecute(final Pipe item, OutputCallback callback) {
        console.requestPermission(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.CALL_PHONE}, new PermissionCallback() {
            @Override
            public void onPermissionResult(boolean grantedOrNot, boolean askAgain) {
                Logger.d("DefaultLauncher", "permissionGranted? " + grantedOrNot);
                // A denial, whether or not askAgain is set, only logs.
                if(grantedOrNot) {
                    loadContactPipe();
                }
            }
        });

        ((PipeManager) getPipeManager()).removePipe(item);
    }

    @Override
    public String getDisplayName() {
        return context.getString(R.string.p_enable_contact);
    }

}
