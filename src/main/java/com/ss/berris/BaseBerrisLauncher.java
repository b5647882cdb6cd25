/*
 * Base launcher that records pause and destroy state, seeds default app aliases and a default
 * search entry the first time it starts for a given mFrom, and shows an app list passed in by
 * intent. startUp drives the seeding, and config first-time keys make each seeding step run once.
 * Scripts are built by buildPipeUri and resolved through the inherited pipeManager.
 */
package com.ss.berris;

import android.content.Intent;

import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.util.Logger;

import indi.shinado.piping.console.DefaultLauncher;
import indi.shinado.piping.pipes.impl.action.text.InstantEntity;
import indi.shinado.piping.pipes.impl.action.text.InstantRunChangeEvent;

import org.greenrobot.eventbus.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public abstract class BaseBerrisLauncher extends DefaultLauncher{
    protected boolean destroyed = false, paused = false;

    /** Names the launcher's source in the one-time folder key. */
    protected String mFrom = "";

    private boolean showingIntentResults = false;

    private String buildPipeUri(int id, String exe){
        try {
            return "pipe://id="+id+"/exe="+ URLEncoder.encode(exe, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return "";
    }

    protected void initFolderIfFirst(){
        // The key is cleared before seeding, so a failure partway through is not repeated on the
        // next start. The launcher is off the event bus while aliases are added and is back on
        // before addDefaultSearch posts its change event.
        if(config != null && config.isFirstTimeWith("folder_init_" + mFrom)){
            config.clearFirstTimeWith("folder_init_" + mFrom);
            EventBus.getDefault().unregister(this);
            addDefaultAliases();
            EventBus.getDefault().register(this);
            addDefaultSearch();
        }
    }

    protected void logDebug(String msg){
        Logger.d("DefaultLauncher", msg);
    }

    protected void onFirstInstall(){

    }

    @Override
    protected void startUp() {
        initFolderIfFirst();
    }

    protected abstract void onIntentApps();

    public void triggerFirstInstall(){
        onFirstInstall();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        logDebug("onNewIntent");

        // onIntentApps runs before the list is shown, and the list is displayed from position 0;
        // without a result view the flag is still set.
        if(intent != null && intent.hasExtra("apps")){
            showingIntentResults = true;
            onIntentApps();
            ArrayList parcelables = intent.getParcelableArrayListExtra("apps");
            if(resultView != null){
                resultView.displayResult(parcelables, 0);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        paused = false;
    }

    @Override
    protected boolean initialize() {
        Logger.d("DLBasePluginActivity", "doCreate=" + getPackageName());

        // One-time setup on the first creation only; the method returns true in every case.
        if(config.isFirstTimeWith("berris_init_on_create")){
            config.clearFirstTimeWith("berris_init_on_create");
            config.setBooleanPref("displayAppInstallInfo", false);
        }

        return true;
    }

    protected void addDefaultAliases(){
        String[] scripts = getDefaultAliasScripts();
        // Scripts the pipe manager cannot resolve are skipped silently.
        for(String script: scripts){
            Pipe pipe = pipeManager.getPipeByScript(script);
            if(pipe != null){
                addAliasPipe(pipe);
            }
        }
    }

    protected boolean addAliasPipe(Pipe pipe) {
        if (pipe != null) {
            pipeManager.addPipe(pipe);
            return true;
        }

        return false;
    }

    protected void addAliasById(int pipeId){
        Pipe defaultPipe;
        Logger.d("Alias", "add by id->" + pipeId);

        // Does nothing when the id is unknown or the base pipe has no default pipe.
        BasePipe basePipe = pipeManager.getBasePipeById(pipeId);
        if(basePipe != null){
            defaultPipe = basePipe.getDefaultPipe();
            if(defaultPipe != null) addAliasPipe(defaultPipe);
        }
    }

    protected void addDefaultSearch(){
        // Saves one instant entry and then posts an InstantRunChangeEvent to notify subscribers of
        // the new entry.
        new InstantEntity(buildPipeUri(4, "https://www.google.com/search?q="), "Google", 3).save();

        EventBus.getDefault().post(new InstantRunChangeEvent());
    }

    protected String[] getDefaultAliasScripts(){
        return new String[]{
                buildPipeUri(2, "com.android.contacts"),
                buildPipeUri(2,"com.android.camera"),
                buildPipeUri(2,"com.whatsapp"),
                buildPipeUri(2,"com.tencent.mm"),
                buildPipeUri(2,"com.facebook.katana"),
                buildPipeUri(2,"com.instagram.android")
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    protected void onContentViewSet() {
        if(config.isFirstTimeWith("install:" + getPackageName())){
            onFirstInstall();
        }
    }

    public void resume(boolean quick) {
        // Only resets the flag that onNewIntent sets.
        if(showingIntentResults){
            showingIntentResults = false;
        }
    }

}
