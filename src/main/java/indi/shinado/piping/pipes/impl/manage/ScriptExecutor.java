package indi.shinado.piping.pipes.impl.manage;

import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.pri.PRI;

import indi.shinado.piping.core.AbsPipeManager;

/**
 * Runs scripts shown on the console.
 */
public class ScriptExecutor {

    /**
     * @return 1 for the script of a pipe ("pipe://id=N/exe=X"), 0 for any other text
     */
    public static int getType(String script) {
        PRI pri = PRI.parse(script);
        // Text that PRI cannot parse gives null and counts as 0.
        return pri != null && "pipe".equals(pri.head) ? 1 : 0;
    }

    /**
     * Gives the output of the pipe a script stands for to the callback.
     *
     * @return false when the text is no script of a pipe that exists
     */
    public static boolean tryExecute(AbsPipeManager pipeManager, String script, BasePipe.DisplayOutputCallback callback) {
        Pipe pipe = pipeManager.getPipeByScript(script);
        // Without its base pipe a pipe cannot produce output, so it counts as not run.
        if (pipe == null || pipe.getBasePipe() == null) {
            return false;
        }
        pipe.getBasePipe().getOutput(pipe, callback);
        return true;
    }

    /**
     * Whether a shown line ("admin.ss.type://pipe://id=N/exe=X") is the script of the pipe.
     */
    public static boolean matches(String text, Pipe pipe) {
        PRI shown = PRI.parse(text);
        // Two parses: the value of the shown line holds the pipe script.
        PRI script = shown == null ? null : PRI.parse(shown.value);
        // The id and the executable must both match.
        return script != null && "pipe".equals(script.head) && script.getId() == pipe.getId()
                && pipe.getExecutable().equals(script.getExecutable());
    }
}
