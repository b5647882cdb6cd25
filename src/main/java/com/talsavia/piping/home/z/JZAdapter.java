/*
 * Binds console output to a RecyclerView as three kinds of rows: text lines, feed cards and widget
 * containers. addData picks the kind from the PRI head of each item's text before storing it. For
 * text lines, convert runs "admin.ss.type" and "admin.ss.init" commands through ScriptExecutor
 * once per position. It then types either the command value or the produced output into an
 * AutoTypeTextView, tracking progress in the typing, executing and executed sets so that repeated
 * binds do not restart work. Container rows cache one widget and its view per position, and
 * clearItems, refreshItem and runPipeOnItems drop or reset this per-position state.
 */
package com.talsavia.piping.home.z;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v4.graphics.ColorUtils;
import android.text.Html;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talsavia.piping.home.ArisLauncher;
import com.ss.aris.R;
import com.ss.aris.open.console.Console;
import com.ss.aris.open.console.functionality.ILock;
import com.ss.aris.open.console.text.AutoTypeTag;
import com.ss.aris.open.console.text.OnTypingFinishCallback;
import com.ss.aris.open.console.text.TypingOption;
import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.pri.FeedItem;
import com.ss.aris.open.pipes.pri.PRI;
import com.ss.aris.open.util.JsonUtil;
import com.ss.aris.open.widget.ArisWidget;

import indi.shinado.piping.core.AbsPipeManager;
import indi.shinado.piping.pipes.impl.manage.ScriptExecutor;
import indi.shinado.piping.settings.InternalConfigs;
import indi.shinado.piping.widgets.BaseWidgetsProvider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

/**
 * Positions in the sets and maps below are keyed by adapter position, not item identity, so
 * clearing items moves the entries of the items kept along with them.
 */
public class JZAdapter extends BaseMultiItemQuickAdapter<JZItem, BaseViewHolder> {
    /**
     * Widget views and widgets per position, so a container row reuses its view across rebinds
     * instead of asking the provider again.
     */
    private SparseArray<View> views = new SparseArray<>();
    private SparseArray<ArisWidget> widgets = new SparseArray<>();
    private ZView zView;
    private Console console;
    private AbsPipeManager pipeManager;
    private BaseWidgetsProvider widgetsProvider;
    private float textSize = 12;
    private int textColor = Color.WHITE;
    private Typeface typeface = null;
    /**
     * A position stays here while an AutoTypeTextView is typing into it, and binds then leave that
     * view alone.
     */
    private HashSet<Integer> typingPositions = new HashSet<>();
    /**
     * Set when a command row is first handled, and cleared by the onOutput runnable when output
     * arrives.
     */
    private HashSet<Integer> executingPositions = new HashSet<>();
    /**
     * Set once a command has been tried, and only cleared by refreshItem or clearItems, so the
     * command runs at most once per position until then.
     */
    private HashSet<Integer> executedPositions = new HashSet<>();
    /**
     * Stamps are fixed at the first bind of a position, so rebinding shows the same time.
     */
    private HashMap<Integer, String> timestamps = new HashMap<>();
    /**
     * Template for style-4 feed content, read from InternalConfigs; formatContent fills its $h, $s
     * and $t placeholders.
     */
    private String timeFormat = "";
    private int displayStyle;

    public JZAdapter(Context context, ZView view, Console console, BaseWidgetsProvider widgetsProvider,
                     AbsPipeManager pipeManager) {
        super(new ArrayList<>());
        zView = view;
        this.console = console;
        this.pipeManager = pipeManager;
        this.widgetsProvider = widgetsProvider;

        InternalConfigs configs = new InternalConfigs(context);
        timeFormat = configs.getFeedFormat();
        displayStyle = configs.getClickableFeedStyle();

        addItemType(JZItem.TYPE_NORMAL, R.layout.item_type_text);
        addItemType(JZItem.TYPE_CONTAINER, R.layout.item_type_container);
        // The feed layout is chosen once, from the configured style. Values outside 1 to 4 use the
        // plain layout, and only a new adapter picks up a changed style.
        switch (displayStyle){
            case 1:
                addItemType(JZItem.TYPE_FEED, R.layout.item_type_feed_line);
                break;
            case 2:
                addItemType(JZItem.TYPE_FEED, R.layout.item_type_feed_rect);
                break;
            case 3:
                addItemType(JZItem.TYPE_FEED, R.layout.item_type_feed_dim_background);
                break;
            case 4:
                addItemType(JZItem.TYPE_FEED, R.layout.item_type_feed_code);
                break;
            default:
                addItemType(JZItem.TYPE_FEED, R.layout.item_type_feed_none);
                break;
        }
    }

    public void setTextSize(float size){
        this.textSize = size;
        notifyDataSetChanged();
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        notifyDataSetChanged();
    }

    @SuppressLint({"SetTextI18n", "SimpleDateFormat"})
    @Override
    protected void convert(BaseViewHolder helper, JZItem item) {

        // Key into every position set and map, and captured by the callbacks below.
        int position = helper.getAdapterPosition();
        if(item.getItemType() == JZItem.TYPE_NORMAL){
            final AutoTypeTextView view = helper.getView(R.id.textView);
            view.setTextColor(textColor);
            view.setTextSize(textSize);
            if(typeface != null) {
                view.setTypeface(typeface);
            }

            //admin.ss.type' text is the 'text' or command
            PRI pri = PRI.parse(item.text);
            if(pri != null){

                // Init rows are flagged so that clearItems(false) keeps them.
                if("admin.ss.init".equals(pri.head)){
                    //initialization done
                    item.initDone = true;
                }

                if("admin.ss.type".equals(pri.head) || "admin.ss.init".equals(pri.head)){
                    //first time execute and not done yet
                    if(!executingPositions.contains(position)) {
                        executingPositions.add(position);

                        if (!executedPositions.contains(position)) {
                            executedPositions.add(position);

                            Log.d(TAG, position + ". try execute: " + pri.value);
                            // When tryExecute accepts the command, the raw value is shown now and
                            // the output comes later through onOutput. When it refuses, the value
                            // itself is typed out.
                            if (ScriptExecutor.tryExecute(pipeManager, pri.value,
                                    new BasePipe.DisplayOutputCallback() {
                                        @Override
                                        public void onOutput(final String output) {
                                            // After 300 ms the row loses its executing mark, keeps
                                            // its output and is rebound. That bind lands in the
                                            // already-executed branch below and types the output.
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    executingPositions.remove(position);
                                                    item.output = output;
                                                    JZAdapter.this.notifyItemChanged(position);
                                                }
                                            }, 300);
                                        }
                                    })) {
                                //already displayed something, so leave it as it is
                                Log.d(TAG, position + ". executing: ");
                                view.setText(pri.value);
                            } else {
                                //start print the actual value ONLY when un-executable
                                typingPositions.add(position);
                                Log.d(TAG, position + ". unexecutable: ");
                                view.setText("");

                                typeInto(view, pri.value, position, item);

                            }
                        } else {
                            // Reached after the onOutput runnable removed the executing mark. The
                            // output is typed, or the command value when the output is empty.
                            Log.d(TAG, position + ". already executed: " + item.text);
                            //not executing anymore
                            typingPositions.add(position);

                            if (item.output.isEmpty()) {
                                Log.d(TAG, position + ". empty: ");
                                typeInto(view, pri.value, position, item);
                            } else {
                                Log.d(TAG, position + ". not empty: ");
                                typeInto(view, item.output, position, item);
                            }

                        }
                    }else {
                        // While typing is in progress the view is left as is, so a rebind does not
                        // cut the typing short.
                        if (!typingPositions.contains(position)) {
                            //now show the "pure" result (not the command)

                            Log.d(TAG, position + ". displayed, setText: " + item.text);

                            if(item.output.isEmpty()){
                                Log.d(TAG, position + ". empty: ");
                                // Newlines become <br/> because HTML rendering ignores plain line
                                // breaks.
                                view.setText(Html.fromHtml(pri.value.replaceAll("\n", "<br/>")));
                            }else{
                                Log.d(TAG, position + ". not empty: ");
                                view.setText(item.output);
                            }
                        }
                    }
                } else{
                    // Rows with any other PRI head, like rows whose text is not a PRI at all, are
                    // rendered as HTML with the same newline handling.
                    Log.d(TAG, position + ". format error, setText: " + item.text);
                    view.setText(Html.fromHtml(item.text.replaceAll("\n", "<br/>")));
                }
            } else{
                Log.d(TAG, position + ". another head, setText: " + item.text);
                view.setText(Html.fromHtml(item.text.replaceAll("\n", "<br/>")));
            }

            // A click while the console is an ILock that is locked does nothing. Otherwise it
            // starts the row's pipe, if any, and passes the row text to the tag's listener.
            helper.setOnClickListener(R.id.textView, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //only execute when console not locked
                    if(!(console instanceof ILock) || !((ILock) console).isLocked()){
                        if(item.pipe != null) {
                            item.pipe.startExecution();
                        }

                        AutoTypeTag tag = (AutoTypeTag) item.tag;
                        if(tag != null && tag.listener != null){
                            tag.listener.onTextClicked(item.text);
                        }
                    }
                }
            });

            // A long click always refreshes the home screen; the console must be an ArisLauncher
            // for this cast.
            helper.setOnLongClickListener(R.id.textView, new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ((ArisLauncher)console).refreshHome();
                    return true;
                }
            });

        } else if(item.getItemType() == JZItem.TYPE_FEED){
            // Feed rows hold the JSON body stored by addData. A body that does not parse leaves
            // the row's views unbound.
            final FeedItem feed = JsonUtil.fromJson(item.text, FeedItem.class);
            if(feed != null){
                final TextView title = helper.getView(R.id.feed_title);
                final TextView content = helper.getView(R.id.feed_msg);
                final TextView time = helper.getView(R.id.feed_time);

                //palette
                title.setTextColor(textColor);
                title.setTextSize(textSize);

                // Content uses the text colour at alpha 187 of 255, about 73% opacity.
                content.setTextColor(ColorUtils.setAlphaComponent(textColor, 187));
                content.setTextSize(textSize);

                time.setTextSize(textSize);

                if(typeface != null) {
                    title.setTypeface(typeface);
                    content.setTypeface(typeface);
                    time.setTypeface(typeface);
                }

                title.setText(feed.title);
                // In style 4 with a template containing $s, formatContent stores an "hh:mm:ss"
                // stamp for this position first, so the time view below shows that shorter form.
                content.setText(formatContent(position, feed.title, feed.content));

                String stamp = timestamps.get(position);
                if(stamp == null) {
                    // "hh" is the 12-hour field of SimpleDateFormat with no AM/PM marker, so 15:00
                    // shows as 03:00:00.
                    stamp = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(new Date());
                    timestamps.put(position, stamp);
                }

                time.setText(stamp);

                helper.setOnClickListener(R.id.feed_root, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Feeds without an intent run the row's pipe instead; an intent that
                        // cannot be built is ignored.
                        if(feed.intent == null){
                            if(item.pipe != null) {
                                item.pipe.startExecution();
                            }
                        }else{
                            Intent intent = feed.intent.toIntent();
                            if(intent != null){
                                mContext.startActivity(intent);
                            }
                        }
                    }
                });
            }
        }else {
            int adapterPosition = helper.getAdapterPosition();

            // A null entry means no widget has been created for this position yet, or clearItems
            // or destroyWidgets dropped it.
            View view = views.get(adapterPosition);
            ViewGroup container = helper.getView(R.id.container);
            if(view == null){
                //first add
                ArisWidget widget = widgetsProvider.getWidget(item.text);
                if(widget != null){
                    widget.onCreate(mContext, console);
                    widget.onResume();

                    PRI pri = PRI.parse(item.text);
                    if(pri != null){
                        view = widget.getView(container, pri.value);

                        views.put(adapterPosition, view);
                        widgets.put(adapterPosition, widget);
                    }
                }
            }else {
                // Rebinding a row that already has a view only resumes its widget.
                ArisWidget widget = widgets.get(adapterPosition);
                if(widget != null){
                    widget.onResume();
                }


            }

            if(view != null) {
                container.removeAllViews();
                // The cached view may still sit in another holder's container, and Android refuses
                // to add a view that already has a parent, so it is detached first.
                ViewGroup parent = (ViewGroup) view.getParent();
                if(parent != null){
                    parent.removeView(view);
                }
                container.addView(view);
            }
        }
    }

    /**
     * Only display style 4 changes the content. Without $s in the template, the result is
     * "head:content". Otherwise $h, $s and $t are replaced by the head, the content and a
     * per-position "hh:mm:ss" stamp, and the result is parsed as HTML. For example, "<b>$h</b> $s"
     * with head "Mail" and content "hi" yields a bold "Mail" followed by "hi".
     */
    private CharSequence formatContent(int position, String head, String content) {
        CharSequence result = content;

        if(displayStyle == 4){

            if(!timeFormat.contains("$s")){
                result = head + ":" + content;
            }else {
                String stamp = timestamps.get(position);
                if(stamp == null) {
                    stamp = new SimpleDateFormat("hh:mm:ss", Locale.ENGLISH).format(new Date());
                    timestamps.put(position, stamp);
                }

                String formatted = timeFormat.replace("$h", head)
                        .replace("$s", content)
                        .replace("$t", stamp);

                result = Html.fromHtml(formatted);
            }
        }

        return result;
    }

    @Override
    public void addData(JZItem item) {
        // The widget check comes first, so a head known to the provider becomes a container even
        // if it is "com.ss.feed".
        int type = JZItem.TYPE_NORMAL;

        PRI pri = PRI.parse(item.text);
        if(pri != null){
            if(widgetsProvider.hasWidget(pri.head)){
                type = JZItem.TYPE_CONTAINER;
            }else if("com.ss.feed".equals(pri.head)){
                type = JZItem.TYPE_FEED;
                // The stored text becomes the PRI value, which convert later parses as feed JSON.
                item.text = pri.value;
            }
        }

        item.itemType = type;

        super.addData(item);
    }

    /**
     * Each row whose text ScriptExecutor matches to the pipe loses its execution marks and is
     * rebound, so its command runs again.
     */
    void runPipeOnItems(Pipe pipe) {
        int i = 0;
        for(JZItem item: getData()){
            if(ScriptExecutor.matches(item.text, pipe)){
                refreshItem(i);
            }
            i++;
        }
    }

    void clearItems(boolean forced) {
        // Walking from the end means each removal only moves rows already visited, so the
        // remaining indices stay valid.
        for (int i = getData().size() - 1; i >= 0; i--) {
            final JZItem item = getData().get(i);
            Log.d(TAG, "clear: " + item.initDone + " " + item.text);
            // A forced clear removes every row; otherwise rows flagged by admin.ss.init stay.
            if(forced || !item.initDone){
                getData().remove(i);
                // The removed position's state goes first, then everything above it moves down
                // one. With executedPositions {1, 3} and row 1 removed, 1 is dropped and 3 becomes
                // 2.
                executingPositions.remove(i);
                executedPositions.remove(i);
                typingPositions.remove(i);
                timestamps.remove(i);
                views.remove(i);
                widgets.remove(i);
                shiftPositions(i);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * The items after a removed one move up by one, and so do their marks, timestamps, views and
     * widgets.
     */
    private void shiftPositions(int removed) {
        // Each set is copied and refilled rather than changed while iterating; keys at or below
        // the removed position keep their value.
        for (HashSet<Integer> marks : Arrays.asList(typingPositions, executingPositions, executedPositions)) {
            ArrayList<Integer> kept = new ArrayList<>(marks);
            marks.clear();
            for (int p : kept) {
                marks.add(p > removed ? p - 1 : p);
            }
        }
        HashMap<Integer, String> stamps = new HashMap<>(timestamps);
        timestamps.clear();
        for (Map.Entry<Integer, String> stamp : stamps.entrySet()) {
            timestamps.put(stamp.getKey() > removed ? stamp.getKey() - 1 : stamp.getKey(), stamp.getValue());
        }
        shift(views, removed);
        shift(widgets, removed);
    }

    /**
     * The same move for a SparseArray: with position 1 removed, keys {0, 3} become {0, 2}.
     */
    private static <T> void shift(SparseArray<T> cache, int removed) {
        SparseArray<T> old = cache.clone();
        cache.clear();
        for (int k = 0; k < old.size(); k++) {
            cache.put(old.keyAt(k) > removed ? old.keyAt(k) - 1 : old.keyAt(k), old.valueAt(k));
        }
    }

    private void typeInto(final AutoTypeTextView view, final String text, final int position,
                          final JZItem item) {
        // The tag may be null. Without a tag, the default TypingOption is used and no outside
        // callback runs.
        final AutoTypeTag tag = (AutoTypeTag) item.tag;
        view.startTyping(text, new OnTypingFinishCallback() {
                            @Override
                            public void onTypingFinished() {
                                // Dropping the typing mark lets later binds set the text directly.
                                typingPositions.remove(position);
                                if (zView != null) {
                                    zView.onContentChanged();
                                }
                                if(tag != null && tag.callback != null){
                                    tag.callback.onTypingFinished();
                                }
                            }
                        }, tag == null ? new TypingOption() : tag.option,
                new AutoTypeTextView.OnNewLineCallback() {
                    @Override
                    public void onNewLine() {
                        // Per-line content changes are reported only for rows not flagged by
                        // admin.ss.init.
                        if (!item.initDone && zView != null) {
                            zView.onContentChanged();
                        }
                    }
                });
    }

    public void setTextColor(int color){
        this.textColor = color;
        notifyDataSetChanged();
    }

    /**
     * Every cached widget is destroyed and both caches are emptied, so any container row bound
     * later creates a fresh widget.
     */
    void destroyWidgets() {
        for (int i = 0; i < widgets.size(); i++) {
            widgets.valueAt(i).onDestroy();
        }
        widgets.clear();
        views.clear();
    }

    /**
     * Dropping both marks makes the next bind treat the command row as new and run it again.
     */
    void refreshItem(int position) {
        executedPositions.remove(position);
        executingPositions.remove(position);
        notifyItemChanged(position);
    }
}
