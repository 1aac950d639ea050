/*
 * Runs the game's side of the flow end to end under Robolectric against a local PlatformServer. It
 * starts the SDK, logs in, makes a payment, opens the logout page and logs out, printing what each
 * step leaves behind. startGame, await, buttons and loadedUrl are shared helpers that SdkJobsTest
 * imports statically. The server starts only while server is still null, and statuses collects the
 * codes the SDK broadcasts.
 */
package com.cytalor.platform;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.os.Looper;
import android.provider.Settings;
import android.view.*;
import android.webkit.WebView;

import com.appsflyer.AppsFlyerLib;
import com.cytalor.platform.bean.SansungBean;
import com.cytalor.platform.billing.PaymentTask;
import com.cytalor.platform.comm.*;
import com.avazu.lib.imageloader.widget.BasicLazyLoadImageView;

import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import server.PlatformServer;

// 示例: 游戏一方的调用, 在 Robolectric 下运行 (mvn test -Dtest=GameExample)
@RunWith(RobolectricTestRunner.class)
public class GameExample {

	static String server;
	/**
	 * Filled by the receiver registered in startGame and cleared at the start of each startGame
	 * call.
	 */
	static final List<Integer> statuses = new CopyOnWriteArrayList<>();

	// 启动平台服务器替身与游戏, 并启动 SDK
	static Activity startGame() throws Exception {
		if (server == null) {
			server = PlatformServer.start();
		}
		statuses.clear();
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		// A fixed ANDROID_ID makes Tools.getDeviceID return device-42; SdkJobsTest expects that as
		// the user name when a login JSON has no username.
		Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "device-42");
		// init runs before any login, so the server address and app ID are set for every later
		// request.
		CytalorGameSDK.getInstance().init(game, "app-1", server);
		game.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				statuses.add(intent.getIntExtra("status", -1));
			}
		}, new IntentFilter(Tools.ACTION_STATUS), Context.RECEIVER_NOT_EXPORTED);
		return game;
	}

	/**
	 * Polls up to 100 times, 50 ms apart (about 5 s). Each round runs pending main-looper tasks so
	 * that posted callbacks and onPostExecute get to run. If the condition is still false at the
	 * end, the test fails.
	 */
	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Assert.assertTrue(done.getAsBoolean());
	}

	// 窗口中的悬浮按钮
	static List<View> buttons(Activity game) {
		// Copies the window manager's views, then keeps only lazy image views, which is the kind
		// MyWindowManager adds as its button.
		List<View> views = new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(game.getSystemService(Context.WINDOW_SERVICE))).getViews());
		views.removeIf(v -> !(v instanceof BasicLazyLoadImageView));
		return views;
	}

	// TabActivity 的 WebView 加载的页面
	static String loadedUrl(Intent intent) {
		// Builds and starts TabActivity with the given intent, then reads the address last loaded
		// by its WebView, the first child of the content view.
		Activity tab = Robolectric.buildActivity(TabActivity.class, intent).setup().get();
		return shadowOf((WebView) ((ViewGroup) tab.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl();
	}

	@Test
	public void run() throws Exception {
		// Granting the overlay permission lets the toolbar button appear after login.
		ShadowSettings.setCanDrawOverlays(true);
		Activity game = startGame();
		LoginUtil login = LoginUtil.getInstance();
		login.clientLogin(game, new JSONObject("{\"uid\":\"u1\",\"token\":\"t1\",\"username\":\"ann\",\"type\":1}"));
		// Waits for status 0 and a toolbar button before reading the stored account.
		await(() -> statuses.contains(0) && !buttons(game).isEmpty());
		System.out.println("login: broadcast " + statuses + ", uid " + login.getUid(game) + ", token " + login.getToken(game)
				+ ", user " + login.getUserName(game) + ", AppsFlyer " + AppsFlyerLib.getInstance().getCustomerUserId() + ", toolbar " + buttons(game));
		CytalorGameSDK.getInstance().setGameInfo(server + "/game/callback", "s9", "r7");
		SansungBean bean = new SansungBean();
		bean.PurchaseId = "p-1";
		bean.VerifyUrl = "verify-url";
		JSONObject[] answer = new JSONObject[1];
		// An anonymous subclass captures the server's answer in onPostExecute; the one-element
		// array lets that callback and the await lambda share it.
		new PaymentTask(game, "o-1", bean) {
			@Override
			protected void onPostExecute(JSONObject result) {
				answer[0] = result;
			}
		}.execute();
		await(() -> answer[0] != null);
		System.out.println("payment: " + answer[0]);
		login.logout(game);
		// logout starts an activity from the game, and its intent is replayed into TabActivity to
		// read the page it loads.
		System.out.println("logout page: " + loadedUrl(shadowOf(game).getNextStartedActivity()));
		login.clientLogout(game);
		// Status 4 is the broadcast expected after clientLogout.
		await(() -> statuses.contains(4));
		System.out.println("clientLogout: broadcast " + statuses + ", uid '" + LoginUtil.getInstance().getUid(game) + "', toolbar " + buttons(game));
	}
}
