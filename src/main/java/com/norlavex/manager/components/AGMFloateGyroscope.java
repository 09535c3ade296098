/*
 * Lazily created single instance that owns one AGMFloateGyroscopeView, moves it according to
 * gyroscope deltas and attaches it to an activity's root FrameLayout. init() must run before
 * onGyroScopeChanged, which uses the view directly. show() does nothing unless
 * AGMBase.isEnableMonitor is set. Otherwise it moves the view from the container it last
 * remembered to the new root.
 */
package com.norlavex.manager.components;

import android.app.Activity;
import android.widget.FrameLayout;

import com.norlavex.manager.views.AGMFloateGyroscopeView;
import com.norlavex.support.utils.ViewUtil;

public class AGMFloateGyroscope {

    private static AGMFloateGyroscope instance;

    private FrameLayout mContainer;

    private AGMFloateGyroscopeView mAGMFloateGyroscopeView;

    private float currentShiftX;

    private float currentShiftY;

    /**
     * Each sensor reading moves the view by 1% of its max distance per unit.
     */
    private final float transformFactor = 0.01f;

    private boolean isVisibility = false;

    private AGMFloateGyroscope() {

    }

    public static AGMFloateGyroscope getInstance() {
        if (null == instance) {
            instance = new AGMFloateGyroscope();
        }
        return instance;
    }

    /**
     * Shifts accumulate and are clamped to [-maxDistance, maxDistance], and the translation then
     * subtracts maxDistance, which keeps it between -2*maxDistance and 0. For example, with
     * maxDistance 100 and x 2.0 from rest, the shift becomes 2 and translationX becomes -98.
     */
    public void onGyroScopeChanged(float x, float y) {
        int maxDistance = mAGMFloateGyroscopeView.getMaxDistance();
        currentShiftX = currentShiftX + x * maxDistance * transformFactor;
        currentShiftY = currentShiftY + y * maxDistance * transformFactor;
        if (Math.abs(currentShiftX) > maxDistance) {
            if (currentShiftX < 0) {
                currentShiftX = -maxDistance;
            } else {
                currentShiftX = maxDistance;
            }
        }
        if (Math.abs(currentShiftY) > maxDistance) {
            if (currentShiftY < 0) {
                currentShiftY = -maxDistance;
            } else {
                currentShiftY = maxDistance;
            }
        }
        mAGMFloateGyroscopeView.setTranslationX((int) currentShiftX - maxDistance);
        mAGMFloateGyroscopeView.setTranslationY((int) currentShiftY - maxDistance);
    }

    /**
     * A later call keeps the first view, so the view stays tied to the first activity's context.
     */
    public void init(Activity pActivity) {
        if (mAGMFloateGyroscopeView != null) {
            return;
        }
        mAGMFloateGyroscopeView = new AGMFloateGyroscopeView(pActivity);
    }

    public void show(Activity pActivity) {

        if (!AGMBase.isEnableMonitor) {
            return;
        }
        // When the root or the view is missing, the new root is still stored in mContainer, even
        // if it is null.
        FrameLayout container = ViewUtil.getRoot(pActivity);
        if (container == null || mAGMFloateGyroscopeView == null) {
            mContainer = container;
            return;
        }

        if (mAGMFloateGyroscopeView.getParent() == container) {
            return;
        }

        // isVisibility records whether the view was added. If the view sits in a parent other than
        // mContainer while isVisibility is true, addView is skipped.
        if (mContainer != null) {
            if (mAGMFloateGyroscopeView.getParent() == mContainer) {
                mContainer.removeView(mAGMFloateGyroscopeView);
                isVisibility = false;
            }
        }
        mContainer = container;
        if (!isVisibility) {
            container.addView(mAGMFloateGyroscopeView);
            isVisibility = true;
        }

    }
}
