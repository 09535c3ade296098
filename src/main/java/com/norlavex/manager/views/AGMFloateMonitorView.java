/*
 * Displays four separate text lines in a floating overlay that the user can drag, because init
 * turns moving on. All three constructors call init, which inflates the layout into this view,
 * finds the four TextViews and gives the view a wrap-content size anchored at the top-left. Each
 * line has a set method that replaces its text and an append method that adds to the end. Every
 * one of these methods does nothing if its TextView was not found in the layout.
 */
package com.norlavex.manager.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norlavex.agm.R;
import com.norlavex.support.views.EglsFloateLayout;

public class AGMFloateMonitorView extends EglsFloateLayout {
    private int displayWidth,displayHeight;
    private TextView tvFloateMonitorMsg1,tvFloateMonitorMsg2,tvFloateMonitorMsg3,tvFloateMonitorMsg4;

    public AGMFloateMonitorView(Context context) {
        super(context);
        init(context);
    }

    public AGMFloateMonitorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AGMFloateMonitorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true for every event, so the whole gesture stays with this view; on move it also
        // calls isMoving from the base layout.
        super.onTouchEvent(event);
        if (event != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: break;
                case MotionEvent.ACTION_MOVE:
                    isMoving();
                    break;
                case MotionEvent.ACTION_UP: break;
            }
        }
        return true;
    }

    /**
     * Adds nothing to the base measurement, so the size follows the content and the wrap-content
     * params set in init.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setMsg1(String msg){
        if (tvFloateMonitorMsg1!=null){
            tvFloateMonitorMsg1.setText(msg);
        }
    }

    /**
     * Appends with no separator, so callers add their own newlines or spacing between entries.
     */
    public void appendMsg1(String msg){
        if (tvFloateMonitorMsg1!=null){
            tvFloateMonitorMsg1.append(msg);
        }
    }

    public void setMsg2(String msg){
        if (tvFloateMonitorMsg2!=null){
            tvFloateMonitorMsg2.setText(msg);
        }
    }

    public void appendMsg2(String msg){
        if (tvFloateMonitorMsg2!=null){
            tvFloateMonitorMsg2.append(msg);
        }
    }

    public void setMsg3(String msg){
        if (tvFloateMonitorMsg3!=null){
            tvFloateMonitorMsg3.setText(msg);
        }
    }

    public void appendMsg3(String msg){
        if (tvFloateMonitorMsg3!=null){
            tvFloateMonitorMsg3.append(msg);
        }
    }

    public void setMsg4(String msg){
        if (tvFloateMonitorMsg4!=null){
            tvFloateMonitorMsg4.setText(msg);
        }
    }

    public void appendMsg4(String msg){
        if (tvFloateMonitorMsg4!=null){
            tvFloateMonitorMsg4.append(msg);
        }
    }

    private void init(Context context){
        // Attaches the inflated layout to this view, so the findViewById calls below search it
        // directly.
        inflate(context, R.layout.egls_agm_floatemonitor_layout,this);
        tvFloateMonitorMsg1 = (TextView) findViewById(R.id.tv_floatemonitor_msg1);
        tvFloateMonitorMsg2 = (TextView) findViewById(R.id.tv_floatemonitor_msg2);
        tvFloateMonitorMsg3 = (TextView) findViewById(R.id.tv_floatemonitor_msg3);
        tvFloateMonitorMsg4 = (TextView) findViewById(R.id.tv_floatemonitor_msg4);
        setLayoutParams(getParams());
        // Turns on the base layout's dragging, so touch moves can reposition this overlay.
        setEnableMove(true);
    }
    /**
     * Gravity.START follows the layout direction, so in right-to-left layouts the view anchors at
     * the top-right.
     */
    private FrameLayout.LayoutParams getParams(){
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.START | Gravity.TOP;
        return lp;
    }
}
