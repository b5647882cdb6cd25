package general;

import android.content.Context;

import indi.shinado.piping.GlobalDefs;

import java.io.File;

/**
 * Set up once when the app starts: the folder that add-ons are downloaded into.
 */
public class Setting {

    public static void init(Context context) {
        // Creates any missing parent folders; the false returned when the folder already exists is
        // ignored.
        new File(GlobalDefs.APP_ROOT).mkdirs();
    }
}
