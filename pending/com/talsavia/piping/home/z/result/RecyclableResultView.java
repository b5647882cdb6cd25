/*
 * Shows a list of pipes as a row or column of clickable text views, using a RecyclerView and a
 * BaseQuickAdapter. If setTextViewItem is used, it must be called before setup, because setup
 * builds the optional custom text-view loader. Setup then picks the recycler by orientation, loads
 * the font and reads the colors. displayResult puts the chain of previous pipes of the first
 * result in front of it. The adapter then styles each row from its neighbours: whether the row
 * follows another pipe and whether the next row follows it. Clicks and long presses hand the row's
 * pipe back to the console helper.
 */
package com.talsavia.piping.home.z.result;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talsavia.piping.results.horizontal.DefaultResultTextView;
import com.ss.aris.R;
import com.ss.aris.open.console.Console;
import com.ss.aris.open.console.IConsoleHelper;
import com.ss.aris.open.console.functionality.ITextAris;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.results.IResultTextView;
import com.ss.aris.open.results.IResultView;
import com.ss.aris.open.widget.IResource;

import indi.shinado.piping.addons.result.ResultTextViewItem;
import indi.shinado.piping.config.InternalConfigs;
import indi.shinado.piping.pipes.ExecuteAnalysisHelper;

import java.util.ArrayList;
import java.util.List;

public class RecyclableResultView implements IResultView {

    private Context context;
    private RecyclerView recyclerView;
    /**
     * Optional description of a custom text view; when set before setup, rows come from a
     * ResultTextViewLoader instead of DefaultResultTextView.
     */
    private ResultTextViewItem textViewItem;

    private ResultAdapter adapter;
    private ResultTextViewLoader textViewLoader;
    private InternalConfigs configs;
    protected Console console;
    private IConsoleHelper consoleHelper;

    public RecyclableResultView() {
        this.adapter = new ResultAdapter();
    }

    /**
     * Strips only a leading "$", e.g. "$copy" becomes "copy" while "a$b" is left as is;
     * replaceFirst needs the escaped pattern because a bare $ in a regex means end of input.
     */
    private String removeLeadingDollar(String name) {
        if (name.startsWith("$")) {
            return name.replaceFirst("\\$", "");
        }

        return name;
    }

    /**
     * Row colors chosen by pipe id (1 contact, 2 app, anything else pipe); refresh fills them and
     * every bind reads them.
     */
    private int pipeColor, contactColor, appColor;

    private Typeface typeface;

    /**
     * The font file is the configs' "result" font name plus ".ttf", read from the app assets; any
     * failure, such as a missing asset, falls back to Typeface.DEFAULT so rows always get a
     * typeface.
     */
    private void loadTypeface() {
        try {
            typeface = Typeface.createFromAsset(context.getAssets(), configs.getFontName("result") + ".ttf");
        } catch (Exception e) {
            e.printStackTrace();
            typeface = Typeface.DEFAULT;
        }
    }

    private void setupRecycler(View view) {
        int orientation = configs.getResultOrientation();
        // Orientation 0 means horizontal: the layout must then hold a RecyclerView tagged
        // "selections_h", otherwise one tagged "selections_v", and the layout manager's direction
        // follows the same value.
        recyclerView = view.findViewWithTag("selections_" + (orientation == 0 ? "h" : "v"));
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, orientation == 0 ?
                LinearLayoutManager.HORIZONTAL : LinearLayoutManager.VERTICAL, false));
        // Without a custom loader the recycler keeps its default item animator.
        if (textViewLoader != null) {
            recyclerView.setItemAnimator(textViewLoader.getItemAnimator());
        }
    }

    /**
     * Inserts each ancestor at the front of the caller's list, recursing until a pipe has no
     * previous. Example: for [C] where C follows B and B follows A, the list becomes [B, C] and
     * then [A, B, C].
     */
    private void collectPrevious(Pipe pipe, List<Pipe> currentList) {
        Pipe previous = pipe.getPrevious().get();

        if (previous != null) {
            currentList.add(0, previous);

            collectPrevious(previous, currentList);
        }
    }

    private IResultTextView createTextView() {
        return textViewLoader != null ? textViewLoader.createView(recyclerView)
                : new DefaultResultTextView(context, recyclerView);
    }

    public void setTextViewItem(ResultTextViewItem textViewItem) {
        this.textViewItem = textViewItem;
    }

    /**
     * The calculator flag is ignored; the list is always emptied.
     */
    @Override
    public void clear(boolean calculator) {
        adapter.setNewData(new ArrayList<Pipe>());
    }

    @Override
    public void displayResult(List<Pipe> pipes) {
        if (pipes == null || pipes.size() == 0) {
            adapter.setNewData(new ArrayList<Pipe>());
        } else {
            //添加以前的
            Pipe pipe = pipes.get(0);
            // Changes the passed list in place, so the caller's list also gains the ancestors, and
            // that same list becomes the adapter data.
            collectPrevious(pipe, pipes);

            adapter.setNewData(pipes);
        }
    }

    @Override
    public View findViewByPipeName(String name) {
        if (adapter != null) {
            List<Pipe> data = adapter.getData();
            final int count = data.size();
            for (int i = 0; i < count; i++) {
                if (name.equalsIgnoreCase(data.get(i).getDisplayName())) {
                    return recyclerView.getLayoutManager().findViewByPosition(i);
                }
            }
        }

        return null;
    }

    @Override
    public void refresh() {
        // Only the fields change here; rows already on screen keep their colors until they are
        // bound again.
        appColor = configs.getColor(ITextAris.ColorType.APP);
        pipeColor = configs.getColor(ITextAris.ColorType.PIPE);
        contactColor = configs.getColor(ITextAris.ColorType.CONTACT);
    }

    @Override
    public void setResource(IResource resource) {

    }

    /**
     * The font is applied in createResultHolder, so only holders created after this call get it.
     */
    @Override
    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    @Override
    public void setup(Context context, Console console, IConsoleHelper consoleHelper, ViewGroup view) {
        this.context = context;
        this.configs = new InternalConfigs(context);
        this.console = console;
        this.consoleHelper = consoleHelper;

        // The loader must exist before setupRecycler, which takes its item animator, and before
        // any row is created.
        if (textViewItem != null) {
            textViewLoader = new ResultTextViewLoader(context, textViewItem);
            textViewLoader.load();
        }

        setupRecycler(view);
        loadTypeface();

        refresh();
    }

    class ResultTextViewHolder extends BaseViewHolder {

        IResultTextView textView;

        ResultTextViewHolder(IResultTextView textView) {
            super(textView.getView());
            this.textView = textView;
        }
    }

    /**
     * Both holder-creation entry points go through createResultHolder, so every holder is a
     * ResultTextViewHolder and the cast in convert holds.
     */
    class ResultAdapter extends BaseQuickAdapter<Pipe, BaseViewHolder> {

        ResultAdapter() {
            super(new ArrayList<Pipe>());
        }

        @Override
        protected void convert(BaseViewHolder helper, Pipe item) {
            bindPipe((ResultTextViewHolder) helper, item);
        }

        protected void bindPipe(ResultTextViewHolder holder, final Pipe pipe) {
            // The position is captured at bind time; the click listeners below use it later to
            // fetch the pipe.
            final int position = holder.getAdapterPosition();
            // mightAlias means this pipe follows another, and canAlias means the next row follows
            // this one. For the list [A, B, C] built by displayResult, A gets INPUT, B gets BOTH
            // and C gets OUTPUT, while an unlinked pipe gets NONE.
            final boolean mightAlias = pipe.getPrevious().get() != null;
            final Pipe nextPipe = position < getData().size() - 1 ? getData().get(position + 1) : null;
            final boolean canAlias = nextPipe != null && pipe.equals(nextPipe.getPrevious().get());

            IResultTextView resultTextView = holder.textView;

            IResultTextView.Type type;
            // The first row and chained rows get an icon and white text; the others the text
            // color of their type.
            boolean showIcon = position == 0 || mightAlias;

            if (canAlias && mightAlias) type = IResultTextView.Type.BOTH;
            else if (canAlias) type = IResultTextView.Type.INPUT;
            else if (mightAlias) type = IResultTextView.Type.OUTPUT;
            else type = IResultTextView.Type.NONE;

            if (showIcon) {
                resultTextView.setTextColor(ContextCompat.getColor(context, R.color.white));
            } else {
                resultTextView.setTextColor(pipe.getId() == 1 ? contactColor : pipe.getId() == 2 ? appColor : pipeColor);
            }

            switch (pipe.getId()) {
                case 1:
                    resultTextView.setup(contactColor, showIcon, type);
                    break;
                case 2:
                    resultTextView.setup(appColor, showIcon, type);
                    break;
                default:
                    resultTextView.setup(pipeColor, showIcon, type);
            }

            resultTextView.setText(removeLeadingDollar(pipe.getDisplayName()));

            View view = resultTextView.getView();
            // The view id is the pipe id, so rows of the same kind share an id.
            view.setId(pipe.getId());

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The hint goes into the console once: on the first click after the execute
                    // count reaches 3, and the stored shown flag blocks it after that.
                    if (!configs.isEnterHintShown() && configs.getExecuteCount() >= 3) {
                        configs.setEnterHintShown();
                        console.input(context.getString(R.string.hint_on_enter));
                    }

                    ExecuteAnalysisHelper.report(context, "Click");

                    consoleHelper.execute(getItem(position));
                }
            });

            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Returning true consumes the long press, so the click listener does not also
                    // fire.
                    consoleHelper.selectOnLongPress(adapter.getItem(position));

                    return true;
                }
            });
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createResultHolder(parent, viewType);
        }

        @Override
        public BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            return createResultHolder(parent, viewType);
        }

        public ResultTextViewHolder createResultHolder(ViewGroup parent, int viewType) {
            // The typeface is set once per holder here, not on each bind.
            IResultTextView textView = createTextView();
            textView.setTypeface(typeface);

            return new ResultTextViewHolder(textView);
        }
    }
}
