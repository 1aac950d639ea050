/*
 * Checks each SDK job against PlatformServer under Robolectric. The jobs are: login storage,
 * reports and broadcast; the toolbar button and its fallback to cache; the overlay-permission
 * request; logout; and payments, including reading a payment answer. setUp clears the cached
 * singletons and starts a fresh game with GameExample's helpers. posted() searches the server's
 * request log for a path and a form field.
 */
package com.cytalor.platform;

import static com.cytalor.platform.GameExample.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.Settings;
import android.widget.ImageView;

import com.appsflyer.AppsFlyerLib;
import com.cytalor.platform.bean.SansungBean;
import com.cytalor.platform.billing.*;
import com.cytalor.platform.comm.*;
import com.cytalor.platform.manager.MyWindowManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

import server.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class SdkJobsTest {

	private Activity game;
	private LoginUtil login;

	@Before
	public void setUp() throws Exception {
		// 每个测试一个新的 Application: 清掉持有旧 Context 的单例
		for (Class<?> c : new Class<?>[] {LoginUtil.class, FloatViewUtils.class, MyWindowManager.class, CheckBillingHandler.class}) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		// The permission is on by default; withoutOverlayPermissionAsksForIt turns it off
		// afterwards.
		ShadowSettings.setCanDrawOverlays(true);
		game = startGame();
		login = LoginUtil.getInstance();
	}

	private void clientLogin() throws Exception {
		login.clientLogin(game, new JSONObject("{\"uid\":\"u1\",\"token\":\"t1\",\"username\":\"ann\",\"type\":1}"));
	}

	/**
	 * Matches the log text PlatformServer records, the path then the sorted form map; for example
	 * "/sdk/language {..., uid=u1, ...}" contains "uid=u1".
	 */
	private static boolean posted(String path, String field) {
		return PlatformServer.requests.stream().anyMatch(r -> r.startsWith(path) && r.contains(field));
	}

	@Test
	public void clientLoginStoresUserReportsAndBroadcasts() throws Exception {
		clientLogin();
		// Login is expected to post both the language and the report requests and to broadcast
		// status 0, all asynchronously, hence the await.
		await(() -> statuses.contains(0) && posted("/sdk/language", "uid=u1") && posted("/sdk/report", "app_id=app-1"));
		assertEquals("u1 t1 ann", login.getUid(game) + " " + login.getToken(game) + " " + login.getUserName(game));
		assertTrue(login.isLogin());
		assertEquals("u1", AppsFlyerLib.getInstance().getCustomerUserId());
		// The billing folder made by CheckBillingHandler.checkFileDir must exist after login.
		assertTrue(new File(game.getFilesDir(), "billing").isDirectory());
	}

	@Test
	public void setJsonTakesDeviceIdAndMissingFields() throws Exception {
		// With no token and no username, the token reads "" and the user name falls back to the
		// device ID set in startGame.
		login.setJson(new JSONObject("{\"uid\":\"u2\",\"device_id\":\"dev\",\"type\":2}"), game);
		assertEquals("", login.getToken(game));
		assertEquals("device-42", login.getUserName(game));
		login.setJson(new JSONObject("{\"uid\":\"u3\",\"username\":\"bob\",\"type\":1}"), game);
		assertEquals("bob", login.getUserName(game));
		// After a type-1 login, the pay type is expected to be "0".
		assertEquals("0", login.getPayType());
	}

	@Test
	public void logoutOpensLogoutPage() {
		login.logout(game);
		// The logout page is the server address plus /user/logout, as UrlManager.getNewLogout
		// builds it.
		assertEquals(server + "/user/logout", loadedUrl(shadowOf(game).getNextStartedActivity()));
	}

	@Test
	public void clientLogoutClearsAccountAndRemovesToolbar() throws Exception {
		clientLogin();
		await(() -> !buttons(game).isEmpty());
		login.clientLogout(game);
		LoginUtil login = LoginUtil.getInstance();
		// The concatenation is empty only if uid, token and user name are all "".
		assertEquals("", login.getUid(game) + login.getToken(game) + login.getUserName(game));
		assertFalse(login.isLogin());
		assertTrue(buttons(game).isEmpty());
		await(() -> statuses.contains(4));
	}

	@Test
	public void loginShowsToolbarButton() throws Exception {
		clientLogin();
		// Waits until the single button has been added and has also had its icon image set.
		await(() -> buttons(game).size() == 1 && ((ImageView) buttons(game).get(0)).getDrawable() != null);
		// Version 7 and the service.png entry come from the server's navigation.json, which is
		// stored in preferences.
		assertEquals("7", PreferenceHelper.getVersionCode(game));
		assertTrue(PreferenceHelper.getNavJson(game).contains("service.png"));
		// Confirms that the icon was fetched from the server's /img/ path.
		await(() -> posted("/img/service.png", ""));
		buttons(game).get(0).performClick();
		// The click starts TabActivity from the application context, so the intent is read from
		// the application's shadow; the first entry's link has been made absolute.
		assertEquals(server + "/web/home", shadowOf(game.getApplication()).getNextStartedActivity().getStringExtra("url"));
	}

	@Test
	public void toolbarFallsBackToCacheWhenServerFails() throws Exception {
		clientLogin();
		await(() -> !buttons(game).isEmpty());
		// Tries two failing servers: one where the path is unknown and the answer is a 404 body,
		// and one on port 1, where the connection is expected to fail. In both cases the button
		// must come back, built from the cached navigation JSON.
		for (String bad : new String[] {server + "/down", "http://127.0.0.1:1"}) {
			// Calls release first, or showTbButton would return early because a button already
			// exists.
			MyWindowManager.getInstance(game).release();
			CytalorGameSDK.getInstance().init(game, "app-1", bad);
			FloatViewUtils.get(game).getConfig();
			await(() -> !buttons(game).isEmpty());
		}
	}

	@Test
	public void withoutOverlayPermissionAsksForIt() throws Exception {
		ShadowSettings.setCanDrawOverlays(false);
		clientLogin();
		await(() -> shadowOf(game).peekNextStartedActivity() != null);
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(game).getNextStartedActivity().getAction());
		assertTrue(buttons(game).isEmpty());
	}

	@Test
	public void paymentPostsPurchaseAndHandsBackAnswer() throws Exception {
		clientLogin();
		CytalorGameSDK.getInstance().setGameInfo(server + "/game/callback", "s9", "r7");
		final Map<String, JSONObject> answers = new ConcurrentHashMap<>();
		for (final String order : new String[] {"o1", "o2", "o3"}) {
			SansungBean bean = new SansungBean();
			// o3 has no purchase ID, so the server answers status 400; the other two get 402, with
			// their order ID echoed back.
			bean.PurchaseId = order.equals("o3") ? null : "p-" + order;
			new PaymentTask(game, order, bean) {
				@Override
				protected void onPostExecute(JSONObject result) {
					answers.put(order, result);
				}
			}.execute();
		}
		// Each answer is keyed by its order, whatever order the tasks finish in.
		await(() -> answers.size() == 3);
		assertEquals("402 o1 402 o2 400", answers.get("o1").getInt("status") + " " + answers.get("o1").opt("order_id") + " "
				+ answers.get("o2").getInt("status") + " " + answers.get("o2").opt("order_id") + " " + answers.get("o3").opt("status"));
		// Form fields are logged sorted by name, so this one substring checks purchase ID, role,
		// SDK version and server ID together; role r7 and server s9 come from setGameInfo.
		assertTrue(posted("/pay/samsung", "purchaseID=p-o2, role=r7, sdkVersion=3.1.5.0, server=s9"));
	}

	@Test
	public void startJsonReadsStatus() {
		// startJson is expected to return the answer's status field as a string.
		assertEquals("402", new PaymentTask(game, "o1", null).startJson("{\"status\":402,\"msg\":\"unpaid\"}"));
	}
}
