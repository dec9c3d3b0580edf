/*
 * Shows main-menu entries, each row holding an optional image, title and detail from one MainItem.
 * A part of the row is hidden when its value is absent: image resource 0 makes the image
 * invisible, and an empty name or detail string removes that text view. A new row is inflated on
 * every call.
 */
package com.ixmetia.battery.tianneng.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmetia.battery.tianneng.R;
import com.ixmetia.battery.tianneng.bean.MainItem;

import java.util.ArrayList;
import java.util.List;

public class MainAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Empty until setMainItems, which replaces the reference without copying.
	 */
	private List<MainItem> mainItems = new ArrayList<MainItem>();

	public MainAdapter(Context context) {
		this.context = context;
	}

	public List<MainItem> getMainItems() {
		return mainItems;
	}

	public void setMainItems(List<MainItem> mainItems) {
		this.mainItems = mainItems;
	}

	@Override
	public int getCount() {
		return mainItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mainItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.main_item,
				null);
		MainItem mainItem = mainItems.get(position);
		ImageView mainImageView = (ImageView) view
				.findViewById(R.id.main_adapter_img);
		TextView mainTitle = (TextView) view
				.findViewById(R.id.main_adapter_title);
		TextView mainDetail = (TextView) view
				.findViewById(R.id.main_adapter_detail);

		// INVISIBLE keeps the image's space in the layout, so titles stay aligned across rows with
		// and without an icon.
		if (mainItem.getImgSrc() == 0) {
			mainImageView.setVisibility(View.INVISIBLE);
		} else {
			mainImageView.setVisibility(View.VISIBLE);
		}
		// equals("") expects a non-null name and detail; GONE removes the view so an empty title
		// takes no space, e.g. a detail-only row collapses to the detail line.
		if (mainItem.getItemName().equals("")) {
			mainTitle.setVisibility(View.GONE);
		} else {
			mainTitle.setVisibility(View.VISIBLE);
		}
		if (mainItem.getItemDetail().equals("")) {
			mainDetail.setVisibility(View.GONE);
		} else {
			mainDetail.setVisibility(View.VISIBLE);
		}
		mainImageView.setImageResource(mainItem.getImgSrc());
		mainTitle.setText(mainItem.getItemName());
		mainDetail.setText(mainItem.getItemDetail());
		return view;
	}
}
