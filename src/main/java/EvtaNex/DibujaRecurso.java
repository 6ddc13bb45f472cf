/*
 * Places one icon on screen from an azimuth and elevation angle and lets the user select it by
 * touch. setValues stores the angles. Each onDraw works out the icon centre with a sine ratio and
 * skips drawing beyond ±30° azimuth or ±20° elevation. A selected icon is drawn large, with a
 * small pointer triangle, and the margins of a box below it go to the box listener. A touch near
 * the last drawn centre toggles selection and forceClick selects without a touch. Both need a draw
 * within the last second, and the click listener hears the new state.
 */
package EvtaNex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class DibujaRecurso extends View {
	
	/**
	 * bitmap is the one drawn: bitmap_clicked (48 px) when selected, bitmap_normal (24 px)
	 * otherwise; both stay null when the constructor gets no bitmap, and then nothing is drawn.
	 */
	private Bitmap bitmap, bitmap_normal, bitmap_clicked;
	private int icon_size;
	/**
	 * posx and posy keep the centre from the last draw that passed the visibility check, and the
	 * touch hit test uses them.
	 */
	private float azimuth, elevation, cx, cy, posx, posy;
	/**
	 * Time in ms of the last draw that reached the end of onDraw; touches and forceClick more than
	 * 1000 ms later are rejected, so an icon that is no longer drawn cannot be picked.
	 */
	private long age = 0;
	private String name;
	private boolean draw_arrow;
	
	/**
	 * Half-width in px of the square hit area around the icon centre; half of this value also
	 * lifts the screen centre.
	 */
	private static final float CLICK_RANGE = 25;
	private static final int MAX_ICON_SIZE = 48, MIN_ICON_SIZE = 24;
	
	public static final float MAX_AZIMUTH_VISIBLE = 30.0f, MAX_ELEVATION_VISIBLE = 20.0f;
	
	private OnIconClickListener onIconClickListener;
	private OnBoxChangeListener onBoxChangeListener;
	
	public interface OnIconClickListener {
		public void onClick(boolean enable);
	}
	
	public interface OnBoxChangeListener {
		public void onChange(int left, int top, int right, int bottom);
	}
	
	public DibujaRecurso(Context context, String name, Bitmap bitmap_clicked) {
		super(context);
		this.name = name;
		draw_arrow = false;
		icon_size = MIN_ICON_SIZE;
		
		if (bitmap_clicked != null) {
			this.bitmap_clicked = Bitmap.createScaledBitmap(bitmap_clicked, MAX_ICON_SIZE, MAX_ICON_SIZE, true);
		}
		
		// Scaled down from the 48 px copy rather than from the argument; with no bitmap there is no icon.
		if (this.bitmap_clicked != null)
			bitmap_normal = Bitmap.createScaledBitmap(this.bitmap_clicked, icon_size, icon_size, true);
		bitmap = bitmap_normal;
	}
	
	public void setValues(float azimuth, float elevation, float distance) {
		this.azimuth = azimuth;
		this.elevation = elevation;
	}
	
	public void drawDistance(boolean draw) {
		this.draw_arrow = draw;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// The centre is recomputed on each draw, so a new canvas size is picked up; cy sits
		// CLICK_RANGE/2 above the middle.
		int w = canvas.getWidth(), h = canvas.getHeight();
		cx = w/2.0f;
		cy = (h/2.0f)-(CLICK_RANGE/2);
		
		// Returning here leaves posx, posy and age untouched, so the old position stays and
		// touches expire a second later.
		if (Math.abs(azimuth) > MAX_AZIMUTH_VISIBLE || Math.abs(elevation) > MAX_ELEVATION_VISIBLE ) return;
		
		/*
		 * azimuth: left boundary    -> cx-n
		 * 			right boundary   -> cx+n
		 * 			center           -> cx
		 * 			out of bounds    -> null (handled above)
		 * 
		 * elevation:
		 * 			bottom boundary   -> cy+n
		 * 			top boundary      -> cy-n
		 * 			center            -> cy
		 * 			out of bounds     -> null (handled above)
		 * 
		 */
		
		//Compute icon position
		posx = cx + (float)(Math.sin(Math.toRadians(azimuth))/Math.sin(Math.toRadians(MAX_AZIMUTH_VISIBLE)))*cx;
		// Both axes divide the sine of the angle by the sine of the limit, so the limit lands on
		// the edge: with w 800, cx is 400, azimuth 15 gives sin15/sin30 ≈ 0.518 and posx ≈ 607;
		// positive elevation moves the icon down.
		posy = cy + (float)(Math.sin(Math.toRadians(elevation))/Math.sin(Math.toRadians(MAX_ELEVATION_VISIBLE)))*cy;
		
		Paint paint = new Paint();
		paint.setARGB(250, 255, 255, 255);
		paint.setAntiAlias(true);
		paint.setFakeBoldText(true);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTypeface(Typeface.SANS_SERIF);
		paint.setTextSize(18);
		
		// Selection picks both the bitmap and the size used to centre it and place the pointer.
		if (draw_arrow) {
			icon_size = MAX_ICON_SIZE;
			bitmap = bitmap_clicked;
		} else {
			icon_size = MIN_ICON_SIZE;
			bitmap = bitmap_normal;
		}
		
		Path path = new Path();
		// Triangle 20 px wide and 10 px tall, its apex on the icon's bottom edge.
		path.moveTo(posx - 10, posy + icon_size/2 + 10);
		path.lineTo(posx, posy + icon_size/2);
		path.lineTo(posx + 10, posy + icon_size/2 + 10);
		
		//Draw resource icon
		if (bitmap != null)
			canvas.drawBitmap(bitmap, posx - icon_size/2, posy - icon_size/2, null);

		//Draw indicator arrow if enabled
		if (draw_arrow && onBoxChangeListener != null) {
			// Margins of a 150 by 200 px box under the pointer, each clamped at 0: with w 800 and
			// posx 607, left is 532 and right is 118.
			int left = (int) Math.max(0, posx - 75);
			int top = (int) (posy + icon_size/2 + 10);
			int right = Math.max(0, w - (left + 150));
			int bottom = Math.max(0, h - (top + 200));
			
			canvas.drawPath(path, paint);
			onBoxChangeListener.onChange(left, top, right, bottom);
		}
		
		
		age = System.currentTimeMillis();
		super.onDraw(canvas);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.i(name, Integer.toString(event.getAction()));
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			long difference = System.currentTimeMillis() - age;
			if (difference > 1000) break;
			
			float cur_posx = posx, cur_posy = posy;
			float click_posx = event.getX(), click_posy = event.getY();
			
			// The test is strict on all four sides: the touch must fall less than CLICK_RANGE from
			// posx and from posy.
			if (click_posx > cur_posx - CLICK_RANGE && click_posy > cur_posy - CLICK_RANGE && click_posx < cur_posx + CLICK_RANGE && click_posy < cur_posy + CLICK_RANGE) {
				draw_arrow = !draw_arrow ? true : false;
				// Raises the selected icon above its sibling views.
				bringToFront();
				
				if (onIconClickListener != null) {
					onIconClickListener.onClick(draw_arrow);
				}
				
				// Only a hit consumes the event; any other down falls through to return false, so
				// this view gets no more events from that gesture.
				return true;
			}
		default: break;
		}
		
		return false;
	}

	public boolean forceClick() {
		
		// Same one-second check as a touch, but this always selects instead of toggling.
		if (System.currentTimeMillis() - age > 1000) return false;
		
		bringToFront();
		draw_arrow = true;
		
		if (onIconClickListener != null) {
			onIconClickListener.onClick(true);
		}
		return true;
	}
	
	public void setOnBoxChangeListener(OnBoxChangeListener listener) {
		this.onBoxChangeListener = listener;
	}
	
	public void unregisterBoxListener() {
		this.onBoxChangeListener = null;
		// Clearing the selection makes the next draw use the small icon and no pointer.
		draw_arrow = false;
	}
	
	public void setOnIconClickListener(OnIconClickListener listener) {
		this.onIconClickListener = listener;
	}
	
	public void unregisterIconClickListener() {
		this.onIconClickListener = null;
	}
	
}
