/*
 * Shows each TransportDetailBean as a row for a shipment sent out: payment time, original, new and
 * service battery set counts, courier and tracking number, delivery address, receiver name and
 * phone, and a signed or unsigned status. setTransportDetailBeans replaces the list as a whole,
 * and getView inflates a fresh row on every call. A Handler can be stored and read back through
 * its accessors.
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
 * 已发出明细 Adapter
 */
public class BatteryHadSend2Adapter extends BaseAdapter {

	/**
	 * Empty by default so getCount returns 0; a null list set later makes getCount throw.
	 */
	private List<TransportDetailBean> transportDetailBeans = new ArrayList<TransportDetailBean>();
	private Context mContext;
	private Handler mHandler;

	public BatteryHadSend2Adapter(Context context) {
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
		// The position serves as the id, so ids do not follow an item if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final TransportDetailBean detailBean = transportDetailBeans.get(position);

        // Inflated for each row; convertView is overwritten, never reused.
        convertView = LayoutInflater.from(this.mContext).inflate(
                R.layout.pay_had_send_item_2, null);
		TextView pay_time_tv = (TextView) convertView.findViewById(R.id.pay_time_tv);
		// 新换电池数量
		TextView pay_for_new_battery_num = (TextView) convertView.findViewById(R.id.pay_for_new_battery_num);
		// 新服务电池数量
		TextView pay_for_service_battery_tv = (TextView) convertView.findViewById(R.id.pay_for_service_battery_tv);
		TextView transport_name = (TextView) convertView.findViewById(R.id.transport_name);
		TextView transport_num = (TextView) convertView.findViewById(R.id.transport_num);
		TextView org_address_tv = (TextView) convertView.findViewById(R.id.send_received_address_tv);
        //收货人名字
        TextView receiver_name_tv = (TextView) convertView.findViewById(R.id.receiver_name_tv);
        // Receiver shown as name(phone), for example Wang(138…); a null part shows as the text
        // null.
        receiver_name_tv.setText(detailBean.getUserName()
                + "(" + detailBean.getPhone() + ")");
		TextView pay_for_orginal_battery_num = (TextView) convertView.findViewById(R.id.pay_for_orginal_battery_num);
        // The original battery count gets the unit suffix 组, like the other counts.
        pay_for_orginal_battery_num.setText(detailBean.getOriginalnums() + "组");
		TextView pay_for_status_tv = (TextView) convertView.findViewById(R.id.pay_for_status_tv);
        // Only status "3" shows 未签收 (not signed); any other value, null included, shows 已签收.
        // Calling equals on the literal keeps a null status from throwing.
        pay_for_status_tv.setText("3".equals(detailBean.getStatus()) ? "未签收" : "已签收");
        pay_time_tv.setText(detailBean.getBptime());
        pay_for_new_battery_num.setText(detailBean.getPayNewBattery() + "组");
        pay_for_service_battery_tv.setText(detailBean.getPayServiceBattery() + "组");
        transport_name.setText(detailBean.getTransportName());
        transport_num.setText(detailBean.getTransportNum());
        org_address_tv.setText(detailBean.getAddress());
		return convertView;
	}

}
