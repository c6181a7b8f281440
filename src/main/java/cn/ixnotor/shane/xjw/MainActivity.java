/*
 * Hosts a WebView that opens the URL from the launching Intent, seeding it first with the cookie
 * string saved in the "user" preferences. Every navigation request goes through a custom
 * WebViewClient that compares the URL with the login and logout URLs from the Intent, special page
 * addresses and the starting host. Pages call back through a JavaScript object registered as
 * "shane"; its getGameUrl stores the page's result and starts a WXAPI authorization request.
 * Logout resets the stored credentials, calls XGPushManager.registerPush and returns to
 * LoginActivity.
 */
package cn.ixnotor.shane.xjw;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.tencent.android.tpush.XGPushManager;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;

import org.apache.http.cookie.Cookie;

@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
public class MainActivity extends Activity {
	private WebView mWebView;
	private String url = null;
	private boolean isExit;
	private IWXAPI wxApi;
	private SharedPreferences preferences;
	private String cookie;
	private String logouturl;
	private String loginurl;
	private String APP_ID = "YOUR_WECHAT_APP_ID";// 微信appID 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		preferences = getSharedPreferences("user", MODE_PRIVATE);
		// "0" is the default when nothing is saved, and logout writes "0" back, so both cases look
		// the same here.
		cookie = preferences.getString("cookie", "0");
		url = getIntent().getStringExtra("url");
		// Login and logout URLs are read only when the type extra is "0"; otherwise they stay
		// null, url.equals(null) is false, and those two branches can never match.
		if(getIntent().getStringExtra("type").equals("0")){
		logouturl = getIntent().getStringExtra("logouturl");
		loginurl = getIntent().getStringExtra("loginurl");
		}
		init();
	}

	/**
	 * 创建Cookies
	 */
	public void synCookies() {		
		// Syncing runs only when HttpUtil.cookies is non-null, but the value written is the single
		// string from preferences, not the entries of that list.
		List<Cookie> cookies=HttpUtil.cookies;
		if(cookies!=null){
		CookieSyncManager.createInstance(getApplicationContext());
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// Session cookies are dropped before the stored cookie is set for the starting url.
		cookieManager.removeSessionCookie();
		cookieManager.setCookie(url, cookie);
		CookieSyncManager.getInstance().sync();
		}
	}
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	public void init() {
		mWebView = (WebView) findViewById(R.id.webview);
		WebSettings mWebSettings = mWebView.getSettings();
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setBuiltInZoomControls(true);
		mWebSettings.setLightTouchEnabled(true);
		mWebSettings.setSupportZoom(true);
		// Cookies are synced before loadUrl so that the first request already carries them.
		synCookies();
		mWebView.loadUrl(url);
		mWebView.addJavascriptInterface(new ShaneJavaScriptInterface(this),
				"shane");
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Reaching the login URL replaces this activity with LoginActivity.
				if (url.equals(loginurl)) {
					finish();
					Intent intent = new Intent(MainActivity.this,
							LoginActivity.class);
					startActivity(intent);
				} else if (indexOfString(url,
						"https://open.weixin.qq.com/connect/oauth2/authorize")
						|| indexOfString(url,
								"http://wechat.portal.example/portal/index.xhtml")) {
					// For the authorize page or the portal index the URL is not loaded; the page's
					// own getGameUrl JavaScript function runs instead.
					mWebView.loadUrl("javascript:getGameUrl()");

				} else if (url.equals(logouturl)||url.equals("http://elearning.portal.example/logout")) {
					// Resets name, password and cookie to the same defaults that onCreate falls
					// back to.
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("name","defaultname");
					editor.putString("pwd","0");
					editor.putString("cookie","0");
					editor.commit();
					XGPushManager.registerPush(MainActivity.this, "*");
					startActivity(new Intent(MainActivity.this,
							LoginActivity.class));
					finish();
				} else if (TextUtils.equals(Uri.parse(url).getHost(),
						Uri.parse(MainActivity.this.url).getHost())) {
					view.loadUrl(url);
				} else {
					// 其他站点交给浏览器打开，不让其页面调用本页的 JS 接口
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
				// Returning true for every URL means the WebView never navigates by itself; each
				// load happens only through the branches above.
				return true;
			}

		});
	}

	// Plain substring test, e.g. an authorize URL followed by "?appid=..." still matches the bare
	// prefix.
	public static boolean indexOfString(String src, String dest) {
		boolean flag = false;
		if (src.indexOf(dest) != -1) {
			flag = true;
		}
		return flag;
	}

	public void wxLogin() {
		// The API object is created and registered again on each call.
		wxApi = WXAPIFactory.createWXAPI(this, APP_ID);
		wxApi.registerApp(APP_ID);
		if (!wxApi.isWXAppInstalled()) {
			Toast.makeText(this, "没有安装微信,请先安装微信!", Toast.LENGTH_SHORT).show();
		} else {
			final SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "shanestate_123";
			wxApi.sendReq(req);
		}
	}

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	public class ShaneJavaScriptInterface {
		@SuppressWarnings("unused")
		private Context context;

		public ShaneJavaScriptInterface(Context c) {
			context = c;
		}

		// Called from page JavaScript on a WebView thread rather than the UI thread; the result is
		// saved under "result" before the authorization request is sent.
		@JavascriptInterface
		public void getGameUrl(String result) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("result", result);
			editor.commit();
			wxLogin();
			Log.e("Log", result + "-------");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean mark = true;
		// Back walks the WebView history first, and only with no history left does the default
		// handling run.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			mark = super.onKeyDown(keyCode, event);

		}
		return mark;
	}

	public void onReceivedSslError(WebView view, SslErrorHandler handler,
			SslError error) {
		handler.cancel();
	}
	/**
	 * 页面暂停时通知信鸽
	 */
	@Override
	protected void onPause() {
		super.onPause();
		XGPushManager.onActivityStoped(this);
	}
}
