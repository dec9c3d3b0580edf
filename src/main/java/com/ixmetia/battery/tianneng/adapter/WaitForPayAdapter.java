/*
 * Shows a list of TransportDetailBean records. Position 0 is a query row with two query buttons
 * and a business-name field, and each later position is a record with a pay button and its counts.
 * Taps go to the Handler as messages: 800 and 900 from the query row, 500 carrying the bean from
 * the pay button, and 1042 from the history link. The query text is kept in userName so it
 * survives redraws. Each row is rebuilt from scratch on every call.
 */
package com.ixmetia.battery.tianneng.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmetia.battery.tianneng.R;
import com.ixmetia.battery.tianneng.bean.TransportDetailBean;

import java.util.ArrayList;
import java.util.List;

public class WaitForPayAdapter extends BaseAdapter {
    private List<TransportDetailBean> transportDetailBeans=new ArrayList<TransportDetailBean>();

    private Context mContext;

    private Handler mHandler;
    /**
     * Holds the last business name queried from row 0 so that the field can be refilled when row 0
     * is built again. setUserName lets the caller preset it.
     */
    private String userName;
    
    public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public WaitForPayAdapter(Context mContext) {
        this.mContext = mContext;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	final TransportDetailBean detailBean = transportDetailBeans.get(position);
        // Inflating a new row each time means the EditText on row 0 is a new object on every
        // redraw. That is why its text must be saved in userName.
        View view = LayoutInflater.from(mContext).inflate(R.layout.wait_for_pay_item, null);

        LinearLayout waitForPayLayout = (LinearLayout) view.findViewById(R.id.return_factory_layout);
        LinearLayout preBatteryLayout = (LinearLayout) view.findViewById(R.id.pre_query_battery_layout);
        Button queryPreBatteryBtn = (Button) view.findViewById(R.id.pre_query_battery_btn);
        Button queryBusinessBtn = (Button) view.findViewById(R.id.query_business_btn);
        final EditText businessNameEt = (EditText) view.findViewById(R.id.pre_business_name_et);
        queryPreBatteryBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				// Code 800 is sent with no payload, and only when a handler is set.
				msg.what = 800;
				if(mHandler!=null){
					mHandler.sendMessage(msg);
				}
			}
		});
        
        queryBusinessBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 900;
				msg.obj = businessNameEt.getText().toString();
				// Storing the typed name here is what lets the refill on row 0 restore it after
				// the handler refreshes the list. Without this, the field would come back empty.
				userName = businessNameEt.getText().toString();
				if(mHandler!=null){
					mHandler.sendMessage(msg);
				}
			}
		});
        Button payForBatteryBtn = (Button) view.findViewById(R.id.pay_for_battery_btn);
        
        TextView payNewBatteryNum = (TextView) view.findViewById(R.id.tab2_need_for_pay_new_battery_num_tv);
        TextView payServiceBatteryNum = (TextView) view.findViewById(R.id.tab2_need_for_pay_service_battery_num_tv);
        TextView sendTime = (TextView) view.findViewById(R.id.tab2_send_time_name_tv);
        TextView signTime = (TextView) view.findViewById(R.id.tab2_sign_time_name_tv);
        TextView transportName = (TextView) view.findViewById(R.id.tab2_transport_name);
        TextView transportValue = (TextView) view.findViewById(R.id.tab2_transport_num);
        TextView sendUserName = (TextView) view.findViewById(R.id.tab2_send_username_tv);
        TextView orginalNum = (TextView) view.findViewById(R.id.tab2_send_city_tv);
        TextView tab2_city_tv = (TextView) view.findViewById(R.id.tab2_city_tv);
        String areaName = detailBean.getAreaName();
        tab2_city_tv.setText(areaName);
         TextView tab2_pre_pay_battery_tv = (TextView) view.findViewById(R.id.tab2_pre_pay_battery_tv);
         // The count gets the unit suffix, so getCanybpnums of 5 shows "5" followed by that
         // suffix.
         tab2_pre_pay_battery_tv.setText(detailBean.getCanybpnums()+"组");
         TextView payBatteryHistroy = (TextView) view.findViewById(R.id.pay_battery_histroy_tv);
         String html="<u>历史补赔记录</u>";
         payBatteryHistroy.setText(Html.fromHtml(html));
         payBatteryHistroy.setTextColor(Color.BLUE);
         payBatteryHistroy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the query buttons, this sends without a null check, so setmHandler must
				// come first.
				mHandler.sendEmptyMessage(1042);
			}
		});

        // Only row 0 shows the query controls. Other rows show the record and its pay button,
        // while their other fields are filled either way.
        if (position == 0) {
        	// The first row holds the query controls
        	preBatteryLayout.setVisibility(View.VISIBLE);
            waitForPayLayout.setVisibility(View.GONE);
            payForBatteryBtn.setVisibility(View.GONE);
            
            // This restores the name saved by the business query button, or the value preset
            // through setUserName.
            businessNameEt.setText(userName);

        } else {
            preBatteryLayout.setVisibility(View.GONE);
            waitForPayLayout.setVisibility(View.VISIBLE);
            payForBatteryBtn.setVisibility(View.VISIBLE);
        }
        payForBatteryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.what = 500;
                msg.obj = detailBean;
                // The row's bean goes as obj with code 500, and there is no null check on mHandler
                // here.
                mHandler.sendMessage(msg);
            }
        });
        payNewBatteryNum.setText(detailBean.getBpnewnums()+"组");
        payServiceBatteryNum.setText(detailBean.getBpservicenums()+"组");
        sendTime.setText(detailBean.getSendTime());
        transportName.setText(detailBean.getTransportName());
        transportValue.setText(detailBean.getTransportNum());
        // Each count below is shown with the same unit suffix. The user name and phone are joined
        // as name(phone).
        orginalNum.setText(detailBean.getOriginalnums()+"组");
        sendUserName.setText(detailBean.getUserName()+"("+detailBean.getPhone()+")");
        // The sign time comes from getReturnFactorySignTime and not from a plain sign-time field.
        signTime.setText(detailBean.getReturnFactorySignTime());
        return view;
    }

}
