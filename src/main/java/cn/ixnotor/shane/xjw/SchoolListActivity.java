/*
 * Downloads a JSON list of schools on a background thread, shows their names in a ListView and
 * hands the tapped school's URLs back to the caller as a result. The worker posts to MyHandler
 * with what=1 carrying the parsed list, or what=2 after a JSON error. The handler runs on the main
 * thread: it stores the list, builds the adapter and closes the loading dialog opened in onCreate.
 * Item clicks read the stored list, so they rely on the handler having set it first.
 */
package cn.ixnotor.shane.xjw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixnotor.shane.xjw.dialog.DialogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolListActivity extends Activity implements View.OnClickListener {
	private ListView listview;
	/**
	 * Built during construction on the main thread, so its messages run on the main looper; a weak
	 * reference lets a late message find no activity and do nothing.
	 */
	private MyHandler handler = new MyHandler(this);
	private ArrayList<Map<String, Object>> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview);
		TextView back = (TextView) findViewById(R.id.back);
		listview = (ListView) findViewById(R.id.list);
		back.setOnClickListener(this);
		// The thread may finish early, but its message is queued on the main looper and handled
		// only after onCreate returns, so the dialog is always shown before it is closed.
		new Thread(run).start();
		DialogUtil.showRequestDialog(this, "正在加载...");
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes list directly, which matches the rows because the adapter
				// was built from that same list.
				String name = list.get(position).get("name").toString();
				String logouturl = list.get(position).get("logouturl")
						.toString();
				String loginurl = list.get(position).get("loginurl").toString();
				String homeurl = list.get(position).get("homeurl").toString();
				String registurl = list.get(position).get("registurl")
						.toString();
				Intent intent = new Intent(SchoolListActivity.this,
						LoginActivity.class);
				intent.putExtra("name", name);
				intent.putExtra("loginurl", loginurl);
				intent.putExtra("logouturl", logouturl);
				intent.putExtra("homeurl", homeurl);
				intent.putExtra("registurl", registurl);
				// Result code 1 carries all five values of the chosen school.
				setResult(1, intent);
				finish();
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 从网络获取json解析
	 */
	private Runnable run = new Runnable() {
		public void run() {
			ArrayList<Map<String, Object>> listArray = new ArrayList<Map<String, Object>>();
			String json = HttpUtil
					.loadJSON("https://config.schools.example/config/xjw-app.json");
			try {
				// Expects {"data":[{...}]} where each entry has id, name, loginurl, logouturl,
				// homeurl and registurl. One missing key throws and discards the whole list. An
				// empty array gives an empty list, which is sent as a success.
				JSONArray jsondata = new JSONObject(json).getJSONArray("data");
				for (int i = 0; i < jsondata.length(); i++) {
					JSONObject jsonObject = jsondata.getJSONObject(i);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("id", jsonObject.getString("id"));
					map.put("name", jsonObject.getString("name"));
					map.put("loginurl", jsonObject.getString("loginurl"));
					map.put("logouturl", jsonObject.getString("logouturl"));
					map.put("homeurl", jsonObject.getString("homeurl"));
					map.put("registurl", jsonObject.getString("registurl"));
					listArray.add(map);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				listArray = null;
			}

			// what=1 carries the list as obj; what=2 marks failure and carries nothing.
			if (listArray != null)
				handler.sendMessage(handler.obtainMessage(1, listArray));
			else
				handler.sendEmptyMessage(2);
		}

	};

	private class MyHandler extends Handler {
		private WeakReference<Context> reference;

		public MyHandler(Context context) {
			reference = new WeakReference<Context>(context);
		}

		@Override
		public void handleMessage(Message msg) {
			SchoolListActivity activity = (SchoolListActivity) reference.get();
			if (activity != null) {
				switch (msg.what) {
				case 1:
					ArrayList<Map<String, Object>> response = (ArrayList<Map<String, Object>>) msg.obj;
					if (response != null) {
						list = response;
						SimpleAdapter adapter = new SimpleAdapter(
								SchoolListActivity.this, response,
								R.layout.list_item, new String[] { "name" },
								new int[] { R.id.name });
						listview.setAdapter(adapter);
						DialogUtil.closeRequestDialog();
					} else {
						DialogUtil.closeRequestDialog();
						Toast.makeText(activity, "学校拉取失败", Toast.LENGTH_SHORT)
								.show();
					}
					break;
				// Handles what=2 and any other code with the same failure toast.
				default:
					DialogUtil.closeRequestDialog();
					Toast.makeText(activity, "学校拉取失败", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	}
}
