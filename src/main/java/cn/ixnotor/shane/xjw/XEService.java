/*
 * Keeps the account saved in the private "user" preferences bound for push on every start command,
 * and returns START_STICKY so the system restarts the service after killing it.
 */
package cn.ixnotor.shane.xjw;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tencent.android.tpush.XGPushManager;

/**
 * 保持已保存帐号的信鸽推送绑定
 */
public class XEService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// With no saved account the service binds "defaultname", which is also the value that
		// logging out writes back to "name".
		String name = getSharedPreferences("user", MODE_PRIVATE).getString(
				"name", "defaultname");
		XGPushManager.registerPush(this, name);
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
