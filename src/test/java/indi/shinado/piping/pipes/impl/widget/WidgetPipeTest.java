/*
 * Checks that WidgetPipe.removeWidget, given the widget that is both stored and currently applied,
 * deletes its WidgetItem row and drops it from the pipe's results. It also checks that the applied
 * widget id in InternalConfigs is reset to -1, and that exactly one WidgetApplyEvent is posted,
 * carrying no widget item.
 */
package indi.shinado.piping.pipes.impl.widget;

import android.app.Application;

import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.entity.Pipe;

import indi.shinado.piping.settings.InternalConfigs;
import indi.shinado.piping.widgets.WidgetItem;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WidgetPipeTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Collects every WidgetApplyEvent posted on the default EventBus while it is registered, so
     * the test can count the events and inspect each one.
     */
    public static class Listener {
        final List<WidgetApplyEvent> events = new ArrayList<>();

        @Subscribe
        public void onWidgetApplied(WidgetApplyEvent event) {
            events.add(event);
        }
    }

    @Test
    public void removingTheAppliedWidgetDeletesItAndTakesItOffTheScreen() {
        new WidgetItem(21, "Clock", "com.clock").save();
        InternalConfigs configs = new InternalConfigs(app);
        // Marks widget 21 as the one on screen, so removing it must also clear this setting.
        configs.setWidgetId(21);

        WidgetPipe pipe = new WidgetPipe(40);
        pipe.setContext(app);
        // The listener is empty, and getByValue is called straight after, so the test relies on
        // load having filled the pipe by the time it returns.
        pipe.load(null, new BasePipe.OnItemsLoadedListener() {
            @Override
            public void onItemsLoaded(BasePipe p, int loadFlag) {
            }
        }, 0);
        Pipe clock = pipe.getByValue("com.clock://", null);
        assertEquals("Clock", clock.getDisplayName());

        Listener listener = new Listener();
        EventBus.getDefault().register(listener);
        // Unregistering in finally keeps the listener off the process-wide default bus even if the
        // assertion fails, so later tests do not feed events into it.
        try {
            assertTrue(pipe.removeWidget(clock));
        } finally {
            EventBus.getDefault().unregister(listener);
        }

        assertNull(new WidgetItem().getById(21));
        assertNull(pipe.getByValue("com.clock://", null));
        assertEquals(-1, configs.getWidgetId());
        assertEquals(1, listener.events.size());
        assertNull(listener.events.get(0).getWidgetItem());
    }
}
