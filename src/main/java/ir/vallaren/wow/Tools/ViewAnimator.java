package ir.vallaren.wow.Tools;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Easy way to apply animation
 */
public class ViewAnimator {

    private Context context;
    private View view;
    private int animationId;

    /**
     * Only exactly -1 means "not set": start() then keeps the duration and start offset given in
     * the animation resource. A value of 0 is applied like any other.
     */
    private long duration = -1;
    private int startOffset = -1;

    /**
     * create a view animator
     *
     * @param context     : the context
     * @param view        : the target view
     * @param animationId : animation resource id
     */
    public ViewAnimator(Context context, View view, int animationId) {
        this.context = context;
        this.view = view;
        this.animationId = animationId;
    }

    /**
     * create a view animator
     *
     * @param context     : the context
     * @param view        : the target view
     * @param animationId : animation resource id
     * @param duration    : the animation duration
     * @param startOffset : the animation start offset
     */
    public ViewAnimator(Context context, View view, int animationId, long duration, int startOffset) {
        this.context = context;
        this.view = view;
        this.animationId = animationId;
        this.duration = duration;
        this.startOffset = startOffset;
    }

    /**
     * start animation
     */
    public void start() {
        // A new Animation is loaded on every call, so one start's overrides never carry into the
        // next.
        Animation animation = AnimationUtils.loadAnimation(context, animationId);
        if (duration != -1)
            animation.setDuration(duration);
        if (startOffset != -1)
            animation.setStartOffset(startOffset);
        view.startAnimation(animation);
    }

}
