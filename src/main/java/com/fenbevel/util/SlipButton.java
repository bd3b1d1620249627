/*
 * A two-state switch drawn as a rounded bar with a white knob. A completed touch goes through
 * performClick, which flips the state, redraws and notifies the listener. setChecked sets the
 * state from code without the listener.
 */
package com.fenbevel.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 开关按钮：点一下在开、关之间切换，并通知 OnChangedListener。
 * 开为绿色底、滑块在右，关为灰色底、滑块在左。
 */
public class SlipButton extends View {

	private boolean nowChoose = false; // 当前状态

	private OnChangedListener ChgLsn;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private RectF rect = new RectF();

	public SlipButton(Context context) {
		super(context);
		init();
	}

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setClickable(true);
	}

	/** 设置状态，不通知监听 */
	public void setChecked(boolean check) {
		nowChoose = check;
		invalidate();
	}

	public void SetOnChangedListener(OnChangedListener l) {
		ChgLsn = l;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// Default size is 56dp by 30dp, fitted to the parent's constraints by resolveSize.
		int w = resolveSize((int) (56 * density), widthMeasureSpec);
		int h = resolveSize((int) (30 * density), heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		// Half the height gives fully round ends and the knob's centre line; the knob is inset 3px
		// from the bar's edge.
		float r = h / 2f;
		paint.setColor(nowChoose ? Color.rgb(0x4C, 0xAF, 0x50) : Color.rgb(0xBD, 0xBD, 0xBD));
		rect.set(0, 0, w, h);
		canvas.drawRoundRect(rect, r, r, paint);
		paint.setColor(Color.WHITE);
		// The knob sits one radius from the right edge when on and one radius from the left edge
		// when off.
		float cx = nowChoose ? w - r : r;
		canvas.drawCircle(cx, r, r - 3, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled switch ignores touches and does not consume them.
		if (!isEnabled()) {
			return false;
		}
		// Only ACTION_UP toggles; returning true keeps the rest of the gesture coming to this
		// view.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			performClick();
		}
		return true;
	}

	@Override
	public boolean performClick() {
		nowChoose = !nowChoose;
		invalidate();
		if (ChgLsn != null) {
			ChgLsn.OnChanged(nowChoose);
		}
		// super.performClick also runs any OnClickListener and sends the accessibility click
		// event.
		return super.performClick();
	}
}
