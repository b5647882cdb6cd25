/*
 * Base for store screens that list downloadable entities and tie them to billing. When the view is
 * created it shows the entities cached in the local database, then fetches newer ones from the
 * server at most once an hour, saving, updating or deleting local rows as it goes. Each shown
 * entity passes through applyPreview to the subclass's onEntityLoaded. The first non-empty list
 * starts billing, whose callbacks report purchases through onPurchased and SKU details through
 * onSkusLoaded. Two prefs keys hold the last server load time and the newest updatedAt seen.
 */
package com.talsavia.piping.store;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.format.DateUtils;
import android.util.SparseArray;
import android.view.View;

import billing.BillManagerWrap;

import com.activeandroid.query.Select;
import com.ss.aris.R;
import com.ss.common.base.BaseFragment;
import com.ss.common.util.CommonUtil;

import general.PlatformsHelper;

import com.talsavia.piping.bill.PurchaseItem;

import indi.shinado.piping.bill.PurchaseHistoryCallback;
import indi.shinado.piping.bill.SkuItem;
import indi.shinado.piping.bill.SkusQueryCallback;
import indi.shinado.piping.downloadable.BaseEntity;
import indi.shinado.piping.saas.IFoundCallback;
import indi.shinado.piping.saas.ISObject;
import indi.shinado.piping.saas.SaasFactory;
import indi.shinado.piping.settings.InternalConfigs;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * handle Bill and preview
 *
 */
public abstract class BaseArisStoreFragment extends BaseFragment {

    /**
     * Maps an entity sid to a preview string, which applyPreview puts in place of the entity's own
     * preview.
     */
    SparseArray<String> previewUris = new SparseArray<>();
    protected InternalConfigs configs;
    protected SharedPreferences prefs;
    protected BillManagerWrap billManager = new BillManagerWrap();
    /**
     * Read once when the fragment is created and decides whether entities are read as Chinese.
     */
    protected boolean localOnly = PlatformsHelper.isLocalPlatform();
    /**
     * Set on the first non-empty entity list and never cleared, so the billing manager is
     * initialized at most once per fragment instance.
     */
    protected boolean purchasesQueried = false;

    /**
     * Stores the lower bound that readLastUpdateTime hands to the next server query.
     */
    private void saveLastUpdateTime(long time) {
        prefs.edit().putLong("lastUpdateTime", time).apply();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        billManager.release();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        previewUris.put(5028, "drawable://2130837715");
        previewUris.put(5029, "drawable://2130837716");
        previewUris.put(5026, "drawable://2130837717");

        configs = new InternalConfigs(getContext());
        // prefs must be set before any loading, since loadFromServer and readLastUpdateTime both
        // read it.
        prefs = getContext().getSharedPreferences("stores", Context.MODE_PRIVATE);

        // Local entities go first, so the cached list appears before any server result.
        if (isLoadEnabled()) {
            loadLocalEntities();
            loadFromServer();
        }
    }

    private void applyPreview(BaseEntity entity){
        // SparseArray.get returns null for an unmapped sid, and in that case the entity keeps its
        // own preview.
        String preview = previewUris.get(entity.sid);

        if (preview != null) {
            entity.preview = preview;
        }

        onEntityLoaded(entity);
    }

    protected abstract void onEntityLoaded(BaseEntity entity);

    protected abstract void onSkusLoaded(List<SkuItem> skuDetails);

    protected void handleEntities(List<BaseEntity> entities, boolean fullList) {
        if (!isLoadEnabled()) {
            return;
        }

        // An empty list, such as the one a throttled server load sends, starts nothing.
        if (!entities.isEmpty()) {
            queryPurchases(entities);
        }
    }

    private void queryPurchases(List<BaseEntity> entities) {
        if (!purchasesQueried){
            purchasesQueried = true;

            // Billing receives the list passed on this first call; entities that arrive in later
            // lists are not handed to it here.
            billManager.initialize(getActivity(), entities, shouldRestorePurchases(), new PurchaseHistoryCallback() {
                @Override
                public void onHistoryLoaded(List<PurchaseItem> purchases) {
                    if (purchases != null){
                        // Each restored purchase goes through handlePurchase to the subclass's
                        // onPurchased.
                        for (PurchaseItem purchase: purchases){
                            int purchaseId = purchase.getPurchaseId();
                            handlePurchase(purchaseId);
                        }
                    }
                }
            }, new SkusQueryCallback() {
                @Override
                public void onSkusQueried(List<SkuItem> skuDetails) {
                    if (skuDetails != null){
                        log("onSkuDetailsResponse " + skuDetails.size());
                        onSkusLoaded(skuDetails);
                    }
                }
            });
        }
    }

    protected abstract boolean shouldRestorePurchases();

    private long readLastUpdateTime() {
        InternalConfigs configs = new InternalConfigs(getContext());

        // On the first call for this marker the bound is 0, so the server query fetches every row;
        // later calls use the saved newest updatedAt.
        if (configs.isFirstTime("v1252")) {
            configs.markFirstTimeDone("v1252");
            return 0;
        } else {
            return prefs.getLong("lastUpdateTime", 0);
        }
    }

    protected abstract void onPurchased(int purchaseId);

    public void handlePurchase(int purchaseId) {
        onPurchased(purchaseId);
    }

    public BillManagerWrap getBillManager() {
        return billManager;
    }

    protected boolean isLoadEnabled() {
        return true;
    }

    protected void loadLocalEntities(){
        // Rows meant for a newer app version are left out, and the newest rows come first.
        List<BaseEntity> result = new Select().from(BaseEntity.class)
                .where("targetVersion <= ?", CommonUtil.getVersionCode())
                .orderBy("updatedAt DESC")
                .execute();
        log("local: " + result.size());

        for (BaseEntity entity : result) {
            applyPreview(entity);
        }

        handleEntities(result, false);
    }

    protected void loadFromServer(){
        final long lastLoadFromServer = prefs.getLong("lastLoadFromServer", 0);
        final long now = System.currentTimeMillis();

        // For example, a load 50 minutes ago gives a gap of 3,000,000 ms, which is under the
        // 3,600,000 ms hour, so the server is skipped.
        if (now - lastLoadFromServer <= DateUtils.HOUR_IN_MILLIS){
            handleEntities(new ArrayList<BaseEntity>(), true);
            log("window too short");
            return;
        }

        log("loadFromServer");
        // The time is stored before the query runs, so a failed query also blocks any retry for an
        // hour.
        prefs.edit().putLong("lastLoadFromServer", System.currentTimeMillis()).apply();

        SaasFactory.getQuery(getContext(), "Pipe")
                .greaterThan("updatedAt", new Date(readLastUpdateTime()))
                .orderByDescending("updatedAt")
                .find(new IFoundCallback() {
            @Override
            public void onFound(List<? extends ISObject> result) {

                //a fragment may be detached from the activity
                if (destroyed) {
                    return;
                }

                List<BaseEntity> entities = new ArrayList<>();
                log("found: " + result.size());
                boolean first = true;

                for (ISObject object : result) {

                    // Results come newest first, so the first object's updatedAt is the newest and
                    // becomes the next query's lower bound, even if that object is skipped below.
                    if (first) {
                        saveLastUpdateTime(object.getDate("updatedAt").getTime());
                        first = false;
                    }

                    boolean chinese = localOnly;
                    BaseEntity entity = new BaseEntity(object, chinese);

                    if (!entity.isLanguageEnabled(chinese)) {
                        log("not legal: " + entity.name);
                        continue;
                    }

                    if (entity.enabled) {
                        Long id = entity.save();

                        // A null or negative id from save is treated as an existing row, which is
                        // then updated.
                        if (id == null || id < 0) {
                            log("update: " + entity.name + ", "+ entity.className);
                            entity.updateRecord();
                        } else {
                            log("save: " + entity.name);
                        }

                        // Checked after saving, so an entity for a newer app version is stored but
                        // kept out of this list; the local query also hides it until the version
                        // code reaches its targetVersion.
                        if (entity.targetVersion > CommonUtil.getVersionCode()) {
                            log("version wrong: " + entity.name);
                            continue;
                        }

                        entities.add(entity);
                        applyPreview(entity);

                    } else {
                        log("not enabled: " + entity.name);
                        // Disabled entities are deleted from the local database and never shown.
                        entity.removeRecord();
                    }
                }

                handleEntities(entities, true);
            }

            @Override
            public void onFailed() {
                if (destroyed) {
                    return;
                }

                // The failure dialog only offers dismissal, and the saved load time still holds
                // off the next attempt for an hour.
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
        });
    }
}
