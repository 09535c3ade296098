/*
 * Turns gamepad and back key events and analog stick values into native calls. mouseMove stores
 * four stick axes in static fields. calculateMousePos reads them, sends a centred rock when the
 * left stick is near rest, and moves a virtual pointer by the right stick within the window size
 * set by init; mousePress and mouseRelease report that pointer's current position. onKeyDown and
 * onKeyUp pass gamepad buttons and back to native code and return KEY_RESULT_TRUE, return
 * KEY_RESULT_FALSE for filtered presses and otherwise return the key code. ecodeKey maps a key
 * event to a 16-bit code.
 */
package com.norlavex.manager.components;

import android.view.InputDevice;
import android.view.KeyEvent;

import com.norlavex.manager.natives.AGMNativeHelper;

public class AGMInputKeyControl {
	//Input status
	public static float stickx = 0.0f;
	public static float sticky = 0.0f;
	public static float stickz = 0.0f;
	public static float stickrz = 0.0f;
	/**
	 * Negative values, so they cannot clash with the non-negative key codes returned for unhandled
	 * keys.
	 */
	public static int KEY_RESULT_FALSE = -2;
	public static int KEY_RESULT_TRUE = -1;

	public static int vpx = 0;
	public static int vpY = 0;
	/**
	 * Accumulated pointer position, starting at 0,0 and changed only by calculateMousePos.
	 */
	public static int vppox = 0;
	public static int vppoy = 0;
	/**
	 * Step of the latest move, not a position.
	 */
	public static int vppoxorgin = 0;
	public static int vppoyorgin = 0;
	public static int winw;
	public static int winh;

	private boolean mIsSetJoyPad = false;
	/**
	 * Scan code and time of the last accepted press, used to drop duplicate presses within 5 ms.
	 */
	private int mLastPressedScanCode = -1;
	private long mLastPressTime = 0;

	private static AGMInputKeyControl gInputKeyControl;

	public static AGMInputKeyControl getInstance() {
		if (gInputKeyControl == null) {
			gInputKeyControl = new AGMInputKeyControl();
		}
		return gInputKeyControl;
	}

	private AGMInputKeyControl() {
	}

	/**
	 * Must run before calculateMousePos; while winw is 0 every pointer step is 0.
	 */
	public void init(int width, int height){
		winw = width;
		winh = height;
	}

	public void mouseMove(float x, float y, float z,float rz){
		stickx = x;
		sticky = y;
		stickz = z;
		stickrz = rz;
	}

	public void mousePress(){
		AGMNativeHelper.nativeVirtualPointerPressed(vppox,vppoy);
	}

	public void mouseRelease(){
		AGMNativeHelper.nativeVirtualPointerReleased(vppox,vppoy);
	}

	public void setVirtualPointerEnable(int enable){
		AGMNativeHelper.nativeSetVirtualPointerEnable(enable);
	}

	/**
	 * A left stick under 4000 of 65536 per axis sends a centred rock: stickx 0.05 gives 3276, which
	 * counts as centred. The pointer then moves unless both right-stick axes are zero.
	 */
	public void calculateMousePos() {
		vpx = (int) (stickx * 65536.0f);
		vpY = (int) (sticky * 65536.0f);
		if (Math.abs(vpx) > 4000 || Math.abs(vpY) > 4000)
			;
		else
			AGMNativeHelper.nativeKeyRock(0, 0);
		if((stickz == 0.0f && stickrz == 0.0f))
			return;

		// Both steps scale by window width over 60, so stickz 0.5 with winw 1920 moves 16 px per
		// call.
		vppoxorgin = (int) (stickz * (winw) / 60.0f);
		vppoyorgin = (int) (stickrz * (winw) / 60.0f);
		vppox += (int) (stickz * (winw) / 60.0f);
		vppoy += (int) (stickrz * (winw) / 60.0f);

		// Below 0 snaps to 0; beyond the window snaps to 30 px inside it, so winw 1920 and vppox
		// 1930 give 1890, while exactly 1920 stays.
		if (vppox < 0) vppox = 0;
		if (vppox > winw) vppox = winw - 30;
		if (vppoy < 0) vppoy = 0;
		if (vppoy > winh) vppoy = winh - 30;

		AGMNativeHelper.nativeVirtualPointerMove(vppox, vppoy);
		System.out.println("nibi Event:(" + vppox + "," + vppoy + ")");
	}

	public int onKeyDown(int keyCode, KeyEvent event) {
		// Auto-repeat events are dropped.
		if (event.getRepeatCount() > 0) {
			return KEY_RESULT_FALSE;
		}

		// Within 5 ms, system keys and the same scan code are dropped; a different scan code is
		// accepted but the timer is not restarted.
		if (System.currentTimeMillis() - mLastPressTime < 5) {//pressed within 5ms
			if (event.isSystem()) {
				return KEY_RESULT_FALSE;
			}
			if (event.getScanCode() == mLastPressedScanCode) {//key was repeated
				return KEY_RESULT_FALSE;
			}
			mLastPressedScanCode = event.getScanCode();
		} else {
			mLastPressedScanCode = event.getScanCode();
			mLastPressTime = System.currentTimeMillis();
		}
		if (isGamePadDevice(keyCode,event)) {
			// The first gamepad key sets the native joypad flag once for this instance.
			if (!mIsSetJoyPad) {
				AGMNativeHelper.nativeSetString("joypad", "true");
				mIsSetJoyPad = true;
			}
			// Gamepad keys that are not gamepad buttons, such as D-pad keys, are consumed without
			// a native call.
			if (KeyEvent.isGamepadButton(keyCode)) {
				AGMNativeHelper.nativeKeyDown(keyCode);
			}
			return KEY_RESULT_TRUE;
		} else if (keyCode== KeyEvent.KEYCODE_BACK){
			AGMNativeHelper.nativeKeyDown(keyCode);
			return KEY_RESULT_TRUE;
		}
		return keyCode;
	}

	public int onKeyUp(int keyCode, KeyEvent event) {
		// Unlike onKeyDown, key up has no repeat or 5 ms filter.
		if (isGamePadDevice(keyCode,event)) {
			if (KeyEvent.isGamepadButton(keyCode)) {
				AGMNativeHelper.nativeKeyUp(keyCode);
			}
			return KEY_RESULT_TRUE;
		} else if (keyCode== KeyEvent.KEYCODE_BACK){
			AGMNativeHelper.nativeKeyUp(keyCode);
			return KEY_RESULT_TRUE;
		}
		return keyCode;
	}

	// 计算虚键码
	public static int ecodeKey(int keyCode, KeyEvent event) {
		int retKey = 0;
		// D-pad keys get fixed codes; other keys combine key code, scan code times 31 and meta
		// state times 131, so KEYCODE_A (29) with scan code 30 and no meta gives 959. A sum equal
		// to BACK or MENU is remapped, and the mask keeps the low 16 bits, so 70000 becomes 4464.
		if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			retKey = 0xfffa;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			retKey = 0xfffb;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			retKey = 0xfffc;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			retKey = 0xfffd;
		} else {
			retKey  = keyCode + event.getScanCode()*31 + event.getMetaState()*131;
			if(retKey  == KeyEvent.KEYCODE_BACK) retKey = 0xfffe;
			if(retKey  == KeyEvent.KEYCODE_MENU) retKey = 0xffff;
		}
		retKey = retKey & 0xffff;
		return retKey;
	}

	public static boolean isGamePadDevice(int keyCode, KeyEvent event) {

		// keyCode is not used; the event matches when all bits of the gamepad or joystick source
		// class are set.
		int source = event.getSource();
		if((source & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD ||
				(source & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK){
			return true;
		}

		return false;
	}
}
