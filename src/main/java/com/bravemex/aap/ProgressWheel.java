/*
 * setText, resetCount and incrementProgress change volatile fields and ask for a redraw. onDraw
 * reads those fields each time, fits a square inside the padding, and draws the ring, then the
 * arc, then the text. The paints and bounds are made once and reused, so drawing allocates
 * nothing.
 */
package com.bravemex.aap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The audio clip's wheel in a feed row: a ring, an arc that grows by one degree with each
 * incrementProgress (a full turn is 360 steps), and a text in the middle. The player's thread
 * calls setText and incrementProgress, so they redraw with postInvalidate.
 */
public class ProgressWheel extends View {

	private static final int FULL_TURN = 360;
	/**
	 * Degrees of arc, 0 to 360; volatile because another thread writes it while onDraw reads it.
	 */
	private volatile int progress = 0;
	private volatile String text = "";
	private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();

	public ProgressWheel(Context context) {
		this(context, null);
	}

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		rimPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setStrokeWidth(4 * density);
		rimPaint.setColor(Color.LTGRAY);
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setStrokeWidth(4 * density);
		barPaint.setColor(0xff2a7fd4);
		textPaint.setColor(Color.BLACK);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setText(String text) {
		// null shows as no text rather than reaching drawText.
		this.text = text == null ? "" : text;
		postInvalidate();
	}

	public void resetCount() {
		progress = 0;
		postInvalidate();
	}

	public void incrementProgress() {
		// The arc stops at a full turn; any further step only redraws.
		if (progress < FULL_TURN)
			progress++;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom());
		// A stroke straddles its path, so insetting by half its width keeps the ring inside the
		// view; e.g. a 4 px stroke in a 100 px square with no padding gives bounds from 2 to 98.
		float inset = rimPaint.getStrokeWidth() / 2;
		float left = getPaddingLeft() + inset;
		float top = getPaddingTop() + inset;
		bounds.set(left, top, left + size - 2 * inset, top + size - 2 * inset);
		canvas.drawArc(bounds, 0, FULL_TURN, false, rimPaint);
		// -90 starts the arc at the top, and a sweep of progress degrees runs clockwise from
		// there.
		canvas.drawArc(bounds, -90, progress, false, barPaint);
		textPaint.setTextSize(size / 3);
		// ascent is negative, so subtracting half of ascent plus descent centres the glyphs
		// vertically on the middle.
		canvas.drawText(text, bounds.centerX(), bounds.centerY() - (textPaint.ascent() + textPaint.descent()) / 2,
				textPaint);
	}
}
