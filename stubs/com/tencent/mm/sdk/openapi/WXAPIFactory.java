/*
 * Stand-in for the WeChat SDK's factory, which no reachable registry serves
 * under this package. Its API asks the PackageManager for the WeChat app and
 * hands a sign-in request to that app with an Intent.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {
	private static final String WECHAT_PACKAGE = "com.tencent.mm";

	public static IWXAPI createWXAPI(final Context context, final String appId) {
		return new IWXAPI() {
			private String registeredAppId = appId;

			@Override
			public boolean registerApp(String id) {
				registeredAppId = id;
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			@Override
			public boolean sendReq(SendAuth.Req req) {
				Intent intent = new Intent(WECHAT_PACKAGE + ".SEND_AUTH")
						.setPackage(WECHAT_PACKAGE)
						.putExtra("appId", registeredAppId)
						.putExtra("scope", req.scope)
						.putExtra("state", req.state)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				return true;
			}
		};
	}
}
