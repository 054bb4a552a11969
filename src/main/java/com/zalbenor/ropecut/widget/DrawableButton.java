/*
 * Draws one of two XML-supplied drawables, chosen by the view's enabled state, as a centred square
 * inside a fraction of the view, over a filled background, with optional gray text underneath. The
 * constructors all lead to the three-argument one, which reads the area rate and both drawables
 * from the custom styleable attributes. The framework's onDraw picks the drawable and passes it to
 * drawImage, which lays it out from the current view size on every draw. The setters only store
 * values, so a change shows on the next redraw.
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

public class DrawableButton extends View {

	// enabled drawable custom style
	private Drawable enabledDrawable = null;
	// disabled drawable custom style
	private Drawable disabledDrawable = null;
	// text below button
	private String text = null;
	// Paint for text
	private Paint paint = null;
	// Background color
	private int backColor = Color.TRANSPARENT;
	// Drawable area rate of the whole button
	private double areaRate = 1.;

	public DrawableButton(Context context) {
		this(context, null);
	}

	public DrawableButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * A missing attribute leaves areaRate at 1 (the whole view) and the matching drawable null,
	 * and a null drawable later means nothing is painted in that state.
	 */
	public DrawableButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// get custom style
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.custom);

		// Drawable area rate
		this.areaRate = ta.getFloat(R.styleable.custom_drawableAreaRate, 1f);

		// Enabled drawable
		this.enabledDrawable = ta
				.getDrawable(R.styleable.custom_enabled_drawable);

		// Disabled drawable
		this.disabledDrawable = ta
				.getDrawable(R.styleable.custom_disabled_drawable);
		// The TypedArray is returned to the framework after all three reads, so it must not be
		// touched after this line.
		ta.recycle();

	}

	/**
	 * Scales by densityDpi over the 160 dpi baseline and truncates toward zero, so at 480 dpi 12
	 * dp gives 12 * 480 / 160 = 36 px and 20 dp gives 60 px.
	 */
	protected int dpToPx(double dp) {
		int densityDpi = super.getContext().getResources().getDisplayMetrics().densityDpi;
		return (int) (dp * densityDpi / DisplayMetrics.DENSITY_DEFAULT);
	}

	/**
	 * With a null drawable the method paints nothing at all, not even the background colour.
	 */
	protected void drawImage(Canvas canvas, Drawable statusDrawable) {
		final int textSize = this.dpToPx(12.);
		final int textExtra = this.dpToPx(20.);

		// The Paint is created once and reused, and its colour and style are reset on each use.
		if (this.paint == null) {
			this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		}

		if (statusDrawable != null) {
			// With a 200x300 view and areaRate 0.8, the drawable area is 160x240, centred with 20
			// px of padding at the left and 30 px at the top.
			final int widthOfDrawable = (int) (this.getWidth() * this.areaRate);
			final int heightOfDrawable = (int) (this.getHeight() * this.areaRate);
			final int paddingLeftPixel = (this.getWidth() - widthOfDrawable) / 2;
			final int paddingTopPixel = (this.getHeight() - heightOfDrawable) / 2;

			this.paint.setStyle(Paint.Style.FILL);
			this.paint.setColor(this.backColor);
			canvas.drawRect(0, 0, this.getWidth(), this.getHeight(), this.paint);
			this.paint.setAlpha(0xFF);

			int widthOfPaint, heightOfPaint;
			// Text takes 20 dp from the bottom of the drawable area, so at 480 dpi a 240 px tall
			// area leaves 180 px for the image.
			if (this.text != null) {
				widthOfPaint = widthOfDrawable;
				heightOfPaint = heightOfDrawable - textExtra;
			} else {
				widthOfPaint = widthOfDrawable;
				heightOfPaint = heightOfDrawable;
			}

			// bottom edge of the drawable, the text is drawn below it
			final int bottomOfDrawable;
			// The drawable is fitted as a square whose side is the shorter side, centred along the
			// longer one; bottomOfDrawable records where that square ends, so the text sits right
			// under the image.
			if (widthOfPaint > heightOfPaint) {
				bottomOfDrawable = paddingTopPixel + heightOfPaint;
				statusDrawable.setBounds(paddingLeftPixel
						+ (widthOfPaint - heightOfPaint) / 2, paddingTopPixel,
						paddingLeftPixel + (widthOfPaint + heightOfPaint) / 2,
						bottomOfDrawable);
			} else {
				// Continuing the example, 160 wide by 180 tall puts the square from y 30 + 10 = 40
				// to 30 + (180 + 160) / 2 = 200, and the text baseline is 200 + 36 = 236.
				bottomOfDrawable = paddingTopPixel
						+ (heightOfPaint + widthOfPaint) / 2;
				statusDrawable.setBounds(paddingLeftPixel, paddingTopPixel
						+ (heightOfPaint - widthOfPaint) / 2, paddingLeftPixel
						+ widthOfPaint, bottomOfDrawable);
			}

			statusDrawable.draw(canvas);

			// Draw text below drawable
			if (this.text != null) {
				this.paint.setColor(Color.GRAY);
				this.paint.setStyle(Paint.Style.STROKE);

				this.paint.setTextSize(textSize);

				// The text is centred horizontally on the drawable area by subtracting half its
				// measured width from the area's midpoint.
				canvas.drawText(
						this.text,
						paddingLeftPixel + widthOfPaint
								/ 2
								- this.paint.measureText(this.text) / 2f,
						bottomOfDrawable + textSize,
						this.paint);
			}
		}
	}

	public double getAreaRate() {
		return areaRate;
	}

	public int getBackColor() {
		return backColor;
	}

	public String getText() {
		return text;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Drawable statusDrawable = null;
		// Enabled shows enabledDrawable and disabled shows disabledDrawable; either may be null.
		if (super.isEnabled()) {
			statusDrawable = this.enabledDrawable;
		} else {
			statusDrawable = this.disabledDrawable;
		}
		this.drawImage(canvas, statusDrawable);
	}

	public void setAreaRate(double areaRate) {
		this.areaRate = areaRate;
	}

	public void setBackColor(int backColor) {
		this.backColor = backColor;
	}

	public void setText(String text) {
		this.text = text;
	}

}
