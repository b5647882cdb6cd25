/*
 * Shows a four-column grid of apps passed in through the intent, after loading each app's icon off
 * the main thread. Icon lookups run one at a time, in list order, on a single-thread executor and
 * fill a map shared with the adapter. The task for the last app posts the grid setup back to the
 * main thread through a handler. A destroyed flag set in onDestroy stops pending lookups and the
 * posted setup, and applying a theme closes the screen.
 */
package com.talsavia.piping.application;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.talsavia.piping.store.theme.ApplyThemeEvent;
import com.ss.aris.R;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.common.base.BaseActivity;

import indi.shinado.piping.system.AppManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ApplicationsActivity extends BaseActivity {
    private PackageManager packageManager;
    private ArrayList<Pipe> apps;
    /**
     * A single thread keeps lookups in submission order, which lets the last task stand in for
     * completion of all of them.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private HashMap<Pipe, Drawable> iconCache = new HashMap<>();
    /**
     * Created with the activity on the main thread, so posted runnables run there.
     */
    private Handler handler = new Handler();
    private boolean destroyed = false;

    private void loadAppIcon(Pipe pipe, final boolean isLast){
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (destroyed){
                    return;
                }
                try {
                    // The executable is split on commas and its first part is used as the package
                    // name. A failed lookup leaves the pipe out of the cache, so the adapter falls
                    // back to the pipe's own icon.
                    Drawable icon = packageManager.getApplicationIcon(pipe.getExecutable().split(",")[0]);
                    iconCache.put(pipe, icon);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // The list is built only when the last app's task finishes, after every
                // earlier icon is cached, even when that last lookup throws.
                if (isLast){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (destroyed){
                                return;
                            }

                            findViewById(R.id.progressBar).setVisibility(View.GONE);
                            RecyclerView appsRV = findViewById(R.id.appsRV);
                            appsRV.setLayoutManager(new GridLayoutManager(ApplicationsActivity.this, 4));
                            ApplicationBaseAdapter adapter = new ApplicationBaseAdapter(ApplicationsActivity.this, apps);
                            adapter.setIconCache(iconCache);
                            adapter.setIconScale(.8f);
                            appsRV.setAdapter(adapter);

                            appsRV.addOnItemTouchListener(new OnItemClickListener() {
                                @Override
                                public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                                    try {
                                        // The position indexes the same list the adapter was built
                                        // from.
                                        AppManager.launch(ApplicationsActivity.this, apps.get(position).getExecutable());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applications);

        EventBus.getDefault().register(this);
        packageManager = getPackageManager();
        apps = getIntent().getParcelableArrayListExtra("apps");
        if (apps == null){
            finish();
            return;
        }
        int i=0;
        for (Pipe pipe : apps) {
            // Pre-increment makes only the final call pass true: with three apps, i becomes 1, 2,
            // 3, and only 3 equals the size. An empty list submits no task, so the grid is never
            // built.
            loadAppIcon(pipe, ++i == apps.size());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        destroyed = true;
        // Shutdown still lets queued tasks run, but each one returns at once because the flag is
        // already set.
        executor.shutdown();
    }

    @Subscribe
    public void onThemeApplyEvent(ApplyThemeEvent event){
        finish();
    }
}
