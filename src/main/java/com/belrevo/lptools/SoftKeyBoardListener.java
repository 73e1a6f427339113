/*
 * setListener ties a new instance to the activity's decor view and replaces any earlier
 * apply-insets listener there. Each time insets are applied, the bottom inset goes to
 * onBottomInset, which reports any change larger than the threshold and then remembers the new
 * value.
 */
package com.belrevo.lptools;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

/**
 * Reports the soft keyboard showing and hiding from the insets that the system applies to the
 * window: the keyboard's bottom inset (before Android 11, the resized window's) grows by its height
 * when it shows and shrinks when it hides.
 */
public class SoftKeyBoardListener {
	// Bottom insets below this change are bars, not a keyboard.
	private static final int KEYBOARD_MIN_HEIGHT = 200;
	private final OnSoftKeyBoardChangeListener listener;
	/**
	 * The last bottom inset seen, in pixels; it starts at 0.
	 */
	private int bottom;

	private SoftKeyBoardListener(OnSoftKeyBoardChangeListener listener) {
		this.listener = listener;
	}

	public static void setListener(Activity activity, OnSoftKeyBoardChangeListener listener) {
		final SoftKeyBoardListener keyboard = new SoftKeyBoardListener(listener);
		activity.getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
			@Override
			public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
				keyboard.onBottomInset(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
						? insets.getInsets(WindowInsets.Type.ime()).bottom : insets.getSystemWindowInsetBottom());
				// Passing the insets on keeps the view's own inset handling.
				return view.onApplyWindowInsets(insets);
			}
		});
	}

	private void onBottomInset(int inset) {
		// For example, a change from 0 to 900 reports a show of 900, while a change from 900 to
		// 820 reports nothing but still stores 820 as the new base.
		if (inset - bottom > KEYBOARD_MIN_HEIGHT) {
			listener.keyBoardShow(inset - bottom);
		} else if (bottom - inset > KEYBOARD_MIN_HEIGHT) {
			listener.keyBoardHide(bottom - inset);
		}
		bottom = inset;
	}

	public interface OnSoftKeyBoardChangeListener {
		void keyBoardShow(int height);

		void keyBoardHide(int height);
	}
}
