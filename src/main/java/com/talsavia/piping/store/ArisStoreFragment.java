/*
 * Hosts the store screen: a banner plus one card fragment per item category. The cards are filled
 * first from entities stored in the local database, then from a remote query for entries newer
 * than the last saved update time. Remote results are saved or deleted locally, then either
 * appended to an existing card or gathered into a new one, so the local load must run first to
 * avoid duplicate cards. A purchase query runs once, and its SKUs are turned into numeric ids
 * passed to every card. Applying a wallpaper or theme, signalled through EventBus, closes the host
 * activity.
 */
package com.talsavia.piping.store;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import billing.BillingManager;

import com.activeandroid.query.Select;
import com.talsavia.piping.bill.IBillManager;
import com.talsavia.piping.bill.PurchaseCallback;
import com.talsavia.piping.bill.PurchaseItem;
import com.talsavia.piping.store.banner.BannerFragment;
import com.talsavia.piping.store.banner.BannerItem;
import com.talsavia.piping.store.base.BaseShoppingCardFragment;
import com.talsavia.piping.store.console.ConsoleStoreFragment;
import com.talsavia.piping.store.keyboard.KeyboardStoreFragment;
import com.talsavia.piping.store.pipes.PipesStoreFragment;
import com.talsavia.piping.store.script.ScriptStoreFragment;
import com.talsavia.piping.store.theme.ApplyThemeEvent;
import com.talsavia.piping.store.theme.ThemeItem;
import com.talsavia.piping.store.theme.ThemeStoreFragment;
import com.talsavia.piping.store.wallpaper.WallpaperStoreFragment;
import com.talsavia.piping.store.widget.WidgetStoreFragment;
import com.ss.aris.R;
import com.ss.common.base.BaseFragment;
import com.ss.common.util.CommonUtil;

import general.PlatformsHelper;

import indi.shinado.piping.addons.console.ConsoleItem;
import indi.shinado.piping.addons.keyboard.KeyboardItem;
import indi.shinado.piping.addons.wallpaper.ApplyWallpaperEvent;
import indi.shinado.piping.addons.wallpaper.LiveWallpaperItem;
import indi.shinado.piping.downloadable.GeneralEntity;
import indi.shinado.piping.pipes.entity.PipeEntity;
import indi.shinado.piping.pipes.impl.manage.ScriptEntity;
import indi.shinado.piping.saas.IFoundCallback;
import indi.shinado.piping.saas.ISObject;
import indi.shinado.piping.saas.SaasFactory;
import indi.shinado.piping.widgets.WidgetItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ArisStoreFragment extends BaseFragment {

    private SwipeRefreshLayout refreshLayout;

    private BannerFragment bannerFragment;

    private ThemeStoreFragment themeFragment;

    private PipesStoreFragment pipesFragment;

    private ScriptStoreFragment scriptFragment;

    private WallpaperStoreFragment wallpaperFragment;

    private KeyboardStoreFragment keyboardFragment;

    private WidgetStoreFragment widgetFragment;

    private ConsoleStoreFragment consoleFragment;

    /**
     * Holds the cards added through showFragment that are BaseShoppingCardFragment instances, in
     * add order. onPurchased notifies each of them.
     */
    private List<BaseShoppingCardFragment> shoppingCards = new ArrayList<>();

    protected IBillManager billingManager;

    private SharedPreferences prefs;

    /**
     * Read once at construction. Its negation is passed to GeneralEntity and to isLangSupported
     * for every remote entry.
     */
    private boolean platformFlag;

    /**
     * The billing manager is created per fragment instance, before any view exists, and
     * getBillManager hands out this same object.
     */
    public ArisStoreFragment() {
        billingManager = new BillingManager();
        platformFlag = PlatformsHelper.getPlatformFlag();
    }

    /**
     * Parses the number after the last underscore, so "item_theme_42" gives 42. With no
     * underscore, lastIndexOf gives -1 and the whole string is parsed. A non-numeric suffix throws
     * NumberFormatException.
     */
    private int parseIdSuffix(String str) {
        int index = str.lastIndexOf("_");
        return Integer.parseInt(str.substring(index + 1));
    }

    /**
     * Broadcasts the id to every card registered so far. Cards added after this call do not
     * receive it.
     */
    private void onPurchased(int sid) {
        for (BaseShoppingCardFragment card : shoppingCards) {
            card.markPurchased(sid);
        }
    }

    public IBillManager getBillManager() {
        return billingManager;
    }

    /**
     * Stored in the "stores" preferences. getLastUpdateTime reads it back with 0 as the default,
     * so the first sync asks for every entry.
     */
    private void saveLastUpdateTime(long date) {
        prefs.edit().putLong("lastUpdateTime", date).apply();
    }

    /**
     * The banner replaces whatever is in its own container, so only one is shown. Every other
     * fragment is added to the shared container, so cards appear in the order showFragment is
     * called. commitAllowingStateLoss lets this run from async callbacks even after the fragment's
     * state has been saved.
     */
    private void showFragment(Fragment fragment) {
        if (fragment instanceof BannerFragment) {
            getChildFragmentManager().beginTransaction().replace(R.id.container_banner, fragment).commitAllowingStateLoss();
        } else {
            if (fragment instanceof BaseShoppingCardFragment) {
                shoppingCards.add(((BaseShoppingCardFragment)fragment));
            }

            getChildFragmentManager().beginTransaction().add(R.id.container, fragment).commitAllowingStateLoss();
        }
    }


    /**
     * Set on the first query and never reset. Purchases are therefore queried at most once per
     * fragment instance, even though the local load and each sync all ask for it.
     */
    private boolean purchaseChecked = false;

    private void checkPurchases() {
        queryPurchases();
    }

    private void queryPurchases() {
        if (!purchaseChecked) {
            purchaseChecked = true;
            billingManager.startPurchase(getActivity(), new PurchaseCallback() {
                @Override
                public void onPurchased(List<PurchaseItem> items) {
                    // A null list is ignored. Each SKU must end in an underscore followed by a
                    // number for parseIdSuffix to succeed.
                    if (items != null) {
                        for (PurchaseItem item : items) {
                            int id = parseIdSuffix(item.sku);
                            ArisStoreFragment.this.onPurchased(id);
                        }
                    }
                }
            });
        }
    }

    private void requestStoragePermission() {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Request code 1 is not checked in onRequestPermissionsResult, so any result is
            // handled the same way.
            requestPermissions(
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // granted is overwritten for each entry, so only the last result counts. An empty result
        // array leaves it false and shows the toast.
        boolean granted = false;
        for (int result : grantResults) {
            granted = result == PackageManager.PERMISSION_GRANTED;
        }

        if (!granted) {
            Toast.makeText(getContext(), "Permission Denied. You will not be able to download plugins. ",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the first cards from the local GeneralEntity table alone, before any network result
     * arrives.
     */
    private void loadLocalStore() {
        ArrayList<LiveWallpaperItem> wallpapers = new ArrayList<>();
        ArrayList<ScriptEntity> scripts = new ArrayList<>();
        ArrayList<PipeEntity> pipes = new ArrayList<>();
        ArrayList<ThemeItem> themes = new ArrayList<>();
        ArrayList<KeyboardItem> keyboards = new ArrayList<>();
        ArrayList<BannerItem> banner = new ArrayList<>();
        ArrayList<WidgetItem> widgets = new ArrayList<>();
        ArrayList<ConsoleItem> consoles = new ArrayList<>();

        // Rows targeting a newer app version code are left out. Sorting by newest updatedAt first
        // sets the item order within each card.
        List<GeneralEntity> entities = new Select().from(GeneralEntity.class)
                .where("targetVersion <= ?", CommonUtil.getVersionCode())
                .orderBy("updatedAt DESC").execute();

        // Each type code goes to one item list, and unknown codes are dropped. Themes with sid
        // below 5023 are skipped here and in the sync.
        for (GeneralEntity entity : entities) {
            if (entity.type == 2) {
                pipes.add(new PipeEntity(entity));
            } else if (entity.type == 3) {
                wallpapers.add(new LiveWallpaperItem(entity));
            } else if (entity.type == 4) {
                scripts.add(new ScriptEntity(entity));
            } else if (entity.type == 5) {
                if (entity.sid >= 5023) {
                    themes.add(new ThemeItem(entity));
                }
            } else if (entity.type == 10) {
                banner.add(new BannerItem(entity));
            } else if (entity.type == 7) {
                keyboards.add(new KeyboardItem(entity));
            } else if (entity.type == 1) {
                widgets.add(new WidgetItem(entity));
            } else if (entity.type == 8) {
                consoles.add(new ConsoleItem(entity));
            }
        }

        // Cards are created only for non-empty lists, in this order: banner, themes, pipes,
        // keyboards, wallpapers, scripts, widgets, consoles. The fields set here tell the later
        // sync to append to these cards instead of creating second ones.
        if (!banner.isEmpty()) {
            bannerFragment = BannerFragment.newInstance(banner);
            showFragment(bannerFragment);
        }

        if (!themes.isEmpty()) {
            themeFragment = ThemeStoreFragment.newInstance(themes);
            showFragment(themeFragment);
        }

        if (!pipes.isEmpty()) {
            pipesFragment = PipesStoreFragment.newInstance(pipes);
            showFragment(pipesFragment);
        }

        if (!keyboards.isEmpty()) {
            keyboardFragment = KeyboardStoreFragment.newInstance(keyboards);
            showFragment(keyboardFragment);
        }

        if (!wallpapers.isEmpty()) {
            wallpaperFragment = WallpaperStoreFragment.newInstance(wallpapers);
            showFragment(wallpaperFragment);
        }

        if (!scripts.isEmpty()) {
            scriptFragment = ScriptStoreFragment.newInstance(scripts);
            showFragment(scriptFragment);
        }

        if (!widgets.isEmpty()) {
            widgetFragment = WidgetStoreFragment.Companion.newInstance(widgets);
            showFragment(widgetFragment);
        }

        if (!consoles.isEmpty()) {
            consoleFragment = ConsoleStoreFragment.Companion.newInstance(consoles);
            showFragment(consoleFragment);
        }

        // An empty table skips the purchase query. Otherwise the query runs, at most once.
        if (!entities.isEmpty()) {
            checkPurchases();
        }
    }

    /**
     * Queries Pipe rows with updatedAt after the saved time, newest first. Both callbacks stop the
     * refresh spinner; a failure also shows a dialog asking the user to update.
     */
    private void syncRemoteEntities() {
        SaasFactory.getQuery(getContext(), "Pipe")
                .greaterThan("updatedAt", new Date(getLastUpdateTime()))
                .orderByDescending("updatedAt").find(new IFoundCallback() {
            @Override
            public void onFailed() {
                // The destroyed check stops dialogs and view access after the fragment is gone.
                if (!destroyed) {
                    refreshLayout.setRefreshing(false);
                    new AlertDialog.Builder(getContext())
                            .setTitle(R.string.warning)
                            .setMessage(R.string.please_update)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
            }

            @Override
            public void onFound(List<? extends ISObject> objectList) {
                if (!destroyed) {
                    refreshLayout.setRefreshing(false);

                    ArrayList<LiveWallpaperItem> wallpapers = new ArrayList<>();
                    ArrayList<ScriptEntity> scripts = new ArrayList<>();
                    ArrayList<PipeEntity> pipes = new ArrayList<>();
                    ArrayList<ThemeItem> themes = new ArrayList<>();
                    ArrayList<KeyboardItem> keyboards = new ArrayList<>();
                    ArrayList<BannerItem> banner = new ArrayList<>();
                    ArrayList<WidgetItem> widgets = new ArrayList<>();
                    ArrayList<ConsoleItem> consoles = new ArrayList<>();

                    // Results come newest first, so the first object's updatedAt is saved as the
                    // next sync's lower bound. Example: rows at 30, 20 and 10 seconds past the old
                    // mark save the 30 mark, so the next query asks only for later rows. The time
                    // is saved even if that first object fails the language check below.
                    boolean setDate = true;
                    for (ISObject obj : objectList) {
                        if (setDate) {
                            saveLastUpdateTime(obj.getDate("updatedAt").getTime());
                            setDate = false;
                        }

                        // Entries that fail the language check are neither stored nor shown.
                        GeneralEntity entity = new GeneralEntity(obj, !platformFlag);
                        if (entity.isLangSupported(!platformFlag)) {
                            // Disabled entries are deleted locally and never shown; a disabled
                            // banner is also taken off the banner on screen.
                            if (!entity.enabled) {
                                // Only the banner card gets a removal. A deleted entry of another
                                // type that a card already shows stays in that card.
                                entity.deleteRecord();
                                if (entity.type == 10 && bannerFragment != null) {
                                    bannerFragment.removeItem(new BannerItem(entity));
                                }

                                continue;
                            }

                            // A null or negative id from save falls back to updateRecord. Either
                            // way the row is stored before the version check below.
                            Long id = entity.save();
                            if (id == null || id < 0) {
                                log("update: " + entity.name + ", " + entity.className);

                                entity.updateRecord();
                            }

                            // Entries for a newer app version stay in the database but are not
                            // shown. Once the version code is high enough, the local load's
                            // version filter lets them through.
                            if (entity.targetVersion > CommonUtil.getVersionCode()) {
                                continue;
                            }

                            // Uses the same type mapping as the local load. An existing card
                            // receives the item at once through addItem; otherwise the item is
                            // gathered for a new card below.
                            if (entity.type == 2) {
                                PipeEntity item = new PipeEntity(entity);
                                if (pipesFragment == null) {
                                    pipes.add(item);
                                } else {
                                    pipesFragment.addItem(item);
                                }
                            } else if (entity.type == 3) {
                                LiveWallpaperItem item = new LiveWallpaperItem(entity);
                                if (wallpaperFragment == null) {
                                    wallpapers.add(item);
                                } else {
                                    wallpaperFragment.addItem(item);
                                }
                            } else if (entity.type == 4) {
                                ScriptEntity item = new ScriptEntity(entity);
                                if (scriptFragment == null) {
                                    scripts.add(item);
                                } else {
                                    scriptFragment.addItem(item);
                                }
                            } else if (entity.type == 5) {
                                if (entity.sid >= 5023) {
                                    ThemeItem item = new ThemeItem(entity);
                                    if (themeFragment == null) {
                                        themes.add(item);
                                    } else {
                                        themeFragment.addItem(item);
                                    }
                                }
                            } else if (entity.type == 10) {
                                BannerItem item = new BannerItem(entity);
                                if (entity.enabled) {
                                    if (bannerFragment == null) {
                                        banner.add(item);
                                    } else {
                                        bannerFragment.addItem(item);
                                    }
                                } else {
                                    if (bannerFragment != null) {
                                        bannerFragment.removeItem(item);
                                    }
                                }
                            } else if (entity.type == 7) {
                                KeyboardItem item = new KeyboardItem(entity);
                                if (keyboardFragment == null) {
                                    keyboards.add(item);
                                } else {
                                    keyboardFragment.addItem(item);
                                }
                            } else if (entity.type == 1) {
                                WidgetItem item = new WidgetItem(entity);
                                if (widgetFragment == null) {
                                    widgets.add(item);
                                } else {
                                    widgetFragment.addItem(item);
                                }
                            } else if (entity.type == 8) {
                                ConsoleItem item = new ConsoleItem(entity);
                                if (consoleFragment == null) {
                                    consoles.add(item);
                                } else {
                                    consoleFragment.addItem(item);
                                }
                            }
                        }
                    }

                    // New cards go after the ones added by the local load. They are kept in the
                    // fields, so a second sync that finds the same type appends to them.
                    if (!banner.isEmpty() && bannerFragment == null) {
                        bannerFragment = BannerFragment.newInstance(banner);
                        showFragment(bannerFragment);
                    }

                    if (!themes.isEmpty() && themeFragment == null) {
                        themeFragment = ThemeStoreFragment.newInstance(themes);
                        showFragment(themeFragment);
                    }

                    if (!pipes.isEmpty() && pipesFragment == null) {
                        pipesFragment = PipesStoreFragment.newInstance(pipes);
                        showFragment(pipesFragment);
                    }

                    if (!wallpapers.isEmpty() && wallpaperFragment == null) {
                        wallpaperFragment = WallpaperStoreFragment.newInstance(wallpapers);
                        showFragment(wallpaperFragment);
                    }

                    if (!scripts.isEmpty() && scriptFragment == null) {
                        scriptFragment = ScriptStoreFragment.newInstance(scripts);
                        showFragment(scriptFragment);
                    }

                    if (!keyboards.isEmpty() && keyboardFragment == null) {
                        keyboardFragment = KeyboardStoreFragment.newInstance(keyboards);
                        showFragment(keyboardFragment);
                    }

                    if (!widgets.isEmpty() && widgetFragment == null) {
                        widgetFragment = WidgetStoreFragment.Companion.newInstance(widgets);
                        showFragment(widgetFragment);
                    }

                    if (!consoles.isEmpty() && consoleFragment == null) {
                        consoleFragment = ConsoleStoreFragment.Companion.newInstance(consoles);
                        showFragment(consoleFragment);
                    }

                    // Any non-empty result, even one whose entries were all filtered out, triggers
                    // the purchase check, which still runs at most once.
                    if (!objectList.isEmpty()) {
                        checkPurchases();
                    }
                }
            }
        });
    }

    private long getLastUpdateTime() {
        return prefs.getLong("lastUpdateTime", 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_store, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Pairs with the register in onViewCreated, so events stop once the view is gone; a
        // recreated view registers again.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        EventBus.getDefault().register(this);
        // prefs must be set before syncRemoteEntities, which reads lastUpdateTime from it.
        prefs = getContext().getSharedPreferences("stores", Context.MODE_PRIVATE);

        requestStoragePermission();

        // The sync callbacks use refreshLayout, so it is assigned before the first sync starts.
        refreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                syncRemoteEntities();
            }
        });
        // Local cards are created first so the sync below appends to them. The spinner is turned
        // on by hand because setRefreshing does not fire onRefresh.
        loadLocalStore();

        refreshLayout.setRefreshing(true);
        syncRemoteEntities();
    }

    @Subscribe
    public void onWallpaperApplyEvent(ApplyWallpaperEvent event) {
        // Both apply events close the host activity, taking the user out of the store.
        getActivity().finish();
    }

    @Subscribe
    public void onThemeApplyEvent(ApplyThemeEvent event) {
        getActivity().finish();
    }

}
