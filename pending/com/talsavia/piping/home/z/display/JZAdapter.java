/*
 * Adapter for the console's list of JZItem rows, with three row types: 1 for text that can be
 * typed out, 0 for a widget container, and 2 for a feed card with title, content and time. An
 * item's type is fixed when it is added, from the head of its PRI value. Typing progress is
 * tracked per position in two sets. Widget views and their widgets are cached per position so a
 * rebind reuses them, and clearItems keeps these position keys in step with the data. Style
 * setters rebind every row to apply the new look.
 */
package com.talsavia.piping.home.z.display;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.graphics.ColorUtils;
import android.text.Html;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.talsavia.piping.home.ArisLauncher;
import com.talsavia.piping.home.z.AutoTypeTextView;
import com.ss.aris.R;
import com.ss.aris.open.console.Console;
import com.ss.aris.open.console.functionality.ILock;
import com.ss.aris.open.console.text.AutoTypeTag;
import com.ss.aris.open.console.text.OnMessageDisplayedCallback;
import com.ss.aris.open.console.text.TypingOption;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.impl.ShareIntent;
import com.ss.aris.open.pipes.pri.PRI;
import com.ss.aris.open.widget.ArisWidget;

import indi.shinado.piping.config.InternalConfigs;
import indi.shinado.piping.core.AbsPipeManager;
import indi.shinado.piping.pipes.impl.manage.ScriptExecutor;
import indi.shinado.piping.widgets.BaseWidgetsProvider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

public class JZAdapter extends BaseMultiItemQuickAdapter<JZItem, ZViewHolder> {

    /**
     * Widget views and the widgets that made them, both keyed by adapter position.
     */
    private SparseArray<View> viewCache = new SparseArray<>();
    private SparseArray<ArisWidget> widgetCache = new SparseArray<>();

    private float textSize = 12f;
    private int textColor = Color.WHITE;
    private Typeface typeface = null;
    // positions still being typed out, and positions whose typing has already been started
    private HashSet<Integer> typingPositions = new HashSet<>(), executedPositions = new HashSet<>();

    protected Context context;
    protected Console console;
    /**
     * Read from InternalConfigs once, in the constructor; it picks the type 2 layout and, for
     * style 4, the templated content text.
     */
    private int displayStyle;
    /**
     * Template for type 2 content in style 4, with $h, $s and $t placeholders.
     */
    private String feedTemplate = "";

    private AbsPipeManager pipeManager;
    private BaseWidgetsProvider widgetsProvider;

    private ZView view;

    public JZAdapter(Context context, ZView view, Console console, BaseWidgetsProvider widgetsProvider, AbsPipeManager pipeManager) {
        super(new ArrayList<JZItem>());
        this.context = context;
        this.view = view;
        this.console = console;
        this.pipeManager = pipeManager;
        this.widgetsProvider = widgetsProvider;

        InternalConfigs configs = new InternalConfigs(context);
        feedTemplate = configs.getFeedTemplate();
        displayStyle = configs.getDisplayStyle();

        // Types 0 and 1 use fixed layouts; the type 2 layout follows the display style, with
        // styles 0 and 4 sharing the code layout and only styles 0 to 4 registering one.
        addItemType(1, R.layout.item_type_text);
        addItemType(0, R.layout.item_type_container);

        switch(displayStyle){
            case 0:
                addItemType(2, R.layout.item_type_feed_code);
                break;
            case 1:
                addItemType(2, R.layout.item_type_feed_line);
                break;
            case 2:
                addItemType(2, R.layout.item_type_feed_rect);
                break;
            case 3:
                addItemType(2, R.layout.item_type_feed_dim_background);
                break;
            case 4:
                addItemType(2, R.layout.item_type_feed_code);
                break;
        }
    }

    /**
     * In style 4, a template without $s gives title:content, so a title Mail and content hi give
     * Mail:hi. With $s, a template <b>$h</b> $s gives Mail in bold followed by hi, rendered as
     * HTML. Other styles show the content alone, since the title has its own view.
     */
    private CharSequence buildContentText(NotificationHelpItem item) {
        CharSequence contentText;
        if(displayStyle == 4){
            if(!feedTemplate.contains("$s")){
                contentText = item.title + ":" + item.content;
            }else {
                // The pattern hh is the 12-hour clock and carries no AM or PM marker.
                String timeStr = new SimpleDateFormat("hh:mm:ss", Locale.ENGLISH).format(new Date(item.timestamp));
                // $h: title, $s: content, $t: time
                contentText = Html.fromHtml(
                        feedTemplate.replace("$h", item.title)
                                .replace("$s", item.content)
                                .replace("$t", timeStr)
                );
            }
        }else{
            contentText = item.content;
        }
        return contentText;
    }

    private void typeText(AutoTypeTextView textView, CharSequence text, final int position, final JZItem item) {
        final AutoTypeTag autoTypeTag = item.autoTypeTag;
        // Items added without a tag are typed with default options.
        TypingOption option = autoTypeTag == null ? new TypingOption() : autoTypeTag.option;
        textView.autoType(text, new OnMessageDisplayedCallback() {
            @Override
            public void onMessageDisplayed() {
                // Once the position leaves this set, later binds set the full text instead of
                // leaving the view alone.
                typingPositions.remove(position);
                if (view != null) {
                    view.scrollToBottom();
                }
                if(autoTypeTag != null && autoTypeTag.callback != null){
                    autoTypeTag.callback.onMessageDisplayed();
                }
            }
        }, option,
                new AutoTypeTextView.OnNewLineCallback() {
                    @Override
                    public void onNewLine() {
                        // Lines of init items do not pull the list to the bottom while they type.
                        if(!item.initialized && view != null) {
                            view.scrollToBottom();
                        }
                    }
                });
    }

    /**
     * A registered widget head wins over com.ss.feed; a value that does not parse as a PRI, or has
     * any other head, is text type 1.
     */
    private int resolveItemType(JZItem item) {
        PRI pri = PRI.parse(item.value);
        int itemType = 1;
        if (pri != null) {
            if(widgetsProvider.hasWidget(pri.head)){
                itemType = 0;
            }else if("com.ss.feed".equals(pri.head)){
                itemType = 2;
            }
        }
        return itemType;
    }

    public void setTextSize(float size){
        textSize = size;
        notifyDataSetChanged();
    }

    public void setTypeface(Typeface typeface){
        this.typeface = typeface;
        notifyDataSetChanged();
    }

    /**
     * prepareItem may reject an item, which then never reaches the list.
     */
    @Override
    public void addData(JZItem item) {
        if(prepareItem(item)) {
            super.addData(item);
        }
    }

    @Override
    @SuppressLint({"SetTextI18n", "SimpleDateFormat"})
    protected void convert(final ZViewHolder holder, final JZItem item) {
        // Positions are the keys of the typing, executed and view caches; clearing items moves the
        // entries of the items kept along with them.
        final int position = holder.getAdapterPosition();

        if (item.getItemType() == 1) {
            AutoTypeTextView textView = holder.getView(R.id.textView);
            textView.setTextColor(textColor);
            textView.setTextSize(textSize);
            if(this.typeface != null){
                textView.setTypeface(typeface);
            }

            PRI pri = PRI.parse(item.value);
            if (pri != null) {
                // Marking init items lets clearItems(false) keep them.
                if("admin.ss.init".equals(pri.head)){
                    item.initialized = true;
                }
                if("admin.ss.type".equals(pri.head) || "admin.ss.init".equals(pri.head)) {
                    // The first bind at this position starts typing and marks the position both
                    // executed and typing; the display text is typed if set, otherwise the PRI
                    // value.
                    if(!executedPositions.contains(position)) {
                        executedPositions.add(position);
                        Log.d(TAG, position + ". already executed: " + item.value);
                        typingPositions.add(position);
                        if(item.display.toString().isEmpty()) {
                            Log.d(TAG, position + ". empty: ");
                            typeText(textView, pri.value, position, item);
                        }else{
                            Log.d(TAG, position + ". not empty: ");
                            typeText(textView, item.display, position, item);
                        }
                    }else if(!typingPositions.contains(position)){
                        Log.d(TAG, position + ". displayed, setText: " + item.value);
                        if(item.display.toString().isEmpty()) {
                            Log.d(TAG, position + ". empty: ");
                            textView.setText(Html.fromHtml(pri.value.replaceAll("\n", "<br/>")));
                        }else{
                            Log.d(TAG, position + ". not empty: ");
                            textView.setText(item.display);
                        }
                    }
                }else{
                    // A PRI with any other head shows its raw value as HTML.
                    Log.d(TAG, position + ". format error, setText: " + item.value);
                    textView.setText(Html.fromHtml(item.value.replaceAll("\n", "<br/>")));
                }
            }else{
                Log.d(TAG, position + ". another head, setText: " + item.value);
                textView.setText(Html.fromHtml(item.value.replaceAll("\n", "<br/>")));
            }

            holder.setOnClickListener(R.id.textView, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps do nothing while the console reports it is locked.
                    if (console instanceof ILock && ((ILock)console).isLocked()) {
                        return;
                    }
                    if(item.pipe != null) {
                        item.pipe.startExecution();
                    }
                }
            });

            holder.setOnLongClickListener(R.id.textView, new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ((ArisLauncher) console).onDisplayLongClick();
                    return true;
                }
            });
        }else if (item.getItemType() == 2) {
            PRI pri = PRI.parse(item.value);
            if(pri != null) {
                // Title, content, action and time are read from the PRI once and shared with the
                // click handler below.
                final NotificationHelpItem helpItem = new NotificationHelpItem(pri, item.timestamp);
                TextView title = holder.getView(R.id.feed_title),
                        time = holder.getView(R.id.feed_time);
                title.setTextColor(textColor);
                title.setTextSize(textSize);

                ViewGroup layout = holder.getView(R.id.feed_content_lyt);
                // Content that names a widget is shown as that widget; otherwise a text view is
                // inflated into the layout in its place.
                if(!bindFeedView(holder.getAdapterPosition(), layout, helpItem.content)) {
                    TextView content = (TextView) LayoutInflater.from(context).inflate(R.layout.layout_feed_content_text, layout, false);
                    layout.removeAllViews();
                    layout.addView(content);
                    // Alpha 187 of 255 dims the content to about 73 percent opacity of the text
                    // color.
                    content.setTextColor(ColorUtils.setAlphaComponent(textColor, 187));
                    content.setTextSize(textSize);
                    content.setText(buildContentText(helpItem));
                    if(this.typeface != null){
                        content.setTypeface(typeface);
                    }
                }

                time.setTextSize(textSize);
                if(this.typeface != null){
                    title.setTypeface(typeface);
                    time.setTypeface(typeface);
                }
                title.setText(helpItem.title);
                time.setText(new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(new Date(helpItem.timestamp)));

                holder.setOnClickListener(R.id.feed_root, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (console instanceof ILock && ((ILock)console).isLocked()) {
                            return;
                        }
                        // Without an action, the tap runs the item's pipe; with one, the action is
                        // turned into a share intent and started if it parses.
                        if(helpItem.action == null){
                            if (item.pipe != null) {
                                item.pipe.startExecution();
                            }
                        }else{
                            ShareIntent shareIntent = ShareIntent.from(helpItem.action);
                            if(shareIntent != null){
                                mContext.startActivity(shareIntent.toIntent());
                            }
                        }
                    }
                });
            }
        }else{
            ViewGroup layout = holder.getView(R.id.container);
            bindFeedView(holder.getAdapterPosition(), layout, item.value);
        }
    }

    /**
     * Each item whose value matches the pipe is reset, so its next bind types it out again; i
     * tracks the position alongside the loop.
     */
    void refreshForPipe(Pipe pipe) {
        int i = 0;
        for (JZItem item : getData()) {
            if(ScriptExecutor.matches(item.value, pipe)){
                resetItem(i);
            }
            i++;
        }
    }

    /**
     * Walks from the end so removing index i does not move the items not yet visited. With
     * includeInit false, items marked initialized stay. Each removal drops that index's marks and
     * caches, then shifts higher keys down. For example, with items 0 to 3 and item 1 removed, a
     * typing mark at 3 becomes 2.
     */
    void clearItems(boolean includeInit) {
        for(int i=getData().size()-1; i >= 0; i--) {
            JZItem item = getData().get(i);
            Log.d(TAG, "clear: " + item.initialized + " " + item.value);
            if(includeInit || !item.initialized) {
                getData().remove(i);
                executedPositions.remove(i);
                typingPositions.remove(i);
                viewCache.remove(i);
                widgetCache.remove(i);
                shiftPositions(i);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The items after a removed one move up by one, and so do their marks, views and widgets.
     */
    private void shiftPositions(int removed) {
        // Each set is copied before clearing so every mark is read from its old value.
        for (HashSet<Integer> marks : Arrays.asList(typingPositions, executedPositions)) {
            ArrayList<Integer> kept = new ArrayList<>(marks);
            marks.clear();
            for (int p : kept) {
                marks.add(p > removed ? p - 1 : p);
            }
        }
        shift(viewCache, removed);
        shift(widgetCache, removed);
    }

    /**
     * Rebuilds from a clone, because changing keys in place could collide with entries not yet
     * moved. Keys above removed drop by one, so 4 becomes 3, and lower keys stay as they are.
     */
    private static <T> void shift(SparseArray<T> cache, int removed) {
        SparseArray<T> old = cache.clone();
        cache.clear();
        for (int k = 0; k < old.size(); k++) {
            cache.put(old.keyAt(k) > removed ? old.keyAt(k) - 1 : old.keyAt(k), old.valueAt(k));
        }
    }

    /**
     * Returns false only when nothing is cached at the position and no widget matches feedValue,
     * which lets the caller show fallback content. A new widget is created and resumed, and if
     * feedValue parses, its view is cached along with it. A cached view just has its widget
     * resumed.
     */
    protected boolean bindFeedView(int position, ViewGroup parent, String feedValue) {
        View resultView = viewCache.get(position);
        if(resultView == null) {
            ArisWidget widget = widgetsProvider.getWidget(feedValue);
            if(widget == null){
                return false;
            }
            widget.onCreate(parent.getContext(), console);
            widget.onResume();

            PRI pri = PRI.parse(feedValue);
            if(pri != null) {
                resultView = widget.getView(parent, pri);
                viewCache.put(position, resultView);
                widgetCache.put(position, widget);
            }
        }else{
            ArisWidget widget = widgetCache.get(position);
            if(widget != null){
                widget.onResume();
            }
        }
        if (resultView != null) {
            parent.removeAllViews();
            // A View can have only one parent, so a cached view still attached to an earlier
            // container is detached before being added here.
            ViewGroup lastParent = (ViewGroup) resultView.getParent();
            if (lastParent != null) {
                lastParent.removeView(resultView);
            }
            parent.addView(resultView);
        }
        return true;
    }

    /**
     * Sets the item type and accepts every item here; a subclass can return false to keep an item
     * out of the list.
     */
    protected boolean prepareItem(JZItem item) {
        item.itemType = resolveItemType(item);
        return true;
    }

    public void setTextColor(int color) {
        textColor = color;
        notifyDataSetChanged();
    }

    /**
     * Dropping the executed mark makes the next bind type the item out again.
     */
    void resetItem(int position) {
        executedPositions.remove(position);
        notifyItemChanged(position);
    }
}
