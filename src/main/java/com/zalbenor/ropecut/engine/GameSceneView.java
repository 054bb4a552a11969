/*
 * Renders the current level of a BlockEngine each time this Android view draws. draw calls
 * drawScene, which recomputes the scale from the view width, paints a background, then calls one
 * helper per kind of level item in a fixed order. Each helper maps world coordinates to pixels as
 * coordinate times scale plus offsetX or offsetY. Most helpers rotate the canvas between save and
 * restore, so each drawable can be bounded around the origin. setBlockEngine must run before the
 * first draw, because drawScene reads the engine without a null check; updateFace chooses which
 * candy and goal drawables the next frame uses.
 */
package com.zalbenor.ropecut.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.zalbenor.ropecut.item.Chain;
import com.zalbenor.ropecut.item.Countdown;
import com.zalbenor.ropecut.item.Flasher;
import com.zalbenor.ropecut.item.Grip;
import com.zalbenor.ropecut.item.ItemMoveRopeRoot;
import com.zalbenor.ropecut.item.ItemRopeRoot;
import com.zalbenor.ropecut.item.Particle;
import com.zalbenor.ropecut.item.Progress;
import com.zalbenor.ropecut.item.RopeForceModel;
import com.zalbenor.ropecut.item.RopeSegment;
import com.zalbenor.ropecut.item.Swing;
import com.zalbenor.ropecut.item.Vector3;

import java.text.DecimalFormat;

public class GameSceneView extends View {

	/**
	 * Stays null until setBlockEngine runs, and every draw helper dereferences it.
	 */
	private BlockEngine engine = null;
	/**
	 * Counts drawScene calls and is wrapped so it stays below 1,000,000.
	 */
	private long frameCounter = 0;
	private Drawable[] backgrounds = null;
	/**
	 * Built once, on the first drawScene, from the view size at that moment; later frames reuse it
	 * unchanged.
	 */
	private Rect clipBounds = null;
	private int offsetX; // pixels the scene is shifted left
	private int offsetY; // pixels the scene is shifted up
	private float scale = 1.0F; // pixels per world unit
	private Drawable hookMarker = null;
	private Drawable starDrawable = null;
	private Bitmap spikeBitmap = null;
	private Bitmap ropeBitmap = null;
	private Drawable bubbleDrawable = null;
	/**
	 * The candy drawable the next frame uses, set by updateFace to either candyTense or
	 * candyStrained.
	 */
	private Drawable candyFace = null;
	/**
	 * The goal drawable the next frame uses, set by updateFace to either goalIdle or goalBlink.
	 */
	private Drawable goalFace = null;
	private Drawable goalIdle = null;
	private Drawable goalBlink = null;
	private Drawable candyTense = null;
	private Drawable candyStrained = null;
	private Drawable electricEndDrawable = null;
	private Drawable electricArcDrawable = null;
	private Drawable airCushionDrawable = null;
	private Drawable barCenter = null;
	private Drawable barLeft = null;
	private Drawable barRight = null;
	private Drawable[] spiderDrawables = null;

	public GameSceneView(Context c) {
		this(c, null);
	}

	/**
	 * Divides by scale only and ignores offsetX. With scale 20, pixel 100 maps to world 5. Until
	 * the first drawScene, scale is still 1.
	 */
	public float toWorldX(float x) {
		return x / scale;
	}

	public float toWorldY(float y) {
		return y / scale;
	}

	public GameSceneView(Context c, AttributeSet as) {
		this(c, as, 0);
	}

	/**
	 * Loads every drawable and bitmap once, up front. inScaled false makes BitmapFactory decode
	 * the two mesh bitmaps at their pixel size, with no density scaling.
	 */
	public GameSceneView(Context c, AttributeSet as, int defStyle) {
		super(c, as, defStyle);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		this.backgrounds = new Drawable[] {
				c.getResources().getDrawable(2131165279),
				c.getResources().getDrawable(2131165280),
				c.getResources().getDrawable(2131165281),
				c.getResources().getDrawable(2131165282) };
		this.goalIdle = c.getResources().getDrawable(2131165306);
		this.goalBlink = c.getResources().getDrawable(2131165305);
		this.candyStrained = c.getResources().getDrawable(2131165311);
		this.candyTense = c.getResources().getDrawable(2131165303);
		this.hookMarker = c.getResources().getDrawable(2131165317);
		this.ropeBitmap = BitmapFactory.decodeResource(c.getResources(),
				2131165340, options);
		this.spikeBitmap = BitmapFactory.decodeResource(c.getResources(),
				2131165338, options);
		this.starDrawable = c.getResources().getDrawable(2131165350);
		this.bubbleDrawable = c.getResources().getDrawable(2131165289);
		this.electricEndDrawable = c.getResources().getDrawable(2131165302);
		this.electricArcDrawable = c.getResources().getDrawable(2131165301);
		this.airCushionDrawable = c.getResources().getDrawable(2131165283);
		this.barCenter = c.getResources().getDrawable(2131165344);
		this.barLeft = c.getResources().getDrawable(2131165345);
		this.barRight = c.getResources().getDrawable(2131165346);
		this.spiderDrawables = new Drawable[] {
				c.getResources().getDrawable(2131165347),
				c.getResources().getDrawable(2131165348),
				c.getResources().getDrawable(2131165349) };
		// The starting faces are the same pair that updateFace picks when idleTime is over 500.
		this.candyFace = this.candyStrained;
		this.goalFace = this.goalIdle;
	}

	protected synchronized void drawScene(Canvas canvas) {
		if (canvas == null) {
			return;
		}
		frameCounter++;
		// Keeps the counter bounded, so it never overflows however long the view runs.
		frameCounter = frameCounter % 1000000;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Rect rect = new Rect(0, 0, getWidth(), getHeight());
		// Recomputed on every frame, so a resize or a level change takes effect on the next draw.
		// A view 720 pixels wide over a world 36 units wide gives 20 pixels per unit.
		scale = rect.width() / engine.getCurrentLevel().getWorldWidth();
		// Background is chosen by the group number minus one, wrapping over the four images: 1
		// gives the first and 5 gives the first again. A group below 1 gives a negative index, so it
		// must be at least 1.
		Drawable bg = this.backgrounds[(engine.getCurrentLevel().getGroupNumber() - 1)
				% this.backgrounds.length];
		bg.setBounds(rect);
		bg.draw(canvas);
		// Offsets are reset to zero only here, when clipBounds is first created.
		if (clipBounds == null) {
			offsetX = 0;
			offsetY = 0;
			clipBounds = new Rect(offsetX, offsetY, (offsetX + rect.width()),
					(offsetY + rect.height()));
		}
		// Each call paints over the previous ones. Ropes and the candy sit under bubbles, hooks,
		// spikes, electric bars and air cushions, and the goal is drawn last, on top.
		drawMovingBars(canvas, paint, clipBounds);
		drawMoveRopeRoots(canvas, paint, clipBounds);
		drawRopes(canvas, paint, clipBounds);
		drawCandy(engine.getCurrentLevel().getParticle(), canvas, paint, clipBounds);
		drawStars(canvas, paint, clipBounds);
		drawBubbles(canvas, paint, clipBounds);
		drawRopeRoots(canvas, paint, clipBounds);
		drawSpikes(canvas, paint, clipBounds);
		drawElectricBars(canvas, paint, clipBounds);
		drawAirCushions(canvas, paint, clipBounds);
		drawGoal(engine.getCurrentLevel().getGoal(), canvas, paint, clipBounds);
	}

	protected void drawAirCushions(Canvas canvas, Paint paint, Rect clipBounds) {
		for (RopeForceModel cushion : this.engine.getCurrentLevel().getForceModels()) {
			this.drawAirCushion(cushion, canvas, paint, clipBounds);
		}
	}

	protected void drawBubbles(Canvas canvas, Paint paint, Rect clipBounds) {
		for (Grip bubble : this.engine.getCurrentLevel().getGrips()) {
			this.drawBubble(bubble, canvas, paint, clipBounds);
		}
	}

	protected void drawElectricBars(Canvas canvas, Paint paint, Rect clipBounds) {
		for (Flasher bar : this.engine.getCurrentLevel().getFlashers()) {
			this.drawElectricBar(bar, canvas, paint, clipBounds);
		}
	}

	protected void drawMoveRopeRoots(Canvas canvas, Paint paint,
			Rect clipBounds) {
		for (ItemMoveRopeRoot ropeRoot : this.engine.getCurrentLevel().getMoveRopeRoots()) {
			this.drawMoveRopeRoot(ropeRoot, canvas, paint, clipBounds);
		}
	}

	protected void drawRopeRoots(Canvas canvas, Paint paint, Rect clipBounds) {
		for (ItemRopeRoot ropeRoot : this.engine.getCurrentLevel().getRopeRoots()) {
			this.drawRopeRoot(ropeRoot, canvas, paint, clipBounds);
		}
	}

	protected void drawGoal(Vector3 goal, Canvas canvas, Paint paint,
			Rect clipBounds) {
		// The goal Vector3 stores its position in Y and Z and its radius in X.
		int x = (int) (goal.getY() * scale + offsetX);
		int y = (int) (goal.getZ() * scale + offsetY);
		int r = (int) (goal.getX() * scale);
		// The box reaches 1.2 r below the centre but only r above it. With r = 20, it runs from y
		// - 20 to y + 24.
		this.goalFace.setBounds(x - r, y - r, x + r, y + (int) (r * 1.2));
		this.goalFace.draw(canvas);
	}

	protected void drawMovingBars(Canvas canvas, Paint paint, Rect clipBounds) {
		for (RopeSegment bar : this.engine.getCurrentLevel().getRopeSegments()) {
			this.drawMovingBar(bar, canvas, paint, clipBounds);
		}
	}

	/**
	 * Draws a three-piece bar: two end caps, each 2 barHeight wide, centred at plus and minus
	 * halfLength, with the centre piece filling the gap between them. With scale 20 and length 10,
	 * halfLength is 100 and barHeight is 40, so the caps span -140..-60 and 60..140 and the centre
	 * spans -60..60.
	 */
	protected void drawMovingBar(RopeSegment bar, Canvas canvas, Paint paint,
			Rect clipBounds) {
		int barX = (int) (bar.getCenterX() * scale + offsetX);
		int barY = (int) (bar.getCenterY() * scale + offsetY);
		int halfLength = (int) (bar.getLength() * scale / 2.0);
		int barHeight = (int) (scale * 2.0);
		canvas.save();
		canvas.translate(barX, barY);
		// The angle is in radians, so it is turned into degrees and negated, because Canvas.rotate
		// turns clockwise on a screen whose y axis grows downward.
		canvas.rotate(-(float) (bar.getAngle() * 180.0 / Math.PI));
		barLeft.setBounds(-halfLength - barHeight, -barHeight, -halfLength
				+ barHeight, barHeight);
		barCenter.setBounds(-halfLength + barHeight, -barHeight, halfLength
				- barHeight, barHeight);
		barRight.setBounds(halfLength - barHeight, -barHeight, halfLength
				+ barHeight, barHeight);
		barLeft.draw(canvas);
		barCenter.draw(canvas);
		barRight.draw(canvas);
		canvas.restore();
	}

	protected void drawSpikes(Canvas canvas, Paint paint, Rect clipBounds) {
		for (Swing spikes : this.engine.getCurrentLevel().getSwings()) {
			this.drawSpike(spikes, canvas, paint, clipBounds);
		}
	}

	protected void drawSpike(Swing spikes, Canvas canvas, Paint paint,
			Rect clipBounds) {
		int x = (int) (spikes.getX() * scale + offsetX);
		int y = (int) (spikes.getY() * scale + offsetY);
		// This is half the full run of links. With 4 links of length 1 at scale 20 it is 40
		// pixels, so the bar spans 80 pixels.
		int length = (int) (spikes.getLinkCount() / 2.0 * spikes.getLength() * scale);
		double a = spikes.getAngle();
		int halfWidth = (int) (scale * 1.0);
		float[] verts = new float[8];
		// The y terms have the opposite sign to the x terms because screen y grows downward. The
		// bar therefore starts at one end and steps toward the other.
		double x1 = x - length * Math.cos(a);
		double y1 = y + length * Math.sin(a);
		// step from one end of the bar to the other, one link per step
		double dx = (x + length * Math.cos(a) - x1) / spikes.getLinkCount();
		double dy = (y - length * Math.sin(a) - y1) / spikes.getLinkCount();
		double delta = Math.sqrt(dx * dx + dy * dy);
		for (int i = 0; i < spikes.getLinkCount(); i++) {
			double x2 = x1 + dx;
			double y2 = y1 + dy;
			// (uR, vR) is the unit perpendicular to the step, scaled to halfWidth, which sets how
			// wide each link is drawn.
			float uR = (float) (dy / delta * halfWidth);
			float vR = (float) (-dx / delta * halfWidth);
			// drawBitmapMesh with a 1 by 1 mesh needs 4 vertices, 8 floats, in row order. The
			// first row lies on one side of the link line and the second row on the other, so the
			// bitmap's width runs along the link.
			verts[0] = (float) x1 + uR;
			verts[1] = (float) y1 + vR;
			verts[2] = (float) x2 + uR;
			verts[3] = (float) y2 + vR;
			verts[4] = (float) x1 - uR;
			verts[5] = (float) y1 - vR;
			verts[6] = (float) x2 - uR;
			verts[7] = (float) y2 - vR;
			canvas.drawBitmapMesh(this.spikeBitmap, 1, 1, verts, 0, null, 0,
					paint);
			// Each link starts where the previous one ended, so the links join without gaps.
			x1 = x2;
			y1 = y2;
		}
	}

	protected void drawElectricBar(Flasher bar, Canvas canvas, Paint paint,
			Rect clipBounds) {
		int x = (int) (bar.getX() * scale + offsetX);
		int y = (int) (bar.getY() * scale + offsetY);
		int length = (int) (bar.getLength() * scale / 2);
		double a = bar.getAngle();
		// Works out to scale truncated to an int, which serves as the half-size of both end caps.
		int r = (int) (2 * scale / 2);
		double x1 = x - length * Math.cos(a);
		double y1 = y + length * Math.sin(a);
		double x2 = x + length * Math.cos(a);
		double y2 = y - length * Math.sin(a);
		canvas.save();
		canvas.translate((float) x1, (float) y1);
		// The first end gets an extra 180 degrees, so the two caps face in opposite directions
		// along the bar.
		canvas.rotate(-(float) ((a * 180.0 / Math.PI) + 180));
		electricEndDrawable.setBounds(-r, -r, r, r);
		electricEndDrawable.draw(canvas);
		canvas.restore();

		canvas.save();
		canvas.translate((float) x2, (float) y2);
		canvas.rotate(-(float) ((a * 180.0 / Math.PI)));
		electricEndDrawable.setBounds(-r, -r, r, r);
		electricEndDrawable.draw(canvas);
		canvas.restore();

		// The arc spans the full bar length and is drawn only while isLit is true.
		if (bar.isLit()) {
			canvas.save();
			canvas.translate(x, y);
			canvas.rotate(-(float) ((a * 180.0 / Math.PI)));
			electricArcDrawable.setBounds(-length, -r, length, r);
			electricArcDrawable.draw(canvas);
			canvas.restore();
		}

	}

	/**
	 * Replaces any earlier engine and registers a GameSceneCallback built on this view as that
	 * engine's timed callback.
	 */
	public void setBlockEngine(BlockEngine engine) {
		this.engine = engine;
		this.engine.setTimedCallback(new GameSceneCallback(this));
	}

	protected void drawRopes(Canvas canvas, Paint paint, Rect clipBounds) {
		// Ropes are drawn in list order, so later chains paint over earlier ones.
		for (Chain w : this.engine.getCurrentLevel().getChains()) {
			this.drawRope(w, canvas, paint, clipBounds);
		}
	}

	protected void drawStars(Canvas canvas, Paint paint, Rect clipBounds) {
		for (Countdown t : this.engine.getCurrentLevel().getCountdowns()) {
			this.drawStar(t, canvas, paint, clipBounds);
		}
	}

	protected void drawMoveRopeRoot(ItemMoveRopeRoot ropeRoot, Canvas canvas,
									Paint paint, Rect clipBounds) {
		// Draws the same three-piece bar as drawMovingBar, but keeps double precision until the
		// bounds are cast.
		double barX = ropeRoot.getSegment().getCenterX() * scale + offsetX;
		double barY = ropeRoot.getSegment().getCenterY() * scale + offsetY;
		double halfLength = ropeRoot.getSegment().getLength() * scale / 2.0;
		int barHeight = (int) (scale * 2.0);
		canvas.save();
		canvas.translate((float) barX, (float) barY);
		canvas.rotate(-(float) (ropeRoot.getSegment().getAngle() * 180.0 / Math.PI));
		barLeft.setBounds((int) (-halfLength - barHeight), -barHeight,
				(int) (-halfLength + barHeight), barHeight);
		barCenter.setBounds((int) (-halfLength + barHeight), -barHeight,
				(int) (halfLength - barHeight), barHeight);
		barRight.setBounds((int) (halfLength - barHeight), -barHeight,
				(int) (halfLength + barHeight), barHeight);
		barLeft.draw(canvas);
		barCenter.draw(canvas);
		barRight.draw(canvas);
		canvas.restore();
		// drawScene passes one Paint to every helper, so this dashed blue stroke stays set for
		// every later helper in the same frame.
		paint.setColor(Color.BLUE);
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(2.0f);
		paint.setPathEffect(new DashPathEffect(new float[] { 4, 4 }, 0));
		if (ropeRoot.getState() == ItemMoveRopeRoot.STATE.READY) {
			double x = ropeRoot.getSegment().getPointX() * scale + offsetX;
			double y = ropeRoot.getSegment().getPointY() * scale + offsetY;
			// The circle radius is getStartY() in world units multiplied by scale.
			double r = ropeRoot.getStartY() * scale;
			canvas.drawCircle((float) x, (float) y, (float) r, paint);
			// Truncates before multiplying. Scale 20 gives 4 * 10 = 40 pixels and scale 12 gives
			// 20, but any scale below 5 gives 0 and the marker collapses to nothing.
			int markerSize = (int) (scale * 0.2) * 10;
			int mx = (int) x;
			int my = (int) y;
			hookMarker.setBounds(mx - markerSize, my - markerSize, mx
					+ markerSize, my + markerSize);
			hookMarker.draw(canvas);
			// A non-null progress puts spider frame 0 over the hook marker.
			if (ropeRoot.getProgress() != null) {
				this.spiderDrawables[0].setBounds(mx - markerSize, my
						- markerSize, mx + markerSize, my + markerSize);
				this.spiderDrawables[0].draw(canvas);
			}
		} else {
			// Outside READY, the circle follows the position of the rope's first node instead of the
			// rail's point.
			double x = ropeRoot.getSegment().getRope().getFirstNode().getX() * scale + offsetX;
			double y = ropeRoot.getSegment().getRope().getFirstNode().getY() * scale + offsetY;
			double r = ropeRoot.getStartY() * scale;
			canvas.drawCircle((float) x, (float) y, (float) r, paint);
		}
	}

	/**
	 * The dashed circle is drawn in every state; the hook marker and the spider appear only in
	 * READY.
	 */
	protected void drawRopeRoot(ItemRopeRoot ropeRoot, Canvas canvas,
								Paint paint, Rect clipBounds) {
		int x = (int) (ropeRoot.getX() * scale + offsetX);
		int y = (int) (ropeRoot.getY() * scale + offsetY);
		int r = (int) (ropeRoot.getLength() * scale);
		paint.setColor(Color.BLUE);
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(2.0f);
		paint.setPathEffect(new DashPathEffect(new float[] { 4, 4 }, 0));
		// Uses the dashed stroke set just above. The same settings carry over into the helpers
		// that run after this one.
		canvas.drawCircle(x, y, r, paint);
		if (ropeRoot.getState() == ItemRopeRoot.STATE.READY) {
			int markerSize = (int) (0.2 * scale) * 10;
			hookMarker.setBounds(x - markerSize, y - markerSize, x
					+ markerSize, y + markerSize);
			hookMarker.draw(canvas);
			if (ropeRoot.getProgress() != null) {
				this.spiderDrawables[0].setBounds(x - markerSize, y
						- markerSize, x + markerSize, y + markerSize);
				this.spiderDrawables[0].draw(canvas);
			}
		}
	}

	protected void drawRope(Chain w, Canvas canvas, Paint paint, Rect clipBounds) {
		Chain.Node nw = w.getFirstNode();
		double nx = nw.getX();
		double ny = nw.getY();
		// Truncated like the other markers. Scale 20 gives a half-width of 4 and a markerSize of
		// 40.
		int halfWidth = (int) (scale * 0.2);
		int markerSize = halfWidth * 10;
		// Only a pinned first node gets the hook marker at its position.
		if (nw.isPinned()) {
			int ax = (int) (scale * nx + offsetX);
			int ay = (int) (scale * ny + offsetY);
			this.hookMarker.setBounds(ax - markerSize, ay - markerSize, ax
					+ markerSize, ay + markerSize);
			this.hookMarker.draw(canvas);
		}
		float[] verts = new float[8];
		for (Chain.Node node : w.getNodes()) {
			// Nodes with a null prev draw no segment, but nx and ny still advance below, so the
			// line breaks there instead of bridging.
			if (node.getPrev() != null) {
				// stretch the rope bitmap between the previous node and this one
				double x1 = nx * scale + offsetX;
				double y1 = ny * scale + offsetY;
				double x2 = node.getX() * scale + offsetX;
				double y2 = node.getY() * scale + offsetY;
				// Points from this node back to the previous one. From (0,0) to (100,0), dx is
				// -100 and dy is 0, so uR is 0 and vR is 4, and the rope is 8 pixels thick.
				double dx = x1 - x2;
				double dy = y1 - y2;
				double delta = Math.sqrt(dx * dx + dy * dy);
				float uR = (float) (dy / delta * halfWidth);
				float vR = (float) (-dx / delta * halfWidth);
				verts[0] = (float) x1 + uR;
				verts[1] = (float) y1 + vR;
				verts[2] = (float) x2 + uR;
				verts[3] = (float) y2 + vR;
				verts[4] = (float) x1 - uR;
				verts[5] = (float) y1 - vR;
				verts[6] = (float) x2 - uR;
				verts[7] = (float) y2 - vR;
				canvas.drawBitmapMesh(this.ropeBitmap, 1, 1, verts, 0, null,
						0, paint);
			}
			// Advances for every node, including those that drew nothing, so each segment starts
			// at the node just before it.
			nx = node.getX();
			ny = node.getY();
		}
		if (w.getProgress() != null) {
			Progress progress = w.getProgress();
			double mx = w.getMidX() * scale + offsetX;
			double my = w.getMidY() * scale + offsetX;
			double angle = w.getAngle() * 180.0 / Math.PI;
			int r = (int) (scale * 2.0F);
			canvas.save();
			canvas.translate((float) mx, (float) my);
			canvas.rotate(-(float) (angle + 180.0));
			// Alternates between spider frames 1 and 2 as the progress value moves in steps of
			// 0.01. A value of 0.37 gives 37 % 2 + 1 = 2, and 0.38 gives 1.
			int index = (int) (progress.getValue() * 100.0) % 2 + 1;
			this.spiderDrawables[index].setBounds(-r, -r, r, r);
			this.spiderDrawables[index].draw(canvas);
			canvas.restore();
		}
	}

	protected void drawStar(Countdown star, Canvas canvas, Paint paint,
			Rect clipBounds) {
		// Hidden stars are skipped when either isDone or isReady is true.
		if (star.isDone()) {
			return;
		}
		if (star.isReady()) {
			return;
		}
		// Draws the star as a square centred on its position, with a half-side equal to its radius
		// times scale.
		int x = (int) (star.getX() * scale + offsetX);
		int y = (int) (star.getY() * scale + offsetY);
		int markerSize = (int) (star.getRadius() * scale);
		starDrawable.setBounds(x - markerSize, y - markerSize, x + markerSize, y
				+ markerSize);
		starDrawable.draw(canvas);
	}

	protected void drawCandy(Particle candy, Canvas canvas, Paint paint,
			Rect clipBounds) {
		if (candy.isRemoved()) {
			return;
		}
		double candyX = candy.getX();
		double candyY = candy.getY();
		int x = (int) (candyX * scale + offsetX);
		int y = (int) (candyY * scale + offsetY);
		// The radius comes from the level's particle, not from the candy argument; drawScene
		// passes that same level particle as candy.
		int r = (int) (this.engine.getCurrentLevel().getParticle().getRadius() * scale);
		// The box is 2r wide and 4/3 r tall, using integer maths. With r = 20, r * 2 / 3 is 13, so
		// the box is 40 by 26.
		this.candyFace.setBounds(x - r, y - r * 2 / 3, x + r, y + r * 2 / 3);
		this.candyFace.draw(canvas);
	}

	public BlockEngine getBlockEngine() {
		return this.engine;
	}

	protected String getTime() {
		DecimalFormat format = new DecimalFormat("00");
		long elapsed = System.currentTimeMillis() - this.engine.getStartTime();
		// A start time in the future is clamped to zero elapsed time.
		int seconds = (int) ((elapsed < 0 ? 0 : elapsed) / 1000);
		int minutes = seconds / 60;
		int rest = seconds % 60;
		// Minutes are never capped. 3725 seconds gives 62 and 5, so the result is "62:05".
		return format.format(minutes) + ":" + format.format(rest);
	}

	@Override
	public void draw(Canvas canvas) {
		// super.draw runs first, so the view's own background ends up beneath the scene.
		super.draw(canvas);
		this.drawScene(canvas);
	}

	/**
	 * Returns true only when idleTime is over 500, which selects the strained candy and the idle
	 * goal. From 50 to 500 it selects tense and idle, and below 50 it selects tense and blink. For
	 * example, 30 gives tense, blink and false.
	 */
	protected boolean updateFace(long idleTime) {
		if (idleTime > 500) {
			this.candyFace = this.candyStrained;
			this.goalFace = this.goalIdle;
			return true;
		}
		this.candyFace = this.candyTense;
		if (idleTime < 50) {
			this.goalFace = this.goalBlink;
		} else {
			this.goalFace = this.goalIdle;
		}
		return false;
	}

	protected void drawAirCushion(RopeForceModel cushion, Canvas canvas, Paint paint,
			Rect clipBounds) {
		int x = (int) (cushion.getAnchorX() * this.scale + this.offsetX);
		int y = (int) (cushion.getAnchorY() * this.scale + this.offsetY);
		int r = (int) (cushion.getRadius() * this.scale);
		double angle = cushion.getAngle();
		// While the cushion is active, its radius follows a triangle over a counter running from 0
		// to 300. Counter 150 gives a factor of 1.0, 75 gives 0.8, and 0 or 300 give 0.6.
		if (cushion.isActive()) {
			r = (int) (r * (0.6 + 0.4D * (300 - 2 * Math.abs((cushion
					.getCounter() - 150))) / 300));
		}
		canvas.save();
		canvas.translate(x, y);
		canvas.rotate(-(float) (angle * 180.0 / Math.PI));
		this.airCushionDrawable.setBounds(-r, -r, r, r);
		this.airCushionDrawable.draw(canvas);
		canvas.restore();
	}

	/**
	 * Grabbed bubbles are not drawn at all.
	 */
	protected void drawBubble(Grip bubble, Canvas canvas, Paint paint, Rect clipBounds) {
		if (bubble.isGrabbed()) {
			return;
		}
		int uX;
		int uY;
		// A non-null particle overrides the bubble's own position.
		if (bubble.getParticle() == null) {
			uX = (int) (bubble.getX() * scale + offsetX);
			uY = (int) (bubble.getY() * scale + offsetY);
		} else {
			uX = (int) (bubble.getParticle().getX() * scale + offsetX);
			uY = (int) (bubble.getParticle().getY() * scale + offsetY);
		}
		// The bubble is drawn as a square of half-side radius times scale, centred on the chosen
		// point.
		int r = (int) (bubble.getRadius() * scale);
		this.bubbleDrawable.setBounds(uX - r, uY - r, uX + r, uY + r);
		this.bubbleDrawable.draw(canvas);
	}
}
