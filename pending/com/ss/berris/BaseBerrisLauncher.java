package com.ss.berris;

import android.content.Intent;

import com.ss.aris.open.icons.AbsIconPackManager;
import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.util.Logger;
import com.ss.berris.impl.BerrisIconPackManager;
import com.ss.berris.impl.IconMapping;

import indi.shinado.piping.console.DefaultLauncher;
import indi.shinado.piping.pipes.impl.action.text.InstantEntity;
import indi.shinado.piping.pipes.impl.action.text.InstantRunChangeEvent;

import org.greenrobot.eventbus.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Adds first-run setup of aliases and search, intent-delivered app results, and lifecycle flags on
 * top of DefaultLauncher.
 */
public abstract class BaseBerrisLauncher extends DefaultLauncher{
    protected boolean destroyed = false, paused = false;

    private boolean showingIntentResults = false;

    private String buildPipeUri(int id, String exe){
        try {
            return "pipe://id="+id+"/exe="+ URLEncoder.encode(exe, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return "";
    }

    @Override
    protected AbsIconPackManager getIpManager(String iconPack) {
        return new BerrisIconPackManager(that, iconPack, createIconPackMap());
    }

    protected Map<String, IconMapping> createIconPackMap(){
        return new HashMap<>();
    }

    /**
     * The flag key includes mFrom, so each source value gets its own one-time setup; the flag is
     * cleared before the work, so a failure part-way is not retried.
     */
    protected void initFolderIfFirst(){
        if(configurations != null && configurations.isFirstTimeWith("folder_init_" + mFrom)){
            configurations.clearFirstTimeWith("folder_init_" + mFrom);
            // Aliases are added between these two EventBus calls, and the search entry after them.
            EventBus.getDefault().q(this);
            addDefaultAliases();
            EventBus.getDefault().o(this);
            addDefaultSearch();
        }
    }

    protected void logDebug(String msg){
        Logger.d("DefaultLauncher", msg);
    }

    protected void onFirstInstall(){

    }

    @Override
    protected void onInitCreate() {
        super.onInitCreate();
    }

    @Override
    public void onSystemReady() {
        initFolderIfFirst();
        super.onSystemReady();
    }

    protected abstract void onIntentApps();

    public void triggerFirstInstall(){
        onFirstInstall();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        logDebug("onNewIntent");

        // Only intents carrying an "apps" extra switch to showing those results;
        // showingIntentResults then makes the next resume skip its normal work.
        if(intent != null && intent.hasExtra("apps")){
            showingIntentResults = true;
            onIntentApps();
            ArrayList parcelables = intent.getParcelableArrayListExtra("apps");
            if(resultView != null){
                resultView.displayResult(parcelables);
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
    protected boolean doCreate() {
        Logger.d("DLBasePluginActivity", "doCreate=" + (that == null ? "nil" : that.getPackageName()));

        // One-time: turns off app install info on the first creation only.
        if(configurations.isFirstTimeWith("berris_init_on_create")){
            configurations.clearFirstTimeWith("berris_init_on_create");
            configurations.setDisplayAppInstallInfo(false);
        }

        return true;
    }

    /**
     * Scripts that don't resolve to a pipe are skipped silently.
     */
    protected void addDefaultAliases(){
        String[] s = getDefaultAliasScripts();
        for(String i: s){
            Pipe pipe = mPipeManager.getPipeByScript(i);
            if(pipe != null){
                addAliasPipe(pipe);
            }
        }
    }

    /**
     * Returns false only for a null pipe.
     */
    protected boolean addAliasPipe(Pipe pipe) {
        if (pipe != null) {
            mPipeManager.addAlias(pipe);
            return true;
        }

        return false;
    }

    protected void addAliasById(int pipeId){
        Pipe p;
        Logger.d("Alias", "add by id->" + pipeId);

        BasePipe basePipe = mPipeManager.getBasePipeById(pipeId);
        if(basePipe != null){
            p = basePipe.getDefaultPipe();
            if(p != null) addAliasPipe(p);
        }
    }

    protected void addDefaultSearch(){
        // Saves a Google search entry under pipe id 4 and posts an InstantRunChangeEvent.
        new InstantEntity(buildPipeUri(4, "https://www.google.com/search?q="), "Google", "website").save();

        EventBus.getDefault().k(new InstantRunChangeEvent());
    }

    /**
     * All entries use pipe id 2 with a package name as the executable.
     */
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

    @Override
    protected void onContentViewSet() {
        super.onContentViewSet();
        // The key includes the package name, so onFirstInstall runs once per package.
        if(configurations.isFirstTimeUsing("install:" + that.getPackageName())){
            onFirstInstall();
        }
    }

    @Override
    public void resume(boolean quick) {
        if(showingIntentResults){
            showingIntentResults = false;
            return;
        }

        super.resume(quick);
    }

}
