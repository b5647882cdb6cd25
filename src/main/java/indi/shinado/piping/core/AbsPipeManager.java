package indi.shinado.piping.core;

import android.content.Context;

import com.ss.aris.open.console.impl.DeviceConsole;
import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.entity.Instruction;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.entity.SearchableName;
import com.ss.aris.open.pipes.pri.PRI;
import com.ss.aris.open.pipes.search.translator.AbsTranslator;

import indi.shinado.piping.pipes.IPipesLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Holds the base pipes given by the loader, finds pipes for a typed instruction and resolves
 * scripts ("pipe://id=2/exe=…") to pipes.
 */
public abstract class AbsPipeManager {

    protected Context context;
    protected DeviceConsole console;
    protected List<BasePipe> basePipes = new ArrayList<>();
    /**
     * Set by onPause, so onResume refreshes the pipes only after a real pause.
     */
    private boolean paused = false;

    /**
     * Names are searched as they are, with no translation.
     */
    private AbsTranslator translator = new AbsTranslator() {
        @Override
        public SearchableName getName(String name) {
            return new SearchableName(name);
        }
    };

    public AbsPipeManager(Context context, DeviceConsole console, IPipesLoader loader) {
        this.context = context;
        this.console = console;

        // The listener does nothing, so the constructor does not wait for the items to load.
        BasePipe.OnItemsLoadedListener listener = new BasePipe.OnItemsLoadedListener() {
            @Override
            public void onItemsLoaded(BasePipe pipe, int loadFlag) {
            }
        };
        // Loader order becomes the order of basePipes, used for search and for filling the folder
        // the first time.
        for (BasePipe pipe : loader.load(context)) {
            addNewPipe(pipe, null, listener);
        }
    }

    /**
     * Sets the pipe up in this console, loads its items and makes it searched.
     *
     * @param from the package the pipe comes from
     */
    public void addNewPipe(BasePipe pipe, String from, BasePipe.OnItemsLoadedListener listener) {
        // Context, console and manager are set before onCreate so they are in place when it runs.
        // The pipe joins basePipes only after load has been called.
        pipe.setContext(context);
        pipe.setConsole(console);
        pipe.setPipeManager(this);
        pipe.onCreate();
        pipe.load(translator, listener, 0);
        basePipes.add(pipe);
    }

    public AbsTranslator getTranslator() {
        return translator;
    }

    /**
     * Returns the first pipe with the id, or null when none has it.
     */
    public BasePipe getBasePipeById(int id) {
        for (BasePipe pipe : basePipes) {
            if (pipe.getId() == id) {
                return pipe;
            }
        }
        return null;
    }

    /**
     * The pipes every base pipe finds for the instruction, best first. After "->" the part before
     * is run first: as the pipe it names best, or, when it names none, as the text itself.
     */
    public TreeSet<Pipe> search(Instruction instruction) {
        // The part before "->" is searched in turn through resolve, so a chain resolves from its
        // start.
        Pipe previous = instruction.isPreEmpty() ? null : resolve(instruction.pre);
        // A TreeSet orders the pipes by their own comparison. Pipes that compare as equal are kept
        // once.
        TreeSet<Pipe> results = new TreeSet<>();
        for (BasePipe pipe : basePipes) {
            results.addAll(pipe.getResults(instruction, previous));
        }
        return results;
    }

    private Pipe resolve(String text) {
        TreeSet<Pipe> results = search(new Instruction(text));
        if (!results.isEmpty()) {
            return results.first();
        }
        // The fallback TextPipe is never added to basePipes here, so getBasePipeById does not find
        // it.
        Pipe pipe = new Pipe(TextPipe.ID, text, text);
        pipe.setBasePipe(TextPipe.INSTANCE);
        return pipe;
    }

    /**
     * @return the pipe a script "pipe://id=N/exe=X" stands for, or null
     */
    public Pipe getPipeByScript(String script) {
        PRI pri = PRI.parse(script);
        // Only scripts with the head "pipe" are resolved.
        if (pri == null || !"pipe".equals(pri.head)) {
            return null;
        }
        BasePipe basePipe = getBasePipeById(pri.getId());
        if (basePipe == null) {
            return null;
        }
        String executable = pri.getExecutable();
        return executable == null ? basePipe.getDefaultPipe() : basePipe.getByValue(executable, null);
    }

    /**
     * A number is read as the id of a base pipe and gives its default pipe; any other text gives
     * the pipe with exactly that name.
     */
    public Pipe getPipeByNameOrId(String name) {
        try {
            // "2" gives the default pipe of base pipe 2. A number no base pipe has gives null,
            // with no name search.
            BasePipe basePipe = getBasePipeById(Integer.parseInt(name));
            return basePipe == null ? null : basePipe.getDefaultPipe();
        } catch (NumberFormatException e) {
            for (Pipe pipe : search(new Instruction(name))) {
                // The match is case-insensitive, and the first one in result order wins.
                if (pipe.getDisplayName().equalsIgnoreCase(name)) {
                    return pipe;
                }
            }
            return null;
        }
    }

    /**
     * Starts a new round of input: no results are shown.
     */
    public void start() {
        console.displayResult(new TreeSet<Pipe>(), new Instruction(""), 0);
    }

    public void onPause() {
        paused = true;
    }

    /**
     * Back from a pause the pipes load their items again, which may have changed meanwhile
     * (apps installed or removed).
     */
    public void onResume() {
        if (paused) {
            paused = false;
            for (BasePipe pipe : basePipes) {
                pipe.refresh();
            }
        }
    }

    public void destroy() {
        for (BasePipe pipe : basePipes) {
            pipe.onDestroy();
        }
    }

    /**
     * Gives a text typed before "->" that names no pipe as output, as it is.
     */
    private static class TextPipe extends BasePipe {
        static final int ID = -1;
        static final TextPipe INSTANCE = new TextPipe();

        TextPipe() {
            super(ID);
        }

        @Override
        public void load(AbsTranslator translator, OnItemsLoadedListener listener, int loadFlag) {
        }

        @Override
        protected TreeSet<Pipe> search(Instruction instruction) {
            return new TreeSet<>();
        }

        @Override
        public void getOutput(Pipe pipe, OutputCallback callback) {
            // Both give the executable whatever the input, ignoring any previous pipe.
            callback.onOutput(pipe.getExecutable());
        }

        @Override
        public void acceptInput(Pipe pipe, String input, Pipe.PreviousPipes previous, OutputCallback callback) {
            callback.onOutput(pipe.getExecutable());
        }
    }
}
