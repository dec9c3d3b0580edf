/*
 * Opens the mall site in a WebView by POSTing the stored account code and password to the mobile
 * login address, then lets the site navigate on its own. The title bar follows the page title, and
 * a progress dialog is shown from each page start to its finish. A load error replaces the page
 * with an inline warning page. The Back key steps back through the WebView history. It opens
 * HomeActivity with the forward2Maintan extra when the front page is showing or there is no
 * history, and the on-screen back button opens HomeActivity the same way.
 */
package com.ixmetia.battery.tianneng.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.ixmetia.battery.tianneng.R;
import com.ixmetia.battery.tianneng.util.ConstantUtil;
import com.ixmetia.battery.tianneng.util.DialogUtil;

import java.net.URLEncoder;

public class MallWebActivity extends BaseActivity {
	/**
	 * WebView控件
	 */
	private WebView webView;
	private String Url;
	private String MallUrl;
	private String MainUrl;
	private String errorHtml = "";
	/**
     * 返回按钮
     */
	private Button backBtn;
	private TextView titlemall_id;
	private String img = "file:///android_asset/chuitou.png";
	private String userCode;
	private String userPwd;

	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_mall);
		// MainUrl is only used by dispatchKeyEvent to tell whether the front page is showing.
		MallUrl = SAL_URL + "appnt/mobilelogin";// 原启动链接
		MainUrl = SAL_URL + "appnt/front";      //主页链接
		// The image is an absolute asset URL, so the page still finds it when loaded with an empty
		// base URL.
		errorHtml = "<html><body><img src='" + img + "' />"
				+ "<div style='font-weight:bold;font-size:18pt;margin-left:80px;'>请检查网络!</div></body></html>";
		
		/**
	     * 网络请求参数-----用户账户
	     */
		SharedPreferences sharedPreferences=getSharedPreferences("tianneng",  
			    Context.MODE_PRIVATE); 
		// With no stored login both values are empty strings, and the POST is still sent with
		// empty fields.
		userCode = sharedPreferences.getString("usercode", "");
		/**
	     * 网络请求参数-----用户密码
	     */
		userPwd = sharedPreferences.getString("userpwd", "");
		
		// 账户和密码放在POST请求体中，不放进链接
		Url = MallUrl;
		// Each value is URL-encoded so that separators inside it cannot break the form body; for
		// example userCode "a b&c" becomes "userCode=a+b%26c&userPwd=...".
		String postData = "userCode="+URLEncoder.encode(userCode)+"&userPwd="+URLEncoder.encode(userPwd);
		titlemall_id=(TextView) findViewById(R.id.titlemall_id);
		backBtn=(Button) findViewById(R.id.mallback_btn);
		backBtn.setOnClickListener(this);
		webView = (WebView) findViewById(R.id.mallweb_info);
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				Log.i("ANDROID_TITLE","TITLE="+title);
				// An empty page title falls back to the fixed mall caption.
				if (ConstantUtil.isEmpty(title)) {
					titlemall_id.setText("示例品牌-商城");
				}else {
					titlemall_id.setText(title);
				}
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
		    public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Pairs with onPageStarted; each page load shows the dialog once and dismisses it
				// once.
				DialogUtil.dismissProgressDialog();
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				DialogUtil.showProgressDialog(MallWebActivity.this);
			}
			public WebResourceResponse shouldInterceptRequest(WebView view,
					String url) {
				// Returning null lets the WebView fetch every resource itself.
				return null;
			}

			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Cancelling stops the load of any page whose certificate check fails.
				handler.cancel();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);

				String mimeType = "text/html";
				String encoding = "utf-8";
				// Replaces the failing page with errorHtml, using the errorHtml built in onCreate.
				webView.loadDataWithBaseURL("", errorHtml, mimeType, encoding,"");
				
				// errorHtml变量是一个html失败页面
			}
		});
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// JavaScript and the no-cache mode must be set before this first load so they apply to the
		// login page.
		webView.postUrl(Url, postData.getBytes());
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.mallback_btn:
			// This activity is not finished, so it stays in the back stack under HomeActivity.
			Intent myIntent = new Intent(this, HomeActivity.class);
			myIntent.putExtra("forward2Maintan", "true");
			startActivity(myIntent);
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// getUrl may be null before any page loads; equalsIgnoreCase then returns false, and the
		// history branch is used.
		if (MainUrl.equalsIgnoreCase(webView.getUrl())) {//判断当前页面是否是主页
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
				Intent myIntent = new Intent(MallWebActivity.this, HomeActivity.class);
				myIntent.putExtra("forward2Maintan", "true");
				startActivity(myIntent);
			}
		}else{			
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
					// 按下和抬起各来一次，只在按下时后退一页
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						webView.goBack();
					}
					// Returning true consumes both the press and the release, so the activity's
					// own back handling never sees them while history remains.
					return true;
			}else {
				//当系统返回键按下之后，跳转到主页
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {  
					//跳转到主页  
					Intent myIntent = new Intent(MallWebActivity.this, HomeActivity.class);
					myIntent.putExtra("forward2Maintan", "true");
					startActivity(myIntent);
				}
			}
		}
		// Events not consumed above, including the Back key after HomeActivity is started, still
		// reach the activity's default handling.
		return super.dispatchKeyEvent(event);
	}
}
