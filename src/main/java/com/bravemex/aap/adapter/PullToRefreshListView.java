/*
 * Tracks a pull in onTouchEvent through the IDLE, PULLING, RELEASE_TO_REFRESH and REFRESHING
 * states, and shows it by changing the height of the header added in init. The drag distance is
 * halved and capped at twice refreshHeight; reaching refreshHeight switches to release, and an
 * ACTION_UP in that state calls refresh. refresh holds the header at refreshHeight until the
 * caller calls onRefreshComplete. Touches are tracked only while a listener is set and no refresh
 * is running.
 */
package com.bravemex.aap.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A list view that refreshes when pulled down from its top. Its first row is a header that is
 * hidden until the list is pulled; released far enough, the header stays with a spinner, the
 * OnRefreshListener is told, and onRefreshComplete hides the header again. It uses no scroll
 * listener of its own, so the one a caller sets receives every scroll event.
 */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int IDLE = 0;
	private static final int PULLING = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	private OnRefreshListener refreshListener = null;
	private LinearLayout header;
	private TextView headerText;
	private ProgressBar headerProgress;
	private int refreshHeight;
	private int state = IDLE;
	private float startY = -1;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// 50 dp in pixels: at density 2.0 this is 100 px, which is both the pull needed to refresh
		// and the header height while loading.
		refreshHeight = (int) (50 * context.getResources().getDisplayMetrics().density);
		// A list sizes a header whose height is 0 to fit its content, so the header row wraps
		// the content view and the content view's height is the one set.
		LinearLayout frame = new LinearLayout(context);
		header = new LinearLayout(context);
		header.setGravity(Gravity.CENTER);
		headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		headerProgress.setVisibility(View.GONE);
		header.addView(headerProgress);
		headerText = new TextView(context);
		// Gap between spinner and text, a fifth of refreshHeight (20 px at density 2).
		headerText.setPadding(refreshHeight / 5, 0, 0, 0);
		header.addView(headerText);
		frame.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		// Added as a non-selectable header, the frame is position 0, so positions in the list's
		// click callbacks are one above the adapter's.
		addHeaderView(frame, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	/** Hides the header after a refresh, so the list can be pulled again. */
	public void onRefreshComplete() {
		state = IDLE;
		setHeaderHeight(0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (refreshListener != null && state != REFRESHING) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A pull counts only if the list was at its top when the finger went down; -1
				// means no pull is being tracked.
				startY = isAtTop() ? event.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				// A drag that scrolls the list up to its top starts tracking from that point, so
				// it can turn into a pull.
				if (startY < 0 && isAtTop())
					startY = event.getY();
				if (startY >= 0) {
					// Half the finger's travel. At density 2, 120 px down gives 60 (PULLING), 240
					// px gives 120 (RELEASE_TO_REFRESH), and anything beyond 400 px stays at 200.
					int pull = (int) (event.getY() - startY) / 2;
					if (pull > 0)
						showPull(Math.min(pull, 2 * refreshHeight));
					else if (state != IDLE)
						onRefreshComplete();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				startY = -1;
				// ACTION_CANCEL never refreshes, even past the threshold; it only hides the
				// header.
				if (state == RELEASE_TO_REFRESH && event.getAction() == MotionEvent.ACTION_UP)
					refresh();
				else if (state != IDLE)
					onRefreshComplete();
				break;
			}
		}
		// The event always reaches ListView, so scrolling and clicks work as usual.
		return super.onTouchEvent(event);
	}

	/** The header (0 high) may lie above the first row, which is then the top (position 1). */
	private boolean isAtTop() {
		// Comparing with getListPaddingTop lets a list with top padding still count as at its top.
		return getFirstVisiblePosition() <= 1
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
	}

	private void showPull(int pull) {
		state = pull >= refreshHeight ? RELEASE_TO_REFRESH : PULLING;
		headerText.setText(state == RELEASE_TO_REFRESH ? "Release to refresh" : "Pull to refresh");
		headerProgress.setVisibility(View.GONE);
		setHeaderHeight(pull);
	}

	private void refresh() {
		state = REFRESHING;
		headerText.setText("Loading...");
		headerProgress.setVisibility(View.VISIBLE);
		setHeaderHeight(refreshHeight);
		refreshListener.onRefresh();
	}

	private void setHeaderHeight(int height) {
		// These are the LinearLayout params given in init; setting them again makes the row re-lay
		// out at the new height.
		ViewGroup.LayoutParams params = header.getLayoutParams();
		params.height = height;
		header.setLayoutParams(params);
	}
}
