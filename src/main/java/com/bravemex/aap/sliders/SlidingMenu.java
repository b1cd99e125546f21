/*
 * Adds three full-size children in this order: the content frame, the left layer, then the right
 * layer, so a visible layer draws over the content. Each layer is a horizontal LinearLayout with a
 * frame taking all spare width and a shadow of zero width until setShadowWidthRes. The padding
 * from setBehindOffsetRes is the strip the content shows through. Only visibility opens and closes
 * menus, and the mode decides which show method works.
 */
package com.bravemex.aap.sliders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * A content view with a menu behind it on the left and a secondary menu on the right. Showing a
 * menu lays it over the content, leaving the behind offset of the content uncovered; a tap there
 * shows the content again. No drag gestures.
 */
public class SlidingMenu extends RelativeLayout {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int LEFT_RIGHT = 2;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	private final FrameLayout mContent;
	private final LinearLayout mBehind;
	private final LinearLayout mSecondary;
	private final FrameLayout mMenuFrame;
	private final FrameLayout mSecondaryFrame;
	private final View mShadow;
	private final View mSecondaryShadow;
	private int mMode = LEFT;

	public SlidingMenu(Context context) {
		super(context);
		mContent = new FrameLayout(context);
		addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mMenuFrame = new FrameLayout(context);
		mShadow = new View(context);
		mBehind = side(mMenuFrame, mShadow, false);
		mSecondaryFrame = new FrameLayout(context);
		mSecondaryShadow = new View(context);
		mSecondary = side(mSecondaryFrame, mSecondaryShadow, true);
	}

	/**
	 * A hidden full-size layer: the menu frame, its shadow towards the content, and the uncovered
	 * rest, whose tap closes the menu.
	 */
	private LinearLayout side(FrameLayout frame, View shadow, boolean right) {
		LinearLayout layer = new LinearLayout(getContext());
		layer.setOrientation(LinearLayout.HORIZONTAL);
		layer.setVisibility(View.GONE);
		layer.setClickable(true);
		layer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showContent();
			}
		});
		// The frame consumes its own taps, so a tap on an empty part of the menu never reaches the
		// layer's listener and closes it; the shadow is not clickable, so taps on it do close.
		frame.setClickable(true);
		// Width 0 with weight 1 lets the frame take whatever the padding and shadow leave.
		LinearLayout.LayoutParams frameParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
		LinearLayout.LayoutParams shadowParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
		if (right) {
			// The right layer lists the shadow before the frame, so there too the shadow faces the
			// content side.
			layer.setGravity(android.view.Gravity.RIGHT);
			layer.addView(shadow, shadowParams);
			layer.addView(frame, frameParams);
		} else {
			layer.addView(frame, frameParams);
			layer.addView(shadow, shadowParams);
		}
		addView(layer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		return layer;
	}

	public void setContent(View view, ViewGroup.LayoutParams params) {
		mContent.removeAllViews();
		mContent.addView(view, params);
		showContent();
	}

	public void setMenu(View view, ViewGroup.LayoutParams params) {
		mMenuFrame.removeAllViews();
		mMenuFrame.addView(view, params);
	}

	public void setMenu(int layoutRes) {
		mMenuFrame.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutRes, mMenuFrame, true);
	}

	/**
	 * Inflates the right-hand menu at once, so a fragment can be put into it next.
	 */
	public void setSecondaryMenu(int layoutRes) {
		mSecondaryFrame.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutRes, mSecondaryFrame, true);
	}

	public void setMode(int mode) {
		// Closes both layers, so a menu the new mode no longer allows is not left open.
		mMode = mode;
		showContent();
	}

	/**
	 * The menus open only through the show methods and close by a tap beside them, so the touch
	 * mode changes nothing.
	 */
	public void setTouchModeAbove(int touchMode) {
	}

	public void setShadowWidthRes(int resId) {
		int width = getResources().getDimensionPixelSize(resId);
		// These are the LinearLayout params given in side; both shadows get the same width.
		mShadow.getLayoutParams().width = width;
		mSecondaryShadow.getLayoutParams().width = width;
		requestLayout();
	}

	public void setShadowDrawable(int resId) {
		mShadow.setBackgroundResource(resId);
	}

	public void setSecondaryShadowDrawable(int resId) {
		mSecondaryShadow.setBackgroundResource(resId);
	}

	/**
	 * The width of the content left uncovered beside an open menu.
	 */
	public void setBehindOffsetRes(int resId) {
		int offset = getResources().getDimensionPixelSize(resId);
		// Example: an offset of 60 px on a 480 px wide view pads the left layer 60 px on its
		// right, so its frame gets 480 - 60 - shadow width px and the rightmost 60 px of content
		// stay in view. The right layer is padded on its left instead.
		mBehind.setPadding(0, 0, offset, 0);
		mSecondary.setPadding(offset, 0, 0, 0);
	}

	/**
	 * How far the uncovered content darkens while a menu shows, 0 to 1.
	 */
	public void setFadeDegree(float degree) {
		// Clamps degree to 0..1 and puts it in the alpha byte of black; 0.5 gives (int)127.5 =
		// 127, which is 0x7F000000. The colour fills the whole layer, so it shows in the uncovered
		// strip and wherever the menu paints no background of its own.
		int fade = ((int) (Math.max(0f, Math.min(1f, degree)) * 255)) << 24;
		mBehind.setBackgroundColor(fade);
		mSecondary.setBackgroundColor(fade);
	}

	public void showMenu() {
		// Does nothing in mode RIGHT. In LEFT or LEFT_RIGHT it hides the right layer first, so
		// only one menu shows at a time.
		if (mMode != RIGHT) {
			mSecondary.setVisibility(View.GONE);
			mBehind.setVisibility(View.VISIBLE);
		}
	}

	public void showSecondaryMenu() {
		// Mirrors showMenu: it is ignored in mode LEFT.
		if (mMode != LEFT) {
			mBehind.setVisibility(View.GONE);
			mSecondary.setVisibility(View.VISIBLE);
		}
	}

	public void showContent() {
		mBehind.setVisibility(View.GONE);
		mSecondary.setVisibility(View.GONE);
	}

	public void toggle() {
		// Opens only the left menu. In mode RIGHT with nothing open, showMenu declines and toggle
		// does nothing.
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}

	public boolean isMenuShowing() {
		return mBehind.getVisibility() == View.VISIBLE || mSecondary.getVisibility() == View.VISIBLE;
	}
}
