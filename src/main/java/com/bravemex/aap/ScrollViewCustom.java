/*
 * startScrollerTask records the scroll position and posts scrollerTask. Each run compares the
 * position with the last one, reposting itself while it changes and calling the listener once two
 * checks 100 ms apart agree.
 */
package com.bravemex.aap;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A horizontal scroll view that reports when a scroll has come to rest. After a touch ends the
 * caller starts the scroller task, which checks the scroll position every 100 ms and tells the
 * listener once it has stopped changing, so a fling is followed to its end.
 */
public class ScrollViewCustom extends HorizontalScrollView {

	public interface onScrollStopListner {
		void onScrollStoped();
	}

	private static final int CHECK_DELAY = 100;
	private onScrollStopListner scrollStopListner = null;
	private int lastScrollX = 0;

	private final Runnable scrollerTask = new Runnable() {
		@Override
		public void run() {
			if (getScrollX() == lastScrollX) {
				// Without a listener the check chain simply ends.
				if (scrollStopListner != null)
					scrollStopListner.onScrollStoped();
			} else {
				lastScrollX = getScrollX();
				postDelayed(this, CHECK_DELAY);
			}
		}
	};

	public ScrollViewCustom(Context context) {
		super(context);
	}

	public ScrollViewCustom(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startScrollerTask() {
		// Removing a pending check first keeps a single chain running when a touch ends again
		// before the last scroll stopped.
		removeCallbacks(scrollerTask);
		lastScrollX = getScrollX();
		postDelayed(scrollerTask, CHECK_DELAY);
	}

	public void setOnScrollStopListner(onScrollStopListner listner) {
		scrollStopListner = listner;
	}
}
