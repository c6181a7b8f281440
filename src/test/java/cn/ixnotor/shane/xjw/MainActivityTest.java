/*
 * Robolectric tests of MainActivity's WebView portal, opened as a student on school s1. openPortal
 * builds the activity, keeps the controller, the activity and its WebView in fields for the test,
 * and returns the WebViewClient. Tests call shouldOverrideUrlLoading on that client directly, as
 * the WebView would, to see how each kind of URL is routed: loaded in place, sent to the browser,
 * returned to login, logged out, or handed to the WeChat sign-in. The last test checks that the
 * push manager hears the pause and that XEService rebinds the saved account.
 */
package cn.ixnotor.shane.xjw;

import static cn.ixnotor.shane.xjw.LoginActivityTest.SCHOOL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.android.tpush.XGPushManager;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences user = app.getSharedPreferences("user", 0);
	/**
	 * These are set only by openPortal, so each test must call it before touching them.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity portal;
	private WebView web;

	private WebViewClient openPortal() {
		Intent intent = new Intent(app, MainActivity.class).putExtra("type", "0").putExtra("url", SCHOOL + "home")
				.putExtra("loginurl", SCHOOL + "login").putExtra("logouturl", SCHOOL + "logout");
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		portal = controller.get();
		web = portal.findViewById(R.id.webview);
		return shadowOf(web).getWebViewClient();
	}

	private Intent startedActivity() {
		return shadowOf(portal).getNextStartedActivity();
	}

	@Test
	public void portalLoadsThePageAndKeepsLinksInTheView() {
		WebViewClient client = openPortal();
		assertTrue(web.getSettings().getJavaScriptEnabled());
		assertTrue(web.getSettings().getBuiltInZoomControls());
		assertEquals(SCHOOL + "home", shadowOf(web).getLastLoadedUrl());
		// A link on the school's own site is loaded inside the view and starts no activity.
		assertTrue(client.shouldOverrideUrlLoading(web, SCHOOL + "news"));
		assertEquals(SCHOOL + "news", shadowOf(web).getLastLoadedUrl());
		assertNull(startedActivity());
		// A link to another host is still claimed, but the view stays on the news page and an
		// ACTION_VIEW Intent goes out instead.
		assertTrue(client.shouldOverrideUrlLoading(web, "http://elsewhere.example/page"));
		assertEquals(SCHOOL + "news", shadowOf(web).getLastLoadedUrl());
		assertEquals(Intent.ACTION_VIEW, startedActivity().getAction());
	}

	@Test
	public void backKeyGoesBackInTheHistoryOrLeaves() {
		openPortal();
		// Two history entries make goBack possible for the first back press.
		shadowOf(web).pushEntryToHistory(SCHOOL + "home");
		shadowOf(web).pushEntryToHistory(SCHOOL + "news");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first press is consumed by stepping back, and the portal stays open.
		assertTrue(portal.dispatchKeyEvent(back));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(portal.isFinishing());
		portal.dispatchKeyEvent(back);
		// With no earlier page left, the second press, down then up, finishes the activity and
		// does not call goBack again.
		portal.dispatchKeyEvent(KeyEvent.changeAction(back, KeyEvent.ACTION_UP));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertTrue(portal.isFinishing());
	}

	@Test
	public void loginUrlReturnsToTheLoginScreen() {
		openPortal().shouldOverrideUrlLoading(web, SCHOOL + "login");
		assertEquals(LoginActivity.class.getName(), startedActivity().getComponent().getClassName());
		assertTrue(portal.isFinishing());
	}

	@Test
	public void logoutForgetsTheAccountAndUnbindsPush() {
		user.edit().putString("name", "alice").putString("pwd", "alice123").putString("cookie", "JSESSIONID=1").commit();
		XGPushManager.account = "alice";
		// Logging out overwrites name, pwd and cookie with the placeholders "defaultname", "0" and
		// "0" instead of removing them, and clears the push binding.
		openPortal().shouldOverrideUrlLoading(web, SCHOOL + "logout");
		assertEquals("defaultname", user.getString("name", null));
		assertEquals("0", user.getString("pwd", null));
		assertEquals("0", user.getString("cookie", null));
		assertNull(XGPushManager.account);
		assertEquals(LoginActivity.class.getName(), startedActivity().getComponent().getClassName());
		assertTrue(portal.isFinishing());
	}

	@Test
	public void weChatPageAsksThePageThenSignsInThroughWeChat() throws Exception {
		// The sign-in URL isn't loaded; the view runs the page's getGameUrl, which answers through
		// the JavaScript interface named "shane".
		openPortal().shouldOverrideUrlLoading(web, "https://open.weixin.qq.com/connect/oauth2/authorize?appid=1");
		assertEquals("javascript:getGameUrl()", shadowOf(web).getLastLoadedUrl());
		Object shane = shadowOf(web).getJavascriptInterface("shane");
		// The interface object is found only by name, so its method is looked up by reflection
		// with a single String parameter.
		Method getGameUrl = shane.getClass().getMethod("getGameUrl", String.class);

		getGameUrl.invoke(shane, "game-1");
		// The result is saved before the check for WeChat, so it is stored even when sign-in can't
		// go ahead.
		assertEquals("game-1", user.getString("result", null));
		assertEquals("没有安装微信,请先安装微信!", ShadowToast.getTextOfLatestToast());
		assertNull(startedActivity());

		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		// Registering the com.tencent.mm package makes the installed check succeed, so the second
		// call sends a sign-in request.
		shadowOf(app.getPackageManager()).installPackage(weChat);
		getGameUrl.invoke(shane, "game-2");
		Intent auth = startedActivity();
		assertEquals("com.tencent.mm", auth.getPackage());
		// The request Intent goes to the WeChat package with the snsapi_userinfo scope.
		assertEquals("snsapi_userinfo", auth.getStringExtra("scope"));
	}

	@Test
	public void pushHearsThePortalPauseAndTheServiceKeepsTheAccountBound() {
		openPortal();
		// Pausing the portal reports the activity to the push manager, which records its class
		// name.
		controller.pause();
		assertEquals(MainActivity.class.getName(), XGPushManager.stoppedActivity);
		user.edit().putString("name", "alice").commit();
		XGPushManager.account = null;
		// Starting the service reads the saved name, "alice", and binds it again.
		Robolectric.buildService(XEService.class).create().startCommand(0, 1);
		assertEquals("alice", XGPushManager.account);
	}
}
