/*
 * Login screen that takes a school, an account, a password and a student or teacher role, and
 * signs in on a background thread. Saved preferences fill in the form, and when an account was
 * stored, a login starts at once. Choosing a school through a child activity supplies the student
 * login, home, logout and register URLs. The worker thread turns the reply into a status code and
 * posts it to myHandler. On success the handler saves the account, role, first cookie and URLs,
 * registers push and opens MainActivity; otherwise it shows a toast.
 */
package cn.ixnotor.shane.xjw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixnotor.shane.xjw.dialog.DialogUtil;

import com.tencent.android.tpush.XGPushManager;

import java.util.List;

import org.apache.http.cookie.Cookie;

/**
 * 登录页面
 */
public class LoginActivity extends Activity implements View.OnClickListener {

	private static final int NOHTTP_WHAT_TEST = 0x001;
	private Button btn_login;
	private TextView school_text;
	private RadioButton student;
	private RadioButton teacher;
	private EditText username;
	private EditText pwd;
	private TextView zc_btn;
	private SharedPreferences preferences;
	private String logouturl;
	private String loginurl;
	private String homeurl;
	private String registurl;
	private String url;
	private String shoolName;
	private String un;
	private String password;
	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		XGPushManager.registerPush(this);
		// The "user" preferences hold all saved login state. Every value is a string, with "0" as
		// the default for missing entries.
		preferences = getSharedPreferences("user", Context.MODE_PRIVATE);

		// 设置控件

		username = (EditText) findViewById(R.id.username);
		pwd = (EditText) findViewById(R.id.pwd);
		school_text = (TextView) findViewById(R.id.school_text);
		RelativeLayout select = (RelativeLayout) findViewById(R.id.select);
		student = (RadioButton) findViewById(R.id.student);
		teacher = (RadioButton) findViewById(R.id.teacher);

		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);

		// The "defaultname" fallback marks that no account has been saved yet.
		String name = preferences.getString("name", "defaultname");
		String pwds = preferences.getString("pwd", "0");
		String check = preferences.getString("check", "0");
		logouturl = preferences.getString("logouturl", "0");
		loginurl = preferences.getString("loginurl", "0");
		homeurl = preferences.getString("homeurl", "0");
		shoolName = preferences.getString("shoolName", "0");
		registurl = preferences.getString("registurl", "0");
		if (!name.equals("defaultname")) {

			school_text.setText(shoolName);
			username.setText(name);
			pwd.setText(pwds);
			// A stored check of "0" means student and anything else means teacher, matching
			// checkedRadio.
			if (check.equals("0")) {
				student.setChecked(true);
			} else {
				teacher.setChecked(true);
			}
			// Auto-login runs here, before the role listener below is attached, so restoring the
			// teacher radio does not hide zc_btn through that listener.
			initLogin();

		}
		zc_btn = (TextView) findViewById(R.id.zc_btn);
		RadioGroup mRadioGroup = (RadioGroup) findViewById(R.id.RadioGroup01);

		mRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					// 此函数的第二个参数即为按钮的ID取值
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// The register link is shown only while the student role is selected.
						if (checkedId == R.id.student) {
							zc_btn.setVisibility(View.VISIBLE);
						} else {
							zc_btn.setVisibility(View.GONE);
						}

					}
				});
		zc_btn.setOnClickListener(this);
		select.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.select:
			// 选择学校跳转
			Intent intent2 = new Intent(LoginActivity.this,
					SchoolListActivity.class);
			// Request code 1 is sent, but onActivityResult switches on the result code instead.
			// The child must finish with result code 1 for its school data to be used.
			startActivityForResult(intent2, 1);
			break;
		case R.id.btn_login:
			initLogin();

			break;
		case R.id.zc_btn:
			SharedPreferences.Editor editor = preferences.edit();
			// The stored cookie is reset to "0" before registration, whether or not a school has
			// been chosen.
			editor.putString("cookie", "0");
			editor.commit();
			// registurl is "0" when nothing was saved or chosen, so the user is asked to pick a
			// school first.
			if (registurl.equals("0") || registurl.equals("")) {
				Toast.makeText(LoginActivity.this, "请选择学校", Toast.LENGTH_SHORT)
						.show();
			} else {
				Intent intent = new Intent(LoginActivity.this,
						MainActivity.class);
				intent.putExtra("url", registurl);
				intent.putExtra("type", "1");
				startActivity(intent);
			}

			break;

		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {

		case 1:
			// Without data, the school values loaded earlier are kept.
			if (data != null) {

				shoolName = data.getStringExtra("name");
				loginurl = data.getStringExtra("loginurl");
				logouturl = data.getStringExtra("logouturl");
				homeurl = data.getStringExtra("homeurl");
				registurl = data.getStringExtra("registurl");
				school_text.setText(shoolName);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 返回radio选中码
	 */
	public int checkedRadio() {
		// Maps the radio state to the role code saved as check: 0 for student, 1 for anything
		// else.
		int check = 0;
		if (student.isChecked()) {
			check = 0;
		} else {
			check = 1;
		}
		return check;
	}

	public void initLogin() {
		un = username.getText().toString().trim();
		password = pwd.getText().toString().trim();

		// Values are trimmed first, so an entry of only spaces counts as empty.
		if (un.equals("")) {

			Toast.makeText(LoginActivity.this, "账号不能为空！", Toast.LENGTH_SHORT)
					.show();
		} else if (password.equals("")) {
			Toast.makeText(LoginActivity.this, "密码不能为空！", Toast.LENGTH_SHORT)
					.show();
		} else {
			// 发起请求，如果http请求如果成功，记住账号密码，同时跳转页面，存储cookie
			DialogUtil.showRequestDialog(LoginActivity.this, "正在登录...");
			// The worker in getPost reads the un and password fields set just above, not its own
			// parameters.
			getPost(un, password);
		}

	}

	/**
	 * post提交
	 * 
	 * @param name
	 *            表单参数名字
	 * @param pwd
	 *            表单参数密码
	 */
	public void getPost(String name, String pwd) {
		new Thread(new Runnable() {
			// 开启多线程
			@Override
			public void run() {
				String content = "";
				// checkedRadio reads the radio button from this worker thread.
				if (checkedRadio() == 0) {

					// For students, the body returned by the school's login URL is itself the
					// status code, such as "0" for success or "4" for a school and account
					// mismatch.
					content = HttpUtil.login(loginurl, un, password);
				} else {

					content = HttpUtil.loginTeacher(
							"http://elearning.school.example/staff/login/page",
							un, password);
					// The teacher login returns a page rather than a code. Any non-null reply
					// therefore counts as success ("0"), and null is left to fail parsing below.
					if (content != null) {
						content = "0";
					}
				}

				try {
					// This delays closing the dialog by three seconds after the request finishes.
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				DialogUtil.closeRequestDialog();
				Message msg = new Message();

				// An empty body from a student login becomes code 3, which the handler treats the
				// same as success.
				if ("".equals(content)) {
					content = "3";

				}
				try {
					// Examples: "0" gives 0, and null or "error" throws and becomes 2. A code with
					// no case in the handler, such as 1, closes the dialog and shows nothing.
					msg.what = Integer.parseInt(content);
				} catch (NumberFormatException e) {
					// 请求失败（null）或返回的不是状态码，按登录失败处理
					msg.what = 2;
				}

				myHandler.sendMessage(msg);

			}
		}).start();

	}

	/**
	 * Created as a field while the activity is constructed, so it is bound to the main thread's
	 * looper. That lets handleMessage touch views and start activities.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				List<Cookie> cookies = HttpUtil.cookies;
				// Only the first cookie is kept, as name=value; with no cookies the stored value
				// is "0".
				String cookie = cookies == null || cookies.isEmpty() ? "0"
						: cookies.get(0).getName() + "="
						+ cookies.get(0).getValue();
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("name", un);
				editor.putString("pwd", password);
				// check is saved so the next start restores the role radio and auto-logs in the
				// same way.
				editor.putString("check", "" + checkedRadio());
				editor.putString("cookie", cookie);
				editor.putString("logouturl", logouturl);
				editor.putString("loginurl", loginurl);
				editor.putString("homeurl", homeurl);
				editor.putString("registurl", registurl);
				editor.putString("shoolName", shoolName);
				editor.commit();
				// 开启信鸽推送
				XGPushManager.registerPush(LoginActivity.this, "*");
				XGPushManager.registerPush(LoginActivity.this, un);
				startService(new Intent(LoginActivity.this, XEService.class));
				Intent intent = new Intent(LoginActivity.this,
						MainActivity.class);
				// Students go to the school's home URL with the logout and login URLs passed
				// along; teachers get type "1" and a fixed staff page.
				if (checkedRadio() == 0) {
					intent.putExtra("type", "0");
					intent.putExtra("url", homeurl);
					intent.putExtra("logouturl", logouturl);
					intent.putExtra("loginurl", loginurl);
				} else {
					intent.putExtra("type", "1");
					intent.putExtra("url",
							"http://elearning.school.example/staff/assistant/index");
				}

				startActivity(intent);
				// Finishing removes the login screen from the back stack.
				finish();
				break;
			case 2:
				Toast.makeText(LoginActivity.this, "登录失败！", Toast.LENGTH_SHORT)
						.show();
				break;

			case 3:
				// Same steps as code 0, reached when a student login returned an empty body.
				List<Cookie> cookies2 = HttpUtil.cookies;
				String cookie2 = cookies2 == null || cookies2.isEmpty() ? "0"
						: cookies2.get(0).getName() + "="
						+ cookies2.get(0).getValue();
				SharedPreferences.Editor editor2 = preferences.edit();
				editor2.putString("name", un);
				editor2.putString("pwd", password);
				editor2.putString("check", "" + checkedRadio());
				editor2.putString("cookie", cookie2);
				editor2.putString("logouturl", logouturl);
				editor2.putString("loginurl", loginurl);
				editor2.putString("homeurl", homeurl);
				editor2.putString("registurl", registurl);
				editor2.putString("shoolName", shoolName);
				editor2.commit();
				// 开启信鸽推送
				XGPushManager.registerPush(LoginActivity.this, "*");
				XGPushManager.registerPush(LoginActivity.this, un);
				startService(new Intent(LoginActivity.this, XEService.class));
				Intent intent2 = new Intent(LoginActivity.this,
						MainActivity.class);
				if (checkedRadio() == 0) {
					intent2.putExtra("type", "0");
					intent2.putExtra("url", homeurl);
					intent2.putExtra("logouturl", logouturl);
					intent2.putExtra("loginurl", loginurl);
				} else {
					intent2.putExtra("type", "1");
					intent2.putExtra("url",
							"http://elearning.school.example/staff/assistant/index");
				}

				startActivity(intent2);
				finish();
				break;
			case 4:
				Toast.makeText(LoginActivity.this, "学校与帐号不匹配！",
						Toast.LENGTH_SHORT).show();
				break;
			}

			super.handleMessage(msg);
		}
	};

}
