/*
 * Shows each TransportDetailBean as a recycled-battery detail row: payment and sign times, new and
 * service battery set counts, return-to-factory date and count, the courier and its tracking
 * number, and the collection point with its phone. setTransportDetailBeans replaces the whole
 * list, and getView inflates a fresh row on every call instead of reusing convertView. A Handler
 * can be stored and read back through its accessors.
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
import com.ixmetia.battery.tianneng.bean.TransportDetailBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 已回收明细 Adapter
 */
public class BatteryHadReceived1Adapter extends BaseAdapter {

	/**
	 * Starts empty so getCount returns 0 before data arrives; setting null later makes getCount
	 * throw.
	 */
	private List<TransportDetailBean> transportDetailBeans = new ArrayList<TransportDetailBean>();
	private Context mContext;
	private Handler mHandler;

	public BatteryHadReceived1Adapter(Context context) {
		this.mContext = context;
	}

	public Handler getmHandler() {
		return mHandler;
	}

	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	public List<TransportDetailBean> getTransportDetailBeans() {
		return transportDetailBeans;
	}

	public void setTransportDetailBeans(List<TransportDetailBean> transportDetailBeans) {
		this.transportDetailBeans = transportDetailBeans;
	}

	@Override
	public int getCount() {
		return transportDetailBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return transportDetailBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final TransportDetailBean detailBean = transportDetailBeans.get(position);
		// Inflated on every call, so convertView is ignored and no holder is cached; each row pays
		// a full inflation and every findViewById lookup.
		convertView = LayoutInflater.from(this.mContext).inflate(R.layout.pay_had_received_item_1, null);
		TextView pay_time_tv = (TextView) convertView.findViewById(R.id.pay_time_tv);
		// 签收时间
		TextView sign_time_tv = (TextView) convertView.findViewById(R.id.sign_time_tv);
		// 新换电池数量
		TextView pay_for_new_battery_num = (TextView) convertView.findViewById(R.id.pay_for_new_battery_num);
		// 新服务电池数量
		TextView pay_for_service_battery_tv = (TextView) convertView.findViewById(R.id.pay_for_service_battery_tv);
		// 回厂日期
		TextView back_to_factory_time = (TextView) convertView.findViewById(R.id.back_to_factory_time);
		// 回厂数量
		TextView back_to_factory_battery_num = (TextView) convertView.findViewById(R.id.back_to_factory_battery_num);
		// 回件快递名字
		TextView transport_name = (TextView) convertView.findViewById(R.id.transport_name);
		// 回件快递单号
		TextView transport_num = (TextView) convertView.findViewById(R.id.transport_num);
		// 回收网点名称及电话
		TextView org_address_tv = (TextView) convertView.findViewById(R.id.org_address_tv);

		sign_time_tv.setText(detailBean.getBpqstime());
		pay_time_tv.setText(detailBean.getBptime());
		// Counts get the unit suffix 组, so 5 is shown as 5组; a null value is shown as null组.
		pay_for_new_battery_num.setText(detailBean.getPayNewBattery() + "组");
		pay_for_service_battery_tv.setText(detailBean.getPayServiceBattery() + "组");
		back_to_factory_time.setText(detailBean.getSendTime());
		back_to_factory_battery_num.setText(detailBean.getAllNum());
		transport_name.setText(detailBean.getTransportName());
		transport_num.setText(detailBean.getTransportNum());
		// Shown as name(phone); a null part appears as the text null, through string
		// concatenation.
		org_address_tv.setText(detailBean.getOrgName() + "(" + detailBean.getPhone() + ")");
		return convertView;
	}

}
