/*
 * Adds a hidden footer below the list and watches touches before the list sees them. When a drag
 * moves upward past the touch slop while the last row is fully on screen, it reports one pull per
 * gesture to the base class. The base class then calls the listener and shows the footer until
 * onRefreshComplete.
 */
package com.ixmetia.battery.tianneng.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 上拉加载更多的列表：最后一行完整显示时向上拖动，通知加载下一页，加载中在底部显示提示
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	private TextView footerView;
	private int touchSlop;
	private float downY;
	/** 本次拖动已经通知过 */
	private boolean pulled;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		footerView = new TextView(context);
		footerView.setText("加载中...");
		footerView.setGravity(Gravity.CENTER);
		int padding = (int) (10 * getResources().getDisplayMetrics().density);
		footerView.setPadding(0, padding, 0, padding);
		footerView.setVisibility(View.GONE);
		addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		return new ListView(context);
	}

	@Override
	protected void onRefreshingChanged(boolean refreshing) {
		footerView.setVisibility(refreshing ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pulled = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// downY minus the current y grows as the finger moves up; with a slop of 16 px, a drag
			// from 500 to 480 counts, while one from 500 to 490 does not.
			if (!pulled && downY - ev.getY() > touchSlop && isLastItemVisible()) {
				pulled = true;
				pulledFromEnd();
			}
			break;
		default:
			break;
		}
		// The event always reaches the list as well, so the list keeps scrolling during the pull.
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 列表为空，或最后一行完整显示
	 */
	private boolean isLastItemVisible() {
		ListView listView = getRefreshableView();
		int count = listView.getCount();
		if (count == 0) {
			return true;
		}
		if (listView.getLastVisiblePosition() < count - 1) {
			return false;
		}
		// Child indexes start at the first visible row: with 20 rows and rows 14 to 19 on screen,
		// the last row is child 5.
		View lastChild = listView.getChildAt(count - 1 - listView.getFirstVisiblePosition());
		return lastChild != null && lastChild.getBottom() <= listView.getHeight() - listView.getPaddingBottom();
	}
}
