/*
 * Builds the settings list from InternalConfigs: each group opens with a title-only type 5 row,
 * followed by rows that hold a preference key and the current value as a string. Rows that need
 * custom input carry an ItemRunnable that opens a dialog, usually writes the new value through a
 * configs setter, and reports it through the OnItemChangeListener so the row can show it.
 * onItemChanged first runs the base handling, then inserts or removes the rows that depend on the
 * InputMethod and clickableFeedStyle selections. configs is created in onAttach, and tearing down
 * the view posts a ConfigChangeEvent on the default EventBus.
 */
package com.talsavia.piping.config;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.talsavia.piping.dialog.DialogAris;
import com.talsavia.piping.store.keyboard.KeyboardDao;
import com.quanobex.iconpack.IconPackDialog;
import com.ss.aris.R;
import com.ss.aris.open.dialog.IDialog;
import com.ss.common.util.CommonUtil;

import general.PlatformsHelper;
import general.analystics.Analystics;

import indi.shinado.piping.abstraction.TerminalHelper;
import indi.shinado.piping.addons.keyboard.KeyboardItem;
import indi.talsavia.piping.config.ConfigChangeEvent;
import indi.shinado.piping.pipes.SystemInfo;
import indi.shinado.piping.pipes.entity.PipesDAO;
import indi.shinado.piping.settings.InternalConfigs;
import indi.shinado.piping.utils.WebsiteUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ArisConfigFragment extends BaseConfigFragment {
    /**
     * Every builder and dialog callback reads and writes through this object, but it is only
     * assigned in onAttach, so building rows before attach would throw a NullPointerException.
     */
    private InternalConfigs configs;

    /**
     * Runs when InputMethod switches to "1" and inserts the rows that getConfigItems adds for the
     * same value, placed right after the InputMethod row, so both paths show identical rows.
     */
    private void addInputMethodItems(){
        adapter.insertAfterKey("InputMethod", buildInputMethodItems());
    }

    /**
     * Counterpart for clickableFeedStyle value "4": puts the feed_format row directly after the
     * style selector.
     */
    private void addFeedStyleItems(){
        adapter.insertAfterKey("clickableFeedStyle", buildFeedStyleItems());
    }

    /**
     * addFeedStyleItems adds only one row, so removing the single feed_format key undoes it.
     */
    private void removeFeedStyleItems(){
        adapter.removeByKey("feed_format");
    }

    private void removeInputMethodItems(){
        // Removes the rows after "InputMethod" that buildInputMethodItems adds: four without the
        // keyboard theme row, else five.
        adapter.removeCount("InputMethod", buildInputMethodItems().size());
    }

    /**
     * Builds the single feed_format row. Its runnable opens an edit dialog seeded with the current
     * format, stores the entered text with setFeedFormat, and then reports the text so the row
     * shows it.
     */
    private List<ArisConfigItem> buildFeedStyleItems(){
        List<ArisConfigItem>  feedStyleItems = new ArrayList<>();
        feedStyleItems.add(new ArisConfigItem(R.string.config_title_feed_format, "feed_format",
                configs.getFeedFormat()+"", 1, new ArisConfigItem.ItemRunnable() {
            @Override
            public void run(ArisConfigItem.OnItemChangeListener listener) {
                EditableDialogHelper.showEditDialog(getContext(), R.string.set_feed_format, configs.getFeedFormat(), new EditableDialogHelper.OnEditListener() {
                    @Override
                    public void onTextEntered(String text) {
                        configs.setFeedFormat(text);
                        listener.onItemChange(text);
                    }
                });
            }
        }));
        return feedStyleItems;
    }

    /**
     * Builds the rows that depend on input method "1". The list is rebuilt from the current
     * configs on every call, and its length decides how many rows removeInputMethodItems drops, so
     * adding or removing a row here changes both operations.
     */
    private List<ArisConfigItem> buildInputMethodItems(){
        List<ArisConfigItem>  inputItems = new ArrayList<>();
        inputItems.add(new ArisConfigItem(R.string.config_title_im_vibrate, "keyboardVibration",
                configs.getKeyboardVibration()+"", getContext().getResources().getStringArray(R.array.keyboard_vibration)));
        inputItems.add(new ArisConfigItem(R.string.config_title_im_hide_status_bar, "statusBarHidden",
                configs.isStatusBarHidden()+"", 2));
        inputItems.add(new ArisConfigItem(R.string.config_title_im_background, "keyboardBackground",
                configs.getKeyboardBackground()+"", 3));
        inputItems.add(new ArisConfigItem(R.string.config_title_im_style, "keyboardStyle",
                configs.getKeyboardStyle()+"", getResources().getStringArray(R.array.keyboard_style)));
        // The keyboard theme row is only added when isGooglePlayVersion returns false, which is
        // why the size of this list can vary.
        if(!PlatformsHelper.isGooglePlayVersion()){
            inputItems.add(new ArisConfigItem(R.string.config_title_im_theme, "keyboardTheme",
                    configs.getKeyboardTheme(), 1, new ArisConfigItem.ItemRunnable() {
                @Override
                public void run(ArisConfigItem.OnItemChangeListener listener) {
                    // Keyboards are read again each time the row is clicked, so the list of
                    // choices reflects what KeyboardDao holds at that moment.
                    List<KeyboardItem> keyboards = new KeyboardDao().getAllKeyboards();
                    // With no keyboards there is nothing to pick, so a hint dialog is shown
                    // instead; its click handler passes control to TerminalHelper.launch.
                    if(keyboards.isEmpty()){
                        new DialogAris().show(getContext(), R.string.hint_keyboard_theme_title,
                                R.string.hint_keyboard_theme_msg, new IDialog.OnClickListener() {
                                    @Override
                                    public void onClick() {
                                        TerminalHelper.launch(getContext(), 2, 0x100010);
                                    }
                                });
                    }else {
                        // Index 0 holds the "NONE" entry and keyboard names follow in DAO order,
                        // so the keyboard at list position i becomes choice i+1.
                        final List<String> names = new ArrayList<>();
                        names.add("NONE");
                        for (KeyboardItem item: keyboards) {
                            names.add(item.name);
                        }
                        // Preselects the stored theme. An empty or unknown theme gives -1 and
                        // falls back to NONE. Example: with keyboards A and B and a stored theme
                        // of "B", the choices are [NONE, A, B] and the index is 2.
                        int index = names.indexOf(configs.getKeyboardTheme());
                        if(index == -1) index = 0;

                        new AlertDialog.Builder(getContext()).setSingleChoiceItems(names.toArray(new String[]{}), index,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        String theme;
                                        // Choice 0 is stored as an empty string rather than the
                                        // literal "NONE". indexOf then returns -1 for it, which
                                        // maps back to index 0 the next time the dialog opens.
                                        if(which == 0)theme = "";
                                        else theme = names.get(which);

                                        configs.setKeyboardTheme(theme);
                                        listener.onItemChange(theme);
                                        // The dialog is dismissed only after the theme is stored
                                        // and reported, so a single tap both saves the choice and
                                        // closes the dialog.
                                        dialog.dismiss();

                                    }
                                }).show();
                    }
                }
            }));
        }
        return inputItems;
    }

    @Override
    protected List<ArisConfigItem> getConfigItems() {
        List<ArisConfigItem> items = new ArrayList<>();

        items.add(new ArisConfigItem(R.string.config_title_display, 5));
        String value = configs.getDisplayHint()+"";
        String[] selection = getResources().getStringArray(R.array.selection_hint);
        items.add(new ArisConfigItem(R.string.title_config_history, R.string.desc_config_history, "displayHint", value, selection));
        value = configs.isCursorEnabled()+"";
        items.add(new ArisConfigItem(R.string.title_config_cursor, "cursor", value, 2));
        value = configs.isHideInputWhen0()+"";
        items.add(new ArisConfigItem(R.string.title_config_hide_input_when_empty, "hideInputWhen0", value, 2));
        String name = configs.getUserEmail();
        // A null email becomes empty, so the row never shows the word "null".
        if(name == null) name = "";
        items.add(new ArisConfigItem(R.string.title_config_name, "user.email", name, 1, new ArisConfigItem.ItemRunnable() {
            @Override
            public void run(final ArisConfigItem.OnItemChangeListener listener) {
                // The dialog is seeded from configs again, not from the local name, so it shows
                // the value stored at click time.
                EditableDialogHelper.showSingleLineEditDialog(getContext(), R.string.config_msg_your_name, configs.getUserEmail(), true, new EditableDialogHelper.OnEditListener() {
                    @Override
                    public void onTextEntered(String text) {
                        configs.setUserEmail(text);
                        listener.onItemChange(text);
                    }
                });
            }
        }));

        items.add(new ArisConfigItem(R.string.config_title_text, 5));
        value = configs.getInitText()+"";
        // The init_text, executing, console_out and system_output rows all follow one pattern: an
        // edit dialog seeded from configs, a setter call, and then the listener receiving the same
        // text.
        items.add(new ArisConfigItem(R.string.title_config_init, R.string.desc_config_init, "init_text", value, 1
                ,new ArisConfigItem.ItemRunnable() {
            @Override
            public void run(final ArisConfigItem.OnItemChangeListener listener) {
                EditableDialogHelper.showEditDialog(getContext(), R.string.set_init_text, configs.getInitText(), new EditableDialogHelper.OnEditListener() {
                    @Override
                    public void onTextEntered(String text) {
                        configs.setInitText(text);
                        listener.onItemChange(text);
                    }
                });
            }
        }));
        value = configs.getExecuting()+"";
        items.add(new ArisConfigItem(R.string.title_config_executing, R.string.desc_config_executing, "executing", value, 1,
                new ArisConfigItem.ItemRunnable() {
                    @Override
                    public void run(final ArisConfigItem.OnItemChangeListener listener) {
                        EditableDialogHelper.showEditDialog(getContext(), R.string.title_config_executing, configs.getExecuting(), new EditableDialogHelper.OnEditListener() {
                            @Override
                            public void onTextEntered(String text) {
                                configs.setExecuting(text);
                                listener.onItemChange(text);
                            }
                        });
                    }
                }));
        value = configs.getConsoleOut()+"";
        items.add(new ArisConfigItem(R.string.title_console_output, R.string.desc_console_output, "console_out", value, 1,
                new ArisConfigItem.ItemRunnable() {
                    @Override
                    public void run(final ArisConfigItem.OnItemChangeListener listener) {
                        EditableDialogHelper.showEditDialog(getContext(), R.string.title_console_output, configs.getConsoleOut(), new EditableDialogHelper.OnEditListener() {
                            @Override
                            public void onTextEntered(String text) {
                                configs.setConsoleOut(text);
                                listener.onItemChange(text);
                            }
                        });
                    }
                }));
        value = configs.getSystemOutput()+"";
        items.add(new ArisConfigItem(R.string.title_system_output, R.string.desc_system_output, "system_output", value, 1,
                new ArisConfigItem.ItemRunnable() {
                    @Override
                    public void run(final ArisConfigItem.OnItemChangeListener listener) {
                        EditableDialogHelper.showEditDialog(getContext(), R.string.title_system_output, configs.getSystemOutput(), new EditableDialogHelper.OnEditListener() {
                            @Override
                            public void onTextEntered(String text) {
                                configs.setSystemOutput(text);
                                listener.onItemChange(text);
                            }
                        });
                    }
                }));

        value = configs.getResultDisplayEffect()+"";
        String[] options = getContext().getResources().getStringArray(R.array.display_effects);
        // Rows built from a String[] use the selection type, and their value is the stored setting
        // converted to a string.
        items.add(new ArisConfigItem(R.string.title_config_display_effect, R.string.desc_config_display_effect,"resultDisplayEffect", value, options));

        items.add(new ArisConfigItem(R.string.config_title_feed, 5));

        value = configs.isFeedEnabled()+"";
        items.add(new ArisConfigItem(R.string.title_config_feed, R.string.desc_config_feed, "isFeedEnabled", value, 2));
        value = configs.isNotiClickEnabled()+"";
        items.add(new ArisConfigItem(R.string.title_config_noti_click, "notiClick", value, 2));

        // Style value 4 is the only one that adds the extra feed_format row; onItemChanged applies
        // the same test, on the string "4", when the selection changes.
        int style = configs.getClickableFeedStyle();
        value = style + "";
        options = getContext().getResources().getStringArray(R.array.clickable_feed_style);
        items.add(new ArisConfigItem(R.string.title_config_feed_style, "clickableFeedStyle", value, options));
        if(style == 4){
            items.addAll(buildFeedStyleItems());
        }

        items.add(new ArisConfigItem(R.string.config_title_drawer, 5));

        value = configs.isDrawerEnabled()+"";
        items.add(new ArisConfigItem(R.string.title_config_drawer, "drawerEnabled", value, 2));
        value = configs.getDrawerPosition()+"";
        options = getContext().getResources().getStringArray(R.array.keyboard_position);
        items.add(new ArisConfigItem(R.string.title_config_drawer_position, "drawerPosition", value, options));
        value = configs.isDrawerSlidable()+"";
        items.add(new ArisConfigItem(R.string.title_config_drawer_slidable, "isDrawerSlidable", value, 2));
        value  = configs.isShowDrawerLabel()+"";
        items.add(new ArisConfigItem(R.string.title_config_drawer_label, "showDrawerLabel", value, 2));

        value = configs.getFolderIconSize()+"";
        items.add(new ArisConfigItem(R.string.title_config_drawer_icon_size, "folderIconSize", value, 4));

        value = configs.getIconPackName() + "";
        items.add(new ArisConfigItem(R.string.title_config_icon_pack, "iconPackName", value, 1, new ArisConfigItem.ItemRunnable() {
            @Override
            public void run(final ArisConfigItem.OnItemChangeListener listener) {
                // The chosen package name goes only to the listener; unlike the edit rows, this
                // callback calls no configs setter.
                new IconPackDialog().selectIconPack(getContext(), new IconPackDialog.OnIconPackApplyListener() {
                    @Override
                    public void onIconPackSelected(String packageName) {
                        listener.onItemChange(packageName);
                    }
                });
            }
        }));

        items.add(new ArisConfigItem(R.string.config_title_ux, 5));

        value = configs.isBackKeyEnabled()+"";
        items.add(new ArisConfigItem(R.string.title_config_back_key, "backKey", value, 2));
        value = configs.isShowKeyboardOnResume()+"";
        items.add(new ArisConfigItem(R.string.title_config_show_keyboard, "showKeyboardOnResume",value, 2));
        value = configs.isGesture()+"";
        items.add(new ArisConfigItem(R.string.title_config_gesture,  "gesture", value, 2));

        items.add(new ArisConfigItem(R.string.config_title_advanced, 5));

        value = configs.isDotAsConnection()+"";
        items.add(new ArisConfigItem(R.string.title_use_dot_as_connection,  "dot_as_connection", value, 2));
        value = configs.isImsoCool()+"";
        items.add(new ArisConfigItem(R.string.title_config_so_cool,  "ImsoCool", value, 2));
        value = configs.getUpdateCheckCat()+"";
        options = getContext().getResources().getStringArray(R.array.update_check_type);
        items.add(new ArisConfigItem(R.string.title_config_update,  "update_check_cat",value, options));

        items.add(new ArisConfigItem(R.string.config_title_input_method, 5));

        // Method 1 is the value that adds the input rows, both here and in onItemChanged, which
        // compares against the string "1".
        int method = configs.getInputMethod();
        value = method + "";
        options = getContext().getResources().getStringArray(R.array.input_method);
        items.add(new ArisConfigItem(R.string.config_title_input_method,  "InputMethod", value, options));
        if(1 == method){
            items.addAll(buildInputMethodItems());
        }

        items.add(new ArisConfigItem(R.string.config_title_security, 5));
        // The passcode row always starts with an empty value. Its callback only calls setPassword
        // and never calls the listener, so the typed text is never shown in the list.
        items.add(new ArisConfigItem(R.string.title_config_passcode,  "pwd", "", 1, new ArisConfigItem.ItemRunnable() {
            @Override
            public void run(final ArisConfigItem.OnItemChangeListener listener) {
                EditableDialogHelper.showEditDialogFull(getContext(), R.string.config_new_pwd, configs.getUserEmail(), "", true, EditorInfo.TYPE_TEXT_VARIATION_PASSWORD,
                        new EditableDialogHelper.OnEditListener() {
                            @Override
                            public void onTextEntered(String text) {
                                configs.setPassword(text);
                            }
                        });
            }
        }));

        // These rows read raw boolean prefs with a default of false, so a key that has never been
        // set shows "false".
        value = configs.getBooleanPref("pwd_instantly", false)+"";
        items.add(new ArisConfigItem(R.string.title_config_passcode_instantly, R.string.desc_config_passcode_instantly, "pwd_instantly", value, 2));

        // The lock choices depend on whether pipe entity 2033 exists. The same flag picks both the
        // displayed value and the option array, so the value and its choices come from one check.
        boolean hasSlock = PipesDAO.hasPipeEntity(2033L);
        int lockWhenOff = configs.getLockWhenOff();
        // Example: with a stored value of 2 and no such entity, the row shows "1". Only the
        // displayed value changes here; the stored setting is not rewritten.
        if(!hasSlock && lockWhenOff == 2){
            lockWhenOff = 1;
        }

        value = lockWhenOff+"";


        options = getContext().getResources().getStringArray(hasSlock ? R.array.lock_when_off_with_slock : R.array.lock_when_off);
        items.add(new ArisConfigItem(R.string.title_config_lock_when_screen_off, "lockWhenOff2", value, options));
        value = configs.getBooleanPref("bringToFrontWhenLock", false)+"";
        items.add(new ArisConfigItem(R.string.title_config_bring_to_front_when_lock, R.string.msg_config_bring_to_front_when_lock, "bringToFrontWhenLock", value, 2));

        value = configs.getBooleanPref("noHistory", false)+"";
        items.add(new ArisConfigItem(R.string.title_config_no_history, R.string.desc_config_no_history, "noHistory", value, 2));
        // The experiment group and its contact toggle are only added when isGooglePlayVersion
        // returns false.
        if(!PlatformsHelper.isGooglePlayVersion()){
            items.add(new ArisConfigItem(R.string.config_title_experiment, 5));

            value = configs.getBooleanPref("isContactEnabled", false)+"";
            items.add(new ArisConfigItem(R.string.config_title_aris_contact, "isContactEnabled", value, 2));
        }

        items.add(new ArisConfigItem(R.string.config_title_about, 5));
        // Action row with an empty key and value and type 0. A click calls PlatformsHelper.follow
        // and then reports an empty value.
        items.add(new ArisConfigItem(R.string.follow_me, "","", 0, new ArisConfigItem.ItemRunnable(){
            @Override
            public void run(ArisConfigItem.OnItemChangeListener listener) {
                PlatformsHelper.follow(getContext());
                listener.onItemChange("");
            }
        }));
        items.add(new ArisConfigItem(R.string.config_title_support, 5));
        if(!PlatformsHelper.isGooglePlayVersion()) {
            // The donate row uses the same isGooglePlayVersion check as the keyboard theme and
            // experiment rows.
            items.add(new ArisConfigItem(R.string.donate, new ArisConfigItem.ItemRunnable() {
                @Override
                public void run(ArisConfigItem.OnItemChangeListener listener) {
                    Analystics.logEvent(getContext(), "Donate");
                    // A random number from CommonUtil.randomInRange(100, 0) is compared with the
                    // possibility value from SystemInfo. A number below it opens the first
                    // address; any other number opens the second.
                    int random = CommonUtil.randomInRange(100, 0);
                    int wechatPossibility = new SystemInfo(getContext()).getWechatPossibility();
                    String url = random < wechatPossibility ?
                            "https://pay.example/donate-a" : "https://pay.example/donate-b";
                    WebsiteUtil.open(getContext(), url);
                    listener.onItemChange("");
                }
            }));
        }

        // Unlike the other clickable rows, this one logs an event and opens the store page without
        // calling the listener.
        items.add(new ArisConfigItem(R.string.rate_me, new ArisConfigItem.ItemRunnable(){
            @Override
            public void run(ArisConfigItem.OnItemChangeListener listener) {
                Analystics.logEvent(getContext(), "RateMe");
                WebsiteUtil.open(getContext(), "https://play.google.com/store/apps/details?id=com.ss.aris");
            }
        }));

        return items;
    }

    @Override
    protected void onItemChanged(ArisConfigItem item) {
        super.onItemChanged(item);
        if(item.key.equals("InputMethod")){
            if(item.value.equals("1")){
                addInputMethodItems();
            }else{
                // Any value other than "1" removes the rows, and the number removed is whatever
                // buildInputMethodItems returns at that moment.
                removeInputMethodItems();
            }
        }

        if("clickableFeedStyle".equals(item.key)){
            if("4".equals(item.value)){
                addFeedStyleItems();
            }else{
                removeFeedStyleItems();
            }
        }
    }

    @Override
    protected String getPreferenceName() {
        return "piping";
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A fresh InternalConfigs is made on each attach, from the attaching Context, before any
        // row can be built.
        configs = new InternalConfigs(context);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The event is posted after the base teardown, so subscribers on the default EventBus are
        // told the settings may have changed.
        EventBus.getDefault().post(new ConfigChangeEvent());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle(R.string.configuration);
    }
}
