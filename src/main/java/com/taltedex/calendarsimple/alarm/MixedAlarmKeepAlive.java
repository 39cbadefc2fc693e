/*
 * Shrinks its window to a single pixel in the top-left corner, and closes as soon as any intent it
 * gets, at creation or later, carries the action "finish".
 */
package com.taltedex.calendarsimple.alarm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * 锁屏时打开的一像素界面，使进程保持在前台；解锁后以 action "finish" 关闭。
 */
public class MixedAlarmKeepAlive extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An intent asking it to finish ends it here, before any window setup.
		if (finishIfAsked(getIntent())) {
			return;
		}
		Window window = getWindow();
		window.setGravity(Gravity.START | Gravity.TOP);
		WindowManager.LayoutParams params = window.getAttributes();
		params.x = 0;
		params.y = 0;
		params.width = 1;
		params.height = 1;
		window.setAttributes(params);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Handles a "finish" intent delivered to an instance that is already running.
		finishIfAsked(intent);
	}

	private boolean finishIfAsked(Intent intent) {
		if (intent != null && "finish".equals(intent.getAction())) {
			finish();
			return true;
		}
		return false;
	}
}
