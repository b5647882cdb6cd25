/*
 * Exercises the objects, queries and files made by SaasFactory against data kept in the app's
 * files folder; one test seeds saas/Pipe.json there directly. Saves and queries report through
 * callbacks that are delivered only once the Robolectric main looper is idled, so the helpers save
 * and find idle it before handing back the result. The tests cover an equality filter, descending
 * order and a greater-than filter over mixed date formats, increments on an existing object,
 * failure on an unknown object id, and a file save with progress.
 */
package indi.shinado.piping.saas;

import android.content.Context;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SaasFactoryTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private String save(ISObject object) {
        // A one-element array lets the anonymous callback hand the new object id back out.
        final String[] id = new String[1];
        object.save(new ISucceedCallback() {
            @Override
            public void onSucceed(String result) {
                id[0] = result;
            }

            @Override
            public void onFail(String message) {
                // Throwing inside the callback makes a failed save fail the test when the looper
                // runs it.
                throw new AssertionError(message);
            }
        });
        // Runs the posted callback; without this step id[0] would still be null.
        ShadowLooper.idleMainLooper();
        assertNotNull(id[0]);
        return id[0];
    }

    private ISObject constant(String name, String value) {
        ISObject object = SaasFactory.createObject(context, "Constants");
        object.put("name", name);
        object.put("value", value);
        return object;
    }

    private List<ISObject> find(IQuery query) {
        final List<ISObject> found = new ArrayList<>();
        query.find(new IFoundCallback() {
            @Override
            public void onFound(List<? extends ISObject> list) {
                found.addAll(list);
            }

            @Override
            public void onFailed() {
                throw new AssertionError("query failed");
            }
        });
        // Nothing may have arrived yet, which shows find delivers its results later on the main
        // looper and not during the call.
        assertTrue("callbacks come on the main looper", found.isEmpty());
        ShadowLooper.idleMainLooper();
        return found;
    }

    @Test
    public void equalToFindsTheSavedConstantAndAnUnknownNameFindsNothing() {
        save(constant("greeting", "hello"));
        save(constant("farewell", "bye"));

        List<ISObject> found = find(SaasFactory.getQuery(context, "Constants").equalTo("name", "greeting"));
        assertEquals(1, found.size());
        assertEquals("hello", found.get(0).getString("value"));
        // The store assigns an objectId on save, and it reads back as an ordinary string field.
        assertNotNull(found.get(0).getString("objectId"));

        assertTrue(find(SaasFactory.getQuery(context, "Constants").equalTo("name", "nothing")).isEmpty());
    }

    @Test
    public void orderByDescendingPutsTheNewestFirstAndGreaterThanFilters() throws Exception {
        File folder = new File(context.getFilesDir(), "saas");
        // mkdirs returns true only if it created the folder, so this asserts the test starts with
        // no saas data.
        assertTrue(folder.mkdirs());
        // updatedAt comes in three forms: an ISO string with milliseconds, epoch milliseconds as a
        // number, and an ISO string without milliseconds. The query must compare all three as
        // dates.
        Files.write(new File(folder, "Pipe.json").toPath(), ("["
                + "{\"objectId\":\"a\",\"pId\":1,\"updatedAt\":\"2021-03-01T10:00:00.000Z\"},"
                + "{\"objectId\":\"b\",\"pId\":2,\"updatedAt\":1600000000000},"
                + "{\"objectId\":\"c\",\"pId\":3,\"updatedAt\":\"2022-01-01T00:00:00Z\"}"
                + "]").getBytes("UTF-8"));

        List<ISObject> found = find(SaasFactory.getQuery(context, "Pipe").orderByDescending("updatedAt"));
        // Newest first: c, then a, then b, whose numeric timestamp is the earliest of the three.
        assertEquals(Arrays.asList("c", "a", "b"), ids(found));
        // A numeric updatedAt is read back as exactly that many epoch milliseconds.
        assertEquals(1600000000000L, found.get(2).getDate("updatedAt").getTime());
        assertEquals(3, found.get(0).getInt("pId"));

        Date since = found.get(2).getDate("updatedAt");
        // Using b's own date as the bound checks that greaterThan is strict: b is left out,
        // leaving c and a.
        found = find(SaasFactory.getQuery(context, "Pipe").greaterThan("updatedAt", since)
                .orderByDescending("updatedAt"));
        assertEquals(Arrays.asList("c", "a"), ids(found));
    }

    private static List<String> ids(List<ISObject> objects) {
        List<String> ids = new ArrayList<>();
        for (ISObject object : objects) {
            ids.add(object.getString("objectId"));
        }
        return ids;
    }

    @Test
    public void incrementCountsUpOnEachSaveOfTheSameObject() {
        ISObject theme = SaasFactory.createObject(context, "ThemeItem");
        theme.put("name", "dark");
        String id = save(theme);

        // Each pass builds a fresh object carrying only the saved id and an increment, so the
        // store must add to the stored row rather than replace it.
        for (int i = 0; i < 2; i++) {
            ISObject download = SaasFactory.createObject(context, "ThemeItem");
            download.setObjectId(id);
            download.increment("downloads");
            save(download);
        }

        List<ISObject> found = find(SaasFactory.getQuery(context, "ThemeItem"));
        assertEquals(1, found.size());
        // Two increments on a row that had no downloads give 2, so a missing counter starts from
        // 0. The name is kept, so a save with only an increment leaves other fields alone.
        assertEquals(2, found.get(0).getInt("downloads"));
        assertEquals("dark", found.get(0).getString("name"));
    }

    @Test
    public void savingAnUnknownObjectIdFails() {
        ISObject object = SaasFactory.createObject(context, "ThemeItem");
        object.setObjectId("missing");
        object.increment("downloads");
        final String[] failure = new String[1];
        object.save(new ISucceedCallback() {
            @Override
            public void onSucceed(String result) {
                throw new AssertionError(result);
            }

            @Override
            public void onFail(String message) {
                failure[0] = message;
            }
        });
        ShadowLooper.idleMainLooper();
        assertNotNull(failure[0]);
        // The failed save must not create a row under the missing id.
        assertTrue(find(SaasFactory.getQuery(context, "ThemeItem")).isEmpty());
    }

    @Test
    public void aFileIsSavedWithProgressAndItsAddressIsGiven() throws Exception {
        byte[] data = new byte[20000];
        // The 20000 bytes all hold the same value; the test expects a save of this size to report
        // progress more than once.
        Arrays.fill(data, (byte) 7);
        final List<Integer> progress = new ArrayList<>();
        final String[] url = new String[1];
        SaasFactory.createFile(context, "screenshot.jpg", data).save(new ISucceedCallback() {
            @Override
            public void onSucceed(String result) {
                url[0] = result;
            }

            @Override
            public void onFail(String message) {
                throw new AssertionError(message);
            }
        }, new IProgressCallback() {
            @Override
            public void onProgress(int percent) {
                progress.add(percent);
            }
        });
        ShadowLooper.idleMainLooper();

        // The reported address is parsed as a URI. Its path must name a copy inside the app's
        // files folder that has the original file name and the same bytes.
        File file = new File(Uri.parse(url[0]).getPath());
        assertEquals("screenshot.jpg", file.getName());
        assertTrue(file.getPath().startsWith(context.getFilesDir().getPath()));
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));
        // The last progress report must be 100.
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
        assertTrue(progress.size() > 1);
    }
}
