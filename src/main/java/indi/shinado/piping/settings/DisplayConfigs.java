/*
 * Reads display settings from the private "display" preferences file: fonts per domain, text size,
 * console margins and padding per index, and text colors per IText.ColorType. Each getter returns
 * the stored value when its key exists and a built-in default otherwise. The class only reads;
 * nothing here writes to the file.
 */
package indi.shinado.piping.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.ss.aris.open.console.functionality.IText;

public class DisplayConfigs {

    private SharedPreferences prefs;

    public DisplayConfigs(Context context){
        prefs = context.getSharedPreferences("display", Context.MODE_PRIVATE);
    }

    public String getFontName(String domain){
        // The key is "font_" plus the domain. The domain "console" falls back to "Consolas" and
        // every other domain falls back to "future".
        return prefs.getString("font_" + domain, "console".equals(domain)? "Consolas" : "future");
    }

    public float getTextSize() {
        return prefs.getFloat("text_size", 11);
    }

    public int getConsoleMargin(int id){
        return prefs.getInt("consoleMargin" + id, 0);
    }

    public int getConsolePadding(int id){
        // Any index with no stored value gets padding 4, while margins for the same index fall
        // back to 0.
        return prefs.getInt("consolePadding" + id, 4);
    }

    public int getTextColor(IText.ColorType colorType){
        String key = "textColor_" + colorType.name();
        // Stored values win; the switch only picks the fallback color per type.
        switch (colorType){
            case BASE:
                // BASE and the default branch both fall back to opaque white, so a type with no
                // case of its own also gets white.
                return prefs.getInt(key, Color.WHITE);
            case PIPE:
                return prefs.getInt(key, Color.parseColor("#5F8B98"));
            case APP:
                return prefs.getInt(key, Color.parseColor("#69985f"));
            case CONTACT:
                return prefs.getInt(key, Color.parseColor("#c8504a"));
            default:
                return prefs.getInt(key, Color.WHITE);
        }
    }

}
