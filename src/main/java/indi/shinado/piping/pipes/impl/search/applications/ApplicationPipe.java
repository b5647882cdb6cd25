/*
 * Asks the package manager for every activity that answers a main, launcher intent and keeps one
 * pipe for each, labelled by its display label and run by "package,activity". getByValue widens
 * the lookup so that a package alone still finds a pipe. execute hands the executable to
 * AppManager.launch and reports a missing activity on the console. acceptInput shares text to the
 * app's package through a plain-text send intent.
 */
package indi.shinado.piping.pipes.impl.search.applications;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.search.SearchablePipe;
import com.ss.aris.open.pipes.search.translator.AbsTranslator;

import indi.shinado.piping.system.AppManager;

import java.util.TreeSet;

/**
 * The installed apps, one pipe for each launcher activity, its executable "package,activity".
 * Run, an app starts; its output is its executable; given input, the input is shared to it.
 */
public class ApplicationPipe extends SearchablePipe {

    public ApplicationPipe(int id) {
        super(id);
    }

    @Override
    public void load(AbsTranslator translator, OnItemsLoadedListener listener, int loadFlag) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
            String label = String.valueOf(info.loadLabel(pm));
            // The executable joins package and class with a comma, e.g.
            // "com.example.maps,com.example.maps.Main"; getByValue and acceptInput both rely on
            // that comma.
            putItemInMap(new Pipe(id, label, translator.getName(label),
                    info.activityInfo.packageName + "," + info.activityInfo.name));
        }
        listener.onItemsLoaded(this, loadFlag);
    }

    /**
     * A package alone finds its first app.
     */
    @Override
    public Pipe getByValue(String value, String key) {
        Pipe pipe = super.getByValue(value, key);
        if (pipe == null) {
            // Only when the exact lookup failed: each set in resultMap is checked through its
            // first pipe alone, and the first set whose executable starts with value plus "," is
            // returned. For value "com.example.maps" this matches
            // "com.example.maps,com.example.maps.Main", while the added comma keeps
            // "com.example.map" from matching it.
            for (TreeSet<Pipe> pipes : resultMap.values()) {
                if (pipes.first().getExecutable().startsWith(value + ",")) {
                    return pipes.first();
                }
            }
        }
        return pipe;
    }

    @Override
    protected void execute(Pipe pipe) {
        try {
            AppManager.launch(context, pipe.getExecutable());
        } catch (ActivityNotFoundException e) {
            // execute returns nothing, so a missing activity is told to the console callback, as
            // "<name> not found".
            getConsoleCallback().onOutput(pipe.getDisplayName() + " not found");
        }
    }

    @Override
    public void getOutput(Pipe pipe, OutputCallback callback) {
        callback.onOutput(pipe.getExecutable());
    }

    @Override
    public void acceptInput(Pipe pipe, String input, Pipe.PreviousPipes previous, OutputCallback callback) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, input);
        // Index 0 of the split is the package, so the intent goes to that app alone; when none of
        // its activities takes text/plain, startActivity throws and the callback reports it.
        intent.setPackage(pipe.getExecutable().split(",")[0]);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            callback.onOutput(pipe.getDisplayName() + " takes no text");
        }
    }
}
