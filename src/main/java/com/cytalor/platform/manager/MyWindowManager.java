/*
 * Keeps at most one floating toolbar button on screen as a system overlay window. showTbButton
 * loads the icon from the Navigation it is given and adds the button. A click opens TabActivity on
 * the first entry's link, taken from the Navigation stored by setNavigation, which can differ from
 * the one shown. release removes the button so that a later showTbButton can add a new one.
 */
package com.cytalor.platform.manager;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.avazu.lib.imageloader.widget.BasicLazyLoadImageView;
import com.cytalor.platform.TabActivity;
import com.cytalor.platform.bean.Navigation;
import com.cytalor.platform.comm.UrlManager;

// 悬浮工具条按钮
public class MyWindowManager {

	private static volatile MyWindowManager instance;

	public static MyWindowManager getInstance(Context context) {
		if (instance == null) {
			synchronized (MyWindowManager.class) {
				if (instance == null) {
					instance = new MyWindowManager(context);
				}
			}
		}
		return instance;
	}

	private Context context;
	private WindowManager windowManager;
	private Navigation navigation;
	private View tbButton;

	private MyWindowManager(Context context) {
		// Uses the application context, so both the overlay and the activity started from the
		// button are independent of any single Activity.
		this.context = context.getApplicationContext();
		windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
	}

	public void setNavigation(Navigation info) {
		this.navigation = info;
	}

	public void showTbButton(Context context, Navigation info) {
		// This guard stops repeat calls from stacking buttons; to replace the button, call release
		// first.
		if (tbButton != null) {
			return;
		}
		BasicLazyLoadImageView button = new BasicLazyLoadImageView(this.context);
		// Needs a non-null navigation icon; a relative pic_url is completed with the server URL.
		button.requestDisplayURL(UrlManager.getFullUrl(info.getNavigationIcon().getPicUrl()));
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyWindowManager.this.context, TabActivity.class);
				// Reads the stored navigation when the button is clicked, so setNavigation must
				// already have run with at least one entry.
				intent.putExtra("url", UrlManager.getFullUrl(navigation.getNavigation().get(0).getLinkUrl()));
				// Starting an activity from the application context, outside any Activity,
				// requires FLAG_ACTIVITY_NEW_TASK.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				MyWindowManager.this.context.startActivity(intent);
			}
		});
		// Uses TYPE_APPLICATION_OVERLAY from Android 8.0 (O) on and TYPE_PHONE before that; both
		// need the overlay permission.
		int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_PHONE;
		// The button is 120 by 120 pixels and not focusable, so key input still goes to the game;
		// it is pinned to the top-left corner.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(120, 120, type,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.START | Gravity.TOP;
		windowManager.addView(button, params);
		tbButton = button;
	}

	public void release() {
		if (tbButton != null) {
			windowManager.removeView(tbButton);
			tbButton = null;
		}
	}
}
