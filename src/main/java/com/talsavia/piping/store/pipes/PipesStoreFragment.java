/*
 * Store page for pipes. newInstance serializes the list under "list", and onViewCreated reads it
 * back after the base setup and calls setItems. updateItem sets isDownloaded by looking up the
 * server id through PipesDAO.findPipeEntity. It sets needUpdate when a local entity exists whose
 * versionCode is lower than the online one.
 */
package com.talsavia.piping.store.pipes;

import android.os.Bundle;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talsavia.piping.store.base.BaseDownloadableShoppingCardFragment;
import com.ss.aris.R;

import indi.shinado.piping.downloadable.Downloadable;
import indi.shinado.piping.pipes.entity.PipeEntity;
import indi.shinado.piping.pipes.entity.PipesDAO;

import java.util.ArrayList;
import java.util.List;

public class PipesStoreFragment extends BaseDownloadableShoppingCardFragment {

    @Override
    protected BaseQuickAdapter<? extends Downloadable, ? extends BaseViewHolder> createAdapter() {
        return new PipeStoreAdapter(getBillManager(), R.layout.item_pipe_new);
    }

    public static PipesStoreFragment newInstance(ArrayList<PipeEntity> list) {
        PipesStoreFragment card = new PipesStoreFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("list", list);
        card.setArguments(arguments);
        return card;
    }

    @Override
    protected int getTitleRes() {
        return R.string.pipes;
    }

    @Override
    protected boolean isCardLayout() {
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Unchecked cast; it depends on newInstance having stored an ArrayList of PipeEntity.
        List<PipeEntity> items = (List<PipeEntity>) getArguments().getSerializable("list");
        setItems(items);
    }

    @Override
    public void updateItem(Downloadable original, Downloadable downloadable) {
        ((PipeEntity) downloadable).isDownloaded = PipesDAO.findPipeEntity(downloadable.getServerId()) != null;
        // When original is null, only isDownloaded is set and needUpdate is not touched.
        if (original != null) {
            PipeEntity originalEntity = (PipeEntity) original;
            PipeEntity onlineEntity = (PipeEntity) downloadable;
            // Example: online 5 against local 2 sets needUpdate. A lower or equal online version
            // never clears a flag that is already set.
            if (onlineEntity.versionCode > originalEntity.versionCode) {
                ((PipeEntity) downloadable).needUpdate = true;
            }
        }
    }
}
