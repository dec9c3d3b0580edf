// Stand-in for the WeChat SDK's factory (com.tencent.mm.sdk.openapi.WXAPIFactory) and the WeChat app
// it talks to. sendReq(SendAuth.Req) answers as WeChat does after the user agrees: it starts the
// app's <package>.wxapi.WXEntryActivity with the response in the intent, and handleIntent there
// rebuilds the SendAuth.Resp and hands it to onResp. The auth code is "wxcode-" plus an id made once
// and kept in the app's preferences ("wx_stub", key "installation_id"), so it is the same for one
// installation; the stub server exchanges it for openid "wx-" plus that id.
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.UUID;

public class WXAPIFactory {

	private static final String EXTRA_ERR_CODE = "wxstub_err_code";
	private static final String EXTRA_CODE = "wxstub_code";
	private static final String EXTRA_STATE = "wxstub_state";

	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {

			public boolean registerApp(String appId) {
				return true;
			}

			public boolean sendReq(BaseReq req) {
				if (!(req instanceof SendAuth.Req)) {
					return false;
				}
				SharedPreferences preferences = context.getSharedPreferences("wx_stub", Context.MODE_PRIVATE);
				String id = preferences.getString("installation_id", null);
				if (id == null) {
					id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
					preferences.edit().putString("installation_id", id).commit();
				}
				String pkg = context.getPackageName();
				Intent intent = new Intent();
				intent.setComponent(new ComponentName(pkg, pkg + ".wxapi.WXEntryActivity"));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
				intent.putExtra(EXTRA_CODE, "wxcode-" + id);
				intent.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
				context.startActivity(intent);
				return true;
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
					return false;
				}
				SendAuth.Resp resp = new SendAuth.Resp();
				resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
				resp.code = intent.getStringExtra(EXTRA_CODE);
				resp.state = intent.getStringExtra(EXTRA_STATE);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
