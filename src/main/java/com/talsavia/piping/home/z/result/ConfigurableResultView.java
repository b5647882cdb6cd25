/*
 * Renders results as clickable item views in the container tagged "selections", and puts the chain
 * of pipes that led to the first result in front of it. setup must run first: it stores the
 * context, configs, console and helper, then loads the font and reads the colours that later calls
 * use. Each displayResult rebuilds the container. The selected pipe moves to the front, its
 * earlier pipes are drawn in white ahead of it, and the other results follow, coloured by pipe id
 * (1 contact, 2 app, anything else pipe). Clicking an item executes its pipe through the helper,
 * and a long press selects it.
 */
package com.talsavia.piping.home.z.result;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talsavia.piping.wallpaper.GeneralViewLoader;
import com.ss.aris.R;
import com.ss.aris.open.console.Console;
import com.ss.aris.open.console.IConsoleHelper;
import com.ss.aris.open.console.functionality.IText;
import com.ss.aris.open.console.text.TypingOption;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.results.IResultTextView;
import com.ss.aris.open.results.IResultView;
import com.ss.aris.open.widget.IResource;

import indi.shinado.piping.addons.result.ResultTextViewItem;
import indi.shinado.piping.pipes.ExecuteAnalysisHelper;
import indi.shinado.piping.settings.InternalConfigs;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ConfigurableResultView implements IResultView {
    private Context context;
    private InternalConfigs configs;
    protected Console console;
    private IConsoleHelper helper;
    private ViewGroup container;

    private ResultTextViewItem textViewItem;
    private Constructor<View> viewConstructor = null;

    /**
     * Drops one leading "$" only, so "$$run" becomes "$run"; names without a leading "$" pass
     * through unchanged.
     */
    private String stripPrefix(String displayName) {
        if (displayName.startsWith("$")) {
            displayName = displayName.replaceFirst("\\$", "");
        }
        return displayName;
    }

    private Typeface typeface;

    /**
     * All three colours are 0 until refresh runs, which setup does.
     */
    private int appColor, pipeColor, contactColor;

    /**
     * The font name comes from configs with ".ttf" added and is loaded from assets. Any failure,
     * such as a missing asset, falls back to Typeface.DEFAULT.
     */
    private void loadTypeface() {
        try {
            typeface = Typeface.createFromAsset(context.getAssets(), configs.getFont("result") + ".ttf");
        } catch (Exception e) {
            e.printStackTrace();

            typeface = Typeface.DEFAULT;
        }
    }

    /**
     * Adds one view for each pipe before pipe, oldest first, and returns whether any was added;
     * pipe itself gets no view here. For C with previous B with previous A, the call on A adds
     * nothing and returns false. The call on B adds A as INPUT, and the call on C adds B as BOTH
     * with a negative margin and returns true.
     */
    private boolean addPipeView(Pipe pipe) {
        Pipe previous = pipe.getPrevious().get();
        boolean added = false;
        if (previous != null) {
            added = addPipeView(previous);
            IResultTextView itemView = createItemView();
            itemView.setTypeface(typeface);
            itemView.setText(stripPrefix(previous.getDisplayName()));
            itemView.setTextColor(ContextCompat.getColor(context, R.color.white));
            // Every chain view after the first gets a negative left margin of dp_4, which pulls it
            // toward the view before it. The cast relies on the container being a LinearLayout, so
            // that the params are of that type.
            if (added) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) itemView.getView().getLayoutParams();
                lp.leftMargin = -context.getResources().getDimensionPixelSize(R.dimen.dp_4);
                itemView.getView().setLayoutParams(lp);
            }

            // The colour follows the previous pipe's id: 1 contact, 2 app, anything else pipe.
            // Only the chain's first view is INPUT; later ones are BOTH.
            switch (previous.getId()) {
                case 1:
                    itemView.setup(contactColor, true, added ? IResultTextView.Type.BOTH : IResultTextView.Type.INPUT);
                    break;
                case 2:
                    itemView.setup(appColor, true, added ? IResultTextView.Type.BOTH : IResultTextView.Type.INPUT);
                    break;
                default:
                    itemView.setup(pipeColor, true, added ? IResultTextView.Type.BOTH : IResultTextView.Type.INPUT);
                    break;
            }

            container.addView(itemView.getView());
            added = true;
        }
        return added;
    }

    /**
     * A custom item view is used when one is configured and builds; otherwise the bundled layout
     * is inflated. The constructor is looked up once per item and cached.
     */
    private IResultTextView createItemView() {
        if (textViewItem != null) {
            // The constructor stays cached for all later items until setTextViewItem clears it.
            if (viewConstructor == null) {
                viewConstructor = (Constructor<View>) GeneralViewLoader.Companion.getViewConstructor(context, textViewItem);
            }
            IResultTextView view = createCustomView();
            if (view != null) {
                return view;
            }
        }
        // Inflated with the container for its params but not attached, because the caller adds it.
        // The layout's root must implement IResultTextView for the cast.
        return (IResultTextView) LayoutInflater.from(context).inflate(R.layout.item_result_new, container, false);
    }

    private IResultTextView createCustomView() {
        try {
            IResultTextView view = (IResultTextView) viewConstructor.newInstance(context, null);
            // Built without a parent, it gets the row's own params, so a margin can be set on them.
            view.getView().setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            return view;
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Changing the item clears the cached constructor so the next view is built from the new item;
     * null returns to the bundled layout.
     */
    public void setTextViewItem(ResultTextViewItem textViewItem) {
        this.textViewItem = textViewItem;
        viewConstructor = null;
    }

    @Override
    public void clear() {
        container.removeAllViews();
    }

    @Override
    public void displayResult(Collection<Pipe> pipes, int selected) {
        // null clears the container, while an empty collection leaves the current views as they
        // are.
        if (pipes == null) {
            container.removeAllViews();
        } else if (pipes.size() > 0) {
            List<Pipe> pipeList = new ArrayList<>();
            // selected must be a valid index. A non-zero index moves that pipe to the front and
            // keeps the others in order, so [A, B, C] with selected 2 becomes [C, A, B].
            if (selected == 0) {
                pipeList.addAll(pipes);
            } else {
                pipeList.add((Pipe) pipes.toArray()[selected]);
                int index = 0;
                for (Pipe pipe : pipes) {
                    if (index++ != selected) {
                        pipeList.add(pipe);
                    }
                }
            }

            container.removeAllViews();
            // count is incremented twice on the first pass, so the count == 1 branch matches only
            // the first result; later results go to the else branch.
            int count = 0;
            boolean hasPrevious = false;

            for (final Pipe pipe : pipeList) {
                //add previous
                if (count++ == 0) {
                    // Only the first result gets its chain of earlier pipes; hasPrevious records
                    // whether that chain drew anything.
                    hasPrevious = addPipeView(pipe);
                }

                IResultTextView itemView = createItemView();
                // A failure here is printed, and the item is still built and added.
                try {
                    itemView.setTypeface(typeface);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                int id = pipe.getId();

                if (count++ == 1) {
                    itemView.setTextColor(ContextCompat.getColor(context, R.color.white));

                    // When joined to a chain, the first result uses BOTH and the same negative
                    // margin as the chain views; when it stands alone, it uses NONE.
                    if (hasPrevious) {
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) itemView.getView().getLayoutParams();
                        lp.leftMargin = -context.getResources().getDimensionPixelSize(R.dimen.dp_4);
                        itemView.getView().setLayoutParams(lp);

                        switch (id) {
                            case 1:
                                itemView.setup(contactColor, true, IResultTextView.Type.BOTH);
                                break;
                            case 2:
                                itemView.setup(appColor, true, IResultTextView.Type.BOTH);
                                break;
                            default:
                                itemView.setup(pipeColor, true, IResultTextView.Type.BOTH);
                                break;
                        }
                    } else {
                        switch (id) {
                            case 1:
                                itemView.setup(contactColor, true, IResultTextView.Type.NONE);
                                break;
                            case 2:
                                itemView.setup(appColor, true, IResultTextView.Type.NONE);
                                break;
                            default:
                                itemView.setup(pipeColor, true, IResultTextView.Type.NONE);
                                break;
                        }
                    }
                } else {
                    // Other results take their own colour for the text and use type NONE.
                    switch (id) {
                        case 1:
                            itemView.setTextColor(contactColor);
                            itemView.setup(contactColor, false, IResultTextView.Type.NONE);
                            break;
                        case 2:
                            itemView.setTextColor(appColor);
                            itemView.setup(appColor, false, IResultTextView.Type.NONE);
                            break;
                        default:
                            itemView.setTextColor(pipeColor);
                            itemView.setup(pipeColor, false, IResultTextView.Type.NONE);
                            break;
                    }
                }

                itemView.setText(stripPrefix(pipe.getDisplayName()));
                itemView.getView().setId(pipe.getId());

                itemView.getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Until the hint has been shown, each click increments a stored counter.
                        // Once the value it returns reaches 3, the hint is marked shown and typed
                        // into the console after a 1000 ms delay.
                        if (!configs.isOnEnterHintShown()) {
                            if (configs.incrementClickOnResult() >= 3) {
                                configs.markOnEnterHintShown();
                                console.input(context.getString(R.string.hint_on_enter), null, TypingOption
                                        .ofDelayOnStart(1000) , null);
                            }
                        }

                        ExecuteAnalysisHelper.reportExecution(context, "Click");
                        helper.execute(pipe);
                    }
                });

                itemView.getView().setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        helper.selectOnLongPress(pipe);
                        // Returning true consumes the long press, so no click follows it.
                        return true;
                    }
                });

                container.addView(itemView.getView());
            }
        }
    }

    @Override
    public void refresh() {
        // Views already shown keep their old colours until the next displayResult.
        appColor = configs.getTextColor(IText.ColorType.APP);
        pipeColor = configs.getTextColor(IText.ColorType.PIPE);
        contactColor = configs.getTextColor(IText.ColorType.CONTACT);
    }

    @Override
    public void setResource(IResource resource) {

    }

    @Override
    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    @Override
    public void setup(Context context, Console console, IConsoleHelper helper, ViewGroup group) {
        this.context = context;
        this.configs = new InternalConfigs(context);
        // The container is the child tagged "selections" inside the given group, not the group
        // itself.
        this.container = group.findViewWithTag("selections");
        this.console = console;
        this.helper = helper;

        // These calls run after context and configs are stored, because both methods read them.
        loadTypeface();
        refresh();
    }
}
