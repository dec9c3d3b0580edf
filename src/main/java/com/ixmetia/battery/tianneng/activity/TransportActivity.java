/*
 * Shows one shared pull-to-refresh list of battery transport records that switches between up to
 * four tabs, with the request and the adapter chosen by the tab and by whether the logged-in user
 * has an organisation id. Each request runs on a new thread through a static DeviceInfoManager
 * call that is given mHandler. The reply comes back as a Message whose what code picks a case in
 * mHandler; that case fills an adapter, dismisses the progress dialog and sets the adapter on the
 * list. tabStr, currentPage and isPullRefresh are shared by onClick, the pull listener,
 * onActivityResult and mHandler: a tab click or a search sets the page back to 1, while a pull-up
 * raises it by one and sets isPullRefresh so the next reply is appended instead of replacing the
 * list. Child screens are opened from handler cases and report back through the result codes read
 * in onActivityResult.
 */
package com.ixmetia.battery.tianneng.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmetia.battery.tianneng.R;
import com.ixmetia.battery.tianneng.adapter.BatteryHadReceived1Adapter;
import com.ixmetia.battery.tianneng.adapter.BatteryHadReceived2Adapter;
import com.ixmetia.battery.tianneng.adapter.BatteryHadSend2Adapter;
import com.ixmetia.battery.tianneng.adapter.BatteryHadSendAdapter;
import com.ixmetia.battery.tianneng.adapter.ReturnFactoryAdapter;
import com.ixmetia.battery.tianneng.adapter.ReturnFactoryAdapter2;
import com.ixmetia.battery.tianneng.adapter.ReturnFactorySignAdapter;
import com.ixmetia.battery.tianneng.adapter.WaitForPayAdapter;
import com.ixmetia.battery.tianneng.aplication.StarApplication;
import com.ixmetia.battery.tianneng.barcodescaner.CaptureActivity;
import com.ixmetia.battery.tianneng.bean.OrgInfo;
import com.ixmetia.battery.tianneng.bean.PrePayBean;
import com.ixmetia.battery.tianneng.bean.PrePayBeanListe;
import com.ixmetia.battery.tianneng.bean.StarUserInfo;
import com.ixmetia.battery.tianneng.bean.TransportDetailBean;
import com.ixmetia.battery.tianneng.http.DeviceInfoManager;
import com.ixmetia.battery.tianneng.listview.PullToRefreshBase;
import com.ixmetia.battery.tianneng.listview.PullToRefreshListView;
import com.ixmetia.battery.tianneng.util.DialogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Throughout this class a user counts as having an organisation when the org id is not null, not
 * empty and not the text "null". The first two tests read the userInfo field; the third reads
 * application.getUserInfo() again. Users without an organisation are queried by user code, users
 * with one by org id, and each tab sends a different request for each kind.
 */
@SuppressLint("NewApi")
@TargetApi(11)
public class TransportActivity extends BaseActivity{
	private Button backBtn ;
	/**
	 * Set to PULL_FROM_END in onCreate, so the only refresh gesture is pulling up at the end of
	 * the list to load the next page.
	 */
	private PullToRefreshListView pullToRefreshListView ;
	/**
	 * Shown in place of listView by a list case when both the adapter's current list and the newly
	 * received page are empty.
	 */
	private TextView noDataHintTextView ;
	/**
	 * The ListView inside pullToRefreshListView. Every list case in mHandler calls setAdapter on
	 * it, so it shows the adapter of whichever reply was handled last.
	 */
	private ListView listView ;
	
	private Button returnFactoryBtn ;//返厂中的按钮
	/**
	 * Selects tab 2. onCreate hides it for users without an organisation.
	 */
	private Button returnFactorySendBtn ;//返厂发送中的按钮
	/**
	 * Selects tab 3. onCreate hides it for users with an organisation.
	 */
	private Button waitForSignBtn ;//待签收中的按钮
	/**
	 * Selects tab 4. onCreate hides it for both user kinds, and nothing in this class shows it
	 * again.
	 */
	private Button doneSignBtn ;//已签收中的按钮
	
	/**
	 * Each tab has a layout that wraps its button and an image. The selected tab's layout gets a
	 * minimum width of four fifths of the screen and a border, and its image is shown. The other
	 * visible tab's layout shrinks to a 30-pixel minimum width.
	 */
	private LinearLayout returnFactoryLayout ;
	private ImageView returnFactoryImg ;
	
	private LinearLayout waitForSignLayout ;
	private ImageView waitForSignImg ;
	
	private ImageView returnFactorySendImg ;
	private LinearLayout returnFactorySendLayout ;
	
	/**
	 * Underline bars: cursorleft marks tab 1, and cursorright marks tabs 2 and 3. Each is sized to
	 * four fifths of the display width when it is shown.
	 */
	private Button cursorleft ;
	private Button cursorright ;
	
		
	/*******************适配器****************************/
	
	private ReturnFactoryAdapter returnFactoryAdapter ;//返厂按钮中的适配器
	/**
	 * Serves tab 1 for users with an organisation. It is created in onCreate, on a tab-1 click or
	 * by case 210, and each time with a blank entry at position 0. onActivityResult and case 2003
	 * write barcode results into this adapter.
	 */
	private ReturnFactoryAdapter2 returnFactoryAdapter2 ;//发出去的故障电池
	
	/**
	 * Filled by case 410. On every non-append reply it is rebuilt with a blank first entry and the
	 * current searchUserName.
	 */
	private WaitForPayAdapter waitForPayAdapter ;//待补贴
	
	/**
	 * Filled by case 623, which keeps a blank entry at position 0. Result code 601 writes the
	 * scanned barcode onto that entry.
	 */
	private BatteryHadSendAdapter batteryHadSendAdapter ;//待签收的
	/**
	 * Filled by case 709. Its list gets no leading blank entry.
	 */
	private BatteryHadSend2Adapter batteryHadSend2Adapter ;//待签收的
	
	
	/**
	 * Filled by case 924. Its list gets no leading blank entry.
	 */
	private BatteryHadReceived1Adapter batteryHadReceived1Adapter ; //等待电厂签收的适配器
	/**
	 * Filled by case 824. Its list gets no leading blank entry.
	 */
	private BatteryHadReceived2Adapter batteryHadReceived2Adapter ; //已签收的补贴电池
	/**
	 * Filled by case 310. This adapter gets neither a blank entry nor mHandler.
	 */
	private ReturnFactorySignAdapter returnFactorySignAdapter; //返厂已签收电池的适配器
	
	//下拉状态  true表示下拉，false表示上拉
	private boolean isPullRefresh = false ;
	
	/**
	 * Read only by the pull listener, to choose which request to repeat for the next page. onClick
	 * sets it.
	 */
	private String tabStr = "1" ; //这是顶部tab的字符串，1即表示“返厂的故障电池”、2即表示“售后返厂”，3表示“待签收的补贴电池”、4即表示“已签收的补贴电池”
	
	
	//个人信息对象实例
	private StarUserInfo userInfo ;
	
	/**
	 * userInfo is taken from this object in onCreate and again in case 100. The org-id test also
	 * reads its user info directly.
	 */
	private StarApplication application ;//一次登录多次获取用户信息
	
	/**************获取最近的一个点url****************/
	private String queryNearByOrgUrl = BASE_URL + "querynearlyorg.do" ;
	
	/**********获取返厂故障电池的url****************/
	private String queryLogisticsFHUrl = BASE_URL + "queryLogisticsFH1.do" ;
	
	//获取发出去的故障电池
	private String queryLogisticsFH2Url = BASE_URL + "queryLogisticsFH2.do" ;
	
	/*****************对返回厂家点签收url************/
	private String queryReturnSignedUrl =  BASE_URL + "queryReturnSigned.do" ;
	
	
	/************电厂等待补贴的电池***************/
	private String queryWaitForPayUrl = BASE_URL + "queryWaitBp.do" ;
	
	/***********待签收的补贴电池**********************/
	private String queryNoBpSignUrl = BASE_URL + "queryNoBpSign.do" ;
	
	/**************已发出去的补贴电池*********************/
	private String querySendBatteryUrl = BASE_URL + "queryBpFh.do" ;
	
	/**********待电厂签收的补贴电池*********************/
	private String queryBpSigned1Url = BASE_URL + "queryBpSigned1.do" ;
	
	/**********已出厂家签收的补贴电池*********************/
	private String queryBpSigned2Url = BASE_URL + "queryBpSigned2.do" ;
	
	/********************电池补贴url****************************/
	private String bpQsUrl = BASE_URL + "BpQs.do" ;
	
	//listView中数据当前的页码
	private int currentPage = 1 ;
	
	
	//当搜索的时候获取搜索的用户名
	private String searchUserName ;
	
	
	/**
	 * Branches on resultCode alone; requestCode is never read, so each child screen is recognised
	 * only by the result code it sets. Codes 16 and 601 carry the scanned text in the "barcodeStr"
	 * extra.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The progress dialog is shown only when a request is sent, since its reply dismisses it.
		if(resultCode==400) {
			// Result code 400 repeats the tab-1 query by user code for the current page. It
			// neither tests the user kind nor resets currentPage.
			if(isNetWorkAvailable()) {
				DialogUtil.showProgressDialog(TransportActivity.this);
				new Thread(new Runnable() {
					@Override
					public void run() {
						// currentPage is read when run() executes, not when the thread is created.
						// The page that is sent is whatever the field holds at that moment, for
						// example 1 right after a reset.
						DeviceInfoManager.queryLogisticsFH(queryLogisticsFHUrl, mHandler, userInfo.getUserCode(),currentPage+"","10") ;
					}
				}).start();
			}
		}else if(resultCode==16) { //发出去的故障电池的扫描二维码页面请求后返回的数据的接收
			// Result code 16 comes with a barcode. For users with an organisation, the barcode is
			// stored in the adapter and on its blank first entry and shown at once. It is then
			// used to search page 1 of the sent faulty batteries.
			String barCodeStr = data.getStringExtra("barcodeStr") ;
			data.getStringExtra("flg") ;
			if(userInfo.getOrgId()!=null&&!userInfo.getOrgId().equals("")&&!application.getUserInfo().getOrgId().equals("null")){
				returnFactoryAdapter2.setBarCodeResult(barCodeStr);
				// get(0) relies on the blank entry that every fill of returnFactoryAdapter2 keeps
				// at position 0.
				TransportDetailBean t = returnFactoryAdapter2.getTransportDetailBeans().get(0) ;
				t.setTransportNum(barCodeStr);
				returnFactoryAdapter2.notifyDataSetChanged();
				
				if(userInfo.getOrgId()!=null&&!userInfo.getOrgId().equals("")&&!application.getUserInfo().getOrgId().equals("null")){
					if(isNetWorkAvailable()) {
						DialogUtil.showProgressDialog(this);
						// Set before start() so that the worker thread sends page 1. The reply
						// then replaces the list, because isPullRefresh is false outside a pull.
						currentPage = 1 ;// 搜索结果从第一页开始
						new Thread(new Runnable() {
							@Override
							public void run() {
								DeviceInfoManager.queryLogisticsFH2(queryLogisticsFH2Url, mHandler, userInfo.getOrgId(),currentPage+"","10",barCodeStr) ;
							}
						}).start();
					}
				}
				
				
			}
			
			
		}else if(resultCode==500) {//点击电池返厂中的按钮扫描二维码请求后返回的数据的接收
			// Result code 500 reloads the sent faulty batteries for the current page, with null
			// instead of a barcode and without a user-kind test.
			if(isNetWorkAvailable()) {
				DialogUtil.showProgressDialog(this);
				new Thread(new Runnable() {
					@Override
					public void run() {
						DeviceInfoManager.queryLogisticsFH2(queryLogisticsFH2Url, mHandler, userInfo.getOrgId(),currentPage+"","10",null) ;
					}
				}).start();
			}
		}else if(resultCode==900) { //搜索时的请求
			if(isNetWorkAvailable()) {//如果能连接上网络
				// Result code 900 is separate from handler message 900. This branch sends an empty
				// name, not searchUserName, and keeps currentPage.
				DialogUtil.showProgressDialog(this);
				new Thread(new Runnable() {
					@Override
					public void run() {
						DeviceInfoManager.queryWatiForPay(queryWaitForPayUrl, mHandler, userInfo.getOrgId(), currentPage+"", "10","");
					}
				}).start();
			}
		}else if(resultCode==601){ //获取待签收扫描二维码后返回的数据
			// Result code 601 writes the barcode onto the blank first entry of
			// batteryHadSendAdapter. Then, for users without an organisation only, it searches
			// page 1 of the subsidy batteries awaiting signature by that code.
			String barCodeStr = data.getStringExtra("barcodeStr") ;
			data.getStringExtra("flg") ;
			// Needs batteryHadSendAdapter to have been created by case 623 with its blank entry at
			// position 0.
			TransportDetailBean t = batteryHadSendAdapter.getTransportDetailBeans().get(0) ;
			t.setTransportNum(barCodeStr);
			batteryHadSendAdapter.notifyDataSetChanged();
			
			batteryHadSendAdapter.setBarCodeResult(barCodeStr);
			//请求数据
			if(userInfo.getOrgId()==null||userInfo.getOrgId().equals("")||application.getUserInfo().getOrgId().equals("null")){
				if(isNetWorkAvailable()) {
					DialogUtil.showProgressDialog(this);
					currentPage = 1 ;// 搜索结果从第一页开始
					new Thread(new Runnable() {
						@Override
						public void run() {
							DeviceInfoManager.queryNoBpSign(queryNoBpSignUrl, mHandler,userInfo.getUserCode(),currentPage+"","10",barCodeStr) ;//条形码查询
						}
					}).start();
				}
			}
		}
	}

	/**
	 * Both user kinds start on tab 1 with page 1. The first list is loaded here, and the dialog
	 * shown with its request is dismissed when the 200 or 210 result arrives.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transport);
		// application and userInfo must be set before any request or any org-id test, because all
		// of them read these fields.
		application = (StarApplication) getApplication();
		userInfo = application.getUserInfo();
		
		
		pullToRefreshListView = (PullToRefreshListView)findViewById(R.id.list_view);
		// Pull-up from the end is the only gesture, and onRefresh checks the mode again before
		// loading.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if(pullToRefreshListView.getMode()==PullToRefreshBase.Mode.PULL_FROM_END){ //上拉加载更多
					if(isNetWorkAvailable()){
						// Raised before the request so that the worker thread sends the next page
						// number. For example, 1 becomes 2 on the first pull-up after a tab click.
						currentPage+=1 ;
						// Marks the coming reply as a further page, so the list case appends it
						// and then scrolls to the last row.
						isPullRefresh = true ;
						// Each tab repeats the request that its tab click sends. Tab 1 uses
						// queryLogisticsFH or queryLogisticsFH2, tab 2 queryReturnSigned or
						// queryWatiForPay, tab 3 queryNoBpSign or queryBpFh, and tab 4
						// queryBpSigned1 or queryBpSigned2. In each pair the first is for users
						// without an organisation and the second for users with one.
						if(tabStr.equals("1")){ //星级电厂的返厂按钮
							if(userInfo.getOrgId()==null||userInfo.getOrgId().equals("")||application.getUserInfo().getOrgId().equals("null")) {//普通用户返厂
								if(isNetWorkAvailable()) {
									DialogUtil.showProgressDialog(TransportActivity.this);
									new Thread(new Runnable() {
										@Override
										public void run() {
											DeviceInfoManager.queryLogisticsFH(queryLogisticsFHUrl, mHandler, userInfo.getUserCode(),currentPage+"","10") ;
										}
									}).start();
								}
							}else {//星级电厂发出去的故障电池
								if(isNetWorkAvailable()) {
									DialogUtil.showProgressDialog(TransportActivity.this);
									new Thread(new Runnable() {
										@Override
										public void run() {
											// Passes null as the barcode, not a barcode searched
											// earlier.
											DeviceInfoManager.queryLogisticsFH2(queryLogisticsFH2Url, mHandler, userInfo.getOrgId(),currentPage+"","10",null) ;
										}
									}).start();
								}
							}
							
						}else if(tabStr.equals("2")) {//星级电厂的“等待补贴的电池”
							if(userInfo.getOrgId()==null||userInfo.getOrgId().equals("")||application.getUserInfo().getOrgId().equals("null")) {//普通用户返厂
								if(isNetWorkAvailable()) {
									DialogUtil.showProgressDialog(TransportActivity.this);
									new Thread(new Runnable() {
										@Override
										public void run() {
											DeviceInfoManager.queryReturnSigned(queryReturnSignedUrl, mHandler, userInfo.getUserCode(),currentPage+"","10") ;
										}
									}).start();
								}
								
							}else {
								if(isNetWorkAvailable()) {
									DialogUtil.showProgressDialog(TransportActivity.this);
									new Thread(new Runnable() {
										@Override
										public void run() {
											// Sends an empty name here, not searchUserName, even
											// when page 1 came from a name search through message
											// 900.
											DeviceInfoManager.queryWatiForPay(queryWaitForPayUrl, mHandler, userInfo.getOrgId(), currentPage+"", "10", "") ;
										}
									}).start();
								}
							}
							
						}else if(tabStr.equals("3")) {//星级电厂的“待签收”
							if(userInfo.getOrgId()==null||userInfo.getOrgId().equals("")||application.getUserInfo().getOrgId().equals("null")) {//普通用户返厂
								if(isNetWorkAvailable()) {
									DialogUtil.showProgressDialog(TransportActivity.this);
									new Thread(new Runnable() {
										@Override
										public void run() {
											DeviceInfoManager.queryNoBpSign(queryNoBpSignUrl, mHandler,  userInfo.getUserCode(),currentPage+"","10", null) ;
										}
									}).start();
								}
								
							}else {
								if(isNetWorkAvailable()) {
									DialogUtil.showProgressDialog(TransportActivity.this);
									new Thread(new Runnable() {
										@Override
										public void run() {
											DeviceInfoManager.queryBpFh(querySendBatteryUrl, mHandler, userInfo.getOrgId(), currentPage+"", "10", null) ;
										}
									}).start();
								}
							}
							
						}else if(tabStr.equals("4")) {//星级电厂的“已签收”
							if(userInfo.getOrgId()==null||userInfo.getOrgId().equals("")||application.getUserInfo().getOrgId().equals("null")) {//普通用户返厂
								if(isNetWorkAvailable()) {
									DialogUtil.showProgressDialog(TransportActivity.this);
									new Thread(new Runnable() {
										@Override
										public void run() {
											DeviceInfoManager.queryBpSigned1(queryBpSigned1Url, mHandler, userInfo.getUserCode(),currentPage+"","10") ;
										}
									}).start();
								}
								
							}else {
								if(isNetWorkAvailable()) {
									DialogUtil.showProgressDialog(TransportActivity.this);
									new Thread(new Runnable() {
										@Override
										public void run() {
											DeviceInfoManager.queryBpSigned2(queryBpSigned2Url, mHandler, userInfo.getOrgId(),currentPage+"","10") ;
										}
									}).start();
								}
								
							}
						}
						
					}else {//标志位回归
						isPullRefresh = false ;
						// Without network the spinner is stopped and currentPage stays unchanged,
						// because the increment sits inside the network check.
						pullToRefreshListView.onRefreshComplete();
					}
					
				}
			}
		});
		
		// The inner ListView whose adapter the handler cases replace. The view that is found here
		// is the one those cases show and hide.
		listView = pullToRefreshListView.getRefreshableView();
		noDataHintTextView = (TextView)findViewById(R.id.no_data_hint_txt) ;
		backBtn = (Button)findViewById(R.id.back_btn) ;
		backBtn.setOnClickListener(this);
		
		cursorleft = (Button)findViewById(R.id.cursor_left) ;
		// Integer arithmetic multiplies before dividing. For example, a 1080-pixel-wide display
		// gives 1080*4/5 = 864 pixels.
		cursorleft.setWidth(getWindowManager().getDefaultDisplay().getWidth()*4/5);
		
		cursorright = (Button)findViewById(R.id.cursor_right) ;
		// Tab 1 starts as the selected tab, so only the left cursor shows.
		cursorright.setVisibility(View.GONE);

		
		returnFactoryLayout = (LinearLayout)findViewById(R.id.return_factory_layout) ;
		waitForSignLayout = (LinearLayout)findViewById(R.id.wait_for_sign_layout) ;
		returnFactorySendLayout = (LinearLayout)findViewById(R.id.return_factory_send_layout) ;
		
		returnFactoryImg = (ImageView)findViewById(R.id.return_factory_img) ;
		waitForSignImg = (ImageView)findViewById(R.id.wait_for_sign_img) ;
		returnFactorySendImg = (ImageView)findViewById(R.id.return_factory_send_img) ;
		
		returnFactoryBtn = (Button)findViewById(R.id.return_factory_btn) ;
		
		//初始化布局
		returnFactoryLayout.setMinimumWidth(getWindowManager().getDefaultDisplay().getWidth()*4/5);
		returnFactoryLayout.setBackgroundResource(R.drawable.view_with_border);
		
		//隐藏图标
		waitForSignImg.setVisibility(View.GONE);
		returnFactorySendImg.setVisibility(View.GONE);
		
		
		
		
		
		returnFactorySendBtn = (Button)findViewById(R.id.return_factory_send_btn) ;
		waitForSignBtn = (Button)findViewById(R.id.wait_for_sign_btn) ;
		//初始化布局
		waitForSignLayout.setMinimumWidth(30);
		
		returnFactorySendLayout.setMinimumWidth(30);
		
		doneSignBtn = (Button)findViewById(R.id.done_sign_btn) ;
		
		returnFactoryBtn.setOnClickListener(this);
		returnFactorySendBtn.setOnClickListener(this);
		waitForSignBtn.setOnClickListener(this);
		doneSignBtn.setOnClickListener(this);
		
		System.out.println("userInfo.getOrgId() is "+userInfo.getOrgId());
		//设置文字
		if(userInfo.getOrgId()==null||userInfo.getOrgId().equals("")||application.getUserInfo().getOrgId().equals("null")){
			returnFactoryBtn.setText("您发出的故障电池");
			returnFactorySendBtn.setText("返厂已签收");
			waitForSignBtn.setBackgroundResource(R.drawable.wait_for_accept_normal);
			
			
			doneSignBtn.setText("补赔已签收");
			
			returnFactorySendBtn.setVisibility(View.GONE);
			doneSignBtn.setVisibility(View.GONE);
			
			returnFactorySendLayout.setVisibility(View.GONE);
			
			returnFactoryAdapter = new ReturnFactoryAdapter(TransportActivity.this) ;
			// The blank first entry exists before any reply arrives. Case 200 keeps one at
			// position 0 whenever it replaces the list.
			returnFactoryAdapter.getTransportDetailBeans().add(new TransportDetailBean());
			returnFactoryAdapter.setmHandler(mHandler);
			listView.setAdapter(returnFactoryAdapter);
		}else { //电池厂家默认加载数据为点击“返厂发送中”后获取的数据
			returnFactoryBtn.setText("签收客诉电池");//初始化即表示“星级电池厂”
			returnFactorySendBtn.setBackgroundResource(R.drawable.wait_for_accept_normal);
			
			
			doneSignBtn.setText("补赔已签收");
			
			doneSignBtn.setVisibility(View.GONE);
			
			waitForSignBtn.setVisibility(View.GONE);
			waitForSignLayout.setVisibility(View.GONE);

			returnFactoryAdapter2 = new ReturnFactoryAdapter2(TransportActivity.this) ;
			returnFactoryAdapter2.getTransportDetailBeans().add(new TransportDetailBean());
			returnFactoryAdapter2.setmHandler(mHandler);
			listView.setAdapter(returnFactoryAdapter2);
		}
		
		
		// Loads page 1 of tab 1 for the user's kind. The reply then fills the adapter that was set
		// just above.
		if(userInfo.getOrgId()==null||userInfo.getOrgId().equals("")||application.getUserInfo().getOrgId().equals("null")) {//普通用户返厂
			if(isNetWorkAvailable()) {
				DialogUtil.showProgressDialog(TransportActivity.this);//进度条弹框
				new Thread(new Runnable() {
					@Override
					public void run() {
						DeviceInfoManager.queryLogisticsFH(queryLogisticsFHUrl, mHandler, userInfo.getUserCode(),currentPage+"","10") ;
					}
				}).start();
			}
			
		}else {//星级电厂，默认显示发出去的故障电池
			if(isNetWorkAvailable()) {
				DialogUtil.showProgressDialog(TransportActivity.this);//进度条弹框
				new Thread(new Runnable() {
					@Override
					public void run() {
						DeviceInfoManager.queryLogisticsFH2(queryLogisticsFH2Url, mHandler, userInfo.getOrgId(),currentPage+"","10",null) ;
					}
				}).start();
			}
			
		}
	}
	
	
	/**
	 * Each tab click sets currentPage back to 1, restyles the tab strip and sends the first-page
	 * request for that tab and user kind. The reply replaces the list, because isPullRefresh is
	 * cleared after every list reply.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.back_btn: //后退按钮
				finish();
				setGo("out");
				break;
			case R.id.return_factory_btn: //顶部的电池返厂按钮
				
				currentPage = 1 ;
				
				tabStr = "1" ;//被点击的tab页设置为1
				returnFactoryLayout.setMinimumWidth(getWindowManager().getDefaultDisplay().getWidth()*4/5);
				returnFactoryLayout.setBackgroundResource(R.drawable.view_with_border);
				
				// The selected tab's button loses its background and shows its text. The other
				// visible tab's button gets an icon background and empty text.
				returnFactoryBtn.setBackground(null);
				
				returnFactoryImg.setVisibility(View.VISIBLE);
				
				cursorleft.setWidth(getWindowManager().getDefaultDisplay().getWidth()*4/5);
				cursorleft.setVisibility(View.VISIBLE);
				cursorright.setVisibility(View.GONE);
				
				
				// Users without an organisation have tab 3 beside tab 1, so tab 3 is returned to
				// its unselected look. Users with an organisation have tab 2 restored instead.
				if(userInfo.getOrgId()==null||userInfo.getOrgId().equals("")||application.getUserInfo().getOrgId().equals("null")) {
					returnFactoryBtn.setText("您发出的故障电池");
					waitForSignLayout.setMinimumWidth(30);
					waitForSignLayout.setBackground(null);
					
					waitForSignBtn.setBackgroundResource(R.drawable.wait_for_accept_normal);
					waitForSignBtn.setText("");
					
					waitForSignImg.setVisibility(View.GONE);
					
					if(isNetWorkAvailable()) {
						DialogUtil.showProgressDialog(TransportActivity.this);
						// A new adapter with its blank first entry is made before the request, but
						// only case 200 puts it on the list. Without network, the old adapter and
						// list stay as they were.
						returnFactoryAdapter = new ReturnFactoryAdapter(TransportActivity.this);
						returnFactoryAdapter.setmHandler(mHandler);
						returnFactoryAdapter.getTransportDetailBeans().add(new TransportDetailBean());
						
						//在这里加载数据
						new Thread(new Runnable() {
							@Override
							public void run() {
								DeviceInfoManager.queryLogisticsFH(queryLogisticsFHUrl, mHandler, userInfo.getUserCode(),currentPage+"","10") ;
							}
						}).start();
					}
					
				}else {//星级电厂
					returnFactoryBtn.setText("签收客诉电池");
					returnFactorySendLayout.setMinimumWidth(30);
					returnFactorySendLayout.setBackground(null);
					
					returnFactorySendBtn.setBackgroundResource(R.drawable.wait_for_accept_normal);
					returnFactorySendBtn.setText("");
					
					returnFactorySendImg.setVisibility(View.GONE);

					//加载数据
					if(isNetWorkAvailable()) {
						DialogUtil.showProgressDialog(TransportActivity.this);
						// Same pattern for users with an organisation: the new adapter is shown
						// only when case 210 handles the reply.
						returnFactoryAdapter2 = new ReturnFactoryAdapter2(TransportActivity.this);
						returnFactoryAdapter2.setmHandler(mHandler);
						returnFactoryAdapter2.getTransportDetailBeans().add(new TransportDetailBean());
						
						new Thread(new Runnable() {
							@Override
							public void run() {
								DeviceInfoManager.queryLogisticsFH2(queryLogisticsFH2Url, mHandler, userInfo.getOrgId(),currentPage+"","10",null) ;
							}
						}).start();
					}
					
					
				}
				break;
				
			case R.id.return_factory_send_btn: //顶部的返厂中的按钮
				
				currentPage = 1 ;
				
				tabStr = "2" ;//被点击的tab页设置为2
				returnFactorySendLayout.setMinimumWidth(getWindowManager().getDefaultDisplay().getWidth()*4/5);
				returnFactorySendLayout.setBackgroundResource(R.drawable.view_with_border);
				
				returnFactorySendBtn.setText("等待补赔电池");
				returnFactorySendBtn.setBackground(null);
				
				returnFactorySendImg.setVisibility(View.VISIBLE);
				
				// Tab 1 takes its unselected look, and the cursor moves from left to right.
				returnFactoryLayout.setMinimumWidth(30);
				returnFactoryLayout.setBackground(null);
				
				returnFactoryBtn.setText("");
				returnFactoryBtn.setBackgroundResource(R.drawable.be_out_normal);
				
				returnFactoryImg.setVisibility(View.GONE);
				
				cursorright.setWidth(getWindowManager().getDefaultDisplay().getWidth()*4/5);
				cursorleft.setVisibility(View.GONE);
				cursorright.setVisibility(View.VISIBLE);
				
				// Users without an organisation get the return-signed list by user code. Users
				// with one get the batteries waiting for subsidy by org id, with an empty name
				// filter.
				if(userInfo.getOrgId()==null||userInfo.getOrgId().equals("")||application.getUserInfo().getOrgId().equals("null")) {
					if(isNetWorkAvailable()) {
						DialogUtil.showProgressDialog(TransportActivity.this);
						new Thread(new Runnable() {
							@Override
							public void run() {
								DeviceInfoManager.queryReturnSigned(queryReturnSignedUrl, mHandler, userInfo.getUserCode(),currentPage+"","10") ;
							}
						}).start();
					}
					
				}else {
					if(isNetWorkAvailable()) {
						DialogUtil.showProgressDialog(TransportActivity.this);
						new Thread(new Runnable() {
							@Override
							public void run() {
								DeviceInfoManager.queryWatiForPay(queryWaitForPayUrl, mHandler, userInfo.getOrgId(), currentPage+"", "10", "") ;
							}
						}).start();
					}
				}
				break;
			case R.id.wait_for_sign_btn: //顶部的待签收中的按钮
				
				currentPage = 1 ;
				tabStr = "3" ;//被点击的tab页设置为3
				waitForSignLayout.setMinimumWidth(getWindowManager().getDefaultDisplay().getWidth()*4/5);
				waitForSignLayout.setBackgroundResource(R.drawable.view_with_border);
				
				waitForSignBtn.setText("等待您签收的补赔电池");
				waitForSignBtn.setBackground(null);//select
				
				waitForSignImg.setVisibility(View.VISIBLE);//show
				
				// Tab 1 again takes its unselected look. Tab 2's look is not reset here, because
				// the two user kinds never show tabs 2 and 3 together.
				returnFactoryLayout.setMinimumWidth(30);
				returnFactoryLayout.setBackground(null);
				
				returnFactoryBtn.setText("");
				returnFactoryBtn.setBackgroundResource(R.drawable.be_out_normal);
				
				returnFactoryImg.setVisibility(View.GONE);
				
				
				cursorright.setWidth(getWindowManager().getDefaultDisplay().getWidth()*4/5);
				cursorleft.setVisibility(View.GONE);
				cursorright.setVisibility(View.VISIBLE);
				
				// Users without an organisation get the subsidy batteries awaiting their
				// signature. Users with one get the subsidy batteries sent out, with no barcode
				// filter.
				if(userInfo.getOrgId()==null||userInfo.getOrgId().equals("")||application.getUserInfo().getOrgId().equals("null")) {//普通用户
					if(isNetWorkAvailable()) {
						DialogUtil.showProgressDialog(TransportActivity.this);
						new Thread(new Runnable() {
							@Override
							public void run() {
								DeviceInfoManager.queryNoBpSign(queryNoBpSignUrl, mHandler,  userInfo.getUserCode(),currentPage+"","10", null) ;
							}
						}).start();
					}
				}else {
					if(isNetWorkAvailable()) {
						DialogUtil.showProgressDialog(TransportActivity.this);
						new Thread(new Runnable() {
							@Override
							public void run() {
								DeviceInfoManager.queryBpFh(querySendBatteryUrl, mHandler, userInfo.getOrgId(), currentPage+"", "10", null) ;
								
							}
						}).start();
					}
				}
				
				
				break;
				case R.id.done_sign_btn: //顶部的已签收中的按钮
					// Tab 4 changes no styling or cursor. It only sets the page back to 1 and
					// requests the signed subsidy lists.
					currentPage = 1 ;
					tabStr = "4" ;//被点击的tab页设置为4
					if(userInfo.getOrgId()==null||userInfo.getOrgId().equals("")||application.getUserInfo().getOrgId().equals("null")) {//普通用户
						if(isNetWorkAvailable()) {
							DialogUtil.showProgressDialog(TransportActivity.this);
							new Thread(new Runnable() {
								@Override
								public void run() {
									DeviceInfoManager.queryBpSigned1(queryBpSigned1Url, mHandler, userInfo.getUserCode(),currentPage+"","10") ;
								}
							}).start();
						}
					}else {
						if(isNetWorkAvailable()) {
							DialogUtil.showProgressDialog(TransportActivity.this);
							new Thread(new Runnable() {
								@Override
								public void run() {
									DeviceInfoManager.queryBpSigned2(queryBpSigned2Url, mHandler, userInfo.getOrgId(),currentPage+"","10") ;
								}
							}).start();
						}
					}
					
					break;
			default:
				break;
		}
	}
	
	/**
	 * Created as a field while the activity is built on the main thread, using the no-argument
	 * Handler constructor. It is therefore bound to the main Looper, and every case runs on the UI
	 * thread even when a worker thread sends the message. It is passed both to the
	 * DeviceInfoManager calls and to the adapters.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg) ;
			switch (msg.what) {
			case 51: //获取到附近的星级电厂后跳转到返厂信息填写页面
				DialogUtil.dismissProgressDialog();
				// msg.obj must be an OrgInfo. It travels under "org", and the child screen reports
				// back through onActivityResult.
				OrgInfo orginfo = (OrgInfo) msg.obj ;
				Bundle bundle = new Bundle() ;
				bundle.putSerializable("org", orginfo) ;
				goToActivityForResult(TransportActivity.this, AddReturnFactoryActivity.class, false, "in",bundle);
				break;
			/******************************附近无星级电厂********************************/  
			case 52:
				DialogUtil.dismissProgressDialog();
				// msg.obj must be a String, which is shown as a short toast.
				String hint = (String) msg.obj ;
				toast(hint, Toast.LENGTH_SHORT);
				break;
			case 100: //有地址则查询附近的星级电厂，否则跳转到补充个人详细信息
				// userInfo is reloaded from the application first, so the address test and the
				// area id below use the current copy.
				userInfo = application.getUserInfo();
				System.out.println(userInfo.getAddress());
				// An address that is null, empty or the text "null" counts as missing, and the
				// user is sent to fill in their details instead.
				if(userInfo.getAddress()!=null&&!userInfo.getAddress().equals("")&&!userInfo.getAddress().equals("null")) {
					if(isNetWorkAvailable()) {
						DialogUtil.showProgressDialog(TransportActivity.this);
						new Thread(new Runnable() {
							@Override
							public void run() {
								DeviceInfoManager.queryNearByOrgId(queryNearByOrgUrl, mHandler, userInfo.getAreaId());
							}
						}).start();
					}
					// This break keeps a user who has an address from falling through to the
					// detail screen, even when there is no network and nothing was sent.
					break;
				}
				goToActivity(TransportActivity.this, UpdateUserDetailInfoActivity.class, false, "in");
				break;
			/************************返厂故障电池对应数据****************************/
			case 200:
				DialogUtil.dismissProgressDialog();
				List<TransportDetailBean> detailBeans = (List<TransportDetailBean>) msg.obj ;
				// Creates the adapter if no tab-1 click or onCreate has done so yet. Here this is
				// mHandler itself, and the blank first entry is added as elsewhere.
				if(returnFactoryAdapter==null){
					returnFactoryAdapter = new ReturnFactoryAdapter(TransportActivity.this);
					returnFactoryAdapter.setmHandler(this);
					returnFactoryAdapter.getTransportDetailBeans().add(new TransportDetailBean()) ;
				}
				
				// The no-data hint shows only when the adapter's list and this page are both
				// empty. Otherwise the list is shown.
				if(returnFactoryAdapter.getTransportDetailBeans().size()<=0&&detailBeans.size()<=0){
					listView.setVisibility(View.GONE);
					noDataHintTextView.setVisibility(View.VISIBLE);
				}else{
					listView.setVisibility(View.VISIBLE);
					noDataHintTextView.setVisibility(View.GONE);
					// Appending keeps the existing blank first entry. Replacing inserts a new
					// blank at index 0 of the reply, so a 10-row first page becomes 11 entries.
					if(isPullRefresh){
						if(detailBeans.size()>0){
							returnFactoryAdapter.getTransportDetailBeans().addAll(detailBeans) ;
						}
					}else {
						detailBeans.add(0,new TransportDetailBean()) ;
						returnFactoryAdapter.setTransportDetailBeans(detailBeans);
					}
					// setAdapter runs on every reply, so the shared ListView shows this adapter
					// whichever tab is selected at that moment.
					listView.setAdapter(returnFactoryAdapter);
					returnFactoryAdapter.notifyDataSetChanged();
				}
				isPullRefresh = false ;
				pullToRefreshListView.onRefreshComplete();
				// After a further page (currentPage above 1) the list scrolls to its last row; on
				// page 1 it goes back to the top.
				if(currentPage>1) {
					listView.setSelection(listView.getCount()-1);
				}else {
					listView.setSelection(0);
				}
				break;
			/**********************************补贴计算完成*****************************/
			case 201:
				DialogUtil.dismissProgressDialog(); //补贴计算完成
				// The PrePayBean list is wrapped in PrePayBeanListe, which putSerializable
				// requires to be Serializable. It is sent under "payBeanList" to a screen opened
				// for a result.
				PrePayBeanListe payBeanListe = new PrePayBeanListe() ;
				Bundle bundle3 = new Bundle() ;
				ArrayList<PrePayBean> prePayBeans = (ArrayList<PrePayBean>) msg.obj;
				payBeanListe.setPrePayBeans(prePayBeans);
				bundle3.putSerializable("payBeanList", payBeanListe) ;
				goToActivityForResult(TransportActivity.this, PrePayListActivity.class, false, "in", bundle3);
				break;
			case 210: //发出去的故障电池对应的数据接收
				DialogUtil.dismissProgressDialog();
				// Same steps as case 200, for returnFactoryAdapter2. Its blank first entry is what
				// result code 16 overwrites with a scanned barcode.
				List<TransportDetailBean> detailBeans4 = (List<TransportDetailBean>) msg.obj ;
				if(returnFactoryAdapter2==null){
					returnFactoryAdapter2 = new ReturnFactoryAdapter2(TransportActivity.this);
					returnFactoryAdapter2.setmHandler(mHandler);
					returnFactoryAdapter2.getTransportDetailBeans().add(new TransportDetailBean()) ;
				}
				
				if(returnFactoryAdapter2.getTransportDetailBeans().size()<=0&&detailBeans4.size()<=0){
					listView.setVisibility(View.GONE);
					noDataHintTextView.setVisibility(View.VISIBLE);
				}else{
					listView.setVisibility(View.VISIBLE);
					noDataHintTextView.setVisibility(View.GONE);
					if(isPullRefresh){
						if(detailBeans4.size()>0){
							returnFactoryAdapter2.getTransportDetailBeans().addAll(detailBeans4) ;
						}
					}else {
						detailBeans4.add(0,new TransportDetailBean()) ;
						returnFactoryAdapter2.setTransportDetailBeans(detailBeans4);
					}
					listView.setAdapter(returnFactoryAdapter2);
					returnFactoryAdapter2.notifyDataSetChanged();
				}
				isPullRefresh = false ;
				pullToRefreshListView.onRefreshComplete();
				if(currentPage>1) {
					listView.setSelection(listView.getCount()-1);
				}else {
					listView.setSelection(0);
				}
				break;
			/*******************************返厂已签收的电池****************************/
			case 310:
				DialogUtil.dismissProgressDialog();
				List<TransportDetailBean> transportDetailBeans2 = (List<TransportDetailBean>) msg.obj ;
				// Unlike cases 200 and 210, this adapter gets no blank first entry and no handler.
				// A replacing reply is set exactly as received.
				if(returnFactorySignAdapter==null){
					returnFactorySignAdapter = new ReturnFactorySignAdapter(TransportActivity.this);
				}
				
					if(returnFactorySignAdapter.getTransportDetailBeans().size()<=0&&transportDetailBeans2.size()<=0){
						listView.setVisibility(View.GONE);
						noDataHintTextView.setVisibility(View.VISIBLE);
					}else{
						listView.setVisibility(View.VISIBLE);
						noDataHintTextView.setVisibility(View.GONE);
						if(isPullRefresh){
							if(transportDetailBeans2.size()>0){
								returnFactorySignAdapter.getTransportDetailBeans().addAll(transportDetailBeans2) ;
							}
						}else {
							returnFactorySignAdapter.setTransportDetailBeans(transportDetailBeans2);
						}
						listView.setAdapter(returnFactorySignAdapter);
					}
					
				isPullRefresh = false ;
				pullToRefreshListView.onRefreshComplete();
				if(currentPage>1) {
					listView.setSelection(listView.getCount()-1);
				}else {
					listView.setSelection(0);
				}
				break;
			/*******************等待补贴页面请求数据****************************************/
			case 410:
				DialogUtil.dismissProgressDialog();
				List<TransportDetailBean> payDetailBeans = (List<TransportDetailBean>) msg.obj;
				// The adapter is made with a blank first entry if no 410 reply has been handled
				// yet.
				if(waitForPayAdapter==null) {
					waitForPayAdapter = new WaitForPayAdapter(TransportActivity.this) ;
					waitForPayAdapter.getTransportDetailBeans().add(new TransportDetailBean()) ;
				}
				
				// When both lists are empty the list still shows, through a new adapter that holds
				// only the blank entry, and the no-data hint stays hidden.
				if(waitForPayAdapter.getTransportDetailBeans().size()<=0&&payDetailBeans.size()<=0){
					waitForPayAdapter = new WaitForPayAdapter(TransportActivity.this) ;
					waitForPayAdapter.getTransportDetailBeans().add(new TransportDetailBean()) ;
					listView.setAdapter(waitForPayAdapter);
					listView.setVisibility(View.VISIBLE);
					noDataHintTextView.setVisibility(View.GONE);
				}else{
					listView.setVisibility(View.VISIBLE);
					noDataHintTextView.setVisibility(View.GONE);
					if(isPullRefresh){
						if(payDetailBeans.size()>0){
							waitForPayAdapter.getTransportDetailBeans().addAll(payDetailBeans) ;
						}
					}else {
						// A replacing reply builds a new adapter from the blank entry, then the
						// page, then the name last searched through message 900, which is null if
						// there was none.
						waitForPayAdapter = new WaitForPayAdapter(TransportActivity.this);
						waitForPayAdapter.getTransportDetailBeans().add(new TransportDetailBean()) ;
						waitForPayAdapter.getTransportDetailBeans().addAll(payDetailBeans) ;
						waitForPayAdapter.setUserName(searchUserName);
					}
					// Only this non-empty path hands mHandler to the adapter.
					waitForPayAdapter.setmHandler(mHandler);
					listView.setAdapter(waitForPayAdapter);
					
					
				}
				isPullRefresh = false ;
				pullToRefreshListView.onRefreshComplete();
				if(currentPage>1) {
					listView.setSelection(listView.getCount()-1);
				}else {
					listView.setSelection(0);
				}
				break;
			case 500: //跳转至电池补贴页面
				// msg.obj is the whole TransportDetailBean, stored under the key "id".
				TransportDetailBean detailBean4 = (TransportDetailBean) msg.obj ;
				Bundle payBundle = new Bundle() ;
				payBundle.putSerializable("id", detailBean4);
				goToActivityForResult(TransportActivity.this, PayForBatteryActivity.class, false, "in", payBundle);
				break;
			/***************************待签收的补贴电池**************************************/
			case 623:
				DialogUtil.dismissProgressDialog();
				List<TransportDetailBean> hadPayDetailBeans = (List<TransportDetailBean>) msg.obj ;
				// Created with a blank first entry, which result code 601 and message 1001 later
				// use for barcode results.
				if(batteryHadSendAdapter==null){
					batteryHadSendAdapter = new BatteryHadSendAdapter(TransportActivity.this);
					batteryHadSendAdapter.getTransportDetailBeans().add(new TransportDetailBean()) ;
				}
				
				if(batteryHadSendAdapter.getTransportDetailBeans().size()<=0&&hadPayDetailBeans.size()<=0){
					listView.setVisibility(View.GONE);
					noDataHintTextView.setVisibility(View.VISIBLE);
				}else{
					listView.setVisibility(View.VISIBLE);
					noDataHintTextView.setVisibility(View.GONE);
					if(isPullRefresh){
						if(hadPayDetailBeans.size()>0){
							batteryHadSendAdapter.getTransportDetailBeans().addAll(hadPayDetailBeans) ;
						}
					}else {
						// The blank entry is inserted at the front of the received page, so the
						// barcode row stays first after each replacing reply.
						hadPayDetailBeans.add(0,new TransportDetailBean()) ;
						batteryHadSendAdapter.setTransportDetailBeans(hadPayDetailBeans);
					}
					batteryHadSendAdapter.setmHandler(mHandler);
					listView.setAdapter(batteryHadSendAdapter);
				}
				isPullRefresh = false ;
				pullToRefreshListView.onRefreshComplete();
				if(currentPage>1) {
					listView.setSelection(listView.getCount()-1);
				}else {
					listView.setSelection(0);
				}
				break;
			/************************************补贴签收************************/
			case 700:
				// msg.obj is the id of the item to sign for. The dialog is shown with the request.
				final String id1 = (String) msg.obj ;
				if(isNetWorkAvailable()) {
					DialogUtil.showProgressDialog(TransportActivity.this);
					new Thread(new Runnable() {
						@Override
						public void run() {
							DeviceInfoManager.BpQs(bpQsUrl, mHandler, id1);
						}
					}).start();
				}
				break;
			/***************************发出去的补贴电池**************************************/
			case 709:
				DialogUtil.dismissProgressDialog();
				List<TransportDetailBean> hadPayDetailBeans2 = (List<TransportDetailBean>) msg.obj ;
				// No blank entry is added, so the rows are exactly the pages received.
				if(batteryHadSend2Adapter==null){
					batteryHadSend2Adapter = new BatteryHadSend2Adapter(TransportActivity.this);
				}
				
				if(batteryHadSend2Adapter.getTransportDetailBeans().size()<=0&&hadPayDetailBeans2.size()<=0){
					listView.setVisibility(View.GONE);
					noDataHintTextView.setVisibility(View.VISIBLE);
				}else{
					listView.setVisibility(View.VISIBLE);
					noDataHintTextView.setVisibility(View.GONE);
					if(isPullRefresh){
						if(hadPayDetailBeans2.size()>0){
							batteryHadSend2Adapter.getTransportDetailBeans().addAll(hadPayDetailBeans2) ;
						}
					}else {
						batteryHadSend2Adapter.setTransportDetailBeans(hadPayDetailBeans2);
					}
					batteryHadSend2Adapter.setmHandler(mHandler);
					listView.setAdapter(batteryHadSend2Adapter);
				}
				isPullRefresh = false ;
				pullToRefreshListView.onRefreshComplete();
				if(currentPage>1) {
					listView.setSelection(listView.getCount()-1);
				}else {
					listView.setSelection(0);
				}
				break;
			case 724: //重新请求待签收的补贴电池
				// Requests the current page, not page 1. With isPullRefresh false the reply
				// replaces the list, so after two pull-ups only page 3 would be shown.
				if(isNetWorkAvailable()) {
					DialogUtil.showProgressDialog(TransportActivity.this);
					new Thread(new Runnable() {
						@Override
						public void run() {
							DeviceInfoManager.queryNoBpSign(queryNoBpSignUrl, mHandler,  userInfo.getUserCode(),currentPage+"","10", null) ;
						}
					}).start();
				}
				break;
			case 800: //查询经销商等待补贴的电池
				if(isNetWorkAvailable()) {
					DialogUtil.showProgressDialog(TransportActivity.this);
					new Thread(new Runnable() {
						@Override
						public void run() {
							// The URL is built inline, and this call takes the handler as its last
							// argument, unlike the other DeviceInfoManager calls here.
							DeviceInfoManager.queryWaitBpDealer(BASE_URL + "queryWaitBpDealer.do", userInfo.getOrgId(), mHandler) ;
						}
					}).start();
				}
				break;
			/*****************已签收的补贴电池*******************************/
			case 824:
				DialogUtil.dismissProgressDialog();
				List<TransportDetailBean> hadPayDetailBeans4 = (List<TransportDetailBean>) msg.obj ;
				if(batteryHadReceived2Adapter==null){
					batteryHadReceived2Adapter = new BatteryHadReceived2Adapter(TransportActivity.this);
				}
				
				if(batteryHadReceived2Adapter.getTransportDetailBeans().size()<=0&&hadPayDetailBeans4.size()<=0){
					listView.setVisibility(View.GONE);
					noDataHintTextView.setVisibility(View.VISIBLE);
				}else{
					listView.setVisibility(View.VISIBLE);
					noDataHintTextView.setVisibility(View.GONE);
					if(isPullRefresh){
						if(hadPayDetailBeans4.size()>0){
							batteryHadReceived2Adapter.getTransportDetailBeans().addAll(hadPayDetailBeans4) ;
						}
					}else {
						batteryHadReceived2Adapter.setTransportDetailBeans(hadPayDetailBeans4);
					}
					batteryHadReceived2Adapter.setmHandler(mHandler);
					listView.setAdapter(batteryHadReceived2Adapter);
				}
				isPullRefresh = false ;
				pullToRefreshListView.onRefreshComplete();
				if(currentPage>1) {
					listView.setSelection(listView.getCount()-1);
				}else {
					listView.setSelection(0);
				}
				break;
			case 900: //根据用户名搜索等待补贴的电池
				// Kept in searchUserName so that case 410 can pass the name to the adapter it
				// rebuilds.
				final String businessName = (String) msg.obj ;
				searchUserName = businessName ;
				if(isNetWorkAvailable()) {
					DialogUtil.showProgressDialog(TransportActivity.this);
					currentPage = 1 ;// 搜索结果从第一页开始
					new Thread(new Runnable() {
						@Override
						public void run() {
							DeviceInfoManager.queryWatiForPay(queryWaitForPayUrl, mHandler, userInfo.getOrgId(), currentPage+"", "10", businessName) ;
						}
					}).start();
				}
				break;
			/**********************等待电厂签收的补贴电池*********************************/
			case 924:
				DialogUtil.dismissProgressDialog();
				List<TransportDetailBean> hadPayDetailBeans3 = (List<TransportDetailBean>) msg.obj ;
				// No blank entry is added, and mHandler is set on every non-empty reply.
				if(batteryHadReceived1Adapter==null){
					batteryHadReceived1Adapter = new BatteryHadReceived1Adapter(TransportActivity.this);
				}
				
				if(batteryHadReceived1Adapter.getTransportDetailBeans().size()<=0&&hadPayDetailBeans3.size()<=0){
					listView.setVisibility(View.GONE);
					noDataHintTextView.setVisibility(View.VISIBLE);
				}else{
					listView.setVisibility(View.VISIBLE);
					noDataHintTextView.setVisibility(View.GONE);
					if(isPullRefresh){
						if(hadPayDetailBeans3.size()>0){
							batteryHadReceived1Adapter.getTransportDetailBeans().addAll(hadPayDetailBeans3) ;
						}
					}else {
						batteryHadReceived1Adapter.setTransportDetailBeans(hadPayDetailBeans3);
					}
					batteryHadReceived1Adapter.setmHandler(mHandler);
					listView.setAdapter(batteryHadReceived1Adapter);
				}
				isPullRefresh = false ;
				pullToRefreshListView.onRefreshComplete();
				if(currentPage>1) {
					listView.setSelection(listView.getCount()-1);
				}else {
					listView.setSelection(0);
				}
				
				break;
			case 1000: //跳转到返厂电池签收页面
				// Only the record's id and phone number are passed on to the signing screen, which
				// reports back through onActivityResult.
				TransportDetailBean t2 = (TransportDetailBean) msg.obj;
				Bundle bundle8 = new Bundle() ;
				bundle8.putString("id", t2.getId());
				bundle8.putString("phone", t2.getPhone());
				goToActivityForResult(TransportActivity.this, SignReturnFactoryBatteryActivity.class, false, "in", bundle8);
				
				break;
			case 1001: //根据条形码搜索---sign--[条形码搜索对应的补贴电池]
				final String barCodeStr2 = (String) msg.obj ;
				// Needs batteryHadSendAdapter to exist, which means a 623 reply must already have
				// been handled. The barcode is stored even for users with an organisation, but
				// only users without one trigger a search.
				batteryHadSendAdapter.setBarCodeResult(barCodeStr2);
				if(userInfo.getOrgId()==null||userInfo.getOrgId().equals("")||application.getUserInfo().getOrgId().equals("null")) {//普通用户
					if(isNetWorkAvailable()) {
						DialogUtil.showProgressDialog(TransportActivity.this);
						currentPage = 1 ;// 搜索结果从第一页开始
						new Thread(new Runnable() {
							@Override
							public void run() {
								DeviceInfoManager.queryNoBpSign(queryNoBpSignUrl, mHandler,  userInfo.getUserCode(),currentPage+"","10", barCodeStr2) ;
							}
						}).start();
					}
				}
				break;
			case 1002: //跳入扫码页面
				goToActivityForResult(TransportActivity.this, CaptureActivity.class, false, "in");
				break;
			case 1003: //待签收页面跳入扫码页面
					// The "tab3" extra set to "true" is the only difference from message 1002.
					Bundle bundle2 = new Bundle() ;
					bundle2.putString("tab3", "true") ;
					goToActivityForResult(TransportActivity.this, CaptureActivity.class, false, "in",bundle2);
				break;
			case 1032:
				// The history screens in 1032, 1042, 1049 and 10055 are opened without waiting for
				// a result.
				goToActivity(TransportActivity.this, SendBatteryHistroyActivity.class, false, "in");
				break;
			case 1042:
				goToActivity(TransportActivity.this, PayForSendBatteryHistroyActivity.class, false, "in");
				break;
			case 1049:
				goToActivity(TransportActivity.this, SignBatteryHistroyActivity.class, false, "in");
				break;
			case 2003: //根据条形码搜索发出去的故障电池
				final String officeBarcode = (String) msg.obj ;
				// Unlike 1001, the adapter is null-checked here. The search is sent only for users
				// with an organisation and only when there is network.
				if(returnFactoryAdapter2!=null) {
					returnFactoryAdapter2.setBarCodeResult(officeBarcode);
				}
				if(userInfo.getOrgId()!=null&&!userInfo.getOrgId().equals("")&&!application.getUserInfo().getOrgId().equals("null")&&isNetWorkAvailable()) {
					DialogUtil.showProgressDialog(TransportActivity.this);
					currentPage = 1 ;// 搜索结果从第一页开始
					new Thread(new Runnable() {
						@Override
						public void run() {
							DeviceInfoManager.queryLogisticsFH2(queryLogisticsFH2Url, mHandler, userInfo.getOrgId(),currentPage+"","10",officeBarcode) ;
						}
					}).start();
				}
				break;
			case 10055:
				goToActivity(TransportActivity.this, PayBatteryHistroyActivity.class, false, "in");
				break;
			case 10056: //查看快递
				// The carrier type and tracking number are passed to the tracking screen as "type"
				// and "postid".
				TransportDetailBean t  = (TransportDetailBean) msg.obj ;
				Bundle bundle6 = new Bundle() ;
				bundle6.putString("type", t.getTransportType());
				bundle6.putString("postid", t.getTransportNum());
				goToActivity(TransportActivity.this, LogisticsTrackingInfoActivity.class, false, "in", bundle6);
				break;
			default:
				break;
			}
		}
	};
}
