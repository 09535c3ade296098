/*
 * Provides a full-width, single-row text entry bar with a confirm button, placed at the
 * bottom-left of the game display. The constructor inflates the layout, sizes the view to the game
 * display width and a height taken from a dimension resource, and turns off dragging. The first
 * onMeasure then moves it to x 0 and a y that puts its bottom edge on the display's bottom edge.
 * Callers set up the wrapped edit text through setters that do nothing when the field was not
 * found, read text with getText, and attach their own handling to the button returned by
 * getConfirmButton.
 */
package com.norlavex.manager.views;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.norlavex.agm.R;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;
import com.norlavex.support.views.EglsFloateLayout;
import com.norlavex.support.views.EglsKeyBackListenerEditText;

public class AGMFloateInputBox extends EglsFloateLayout {
    private EglsKeyBackListenerEditText etFloateInputBoxText;
    private Button btnFloateInputBoxConfirm;
    private View floateInputBox;
    private int displayWidth,displayHeight;
    /**
     * Lets onMeasure place the box only once, so later measure passes keep whatever position it
     * has by then.
     */
    private boolean isFirstMeasure = true;

    public AGMFloateInputBox(Context context) {
        super(context);
        floateInputBox = inflate(context, R.layout.egls_agm_floateinputbox_layout, this);
        etFloateInputBoxText = (EglsKeyBackListenerEditText) floateInputBox.findViewById(R.id.et_floateinput_box_text);
        btnFloateInputBoxConfirm = (Button) floateInputBox.findViewById(R.id.btn_floateinput_box_confirm);
       displayWidth = EglsBase.gameDisplayWidth;
        // The height comes from a dp dimension resource and is stored in pixels.
        displayHeight = getResources().getDimensionPixelSize(com.norlavex.support.R.dimen.egls_support_dp_28);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                displayWidth, displayHeight);
        setLayoutParams(params);
        setEnableMove(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        if (event != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    isMoving();
                    break;
                case MotionEvent.ACTION_UP:
                    break;
            }
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Each measure pass overwrites these with the measured size, including any values set
        // through setDisplayWidth or setDisplayHeight.
        displayWidth = getMeasuredWidth();
        displayHeight = getMeasuredHeight();
        if(isFirstMeasure){
            isFirstMeasure = false;
            setX(0);
            // For example, a game display 1080 px tall and a measured height of 84 px give y =
            // 996, so the bar sits flush with the bottom edge.
            setY(EglsBase.gameDisplayHeight-displayHeight);
        }
    }

    public String getText() {
        String text = "";
        if (etFloateInputBoxText != null) {
            text = etFloateInputBoxText.getText().toString();
        }
        // Returns "" rather than null when the field is missing or FormatUtil.isEmpty treats the
        // text as empty.
        return FormatUtil.isEmpty(text)?"":text;
    }

    public void setText(String text) {
        if (etFloateInputBoxText != null) {
            etFloateInputBoxText.setText(text);
        }
    }

    public void setMax(int max){
        if(etFloateInputBoxText!=null){
            // Replaces any filters already on the field with this one length limit.
            etFloateInputBoxText.setFilters(new InputFilter[]{new LengthFilter(max)});
        }
    }

    public void setImeOptions(int imeOptions){
        if(etFloateInputBoxText!=null){
            etFloateInputBoxText.setImeOptions(imeOptions);
        }
    }

    public void setOnKeyBackListener(EglsKeyBackListenerEditText.OnKeyBackListener listener){
        if(etFloateInputBoxText!=null)
            etFloateInputBoxText.setOnKeyBackListener(listener);
    }

    // Maps the caller's input type code (0-5) to an Android input type.
    public void setInputType(int type) {
        if (etFloateInputBoxText != null) {
            switch (type){
                case 0:
                case 1:
                    etFloateInputBoxText.setInputType(InputType.TYPE_CLASS_TEXT);
                    break;
                case 2:
                    etFloateInputBoxText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    break;
                case 3:
                    etFloateInputBoxText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
                    break;
                case 4:
                    etFloateInputBoxText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    break;
                case 5:
                    etFloateInputBoxText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    break;
                default:
                    break;
            }
            // Applied for every code, including unknown ones that leave the input type unchanged.
            etFloateInputBoxText.setSingleLine(true);
        }
    }

    public EditText getEditText(){
        return etFloateInputBoxText;
    }

    public Button getConfirmButton(){
        return btnFloateInputBoxConfirm;
    }

    public int getDisplayWidth() {
        return displayWidth;
    }

    public int getDisplayHeight() {
        return displayHeight;
    }

    /**
     * Only changes the stored value; the view's size is not updated, and the next onMeasure
     * overwrites it.
     */
    public void setDisplayWidth(int width) {
        displayWidth = width;
    }

    public void setDisplayHeight(int height) {
        displayHeight = height;
    }

    private FrameLayout.LayoutParams getParams() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.START | Gravity.TOP;
        return lp;
    }

    /**
     * Limits the field to mMax chars and shows a toast on the game activity whenever input is cut
     * short or refused.
     */
    private class LengthFilter implements InputFilter {
        private int mMax;
        public LengthFilter(int max) {
            mMax = max;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            // keep is how many new chars still fit: the limit minus the text that remains once the
            // replaced range dstart..dend is removed. For example, max 10, dest length 8 and 2
            // chars replaced give keep = 10 - 6 = 4.
            int keep = mMax - (dest.length() - (dend - dstart));
            // Returning "" drops the whole insertion, and returning null keeps the source
            // unchanged.
            if (keep <= 0) {
                LogUtil.toast(EglsBase.gameActivity, EglsBase.gameActivity.getString(R.string.egls_agm_input_warning_max));
                return "";
            } else if (keep >= end - start) {
                return null; // keep original
            } else {
                // Turns keep from a count into an end index in source; with start 0, end 6 and
                // keep 4, the result is source[0..4).
                keep += start;
                LogUtil.toast(EglsBase.gameActivity, EglsBase.gameActivity.getString(R.string.egls_agm_input_warning_max));
                // A high surrogate at the cut point is dropped as well, so a surrogate pair is
                // never split; if nothing is left, the insertion becomes empty.
                if (Character.isHighSurrogate(source.charAt(keep - 1))) {
                    --keep;
                    if (keep == start) {
                        return "";
                    }
                }
                return source.subSequence(start, keep);
            }
        }
    }
}
