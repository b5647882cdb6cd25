/*
 * Checks that InternalConfigs keeps its values where a new instance on the same context reads them
 * back. The values covered are per-key first-time flags, a flag that answers true only on its
 * first query, text size and password, and a boolean preference.
 */
package indi.shinado.piping.settings;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class InternalConfigsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void firstTimeFlagsAreKeyedByVersionAndOutliveTheInstance() {
        InternalConfigs configs = new InternalConfigs(context);
        // Any key not yet marked counts as a first time, whether it names a version or a feature.
        assertTrue(configs.isFirstTime("v1230"));
        assertTrue(configs.isFirstTime("launching"));

        configs.markFirstTimeDone("launching");

        InternalConfigs reopened = new InternalConfigs(context);
        assertFalse(reopened.isFirstTime("launching"));
        assertTrue(reopened.isFirstTime("v1230"));
    }

    @Test
    public void isFirstTimeWithAnswersTrueOnlyOnce() {
        InternalConfigs configs = new InternalConfigs(context);
        assertTrue(configs.isFirstTimeWith("show_input_hint"));
        // A fresh instance answers false, so the first call itself records the flag persistently.
        assertFalse(new InternalConfigs(context).isFirstTimeWith("show_input_hint"));
    }

    @Test
    public void storedValuesAreReadBackAndDefaultsComeFromDisplayConfigs() {
        InternalConfigs configs = new InternalConfigs(context);
        // Before anything is stored, the text size reads as 11.
        assertEquals(11f, configs.getTextSize(), 0f);

        configs.setTextSize(14f);
        configs.setPassword("1234");

        InternalConfigs reopened = new InternalConfigs(context);
        assertEquals(14f, reopened.getTextSize(), 0f);
        assertEquals("1234", reopened.getPassword());
    }

    @Test
    public void historySwitchGoesToConfigurations() {
        InternalConfigs configs = new InternalConfigs(context);
        configs.setBooleanPref("history", false);
        // Reading back with default true still gives true, so setBooleanPref does not keep history
        // among the boolean preferences. A new instance then reports display hint 0.
        assertTrue(configs.getBooleanPref("history", true));
        assertEquals(0, new InternalConfigs(context).getDisplayHint());
    }
}
