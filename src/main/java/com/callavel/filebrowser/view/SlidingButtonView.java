/*
 * Uses the delete button's width, measured after each layout, as the scroll offset of the open
 * state. The listener hears every down and move, and hears when this row opens. Release and cancel
 * are handled here alone.
 */
package com.callavel.filebrowser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.callavel.filebrowser.R;

/**
 * A list row that slides left to show its delete button (tv_delete). A release snaps the row open
 * when the button is at least half shown, else shut.
 */
public class SlidingButtonView extends HorizontalScrollView {

	public interface IonSlidingButtonListener {
		void onMenuIsOpen(View view);

		void onDownOrMove(SlidingButtonView slidingButtonView);
	}

	/**
	 * Must be set before the first touch, since onTouchEvent calls it without a null check.
	 */
	private IonSlidingButtonListener mListener;
	/**
	 * Scroll offset of the open state in pixels. It is 0 until the first layout.
	 */
	private int mScrollWidth;

	public SlidingButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOverScrollMode(OVER_SCROLL_NEVER);
		setHorizontalScrollBarEnabled(false);
	}

	public void setSlidingButtonListener(IonSlidingButtonListener listener) {
		mListener = listener;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Read after super lays out the children, so the width is current. The row's content must
		// contain tv_delete, or this throws.
		mScrollWidth = findViewById(R.id.tv_delete).getWidth();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				mListener.onDownOrMove(this);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Half the button width decides: with a 160 px button, a release at scrollX 80
				// opens and one at 79 closes.
				if (getScrollX() >= mScrollWidth / 2) {
					smoothScrollTo(mScrollWidth, 0);
					mListener.onMenuIsOpen(this);
				} else {
					closeMenu();
				}
				// Returning here skips HorizontalScrollView's own handling of the release, so its
				// fling cannot move the row away from the snap.
				return true;
			default:
				break;
		}
		return super.onTouchEvent(ev);
	}

	public void closeMenu() {
		smoothScrollTo(0, 0);
	}
}
