/*
 * Shows a monitor view with four text slots over the activity's root. Each setMsgN and appendMsgN
 * call wraps its string in a Message with its own code and sends it to uiHandler, which calls the
 * matching set or append method on the view. Messages handled before init has built the view are
 * discarded. show and hide attach and detach the view, and both do nothing unless
 * AGMBase.isEnableMonitor is set. The view and handler are static, so they are shared by all
 * activities.
 */
package com.norlavex.manager.components;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.FrameLayout;

import com.norlavex.manager.views.AGMFloateMonitorView;
import com.norlavex.support.utils.ViewUtil;

public class AGMFloateMonitor {

	/**
	 * Codes come in pairs per slot, an odd code to set and the next even code to append; for
	 * example 4 routes to appendMsg2.
	 */
	private static final int CODE_SET_MSG1 = 1;
	private static final int CODE_APPEND_MSG1 = 2;
	private static final int CODE_SET_MSG2 = 3;
	private static final int CODE_APPEND_MSG2 = 4;
	private static final int CODE_SET_MSG3 = 5;
	private static final int CODE_APPEND_MSG3 = 6;
	private static final int CODE_SET_MSG4 = 7;
	private static final int CODE_APPEND_MSG4 = 8;
	
	private static AGMFloateMonitor instance;
	
	public static AGMFloateMonitor getInstance() {
		if (instance == null) {
			instance = new AGMFloateMonitor();
		}
		return instance;
	}

	private AGMFloateMonitor() {
	}

	private FrameLayout mContainer;
	private boolean isVisibility = false;
	/**
	 * Created with the no-argument constructor when the class loads, so messages run in order on
	 * the looper of the thread that first loads the class, and that thread must have a looper.
	 */
	private static Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// With no view yet the message is discarded; unknown codes fall through to default and
			// are ignored.
			if (mAGMFloateMonitorView != null) {
				String data = (String) msg.obj;
				switch (msg.what) {
				case CODE_SET_MSG1:
					mAGMFloateMonitorView.setMsg1(data);
					break;
				case CODE_APPEND_MSG1:
					mAGMFloateMonitorView.appendMsg1(data);
					break;
				case CODE_SET_MSG2:
					mAGMFloateMonitorView.setMsg2(data);
					break;
				case CODE_APPEND_MSG2:
					mAGMFloateMonitorView.appendMsg2(data);
					break;
				case CODE_SET_MSG3:
					mAGMFloateMonitorView.setMsg3(data);
					break;
				case CODE_APPEND_MSG3:
					mAGMFloateMonitorView.appendMsg3(data);
					break;
				case CODE_SET_MSG4:
					mAGMFloateMonitorView.setMsg4(data);
					break;
				case CODE_APPEND_MSG4:
					mAGMFloateMonitorView.appendMsg4(data);
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * Built once from the application context rather than the activity; later init calls return
	 * early and keep the same view.
	 */
	private static AGMFloateMonitorView mAGMFloateMonitorView;
	public void init(final Activity activity) {
		if (mAGMFloateMonitorView != null) {
			return;
		}
		mAGMFloateMonitorView = new AGMFloateMonitorView(activity.getApplicationContext());
	}

	/**
	 * Each call queues a new Message, so updates apply in call order on the handler's thread.
	 */
	public void setMsg1(String msg) {
		Message message = new Message();
		message.what = CODE_SET_MSG1;
		message.obj = msg;
		uiHandler.sendMessage(message);
	}

	public void appendMsg1(String msg) {
		Message message = new Message();
		message.what = CODE_APPEND_MSG1;
		message.obj = msg;
		uiHandler.sendMessage(message);
	}

	public void setMsg2(String msg) {
		Message message = new Message();
		message.what = CODE_SET_MSG2;
		message.obj = msg;
		uiHandler.sendMessage(message);
	}

	public void appendMsg2(String msg) {
		Message message = new Message();
		message.what = CODE_APPEND_MSG2;
		message.obj = msg;
		uiHandler.sendMessage(message);
	}

	public void setMsg3(String msg) {
		Message message = new Message();
		message.what = CODE_SET_MSG3;
		message.obj = msg;
		uiHandler.sendMessage(message);
	}

	public void appendMsg3(String msg) {
		Message message = new Message();
		message.what = CODE_APPEND_MSG3;
		message.obj = msg;
		uiHandler.sendMessage(message);
	}

	public void setMsg4(String msg) {
		Message message = new Message();
		message.what = CODE_SET_MSG4;
		message.obj = msg;
		uiHandler.sendMessage(message);
	}

	public void appendMsg4(String msg) {
		Message message = new Message();
		message.what = CODE_APPEND_MSG4;
		message.obj = msg;
		uiHandler.sendMessage(message);
	}

	public void show(Activity activity) {
		// With the monitor disabled, show does nothing, not even recording the root.
		if (!AGMBase.isEnableMonitor) return;
		FrameLayout root = ViewUtil.getRoot(activity);
		if (root == null || mAGMFloateMonitorView == null) {
			mContainer = root;
			return;
		}
		// Already on this root, so the view is not added twice.
		if (mAGMFloateMonitorView.getParent() == root) {
			return;
		}

		// Still attached to the previous root: detached first so it can be added here.
		if (mContainer != null && mAGMFloateMonitorView.getParent() == mContainer) {
			mContainer.removeView(mAGMFloateMonitorView);
			isVisibility = false;
		}

		mContainer = root;

		if (!isVisibility) {
			root.addView(mAGMFloateMonitorView);
			isVisibility = true;
		}
	}

	public void hide(Activity activity) {
		if (!AGMBase.isEnableMonitor) return;
		FrameLayout root = ViewUtil.getRoot(activity);
		if (isVisibility) {
			if (mAGMFloateMonitorView != null && root != null) {
				root.removeView(mAGMFloateMonitorView);
			}

			isVisibility = false;
		}
		// mContainer is cleared only when it matches this activity's root.
		if (mContainer == root) {
			mContainer = null;
		}
	}
}
