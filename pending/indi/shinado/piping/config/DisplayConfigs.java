package indi.shinado.piping.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.ss.aris.open.console.functionality.ITextAris;

/**
 * Reads display settings from the private "display" preferences, giving a default when a key is
 * unset.
 */
public class DisplayConfigs {
	private SharedPreferences prefs;

	public DisplayConfigs(Context context){
		prefs = context.getSharedPreferences("display", Context.MODE_PRIVATE);
	}

	public float getTextSize(){
		return prefs.getFloat("text_size", 11f);
	}

	/**
	 * Each level has its own key, so "consolePadding2" and "consolePadding3" are stored apart.
	 */
	public int getConsolePadding(int level){
		return prefs.getInt("consolePadding" + level, 4);
	}

	public int getTextColor(ITextAris.ColorType type){
		int color;
		// The key uses the enum name, so renaming a ColorType constant drops its stored colour.
		String key = "textColor_" + type.name();
		switch (type){
			case APP:
				color = prefs.getInt(key, Color.parseColor("#69985f"));
				break;
			case CONTACT:
				color = prefs.getInt(key, Color.parseColor("#c8504a"));
				break;
			case PIPE:
				color = prefs.getInt(key, Color.parseColor("#5F8B98"));
				break;
			default:
				color = prefs.getInt(key, Color.WHITE);
				break;
		}
		return color;
	}

	public String getFont(String key){
		// Only the "console" key defaults to Consolas; any other key defaults to "future".
		return prefs.getString("font_" + key, "console".equals(key) ? "Consolas" : "future");
	}

	public int getConsoleMargin(int level){
		return prefs.getInt("consoleMargin" + level, 0);
	}
}
