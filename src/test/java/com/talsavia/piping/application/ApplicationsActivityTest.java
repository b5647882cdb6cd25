/*
 * Starts the apps activity with two application pipes in the "apps" extra, only one of whose
 * packages was installed, waits until the grid gets its adapter, and checks that both entries are
 * counted. The gone app's entry is thus still listed rather than dropped.
 */
package com.talsavia.piping.application;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.ss.aris.R;
import com.ss.aris.open.pipes.entity.Pipe;

import indi.shinado.piping.InstalledApps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApplicationsActivityTest {

    @Test
    public void theGridShowsWhenTheLastAppIsGone() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        InstalledApps.install("com.example.maps", "com.example.maps.Main", "Maps");
        ArrayList<Pipe> apps = new ArrayList<>();
        // Id 2 and an executable in the "package,activity" form that ApplicationPipe builds.
        apps.add(new Pipe(2, "Maps", "com.example.maps,com.example.maps.Main"));
        apps.add(new Pipe(2, "Gone", "com.example.gone,com.example.gone.Main"));
        Intent intent = new Intent(app, ApplicationsActivity.class).putParcelableArrayListExtra("apps", apps);
        ApplicationsActivity activity = Robolectric.buildActivity(ApplicationsActivity.class, intent).setup().get();

        RecyclerView grid = activity.findViewById(R.id.appsRV);
        // Polls at most 100 times, each a 20 ms real sleep and an idle of the main looper, about
        // two seconds in all; the real sleep lets work on other threads progress before its posted
        // result is run.
        for (int i = 0; i < 100 && grid.getAdapter() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, grid.getAdapter().getItemCount());
    }
}
