/*
 * Shows one shared text input box over the activity's root FrameLayout, with a transparent
 * full-size ImageView behind it. init builds both views and wires confirm, editor action and back
 * key to finish or close. open attaches them to the current root, sets text, input type and max
 * length, and shows the soft keyboard after 300 ms. reset is given the root and display sizes and
 * either docks the box above the keyboard or closes it. finish hands the edited text to native
 * code, while close hands back the original text. mContainer holds the root the views were last
 * attached to.
 */
package com.norlavex.manager.components;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlavex.manager.natives.AGMNativeHelper;
import com.norlavex.manager.views.AGMFloateInputBox;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.ViewUtil;
import com.norlavex.support.views.EglsKeyBackListenerEditText;

public class AGMFloateInput {

	/**
	 * Created on the first getInstance call, so every caller shares this object and the views
	 * built by init.
	 */
	private static AGMFloateInput instance;

	public static AGMFloateInput getInstance() {
		if (instance == null) {
			instance = new AGMFloateInput();
		}
		return instance;
	}

	private AGMFloateInput() {
	}

	private FrameLayout mContainer;
	private boolean isVisibility = false;
	/**
	 * Text from the latest open that set the text; close sends it back to native code, so
	 * cancelling restores the value the caller started with.
	 */
	private String originalText = "";
	private AGMFloateInputBox mAGMFloateInputBox;
	/**
	 * Added just before the box and removed with it, filling the root behind the box.
	 */
	private ImageView ivBackground;

	public void init(final Activity activity) {
		ivBackground = new ImageView(activity);
		ivBackground.setBackgroundColor(Color.TRANSPARENT);

		mAGMFloateInputBox = new AGMFloateInputBox(activity);
		// Keeps the keyboard from switching to its full-screen editor, so the floating box itself
		// stays the visible editor.
		mAGMFloateInputBox.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);

		mAGMFloateInputBox.getConfirmButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish(activity);
			}
		});
		
		// Any editor action commits the text; returning false leaves the event unconsumed, so
		// default handling still runs.
		mAGMFloateInputBox.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				finish(activity);
				return false;
			}
		});
		
		mAGMFloateInputBox.setOnKeyBackListener(new EglsKeyBackListenerEditText.OnKeyBackListener() {
			@Override
			public void onKeyBack(KeyEvent event) {
				AGMTester.printDebug("OnKeyBackListener -> onKeyBack():event.action = "
						+ event.getAction());
				AGMTester.printDebug("OnKeyBackListener -> onKeyBack():event.keyCode = "
						+ event.getKeyCode());
				// Back only closes, restoring the original text, when the box reports a positive
				// display width.
				if (mAGMFloateInputBox.getDisplayWidth() > 0) {
					close(activity);
				}
			}
		});
	}

	public void open(final Activity activity, String originalText,
			int inputType, int maxLength) {
		FrameLayout root = ViewUtil.getRoot(activity);
		// Before init, or with no root, only the root is recorded and nothing is shown.
		if (root == null || mAGMFloateInputBox == null) {
			mContainer = root;
			return;
		}
		// Already on this root, so nothing is added twice; addView on a view that has a parent
		// throws.
		if (mAGMFloateInputBox.getParent() == root) {
			return;
		}

		// Still attached to the previous root: both views are detached and visibility cleared so
		// the block below re-adds them here.
		if (mContainer != null && mAGMFloateInputBox.getParent() == mContainer) {
			mContainer.removeView(mAGMFloateInputBox);
			mContainer.removeView(ivBackground);
			isVisibility = false;
		}

		mContainer = root;

		// Text, input type and max are set only while not visible. A maxLength of 0 or less keeps
		// the previous max.
		if (!isVisibility) {
			this.originalText = originalText;
			mAGMFloateInputBox.setInputType(inputType);
			if (maxLength > 0) {
				mAGMFloateInputBox.setMax(maxLength);
			}
			mAGMFloateInputBox.setText(this.originalText);

			// The background is added first so the box, added later, is drawn on top of it.
			root.addView(ivBackground, new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			root.addView(mAGMFloateInputBox);

			// Focus and keyboard are requested 300 ms after the views are attached; the cursor
			// goes to the end, so text "abc" gives selection 3.
			activity.getWindow().getDecorView()
					.postDelayed(new Runnable() {
						@Override
						public void run() {
							InputMethodManager imm = (InputMethodManager) activity
									.getSystemService(
											Context.INPUT_METHOD_SERVICE);
							if (imm != null) {
								mAGMFloateInputBox.getEditText().requestFocus();
								imm.showSoftInput(
										mAGMFloateInputBox.getEditText(), 0);
								mAGMFloateInputBox.getEditText().setSelection(
										mAGMFloateInputBox.getText().length());
							}
						}
					}, 300);
		}
	}

	/**
	 * isVisibility is set here, and cleared in open when the box moves to another root. When
	 * displayHeight is below rootHeight, the box is docked at the bottom with width displayWidth.
	 * For example, displayHeight 1000 and box display height 120 give y = 880. Otherwise a visible
	 * box is closed.
	 */
	public void reset(int rootWidth, int rootHeight, int displayWidth,
			int displayHeight) {

		if (displayHeight < rootHeight) {
			// Open
			if (!isVisibility) {
				int x = 0;
				int y = displayHeight - mAGMFloateInputBox.getDisplayHeight();
				mAGMFloateInputBox.setLayoutParams(new FrameLayout.LayoutParams(
						displayWidth, mAGMFloateInputBox.getDisplayHeight()));
				mAGMFloateInputBox.setX(x);
				mAGMFloateInputBox.setY(y);
				isVisibility = true;
			}

		} else {
			// Close

			if (isVisibility) {
				// Closes on the game activity rather than a passed one; isVisibility is cleared
				// here because close does not clear it.
				getInstance().close(EglsBase.gameActivity);
				isVisibility = false;
			}
		}
	}

	/**
	 * Hides the keyboard and removes both views only when the box is a child of this activity's
	 * root.
	 */
	public void close(Activity activity) {
		FrameLayout root = ViewUtil.getRoot(activity);
		AGMTester.printDebug("AGMFloateInput -> close():mAGMFloateInputBox.getDisplayWidth = "
				+ mAGMFloateInputBox.getDisplayWidth());
		if (isVisibility || mAGMFloateInputBox.getDisplayWidth() > 0) {
			if (mAGMFloateInputBox != null && root != null && mAGMFloateInputBox.getParent() == root) {
				// An empty original text is not sent back.
				if (!FormatUtil.isEmpty(originalText)) {
					AGMNativeHelper.nativeSetInputString(originalText);
				}

				InputMethodManager imm = (InputMethodManager) activity
						.getApplicationContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mAGMFloateInputBox.getEditText()
						.getWindowToken(), 0);
				root.removeView(mAGMFloateInputBox);
				root.removeView(ivBackground);
			}
		}
		if (mContainer == root) {
			mContainer = null;
		}
	}

	/**
	 * Sends the current box text to native code even when it is empty, then hides the keyboard and
	 * removes both views without checking their parent.
	 */
	public void finish(Activity activity) {
		FrameLayout root = ViewUtil.getRoot(activity);
		AGMTester.printDebug("AGMFloateInput -> finish():mAGMFloateInputBox.getDisplayWidth = "
				+ mAGMFloateInputBox.getDisplayWidth());
		if (isVisibility || mAGMFloateInputBox.getDisplayWidth() > 0) {
			if (mAGMFloateInputBox != null && root != null) {
				AGMNativeHelper
						.nativeSetInputString(mAGMFloateInputBox.getText());

				InputMethodManager imm = (InputMethodManager) activity
						.getApplicationContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mAGMFloateInputBox.getEditText()
						.getWindowToken(), 0);
				root.removeView(mAGMFloateInputBox);
				root.removeView(ivBackground);
			}
		}
		// mContainer is cleared only when it is this activity's root, so a later open attaches
		// afresh.
		if (mContainer == root) {
			mContainer = null;
		}
	}

	public boolean isVisibility() {
		return isVisibility;
	}

	public AGMFloateInputBox getInputBox() {
		return mAGMFloateInputBox;
	}
}
