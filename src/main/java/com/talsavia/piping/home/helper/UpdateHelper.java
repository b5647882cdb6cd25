/*
 * Runs one-time data migrations against the pipe manager, InternalConfigs and the ActiveAndroid
 * tables. Each step is guarded by a first-time key and marks the key done before doing its work,
 * so a step that throws part-way is not retried on later runs. runOlderUpgrades and
 * runNewerUpgrades each call their steps in a fixed order. The steps remove default pipes by base
 * pipe id, delete rows by column value, drop scripts whose target component is unavailable, and
 * seed instant entries, an icon pack and a widget.
 */
package com.talsavia.piping.home.helper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.pri.PRI;
import com.ss.aris.open.util.IntentUtil;
import com.ss.aris.open.util.VersionUtils;

import indi.shinado.piping.addons.icons.IconPackItem;
import indi.shinado.piping.core.AbsPipeManager;
import indi.shinado.piping.core.PipeManager;
import indi.shinado.piping.downloadable.GeneralEntity;
import indi.shinado.piping.pipes.entity.PipeEntity;
import indi.shinado.piping.pipes.impl.action.text.InstantEntity;
import indi.shinado.piping.pipes.impl.manage.ScriptConvertor;
import indi.shinado.piping.pipes.impl.manage.ScriptEntity;
import indi.shinado.piping.settings.InternalConfigs;
import indi.shinado.piping.widgets.WidgetItem;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class UpdateHelper {
    private Context context;
    private InternalConfigs configs;
    private AbsPipeManager pipeManager;

    public UpdateHelper(Context context, InternalConfigs configs, AbsPipeManager pipeManager) {
        this.context = context;
        this.configs = configs;
        this.pipeManager = pipeManager;
    }

    /**
     * Null pipes are ignored; the cast requires the manager given to the constructor to be a
     * PipeManager, or a ClassCastException is thrown.
     */
    private void removePipe(Pipe pipe){
        if(pipe != null)((PipeManager)pipeManager).removePipe(pipe);
    }

    private void removeV1214Entities(){
        if (configs.isFirstTime("v1214")){
            configs.markFirstTimeDone("v1214");
            new Delete().from(GeneralEntity.class).where("sId = 10001").execute();
        }
    }

    private void migrateV1204() {
        if (configs.isFirstTime("v1204")) {
            configs.markFirstTimeDone("v1204");

            // Only installs flagged as legacy lose base pipe 30's default pipe; the key is marked
            // done either way.
            if(configs.isLegacyInstall()){
                Pipe defaultPipe = pipeManager.getBasePipeById(30).getDefaultPipe();
                removePipe(defaultPipe);
            }
        }
    }

    private void removeGuidePipes() {
        if (configs.isFirstTime("guide_v2")) {
            configs.markFirstTimeDone("guide_v2");

            // Base pipes 31 to 33 may be absent, hence the null checks; each one found loses its
            // default pipe.
            BasePipe basePipe = pipeManager.getBasePipeById(31);
            if(basePipe != null)removePipe(basePipe.getDefaultPipe());


            basePipe = pipeManager.getBasePipeById(32);
            if(basePipe != null)removePipe(basePipe.getDefaultPipe());

            basePipe = pipeManager.getBasePipeById(33);
            if(basePipe != null)removePipe(basePipe.getDefaultPipe());
        }
    }

    private void addBasicWidget() {
        if (configs.isFirstTime("v1230")) {
            configs.markFirstTimeDone("v1230");

            WidgetItem basicWidget = new WidgetItem(0, "BASIC", "com.ss.basic.widget");
            basicWidget.preview = "drawable://2130837683";
            basicWidget.save();
        }
    }

    private void addFolderIconPack() {
        if (configs.isFirstTime("v1208")) {
            configs.markFirstTimeDone("v1208");

            //import folder pack
            IconPackItem pack = new IconPackItem(0, "@com.ss.icon.folder", "Folder", "", "", "");
            pack.save();

            // Switches the active pack to the new folder pack only while the default pack is still
            // selected, so a pack the user chose is kept.
            if(configs.isDefaultIconPack()){
                configs.setIconPack("@com.ss.icon.folder");
                configs.setIconPackName("Folder");
            }

        }
    }

    private void removeUnavailableScripts() {
        if (configs.isFirstTime("v1200")) {
            configs.markFirstTimeDone("v1200");

            //remove unavailable pipe item
            List<ScriptEntity> all = new Select().from(ScriptEntity.class).execute();
            for (ScriptEntity entity : all) {
                PRI pri = PRI.parse(entity.getScript());
                // Only scripts that parse to a PRI with id 2 are checked; others, including
                // unparsable ones, are kept.
                if (pri == null || pri.getId() != 2) continue;
                String executable = pri.getExecutable();
                String[] component = executable.split(",");

                // The executable is read as "package,class"; a value that does not split into
                // exactly two parts is kept as is.
                if (component.length == 2) {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(component[0], component[1]));
                    // A script whose explicit component IntentUtil reports as unavailable is
                    // deleted from the table.
                    if (!IntentUtil.isIntentAvailable(context, intent)) {
                        entity.delete();
                    }
                }
            }
        }
    }

    private void resetInstantEntries() {
        if (configs.isFirstTime("version-1198")) {
            configs.markFirstTimeDone("version-1198");

            // Removes every instant entry of type 0 and type 4, then re-adds a single type-4 entry
            // with an empty script labelled "String".
            new Delete().from(InstantEntity.class).where("cType = 0").execute();
            new Delete().from(InstantEntity.class).where("cType = 4").execute();

            new InstantEntity("", "String", 4, -1).save();

            // The single type-3 search entry added depends on VersionUtils.isChinese; if
            // conversion throws, no search entry is saved.
            if(VersionUtils.isChinese()){
                try {
                    new InstantEntity(ScriptConvertor.convert(3, "http://www.baidu.com/s?wd="), "百度", 3).save();
                } catch (UnsupportedEncodingException e) {

                }
            }else{
                try {
                    new InstantEntity(ScriptConvertor.convert(3, "http://www.google.com/search?q="), "Google", 3).save();
                } catch (UnsupportedEncodingException e) {

                }
            }
        }
    }

    private void removeLegacyEntities() {
        // On a first install the && stops before isFirstTime, so nothing is deleted and the key is
        // left unmarked.
        if (!configs.isFirstInstall() && configs.isFirstTime("1184")) {
            configs.markFirstTimeDone("1184");

            new Delete().from(PipeEntity.class).where("cId = 2014").execute();
            new Delete().from(GeneralEntity.class).where("sId = 2014").execute();
        }
    }

    private void migrateV1162() {
        // Unlike removeLegacyEntities, this also runs on a first install, removing the default
        // pipes of base pipes 19, 2 and 10.
        if (configs.isFirstInstall()||configs.isFirstTime("1162")) {
            configs.markFirstTimeDone("1162");

            removeLegacyPipes();
        }
    }

    private void removeLegacyPipes() {
        BasePipe basePipe = pipeManager.getBasePipeById(19);
        removePipe(basePipe.getDefaultPipe());


        BasePipe basePipe1 = pipeManager.getBasePipeById(2);
        removePipe(basePipe1.getDefaultPipe());


        BasePipe basePipe2 = pipeManager.getBasePipeById(10);
        removePipe(basePipe2.getDefaultPipe());
    }

    private void migrateV1120() {
        // Both branches do the same work: on a first install, or when the key is new, the key is
        // marked and the two messenger pipes are removed.
        if (configs.isFirstInstall()) {
            configs.markFirstTimeDone("1120");

            removeMessengerPipes();

        } else if (configs.isFirstTime("1120")) {
            configs.markFirstTimeDone("1120");

            removeMessengerPipes();

        }
    }

    private void removeMessengerPipes() {
        // Looked up by exact script string; a pipe that is not found is skipped.
        Pipe whatsappPipe = pipeManager.getPipeByScript("pipe://id=2/exe=com.whatsapp");
        Pipe wechatPipe = pipeManager.getPipeByScript("pipe://id=2/exe=com.tencent.mm");

        if (whatsappPipe != null) {
            removePipe(whatsappPipe);
        }

        if (wechatPipe != null) {
            removePipe(wechatPipe);
        }
    }

    /**
     * Steps run in the listed order, each checking its own key independently of the others.
     */
    public void runOlderUpgrades(){
        migrateV1120();
        migrateV1162();
        migrateV1204();
        removeV1214Entities();

        removeGuidePipes();
    }

    /**
     * Of the steps run here, only removeLegacyEntities is skipped outright on a first install; the
     * rest depend on their key alone.
     */
    public void runNewerUpgrades(){
        removeLegacyEntities();
        resetInstantEntries();
        removeUnavailableScripts();
        addFolderIconPack();
        addBasicWidget();
    }
}
