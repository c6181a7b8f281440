/*
 * Robolectric tests drive the login screen against the local school servers, which setUp starts
 * once per JVM, and against the push manager's static fields, which setUp resets. Helpers launch
 * the activity from the package's launcher intent, feed it a chosen school, and fill in and submit
 * the form. Logins and list loads finish on other threads, so waitFor polls and drains the main
 * looper until the screen reacts. The tests then check the stored preferences, the push binding,
 * the started service and the Intent that opens MainActivity.
 */
package cn.ixnotor.shane.xjw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tencent.android.tpush.XGPushManager;

import java.net.URL;
import java.net.URLConnection;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import schoolserver.SchoolServers;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	/**
	 * Base of school s1; the trailing slash lets the tests append "login", "home", "logout" and
	 * "register" directly.
	 */
	static final String SCHOOL = "http://elearning.school.example/s1/";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Mode 0 is MODE_PRIVATE, so these are the same "user" preferences that the app and XEService
	 * read and write.
	 */
	private final SharedPreferences user = app.getSharedPreferences("user", 0);

	@Before
	public void setUp() throws Exception {
		SchoolServers.start();
		// These fields are static and outlive a test, so without this reset a binding from an
		// earlier test could satisfy a later assertion.
		XGPushManager.deviceRegistered = false;
		XGPushManager.account = null;
	}

	private LoginActivity launch() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Confirms that the manifest names LoginActivity as the launcher before the test builds
		// it.
		assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
		return Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
	}

	/** What SchoolListActivity hands back for the stand-in's school s1. */
	private static void chooseSchool(LoginActivity login) {
		login.onActivityResult(1, 1, new Intent().putExtra("name", "第一中学")
				.putExtra("loginurl", SCHOOL + "login").putExtra("logouturl", SCHOOL + "logout")
				.putExtra("homeurl", SCHOOL + "home").putExtra("registurl", SCHOOL + "register"));
	}

	/**
	 * Clicking the button runs the activity's own validation and request, the same path a user
	 * takes.
	 */
	private static void logIn(LoginActivity login, String account, String password) {
		((TextView) login.findViewById(R.id.username)).setText(account);
		((TextView) login.findViewById(R.id.pwd)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
	}

	/**
	 * Tries up to 100 times at 100 ms, about ten seconds in all, and idles the main looper each
	 * time so callbacks posted from background threads run. The final assertion fails the test if
	 * the condition never held.
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private static Intent waitForMain(LoginActivity login) throws InterruptedException {
		// A successful login finishes the activity after it starts MainActivity, so isFinishing
		// marks when the started Intent is ready to read.
		waitFor(login::isFinishing);
		Intent main = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		return main;
	}

	private static String dialogText() {
		// Reads tvLoad in the latest dialog, the message view that DialogUtil fills.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvLoad)).getText().toString();
	}

	@Test
	public void loginScreenStartsOnStudentAndShowsRegisterOnlyForStudents() {
		LoginActivity login = launch();
		// Launching alone registers the device, before any account is bound.
		assertTrue(XGPushManager.deviceRegistered);
		RadioButton student = login.findViewById(R.id.student);
		View register = login.findViewById(R.id.zc_btn);
		assertTrue(student.isChecked());
		assertEquals(View.VISIBLE, register.getVisibility());
		login.findViewById(R.id.teacher).performClick();
		assertEquals(View.GONE, register.getVisibility());
		student.performClick();
		assertEquals(View.VISIBLE, register.getVisibility());
	}

	@Test
	public void chosenSchoolComesBackToTheLoginScreen() throws Exception {
		LoginActivity login = launch();
		login.findViewById(R.id.select).performClick();
		Intent request = shadowOf(login).getNextStartedActivityForResult().intent;
		SchoolListActivity schools = Robolectric.buildActivity(SchoolListActivity.class, request).setup().get();
		// The loading dialog is already up when setup returns, while the list is still being
		// fetched.
		assertEquals("正在加载...", dialogText());
		ListView list = schools.findViewById(R.id.list);
		waitFor(() -> list.getAdapter() != null);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Without populateItems the ListView has no child views, and getChildAt(1) would return
		// null.
		shadowOf(list).populateItems();
		assertEquals("第二中学", ((TextView) list.getChildAt(1).findViewById(R.id.name)).getText().toString());
		shadowOf(list).performItemClick(1);
		assertEquals(1, shadowOf(schools).getResultCode());
		Intent school = shadowOf(schools).getResultIntent();
		assertEquals("http://elearning.school.example/s2/register", school.getStringExtra("registurl"));
		shadowOf(login).receiveResult(request, 1, school);
		assertEquals("第二中学", ((TextView) login.findViewById(R.id.school_text)).getText().toString());

		// A school list built with no Intent must still close from its back button.
		SchoolListActivity closed = Robolectric.buildActivity(SchoolListActivity.class).setup().get();
		closed.findViewById(R.id.back).performClick();
		assertTrue(closed.isFinishing());
	}

	@Test
	public void studentLoginSavesTheAccountBindsPushAndOpensTheSchoolHome() throws Exception {
		LoginActivity login = launch();
		chooseSchool(login);
		logIn(login, "alice", "alice123");
		assertEquals("正在登录...", dialogText());
		Intent main = waitForMain(login);
		// Student logins carry type "0", and the same value is saved under "check".
		assertEquals("0", main.getStringExtra("type"));
		assertEquals(SCHOOL + "home", main.getStringExtra("url"));
		assertEquals(SCHOOL + "logout", main.getStringExtra("logouturl"));
		assertEquals("alice", user.getString("name", null));
		assertEquals("alice123", user.getString("pwd", null));
		assertEquals("0", user.getString("check", null));
		assertEquals(SCHOOL + "login", user.getString("loginurl", null));
		// The key really is spelled "shoolName"; the test reads it the way the app stores it.
		assertEquals("第一中学", user.getString("shoolName", null));
		assertEquals("alice", XGPushManager.account);
		assertEquals(XEService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		String cookie = user.getString("cookie", "");
		// The session cookie from the server's Set-Cookie is saved so that MainActivity can hand
		// it to the WebView's CookieManager for the home URL.
		assertTrue(cookie.startsWith("JSESSIONID="));
		Robolectric.buildActivity(MainActivity.class, main).setup();
		assertEquals(cookie, CookieManager.getInstance().getCookie(SCHOOL + "home"));
	}

	@Test
	public void loginRefusesEmptyFieldsWrongPasswordsAndOtherSchoolsAccounts() throws Exception {
		LoginActivity login = launch();
		chooseSchool(login);
		// Each row is account, password, expected toast. Empty fields are caught before any
		// request. With the server's codes, a wrong password for s1 answers 2 and gives the
		// failure toast, and an account found only at another school answers 4 and gives the
		// mismatch toast.
		String[][] cases = { { "", "alice123", "账号不能为空！" }, { "alice", "", "密码不能为空！" },
				{ "alice", "wrong", "登录失败！" }, { "bob", "bob456", "学校与帐号不匹配！" } };
		for (String[] attempt : cases) {
			logIn(login, attempt[0], attempt[1]);
			// Waiting on the toast text rather than sleeping keeps each attempt from overlapping
			// the next.
			waitFor(() -> attempt[2].equals(ShadowToast.getTextOfLatestToast()));
		}
		// a login that can't be reached, or that answers a page and no code, fails
		for (String loginurl : new String[] { "http://offline.school.example/s1/login",
				"http://elearning.school.example/staff/login/page" }) {
			// Only loginurl is replaced, so the earlier school's other URLs stay. The first host
			// is never served, and the staff page answers with HTML rather than a code.
			login.onActivityResult(1, 1, new Intent().putExtra("loginurl", loginurl));
			// The previous attempt left this same toast, so without the reset waitFor would pass
			// at once.
			ShadowToast.reset();
			logIn(login, "alice", "alice123");
			waitFor(() -> "登录失败！".equals(ShadowToast.getTextOfLatestToast()));
		}
		assertFalse(login.isFinishing());
		// No refused attempt may leave a saved account behind.
		assertNull(user.getString("name", null));
	}

	@Test
	public void teacherLoginOpensTheStaffAssistantWithItsSession() throws Exception {
		LoginActivity login = launch();
		// No school is chosen, because the teacher login goes to its own login page.
		login.findViewById(R.id.teacher).performClick();
		logIn(login, "teacher1", "teach789");
		Intent main = waitForMain(login);
		assertEquals("1", main.getStringExtra("type"));
		assertEquals("1", user.getString("check", null));
		URLConnection page = new URL(main.getStringExtra("url")).openConnection();
		// The staff server returns the assistant page only for a session it marked as logged in,
		// so this proves that the saved cookie is the one that matched.
		page.setRequestProperty("Cookie", user.getString("cookie", null));
		assertTrue(new String(page.getInputStream().readAllBytes()).contains("staff assistant"));
	}

	@Test
	public void savedAccountFillsTheScreenAndLogsInByItself() throws Exception {
		// commit writes synchronously, so the values are in place before the activity reads them
		// at launch.
		user.edit().putString("name", "alice").putString("pwd", "alice123").putString("check", "0")
				.putString("shoolName", "第一中学").putString("loginurl", SCHOOL + "login")
				.putString("homeurl", SCHOOL + "home").commit();
		LoginActivity login = launch();
		assertEquals("alice", ((TextView) login.findViewById(R.id.username)).getText().toString());
		assertEquals("第一中学", ((TextView) login.findViewById(R.id.school_text)).getText().toString());
		// No click happens here, so reaching MainActivity with the saved home URL shows that the
		// login started by itself.
		assertEquals(SCHOOL + "home", waitForMain(login).getStringExtra("url"));
	}

	@Test
	public void registerNeedsASchoolThenOpensItsRegisterPage() {
		LoginActivity login = launch();
		login.findViewById(R.id.zc_btn).performClick();
		// Before a school is chosen there is no register URL, so the click only toasts and starts
		// nothing.
		assertEquals("请选择学校", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
		chooseSchool(login);
		login.findViewById(R.id.zc_btn).performClick();
		Intent main = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(SCHOOL + "register", main.getStringExtra("url"));
	}

	@Test
	public void postMsgReturnsTheServersReply() throws Exception {
		// A good s1 account gets the body "0" back, which is the code that the login screen treats
		// as success.
		assertEquals("0", HttpUtil.postMsg(SCHOOL + "login", "username=alice&password=alice123"));
	}
}
