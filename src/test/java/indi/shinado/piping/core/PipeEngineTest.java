/*
 * Robolectric tests of the pipe core without any UI: Instruction parsing, PRI script encoding,
 * script lookup and execution through PipeManager, search ordering, input-pipe acceptance and the
 * saved folder. Loader adds two pipes to the defaults: a ghost pipe 34 named "constant" and an
 * input pipe 40 named "upper" that refuses previous pipes with id 2. This gives search and folder
 * checks known names to assert on. Apps come from InstalledApps, and every PipeManager gets a null
 * console because nothing is displayed.
 */
package indi.shinado.piping.core;

import android.app.Application;
import android.content.Context;

import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.action.DefaultInputActionPipe;
import com.ss.aris.open.pipes.action.GhostActionPipe;
import com.ss.aris.open.pipes.entity.Instruction;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.pri.PRI;
import com.ss.aris.open.pipes.search.translator.AbsTranslator;

import indi.shinado.piping.pipes.impl.manage.ScriptConvertor;
import indi.shinado.piping.pipes.impl.manage.ScriptExecutor;

import indi.shinado.piping.InstalledApps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PipeEngineTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void instructionsSplitAtTheLastConnectorAndTakeDashedParameters() {
        // Trace: the last "->" splits pre "a b->c" from "con fig -x -y"; the dashed words become
        // params "x" and "y" without their dash, leaving body "con fig".
        Instruction chained = new Instruction("a b->c->con fig -x -y");
        assertEquals("a b->c", chained.pre);
        assertEquals("con fig", chained.body);
        assertArrayEquals(new String[]{"x", "y"}, chained.params);

        Instruction plain = new Instruction("google maps");
        assertTrue(plain.isPreEmpty());
        assertEquals("google maps", plain.body);
        // Both an empty string and a line ending in a connector leave the body empty.
        assertTrue(new Instruction("").isBodyEmpty());
        assertTrue(new Instruction("hello->").isBodyEmpty());
    }

    @Test
    public void scriptsKeepTheirExecutableThroughEncoding() throws Exception {
        // convert builds a script with head "pipe" from id 3 and the URL; parsing it back yields
        // the same id and the URL unchanged, including its "?" and "=".
        String script = ScriptConvertor.convert(3, "http://www.google.com/search?q=");
        PRI pri = PRI.parse(script);
        assertEquals("pipe", pri.head);
        assertEquals(3, pri.getId());
        assertEquals("http://www.google.com/search?q=", pri.getExecutable());

        // Text without a scheme parses to null, any scheme becomes the head, and a script with no
        // id gives -1. toString joins head and body with "://" and keeps line breaks.
        assertNull(PRI.parse("just text"));
        assertEquals("http", PRI.parse("http://example.com").head);
        assertEquals(-1, PRI.parse("admin.ss.type://hello").getId());
        assertEquals("admin.ss.init://a\nb", new PRI("admin.ss.init", "a\nb").toString());
    }

    @Test
    public void scriptsResolveToPipesAndRunForTheirOutput() {
        InstalledApps.install("com.example.maps", "com.example.maps.Main", "Maps");
        PipeManager manager = new PipeManager(app, null, new DefaultPipesLoader());

        // Base pipe 2 resolves the executable package to the installed Maps app; an unknown id or
        // a head other than "pipe" gives null.
        Pipe maps = manager.getPipeByScript("pipe://id=2/exe=com.example.maps");
        assertEquals("Maps", maps.getDisplayName());
        assertNull(manager.getPipeByScript("pipe://id=99/exe=com.example.maps"));
        assertNull(manager.getPipeByScript("http://id=2/exe=com.example.maps"));

        final List<String> outputs = new ArrayList<>();
        // A pipe script runs and returns true, and the app pipe's output is its executable
        // "package,activity".
        assertTrue(ScriptExecutor.tryExecute(manager, "pipe://id=2/exe=com.example.maps",
                new BasePipe.DisplayOutputCallback() {
                    @Override
                    public void onOutput(String output) {
                        outputs.add(output);
                    }
                }));
        assertEquals("com.example.maps,com.example.maps.Main", outputs.get(0));
        // Plain text is not a script, so the call returns false without touching the null
        // callback.
        assertFalse(ScriptExecutor.tryExecute(manager, "hello", null));

        assertTrue(ScriptExecutor.matches("admin.ss.type://pipe://id=2/exe=com.example.maps%2Ccom.example.maps.Main", maps));
        assertFalse(ScriptExecutor.matches("admin.ss.type://hello", maps));
    }

    @Test
    public void betterMatchesComeFirstAndGhostsNeedTheirWholeName() {
        InstalledApps.install("com.example.a", "com.example.a.Main", "Big Mail");
        InstalledApps.install("com.example.b", "com.example.b.Main", "Mailbox");
        InstalledApps.install("com.example.c", "com.example.c.Main", "Gmail");
        PipeManager manager = new PipeManager(app, null, new Loader());

        List<String> names = new ArrayList<>();
        // Order follows match quality: "Mailbox" starts with the query, "Big Mail" has it at a
        // word start, and "Gmail" has it only inside a word.
        for (Pipe pipe : manager.search(new Instruction("mail"))) {
            names.add(pipe.getDisplayName());
        }
        assertEquals("Mailbox", names.get(0));
        assertEquals("Big Mail", names.get(1));
        assertEquals("Gmail", names.get(2));

        // The ghost pipe is not found by the prefix "cons", only by its whole name.
        assertTrue(manager.search(new Instruction("cons")).isEmpty());
        assertEquals("constant", manager.search(new Instruction("constant")).first().getDisplayName());
    }

    @Test
    public void anInputPipeShowsOnlyAfterPipesItAccepts() {
        InstalledApps.install("com.example.maps", "com.example.maps.Main", "Maps");
        PipeManager manager = new PipeManager(app, null, new Loader());

        // After plain text the input pipe is offered, but after maps (pipe id 2) acceptable
        // refuses it, so the search is empty.
        assertEquals("upper", manager.search(new Instruction("text->upper")).first().getDisplayName());
        assertTrue(manager.search(new Instruction("maps->upper")).isEmpty());
    }

    @Test
    public void theFolderStartsWithDefaultPipesAndKeepsRemovals() {
        PipeManager manager = new PipeManager(app, null, new Loader());
        // With this loader the folder starts with two default pipes.
        assertEquals(2, manager.getFolderPipes().size());

        // The removal is saved: a new PipeManager reads a folder of one, which holds only "upper".
        manager.removePipe(manager.getBasePipeById(34).getDefaultPipe());

        List<Pipe> folder = new PipeManager(app, null, new Loader()).getFolderPipes();
        assertEquals(1, folder.size());
        assertEquals("upper", folder.get(0).getDisplayName());
    }


    /**
     * Extends the default pipes with two that have fixed names and empty actions, so the tests can
     * check search and folder behaviour without running anything.
     */
    private static class Loader extends DefaultPipesLoader {
        @Override
        protected ArrayList<BasePipe> loadFromLocal(Context context) {
            ArrayList<BasePipe> pipes = super.loadFromLocal(context);
            pipes.add(new GhostActionPipe(34) {
                @Override
                public String getDisplayName() {
                    return "constant";
                }

                @Override
                protected void doExecute(Pipe pipe, OutputCallback callback) {
                }
            });
            pipes.add(new DefaultInputActionPipe(40) {
                @Override
                protected boolean acceptable(Pipe previous) {
                    // Rejects only previous pipes with id 2, which in these tests is the installed
                    // app's pipe.
                    return previous.getId() != 2;
                }

                @Override
                public String getDisplayName() {
                    return "upper";
                }

                @Override
                public void onParamsEmpty(Pipe pipe, OutputCallback callback) {
                }

                @Override
                public void onParamsNotEmpty(Pipe pipe, OutputCallback callback) {
                }

                @Override
                public void acceptInput(Pipe pipe, String input, Pipe.PreviousPipes previous, OutputCallback callback) {
                }
            });
            return pipes;
        }
    }
}
