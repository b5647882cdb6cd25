/*
 * Appends the app's own pipes to a list the caller supplies, each built with a fixed number; the
 * store entry is an anonymous SimpleActionPipe that opens the terminal activity's store screen.
 */
package general;

import com.ss.aris.R;
import com.talsavia.piping.about.AboutPipe;
import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.action.SimpleActionPipe;
import com.ss.aris.open.pipes.entity.Pipe;

import indi.shinado.piping.abstraction.TerminalHelper;
import indi.shinado.piping.pipes.impl.action.configuration.ConfigDisplayPipe;
import indi.shinado.piping.pipes.impl.action.configuration.ConfiguratePipe;
import indi.shinado.piping.pipes.impl.widget.WidgetPipe;

import java.util.ArrayList;

/**
 * The app's own commands beside the default ones: "config" (10), the store (19), the
 * configuration dump (35), the downloaded widgets (36) and "about" (37).
 */
public class PipesLoaderHelper {

    /**
     * Adds in place and in this order; it neither clears the list nor checks for pipes already in
     * it, so two calls add each pipe twice.
     */
    public static void addPipes(ArrayList<BasePipe> pipes) {
        pipes.add(new ConfiguratePipe(10));
        pipes.add(new SimpleActionPipe(19) {
            @Override
            public String getDisplayName() {
                return context.getString(R.string.store);
            }

            @Override
            protected void doExecute(Pipe pipe, OutputCallback callback) {
                // Screen 2 is the store in TerminalHelper's numbering, and 0 passes no theme
                // flags.
                TerminalHelper.launch(context, 2, 0);
            }

            @Override
            public int resolveDefaultIcon(Pipe pipe) {
                return R.drawable.icon_store;
            }
        });
        pipes.add(new ConfigDisplayPipe(35));
        pipes.add(new WidgetPipe(36));
        pipes.add(new AboutPipe(37));
    }
}
