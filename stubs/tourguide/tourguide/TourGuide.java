// Stand-in for TourGuide (tourguide.tourguide.TourGuide): playOn puts a dark layer with a hole over
// the target, a text box beside it and an optional marker into the decor view; no animations.
package tourguide.tourguide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TourGuide {

    public enum Technique {
        /**
         * Only Click here. TourGuide's Technique also lists swipe techniques such as
         * HorizontalLeft and VerticalUpward.
         */
        Click
    }

    private static final int OVERLAY_COLOR = 0xB0000000;

    private final Activity activity;
    private Technique technique;
    private Pointer pointer;
    private ToolTip toolTip;
    private Overlay overlay;
    private GuideLayout layout;

    private TourGuide(Activity activity) {
        this.activity = activity;
    }

    public static TourGuide init(Activity activity) {
        return new TourGuide(activity);
    }

    /**
     * With Click, taps on the target go through the dark layer to the target.
     */
    public TourGuide with(Technique technique) {
        this.technique = technique;
        return this;
    }

    public TourGuide setPointer(Pointer pointer) {
        this.pointer = pointer;
        return this;
    }

    public TourGuide setToolTip(ToolTip toolTip) {
        this.toolTip = toolTip;
        return this;
    }

    public TourGuide setOverlay(Overlay overlay) {
        this.overlay = overlay;
        return this;
    }

    /**
     * Shows the guide on the target; a null target puts the text box in the middle of the screen.
     */
    public TourGuide playOn(View target) {
        cleanUp();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        layout = new GuideLayout(activity, target);
        decor.addView(layout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        decor.getViewTreeObserver().addOnGlobalLayoutListener(layout);
        return this;
    }

    public void cleanUp() {
        if (layout != null) {
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            decor.getViewTreeObserver().removeOnGlobalLayoutListener(layout);
            decor.removeView(layout);
            layout = null;
        }
    }

    private class GuideLayout extends FrameLayout implements ViewTreeObserver.OnGlobalLayoutListener {
        private final View target;
        private final Rect hole = new Rect();
        private final Paint paint = new Paint();
        private final int margin;
        private View marker;
        private TextView tip;

        GuideLayout(Context context, View target) {
            super(context);
            this.target = target;
            setWillNotDraw(false);
            paint.setColor(OVERLAY_COLOR);
            float dp = getResources().getDisplayMetrics().density;
            margin = (int) (8 * dp);

            if (pointer != null && target != null) {
                GradientDrawable dot = new GradientDrawable();
                dot.setShape(GradientDrawable.OVAL);
                dot.setColor(0x80FFFFFF);
                dot.setStroke((int) (2 * dp), Color.WHITE);
                marker = new View(context);
                marker.setBackgroundDrawable(dot);
                addView(marker, new LayoutParams((int) (32 * dp), (int) (32 * dp)));
            }

            if (toolTip != null) {
                SpannableStringBuilder text = new SpannableStringBuilder();
                if (toolTip.title != null) {
                    text.append(toolTip.title);
                    text.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (toolTip.description != null) {
                    if (text.length() > 0) {
                        text.append('\n');
                    }
                    text.append(toolTip.description);
                }
                tip = new TextView(context);
                tip.setText(text);
                tip.setTextColor(Color.DKGRAY);
                tip.setBackgroundColor(Color.WHITE);
                tip.setPadding(2 * margin, margin + margin / 2, 2 * margin, margin + margin / 2);
                addView(tip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
        }

        private void findHole(Rect out) {
            if (target == null || !target.isShown()) {
                out.setEmpty();
                return;
            }
            int[] at = new int[2];
            int[] own = new int[2];
            target.getLocationInWindow(at);
            getLocationInWindow(own);
            out.set(at[0] - own[0], at[1] - own[1],
                    at[0] - own[0] + target.getWidth(), at[1] - own[1] + target.getHeight());
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            if (tip != null) {
                tip.setMaxWidth(MeasureSpec.getSize(widthMeasureSpec) * 4 / 5);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            findHole(hole);
            int width = right - left;
            int height = bottom - top;
            int centerX = hole.isEmpty() ? width / 2 : hole.centerX();
            int centerY = hole.isEmpty() ? height / 2 : hole.centerY();

            if (marker != null) {
                place(marker, centerX - marker.getMeasuredWidth() / 2, centerY - marker.getMeasuredHeight() / 2,
                        width, height);
            }

            if (tip != null) {
                int w = tip.getMeasuredWidth();
                int h = tip.getMeasuredHeight();
                int x = centerX - w / 2;
                int y = centerY - h / 2;
                if (!hole.isEmpty()) {
                    int horizontal = toolTip.gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
                    int vertical = toolTip.gravity & Gravity.VERTICAL_GRAVITY_MASK;
                    if (horizontal == Gravity.LEFT) {
                        x = hole.left - w - margin;
                    } else if (horizontal == Gravity.RIGHT) {
                        x = hole.right + margin;
                    }
                    if (vertical == Gravity.TOP) {
                        y = hole.top - h - margin;
                    } else if (vertical == Gravity.BOTTOM) {
                        y = hole.bottom + margin;
                    }
                }
                place(tip, x, y, width, height);
            }
        }

        private void place(View child, int x, int y, int width, int height) {
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            x = Math.max(0, Math.min(x, width - w));
            y = Math.max(0, Math.min(y, height - h));
            child.layout(x, y, x + w, y + h);
        }

        @Override
        public void onGlobalLayout() {
            // The target may be laid out or moved after the guide was put up.
            Rect now = new Rect();
            findHole(now);
            if (!now.equals(hole)) {
                requestLayout();
                invalidate();
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (overlay == null) {
                return;
            }
            int width = getWidth();
            int height = getHeight();
            if (hole.isEmpty()) {
                canvas.drawRect(0, 0, width, height, paint);
            } else {
                canvas.drawRect(0, 0, width, hole.top, paint);
                canvas.drawRect(0, hole.bottom, width, height, paint);
                canvas.drawRect(0, hole.top, hole.left, hole.bottom, paint);
                canvas.drawRect(hole.right, hole.top, width, hole.bottom, paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN && technique == Technique.Click
                    && hole.contains((int) event.getX(), (int) event.getY())) {
                return false;
            }
            if (overlay == null) {
                return false;
            }
            if (overlay.onClickListener != null) {
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // Posted, as the listener usually removes this view.
                    final View.OnClickListener listener = overlay.onClickListener;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onClick(GuideLayout.this);
                        }
                    });
                }
                return true;
            }
            return overlay.disableClick;
        }
    }
}
