/*
 * Shows one of three web pages in a WebView, picked by two boolean intent extras: the help guide,
 * the product list, or by default the registration info page. The WebViewClient shows the shared
 * progress dialog while a page loads and dismisses it when loading finishes. On a load error it
 * swaps in a local HTML snippet that uses a bundled asset image. The back button and the hardware
 * back key both step back through WebView history before they finish the activity.
 */
package com.ixmetia.battery.tianneng.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.ixmetia.battery.tianneng.R;
import com.ixmetia.battery.tianneng.util.DialogUtil;

/**
 * 显示使用指南或产品介绍网页的页面
 * 
 */
public class WebInfoDisplayActivity extends BaseActivity {

	private String registerUrl;
	private String helpUrl;
	private String productUrl;
	private WebView webView;
	private Button backBtn;
	private boolean fromHelpPage = false;
	private boolean fromProductPage = false;
	/**
	 * Filled in onCreate from img and shown in place of any page that fails to load.
	 */
	private String errorHtml = "";
	private String img = "file:///android_asset/chuitou.png";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_info);
		errorHtml = "<html><body><img src='"+img+"' /><div style='font-weight:bold;font-size:18pt;margin-left:80px;'>请检查网络!</div></body></html>";
		// registerUrl and helpUrl share the base_url resource, while productUrl is built from the
		// separate url resource plus an endpoint name.
		registerUrl = getResources().getString(R.string.base_url) + "help/" + "register_info.html";
		helpUrl = getResources().getString(R.string.base_url) + "help/" + "index.html";
		productUrl = getResources().getString(R.string.url) + "getProducts";
		fromHelpPage = getIntent().getBooleanExtra("from_help_page", false);
		fromProductPage = getIntent().getBooleanExtra("from_products_page", false);

		TextView titleView = (TextView) findViewById(R.id.select_area);
		// When both flags are set, the help page wins. When neither is set, the title is unchanged
		// and the registration agreement is loaded.
		if (fromHelpPage) {
			titleView.setText("使用指南");
		} else if (fromProductPage) {
			titleView.setText("产品介绍");
		}

		backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		webView = (WebView) findViewById(R.id.web_info);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				DialogUtil.dismissProgressDialog();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				DialogUtil.showProgressDialog(WebInfoDisplayActivity.this);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				String mimeType = "text/html";
				String encoding = "utf-8";
				// The error page goes into the same view and needs no network; empty base and
				// history URLs are passed.
				webView.loadDataWithBaseURL("", errorHtml, mimeType, encoding, "");
			}
		});
		// Picks the same page as the title logic: both flags true gives helpUrl, only
		// fromProductPage gives productUrl, neither gives registerUrl.
		if (fromHelpPage || !fromProductPage) {
			webView.loadUrl(fromHelpPage ? helpUrl : registerUrl);
		} else if (fromProductPage) {
			webView.loadUrl(productUrl);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_btn:
			// Finishes only when there is no more history, the same rule onKeyDown applies.
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// When there is history, the back key steps back and consumes the event. Otherwise the
		// back key finishes the activity; other keys keep their default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			result = true;
		} else {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
			}
			// Runs for the back key too, after finish(), so the default handling still runs and
			// its result is returned.
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

}
