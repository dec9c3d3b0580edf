/*
 * Order page shown in a WebView. onCreate builds a form body from the stored user code and
 * password and POSTs it to the order URL. The WebViewClient shows a progress dialog while a page
 * loads, cancels pages with certificate errors, and replaces a failed page with a local HTML
 * notice. The back button and the back key first walk back through the WebView history and close
 * the screen only when there is nothing to go back to.
 */
package com.ixmetia.battery.tianneng.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.ixmetia.battery.tianneng.R;
import com.ixmetia.battery.tianneng.util.DialogUtil;

import java.net.URLEncoder;

public class MyOrderActivity extends BaseActivity{
	private WebView webView;
	private String userCode, userPwd,Url,OrderUrl;
	private Button backBtn;
	private String errorHtml = "";
	private String img = "file:///android_asset/chuitou.png";
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		//失败的停页面(图片地址和错误文字)
		errorHtml = "<html><body><img src='" + img
				+ "' /><div style='font-weight:bold;font-size:18pt;margin-left:80px;'>请检查网络!</div></body></html>";
		SharedPreferences pref = getSharedPreferences("tianneng", Context.MODE_PRIVATE);
		userCode = pref.getString("usercode", "");
		userPwd = pref.getString("userpwd", "");
		OrderUrl=SAL_URL+"appnt/app_readorder";
		// 账户和密码放在POST请求体中，不放进链接
		Url=OrderUrl;
		// URLEncoder.encode with one argument uses the platform default charset. Encoding keeps
		// characters such as & or = in the code or password from splitting the form fields.
		String postData="userCode="+URLEncoder.encode(userCode)+"&userPwd="+URLEncoder.encode(userPwd);
		backBtn = (Button) findViewById(R.id.orderback_btn);
		backBtn.setOnClickListener(this); 
		
		webView=(WebView) findViewById(R.id.myorder_info);
		webView.setWebViewClient(new WebViewClient() {
			
			// 页面加载完成
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				DialogUtil.dismissProgressDialog();
			}

			// 页面开始加载
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				DialogUtil.showProgressDialog(MyOrderActivity.this);
			}

			// 网页加载过程中一直回调这个函数,不拦截任何请求
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view,
					String url) {
				return null;
			}

			// 证书错误时取消加载
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler,
					SslError error) {
				handler.cancel();
			}

			// 加载失败
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				String mimeType = "text/html";
				String encoding = "utf-8";
				// The notice is loaded into the same WebView, so it replaces the failed page, and
				// its image path points into the app's assets.
				webView.loadDataWithBaseURL("", errorHtml, mimeType,
						encoding, "");
			}
		});
		WebSettings webSettings=webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// LOAD_NO_CACHE makes each visit fetch the order data from the server again.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// postUrl sends postData as the request body. URLEncoder output is plain ASCII, so
		// getBytes gives the same bytes under any default charset.
		webView.postUrl(Url, postData.getBytes());
		
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
            		
		case R.id.orderback_btn:{
			// The on-screen back button mirrors onKeyDown: it goes back in history first and
			// finishes only at the first page.
			if (webView.canGoBack()) {
				webView.goBack(); 
			}else {
				this.finish();
			}
			break;
		}

		default:
			break;
		}
	}
	@Override
	 public boolean onKeyDown(int keyCode,KeyEvent event){
	    	// The key is consumed when there is history to go back to; otherwise finish() runs and
	    	// the event still reaches super.
	    	if((keyCode==KeyEvent.KEYCODE_BACK)&&webView.canGoBack()){
	    		webView.goBack();
	    		return true;
	    	}else if(keyCode==KeyEvent.KEYCODE_BACK){
	    		this.finish();
			}
	    	return super.onKeyDown(keyCode, event);
	    }

}
