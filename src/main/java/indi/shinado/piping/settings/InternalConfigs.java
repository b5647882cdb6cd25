/*
 * Stores the launcher's console settings in the private "piping" preferences file and renders them
 * as JSON or as text dumps. Colors, text size, fonts and console margins and paddings use layered
 * fallbacks: a key in "piping" wins, then the same key read through DisplayConfigs from the
 * "display" file, then a hard-coded default. Setters write only to "piping", so once a value is
 * saved there it hides the display value. The history flag is kept in Configurations rather than
 * in prefs. toJsonObject and buildDefaultJson build nearly the same key set, one from live values
 * and one from literals, and extractValues and putMissingDefaults operate on JSON of that shape.
 */
package indi.shinado.piping.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;

import com.ss.aris.open.console.functionality.IText;
import com.ss.aris.open.pipes.configs.Configurations;

import indi.shinado.piping.pipes.SystemInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InternalConfigs {

    private Context context;
    /**
     * Holds the history and alias flags used by getHistoryEnabled, setNeedHistory, setBooleanPref
     * and getDisplayHint, so those values never touch the "piping" prefs.
     */
    private Configurations configs;
    private SharedPreferences prefs;
    /**
     * Second fallback layer, reading the "display" file, for colors, text size, fonts, margins and
     * paddings.
     */
    private DisplayConfigs displayConfigs;


    /**
     * Opaque black. It is the background fallback in getBackgroundColor and the "8" value in
     * buildDefaultJson.
     */
    private static final int defaultBackground = Color.parseColor("#000000");

    /**
     * The five keys that putMissingDefaults fills with -1 and that extractValues reads first, in
     * this order.
     */
    private static String[] persistedKeys = new String[] {
            "widgetId", "console_wallpaper", "consoleLwId", "appliedLwId", "resultView"
    };

    /**
     * Fixed once per instance in the constructor. It only decides which built-in init text
     * getInitText falls back to.
     */
    private boolean useAlternateTitle = false;

    public InternalConfigs(Context context){
        this.context = context;
        prefs = context.getSharedPreferences("piping", Context.MODE_PRIVATE);
        configs = new Configurations(context);
        displayConfigs = new DisplayConfigs(context);

        // Odd seeds select the short title, negative ones included, since -3 % 2 is -1, which is
        // not 0. Even seeds select the long boot banner.
        useAlternateTitle = new SystemInfo(context).getSeed() % 2 != 0;
    }

    // hex address of the given slot, 8 bytes apart from the base
    private String formatAddress(long base, int offset){
        // For example, offset 3 adds 24 to the base. The product is computed as an int and then
        // widened for the long addition.
        return Long.toHexString(base + offset * 8);
    }

    /**
     * Mutates the given object in place. Each persisted key that is absent gets -1, and keys
     * already present keep their values. A JSONException on one key is printed, and the loop moves
     * on to the next key.
     */
    public static void putMissingDefaults(JSONObject object){
        for(String key : persistedKeys){
            try {
                if(!object.has(key)){
                    object.put(key, -1);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isShowKeyboardOnResume() {
        return prefs.getBoolean("showKeyboardOnResume", true);
    }

    public boolean isGesture() {
        return prefs.getBoolean("gesture", true);
    }

    public int getKeyboardStyle() {
        return prefs.getInt("keyboardStyle", 1);
    }

    public int getKeyboardVibration() {
        return prefs.getInt("keyboardVibration", 1);
    }

    public void setKeyboardTheme(String name) {
        prefs.edit().putString("keyboardTheme", name).apply();
    }

    public String getKeyboardTheme() {
        return prefs.getString("keyboardTheme", "");
    }

    public boolean isImsoCool() {
        return prefs.getBoolean("ImsoCool", false);
    }

    public int getClickableFeedStyle() {
        return prefs.getInt("clickableFeedStyle", 1);
    }

    public int getKeyboardBackground() {
        return prefs.getInt("keyboardBackground", 0);
    }

    public boolean isStatusBarHidden() {
        return prefs.getBoolean("statusBarHidden", false);
    }

    public int getUpdateCheckCat() {
        return prefs.getInt("update_check_cat", 0);
    }

    public long getLastUpdateCheckTime() {
        return prefs.getLong("lastUpdateCheckTime", 0);
    }

    public void setLastUpdateCheckTime(long millSecond) {
        prefs.edit().putLong("lastUpdateCheckTime", millSecond).apply();
    }

    public void setIconPackName(String iconPackName) {
        prefs.edit().putString("iconPackName", iconPackName).apply();
    }

    public String getIconPackName() {
        return prefs.getString("iconPackName", "");
    }

    public void setIconPack(String iconPack) {
        prefs.edit().putString("iconPack", iconPack).apply();
    }

    public String getIconPack() {
        return prefs.getString("iconPack", "");
    }

    public boolean isDotAsConnection() {
        return prefs.getBoolean("dot_as_connection", false);
    }

    /**
     * Snapshot of the live settings, mostly under single-character keys shared with
     * buildDefaultJson. All puts sit in one try block, so the first JSONException skips every
     * later key and the partly filled object is still returned.
     */
    public JSONObject toJsonObject(){
        JSONObject object = new JSONObject();
        try {
            object.put("4", getInitText().replaceAll("\"", "\\\""));
            object.put("8", toHexColor(getBackgroundColor()));
            object.put("9", toHexColor(getDefaultTextColor()));
            // The cast truncates before the value becomes a string: a stored size of 11.5 is
            // written as "11".
            object.put("a", "" + (int)getTextSize());
            object.put("b", getExecuting());
            object.put("d", getFontPath());
            // When no email is stored, getUserEmail returns null; org.json's put with a null value
            // removes the mapping, so "f" is then absent.
            object.put("f", getUserEmail());
            object.put("i", toHexColor(getTextColor(IText.ColorType.APP)));
            object.put("j", toHexColor(getTextColor(IText.ColorType.CONTACT)));
            object.put("k", toHexColor(getTextColor(IText.ColorType.PIPE)));
            object.put("l", getFolderIconSize());
            object.put("m", isUseFolderIcon());
            object.put("n", isDrawerSlidable());
            object.put("o", getInputMethod());
            object.put("statusBarHidden", prefs.getBoolean("statusBarHidden", false));
            object.put("keyboardStyle", prefs.getInt("keyboardStyle", 1));
            object.put("keyboardBackground", prefs.getInt("keyboardBackground", 0));

            object.put("console_wallpaper", getConsoleWallpaper());
            object.put("widgetId", getWidgetId());
            object.put("consoleLwId", getConsoleLwId());
            object.put("appliedLwId", getAppliedLwId());

            object.put("console_out", getConsoleOut());
            object.put("executing", getExecuting());
            object.put("system_output", getSystemOutput());
            object.put("clickableFeedStyle", getClickableFeedStyle());
            object.put("feed_format", getFeedFormat());

            // Covers indices 0 to 3. Each value resolves through getConsoleMargin or
            // getConsolePadding, including their DisplayConfigs fallbacks.
            for(int i = 0; i < 4; i++){
                object.put("consoleMargin" + i, getConsoleMargin(i));
                object.put("consolePadding" + i, getConsolePadding(i));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Returns the same keys as toJsonObject except "f", filled with literals. Here "l", "m", "n"
     * and "o" are strings, whereas toJsonObject stores a number, booleans and an int, so readers
     * must accept both forms. The init text is always the long banner, whatever useAlternateTitle
     * holds.
     */
    public String buildDefaultJson(){
        JSONObject object = new JSONObject();
        try {
            object.put("4", "wsp_stp_auth_build.bui\nAccount:******\nPassword:***************\nAccess granted//\nLoading configurations...\nLoading variables...\nLoading system config...\nInitializing Protocol Aris...//\nInitialization completed.\nAris Console version #ver");
            object.put("8", toHexColor(defaultBackground));
            object.put("9", toHexColor(Color.WHITE));
            object.put("a", "11");
            object.put("b", "<font color='#8B76AA'>$s</font>");
            object.put("d", "");
            object.put("i", "#69985f");
            object.put("j", "#c8504a");
            object.put("k", "#5F8B98");
            object.put("l", "0.4");
            object.put("m", "false");
            object.put("n", "true");
            object.put("o", "0");
            object.put("statusBarHidden", false);
            object.put("keyboardStyle", 1);
            object.put("keyboardBackground", 0);

            object.put("console_wallpaper", -1);
            // widgetId defaults to 0 here, while the other three persisted ids default to -1.
            object.put("widgetId", 0);
            object.put("consoleLwId", -1);
            object.put("appliedLwId", -1);

            object.put("console_out", "<font color='#C8504A'>$t </font> <font color='#AE7832'>console</font>.execute -> ");
            object.put("executing", "<font color='#8B76AA'>$s</font>");
            object.put("system_output", "");
            object.put("clickableFeedStyle", 1);
            object.put("feed_format", "[<font color='#ffdb4c'>$t</font>|<font color='#7AF9FB'>msg</font>] $h:$s");

            for(int i = 0; i < 4; i++){
                // Margins are 4 in this template, whereas getConsoleMargin falls back to 0 when
                // neither prefs file has a value.
                object.put("consoleMargin" + i, 4);
                object.put("consolePadding" + i, 4);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Collects the persisted keys' values in array order, then "d", then "7". A single try wraps
     * the whole parse, so invalid JSON gives an empty list. A getString that throws partway stops
     * collection and returns only the values gathered so far.
     */
    public static List<String> extractValues(String json){
        List<String> result = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(json);
            for(String key : persistedKeys){
                if(object.has(key)){
                    result.add(object.getString(key));
                }
            }

            if(object.has("d")){
                result.add(object.getString("d"));
            }
            // "7" is added only when present and non-empty. Neither builder in this class writes
            // that key.
            if(object.has("7") && !object.getString("7").isEmpty()){
                result.add(object.getString("7"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Emits a header plus twelve rows at offsets 0 to 11. Rows 0 to 6 show live flags as 1 or 0.
     * Rows 7 to 11 print fixed values that no setting affects.
     */
    public String buildAddressTable(){
        long baseAddress = Long.valueOf("1d27bb0", 16);
        StringBuilder builder = new StringBuilder();
        builder.append("Address var Inode  Location ").append("\n");
        builder.append(formatAddress(baseAddress, 0)).append("  ").append(boolToInt(getHistoryEnabled())).append("  12b001 /sys/var/configs").append("\n");
        // Prints 1 when the drawer position is 0, which getDrawerPosition also returns for a
        // legacy drawerToRight of true.
        builder.append(formatAddress(baseAddress, 1)).append("  ").append(boolToInt(getDrawerPosition() == 0)).append("  32ba00 /sys/var/configs").append("\n");
        builder.append(formatAddress(baseAddress, 2)).append("  ").append(boolToInt(isDrawerEnabled())).append("  32ba12 /sys/var/configs").append("\n");
        builder.append(formatAddress(baseAddress, 3)).append("  ").append(boolToInt(isNotiClickEnabled())).append("  32ba20 /sys/var/configs").append("\n");
        builder.append(formatAddress(baseAddress, 4)).append("  ").append(boolToInt(isCursorEnabled())).append("  360901 /sys/var/configs").append("\n");
        builder.append(formatAddress(baseAddress, 5)).append("  ").append(boolToInt(isBackKeyEnabled())).append("  3801ac /sys/var/configs").append("\n");
        builder.append(formatAddress(baseAddress, 6)).append("  ").append(boolToInt(isShowKeyboardOnResume())).append("  200a1c /sys/var/configs").append("\n");
        builder.append(formatAddress(baseAddress, 7)).append("  ").append(1).append("  230b83 /sys/var/expressions").append("\n");
        builder.append(formatAddress(baseAddress, 8)).append("  ").append(0).append("  290ab4 /sys/var/expressions").append("\n");
        builder.append(formatAddress(baseAddress, 9)).append("  ").append(0).append("  322c01 /sys/var/expressions").append("\n");
        builder.append(formatAddress(baseAddress, 10)).append("  ").append(1).append("  321201 /sys/var/expressions").append("\n");
        builder.append(formatAddress(baseAddress, 11)).append("  ").append(0).append("  289012 /sys/var/expressions").append("\n");

        return builder.toString();
    }

    private boolean getHistoryEnabled(){
        return configs.needHistory();
    }

    private boolean isDrawerToRight(){
        return prefs.getBoolean("drawerToRight", true);
    }

    private int getClickOnResult(){
        return prefs.getInt("clickOnResult", 0);
    }

    private int boolToInt(boolean bool){
        if(bool){
            return 1;
        }else{
            return 0;
        }
    }

    private String toHexColor(int color){
        // Masking drops the alpha byte and keeps six hex digits, for example 0x80123456 becomes
        // "#123456" and Color.WHITE becomes "#FFFFFF".
        return String.format("#%06X", (0xFFFFFF & color));
    }

    /**
     * Boot-style variant of buildConfigDump: it adds loading and protocol lines, omits
     * IS_DRAWER_ENABLED, and includes IS_FEED_ENABLED. The account and pass-code lines are fixed
     * asterisks, not stored data.
     */
    public String buildUserConfigDump(){
        StringBuilder builder = new StringBuilder();
        builder.append("USER_ACCOUNT=").append("**********").append("\n");
        builder.append("USER_PASS_CODE=").append("*************").append("\n");
        builder.append("\n").append("Loading configurations......").append("\n");
        builder.append("SHOW_RESULT_ON_EMPTY=").append(("" + getHistoryEnabled()).toUpperCase()).append("\n");
        builder.append("DRAWER_TO_THE_RIGHT=").append(("" + (getDrawerPosition() == 0)).toUpperCase()).append("\n");
        builder.append("IS_FEED_ENABLED=").append(("" + isFeedEnabled()).toUpperCase()).append("\n");
        builder.append("IS_FEED_CLICKABLE=").append(("" + isNotiClickEnabled()).toUpperCase()).append("\n");
        builder.append("IS_CURSOR_ENABLED=").append(("" + isCursorEnabled()).toUpperCase()).append("\n");
        builder.append("MESSAGE_ON_INITIALIZING=").append(getInitText()).append("\n");
        builder.append("SHOW_HISTORY_ON_BACK=").append(("" + isBackKeyEnabled()).toUpperCase()).append("\n");
        builder.append("SHOW_INPUTMETHOD_ON_RESUME=").append(("" + isShowKeyboardOnResume()).toUpperCase()).append("\n");
        builder.append("BACKGROUND_COLOR=").append(toHexColor(getBackgroundColor())).append("\n");
        builder.append("TEXT_COLOR=").append(toHexColor(getDefaultTextColor())).append("\n");
        // getTextSize is a float, so the default prints as "11.0".
        builder.append("TEXT_SIZE=").append(getTextSize()).append("\n");
        // toUpperCase applies to the whole template, so the default "<font
        // color='#8B76AA'>$s</font>" prints as "<FONT COLOR='#8B76AA'>$S</FONT>".
        builder.append("MESSAGE_ON_EXECUTING=").append(getExecuting().toUpperCase()).append("\n");
        builder.append("configurations initiated.").append("\n");
        builder.append("\n").append("Initiating Protocol Aris ......").append("\n");
        builder.append("Protocol initiated.").append("\n");
        return builder.toString();
    }

    /**
     * Flat key=value listing without the loading lines. Unlike buildUserConfigDump, it includes
     * IS_DRAWER_ENABLED.
     */
    public String buildConfigDump(){
        StringBuilder builder = new StringBuilder();
        builder.append("USER_ACCOUNT=").append("**********").append("\n");
        builder.append("USER_PASS_CODE=").append("*************").append("\n");
        builder.append("SHOW_RESULT_ON_EMPTY=").append(("" + getHistoryEnabled()).toUpperCase()).append("\n");
        builder.append("DRAWER_TO_THE_RIGHT=").append(("" + (getDrawerPosition() == 0)).toUpperCase()).append("\n");
        builder.append("IS_DRAWER_ENABLED=").append(("" + isDrawerEnabled()).toUpperCase()).append("\n");
        builder.append("IS_FEED_ENABLED=").append(("" + isFeedEnabled()).toUpperCase()).append("\n");
        builder.append("IS_FEED_CLICKABLE=").append(("" + isNotiClickEnabled()).toUpperCase()).append("\n");
        builder.append("IS_CURSOR_ENABLED=").append(("" + isCursorEnabled()).toUpperCase()).append("\n");
        builder.append("MESSAGE_ON_INITIALIZING=").append(getInitText()).append("\n");
        builder.append("SHOW_HISTORY_ON_BACK=").append(("" + isBackKeyEnabled()).toUpperCase()).append("\n");
        builder.append("SHOW_INPUTMETHOD_ON_RESUME=").append(("" + isShowKeyboardOnResume()).toUpperCase()).append("\n");
        builder.append("BACKGROUND_COLOR=").append(toHexColor(getBackgroundColor())).append("\n");
        builder.append("TEXT_COLOR=").append(toHexColor(getDefaultTextColor())).append("\n");
        builder.append("TEXT_SIZE=").append(getTextSize()).append("\n");
        builder.append("MESSAGE_ON_EXECUTING=").append(getExecuting().toUpperCase()).append("\n");
        return builder.toString();
    }

    public void setFolderIconSize(float size) {
        prefs.edit().putFloat("folderIconSize", size).apply();
    }

    public float getFolderIconSize() {
        return prefs.getFloat("folderIconSize", 0.4f);
    }

    public void setUseFolderIcon(boolean useFolderIcon) {
        prefs.edit().putBoolean("useFolderIcon", useFolderIcon).apply();
    }

    public boolean isUseFolderIcon() {
        return prefs.getBoolean("useFolderIcon", false);
    }

    public boolean isDrawerSlidable() {
        // A stored isDrawerSlidable wins. Otherwise the value is the opposite of isDeskMode, which
        // defaults to false, so with neither key set the result is true.
        return prefs.getBoolean("isDrawerSlidable", !prefs.getBoolean("isDeskMode", false));
    }

    public void setDrawerSlidable(boolean slidable) {
        prefs.edit().putBoolean("isDrawerSlidable", slidable).apply();
    }

    public void setInputMethod(int method) {
        prefs.edit().putInt("InputMethod", method).apply();
    }

    public int getInputMethod() {
        return prefs.getInt("InputMethod", 0);
    }

    public int getResultDisplayEffect() {
        return prefs.getInt("resultDisplayEffect", 0);
    }

    public boolean isFirstTime(String version){
        // Read-only: this stays true until markFirstTimeDone is called with the same version. The
        // key is "firstTime" plus the version, such as "firstTime1163", and is separate from the
        // isFirstTimeWith keys.
        return prefs.getBoolean("firstTime" + version, true);
    }

    public boolean isFirstTime1163(){
        return isFirstTime("1163");
    }

    public void markFirstTimeDone(String version){
        prefs.edit().putBoolean("firstTime" + version, false).apply();
    }

    public boolean isFirstTimeWith(String version){
        // Reading and clearing happen in one call. apply updates the in-memory prefs at once, so
        // an immediate second call with the same version already returns false.
        boolean firstTime = prefs.getBoolean("isFirstTimeWith" + version, true);
        prefs.edit().putBoolean("isFirstTimeWith" + version, false).apply();
        return firstTime;
    }

    public void clearFirstTimeWith(String version){
        // Clears without reading, so the next isFirstTimeWith for this version returns false.
        prefs.edit().putBoolean("isFirstTimeWith" + version, false).apply();
    }

    public int incrementClickOnResult(){
        // Starts from 0 when the key is missing, so the first call returns 1. A stored 2 is
        // rewritten and returned as 3.
        int count = getClickOnResult() + 1;
        prefs.edit().putInt("clickOnResult", count).apply();
        return count;
    }

    public void resetClickOnResult(){
        prefs.edit().putInt("clickOnResult", 0).apply();
    }

    public boolean isHideInputWhen0(){
        return prefs.getBoolean("hideInputWhen0", false);
    }

    public boolean consumeFirstTime(){
        // Same read-then-clear pattern on the unversioned "firstTime" key: true on the first call,
        // false afterwards.
        boolean firstTime = prefs.getBoolean("firstTime", true);
        prefs.edit().putBoolean("firstTime", false).apply();
        return firstTime;
    }

    public boolean consumeFirstTextInput(){
        boolean firstTextInput = prefs.getBoolean("firstTextInput", true);
        prefs.edit().putBoolean("firstTextInput", false).apply();
        return firstTextInput;
    }

    public boolean isOnEnterHintShown() {
        return prefs.getBoolean("onEnterHintShown", false);
    }

    public void markOnEnterHintShown(){
        prefs.edit().putBoolean("onEnterHintShown", true).apply();
    }

    public void setUserEmail(String email){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("user.email", email);
        editor.apply();
    }

    public void setNeedHistory(boolean need){
        configs.needHistory(need);
    }

    public String getUserEmail(){
        // Returns null when unset, unlike the other string getters here, which default to "" or a
        // template.
        return prefs.getString("user.email", null);
    }

    public void setInitText(String initText){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("init_text", initText);
        editor.apply();
    }

    public void setIntPref(String label, int value){
        prefs.edit().putInt(label, value).apply();
    }

    public String getStringPref(String label, String defVal){
        return prefs.getString(label, defVal);
    }

    public void setStringPref(String label, String value){
        prefs.edit().putString(label, value).apply();
    }

    public void setBooleanPref(String label, boolean value){
        // The label "history" is routed to Configurations and never written to prefs.
        // getBooleanPref has no matching redirect; it only reads prefs.
        if(label.equals("history")){
            configs.needHistory(value);
        }else{
            prefs.edit().putBoolean(label, value).apply();
        }
    }

    public int getLockWhenOff(){
        // An int "lockWhenOff2" wins. If it is absent, the older boolean "lockWhenOff" maps true
        // to 1 and false or missing to 0.
        return prefs.getInt("lockWhenOff2", getBooleanPref("lockWhenOff", false)? 1 : 0);
    }

    public boolean getBooleanPref(String label, boolean defVal){
        return prefs.getBoolean(label, defVal);
    }

    public int getBaseTextColor(){
        return getTextColor(IText.ColorType.BASE);
    }

    public int getBackgroundColor(){
        return prefs.getInt("background", defaultBackground);
    }

    public void setBackgroundColor(int background){
        // Choosing a solid color switches the wallpaper flag off, which also resets appliedLwId to
        // -1.
        setWallpaperEnabled(false);
        prefs.edit().putInt("background", background).apply();
    }

    public boolean isWallpaperSet(){
        return prefs.getBoolean("set_wallpaper", false);
    }

    public void setWallpaperEnabled(boolean enabled){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("set_wallpaper", enabled);
        editor.apply();

        // Runs for both true and false, so any call clears the applied live wallpaper id.
        setAppliedLwId(-1);
    }

    public void setTextConfig(boolean textConfig){
        prefs.edit().putBoolean("text_config", textConfig).apply();
    }

    public void setFeedFormat(String format){
        prefs.edit().putString("feed_format", format).apply();
    }

    public void setTextColor(IText.ColorType colorType, int color){
        String key = "textColor_" + colorType.name();
        prefs.edit().putInt(key, color).apply();
    }

    public int getTextColor(IText.ColorType colorType){
        String key = "textColor_" + colorType.name();
        // Every case makes the same two-level lookup: "textColor_" plus the type name in "piping",
        // then DisplayConfigs, which checks that key in "display" before its per-type default. For
        // example, APP unset in both files yields 0xFF69985F.
        switch (colorType){
            case BASE:
                return prefs.getInt(key, displayConfigs.getTextColor(colorType));
            case PIPE:
                return prefs.getInt(key, displayConfigs.getTextColor(colorType));
            case APP:
                return prefs.getInt(key, displayConfigs.getTextColor(colorType));
            case CONTACT:
                return prefs.getInt(key, displayConfigs.getTextColor(colorType));
            default:
                return prefs.getInt(key, displayConfigs.getTextColor(colorType));
        }
    }

    public int getDefaultTextColor(){
        return getBaseTextColor();
    }

    public void setBaseTextColor(int color){
        setTextColor(IText.ColorType.BASE, color);
    }

    public String getInitText(){
        // With no stored text, the fallback is the short title when useAlternateTitle is set and
        // the long banner otherwise. "#ver" is returned unreplaced.
        return prefs.getString("init_text", useAlternateTitle ? "Aris Launcher Version #ver" : "wsp_stp_auth_build.bui\nAccount:******\nPassword:***************\nAccess granted//\nLoading configurations...\nLoading variables...\nLoading system config...\nInitializing Protocol Aris...//\nInitialization completed.\nAris Console version #ver");
    }

    public float getTextSize() {
        // Resolves "piping" first, then the "display" key of the same name, then 11.
        return prefs.getFloat("text_size", displayConfigs.getTextSize());
    }

    public void setTextSize(float size) {
        prefs.edit().putFloat("text_size", size).apply();
    }

    public void setFont(String domain, String fontName){
        prefs.edit().putString("font_" + domain, fontName).apply();
    }

    public void setFontPath(String path){
        prefs.edit().putString("fontPath", path).apply();
    }

    public void setPassword(String password){
        prefs.edit().putString("pwd", password).apply();
    }

    public String getFont(String domain){
        // With the domain unset in both files, "console" yields "Consolas" and any other domain
        // yields "future".
        return prefs.getString("font_" + domain,  displayConfigs.getFontName(domain));
    }


    public String getPassword(){
        return prefs.getString("pwd", "");
    }

    public String getFontPath(){
        return prefs.getString("fontPath", "");
    }

    public void setExecuting(String executing){
        // The shorthand "$$" stores the default template, the same string getExecuting returns
        // when nothing is stored.
        prefs.edit().putString("executing", "$$".equals(executing)? "<font color='#8B76AA'>$s</font>" : executing).apply();
    }

    public void setWidgetId(int id){
        prefs.edit().putInt("widgetId", id).apply();
    }

    public int getWidgetId(){
        return prefs.getInt("widgetId", 0);
    }

    public void setConsoleMargin(int margin, int id){
        prefs.edit().putInt("consoleMargin" + id, margin).apply();
    }

    public int getConsoleMargin(int id){
        // Resolves "piping", then "display", then 0.
        return prefs.getInt("consoleMargin" + id, displayConfigs.getConsoleMargin(id));
    }

    public void setConsolePadding(int padding, int id){
        prefs.edit().putInt("consolePadding" + id, padding).apply();
    }

    public int getConsolePadding(int id){
        // Resolves "piping", then "display", then 4.
        return prefs.getInt("consolePadding" + id, displayConfigs.getConsolePadding(id));
    }

    public void setConsoleWallpaper(int wallpaper){
        prefs.edit().putInt("console_wallpaper", wallpaper).apply();
    }

    public int getConsoleWallpaper(){
        return prefs.getInt("console_wallpaper", -1);
    }

    public void setConsoleOut(String consoleOut){
        prefs.edit().putString("console_out", consoleOut).apply();
    }

    public String getConsoleOut(){
        return prefs.getString("console_out", "<font color='#C8504A'>$t </font> <font color='#AE7832'>console</font>.execute -> ");
    }

    public void setSystemOutput(String systemOutput){
        prefs.edit().putString("system_output", systemOutput).apply();
    }

    public String getSystemOutput(){
        return prefs.getString("system_output", "");
    }

    public void setFeedEnabled(boolean enabled){
        prefs.edit().putBoolean("isFeedEnabled", enabled).apply();
    }

    public boolean isFeedEnabled(){
        return prefs.getBoolean("isFeedEnabled", false);
    }

    public void setCursorEnabled(boolean enabled){
        prefs.edit().putBoolean("cursor", enabled).apply();
    }

    public boolean isCursorEnabled(){
        return prefs.getBoolean("cursor", true);
    }

    public void setBackKeyEnabled(boolean enabled){
        prefs.edit().putBoolean("backKey", enabled).apply();
    }

    public boolean isBackKeyEnabled(){
        return prefs.getBoolean("backKey", true);
    }

    public void setDrawerPosition(int pos){
        prefs.edit().putInt("drawerPosition", pos).apply();
    }

    public int getConsoleLwId(){
        return prefs.getInt("consoleLwId", -1);
    }

    public void setConsoleLwId(int id){
        prefs.edit().putInt("consoleLwId", id).apply();
    }

    public int getResultView(){
        return prefs.getInt("resultView", -1);
    }

    public void setResultView(int id){
        prefs.edit().putInt("resultView", id).apply();
    }

    public int getAppliedLwId(){
        return prefs.getInt("appliedLwId", -1);
    }

    public void setAppliedLwId(int id){
        prefs.edit().putInt("appliedLwId", id).apply();
    }

    public int getDrawerPosition(){
        // The legacy boolean drawerToRight maps true to 0 and false to 1. With both keys absent,
        // drawerToRight defaults to true, so the result is 0.
        return prefs.getInt("drawerPosition", isDrawerToRight() ? 0 : 1);
    }

    public void setDrawerEnabled(boolean enabled){
        prefs.edit().putBoolean("drawerEnabled", enabled).apply();
    }

    public boolean isDrawerEnabled(){
        return prefs.getBoolean("drawerEnabled", true);
    }

    public boolean isNotiClickEnabled(){
        return prefs.getBoolean("notiClick", false);
    }

    public void setNotiClick(boolean enabled){
        prefs.edit().putBoolean("notiClick", enabled).apply();
    }

    public String getFeedFormat(){
        return prefs.getString("feed_format", "[<font color='#ffdb4c'>$t</font>|<font color='#7AF9FB'>msg</font>] $h:$s");
    }

    public String getExecuting(){
        return prefs.getString("executing", "<font color='#8B76AA'>$s</font>");
    }

    public int getDisplayHint(){
        // With no stored hint, the default is 1 when history is needed, otherwise 2 when an alias
        // is needed, otherwise 0.
        return prefs.getInt("displayHint", configs.needHistory() ? 1 : (configs.needAlias() ? 2 : 0));
    }

    public boolean isShowDrawerLabel(){
        return prefs.getBoolean("showDrawerLabel", true);
    }

    @Override
    public String toString(){
        // Builds a fresh toJsonObject on each call, so the string reflects the prefs at that
        // moment.
        return toJsonObject().toString();
    }



    /**
     * Whether this version was installed new rather than over an older one.
     */
    public boolean isFirstInstall() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Equal install and update times mean the package has not been updated since it was
            // installed.
            return info.firstInstallTime == info.lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            // If looking up this app's own package fails, the install counts as first, so
            // isLegacyInstall returns false.
            return true;
        }
    }

    public boolean isLegacyInstall() {
        return !isFirstInstall();
    }

    public boolean isDefaultIconPack() {
        // True when no icon pack has been stored, because getIconPack defaults to "".
        return getIconPack().isEmpty();
    }

    /**
     * The cursor of the input line: 0 an underscore, 1 a bar, 2 a block.
     */
    public int getTickerMode() {
        // Defaults to 0 when no mode is stored.
        return prefs.getInt("tickerMode", 0);
    }

    /**
     * A pressed key of the in-app keyboard is tinted with the text colour.
     */
    public int getKeyPressedColor() {
        // Keeps the RGB of the base text color and sets the alpha to 0x40, which is 64 of 255,
        // about a quarter opacity. White becomes 0x40FFFFFF.
        return (getBaseTextColor() & 0x00FFFFFF) | 0x40000000;
    }
}
