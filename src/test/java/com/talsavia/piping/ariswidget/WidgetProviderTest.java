/*
 * Checks that WidgetProvider turns widget address strings into ArisWidget instances, and that the
 * returned widgets build and update their views across their lifecycle. Each test creates a
 * widget, either directly or through the provider, and calls onCreate before getView. It then
 * inspects what the widget produced: the basic widget's status rows, the web widget's last loaded
 * URL, or the display widget's font row. For the display widget, a dynamic proxy records each
 * applied typeface, and InternalConfigs is read back to confirm that every click both stores and
 * applies the new font.
 */
package com.talsavia.piping.ariswidget;

import android.app.Application;
import android.graphics.Typeface;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.aris.R;
import com.ss.aris.open.console.functionality.IText;
import com.ss.aris.open.console.impl.DeviceConsole;
import com.ss.aris.open.pipes.pri.PRI;
import com.ss.aris.open.widget.ArisWidget;

import indi.shinado.piping.settings.InternalConfigs;
import indi.shinado.piping.widgets.BaseWidgetsProvider;
import indi.shinado.piping.widgets.WidgetItem;
import indi.shinado.piping.widgets.impl.WebWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetProviderTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theAppliedBasicWidgetIsFoundByItsPackageAndShowsTheStatus() {
        // the row that the upgrade adds; it has no package file, the widget is built in
        WidgetItem basic = new WidgetItem(0, "BASIC", "com.ss.basic.widget");
        // The row is saved before the provider is built, because the lookup below is expected to
        // resolve this package to BasicWidget.
        basic.save();

        BaseWidgetsProvider provider = new WidgetProvider(app);
        // PRI joins the package and an empty value into the address string that getWidget takes.
        ArisWidget widget = provider.getWidget(new PRI(basic.pkg, "").toString());
        assertTrue(widget instanceof BasicWidget);
        // No row is saved for these two addresses here, yet each is expected to yield its built-in
        // widget; the web address carries a whole URL after its scheme.
        assertTrue(provider.getWidget("com.ss.aris.config.display://") instanceof DisplayConfigWidget);
        assertTrue(provider.getWidget("admin.ss.web://http://example.com") instanceof WebWidget);
        // An unknown scheme and a plain string with no scheme both give null rather than an
        // exception.
        assertNull(provider.getWidget("com.unknown.widget://"));
        assertNull(provider.getWidget("not a widget"));

        // onCreate must precede getView; no console is passed, and the basic widget's rows still
        // fill in.
        widget.onCreate(app, null);
        View view = widget.getView(new FrameLayout(app), "");
        // The text is checked only after onResume; the asserts read child 0 as the time row and
        // child 2 as the memory row, so reordering that layout breaks them.
        widget.onResume();
        TextView time = (TextView) ((LinearLayout) view).getChildAt(0);
        assertTrue(time.getText().toString().startsWith("TIME:"));
        TextView memory = (TextView) ((LinearLayout) view).getChildAt(2);
        assertTrue(memory.getText().toString().startsWith("Memory"));
        widget.onDestroy();
    }

    @Test
    public void theWebWidgetLoadsEachNewScript() {
        WebWidget widget = new WebWidget();
        widget.onCreate(app, null);
        // The first view is discarded; what matters is that a second getView with a new address
        // loads that address instead of keeping the first.
        widget.getView(new FrameLayout(app), "http://example.com/a");
        WebView view = (WebView) widget.getView(new FrameLayout(app), "http://example.com/b");
        assertEquals("http://example.com/b", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void theDisplayWidgetCyclesTheConsoleFontAndAppliesIt() {
        final List<Typeface> applied = new ArrayList<>();
        // The proxy implements both DeviceConsole and IText. It appends every typeface passed to
        // setTypeface, answers getTypeface with MONOSPACE, and returns null for every other call.
        Object console = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{DeviceConsole.class, IText.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getName().equals("setTypeface")) {
                            applied.add((Typeface) args[0]);
                        }
                        return method.getName().equals("getTypeface") ? Typeface.MONOSPACE : null;
                    }
                });
        DisplayConfigWidget widget = new DisplayConfigWidget();
        // The proxy is cast to DeviceConsole only to fit onCreate's signature; its IText side is
        // where setTypeface calls get recorded.
        widget.onCreate(app, (DeviceConsole) console);
        View view = widget.getView(new FrameLayout(app), "");

        TextView font = view.findViewById(R.id.console_text_font_value);
        assertEquals("Consolas", font.getText().toString());
        // One click moves the row from "Consolas" to "future" and stores it under the "console"
        // key; a second click below wraps back to "Consolas".
        view.findViewById(R.id.console_text_font).performClick();

        assertEquals("future", font.getText().toString());
        assertEquals("future", new InternalConfigs(app).getFont("console"));
        // Exactly one typeface is applied per click, and it must be a loaded face, neither null
        // nor the default.
        assertEquals(1, applied.size());
        assertNotNull(applied.get(0));
        assertNotSame(Typeface.DEFAULT, applied.get(0));

        view.findViewById(R.id.console_text_font).performClick();
        assertEquals("Consolas", new InternalConfigs(app).getFont("console"));
        // The second click adds a second entry, which must also differ from the default typeface.
        assertFalse(applied.get(1) == Typeface.DEFAULT);
    }
}
