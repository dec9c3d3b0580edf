/*
 * Draws a round-capped arc gauge scaled to the smaller side of the view. It has a light grey
 * track, a progress arc whose length follows a value clamped to 0-100, and centred text. The arc
 * and text are green when enabled and grey when not. Every setter stores its value and calls
 * invalidate, so onDraw recomputes sizes and colours from the fields each time.
 */
package com.ixmetia.battery.tianneng.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆弧进度按钮：灰色底弧上画出检测进度（0-100），中间显示标题和当前值；不可用时整体变灰
 */
public class ColorArcProgressBar extends View {

	/**
	 * Angles run clockwise from three o'clock, so starting at 135 and sweeping 270 leaves a
	 * 90-degree gap centred at the bottom.
	 */
	private static final float START_ANGLE = 135;
	private static final float SWEEP_ANGLE = 270;
	private static final int ENABLED_COLOR = Color.rgb(0x2e, 0xa0, 0x4f);
	private static final int DISABLED_COLOR = Color.rgb(0x9e, 0x9e, 0x9e);
	private static final int BACK_COLOR = Color.rgb(0xe0, 0xe0, 0xe0);

	private Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF arcRect = new RectF();
	private boolean isNeedTitle = false;
	private String title = "";
	private float currentValues = 0;

	public ColorArcProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeCap(Paint.Cap.ROUND);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setIsNeedTitle(boolean isNeedTitle) {
		this.isNeedTitle = isNeedTitle;
		invalidate();
	}

	public void setTitle(String title) {
		this.title = title;
		invalidate();
	}

	/**
	 * 当前进度，0-100
	 */
	public void setCurrentValues(float currentValues) {
		// Out-of-range values are clamped, so 130 draws a full arc and -5 an empty one.
		this.currentValues = Math.max(0, Math.min(100, currentValues));
		invalidate();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int defaultSize = (int) (200 * getResources().getDisplayMetrics().density);
		int width = resolveSize(defaultSize, widthMeasureSpec);
		int height = resolveSize(defaultSize, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth(), getHeight());
		float strokeWidth = size / 12;
		float left = (getWidth() - size) / 2 + strokeWidth;
		float top = (getHeight() - size) / 2 + strokeWidth;
		// The stroke is centred on the rectangle's edge. A 240 px square therefore gives a 20 px
		// stroke, a 200 px rectangle inset 20 px, and a 10 px margin outside the stroke.
		arcRect.set(left, top, left + size - 2 * strokeWidth, top + size - 2 * strokeWidth);
		arcPaint.setStrokeWidth(strokeWidth);

		// 底弧
		arcPaint.setColor(BACK_COLOR);
		canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE, false, arcPaint);
		// 进度弧
		int color = isEnabled() ? ENABLED_COLOR : DISABLED_COLOR;
		arcPaint.setColor(color);
		// At 50 the arc sweeps 135 degrees, half of 270.
		canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE * currentValues / 100, false, arcPaint);

		// 标题和当前值
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		textPaint.setColor(color);
		if (isNeedTitle && title != null) {
			textPaint.setTextSize(size / 9);
			canvas.drawText(title, centerX, centerY - size / 12, textPaint);
		}
		textPaint.setTextSize(size / 7);
		// The value is cut to an integer, so 49.7 shows as 49%.
		canvas.drawText((int) currentValues + "%", centerX, centerY + size / 6, textPaint);
	}
}
