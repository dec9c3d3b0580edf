/*
 * Shows message rows built on ArrayAdapter, but getCount, getItem and getView are overridden to
 * read this class's own messageBeans field. Rows are recycled through a ViewHolder in the view
 * tag. Each row fills title, content and time, toggles an unread marker, and picks a type icon
 * from the message type string.
 */
package com.ixmetia.battery.tianneng.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmetia.battery.tianneng.R;
import com.ixmetia.battery.tianneng.bean.MessageBean;

import java.util.List;

public class MessageListViewAdapter extends ArrayAdapter<MessageBean> {
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * setMessageBeans replaces only this field, which is what the overridden methods read.
	 */
	private List<MessageBean> messageBeans;

	public List<MessageBean> getMessageBeans() {
		return messageBeans;
	}

	public void setMessageBeans(List<MessageBean> messageBeans) {
		this.messageBeans = messageBeans;
	}

	public MessageListViewAdapter(Context context, List<MessageBean> messageBeans) {
		// The layout resource passed to the superclass is 0 because getView below inflates
		// message_list_item itself.
		super(context, 0, messageBeans);
		this.messageBeans = messageBeans;
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so a list view bound before data arrives shows no rows
		// instead of failing.
		return messageBeans == null ? 0 : messageBeans.size();
	}

	@Override
	public MessageBean getItem(int position) {
		return messageBeans.get(position);
	}

	private static class ViewHolder {
		TextView messageTitle, messageContent, messageTime;
		ImageView messageTypeImg, unreadMsgImg;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View rowView = convertView;
		if (rowView == null) {
			holder = new ViewHolder();
			rowView = mInflater.inflate(R.layout.message_list_item, null);
			holder.messageTitle = (TextView) rowView.findViewById(R.id.message_title_tv);
			holder.messageContent = (TextView) rowView.findViewById(R.id.message_content_tv);
			holder.messageTime = (TextView) rowView.findViewById(R.id.message_time_tv);
			holder.messageTypeImg = (ImageView) rowView.findViewById(R.id.message_type_img);
			holder.unreadMsgImg = (ImageView) rowView.findViewById(R.id.unread_img);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		holder.messageTitle.setText(messageBeans.get(position).getMessageTitle());
		holder.messageContent.setText(messageBeans.get(position)
				.getMessageContent());
		holder.messageTime.setText(messageBeans.get(position).getMessageTime());
		// Both branches set visibility because a recycled row may still carry the previous
		// message's unread state.
		if (messageBeans.get(position).isUnreadStatus()) {
			holder.unreadMsgImg.setVisibility(View.VISIBLE);
		} else {
			holder.unreadMsgImg.setVisibility(View.GONE);
		}
		
		// The type must be non-null. expressage and finance share the same icon, prompt has its
		// own, and any other value, including an empty string, falls back to message_type_4.
		if (messageBeans.get(position).getMessageType().equals("expressage")) {
			holder.messageTypeImg.setImageResource(R.drawable.message_type_2);
		} else if(messageBeans.get(position).getMessageType().equals("finance")){
			holder.messageTypeImg.setImageResource(R.drawable.message_type_2);
		}else if(messageBeans.get(position).getMessageType().equals("prompt")){
			holder.messageTypeImg.setImageResource(R.drawable.message_type_3);
		} else{
			holder.messageTypeImg.setImageResource(R.drawable.message_type_4);
		}
		return rowView;
	}

}
