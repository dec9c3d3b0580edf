/*
 * Shows the user's recycling records in a list that loads one page at a time. onCreate fetches the
 * first page on a background thread, and each pull at the bottom of the list fetches the next
 * page. The handler runs on the main thread. Case 1573 adds only records whose id is not already
 * shown, advances currentPage and builds the adapter on the first reply. Case 1572 ends the
 * refresh and shows a failure toast.
 */
package com.ixmetia.battery.tianneng.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.ixmetia.battery.tianneng.R;
import com.ixmetia.battery.tianneng.adapter.BatteryRecyclingRecordAdapter;
import com.ixmetia.battery.tianneng.bean.BatteryRecyclingRecordBean;
import com.ixmetia.battery.tianneng.http.DeviceInfoManager;
import com.ixmetia.battery.tianneng.listview.PullToRefreshBase;
import com.ixmetia.battery.tianneng.listview.PullToRefreshListView;
import com.ixmetia.battery.tianneng.util.ConstantUtil;
import com.ixmetia.battery.tianneng.util.DialogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 回收记录
 * 
 */
public class BatteryRecyclingRecordActivity extends BaseActivity {
	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;
	private BatteryRecyclingRecordAdapter adapter;
	/**
	 * One-based page number sent with each query; it advances only in case 1573, so a failed page
	 * is requested again on the next pull.
	 */
	private int currentPage = 1;
	private int pageSize = 20;
	/**
	 * Holds every record shown so far; the adapter is given this list, so adding to it and
	 * notifying refreshes the view.
	 */
	private ArrayList<BatteryRecyclingRecordBean> intbean = new ArrayList<BatteryRecyclingRecordBean>();
	private String userCode;
	private Button record_btnback;
	private  String recordUrl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_batteryrecycling_record);
		userCode = getSharedPreferences("tianneng", Context.MODE_PRIVATE)
				.getString("usercode", "");
		recordUrl =BASE_URL+ "query_batteryrecycling_flow.do";
		
		record_btnback = (Button) findViewById(R.id.record_btnback);

		record_btnback.setOnClickListener(this);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_record_list_view);
		// Only pulling past the end of the list triggers onRefresh, which is what loads the next
		// page.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							final PullToRefreshBase<ListView> refreshView)
					{
						if (pullToRefreshListView.getMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
							if (isNetWorkAvailable()) {
								DialogUtil.showProgressDialog(BatteryRecyclingRecordActivity.this);
								new Thread(new Runnable() {
									@Override
									public void run() {
										DeviceInfoManager.queryBatteryRecyclingRecord(
														recordUrl,
														userCode,
										ConstantUtil.toString(currentPage),
												ConstantUtil.toString(pageSize),
												handler);
									}
								}).start();
							} else {
								// Without network the refresh is ended at once so the loading
								// indicator does not stay on screen.
								pullToRefreshListView.onRefreshComplete();
							}
						}
					}
				});
		// The first page loads without a progress dialog; only pull refreshes show one.
		new Thread(new Runnable() {
			@Override
			public void run() {
				DeviceInfoManager.queryBatteryRecyclingRecord(recordUrl, userCode,
						ConstantUtil.toString(currentPage),
						ConstantUtil.toString(pageSize), handler);
			}
		}).start();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1573:
				DialogUtil.dismissProgressDialog();
				List<BatteryRecyclingRecordBean> temp = (List<BatteryRecyclingRecordBean>) msg.obj;
				List<BatteryRecyclingRecordBean> tempList = new ArrayList<BatteryRecyclingRecordBean>();
				// Each new record is compared by id with those already held, and notInclude is
				// true when a match is found. For example, with ids 1 and 2 held and a reply of 2
				// and 3, only 3 is added.
				for (BatteryRecyclingRecordBean bean : temp) {
					boolean notInclude = false;
					for (BatteryRecyclingRecordBean bean2 : intbean) {
						if (bean.getId().equals(bean2.getId())) {
							notInclude = true;
							break;
						}else {
							notInclude = false;
						}
					}
					if (!notInclude) {
						tempList.add(bean);
					}
				}

				if (tempList.size() > 0) {
					intbean.addAll(tempList);
				}
				// The page advances even when every record in the reply was already held.
				currentPage++;
				listView = (ListView) pullToRefreshListView.getRefreshableView();
				// The adapter is built on the first reply over the accumulated intbean list, so a
				// later page keeps the list where it is.
				if (adapter == null) {
					adapter = new BatteryRecyclingRecordAdapter(
							BatteryRecyclingRecordActivity.this);
					adapter.setmHandler(handler);
					adapter.setBean(intbean);
					listView.setAdapter(adapter);
				}
				adapter.notifyDataSetChanged();
				pullToRefreshListView.onRefreshComplete();
				break;
			case 1572:
				DialogUtil.dismissProgressDialog();
				pullToRefreshListView.onRefreshComplete();
				toast("查询失败", Toast.LENGTH_SHORT);
				break;

			default:
				break;
			}
		}
	};

	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

		case R.id.record_btnback:
			this.finish();
			break;
		}

	}

}
