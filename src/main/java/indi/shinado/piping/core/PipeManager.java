package indi.shinado.piping.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.ss.aris.open.console.impl.DeviceConsole;
import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.entity.Pipe;

import indi.shinado.piping.pipes.IPipesLoader;
import indi.shinado.piping.pipes.impl.manage.ScriptConvertor;
import indi.shinado.piping.pipes.impl.manage.ScriptEntity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * The pipe manager of the console, with the folder: the pipes kept in the desk menu. On the first
 * start the folder holds the default pipe of each base pipe; it is kept as scripts in the
 * database, in order.
 */
public class PipeManager extends AbsPipeManager {

    private List<Pipe> folder = new ArrayList<>();
    private OnFolderChangeListener folderListener;

    public PipeManager(Context context, DeviceConsole console, IPipesLoader loader) {
        super(context, console, loader);
        loadFolder();
    }

    private void loadFolder() {
        SharedPreferences prefs = context.getSharedPreferences("folder", Context.MODE_PRIVATE);
        // The flag is set before the rows are written, so a start that fails midway does not seed
        // the folder again.
        if (!prefs.getBoolean("initialized", false)) {
            prefs.edit().putBoolean("initialized", true).apply();
            int index = 0;
            for (BasePipe basePipe : basePipes) {
                Pipe pipe = basePipe.getDefaultPipe();
                if (pipe != null) {
                    try {
                        // index++ runs only after convertPipe succeeds, so cIndex stays 0, 1, 2
                        // with no gaps.
                        new ScriptEntity(pipe.getDisplayName(), pipe.getExecutable(),
                                ScriptConvertor.convertPipe(pipe), index++).save();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Rows are read in cIndex order. Scripts whose base pipe is gone are skipped but stay
        // stored.
        List<ScriptEntity> scripts = new Select().from(ScriptEntity.class).orderBy("cIndex ASC").execute();
        for (ScriptEntity entity : scripts) {
            Pipe pipe = getPipeByScript(entity.getScript());
            if (pipe != null) {
                folder.add(pipe);
            }
        }
    }

    public List<Pipe> getFolderPipes() {
        return folder;
    }

    /**
     * Puts a pipe at the end of the folder and stores it there.
     */
    public void addPipe(Pipe pipe) {
        try {
            // With three pipes in the folder, the new row gets cIndex 3.
            new ScriptEntity(pipe.getDisplayName(), pipe.getExecutable(),
                    ScriptConvertor.convertPipe(pipe), folder.size()).save();
            // The pipe joins the folder in memory only once its row is saved.
            folder.add(pipe);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes a pipe out of the folder, then tells the listener.
     */
    public void removePipe(Pipe pipe) {
        // The pipe leaves memory even when the row delete fails. Every row with the same script is
        // deleted.
        folder.remove(pipe);
        try {
            new Delete().from(ScriptEntity.class)
                    .where("script = ?", ScriptConvertor.convertPipe(pipe)).execute();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (folderListener != null) {
            folderListener.onPipeRemoved(pipe);
        }
    }

    /**
     * The one listener told of removals from the folder (the desk menu showing it); it replaces
     * the one set before.
     */
    public void setOnFolderChangeListener(OnFolderChangeListener listener) {
        folderListener = listener;
    }

    /**
     * A guide is shown once: run, it leaves the folder.
     */
    public void onGuideExecuted(Pipe pipe) {
        removePipe(pipe);
    }

    public interface OnFolderChangeListener {
        void onPipeRemoved(Pipe pipe);
    }
}
