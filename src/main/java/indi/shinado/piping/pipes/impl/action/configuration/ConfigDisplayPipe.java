/*
 * Console pipe that prints configuration dumps, each built by a new InternalConfigs on every call.
 * Running the pipe prints the full dump, and typed input picks which dump to print.
 */
package indi.shinado.piping.pipes.impl.action.configuration;

import com.ss.aris.open.pipes.action.GhostActionPipe;
import com.ss.aris.open.pipes.entity.Pipe;

import indi.shinado.piping.settings.InternalConfigs;

public class ConfigDisplayPipe extends GhostActionPipe {


    public ConfigDisplayPipe(int id) {
        super(id);
    }

    @Override
    public String getDisplayName() {
        return "CONFIGURATION";
    }


    @Override
    protected void doExecute(Pipe pipe, OutputCallback consoleCallback) {
        consoleCallback.onOutput(new InternalConfigs(context)
                .buildConfigDump());
    }

    @Override
    public void acceptInput(Pipe current, String command, Pipe.PreviousPipes previousPipes, OutputCallback consoleCallback) {
        // Matching is exact and case-sensitive: "1" prints the user config dump, "a" the address
        // table, and any other text, including empty text, the full dump.
        if (command.equals("1")) {
            consoleCallback.onOutput(new InternalConfigs(context)
                    .buildUserConfigDump());
        } else if (command.equals("a")) {
            consoleCallback.onOutput(new InternalConfigs(context)
                    .buildAddressTable());
        } else {
            consoleCallback.onOutput(new InternalConfigs(context)
                    .buildConfigDump());
        }
    }
}
