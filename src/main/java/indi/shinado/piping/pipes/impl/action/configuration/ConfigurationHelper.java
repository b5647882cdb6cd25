/*
 * Applies launcher settings given as key and value strings, either as a whole JSON object or one
 * key at a time. Each key is saved to InternalConfigs, pushed to the console when the console
 * implements IText, ITick or IWallpaper, and in some cases posted on EventBus for other parts to
 * react. applyConfigJson parses the object, counts its keys and then feeds each key, in sorted
 * order, to applyConfigItem with one shared counting listener. That listener posts a
 * ThemeAppliedEvent once every counted key has reported. applyConfigItem switches on the key:
 * single-character keys select built-in options, and any other key is stored as a typed preference
 * under its own name.
 */
package indi.shinado.piping.pipes.impl.action.configuration;

import android.graphics.Color;

import com.ss.aris.open.console.Console;
import com.ss.aris.open.console.functionality.IText;
import com.ss.aris.open.console.functionality.ITick;
import com.ss.aris.open.console.functionality.IWallpaper;

import indi.shinado.piping.addons.console.ConsoleApplyEvent;
import indi.shinado.piping.addons.console.ConsoleItem;
import indi.shinado.piping.addons.font.ApplyFontEvent;
import indi.shinado.piping.addons.keyboard.KeyboardChangeEvent;
import indi.shinado.piping.addons.result.ResultTextViewItem;
import indi.shinado.piping.addons.result.ResultViewApplyEvent;
import indi.shinado.piping.addons.wallpaper.ApplyWallpaperEvent;
import indi.shinado.piping.addons.wallpaper.LiveWallpaperItem;
import indi.shinado.piping.pipes.impl.widget.WidgetApplyEvent;
import indi.shinado.piping.settings.InternalConfigs;
import indi.shinado.piping.widgets.WidgetItem;

import java.util.Iterator;
import java.util.TreeSet;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigurationHelper {

    /**
     * Parses json and applies each key through applyConfigItem; text that is not a JSON object
     * leaves jObject null, so nothing is applied.
     */
    public static void applyConfigJson(final String json, Console console, InternalConfigs configs){

        JSONObject jObject = null;
        try {
            jObject = new JSONObject(json);
            // An empty "7" turns the wallpaper off here, whatever the console type, while the "7"
            // branch of applyConfigItem does so only for an IWallpaper console.
            if (jObject.has("7")) {
                if (jObject.getString("7").isEmpty()) {
                    configs.setWallpaperEnabled(false);
                }
            }

            // Runs before the keys are counted, so whatever the object holds after this call is
            // both counted and applied; a JSONException from here is logged, but jObject stays set
            // and its keys are still applied.
            InternalConfigs.putMissingDefaults(jObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(jObject != null) {

            Iterator<String> keys = jObject.keys();
            // total counts every key except "dang", since applyConfigItem never reports "dang" to
            // the listener.
            int total = 0;

            while(keys.hasNext()){
                String key = keys.next();

                if(!key.equals("dang"))
                    total++;
            }

            // keys() is called again because the counting loop used up the first iterator.
            Iterator<String> iterator = jObject.keys();

            // The TreeSet applies keys in natural string order, digits before lowercase letters
            // (for example "8", then "a", then "dang"), whatever order keys() returned them in.
            TreeSet<String> treeSet = new TreeSet<>();

            while(iterator.hasNext()){
                treeSet.add(iterator.next());
            }

            // count lives in this one anonymous instance and is shared by every key of the call;
            // when total is 0, as for an object holding only "dang", count never matches and no
            // event is posted.
            final int finalTotal = total;
            ConfiguratePipe.OnConfigSetListener listener = new ConfiguratePipe.OnConfigSetListener() {

                int count = 0;

                @Override
                public void onConfigSet(boolean applied) {
                    count++;
                    // The event fires only if exactly finalTotal callbacks arrive, so each key
                    // reports once, whether it was applied or not.
                    if (count == finalTotal) {
                        // The event carries the whole json text, not a theme name.
                        EventBus.getDefault().post(new ThemeAppliedEvent(json));
                    }
                }
            };
            // For {"8":"#000000","a":"14","dang":"x"}, with nothing added by the defaults, total
            // is 2: "8" reports, then "a" brings count to 2 and posts the event, and "dang" is
            // afterwards stored as a string pref without reporting.
            for(String key:treeSet) {
                try {
                    String value = jObject.getString(key);
                    ConfigurationHelper.applyConfigItem(key, value, console, configs, listener);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Applies one key. The listener may be null.
     */
    public static void applyConfigItem(String key, String value, Console console, InternalConfigs configs, final ConfiguratePipe.OnConfigSetListener listener){
        // Keys are matched exactly; each named branch handles one option, and every other key,
        // "dang" included, falls to the last branch and is stored as a raw preference.
        if("1".equals(key)){
            try {
                // Boolean.parseBoolean does not throw: it returns true only for "true" in any
                // case, so a null or misspelled value stores false. The same holds for every
                // boolean key below.
                boolean needHistory = Boolean.parseBoolean(value);
                configs.setNeedHistory(needHistory);
                if(listener != null)
                    listener.onConfigSet(true);
            } catch (Exception e) {
                e.printStackTrace();
                if(listener != null)
                    listener.onConfigSet(false);
            }

        }else if("2".equals(key)){
            try {
                boolean dragUp = Boolean.parseBoolean(value);
                // true stores drawer position 0 and posts value 1; false stores position 1 and
                // posts value 2, both under event type 1.
                configs.setDrawerPosition(dragUp? 0:1);
                EventBus.getDefault().post(new ChangeConfigurationEvent(1, dragUp? 1 : 2));
                if(listener != null)
                    listener.onConfigSet(true);
            } catch (Exception e) {
                e.printStackTrace();
                if(listener != null)
                    listener.onConfigSet(false);
            }

        } else if("3".equals(key)){
            try {
                boolean enableDrawer = Boolean.parseBoolean(value);
                configs.setDrawerEnabled(enableDrawer);
                // Posted with type 3: value 4 when the drawer is enabled, and 3 when it is
                // disabled.
                EventBus.getDefault().post(new ChangeConfigurationEvent(3, enableDrawer ? 4 : 3));
                if(listener != null)
                    listener.onConfigSet(true);
            } catch (Exception e) {
                e.printStackTrace();
                if(listener != null)
                    listener.onConfigSet(false);
            }

        } else if("4".equals(key)){
            // The literal "reset" stores an empty init text; any other value, empty included, is
            // stored as given.
            if("reset".equals(value))
                configs.setInitText("");
            else
                configs.setInitText(value);
            if(listener != null)
                listener.onConfigSet(true);

        }
        else if("6".equals(key)){
            try {
                configs.setFeedEnabled(Boolean.parseBoolean(value));
                if(listener != null)
                    listener.onConfigSet(true);
            } catch (Exception e) {
                e.printStackTrace();
                if(listener != null)
                    listener.onConfigSet(false);
            }

        } else if ("7".equals(key)) {
            // Only an empty value on an IWallpaper console turns the wallpaper off; a non-empty
            // value changes nothing, yet the key still reports true.
            if (console instanceof IWallpaper) {
                if (value.isEmpty()) {
                    configs.setWallpaperEnabled(false);
                }
            }
            if(listener != null)
                listener.onConfigSet(true);
        } else if("8".equals(key)){
            try {
                // Color.parseColor throws on a bad string, and the listener gets false with nothing
                // saved. A console that is not an IWallpaper has the colour only saved, for the
                // home screen to load.
                int bgColor = Color.parseColor(value);
                configs.setBackgroundColor(bgColor);
                configs.setWallpaperEnabled(false);
                if(console instanceof IWallpaper)
                    ((IWallpaper)console).setBackgroundColor(bgColor);
                if(listener != null)
                    listener.onConfigSet(true);
            } catch (Exception e) {
                e.printStackTrace();
                if(listener != null)
                    listener.onConfigSet(false);
            }

        } else if("9".equals(key)){
            try {
                // A bad colour string fails in Color.parseColor before anything is saved, and the
                // listener gets false; a good one is saved and then set as the console's BASE text
                // colour.
                int textColor = Color.parseColor(value);
                configs.setBaseTextColor(textColor);
                ((IText)console).setTextColor(IText.ColorType.BASE, textColor);
                if(listener != null)
                    listener.onConfigSet(true);
            } catch (Exception e) {
                e.printStackTrace();
                if(listener != null)
                    listener.onConfigSet(false);
            }

        } else if("a".equals(key)){
            try {
                // Only a whole number is accepted: "14" sets size 14, while "14.5" throws, reports
                // false and saves nothing. The console itself is resized only when it is an IText.
                int textSize = Integer.parseInt(value);
                configs.setTextSize(textSize);
                if(console instanceof IText)
                    ((IText)console).setTextSize(textSize);
                if(listener != null)
                    listener.onConfigSet(true);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                if(listener != null)
                    listener.onConfigSet(false);
            }

        }else if("b".equals(key)){

            // Only an IText console can reload the executing string, so on any other console the
            // value is not saved and the key reports false.
            if(console instanceof IText){
                configs.setExecuting(value);
                ((IText)console).reloadExecutingString();
                if(listener != null)
                    listener.onConfigSet(true);
            }else if(listener != null) {
                listener.onConfigSet(false);
            }
        }else if("d".equals(key)){

            // The value is the font file's path; an empty one clears it. A theme's own font file
            // takes the place of the console's built-in font, as a downloaded font does.
            configs.setFontPath(value);
            if(!value.isEmpty())
                configs.setFont("console", "default");
            //Apply a font

            EventBus.getDefault().post(new ApplyFontEvent());
            if(listener != null)
                listener.onConfigSet(true);
        }else if("e".equals(key)){
            try {
                boolean cursorEnabled;
                // A null value toggles the saved cursor state, so an enabled cursor becomes
                // disabled; any other value is parsed like the other booleans.
                if(value == null){
                    cursorEnabled = !configs.isCursorEnabled();
                }else{
                    cursorEnabled = Boolean.parseBoolean(value);
                }
                configs.setCursorEnabled(cursorEnabled);
                // An ITick console starts or stops ticking at once to match the new state; on any
                // other console the setting is only saved.
                if(console instanceof ITick) {
                    if (cursorEnabled) {
                        ((ITick)console).startTicking();
                    } else {
                        ((ITick)console).stopTicking();
                    }
                }
                if(listener != null)
                    listener.onConfigSet(true);
            } catch (Exception e) {
                e.printStackTrace();
                if(listener != null)
                    listener.onConfigSet(false);
            }
        }else if("f".equals(key)){

            // The value is saved and is also shown at once as the console's indicator.
            configs.setUserEmail(value);
            console.setIndicator(value);
            if(listener != null)
                listener.onConfigSet(true);
        }else if("g".equals(key)) {
            try {
                boolean backKeyEnabled = Boolean.parseBoolean(value);
                configs.setBackKeyEnabled(backKeyEnabled);
                if(listener != null)
                    listener.onConfigSet(true);
            } catch (Exception e) {
                e.printStackTrace();
                // Unlike most branches, "g" and "h" also echo the exception message to the
                // console.
                console.input(e.getMessage());
                if(listener != null)
                    listener.onConfigSet(false);
            }

        }else if("h".equals(key)){
            try {
                configs.setNotiClick(Boolean.parseBoolean(value));
                if(listener != null)
                    listener.onConfigSet(true);
            } catch (Exception e) {
                e.printStackTrace();
                console.input(e.getMessage());
                if(listener != null)
                    listener.onConfigSet(false);
            }

        }else if("i".equals(key)){
            if(value != null){
                try {
                    // Colours for "i", "j" and "k" go straight to the console as APP, CONTACT and
                    // PIPE colours and are not saved through configs here; a bad colour is only
                    // logged, and the key still reports true.
                    int textColor = Color.parseColor(value);
                    ((IText)console).setTextColor(IText.ColorType.APP, textColor);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(listener != null)
                    listener.onConfigSet(true);
            }
        }else if("j".equals(key)){
            if(value != null){
                try {
                    int textColor = Color.parseColor(value);
                    ((IText)console).setTextColor(IText.ColorType.CONTACT, textColor);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(listener != null)
                    listener.onConfigSet(true);
            }
        }else if("k".equals(key)){
            if(value != null){
                try {
                    int textColor = Color.parseColor(value);
                    ((IText)console).setTextColor(IText.ColorType.PIPE, textColor);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(listener != null)
                    listener.onConfigSet(true);
            }
        }else if("l".equals(key)){
            try {
                // Parsed as a float, such as "1.5"; a value that is not a number reports false and
                // saves nothing.
                configs.setFolderIconSize(Float.parseFloat(value));
                if(listener != null)
                    listener.onConfigSet(true);
            } catch (NumberFormatException e) {
                if(listener != null)
                    listener.onConfigSet(false);
            }

        }else if("m".equals(key)){
            try {
                configs.setUseFolderIcon(Boolean.parseBoolean(value));
                if(listener != null)
                    listener.onConfigSet(true);
            } catch (Exception e) {
            }

        }else if("n".equals(key)){
            try {
                configs.setDrawerSlidable(Boolean.parseBoolean(value));
                if(listener != null)
                    listener.onConfigSet(true);
            } catch (Exception e) {
            }

        } else if ("o".equals(key)) {
            if (value != null) {
                try {
                    int id = Integer.parseInt(value);
                    int current = configs.getInputMethod();
                    // The id is saved and a KeyboardChangeEvent is posted only when it differs
                    // from the stored id, so applying the stored id again changes nothing and just
                    // reports true.
                    if (id != current) {
                        configs.setInputMethod(id);
                        EventBus.getDefault().post(new KeyboardChangeEvent());
                    }
                    if (listener != null)
                        listener.onConfigSet(true);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    if (listener != null)
                        listener.onConfigSet(false);
                }
            }


        } else{
            /*apply styles*/
            try {
                // Whole-number values are stored as int prefs under the key itself; anything
                // parseInt rejects, such as "1.5" or "true", goes to the catch. The match there is
                // case-sensitive, so "TRUE" ends up stored as a string.
                int id = Integer.parseInt(value);
                configs.setIntPref(key, id);
                if("widgetId".equals(key)){
                    // Each of these keys names an item id: the item is looked up by that id and
                    // posted in its apply event, so {"widgetId":"5"} stores 5 and posts a
                    // WidgetApplyEvent for item 5.
                    WidgetItem item = new WidgetItem().getById(id);
                    EventBus.getDefault().post(new WidgetApplyEvent(item));

                }else if("console_wallpaper".equals(key)){
                    ConsoleItem item = new ConsoleItem().getById(id);
                    EventBus.getDefault().post(new ConsoleApplyEvent(item));

                }else if("resultView".equals(key)){
                    ResultTextViewItem item = new ResultTextViewItem().getById(id);
                    EventBus.getDefault().post(new ResultViewApplyEvent(item));
                }else if("consoleLwId".equals(key)){
                    // The live wallpaper keys post no item, only the wallpaper type, after the id
                    // has been saved.
                    EventBus.getDefault().post(new ApplyWallpaperEvent(null, LiveWallpaperItem.TYPE_CONSOLE));
                }else if("appliedLwId".equals(key)){
                    EventBus.getDefault().post(new ApplyWallpaperEvent(null, LiveWallpaperItem.TYPE_WALLPAPER));
                }

            } catch (NumberFormatException e) {
                e.printStackTrace();
                // A value that is not an int is stored as a boolean when it is "true" or "false",
                // and as a string otherwise.
                if ("true".equals(value) || "false".equals(value))
                    configs.setBooleanPref(key, Boolean.parseBoolean(value));
                else
                    configs.setStringPref(key, value);
            }
            // "dang" is not counted in applyConfigJson's total, so it does not report
            if(listener != null && !"dang".equals(key))
                listener.onConfigSet(true);
        }
    }
}
