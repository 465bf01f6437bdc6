package com.SoltaNia.BeautyCameraPhotoEditor.utility;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

/**
 * Short view animations. Callbacks receive the animated view and may be null. Slides and the
 * rotate-out use the view's own animator, so a new one on the same view replaces a running one
 * (whose end action then does not run).
 */
public class AnimUtils {
    private static final long DURATION = 300;
    private static AnimUtils instance;
    /** True while a pulse runs; screens ignore taps meanwhile. */
    public boolean animationRunning;

    public static AnimUtils getInstance() {
        if (instance == null)
            instance = new AnimUtils();
        return instance;
    }

    /**
     * Scales the view up and back, then calls back.
     */
    public void pulseAnimation(final View view, final ICallBack callBack) {
        animationRunning = true;
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.2f, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.2f, 1f));
        animator.setDuration(DURATION);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animationRunning = false;
                if (callBack != null)
                    callBack.onComplete(view);
            }
        });
        animator.start();
    }

    /**
     * Shows the view growing from nothing to its full size.
     */
    public void zoomInAnimation(View view) {
        view.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 0f, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0f, 1f));
        animator.setDuration(DURATION);
        animator.start();
    }

    /**
     * Shows the view sliding up from its own height below its place.
     */
    public void slideInUpAnimation(View view, ICallBack callBack) {
        view.setVisibility(View.VISIBLE);
        view.setTranslationY(view.getHeight());
        view.animate().translationY(0).setDuration(DURATION).withEndAction(end(view, callBack, -1));
    }

    /**
     * Slides the view down by its height, then hides it (GONE).
     */
    public void slideOutDownAnimation(View view, ICallBack callBack) {
        view.animate().translationY(view.getHeight()).setDuration(DURATION)
                .withEndAction(end(view, callBack, View.GONE));
    }

    /**
     * Turns the view 90 degrees up around its bottom-left corner while fading it out, then restores
     * its rotation and alpha.
     */
    public void rotateOutUpLeftAnimation(final View view, final ICallBack callBack) {
        view.setRotation(0);
        view.setAlpha(1);
        view.setPivotX(0);
        view.setPivotY(view.getHeight());
        view.animate().rotation(-90).alpha(0).setDuration(DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setRotation(0);
                view.setAlpha(1);
                if (callBack != null)
                    callBack.onComplete(view);
            }
        });
    }

    /**
     * End action: sets the visibility (unless it is -1) and calls back.
     */
    private Runnable end(final View view, final ICallBack callBack, final int visibility) {
        return new Runnable() {
            @Override
            public void run() {
                if (visibility != -1)
                    view.setVisibility(visibility);
                if (callBack != null)
                    callBack.onComplete(view);
            }
        };
    }
}
