// Stand-in for ActiveAndroid's entry point: opens the app's one SQLite database.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public final class ActiveAndroid {

    /**
     * Fixed here; ActiveAndroid reads the name from the AA_DB_NAME manifest entry.
     */
    private static final String DATABASE_NAME = "aris.db";

    private static SQLiteDatabase database;

    private ActiveAndroid() {
    }

    /** Opens (or creates) the database; tables are made when each model is first used. */
    public static synchronized void initialize(Context context) {
        String path = context.getDatabasePath(DATABASE_NAME).getPath();
        if (database != null && database.isOpen() && database.getPath().equals(path)) {
            return;
        }
        if (database != null) {
            database.close();
        }
        database = context.getApplicationContext()
                .openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        Tables.forget();
    }

    static synchronized SQLiteDatabase database() {
        if (database == null) {
            throw new IllegalStateException("ActiveAndroid.initialize(Context) was not called");
        }
        return database;
    }
}
