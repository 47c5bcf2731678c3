/*
 * Turns a horizontal swipe across a row into a remove request: ACTION_DOWN records where the touch
 * began and on which row, and ACTION_UP checks how far it moved. The slid row is kept in static
 * fields shared by every instance, so other code can reach it after the listener has run.
 */
package com.belnofen.nine.pay.plug.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.belnofen.nine.pay.plug.utils.Utils;

/**
 * 可横向滑动删除的列表：在某行上横向滑过时，隐藏该行的 tv_coating 并回调 RemoveListener.removeItem(行号)。
 * 被滑动的行记在静态的 isSlide 与 itemView 中，供解绑成功后恢复。
 */
public class SlideCutListView extends ListView {
	public static boolean isSlide = false;
	public static View itemView;

	private RemoveListener removeListener;
	private int downX;
	private int slidePosition = INVALID_POSITION;
	private final int touchSlop;

	public interface RemoveListener {
		void removeItem(int position);
	}

	public SlideCutListView(Context context) {
		this(context, null);
	}

	public SlideCutListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setRemoveListener(RemoveListener removeListener) {
		this.removeListener = removeListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = (int) ev.getX();
			slidePosition = pointToPosition(downX, (int) ev.getY());
			break;
		case MotionEvent.ACTION_UP:
			// The move must exceed three touch slops, so with a slop of 8 pixels 25 counts and 24
			// does not; a down outside any row leaves INVALID_POSITION and never counts.
			if (slidePosition != INVALID_POSITION && Math.abs(ev.getX() - downX) > 3 * touchSlop) {
				// Child views are indexed from the first visible row, so the adapter position is
				// shifted by getFirstVisiblePosition.
				itemView = getChildAt(slidePosition - getFirstVisiblePosition());
				isSlide = true;
				itemView.findViewById(Utils.getId(getContext(), "tv_coating")).setVisibility(View.GONE);
				int position = slidePosition;
				slidePosition = INVALID_POSITION;
				if (removeListener != null) {
					removeListener.removeItem(position);
				}
				// Returning true keeps the up event from super, so a swipe does not also act as a
				// tap; slidePosition was cleared first, so a later up with no down cannot repeat
				// the removal.
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
