/*
 * Shows a list of TransportDetailBean records in which position 0 is a query row and every later
 * position is a shipment that can be signed for. The query row holds a barcode field, a scan icon
 * and a query button. Its field is filled from barCodeResult, which the caller sets after a scan.
 * Every tap becomes a Message to the Handler set through setmHandler. The sign and query taps
 * carry a payload in obj: the row's bean or the field text.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmetia.battery.tianneng.R;
import com.ixmetia.battery.tianneng.bean.TransportDetailBean;

import java.util.ArrayList;
import java.util.List;

public class ReturnFactoryAdapter2 extends BaseAdapter {
    /**
     * Empty until setTransportDetailBeans installs a list. That list is used by reference, not
     * copied.
     */
    private List<TransportDetailBean> transportDetailBeans=new ArrayList<TransportDetailBean>();

    private Context mContext;

    private Handler mHandler;
    
    /**
     * 从签收扫描返回的扫描结果
     */
    private String barCodeResult;

    
    public String getBarCodeResult() {
		return barCodeResult;
	}

	/**
	 * A new value only reaches the barcode field the next time row 0 is built, so callers follow
	 * it with notifyDataSetChanged.
	 */
	public void setBarCodeResult(String barCodeResult) {
		this.barCodeResult = barCodeResult;
	}

	public ReturnFactoryAdapter2(Context mContext) {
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
        // Each call inflates a new row and ignores convertView, so the barcode field of row 0 is
        // rebuilt and refilled every time it is drawn.
        View view = LayoutInflater.from(mContext).inflate(R.layout.return_factory_item_2, null);

        LinearLayout addReturnLayout = (LinearLayout) view.findViewById(R.id.add_return_factory_layout);
        LinearLayout returnFactoryLayout = (LinearLayout) view.findViewById(R.id.return_factory_layout);
       // Declared final so the query listener can read the field's text as it stands at click
       // time.
       final EditText editText = (EditText) view.findViewById(R.id.barcode_edit);
       Button queryBatteryBtn = (Button) view.findViewById(R.id.query_battery_btn);
        
        ImageView queryBarcodeIcon = (ImageView) view.findViewById(R.id.query_barcode_icon);
        Button signBtn = (Button) view.findViewById(R.id.sign_btn);
        
        TextView sendTime = (TextView) view.findViewById(R.id.send_time);
        TextView batteryNum = (TextView) view.findViewById(R.id.battery_num);
        TextView transportName = (TextView) view.findViewById(R.id.transport_name);
        TextView transportNum = (TextView) view.findViewById(R.id.transport_num);
        TextView sendCity = (TextView) view.findViewById(R.id.send_city);
        TextView sendUserName = (TextView) view.findViewById(R.id.send_user_name);
        
        TextView signBatteryHistroy = (TextView) view.findViewById(R.id.sign_battery_histroy_tv);
        String html = "<u>历史签收记录</u>";
        signBatteryHistroy.setText(Html.fromHtml(html));
        signBatteryHistroy.setTextColor(Color.BLUE);
        signBatteryHistroy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The history link is the only listener here with no null check on mHandler.
				mHandler.sendEmptyMessage(1049);
			}
		});

        // Row 0 shows the barcode entry and hides the sign button. All other rows show shipment
        // details and the sign button.
        if (position == 0) {
            addReturnLayout.setVisibility(View.VISIBLE);
            returnFactoryLayout.setVisibility(View.GONE);
            signBtn.setVisibility(View.GONE);
            // A non-null scan result takes precedence. Only while barCodeResult is null does the
            // field get row 0's transport number, and an empty string counts as non-null and
            // overrides it.
            editText.setText(barCodeResult==null?detailBean.getTransportNum():barCodeResult);
        } else {
            addReturnLayout.setVisibility(View.GONE);
            returnFactoryLayout.setVisibility(View.VISIBLE);
            signBtn.setVisibility(View.VISIBLE);

        }

        queryBarcodeIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mHandler!=null){
					// The scan icon sends code 1002 with no payload, and only when a handler has
					// been set.
					mHandler.sendEmptyMessage(1002);
				}
			}
		});
        
        signBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.what = 1000;
                // The row's bean rides along as obj so the handler knows which shipment was
                // signed.
                msg.obj = detailBean;
                if (mHandler != null) {
                    mHandler.sendMessage(msg);
                }
            }
        });
        
        queryBatteryBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 2003;
				// The text is read when the button is pressed, so edits made after the row was
				// drawn are included.
				msg.obj = editText.getText().toString();
				if(mHandler!=null){
					mHandler.sendMessage(msg);
				}
			}
		});

        sendTime.setText(detailBean.getSendTime());
        batteryNum.setText(detailBean.getBatteryNum() + "组");
        transportName.setText(detailBean.getTransportName());
        transportNum.setText(detailBean.getTransportNum());
        sendCity.setText(detailBean.getFhCity());
        // The sender's name and phone are joined as name(phone).
        sendUserName.setText(detailBean.getUserName() + "(" + detailBean.getPhone() + ")");

        return view;
    }

}
