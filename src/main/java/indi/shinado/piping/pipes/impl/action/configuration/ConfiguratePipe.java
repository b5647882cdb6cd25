/*
 * Pipe named "config" that changes launcher settings from the console. With no params, typed input
 * is read as a share intent. A view intent, or input that throws while being read, is applied as
 * configuration JSON; an image stream becomes the system wallpaper, and a .ttf or .otf stream
 * becomes the font. With params, the first param is the key and the input is its value. Every
 * setting goes through ConfigurationHelper into the one InternalConfigs that setContext creates,
 * so setContext must run before any input arrives.
 */
package indi.shinado.piping.pipes.impl.action.configuration;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;

import com.talsavia.core.R;
import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.action.DefaultInputActionPipe;
import com.ss.aris.open.pipes.entity.Instruction;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.entity.SearchableName;
import com.ss.aris.open.pipes.impl.ShareIntent;
import com.ss.aris.open.pipes.impl.interfaces.Configable;
import com.ss.aris.open.pipes.impl.interfaces.Helpable;
import com.ss.aris.open.pipes.pri.PRI;

import indi.shinado.piping.abstraction.TerminalHelper;
import indi.shinado.piping.settings.InternalConfigs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ConfiguratePipe extends DefaultInputActionPipe implements Helpable {

    /**
     * Created in setContext and null before it; every branch reads and writes through this one
     * instance.
     */
    private InternalConfigs configs;

    /**
     * ConfigurationHelper.applyConfigItem calls this after handling a key, saying whether the
     * value was used; applyConfigJson counts these calls to tell when a whole set of keys has been
     * applied.
     */
    interface OnConfigSetListener{
        void onConfigSet(boolean applied);
    }

    public ConfiguratePipe(int id) {
        super(id);
    }

    @Override
    protected boolean acceptable(Pipe previous){
        // Chains only after a Configable pipe, or after a pipe whose id is 3 or 11.
        return previous instanceof Configable || previous.getId() == 3 || previous.getId() == 11;
    }

    @Override
    public String getDisplayName() {
        return "config";
    }

    @Override
    public String getHelp() {
        return new PRI("admin.ss.web", "http://launcher.example/guide/2017/07/25/config/").toString();
    }

    @Override
    public SearchableName getSearchable() {
        return new SearchableName("config");
    }

    @Override
    public void onParamsEmpty(Pipe current, OutputCallback consoleCallback) {

        // Output bound for a different callback gets the settings as configs.toString(); on the
        // pipe's own console, TerminalHelper is launched instead.
        if (consoleCallback != getConsoleCallback())
            consoleCallback.onOutput(configs.toString());
        else
            TerminalHelper.launch(context, 1, 0);
    }

    /**
     * Left empty because input with params is handled in acceptInput, which reads the first param
     * as the key.
     */
    @Override
    public void onParamsNotEmpty(Pipe current, BasePipe.OutputCallback consoleCallback) {

    }

    @Override
    public void acceptInput(Pipe current, String command, Pipe.PreviousPipes previousPipes, BasePipe.OutputCallback consoleCallback) {
        // Input routed to any other callback is dropped, so settings change only when input is
        // typed into this pipe's own console.
        if (consoleCallback == getConsoleCallback()) {

            Instruction instruction = current.getInstruction();
            // A null instruction, null params and an empty params array all mean no key was named,
            // so the whole command is read as a share intent.
            if (instruction == null || instruction.params == null || instruction.params.length == 0) {
                try {
                    // Any exception thrown in this block, starting with ShareIntent.from, drops to
                    // the catch, which applies the command as configuration JSON.
                    ShareIntent intent = ShareIntent.from(command);
                    // A view intent carries its configuration in the command text itself, so the
                    // whole command goes to applyConfigJson and the stream checks are skipped.
                    if(Intent.ACTION_VIEW.equals(intent.action)){
                        ConfigurationHelper.applyConfigJson(command, getConsole(), configs);
                        return;
                    }

                    String streamName = intent.extras.get(Intent.EXTRA_STREAM);
                    // Any type starting with "image", such as "image/png", sets the system
                    // wallpaper from the streamed file. The try-with-resources closes the stream
                    // even when setStream fails, and an IOException is echoed to the console.
                    if(intent.type.startsWith("image")){  //a wallpaper
                        if(streamName != null){

                            WallpaperManager wm = WallpaperManager.getInstance(context);
                            File file = new File(streamName);
                            try (InputStream is = new FileInputStream(file)) {
                                wm.setStream(is);
                            } catch (IOException e) {
                                e.printStackTrace();
                                getConsole().input("IO Error. " + e.getMessage());
                            }
                        }

                    } else if(streamName != null){ //a font file
                        // The extension check ignores case, so "Mono.TTF" is accepted; any other
                        // non-image file is ignored without a message.
                        String lowerName = streamName.toLowerCase();
                        if(lowerName.endsWith(".ttf") || lowerName.endsWith(".otf")){
                            configs.setFontPath(streamName);
                            getConsole().input(context.getString(R.string.config_msg_font_set, streamName));

                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ConfigurationHelper.applyConfigJson(command, getConsole(), configs);
                }

            } else {

                // Only the first param is read and the command text is its value; passing no
                // listener means the key is applied without counting toward a ThemeAppliedEvent.
                applyConfig(instruction.params[0], command, null);

            }
        }
    }

    private void applyConfig(String key, String value, final OnConfigSetListener listener){
        ConfigurationHelper.applyConfigItem(key, value, getConsole(), configs, listener);
    }

    @Override
    public int resolveDefaultIcon(Pipe pipe) {
        return R.drawable.ic_config;
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        // Built after super.setContext, so configs wraps the context that was just set, and it is
        // rebuilt for each new context.
        configs = new InternalConfigs(context);
    }
}
