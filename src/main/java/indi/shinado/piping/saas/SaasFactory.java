/*
 * Passes each request for a query, object or file straight to LocalCloud, so code using this
 * factory works on whatever LocalCloud stores, through the returned interfaces; context, table and
 * file arguments go through unchanged.
 */
package indi.shinado.piping.saas;

import android.content.Context;

import indi.shinado.piping.saas.local.LocalCloud;

/**
 * Hands out the cloud backend's queries, objects and files.
 */
public class SaasFactory {

    public static IQuery getQuery(Context context, String table) {
        return LocalCloud.getQuery(context, table);
    }

    public static ISObject createObject(Context context, String table) {
        return LocalCloud.createObject(context, table);
    }

    public static ISFile createFile(Context context, String name, byte[] data) {
        return LocalCloud.createFile(context, name, data);
    }
}
