/*
 * Turns a list of IntegralDetailsBean records into list rows, each showing the record's type
 * label, its time and its point amount. The colour and sign of the amount are chosen from
 * integrals_type, and an amount of zero is shown gray with no sign. getCount and getView both read
 * the detailsbean field directly, so the list that setDetailsbean installs is the one every row
 * comes from.
 */
package com.ixmetia.battery.tianneng.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixmetia.battery.tianneng.R;
import com.ixmetia.battery.tianneng.bean.IntegralDetailsBean;
import com.ixmetia.battery.tianneng.util.ConstantUtil;

import java.util.ArrayList;

public class MyIntegralAdapter extends BaseAdapter {
	
	private Context context;

	
	/**
	 * Starts empty, so getCount returns 0 until data arrives. setDetailsbean replaces the
	 * reference instead of copying, and the list view only redraws after notifyDataSetChanged.
	 */
	private ArrayList<IntegralDetailsBean> detailsbean=new ArrayList<IntegralDetailsBean>();
	

	public MyIntegralAdapter(Context context) {
		this.context = context;
	}
	
	
	private Handler mHandler;

	public Handler getmHandler() {
		return mHandler;
	}


	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}


	public ArrayList<IntegralDetailsBean> getDetailsbean() {
		return detailsbean;
	}


	public void setDetailsbean(ArrayList<IntegralDetailsBean> detailsbean) {
		this.detailsbean = detailsbean;
	}


	@Override
	public int getCount() {
		return detailsbean.size();
	}
	

	@Override
	public Object getItem(int position) {
		return detailsbean.get(position);
	}
	@Override
	public long getItemId(int position) {
		// Ids are the positions themselves, so an id does not follow its record when the list is
		// replaced or reordered.
		return position;
	}

	


	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A new row is inflated on every call and the passed-in view is overwritten, so nothing
		// from an earlier row carries over.
		view=LayoutInflater.from(context).inflate(R.layout.activity_integral_child_item, null);
		TextView type=(TextView) view.findViewById(R.id.integraltypeid);
		TextView time=(TextView) view.findViewById(R.id.ctimeid);
		TextView integral=(TextView) view.findViewById(R.id.integralnumid);
		IntegralDetailsBean bean=detailsbean.get(position);
		// With an order id the label is the type name followed by the order id in parentheses.
		// Without one, only the type name is shown.
		if(ConstantUtil.isNotEmpty(bean.getOrder_id())){
			type.setText(bean.getIntegrals_type_name()+"(订单号"+bean.getOrder_id()+")");
		}else {
			type.setText(bean.getIntegrals_type_name());;
		}
		time.setText(bean.getC_time());
		
		// The zero test runs before any type test, so amount "0" with type "3" shows a gray "0"
		// and not a red "-0".
		if(bean.getIntegrals().equals("0")){
			integral.setTextColor(Color.GRAY);
			
			integral.setText(bean.getIntegrals());
		}else if(ConstantUtil.isNotEmpty(bean.getIntegrals_type())){
			// Each integral type gets its own colour and sign
			
			if(bean.getIntegrals_type().equals("1")){
				// Only types 3 and 5 give a minus sign, and types 1, 2, 4, 6 and 7 give a plus.
				// For example, type "3" with amount "20" shows a red "-20". A type outside 1 to 7
				// leaves the amount text and colour as the layout set them.
				integral.setTextColor(Color.YELLOW);
				integral.setText("+"+bean.getIntegrals());
			}
			if(bean.getIntegrals_type().equals("2")){
				integral.setTextColor(Color.GREEN);
				integral.setText("+"+bean.getIntegrals());
			}
			if(bean.getIntegrals_type().equals("3")){
				integral.setTextColor(Color.RED);
				integral.setText("-"+bean.getIntegrals());
			}
			if(bean.getIntegrals_type().equals("4")){
				integral.setTextColor(Color.BLUE);
				integral.setText("+"+bean.getIntegrals());
			}
			if(bean.getIntegrals_type().equals("5")){
				integral.setTextColor(Color.BLACK);
				integral.setText("-"+bean.getIntegrals());
			}
			if(bean.getIntegrals_type().equals("6")){
				integral.setTextColor(Color.rgb(148,0,211));
				integral.setText("+"+bean.getIntegrals());
			}
			if(bean.getIntegrals_type().equals("7")){
				integral.setTextColor(Color.rgb(0,191,255));
				integral.setText("+"+bean.getIntegrals());
			}
		}
		return view;
	}
	
	
	
	

	
}
