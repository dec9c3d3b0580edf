/*
 * Lists card types as single-text rows from more_account_list_item, showing each CardType's name.
 * Rows are recycled through a ViewHolder kept in the view's tag, and the list reference from the
 * constructor or setCardTypes is what getCount, getItem and getView read.
 */
package com.ixmetia.battery.tianneng.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixmetia.battery.tianneng.R;
import com.ixmetia.battery.tianneng.bean.CardType;

import java.util.ArrayList;
import java.util.List;

public class CardTypeAdapter extends BaseAdapter {
	private Context mContext;
	private List<CardType> cardTypes = new ArrayList<CardType>();
	private LayoutInflater mInflater;

	public CardTypeAdapter(Context context, List<CardType> cardTypes) {
		this.cardTypes = cardTypes;
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public List<CardType> getCardTypes() {
		return cardTypes;
	}

	public void setCardTypes(List<CardType> cardTypes) {
		this.cardTypes = cardTypes;
	}

	@Override
	public int getCount() {
		return cardTypes.size();
	}

	@Override
	public CardType getItem(int position) {
		return cardTypes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0L;
	}

	private static class ViewHolder {
		TextView cardTypeName;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View rowView = convertView;
		// Layout inflation and findViewById happen once per new row; a recycled row reuses the
		// holder from its tag and only has its text rebound below.
		if (rowView == null) {
			holder = new ViewHolder();
			rowView = mInflater.inflate(R.layout.more_account_list_item, null);
			holder.cardTypeName = (TextView) rowView
					.findViewById(R.id.more_account_item_tv);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		holder.cardTypeName.setText(cardTypes.get(position).getCardTypeName());
		return rowView;
	}
}
