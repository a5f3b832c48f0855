/*
 * Draws a list of bitmaps spaced evenly around an ellipse, which the user spins by dragging
 * sideways, and reports which item has come to the front. init must run before any touch or draw,
 * because it sets the item count, scale and ellipse size. onTouchEvent turns horizontal drag
 * distance into rotation and steps selection each time the turn passes half an item's spacing. On
 * release it starts two timer tasks: MenuAligner eases rotation to the selected item's angle, and
 * MenuChanger tells the listener on the UI thread. onDraw places, scales and fades every item from
 * the shared rotation and selection fields.
 */
package com.priberix.fearfighterlite;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ScrollingMenu extends View {
	List<Bitmap> menuPoints;
	int heightFactor;
	enum direction {
		LEFT, RIGHT, NONE
	};
	direction dir;
	float currentX, currentY;
	float lastX, lastY;
	float ellipseWidth;
	double ellipseHeight;
	/**
	 * Angle in radians subtracted from every item's angle in onDraw; onTouchEvent moves it by one
	 * full turn whenever it leaves the range -PI/2 to 3PI/2.
	 */
	double rotation;
	/**
	 * Index of the front item, kept within 0 to menuCount-1 by increaseSelection and
	 * decreaseSelection.
	 */
	int selection = 0;
	// The point last handed to the listener, which shows the first point itself.
	int selected = 0;
	/**
	 * Rotation gathered since the last selection step; reset to zero on release.
	 */
	double deltaRotation = 0;
	/**
	 * Radians per pixel of drag: a 100-pixel drag turns the ring by 1 radian.
	 */
	final double rotationRate = 0.01;
	float initialScale;
	Paint paint = new Paint();
	float viewHeight;
	int menuCount;
	Activity activity;
	ScrollingMenuListener listener;
	/**
	 * Cleared on touch down and set on release; both timer tasks check it, so a new touch stops
	 * the aligner loop and suppresses a pending report.
	 */
	boolean changeMenu;
	Timer menuAlignerTimer;
	Timer menuChangerTimer;
	/**
	 * Volatile because the aligner thread compares itself with this field to learn that a newer
	 * release has replaced it.
	 */
	volatile MenuAligner menuAligner;
	MenuChanger menuChanger;
	Long changeDelay;
	Context context;
	
	public interface ScrollingMenuListener {
		public void onScrollingMenuSelected(int position);
	}
	
	public ScrollingMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public ScrollingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public ScrollingMenu(Context context) {
		super(context);
		this.context = context;
	}

	public void init(ScrollingMenuListener listener, Activity activity, float width, int heightFactor, List<Bitmap> menuPoints) {
		this.listener = listener;
		this.menuPoints = menuPoints;
		menuCount = menuPoints.size();
		this.activity = activity;
		this.heightFactor = heightFactor;
		dir = direction.NONE;
		// Starting at PI/2 gives item 0 the angle -PI/2 in onDraw, where it is drawn largest and
		// fully opaque.
		rotation = Math.PI/2;
		// Makes the first bitmap half the given width: width 800 and a 200-pixel bitmap give a
		// scale of 2.0.
		initialScale = width/2/menuPoints.get(0).getWidth();
		// With those numbers the horizontal radius is 400 - 200*2/3 = 266.7.
		ellipseWidth = (width/2 - menuPoints.get(0).getWidth()*initialScale/3);
		changeDelay = 100l;
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			changeMenu = false;
			lastX = event.getX();
			lastY = event.getY();
		} else if(event.getAction() == MotionEvent.ACTION_MOVE) {
			currentX = event.getX();
			currentY = event.getY();
			float difference = Math.abs(currentX - lastX);

			
			// With dir as init leaves it (NONE) the else branch runs: dragging right lowers
			// rotation and dragging left raises it; RIGHT inverts that.
			if(dir == direction.RIGHT) {				
				if(currentX > lastX) {
					rotation += difference * rotationRate;
					deltaRotation += difference * rotationRate;
				} else {
					rotation -= difference * rotationRate;
					deltaRotation -= difference * rotationRate;
				}
			} else {
				if(currentX > lastX) {
					rotation -= difference * rotationRate;
					deltaRotation -= difference*rotationRate;					
				} 
				else {
					rotation += difference*rotationRate;
					deltaRotation += difference * rotationRate;
				}
			}
			
			// Passing half an item's spacing (PI/menuCount) steps the selection and removes one
			// full spacing (2PI/menuCount); with 4 items the step comes at PI/4 and leaves -PI/4.
			if(deltaRotation > Math.PI/menuCount) {
				deltaRotation -= (Math.PI/(menuCount/2d));
				increaseSelection();
			}
			if(deltaRotation < -Math.PI/menuCount) {
				deltaRotation += (Math.PI/(menuCount/2d));
				decreaseSelection();
			}
			lastX = currentX;
			lastY = currentY;
		} else if(event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL) {
			// Angle that brings the selected item to -PI/2 in onDraw; 4 items with selection 3
			// give PI/2 + 3PI/2 = 2PI, wrapped to 0.
			double targetRotation = Math.PI/2 + selection*Math.PI/(menuCount/2d);
			if(targetRotation > 3*Math.PI/2)
				targetRotation -= 2*Math.PI;
			if(targetRotation < -Math.PI/2)
				targetRotation += 2*Math.PI;
			if(rotation > 3*Math.PI/2)
				rotation -= 2*Math.PI;
			if(rotation < -Math.PI/2)
				rotation += 2*Math.PI;
			
			deltaRotation = 0;
			changeMenu = true;
			// Both timers are always created together, so one null check covers both.
			if(menuChangerTimer != null) {
				menuChangerTimer.cancel();
				menuAlignerTimer.cancel();
			}
			// Each task gets its own Timer thread, so the changer's delay does not hold up the
			// animation.
			menuChangerTimer = new Timer();
			menuChanger = new MenuChanger();
			menuChangerTimer.schedule(menuChanger, 0);
			menuAlignerTimer = new Timer();
			menuAligner = new MenuAligner(rotation, targetRotation);
			menuAlignerTimer.schedule(menuAligner, 0);
		}
		if(rotation > 3*Math.PI/2)
			rotation -= 2*Math.PI;
		if(rotation < -Math.PI/2)
			rotation += 2*Math.PI;
		
		invalidate();
		return true;
	}
	
	private void increaseSelection() {
		selection++;
		if(selection > menuCount-1)
			selection = 0;
	}
	
	private void decreaseSelection() {
		selection--;
		if(selection < 0)
			selection = menuCount-1;
	}
	
	class MenuChanger extends TimerTask {

		@Override
		public void run() {
			try {
				// Waits changeDelay (100 ms from init); a touch down in that window clears
				// changeMenu and the report is skipped.
				Thread.sleep(changeDelay);
			} catch (InterruptedException e) {
				return;
			}
			// selected keeps the same item from being reported twice in a row.
			if(changeMenu && selection != selected) {
				selected = selection;
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						listener.onScrollingMenuSelected(selection);
					}
				});
			}
		}
	
	}
	
	class MenuAligner extends TimerTask {
		double currentRotation;
		double targetRotation;
		
		public MenuAligner(double currentRotation, double targetRotation) {
			this.currentRotation = currentRotation;
			this.targetRotation = targetRotation;
		}
		
		@Override
		public void run() {
			// Each step is a tenth of the starting gap, so about ten 10 ms steps reach the target;
			// the loop also ends when a touch or a newer aligner takes over.
			double difference = targetRotation - currentRotation;
			while(changeMenu && menuAligner == this) {
				rotation += difference / 10;
				if(Math.abs(rotation - targetRotation) < 0.01) {
					rotation = targetRotation;
					postInvalidate();
					break;
				}
				postInvalidate();
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					break;
				}
			}
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		int midX = getWidth() / 2;
		// The ellipse's vertical radius and centre are both midY, so items span y from 0 to
		// 2*midY; heightFactor 2 fills the view height.
		int midY = getHeight()/heightFactor;
		for(int i=0; i<menuCount; i++) {
			// Starting one past selection and wrapping means the selected item is drawn last, on
			// top of the others.
			int imgIndex = selection +i+1;
			if(imgIndex > menuCount-1) {
				imgIndex -= menuCount;
			}
			double theta = imgIndex*Math.PI/(menuCount/2d) - rotation;
			int x = (int)(ellipseWidth*Math.cos(theta) + midX);
			int y = (int)(midY*Math.sin(theta) + midY);

				// skálázás
				double scaleFactor = initialScale*(Math.sin(theta) * -0.9 / (2) + 0.55);
				canvas.save();
				
				canvas.scale((float)scaleFactor, (float)scaleFactor);
				paint.setAlpha((int)(-96.5 * Math.sin(theta) + 158.5));
				// Coordinates are divided by the scale because the canvas itself is scaled; x
				// centres the bitmap, y is its top edge.
				canvas.drawBitmap(menuPoints.get(imgIndex), (float)(x/scaleFactor - menuPoints.get(imgIndex).getWidth()/2), (float)(y/scaleFactor), paint);
				canvas.restore();
				
		}
	}
	
	@SuppressLint("NewApi")
	private int getDeviceWidth() {
		WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int width;
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) 
		{
		    Point size = new Point();
		    display.getSize(size);
		    width = size.x;
		} else {
		    width = display.getWidth();
		}
		return width;
	}
}
