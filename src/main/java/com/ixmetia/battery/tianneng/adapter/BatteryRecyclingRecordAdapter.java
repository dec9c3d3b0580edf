/*
 * Feeds a ListView with battery recycling records. Each row shows barcode, price, application time
 * and status as fixed Chinese labels followed by the bean's raw strings. The list is empty until
 * setBean supplies one.
 */
package com.ixmetia.battery.tianneng.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixmetia.battery.tianneng.R;
import com.ixmetia.battery.tianneng.bean.BatteryRecyclingRecordBean;

import java.util.ArrayList;

/**
 * 回收记录列表：每行显示电池条码、回收价格、申请时间和处理状态
 */
public class BatteryRecyclingRecordAdapter extends BaseAdapter {

	private Context context;
	private Handler mHandler;
	/**
	 * Starts empty so getCount returns 0 before any data arrives.
	 */
	private ArrayList<BatteryRecyclingRecordBean> bean = new ArrayList<BatteryRecyclingRecordBean>();

	public BatteryRecyclingRecordAdapter(Context context) {
		this.context = context;
	}

	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	/**
	 * Replaces the list reference without calling notifyDataSetChanged. Passing null makes the
	 * next getCount throw NullPointerException.
	 */
	public void setBean(ArrayList<BatteryRecyclingRecordBean> bean) {
		this.bean = bean;
	}

	@Override
	public int getCount() {
		return bean.size();
	}

	@Override
	public Object getItem(int position) {
		return bean.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A recycled row is reused as is. All four texts are overwritten below, so no stale values
		// from another record remain.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.battery_recycling_record_item, null);
		}
		TextView barcode = (TextView) view.findViewById(R.id.recycling_record_barcode_tv);
		TextView price = (TextView) view.findViewById(R.id.recycling_record_price_tv);
		TextView time = (TextView) view.findViewById(R.id.recycling_record_time_tv);
		TextView status = (TextView) view.findViewById(R.id.recycling_record_status_tv);
		BatteryRecyclingRecordBean record = bean.get(position);
		barcode.setText("电池条码：" + record.getIdCode());
		// String concatenation turns a price of "25" into 回收价格：25元, and a null price into
		// 回收价格：null元.
		price.setText("回收价格：" + record.getRecyclingprice() + "元");
		time.setText("申请时间：" + record.getC_time());
		// 服务器给出的状态文字，如“已回收”
		status.setText("处理状态：" + record.getStatus());
		return view;
	}
}
