/*
 * Store page for scripts that uses its own inline adapter and an install button instead of the
 * download flow. When the view is created, it adds a developer-link action button and reads the
 * script list from the "list" argument. It marks each script installed when a ScriptEntity row
 * with the same sId already exists in the database, then shows the list. Tapping GET calls install
 * on the entity, posts OnScriptAddEvent, and disables the button on that row.
 */
package com.talsavia.piping.store.script;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.activeandroid.query.Select;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talsavia.piping.store.base.BaseShoppingCardFragment;
import com.ss.aris.R;

import general.PlatformsHelper;

import indi.shinado.piping.pipes.impl.manage.OnScriptAddEvent;
import indi.shinado.piping.pipes.impl.manage.ScriptEntity;
import indi.shinado.piping.utils.WebsiteUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ScriptStoreFragment extends BaseShoppingCardFragment {

    /**
     * Returns the field below. Field initializers run during construction, so scriptAdapter
     * already exists before any lifecycle call asks for it.
     */
    @Override
    protected BaseQuickAdapter createAdapter() {
        return scriptAdapter;
    }

    public static ScriptStoreFragment newInstance(ArrayList<ScriptEntity> list) {
        ScriptStoreFragment card = new ScriptStoreFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("list", list);
        card.setArguments(arguments);
        return card;
    }

    @Override
    protected int getTitleRes() {
        return R.string.apis;
    }

    @Override
    protected boolean isCardLayout() {
        return false;
    }

    /**
     * Reuses the pipe row layout and fills the same pipe_name, pipe_author and pipe_desc ids.
     * pipe_version is left untouched.
     */
    private BaseQuickAdapter<ScriptEntity, BaseViewHolder> scriptAdapter
            = new BaseQuickAdapter<ScriptEntity, BaseViewHolder>(R.layout.item_pipe_new) {

        @Override
        protected void convert(BaseViewHolder helper, ScriptEntity item) {
            helper.setText(R.id.pipe_name, item.name);
            helper.setText(R.id.pipe_author, item.author);
            helper.setText(R.id.pipe_desc, item.desc);
            // Both branches set the enabled state and the label on every bind. Because rows are
            // recycled, a row cannot keep the button state of the item it showed before.
            if (!item.installed) {
                helper.setEnabled(R.id.btn_get, true);
                helper.setText(R.id.btn_get, "GET");
            } else {
                helper.setEnabled(R.id.btn_get, false);
                helper.setText(R.id.btn_get, "INSTALLED");
            }

            // The listener captures this item and this holder. After installing, it updates the
            // button directly instead of rebinding the list.
            helper.setOnClickListener(R.id.btn_get, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.install();
                    EventBus.getDefault().post(new OnScriptAddEvent(item));

                    helper.setEnabled(R.id.btn_get, false);
                    helper.setText(R.id.btn_get, "INSTALLED");
                }
            });
        }
    };

    /**
     * Supplies the store frame layout as this page's root view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_store_frame, container, false);
    }

    /**
     * Runs one database existence query per script, so n scripts cost n lookups before setItems
     * runs.
     */
    private void setScripts(List<ScriptEntity> scripts) {
        for (ScriptEntity script : scripts) {
            if (new Select().from(ScriptEntity.class).where("sId = ?", script.sId).exists()) {
                // Only ever sets true; a script already flagged installed stays installed even
                // without a matching row.
                script.installed = true;
            }
        }
        setItems(scripts);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setActionButton(R.string.be_a_developer, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PlatformsHelper.isInternational chooses which of the two developer pages opens.
                WebsiteUtil.open(getContext(),
                        PlatformsHelper.isInternational() ? "https://docs.launcher.example/content/develop.html" :
                                "https://help.launcher.example/developer-mode.html");
            }
        });

        List<ScriptEntity> items = (List<ScriptEntity>) getArguments().getSerializable("list");
        setScripts(items);
    }

}
