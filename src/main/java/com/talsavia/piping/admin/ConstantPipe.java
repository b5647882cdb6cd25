/*
 * Resolves a named constant for the pipe chain. It answers from a private preferences file when
 * that file holds the name; otherwise it queries the remote "Constants" table and caches the first
 * match. Results reach the caller only through the output callback, either at once or later from
 * the query callback. The preferences handle exists only after setContext receives a non-null
 * context, so before that every lookup goes remote and nothing is cached.
 */
package com.talsavia.piping.admin;

import android.content.Context;
import android.content.SharedPreferences;

import com.ss.aris.open.pipes.action.GhostActionPipe;
import com.ss.aris.open.pipes.entity.Pipe;

import indi.shinado.piping.saas.IFoundCallback;
import indi.shinado.piping.saas.ISObject;
import indi.shinado.piping.saas.SaasFactory;

import java.util.List;

public final class ConstantPipe extends GhostActionPipe {
    private SharedPreferences preferences;

    public ConstantPipe(int id) {
        super(id);
    }

    public final SharedPreferences getPreferences() {
        return preferences;
    }

    @Override
    public void acceptInput(Pipe parent, final String constantName, Pipe.PreviousPipes previousPipes, final OutputCallback outputCallback) {
        // A cached value is returned as is, so once a name is stored this method never fetches it
        // remotely again.
        String constant;
        if (preferences != null) {
            constant = preferences.getString(constantName, null);
        } else {
            constant = null;
        }

        if (constant == null) {
            SaasFactory.getQuery(context, "Constants").equalTo("name", constantName).find(new IFoundCallback() {
                @Override
                public void onFound(List<? extends ISObject> list) {
                    if (list != null && !list.isEmpty()) {
                        // Only the first matching row is used, so if several rows share a name,
                        // the query's result order decides which value wins.
                        final String value = list.get(0).getString("value");
                        // Reads the field at callback time rather than capturing it, so a context
                        // set after the query began is still used for caching.
                        SharedPreferences preferences = getPreferences();
                        if (preferences != null) {
                            SharedPreferences.Editor editor = preferences.edit();
                            if (editor != null) {
                                editor.putString(constantName, value);
                                editor.apply();
                            }
                        }
                        if (outputCallback != null) {
                            outputCallback.onOutput(value);
                        }
                    } else {
                        if (outputCallback != null) {
                            outputCallback.onOutput("not found.");
                        }
                    }
                }

                @Override
                public void onFailed() {
                    if (outputCallback != null) {
                        outputCallback.onOutput("failed.");
                    }
                }
            });
        } else {
            if (outputCallback != null) {
                outputCallback.onOutput(constant);
            }
        }
    }

    @Override
    protected void doExecute(Pipe parent, OutputCallback outputCallback) {
        if (outputCallback != null) {
            outputCallback.onOutput("not applicable");
        }
    }

    @Override
    public String getDisplayName() {
        return "constant";
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        preferences = context != null ? context.getSharedPreferences("constants", Context.MODE_PRIVATE) : null;
    }
}
