/*
 * Points screen. onCreate starts a background request for the first page of point-history rows,
 * and pulling the list from its end requests the next page. IntegralManager posts results to the
 * single handler, which runs on the main thread. In that handler, what 1571 carries a page of
 * IntegralDetailsBean, 15 carries an IntegralBean with the total, and 1570 shows the failure
 * toast. Each handled page appends only rows with new ids, advances currentPage and then calls
 * queryIngegral, so the total is refreshed after every page load. Worker threads read currentPage
 * when they build a request, while the handler is the only place that changes it.
 */
package com.ixmetia.battery.tianneng.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmetia.battery.tianneng.R;
import com.ixmetia.battery.tianneng.adapter.MyIntegralAdapter;
import com.ixmetia.battery.tianneng.bean.IntegralBean;
import com.ixmetia.battery.tianneng.bean.IntegralDetailsBean;
import com.ixmetia.battery.tianneng.http.IntegralManager;
import com.ixmetia.battery.tianneng.listview.PullToRefreshBase;
import com.ixmetia.battery.tianneng.listview.PullToRefreshListView;
import com.ixmetia.battery.tianneng.util.ConstantUtil;
import com.ixmetia.battery.tianneng.util.DialogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MyIntegralActivity extends BaseActivity{
	private TextView integraltext;
	private String userCode, userPwd,IntegralUrl,IntegralDetailUrl;
	private Button backBtn;
	private IntegralBean integral;
	
	// 列表
	private ListView listView;// listview数据条目

	private MyIntegralAdapter adapter;// 列表适配器
	/**
	 * Starts at 1 and goes up in the 1571 branch after every delivered page, even one whose rows
	 * were all duplicates, so the next pull asks for the following page.
	 */
	private int currentPage = 1; // 要显示的页
	/**
	 * This is the number of rows asked for per page; it is sent as a string together with
	 * currentPage.
	 */
	private int pageSize = 20;
	private PullToRefreshListView pullToRefreshListView; // ListView数据条目选择器
	/**
	 * Rows gathered across all pages; this list is given to the adapter on the first page, and
	 * later pages are added to it before notifyDataSetChanged.
	 */
	private ArrayList<IntegralDetailsBean> intbean=new ArrayList<IntegralDetailsBean>();
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			//积分查询
			case 15:
				integral=(IntegralBean)msg.obj;
				// A total that converts to empty text is shown as "0".
				String str=ConstantUtil.toString(integral.getAll_integrals());
				if(ConstantUtil.isEmpty(str)){
					integraltext.setText("0");
				}else {
					integraltext.setText(str);
				}
				DialogUtil.dismissProgressDialog();
				break;
			case 1570:
				DialogUtil.dismissProgressDialog();
				toast("查询失败",Toast.LENGTH_SHORT);
				break;
			case 1571:
				// 加载列表数据
				DialogUtil.dismissProgressDialog();
				List<IntegralDetailsBean> temp = (List<IntegralDetailsBean>) msg.obj;// 暂存数据
				List<IntegralDetailsBean> tempList = new ArrayList<IntegralDetailsBean>();// 数据
				// A row is kept only if its id is not already in intbean. For example, existing
				// ids {3,4} and a page with {4,5} add only 5, and the inner loop stops at the
				// first match.
				for (IntegralDetailsBean b : temp) {
					boolean isInclude = false;// 是否包含
					for (IntegralDetailsBean ib : intbean) {
						if (b.getId().equals(ib.getId())) {
							isInclude = true;
							break;
						} else {
							isInclude = false;
						}
					}
					if (!isInclude) {
						tempList.add(b);
					}
				}
				if (tempList.size() > 0) {
					intbean.addAll(tempList);// 数据追加
				}

				currentPage++; // 页码加1
				listView = pullToRefreshListView.getRefreshableView();
				if (adapter == null) {// 第一页时构造对象，之后的页只刷新，列表停在原处
					adapter = new MyIntegralAdapter(MyIntegralActivity.this);
					adapter.setmHandler(handler);
					adapter.setDetailsbean(intbean);
					listView.setAdapter(adapter);
				}
				adapter.notifyDataSetChanged();
				// This ends the pull-to-refresh loading state for the pull that asked for this
				// page.
				pullToRefreshListView.onRefreshComplete();
				// The total is requested only after a detail page arrives, so a failed detail
				// query leaves the total text as it was.
				queryIngegral();
				break;
			default:
				break;
			}	
			super.handleMessage(msg);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral);
		SharedPreferences pref = getSharedPreferences("tianneng", Context.MODE_PRIVATE);
		userCode = pref.getString("usercode", "");
		userPwd = pref.getString("userpwd", "");
		IntegralUrl=SAL_URL+"appnt/app_queryintegrals";
		IntegralDetailUrl=SAL_URL+"appnt/app_queryintegrals_flow.do";
		integraltext=(TextView) findViewById(R.id.integraltext);

		backBtn = (Button) findViewById(R.id.integralback_btn);
		backBtn.setOnClickListener(this); 

		// 初始数据
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_integral_listview);
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);// 上拉加载模式
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Only PULL_FROM_END is set above, so this check passes on every pull; a
						// pull with no network just ends the refresh.
						if (pullToRefreshListView.getMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
							if (isNetWorkAvailable()) {
								DialogUtil.showProgressDialog(MyIntegralActivity.this);
								new Thread(new Runnable() {
									public void run() {
										IntegralManager.queryIntegralDetail(IntegralDetailUrl, userCode,ConstantUtil.toString(currentPage),ConstantUtil.toString(pageSize), handler);
									}
								}).start();
							} else {
								pullToRefreshListView.onRefreshComplete();
							}
						}
					}
				});
		// The first page is loaded without the network check or the progress dialog used on pull.
		new Thread(new Runnable() {
			public void run() {
				IntegralManager.queryIntegralDetail(IntegralDetailUrl,userCode,ConstantUtil.toString(currentPage),ConstantUtil.toString(pageSize), handler);
			}
		}).start();
	}
	/**
	 * 查询总积分
	 */
	private synchronized void queryIngegral() {
		// With no network nothing is sent and the total keeps its last value.
		if (isNetWorkAvailable()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					IntegralManager.queryIngegral(IntegralUrl,
							userCode, handler);
				}
			}).start();
		}
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
            		
		case R.id.integralback_btn:{
			finish();
			break;
		}

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}


}
