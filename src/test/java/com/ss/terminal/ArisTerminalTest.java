/*
 * Drives the terminal activity end to end: with one fake app installed and the system input method
 * chosen, it waits for the boot text, checks that the home holds one widget, then types "map" and
 * expects the Maps app both listed first and started. It then answers the first-start design
 * chooser with the new design and checks that the widget id and input method were switched in
 * InternalConfigs and the dialog closed.
 */
package com.ss.terminal;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.view.ViewGroup;

import com.ss.aris.R;
import com.talsavia.piping.home.LauncherDriver;

import indi.shinado.piping.InstalledApps;
import indi.shinado.piping.settings.InternalConfigs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArisTerminalTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theTerminalShowsItsHomeAndRunsATypedLine() {
        ComponentName maps = new ComponentName("com.example.maps", "com.example.maps.Main");
        // Registers package, activity class and label of a fake app, so the app search has "Maps"
        // to find.
        InstalledApps.install(maps.getPackageName(), maps.getClassName(), "Maps");

        // the line's input method 1 is the system one, whose Enter the driver presses
        new InternalConfigs(app).setInputMethod(1);
        LauncherDriver driver = new LauncherDriver();
        ArisTerminal terminal = driver.start(ArisTerminal.class);
        // The terminal counts as started once this boot line is on screen.
        assertTrue(driver.runUntilShown("Initializing Protocol Aris", 15000));
        assertEquals(1, ((ViewGroup) terminal.findViewById(R.id.contentWidgetHolder)).getChildCount());

        List<String> found = driver.type("map");
        assertEquals("Maps", found.get(0));
        // Typing the line both lists the match and launches it: the next activity started is
        // exactly the Maps component.
        assertEquals(maps, shadowOf(app).getNextStartedActivity().getComponent());

        // the design chooser of a first start: the new design takes the other widget and keyboard
        Dialog chooser = ShadowDialog.getLatestDialog();
        chooser.findViewById(R.id.img_new_design).performClick();
        chooser.findViewById(R.id.btn_go).performClick();
        InternalConfigs configs = new InternalConfigs(app);
        // The chooser switches both settings: widget id 1, and input method 0 where 1 was set
        // before the start.
        assertEquals(1, configs.getWidgetId());
        assertEquals(0, configs.getInputMethod());
        assertFalse(chooser.isShowing());
    }
}
