/*
 * Each call to load builds a new list through the protected loadFromLocal. AbsPipeManager sets the
 * pipes up in list order, and getBasePipeById returns the first pipe with a matching id, so the
 * ids here must differ.
 */
package indi.shinado.piping.core;

import android.content.Context;

import com.ss.aris.open.pipes.BasePipe;

import indi.shinado.piping.pipes.IPipesLoader;
import indi.shinado.piping.pipes.impl.search.ContactPipe;
import indi.shinado.piping.pipes.impl.search.applications.ApplicationPipe;

import java.util.ArrayList;
import java.util.List;

/**
 * The base pipes every console has: the contacts (1) and the installed apps (2).
 */
public class DefaultPipesLoader implements IPipesLoader {

    @Override
    public List<BasePipe> load(Context context) {
        return loadFromLocal(context);
    }

    protected ArrayList<BasePipe> loadFromLocal(Context context) {
        ArrayList<BasePipe> pipes = new ArrayList<>();
        pipes.add(new ContactPipe(1));
        pipes.add(new ApplicationPipe(2));
        return pipes;
    }
}
