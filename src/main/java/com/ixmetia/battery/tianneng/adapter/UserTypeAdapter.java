/*
 * Backs a spinner-style list of user types. Each row inflates more_account_list_item and shows the
 * type's name, and the row position doubles as the item id.
 */
package com.ixmetia.battery.tianneng.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixmetia.battery.tianneng.R;
import com.ixmetia.battery.tianneng.bean.UserType;

import java.util.List;

/**
 * 用户类型下拉框：每行一个类型名称，行的位置就是类型值
 */
public class UserTypeAdapter extends BaseAdapter {
	/**
	 * Held by reference, so changes the caller makes to this list show up on the next getView or
	 * getCount.
	 */
	private List<UserType> userTypes;
	private LayoutInflater mInflater;

	public UserTypeAdapter(Context context, List<UserType> userTypes) {
		this.userTypes = userTypes;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return userTypes.size();
	}

	@Override
	public UserType getItem(int position) {
		return userTypes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is returned as the id. Because the list order defines the type value,
		// reordering the list changes which value each name maps to.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The recycled view is reused when given, and its text is always reset below.
		View rowView = convertView;
		if (rowView == null) {
			rowView = mInflater.inflate(R.layout.more_account_list_item, null);
		}
		TextView userTypeName = (TextView) rowView.findViewById(R.id.more_account_item_tv);
		userTypeName.setText(userTypes.get(position).getName());
		return rowView;
	}
}
