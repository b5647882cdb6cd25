/*
 * Robolectric tests of ArisContactPipe (id 23), which finds chat contacts and sends text to them
 * through a chat app's ACTION_SEND activity. newPipe gives each pipe an Activity context for its
 * dialog. connectService creates the accessibility service and connects it by hand. installChatApp
 * registers a "Chat" activity that accepts text/plain sends. The tests cover finding saved and
 * event-added contacts, the not-started message, sending through a known or dialog-chosen app, and
 * sending an app pipe's output as a store link. @After destroys the service when a test started
 * one.
 */
package indi.shinado.piping.pipes.impl.contacts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.entity.Instruction;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.entity.SearchableName;
import com.ss.aris.open.pipes.search.translator.AbsTranslator;
import com.talsavia.core.R;

import indi.shinado.piping.addons.accessibility.ArisAccessibilityService;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArisContactPipeTest {

    /**
     * The only activity able to take a send in these tests; its package matches the contacts'
     * packageName.
     */
    private static final ComponentName CHAT = new ComponentName("com.example.chat", "com.example.chat.ShareActivity");

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> outputs = new ArrayList<>();
    /**
     * Collects pipe output in order so tests can compare the whole list.
     */
    private final BasePipe.OutputCallback callback = new BasePipe.OutputCallback() {
        @Override
        public void onOutput(String output) {
            outputs.add(output);
        }
    };
    private ServiceController<ArisAccessibilityService> service;

    private ArisContactPipe newPipe() {
        // In the app, pipes run with the launcher activity as context (the dialog needs one).
        ArisContactPipe pipe = new ArisContactPipe(23);
        pipe.setContext(Robolectric.buildActivity(Activity.class).setup().get());
        return pipe;
    }

    private void connectService() {
        service = Robolectric.buildService(ArisAccessibilityService.class).create();
        // Robolectric's create() only runs onCreate, and onServiceConnected is protected, so it is
        // invoked by reflection to put the service in its connected state.
        ReflectionHelpers.callInstanceMethod(service.get(), "onServiceConnected");
    }

    private void installChatApp() {
        // Labels the registered activity "Chat".
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(CHAT).nonLocalizedLabel = "Chat";
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            // The exception is checked but "text/plain" is well-formed, so the rethrow only turns
            // an impossible failure into a test error.
            filter.addDataType("text/plain");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(CHAT, filter);
    }

    @After
    public void disconnect() {
        // service is set only by tests that call connectService.
        if (service != null) {
            service.destroy();
        }
    }

    @Test
    public void savedAndAddedContactsAreFoundByNameAfterTheFreeTypedEntry() {
        // Ann is saved before load, so loading picks her up from storage.
        ArisContact ann = new ArisContact();
        ann.name = "Ann";
        ann.packageName = "com.example.chat";
        ann.save();

        ArisContactPipe pipe = newPipe();
        // The translator uses the raw name as its searchable form; the load listener ignores its
        // call.
        pipe.load(new AbsTranslator() {
            @Override
            public SearchableName getName(String name) {
                return new SearchableName(name);
            }
        }, new BasePipe.OnItemsLoadedListener() {
            @Override
            public void onItemsLoaded(BasePipe basePipe, int loadFlag) {
            }
        }, 0);

        TreeSet<Pipe> results = pipe.getResults(new Instruction("ann"), null);
        assertEquals(2, results.size());
        assertEquals("Ann@com.example.chat", results.first().getExecutable());
        assertEquals("@ann", results.last().getExecutable());
        assertEquals("@\"ann\"", results.last().getDisplayName());

        // A contact added later is found without loading again, while the pipe is created.
        ArisContact bob = new ArisContact();
        bob.name = "Bob";
        bob.packageName = "com.example.chat";
        // The pipe must be created before the event is posted to receive it; Bob is never saved,
        // yet stays in the results after onDestroy.
        pipe.onCreate();
        EventBus.getDefault().post(new OnArisContactAddEvent(bob, new SearchableName("Bob")));
        pipe.onDestroy();
        // The prefix "bo" now matches Bob through the added entry.
        assertEquals("Bob@com.example.chat", pipe.getResults(new Instruction("bo"), null).first().getExecutable());
    }

    @Test
    public void withoutTheServiceRunningTellsItIsNotStarted() {
        // No service is connected, so the only output is the not-started message and no activity
        // starts.
        newPipe().getOutput(new Pipe(23, "Ann", "Ann@com.example.chat"), callback);

        assertEquals(Arrays.asList(app.getString(R.string.accessibility_not_started)), outputs);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void sendsTheTextToTheChatAppOfTheContact() {
        connectService();
        ArisContactPipe pipe = newPipe();
        Pipe ann = new Pipe(23, "Ann", "Ann@com.example.chat");

        // With the service running but no app for com.example.chat accepting text sends, the
        // output names the missing package.
        pipe.acceptInput(ann, "hi", null, callback);
        assertEquals(Arrays.asList("com.example.chat not found"), outputs);

        installChatApp();
        // Once Chat is registered, the same call starts an ACTION_SEND aimed at it with the text
        // as EXTRA_TEXT.
        pipe.acceptInput(ann, "hi", null, callback);
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(CHAT, sent.getComponent());
        assertEquals("hi", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aFreeTypedContactIsSentToTheAppChosenInTheDialog() {
        connectService();
        installChatApp();

        // A free-typed contact has no package, so a dialog asks where to find "ann"; item 0 is
        // Chat, the only app that accepts the send.
        newPipe().acceptInput(new Pipe(23, "@\"ann\"", "@ann"), "hi", null, callback);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.where_to_find, "ann"), shadowOf(dialog).getTitle().toString());
        shadowOf(dialog).clickOnItem(0);

        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(CHAT, sent.getComponent());
        assertEquals("hi", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void textFromTheAppPipeIsSentAsAStoreLink() {
        connectService();
        installChatApp();
        ArisContactPipe pipe = newPipe();
        Pipe ann = new Pipe(23, "Ann", "Ann@com.example.chat");

        Pipe maps = new Pipe(2, "Maps", "com.example.maps,com.example.maps.Main");
        // The previous pipe has id 2, so its "package,activity" output becomes a store link built
        // from the package. A previous pipe with another id gets its text sent unchanged, comma
        // included.
        pipe.acceptInput(ann, maps.getExecutable(), new Pipe.PreviousPipes(maps), callback);
        assertEquals("https://play.google.com/store/apps/details?id=com.example.maps",
                shadowOf(app).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

        Pipe other = new Pipe(5, "Note", "note");
        pipe.acceptInput(ann, "a,b", new Pipe.PreviousPipes(other), callback);
        assertEquals("a,b", shadowOf(app).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }
}
