/*
 * Guide entry that, once its screenshot dialog is confirmed, runs an add script in the console and
 * then, one second after the console reports the entry, offers a second dialog that removes the
 * same alias. The target is a contacts pipe found by a fixed script, or a fixed web address when
 * that pipe is absent. The alias chosen in the first callback is captured and passed on, so the
 * remove step acts on the exact text that was added.
 */
package com.talsavia.piping.guide;

import android.os.Handler;

import com.talsavia.piping.dialog.DialogAris;
import com.ss.aris.R;
import com.ss.aris.open.console.OnEnterListener;
import com.ss.aris.open.dialog.IDialog;
import com.ss.aris.open.pipes.entity.Pipe;

import indi.shinado.piping.core.PipeManager;

public class AliasGuidePipe extends BaseGuidePipe {

    public AliasGuidePipe(int id) {
        super(id);
    }

    @Override
    protected void showGuide() {
        new DialogAris().showDialogWithImage(context, R.string.guide_dialog_alias_title,
                R.string.guide_dialog_alias_content, R.drawable.screenshot_guide_alias, new IDialog.OnClickListener() {
                    @Override
                    public void onClick() {

                        String alias;
                        String script;

                        // The lookup may return null when no pipe matches this script, which picks
                        // the fallback branch.
                        Pipe pipe = ((PipeManager) getPipeManager())
                                .getPipeByScript("pipe://id=2/exe=com.android.contacts");

                        if (pipe != null){
                            // The pipe's searchable name serves as both alias and script, so the
                            // remove step later runs that same name.
                            alias = pipe.getSearchableName()
                                    .toString();
                            script = alias;
                        } else {
                            // With no matching pipe, one fixed web address is used for both the
                            // alias and the script.
                            alias = "http://www.baidu.com";
                            script = "http://www.baidu.com";
                        }


                        // "->add" is appended here, once, in both branches.
                        console.runScript(script + "->add", new OnEnterListener() {
                            @Override
                            public void onEnter() {
                                // A Handler made with no arguments posts to the looper of the
                                // thread that calls onEnter, and the remove dialog appears 1000 ms
                                // later.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        showRemoveAliasGuide(alias);
                                    }
                                }, 1000);
                            }
                        });
                    }
                });
    }

    private void showRemoveAliasGuide(String alias){
        new DialogAris().showDialogWithImage(context, R.string.guide_dialog_rm_title,
                R.string.guide_dialog_rm_content, R.drawable.screenshot_guide_rm, new IDialog.OnClickListener() {
                    @Override
                    public void onClick() {
                        // Appends "->rm" to the alias captured from the add step; for an alias
                        // "Contacts" the script is "Contacts->rm". The empty listener means
                        // nothing follows the removal.
                        console.runScript(alias + "->rm", new OnEnterListener() {
                            @Override
                            public void onEnter() {
                            }
                        });
                    }
                });
    }

    @Override
    protected int getIconRes() {
        return R.drawable.icon_add;
    }

    @Override
    protected int getTitleRes() {
        return R.string.add;
    }
}
