/*
 * Checks ConstantPipe's key lookup: a key given as input is answered from the "Constants" cloud
 * table, and asking for the same key again is answered at once from a local copy, even after the
 * table's backing file has been deleted. An unknown key yields "not found.". Every output goes
 * into one list in call order, so the assertions read answers by position.
 */
package com.talsavia.piping.admin;

import android.content.Context;

import com.ss.aris.open.pipes.BasePipe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import indi.shinado.piping.saas.ISObject;
import indi.shinado.piping.saas.SaasFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConstantPipeTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> outputs = new ArrayList<>();
    private final BasePipe.OutputCallback callback = new BasePipe.OutputCallback() {
        @Override
        public void onOutput(String output) {
            outputs.add(output);
        }
    };

    @Test
    public void aKeyIsAnsweredFromTheCloudTableThenFromTheLocalCache() {
        ISObject constant = SaasFactory.createObject(context, "Constants");
        constant.put("name", "server");
        constant.put("value", "https://example.org");
        // Idled so the save has finished before the pipe queries the table.
        constant.save(null);
        ShadowLooper.idleMainLooper();

        ConstantPipe pipe = new ConstantPipe(7);
        pipe.setContext(context);
        // The pipe gets no pipe and no previous pipes, only the key and the callback; the idle
        // after it lets the cloud answer arrive.
        pipe.acceptInput(null, "server", null, callback);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("https://example.org"), outputs);

        // With the cloud table gone, the cached value still answers, at once.
        assertTrue(new File(context.getFilesDir(), "saas/Constants.json").delete());
        pipe.acceptInput(null, "server", null, callback);
        assertEquals(Arrays.asList("https://example.org", "https://example.org"), outputs);

        // An unknown key misses the cache and goes to the table, so this one needs an idle before
        // its answer, the third output, can be read.
        pipe.acceptInput(null, "unknown", null, callback);
        ShadowLooper.idleMainLooper();
        assertEquals("not found.", outputs.get(2));
    }
}
