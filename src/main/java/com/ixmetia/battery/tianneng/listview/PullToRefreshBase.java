/*
 * Holds one scrollable child built by the subclass, plus a pull mode. A subclass detects the
 * gesture at the end and calls pulledFromEnd. The base checks the mode and the busy flag, shows
 * the loading hint through onRefreshingChanged, and then notifies the listener once until
 * onRefreshComplete clears the flag.
 */
package com.ixmetia.battery.tianneng.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 可上拉加载的控件：内部放一个可滚动的视图，拉到底时通知监听者加载更多
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** 允许的拉动方向 */
	public static enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
	}

	public static interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * The default allows pulling only from the start, so pulledFromEnd notifies nobody until
	 * setMode gives PULL_FROM_END or BOTH.
	 */
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> mOnRefreshListener;
	/** 正在加载，直到调用onRefreshComplete */
	private boolean mRefreshing = false;
	private T mRefreshableView;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// This runs before the subclass constructor body, so createRefreshableView must not rely
		// on the subclass's own fields.
		mRefreshableView = createRefreshableView(context);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
	}

	protected abstract T createRefreshableView(Context context);

	/** 加载状态改变时显示或隐藏提示 */
	protected abstract void onRefreshingChanged(boolean refreshing);

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final Mode getMode() {
		return mMode;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public final void onRefreshComplete() {
		mRefreshing = false;
		onRefreshingChanged(false);
	}

	/**
	 * 用户在底部上拉：允许上拉且不在加载中时通知监听者一次
	 */
	protected final void pulledFromEnd() {
		if (mRefreshing || mOnRefreshListener == null || (mMode != Mode.PULL_FROM_END && mMode != Mode.BOTH)) {
			return;
		}
		mRefreshing = true;
		onRefreshingChanged(true);
		mOnRefreshListener.onRefresh(this);
	}
}
