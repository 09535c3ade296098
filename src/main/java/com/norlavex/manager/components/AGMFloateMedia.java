/*
 * Shows a video player view floating over the activity's root FrameLayout. prepare builds a new
 * player each time, closing a visible one first. It places the player using playerX and playerY as
 * fractions of the game display size, sets button visibility and the stored listener, then gives
 * it the video path. open adds the player to the current root, and close removes it and drops the
 * reference, so prepare must run again before the next open. mContainer remembers the root last
 * used and isVisibility whether the player is attached.
 */
package com.norlavex.manager.components;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.norlavex.manager.views.AGMFloateMediaPlayer;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.interfaces.OnVideoPlayListener;
import com.norlavex.support.utils.ViewUtil;

public class AGMFloateMedia {

	private static AGMFloateMedia instance;

	public static AGMFloateMedia getInstance() {
		if (instance == null) {
			instance = new AGMFloateMedia();
		}
		return instance;
	}

	private AGMFloateMedia() {
	}

	public static final int VIDEO_MODE_ACTIVITY = 0;
	public static final int VIDEO_MODE_FLOATE = 1;
	
	public static final int ACTION_TYPE_AUTO = -1;
	public static final int ACTION_TYPE_PLAY = 0;
	public static final int ACTION_TYPE_SKIP = 1;

	private FrameLayout mContainer;
	private AGMFloateMediaPlayer mAGMFloateMediaPlayer;
	private boolean isVisibility = false;
	/**
	 * Applied to each player that prepare builds; setting it after prepare does not reach the
	 * current player.
	 */
	private OnVideoPlayListener mOnVideoPlayListener;
	
	public void init(final Activity activity) {
		
	}
	
	public void prepare(Activity activity, String videoPath, float playerX, float playerY, float playerWidth, float playerHeight,
			boolean hasPlayButton, boolean hasSkipButton, boolean hasBackground) {
		if(isVisibility) {
			close(activity);
		}
		mAGMFloateMediaPlayer = new AGMFloateMediaPlayer(activity, playerWidth, playerHeight, hasBackground);
		// For example playerX 0.25 with a display width of 1920 gives x = 480.
		mAGMFloateMediaPlayer.setX(EglsBase.gameDisplayWidth * playerX);
		mAGMFloateMediaPlayer.setY(EglsBase.gameDisplayHeight * playerY);

		if (mOnVideoPlayListener != null) {
			mAGMFloateMediaPlayer.setOnVideoPlayListener(mOnVideoPlayListener);
		}
		if (hasPlayButton) {
			mAGMFloateMediaPlayer.setCenterControllerVisibility(View.VISIBLE);
		} else {
			mAGMFloateMediaPlayer.setCenterControllerVisibility(View.GONE);
		}
		if (hasSkipButton) {
			mAGMFloateMediaPlayer.setSkipVisibility(View.VISIBLE);
		} else {
			mAGMFloateMediaPlayer.setSkipVisibility(View.GONE);
		}
		
		mAGMFloateMediaPlayer.setVideoPath(videoPath);
	}

	public void open(Activity activity) {
		FrameLayout root = ViewUtil.getRoot(activity);
		// Before prepare, or with no root, only the root is recorded and the method returns.
		if (root == null || mAGMFloateMediaPlayer == null) {
			mContainer = root;
			return;
		}
		if (mAGMFloateMediaPlayer.getParent() == root) {
			return;
		}

		// When the player is still on the previous root it is detached, so the block below adds it
		// to the new one.
		if (mContainer != null
				&& mAGMFloateMediaPlayer.getParent() == mContainer) {
			mContainer.removeView(mAGMFloateMediaPlayer);
			isVisibility = false;
		}

		mContainer = root;

		if (!isVisibility) {
			root.addView(mAGMFloateMediaPlayer);
			isVisibility = true;
		}
	}

	public void close(Activity activity) {
		FrameLayout root = ViewUtil.getRoot(activity);
		if (isVisibility) {
			if (mAGMFloateMediaPlayer != null && root != null) {
				root.removeView(mAGMFloateMediaPlayer);
				// The reference is dropped, so an open without a new prepare returns early.
				mAGMFloateMediaPlayer = null;
			}

			isVisibility = false;
		}
		// mContainer is cleared only when it matches this activity's root.
		if (mContainer == root) {
			mContainer = null;
		}
	}
	
	public boolean isVisibility() {
		return isVisibility;
	}

	public void setOnVideoPlayListener(
			OnVideoPlayListener mOnVideoPlayListener) {
		this.mOnVideoPlayListener = mOnVideoPlayListener;
	}
}
