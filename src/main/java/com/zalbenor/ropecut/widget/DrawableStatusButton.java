/*
 * Draws the drawable mapped to an integer status, either fitted as a square into the view or at a
 * fixed dp size, with optional gray text below it. The constructor maps status 1 to the enabled
 * drawable and 0 to the disabled one. Any other status has no entry, so nothing is drawn for it.
 * setStatus and setDisabled store the status, update the view's enabled state and request a
 * redraw. The fixed size is stored in pixels, but the getter and setter use dp.
 */
package com.zalbenor.ropecut.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.zalbenor.ropecut.R;

import java.util.HashMap;
import java.util.Map;

public class DrawableStatusButton extends View {

	// Custom button width in px
	private int buttonWidthPx = 0;// if zero, ignore this field
	// different drawable according to status value
	private Map<Integer, Drawable> drawablesByStatus = new HashMap<Integer, Drawable>();
	// status of the button
	private int status = 1;
	// text below button
	private String text = null;
	// Paint for text
	private Paint paint = null;

	public DrawableStatusButton(Context context) {
		this(context, null);
	}

	public DrawableStatusButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Both keys are always put, but a value is null when its attribute is absent, and a null
	 * drawable draws nothing for that status.
	 */
	public DrawableStatusButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.custom);
		this.drawablesByStatus.put(1, ta.getDrawable(R.styleable.custom_enabled_drawable));
		this.drawablesByStatus.put(0, ta.getDrawable(R.styleable.custom_disabled_drawable));
		ta.recycle();
	}

	/**
	 * This is the inverse of dpToPx: 36 px at 480 dpi gives 36 * 160 / 480 = 12.0 dp.
	 */
	protected double pxToDp(int px) {
		DisplayMetrics displayMetrics = super.getContext().getResources().getDisplayMetrics();
		int densityDpi = displayMetrics.densityDpi;
		return (double) px * DisplayMetrics.DENSITY_DEFAULT / densityDpi;
	}

	protected int dpToPx(double dp) {
		int densityDpi = super.getContext().getResources().getDisplayMetrics().densityDpi;
		return (int) (dp * densityDpi / DisplayMetrics.DENSITY_DEFAULT);
	}

	protected void drawStatusImage(Canvas canvas) {
		final int textSize = this.dpToPx(12.);
		final int textExtra = this.dpToPx(20.);
		final Drawable statusDrawable ;
		// A status without an entry, such as 2, leaves statusDrawable null and skips all drawing,
		// text included.
		if (this.drawablesByStatus.containsKey(this.status)) {
			statusDrawable = this.drawablesByStatus.get(this.status);
		}else{
			statusDrawable = null;
		}
		if (statusDrawable != null) {
			final int widthOfView = this.getWidth();
			final int heightOfView = this.getHeight();

			final int widthOfButton, heightOfButton;
			if (this.text != null) {
				widthOfButton = widthOfView;
				heightOfButton = heightOfView - textExtra;
			} else {
				widthOfButton = widthOfView;
				heightOfButton = heightOfView;
			}

			// vertical position the text is drawn below
			int textTop = heightOfButton;
			// A fixed size centres a square of buttonWidthPx in the button area, and the text
			// stays at the area's bottom: view 300x300 at 480 dpi with text gives a 300x240 area,
			// and 120 px gives bounds 90,60 to 210,180 with the baseline at 240 + 36 = 276.
			if (this.buttonWidthPx > 0) {
				statusDrawable.setBounds((widthOfButton - this.buttonWidthPx)
						/ 2, (heightOfButton - this.buttonWidthPx) / 2,
						(widthOfButton + this.buttonWidthPx) / 2,
						(heightOfButton + this.buttonWidthPx) / 2);
			} else {
				// A wide area puts a height-sized square at the top, so the text goes under the
				// full area; a tall area centres a width-sized square vertically and moves textTop
				// to the square's bottom.
				if (widthOfButton > heightOfButton) {
					statusDrawable
							.setBounds((widthOfButton - heightOfButton) / 2, 0,
									(widthOfButton + heightOfButton) / 2,
									heightOfButton);
				} else {
					textTop = (heightOfButton + widthOfButton) / 2;
					statusDrawable.setBounds(0,
							(heightOfButton - widthOfButton) / 2,
							widthOfButton,
							textTop);
				}
			}

			statusDrawable.draw(canvas);

			// Draw text below drawable
			if (this.text != null) {
				// The text size is fixed from the density at the first draw that has text.
				if (this.paint == null) {
					this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
					this.paint.setColor(Color.GRAY);
					this.paint.setStyle(Paint.Style.STROKE);
					this.paint.setTextSize(textSize);
				}

				canvas.drawText(this.text,
						widthOfButton / 2 - this.paint.measureText(this.text)
								/ 2f, textTop + textSize, this.paint);
			}
		}
	}

	/**
	 * Truncation in dpToPx means this may not return the value that was set: 10.5 dp at 240 dpi
	 * stores 15 px and reads back 10.0 dp.
	 */
	public double getButtonWidth() {
		return this.pxToDp(this.buttonWidthPx);
	}

	public int getStatus() {
		return this.status;
	}

	public String getText() {
		return text;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		this.drawStatusImage(canvas);
	}

	/**
	 * Zero or a negative width turns off fixed sizing, because the draw only checks buttonWidthPx
	 * > 0; no redraw is requested here.
	 */
	public void setButtonWidth(double width) {
		this.buttonWidthPx = this.dpToPx(width);
	}

	public void setDisabled(boolean disabled) {
		this.setStatus(disabled ? 0 : 1);
	}

	/**
	 * Any nonzero status enables the view, even one with no drawable, and invalidate schedules the
	 * redraw that picks the new drawable.
	 */
	public void setStatus(int status) {
		this.status = status;
		this.setEnabled(status == 0 ? false : true);
		this.invalidate();
	}

	public void setText(String text) {
		this.text = text;
		this.invalidate();
	}

}
