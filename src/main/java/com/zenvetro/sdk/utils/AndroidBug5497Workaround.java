/*
 * Keeps the activity's content sized to the visible window so a soft keyboard does not cover it. A
 * global layout listener on the content frame's first child measures the visible frame on each
 * layout pass; when the height has changed, it sets the child's layout height and requests a new
 * layout.
 */
package com.zenvetro.sdk.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class AndroidBug5497Workaround {

    private View mChildOfContent;
    /**
     * Starts at 0, so the first layout pass always applies a height.
     */
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;

    /**
     * Call after the content view is set, since the constructor reads the frame's first child; the
     * instance stays alive through the listener it registers.
     */
    public static void assistActivity (Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        possiblyResizeChildOfContent();
                    }
                });
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
    }

    private void possiblyResizeChildOfContent() {
        //获取可用空间
        int usableHeightNow = computeUsableHeight();
        //判断可用空间是否变化
        if (usableHeightNow != usableHeightPrevious) {
            //获取根view的高度
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            //获取被键盘遮住的高度
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // Only a loss of more than a quarter of the root height counts as covered: with a root
            // of 1920, a visible 1000 leaves 920 > 480 and the child gets 1000, while a visible
            // 1800 leaves 120 and the child gets the full 1920.
            if (heightDifference > (usableHeightSansKeyboard/4)) {
                //计算出需要显示的高度
                frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                frameLayoutParams.height = usableHeightSansKeyboard;
            }
            //请求布局
            mChildOfContent.requestLayout();
            //记录之前的高度
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        //创建一个Rect，用于接收可视区域的大小
        Rect r = new Rect();
        //获取可视区域的大小
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        //返回可用区域的底部 - 可用区域的顶部
        return (r.bottom - r.top);
    }
}
