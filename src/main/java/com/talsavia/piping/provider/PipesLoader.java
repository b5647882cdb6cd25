/*
 * Builds the local pipe list from the default loader's pipes and then appends the app's own. These
 * are a constant pipe, four guide pipes, whatever the shared helper adds, and a contact pipe only
 * when it is enabled in settings.
 */
package com.talsavia.piping.provider;

import android.content.Context;

import com.talsavia.piping.admin.ConstantPipe;
import com.talsavia.piping.guide.AliasGuidePipe;
import com.talsavia.piping.guide.CustomizeGuidePipe;
import com.talsavia.piping.guide.FeedGuidePipe;
import com.talsavia.piping.guide.InstantRunGuidePipe;
import com.ss.aris.open.pipes.BasePipe;

import general.PipesLoaderHelper;

import indi.shinado.piping.core.DefaultPipesLoader;
import indi.shinado.piping.pipes.impl.contacts.ArisContactPipe;
import indi.shinado.piping.settings.InternalConfigs;

import java.util.ArrayList;

public class PipesLoader extends DefaultPipesLoader{

    @Override
    protected ArrayList<BasePipe> loadFromLocal(Context context) {
        // Starting from the parent's list keeps the defaults first, with the additions following
        // in the order below.
        ArrayList<BasePipe> pipes = super.loadFromLocal(context);

        pipes.add(new ConstantPipe(34));

        pipes.add(new AliasGuidePipe(30));
        pipes.add(new FeedGuidePipe(31));
        pipes.add(new InstantRunGuidePipe(32));
        pipes.add(new CustomizeGuidePipe(33));

        PipesLoaderHelper.addPipes(pipes);

        InternalConfigs configs = new InternalConfigs(context);
        // The contact pipe is opt-in. With no stored isContactEnabled value, the default false
        // leaves it out.
        boolean hasContact = configs.getBooleanPref("isContactEnabled", false);
        if (hasContact) {
            pipes.add(new ArisContactPipe(23));
        }

        return pipes;
    }
}
