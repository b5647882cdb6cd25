package indi.shinado.piping.pipes;

import android.content.Context;

import com.ss.aris.open.pipes.BasePipe;

import java.util.List;

/**
 * Gives the base pipes the console works with.
 */
public interface IPipesLoader {

    /**
     * The returned pipes are the ones the console starts with.
     */
    List<BasePipe> load(Context context);
}
