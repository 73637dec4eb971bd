/*
 * Callers queue steps with addStep, may set a config and a listener, and then call show. showStep
 * and finishStep share the index field as their one cursor: finishStep reports the step at index,
 * and showStep moves on to index + 1. The inner OverlayView paints a dim layer with a hole over
 * the current target and follows that target through pre-draw callbacks on the target's own view
 * tree. It also places the text block below or above the hole during layout. A step whose view is
 * null is hidden and reported through a main-thread post rather than a button tap.
 */
package ir.vallaren.wow.Widget.tutorial;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Step-by-step tutorial: a full-screen overlay, in a transparent dialog window above the activity
 * (and above any dialog shown before it), that frames one target view at a time with its text and
 * a button. The button reports the step to the listener and shows the next one; after the last
 * step the overlay closes.
 */
public class PopupBuilder {

    /**
     * Called once per step, in list order, with the step and its zero-based position, before the
     * next step is shown; steps with a null view are reported too.
     */
    public interface TutorialListener {
        void onStep(TutorialTarget target, int currentStepIndex);
    }

    private final Activity activity;
    private final List<TutorialTarget> steps = new ArrayList<>();
    /**
     * Bound to the main looper, so a posted step report runs on the UI thread after the current
     * call has returned.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PopupConfig config = new PopupConfig();
    private TutorialListener listener;
    /**
     * Stays set after the last step dismisses it, so one builder runs its steps at most once.
     */
    private Dialog dialog;
    private OverlayView overlay;
    private int index;

    public PopupBuilder(Activity activity) {
        this.activity = activity;
    }

    public void setConfig(PopupConfig config) {
        this.config = config;
    }

    public void addStep(View target, String text, String button, String tag) {
        steps.add(new TutorialTarget(target, text, button, tag));
    }

    public void setListener(TutorialListener listener) {
        this.listener = listener;
    }

    public void show() {
        // An empty step list shows nothing, and a second call, during or after a run, does
        // nothing.
        if (dialog != null || steps.isEmpty())
            return;
        // Taking the given dialog's context lets the overlay window stack above that dialog;
        // unless both the flag and a dialog are set, the activity is used.
        Context context = config.overDialog && config.dialog != null ? config.dialog.getContext() : activity;
        overlay = new OverlayView(context);
        dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        // Not cancelable, so the back key cannot close the overlay; only passing the final step
        // ends it.
        dialog.setCancelable(false);
        dialog.setContentView(overlay);
        // Makes the window fill the screen, so the dim layer covers everything rather than the
        // overlay's wrapped size.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();
        showStep(0);
    }

    private void showStep(int position) {
        // index is stored before the end check, so once the tutorial is over it equals
        // steps.size().
        index = position;
        if (position >= steps.size()) {
            // Clearing the step first unhooks the pre-draw listener from the last target before
            // the window goes away.
            overlay.setStep(null);
            dialog.dismiss();
            return;
        }
        TutorialTarget step = steps.get(position);
        overlay.setStep(step);
        if (step.view == null) {
            // Skipped, but still reported; posted so that a listener set right after show() hears it.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    finishStep();
                }
            });
            return;
        }
        // Each shown step fades in from transparent over config.animationDuration milliseconds.
        overlay.setAlpha(0f);
        overlay.animate().alpha(1f).setDuration(config.animationDuration).start();
    }

    private void finishStep() {
        // Example with three steps: a tap on the last one (index 2) reports (step, 2), and then
        // showStep(3) is past the end and dismisses the dialog.
        if (listener != null)
            listener.onStep(steps.get(index), index);
        showStep(index + 1);
    }

    /**
     * Listens for pre-draw on the current target's view tree; rect holds the highlighted area in
     * the overlay's own coordinates and is read by both onLayout and onDraw.
     */
    private class OverlayView extends FrameLayout implements ViewTreeObserver.OnPreDrawListener {

        private final Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private final Rect rect = new Rect();
        private final LinearLayout content;
        private final TextView textView, buttonView;
        private final int gap;
        private TutorialTarget step;

        OverlayView(Context context) {
            super(context);
            // FrameLayout skips onDraw by default; without this the dim layer and the frame would
            // never be painted.
            setWillNotDraw(false);
            // Clickable, so touches anywhere on the overlay are consumed by it.
            setClickable(true);
            gap = dp(16);
            overlayPaint.setColor(config.overlayColor);
            highlightPaint.setColor(config.highlightColor);
            highlightPaint.setStyle(Paint.Style.STROKE);
            highlightPaint.setStrokeWidth(dp(2));
            // Even-odd filling turns the inner rectangle added in onDraw into a hole: points
            // inside both rectangles are crossed twice and left unpainted.
            path.setFillType(Path.FillType.EVEN_ODD);
            content = new LinearLayout(context);
            content.setOrientation(LinearLayout.VERTICAL);
            content.setPadding(gap, gap, gap, gap);
            textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(config.textColor);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            buttonView = new TextView(context);
            buttonView.setGravity(Gravity.CENTER);
            buttonView.setTextColor(config.dismissTextColor);
            buttonView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            buttonView.setPadding(gap, gap / 2, gap, gap / 2);
            buttonView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only steps with a view can finish by tap; null-view steps finish through
                    // their posted call, so a tap cannot report one of them a second time.
                    if (step != null && step.view != null)
                        finishStep();
                }
            });
            content.addView(textView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            buttonParams.gravity = Gravity.CENTER_HORIZONTAL;
            buttonParams.topMargin = gap / 2;
            content.addView(buttonView, buttonParams);
            addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        /**
         * Converts density-independent pixels to pixels and truncates the result; at density 2.0,
         * dp(16) gives 32.
         */
        private int dp(int value) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
        }

        void setStep(TutorialTarget next) {
            // The previous target's listener is removed first, or old targets would keep
            // triggering relayouts of this overlay.
            if (step != null && step.view != null)
                step.view.getViewTreeObserver().removeOnPreDrawListener(this);
            step = next;
            if (step == null || step.view == null) {
                // Hidden rather than removed, so the dialog stays up while a null-view step is
                // being skipped.
                setVisibility(INVISIBLE);
                return;
            }
            setVisibility(VISIBLE);
            textView.setText(step.text);
            buttonView.setText(step.button);
            // The target lives in another window, so its moves are followed from that window's draws.
            step.view.getViewTreeObserver().addOnPreDrawListener(this);
            // onLayout places the frame and the text for the new target.
            requestLayout();
            invalidate();
        }

        @Override
        public boolean onPreDraw() {
            if (updateRect()) {
                requestLayout();
                invalidate();
            }
            // Returning true lets the target's frame draw; a relayout is requested only when the
            // rectangle really moved.
            return true;
        }

        private boolean updateRect() {
            // A fresh empty rectangle is used when there is no target, so clearing the step also
            // clears the hole.
            Rect target = new Rect();
            if (step != null && step.view != null) {
                int[] targetLocation = new int[2], ownLocation = new int[2];
                step.view.getLocationOnScreen(targetLocation);
                getLocationOnScreen(ownLocation);
                // Both positions are screen positions, so subtracting the overlay's origin gives
                // the target's place inside the overlay even though the two live in different
                // windows. Example: a target at screen (100, 300) sized 200×80, with the overlay
                // at (0, 24) and padding 10, gives (100, 276, 300, 356), which widens to (90, 266,
                // 310, 366).
                int left = targetLocation[0] - ownLocation[0], top = targetLocation[1] - ownLocation[1];
                target.set(left, top, left + step.view.getWidth(), top + step.view.getHeight());
                target.inset(-config.padding, -config.padding);
                // The shape edits the padded rectangle in place; the plain shape leaves it as it
                // is.
                config.shape.adjust(target);
            }
            // rect is always overwritten, but the result says whether it differed, which onPreDraw
            // uses to skip needless relayouts.
            boolean changed = !target.equals(rect);
            rect.set(target);
            return changed;
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // Refreshed here as well, so a new step's hole is current even before any pre-draw
            // callback has run.
            updateRect();
            int height = content.getMeasuredHeight();
            // The text goes below the target when it fits there, otherwise above it.
            int y = rect.bottom + gap;
            // Example: overlay 1000 px tall, gap 32, text block 200, hole from 600 to 900. Below,
            // the block would end at 1132, so y becomes max(0, 600 - 32 - 200) = 368; the max
            // keeps a tall block from starting above the screen.
            if (y + height > getHeight())
                y = Math.max(0, rect.top - gap - height);
            content.layout(0, y, content.getMeasuredWidth(), y + height);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            path.reset();
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            path.addRect(rect.left, rect.top, rect.right, rect.bottom, Path.Direction.CW);
            canvas.drawPath(path, overlayPaint);
            // The frame is stroked along the rect edges, so half of its dp(2) width falls inside
            // the hole.
            canvas.drawRect(rect, highlightPaint);
        }
    }
}
