/*
 * Opens the tracking page for one waybill in an in-app WebView, building the query from the "type"
 * and "postid" extras.
 */
package com.ixmetia.battery.tianneng.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixmetia.battery.tianneng.R;

/**
 * 物流跟踪：在 WebView 中打开该运单（"type" 物流公司，"postid" 运单号）的跟踪页面。
 */
public class LogisticsTrackingInfoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logistics_tracking_info);
		findViewById(R.id.back_btn).setOnClickListener(this);
		WebView webView = (WebView) findViewById(R.id.tracking_webview);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// an external browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(BASE_URL + "track?type=" + getIntent().getStringExtra("type") + "&postid="
				+ getIntent().getStringExtra("postid"));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			setGo("out");
			break;
		}
	}
}
