/*
 * draw lets View paint first, then drawHud lays out a translucent background, the star row and two
 * text rows from the view size and dp offsets. One Paint is shared by the helpers, so each text
 * helper resets style, size and stroke before drawing. Star counts, level numbers and remaining
 * time are read from the engine on each draw, so the band changes only when the view is redrawn.
 */
package com.zalbenor.ropecut.engine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.zalbenor.ropecut.R;

import java.text.DecimalFormat;

/**
 * HUD band showing star icons, the remaining time and the current level. setBlockEngine must be
 * called before the first draw, because the draw helpers and getTime read blockEngine without a
 * null check.
 */
public class GameStatusView extends View{
	private BlockEngine blockEngine = null;
	private String timeLabel = null;
	private String scoreLabel = null;
	private String levelLabel = null;
	private String titleLabel = null;
	/**
	 * Used for the first getStarCount slots; inactiveIcon fills the remaining slots up to
	 * getMaxStarCount.
	 */
	private Drawable activeIcon = null;
	private Drawable inactiveIcon = null;
	
	public GameStatusView(Context context) {
		this(context, null);
	}
	
	public GameStatusView(Context context, AttributeSet attrs){
		this(context,attrs, 0);
	}
	
	public GameStatusView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs,defStyle);
		titleLabel = context.getResources().getString(R.string.LevelLabel);
		timeLabel = context.getResources().getString(R.string.TimeLabel);
		scoreLabel = context.getResources().getString(R.string.ScoreLabel);
		levelLabel = context.getResources().getString(2131623994);
		activeIcon = context.getResources().getDrawable(2131165352);
		inactiveIcon = context.getResources().getDrawable(2131165351);
	}	
	
	/**
	 * Scales by densityDpi over the 160 dpi baseline and truncates, e.g. 30 dp at 480 dpi gives 30
	 * * 480 / 160 = 90 px.
	 */
	protected int dpToPx(double dp){
		DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        return (int) ((dp * metrics.densityDpi) / DisplayMetrics.DENSITY_MEDIUM);
	}
	
	protected synchronized void drawHud(Canvas canvas){
		if(canvas == null)
			return;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		Rect rect = new Rect(0,0,getWidth(),getHeight());
		// The width is split into thirds: star icons use the first third and both text rows start
		// at 1.5 thirds. For example, a width of 900 gives 300, so the text column spans x = 450
		// to 900.
		int btnImgWidth = rect.width() / 3;
		int topBound = rect.top + dpToPx(5.0);
		int itemHeight =  dpToPx(30.0);
		// Two 30 dp text rows stack under a 5 dp margin: at 480 dpi topBound is 15, the timer row
		// spans 15 to 105 and the title row spans 105 to 195.
		int rowTopBound = topBound + itemHeight;
		int rowBottomBound = rowTopBound + itemHeight;
		
		// The background reaches a sixth of a row past the title row, 195 + 15 = 210 in that
		// example.
		drawBackground(canvas, paint, new Rect(rect.left,rect.top,rect.right,rowBottomBound + itemHeight/6));
		
		// The star area starts 20 dp in and is five thirds of a row tall, 150 px for a 90 px row.
		Rect leftRect = new Rect(dpToPx(20.0),topBound,btnImgWidth, topBound + itemHeight * 5 / 3);
		drawStarIcons(canvas, leftRect, paint);
		
		Rect rightRect = new Rect(btnImgWidth + btnImgWidth / 2, topBound,rect.right,rowTopBound);
		drawTimer(canvas,rightRect, paint);
		
		Rect rightRect2 = new Rect(btnImgWidth + btnImgWidth / 2, rowTopBound,rect.right,rowBottomBound);
		drawTitle(canvas,rightRect2, paint);

	}
	protected void drawBackground(Canvas canvas, Paint paint, Rect rect){
		// setColor with no alpha byte sets alpha to zero, so setAlpha must come after it, leaving
		// 85 of 255 opacity.
		paint.setColor(0x77AAEE);
		paint.setAlpha(85);
		canvas.drawRect(rect, paint);
	}
	protected void drawTitle(Canvas canvas, Rect rect, Paint paint){
		int shadowOffset = dpToPx(2.0);
		
		paint.setStyle(Style.FILL_AND_STROKE);
		paint.setTextSize(dpToPx(24.0));
		paint.setStrokeWidth(dpToPx(2.0));
		// Label, then group and level number joined by a dash, e.g. group 2 level 5 appends 2 - 5.
		String text = titleLabel + ":  " + blockEngine.getCurrentLevel().getGroupNumber()  + " - " + blockEngine.getCurrentLevel().getLevelNumber();
		paint.setColor(Color.GRAY);
		// A gray copy shifted 2 dp right and down goes first to shadow the white text; both are
		// centred on the rect via measureText, with the baseline one text size below rect.top.
		canvas.drawText(text, rect.centerX() - paint.measureText(text) / 2f + shadowOffset,
				rect.top + paint.getTextSize() + shadowOffset,paint);
		paint.setColor(Color.WHITE);
		canvas.drawText(text, rect.centerX() - paint.measureText(text) / 2f,
				rect.top + paint.getTextSize(),paint);
		
	}
	protected void drawStarIcons(Canvas canvas, Rect rect, Paint paint){
		// compute bounds of each icon
		int starCount = blockEngine.getStarCount();
        // Each icon spans iw - gap and the next starts iw + gap further right: a 150 px tall area
        // gives iw 112 and gap 18, so icons are 94 px square and 130 px apart.
        int iw = rect.height() * 3 / 4;
        int gap = rect.height() / 8;
		Rect iconBounds = new Rect(rect.left+gap,rect.top+gap,rect.left+iw,rect.top+iw);
		
		// Draws one slot per star in the level: the first getStarCount slots get the active icon and
		// the rest get the inactive one.
		for(int i=0;i<blockEngine.getMaxStarCount();i++){
			Drawable icon = i<starCount? activeIcon : inactiveIcon;
			icon.setBounds(iconBounds);
			icon.draw(canvas);
			iconBounds.left += iw + gap;
			iconBounds.right += iw + gap;
		}
		
		
	}
	protected void drawTimer(Canvas canvas, Rect rect, Paint paint){
		int shadowOffset = dpToPx(2.0);
		paint.setStyle(Style.FILL_AND_STROKE);
		paint.setTextSize(dpToPx(24.0));
		paint.setStrokeWidth(dpToPx(2.0));
		String text = timeLabel + ":  " + getTime();
		
		paint.setColor(Color.GRAY);
		canvas.drawText(text, rect.centerX() - paint.measureText(text) / 2f + shadowOffset,
				rect.top + paint.getTextSize() + shadowOffset,paint);
		paint.setColor(Color.WHITE);
		canvas.drawText(text, rect.centerX() - paint.measureText(text) / 2f,
				rect.top + paint.getTextSize(),paint);
	}
	@Override
	public void draw(Canvas canvas){
		super.draw(canvas);
		drawHud(canvas);
	}
	public BlockEngine getBlockEngine() {
		return blockEngine;
	}
	protected String getTime(){
		DecimalFormat f = new DecimalFormat("00");
        int second = blockEngine.getRemainingTime();
        // Negative remaining time shows as 00:00; otherwise seconds split into zero-padded minutes
        // and seconds, e.g. 125 gives 02:05, and minutes above 99 print in full.
        if(second < 0)
        	second = 0;
		int minute = second / 60;
		second = second % 60;
		return f.format(minute) + ":" + f.format(second);
	}
	public void setBlockEngine(BlockEngine blockEngine) {
		this.blockEngine = blockEngine;
	}
	
}
