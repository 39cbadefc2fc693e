/*
 * RelativeLayout around a ViewPager that decides for itself when to stop its parent from
 * intercepting touches. Child requests to block interception are only recorded; during a move with
 * such a request pending, the layout measures travel from the down point and passes a block to the
 * parent only for a long, mostly horizontal drag. The flag clears on up or cancel.
 */
package com.taltedex.calendarsimple.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import java.util.List;

public class TouchPagerLayout extends RelativeLayout {

	/**
	 * Last value a child asked for; cleared when the gesture ends.
	 */
	private boolean disallowIntercept;

	private float downX;
	private float downY;

	/**
	 * The first pointer down; moves are measured for this pointer only.
	 */
	private int pointerId;

	List<Fragment> pages;

	ViewPager pager;

	/**
	 * 获取主指针的位置
	 *
	 * @param event       事件
	 * @param pointerId   指针id
	 */
	private float getXByPointer(MotionEvent event, int pointerId) {
		int pointerIndex = event.findPointerIndex(pointerId);
		// -1 marks a pointer absent from this event; callers then keep the old coordinate or skip
		// the check.
		if (pointerIndex < 0) {
			return -1;
		}
		return event.getX(pointerIndex);
	}

	/**
	 * 获取Y坐标
	 *
	 * @param event
	 * @param pointerId
	 */
	private float getYByPointer(MotionEvent event, int pointerId) {
		int pointerIndex = event.findPointerIndex(pointerId);
		if (pointerIndex < 0) {
			return -1;
		}
		return event.getY(pointerIndex);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:
				pointerId = event.getPointerId(0);
				float x = getXByPointer(event, pointerId);
				if (x != -1) {
					downX = x;
				}
				float y = getYByPointer(event, pointerId);
				if (y != -1) {
					downY = y;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (disallowIntercept) {
					float moveX = getXByPointer(event, pointerId);
					float moveY = getYByPointer(event, pointerId);
					if (downX != -1 && moveX != -1 && downY != -1 && moveY != -1) {
						float xMoveDelta = Math.abs(moveX - downX);
						float yMoveDelta = Math.abs(moveY - downY);
						// Blocks the parent only past 500 px across with vertical travel under 0.7
						// of it: 600 px across and 300 down blocks (420 > 300), 600 across and 450
						// down does not.
						if (xMoveDelta > 500 && xMoveDelta * 0.7f > yMoveDelta) {
							super.requestDisallowInterceptTouchEvent(true);
						} else {
							super.requestDisallowInterceptTouchEvent(false);
						}
					} else {
						super.requestDisallowInterceptTouchEvent(false);
					}
				}
				return super.dispatchTouchEvent(event);
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// UP and CANCEL fall through to default, so the event still goes through the
				// normal dispatch.
				if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					disallowIntercept = false;
				}
			default:
				break;
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Not passed up to the parent; dispatchTouchEvent decides on the next move.
	 */
	@Override
	public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
		this.disallowIntercept = disallowIntercept;
	}

	/**
	 * Ignored unless pages is set and the position is below its size.
	 */
	public void setCurrentItem(int position) {
		if (pages != null && pages.size() > position) {
			pager.setCurrentItem(position);
		}
	}

	public TouchPagerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
