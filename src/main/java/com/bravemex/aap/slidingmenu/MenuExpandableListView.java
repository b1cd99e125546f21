/*
 * Overrides only onScrollChanged. The view's own handling runs first, then the single registered
 * listener; a second registration replaces the first, and null stops the calls.
 */
package com.bravemex.aap.slidingmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * The drawer's menu list. Besides the usual scroll listener, which stays the caller's own, it
 * tells an OnScrollChangedListener each time its content scrolls.
 */
public class MenuExpandableListView extends ExpandableListView {

	public interface OnScrollChangedListener {
		void onScrollChanged();
	}

	private OnScrollChangedListener scrollChangedListener = null;

	public MenuExpandableListView(Context context) {
		super(context);
	}

	public MenuExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollChangedListener(OnScrollChangedListener listener) {
		scrollChangedListener = listener;
	}

	/** A list view calls this whenever its items scroll, as well as on a View scroll. */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollChangedListener != null)
			scrollChangedListener.onScrollChanged();
	}
}
