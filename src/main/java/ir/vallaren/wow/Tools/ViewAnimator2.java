/*
 * Builds and runs a group of property animations on one view. AnimationBuilder collects one
 * ObjectAnimator per property, along with shared timing settings. The ViewAnimator2 constructor
 * then gives every animator the same duration, delay, easing and repeat settings, and adds an
 * alpha animator that controls how the view becomes visible. start plays all of them together in
 * an AnimatorSet. The visibility handling is split across start and the animators' start
 * listeners.
 */
package ir.vallaren.wow.Tools;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;

import com.daasuu.ei.Ease;
import com.daasuu.ei.EasingInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays a set of property animations on one view together,
 * configured through an AnimationBuilder.
 */
public class ViewAnimator2 {
    private View target;
    private Animator[] animators = null;
    /**
     * 0 shows the view at once, 1 keeps it invisible while animating, and any other value fades it
     * in. The builder shown always sets 2 and has no setter for it.
     */
    private int visibilityMode;
    /**
     * When true, start does nothing unless the view is currently on screen. The builder sets it to
     * false and has no setter for it.
     */
    private boolean requireShown;
    public ViewAnimator2(AnimationBuilder builder) {
        // set the component build
        target = builder.target;
        visibilityMode = builder.visibilityMode;
        requireShown = builder.requireShown;
        // One extra slot at the end holds the alpha animator built below.
        animators = new Animator[builder.animators.size() + 1];
        for(int j = 0; j < builder.animators.size(); j++){
            ObjectAnimator objectAnimator = builder.animators.get(j);
            // Every property gets the same timing and easing; per-property durations are not
            // supported.
            objectAnimator.setDuration(builder.duration);
            objectAnimator.setStartDelay(builder.startDelay);
            objectAnimator.setInterpolator(new EasingInterpolator(builder.interpolator));
            objectAnimator.setRepeatCount(builder.repeatCount);
            objectAnimator.setRepeatMode(builder.repeatMode);
            objectAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    // Makes the view visible when its animation actually begins, which is after
                    // the start delay.
                    target.setVisibility(View.VISIBLE);
                }
                @Override
                public void onAnimationEnd(Animator animator) {
                }
                @Override
                public void onAnimationCancel(Animator animator) {
                }
                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            animators[j] = objectAnimator;
        }
        // Mode 0 sets alpha from 1 to 1 with zero duration, so it has no visible effect. Other
        // modes fade from 0 to 1 over 100 ms, starting after the same delay as the property
        // animators.
        float initAlpha = visibilityMode == 0 ? 1 : 0;
        int alphaDuration = visibilityMode == 0 ? 0 : 100;
        // The alpha property name comes from the enum so it matches View.setAlpha.
        final ObjectAnimator mShowAnimator = ObjectAnimator.ofFloat(target, ViewAnimator2.ViewProperty.alpha.name(), initAlpha, 1);
        mShowAnimator.setDuration(alphaDuration);
        mShowAnimator.setStartDelay(builder.startDelay);
        mShowAnimator.setInterpolator(new EasingInterpolator(Ease.LINEAR));
        mShowAnimator.setRepeatCount(0);
        mShowAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Mode 1 leaves the view invisible when the fade starts.
                if(visibilityMode == 1) target.setVisibility(View.INVISIBLE);
                else target.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationEnd(Animator animator) {
            }
            @Override
            public void onAnimationCancel(Animator animator) {
            }
            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        animators[builder.animators.size()] = mShowAnimator;
    }

    public void start(){
        // Skipped for views that are not currently shown when requireShown is set.
        if(requireShown && !target.isShown()) return;
        if (animators == null || animators.length == 0) {
            return;
        }
        // In the default mode 2, the view stays invisible through any start delay. The animators'
        // start listeners then reveal it, so it never appears briefly at its final state.
        if(visibilityMode == 2){
            target.setVisibility(View.INVISIBLE);
        }else{
            target.setVisibility(View.VISIBLE);
        }
        // start and execute the animations
        AnimatorSet animatorSet = new AnimatorSet();
        // Every animator starts together, each waiting out the same start delay.
        animatorSet.playTogether(animators);
        animatorSet.start();
    }
    public static class AnimationBuilder {
        private View target;
        private int duration, startDelay, repeatCount,repeatMode,visibilityMode;
        /**
         * Multiplier applied to setDuration and setStartDelay; 1 means the values are in
         * milliseconds.
         */
        private int timeUnit = 1;//Milliseconds
        private Ease interpolator;
        /**
         * Package-visible so the ViewAnimator2 constructor can read it and configure each
         * animator.
         */
        List<ObjectAnimator> animators = new ArrayList<>();
        private boolean requireShown;
        //Constructor
        public AnimationBuilder(View target) {
            this.target = target;
            //Default Values
            duration = 1000;
            startDelay = 0;
            interpolator = Ease.LINEAR;
            repeatCount = 0;
            visibilityMode = 2;
            repeatMode = ValueAnimator.RESTART;
            requireShown = false;
        }
        /**
         * The enum name is passed to ObjectAnimator as a property name, which is resolved to the
         * view's matching setter, such as setScaleX. The values are keyframes, for example 0.5F
         * then 1.0F.
         */
        public AnimationBuilder addProperty(ViewAnimator2.ViewProperty property, float... values) {
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(target, property.name(), values);
            this.animators.add(objectAnimator);
            return this;
        }
        /**
         * Each value is converted from dp to px. Zero is kept at exactly 0, because dpToPx adds
         * 0.5 and would turn 0 dp into 0.5 px. At density 3, 10 dp becomes 30.5 px.
         */
        public AnimationBuilder addDpProperty(Context context , ViewAnimator2.ViewProperty property, int... values) {
            float[] pxs = new float[values.length];
            for (int i = 0; i < values.length; i++) {
                pxs[i] = values[i] == 0 ? 0 : UiUtils.dpToPx(context,values[i]);
            }
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(target, property.name(), pxs);
            this.animators.add(objectAnimator);
            return this;
        }

        public AnimationBuilder setDuration(int duration) {
            this.duration = duration * timeUnit;
            return this;
        }
        public AnimationBuilder setStartDelay(int startDelay) {
            this.startDelay = startDelay * timeUnit;
            return this;
        }
        public AnimationBuilder setRepeatCount(int repeatCount) {
            this.repeatCount = repeatCount;
            return this;
        }
        public AnimationBuilder setRepeatMode(int repeatMode) {
            this.repeatMode = repeatMode;
            return this;
        }
        public AnimationBuilder setInterpolator(Ease interpolator) {
            this.interpolator = interpolator;
            return this;
        }
        /**
         * The built object wraps the same ObjectAnimator instances held in this builder, and its
         * constructor adds listeners to them.
         */
        public ViewAnimator2 build() {
            return new ViewAnimator2(this);
        }
    }
    /**
     * These names must match View property setters, because name() is used as the animated
     * property.
     */
    public enum ViewProperty {
        translationX, translationY, rotation, rotationX, rotationY, scaleX, scaleY, pivotX, pivotY, x, y, alpha
    }

}
