/*
 * Receives WeChat SDK callbacks through handleIntent and finishes itself after either callback.
 * Only a successful sign-in authorisation sends its code on to LoginActivity; requests,
 * cancellations and errors just close the screen.
 */
package com.ixmetia.battery.tianneng.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixmetia.battery.tianneng.activity.LoginActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信回调：授权成功后把 code 交给 LoginActivity（它在 onCreate 中读取 "code"）。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	/**
	 * 与 LoginActivity 的 WXAPPID 相同
	 */
	private static final String WXAPPID = "YOUR_WX_APP_ID";

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, WXAPPID, true);
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
			Intent intent = new Intent(this, LoginActivity.class);
			// With CLEAR_TOP alone, a standard-mode LoginActivity already in the task is finished
			// and recreated, so the code arrives in onCreate.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("code", ((SendAuth.Resp) resp).code);
			startActivity(intent);
		}
		finish();
	}
}
