/*
 * Stand-in for the WeChat SDK's sign-in request, which no reachable registry
 * serves under this package: the fields that the app fills.
 */
package com.tencent.mm.sdk.modelmsg;

public class SendAuth {
	public static class Req {
		public String scope;
		public String state;
	}
}
