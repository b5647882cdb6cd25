/*
 * Settings panel for the console display: four text colors, console and result fonts, console
 * background style and text size. onCreate must come before getView, because it caches the
 * console, which must be an IText and, in getView, a DeviceConsole. It also caches the
 * InternalConfigs store and the style and font name arrays. getView inflates the layout, colors it
 * with the stored base color, binds the value labels to one shared click listener and sets up the
 * size picker. A click either opens the console's color selector and mirrors the chosen color in
 * its label, or cycles to the next font or style and applies it at once; fonts are also saved.
 */
package com.talsavia.piping.ariswidget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talsavia.piping.ariswidget.config.BaseConfigWidget;
import com.talsavia.piping.console.OnConsoleBackgroundChangeEvent;
import com.talsavia.piping.view.BoundaryView;
import com.talsavia.piping.view.NumberPicker;
import com.ss.aris.R;
import com.ss.aris.open.console.Console;
import com.ss.aris.open.console.functionality.IText;
import com.ss.aris.open.console.impl.DeviceConsole;

import indi.shinado.piping.settings.InternalConfigs;

import org.greenrobot.eventbus.EventBus;

import java.util.Arrays;
import java.util.List;

@SuppressLint("SetTextI18n")
public class DisplayConfigWidget extends BaseConfigWidget
{
    private Context context;
    private InternalConfigs settings;
    private Console console;
    /**
     * The console seen as IText; color pickers, typefaces and text size are applied through it.
     */
    private IText text;

    /**
     * Root of the last inflated layout; later color and typeface changes go to it.
     */
    private View rootView;
    private TextView appColorValue;
    private TextView baseColorValue;
    private TextView pipeColorValue;
    private TextView contactColorValue;
    private TextView consoleFontValue;
    private TextView resultFontValue;
    private TextView consoleStyleValue;

    private String[] styleNames;
    /**
     * Index into styleNames, held only in this object; it starts at 0 and is not read from
     * settings.
     */
    private int consoleStyle = 0;
    private List<String> fontNames;

    @Override
    public void onCreate(Context context, Console console)
    {
        super.onCreate(context, console);

        this.context = context;
        this.console = console;
        text = (IText) console;
        this.settings = new InternalConfigs(context);
        styleNames = context.getResources().getStringArray(R.array.console_style);
        fontNames = Arrays.asList(context.getResources().getStringArray(R.array.console_font));
    }

    @Override
    public View getView(ViewGroup parentView, String key)
    {
        // With attachToRoot false, the caller adds the returned view to the parent itself.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_display_configs, parentView, false);

        int baseColor = settings.getBaseTextColor();
        BoundaryView boundaryView = rootView.findViewById(R.id.boundary);
        boundaryView.setBoundaryColor(baseColor);

        setViewColor(rootView, baseColor);

        bindViews(rootView);

        NumberPicker numberPicker = rootView.findViewById(R.id.text_size_value);
        setupSizePicker(numberPicker, baseColor);

        // Assumes the console is a DeviceConsole; any other console type fails this cast.
        setViewTypeface(rootView, ((DeviceConsole) console).getTypeface());

        return rootView;
    }

    /**
     * Returns the font after the given one and wraps around, so with three fonts index 2 goes to
     * 0. A name not in the list has index -1, so it also yields the first font.
     */
    private String nextOption(String option)
    {
        int index = fontNames.indexOf(option);
        index = (index + 1) % fontNames.size();
        return fontNames.get(index);
    }

    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Each color case opens the console's picker and updates its own label once a color is
            // chosen. Only the base color also passes the color to setViewColor on the root, as
            // getView does with the stored base color.
            switch (v.getId())
            {
                case R.id.base_text_color:
                    text.selectTextColor(IText.ColorType.BASE, new IText.OnTextColorSelectListener()
                    {
                        @Override
                        public void onTextColorSelected(int color)
                        {
                            setColorValue(baseColorValue, color);
                            setViewColor(rootView, color);
                        }
                    });
                    break;
                case R.id.app_text_color:
                    text.selectTextColor(IText.ColorType.APP, new IText.OnTextColorSelectListener()
                    {
                        @Override
                        public void onTextColorSelected(int color)
                        {
                            setColorValue(appColorValue, color);
                        }
                    });
                    break;
                case R.id.contact_text_color:
                    text.selectTextColor(IText.ColorType.CONTACT, new IText.OnTextColorSelectListener()
                    {
                        @Override
                        public void onTextColorSelected(int color)
                        {
                            setColorValue(contactColorValue, color);
                        }
                    });
                    break;
                case R.id.pipe_text_color:
                    text.selectTextColor(IText.ColorType.PIPE, new IText.OnTextColorSelectListener()
                    {
                        @Override
                        public void onTextColorSelected(int color)
                        {
                            setColorValue(pipeColorValue, color);
                        }
                    });
                    break;
                case R.id.console_text_font:
                    // Advances from the stored console font, saves and shows it, then loads it
                    // from assets as the name plus ".ttf"; if loading fails it falls back to
                    // Typeface.DEFAULT. It restyles both this panel and the console.
                    String font = nextOption(settings.getFont("console"));
                    settings.setFont("console", font);
                    consoleFontValue.setText(font);

                    Typeface face;
                    try
                    {
                        face = Typeface.createFromAsset(context.getAssets(), font + ".ttf");
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        face = Typeface.DEFAULT;
                    }
                    setViewTypeface(rootView, face);

                    text.setTypeface(face);
                    break;
                case R.id.console_style:
                    // Cycles through styleNames and posts the index on the default EventBus; the
                    // style is not saved in settings here.
                    consoleStyle = (consoleStyle + 1) % styleNames.length;
                    consoleStyleValue.setText(styleNames[consoleStyle]);
                    EventBus.getDefault().post(new OnConsoleBackgroundChangeEvent(consoleStyle));
                    break;
                case R.id.result_text_font:
                    // Same cycle as the console font, but the typeface goes only to the console's
                    // results, not to this panel.
                    String resultFont = nextOption(settings.getFont("result"));
                    settings.setFont("result", resultFont);
                    resultFontValue.setText(resultFont);

                    Typeface resultFace;
                    try
                    {
                        resultFace = Typeface.createFromAsset(context.getAssets(), resultFont + ".ttf");
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        resultFace = Typeface.DEFAULT;
                    }
                    text.setResultTypeface(resultFace);
                    break;
            }
        }
    };

    private String formatColorHex(int color){
        // Drops the alpha byte and prints six hex digits, e.g. 0x80FF0000 gives "#FF0000".
        return String.format("#%06X", (0xFFFFFF & color));
    }

    /**
     * Finds the value labels, attaches the shared listener to each row and fills the labels from
     * settings; styleNames must already be loaded by onCreate.
     */
    private void bindViews(View view)
    {
        baseColorValue = view.findViewById(R.id.base_text_color_value);
        appColorValue = view.findViewById(R.id.app_text_color_value);
        contactColorValue = view.findViewById(R.id.contact_text_color_value);
        pipeColorValue = view.findViewById(R.id.pipe_text_color_value);
        consoleFontValue = view.findViewById(R.id.console_text_font_value);
        resultFontValue = view.findViewById(R.id.result_text_font_value);
        consoleStyleValue = view.findViewById(R.id.console_style_value);

        view.findViewById(R.id.base_text_color).setOnClickListener(clickListener);
        view.findViewById(R.id.app_text_color).setOnClickListener(clickListener);
        view.findViewById(R.id.contact_text_color).setOnClickListener(clickListener);
        view.findViewById(R.id.pipe_text_color).setOnClickListener(clickListener);
        view.findViewById(R.id.console_text_font).setOnClickListener(clickListener);
        view.findViewById(R.id.result_text_font).setOnClickListener(clickListener);
        // The padding row shares the listener but has no case in the switch, so clicks on it do
        // nothing.
        view.findViewById(R.id.console_style).setOnClickListener(clickListener);
        view.findViewById(R.id.console_padding).setOnClickListener(clickListener);

        consoleStyleValue.setText(styleNames[consoleStyle]);
        consoleFontValue.setText(settings.getFont("console"));
        resultFontValue.setText(settings.getFont("result"));

        setColorValue(baseColorValue, settings.getBaseTextColor());
        setColorValue(appColorValue, settings.getTextColor(IText.ColorType.APP));
        setColorValue(contactColorValue, settings.getTextColor(IText.ColorType.CONTACT));
        setColorValue(pipeColorValue, settings.getTextColor(IText.ColorType.PIPE));
    }

    /**
     * Shows the color as hex text, drawn in that same color.
     */
    private void setColorValue(TextView textView, int color){
        textView.setText(formatColorHex(color));
        textView.setTextColor(color);
    }

    private void setupSizePicker(NumberPicker picker, int color)
    {
        // Sizes range from 5 to 30 and start at the stored size truncated to int; a pick is saved
        // first, then applied to the console.
        picker.setup(5, 30, (int) settings.getTextSize(), new NumberPicker.OnNumberSelectListener()
        {
            @Override
            public void onNumberSelected(int number)
            {
                settings.setTextSize(number);
                text.setTextSize(number);
            }
        });
        picker.setTextColor(color);
    }
}
