/*
 * Draws a circular light control: a background, a colored scale ring, a thumb that travels around
 * the ring to set a progress of 0 to 100, and a central on/off switch image. At construction the
 * scale bitmap is scanned to derive the radii r1, r2 and r3, which size the view, the thumb and
 * the hit zones. onTouchEvent routes touches to down, move and up handlers. These press either the
 * thumb or the switch, update the progress or the switch status, and report to a
 * LightControlListener. Progress maps to an angle that Thumb.setAngle turns into a position, so
 * every size change must redo that mapping.
 */
package com.android.hiparker.lierda_light.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.android.hiparker.lierda_light.R;
import com.android.hiparker.lierda_light.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class LightControlView extends View {
	/**
	 * Callbacks fire only from touch handling, never from setProgress or setSwitchStatus. Begin
	 * and end bracket a thumb drag, and onSwitchClick passes the new status, 0 or 1.
	 */
	public interface LightControlListener {
		public void onBeginProgressChange(int progress);

		public void onProgressChange(int progress);

		public void onEndProgressChange(int progress);
		
		public void onSwitchClick(int status);
	}

	private int mDefaultWidth = 500;
	private int mDefaultHeight = 100;

	private Bitmap mBackground;
	private Bitmap mScaleBg;
	private Bitmap[] mSwitchButton;
	private Paint mPaint;
	/**
	 * Edge x-offsets found along the scale bitmap's midline; the first four define the ring radii.
	 */
	private Integer[] points;

	private Thumb mThumb;//滑动控制器
	private SwitchButton mSwitch;//开关按钮

	/**
	 * r1 is half the span between the second and third edges, and r2 is half the span between the
	 * first and fourth. r3 is half the scale bitmap width. r1 bounds the switch hit zone, r2 is
	 * the radius of the thumb's path, and r3 bounds the dial's touch area.
	 */
	private float r1;
	private float r2;
	private float r3;

	private LightControlListener mListener;

	/**
	 * Progress of 0..100 maps to the angle progress * PI / 50, so 25 is a quarter turn.
	 */
	private int mProgress;

	public LightControlView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		viewInit(context, attrs);
	}

	public LightControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewInit(context, attrs);
	}

	public LightControlView(Context context) {
		super(context);
		viewInit(context, null);
	}

	private void viewInit(Context context, AttributeSet attrs) {
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		BitmapDrawable background = (BitmapDrawable) context.getResources()
				.getDrawable(R.drawable.control_background);
		mBackground = background.getBitmap();
		BitmapDrawable scaleBg = (BitmapDrawable) context.getResources()
				.getDrawable(R.drawable.control_scale);
		mScaleBg = scaleBg.getBitmap();
		// Must run before the default size and the Thumb are set, since both use r1 and r2.
		parserScale(mScaleBg);
		
		mSwitchButton = new Bitmap[2];
		BitmapDrawable switchButton = (BitmapDrawable) context.getResources()
				.getDrawable(R.drawable.dengpaomie);
		mSwitchButton[0] = switchButton.getBitmap();
		BitmapDrawable switchButton1 = (BitmapDrawable) context.getResources()
				.getDrawable(R.drawable.dengpaoliang);
		mSwitchButton[1] = switchButton1.getBitmap();
		
		mDefaultWidth = mBackground.getWidth();
		// Example: edges at 10, 40, 160 and 190 give r1 = 60 and r2 = 90, so the height is the
		// scale height plus 30 and the thumb radius is 15.
		mDefaultHeight = mScaleBg.getHeight()
				+ (int) (r2 - r1);

		mThumb = new Thumb((int) (r2 - r1) / 2, ScreenUtil.dip2px(3));
		// This center is provisional; onSizeChange replaces it with the real view center after
		// layout.
		mSwitch = new SwitchButton(mDefaultWidth / 2, mDefaultHeight / 2);
		
	}

	// Finds the ring edges along the horizontal midline of the scale bitmap
	private void parserScale(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();

		List<Integer> pointList = new ArrayList<Integer>();
		// Each pixel is compared with its right neighbour. An edge fewer than three pixels past
		// the last recorded one is skipped, so a soft boundary yields one entry rather than
		// several.
		for (int i = 0; i < w; i++) {
			int pixel = bitmap.getPixel(i, h / 2);
			if (i + 1 != w) {
				int pixel2 = bitmap.getPixel(i + 1, h / 2);
				int diff = colorDiff(pixel, pixel2);

				if (diff > 0) {
					int count = pointList.size();
					if (count > 0) {
						if (i - pointList.get(count - 1) > 2) {
							pointList.add(i);
						}
					} else {
						pointList.add(i);
					}
				}
			}
		}

		points = pointList.toArray(new Integer[0]);

		// The scale image must produce at least four edges. The subtraction and division are done
		// in int before conversion to float, so an odd span drops the half pixel.
		r1 = (points[2] - points[1]) / 2;
		r2 = (points[3] - points[0]) / 2;
		r3 = bitmap.getWidth() / 2;
	}

	private static int colorDiff(int pixel1, int pixel2) {
		int am, rm, gm, bm;
		am = Color.alpha(pixel1) - Color.alpha(pixel2);
		rm = Color.red(pixel1) - Color.red(pixel2);
		gm = Color.green(pixel1) - Color.green(pixel2);
		bm = Color.blue(pixel1) - Color.blue(pixel2);
		int diff = Math.abs(am) + Math.abs(rm) + Math.abs(gm) + Math.abs(bm);
		// Small differences count as no edge: a shift of 10 in each of red, green and blue sums to
		// 30 and is zeroed, while 25 each sums to 75 and counts.
		if (diff < 50) {
			diff = 0;
		}
		return diff;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width;
		int height;
		int wSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int hSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		int wSpecSize = MeasureSpec.getSize(widthMeasureSpec);
		int hSpecSize = MeasureSpec.getSize(heightMeasureSpec);
		// Width takes the offered size under both AT_MOST and EXACTLY and falls back to the
		// background width only when unspecified; height is clamped to the default under AT_MOST.
		if (wSpecMode == MeasureSpec.AT_MOST) {
			width = wSpecSize;
		} else if (wSpecMode == MeasureSpec.EXACTLY) {
			width = wSpecSize;
		} else {
			width = mDefaultWidth;
		}
		if (hSpecMode == MeasureSpec.AT_MOST) {
			height = Math.min(mDefaultHeight, hSpecSize);
		} else if (hSpecMode == MeasureSpec.EXACTLY) {
			height = hSpecSize;
		} else {
			height = mDefaultHeight;
		}

		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Thumb.setAngle reads getWidth and getHeight, so the position computed at construction
		// was relative to a zero-size view and must be recomputed here.
		double angle = (mProgress * Math.PI) / 50;
		mThumb.setAngle(angle);
		
		mSwitch.onSizeChange();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The switch is drawn last, so it sits over the thumb.
		drawBackground(canvas);
		drawThumb(canvas);
		drawSwitchButton(canvas);
	}

	private void drawBackground(Canvas canvas) {
		int left, top, right, bottom;
		// Both bitmaps are centered at their natural size, not scaled to the view.
		left = (getWidth() - mBackground.getWidth()) / 2;
		top = (getHeight() - mBackground.getHeight()) / 2;
		right = (getWidth() + mBackground.getWidth()) / 2;
		bottom = (getHeight() + mBackground.getHeight()) / 2;
		Rect src = new Rect(0, 0, mBackground.getWidth(), mBackground.getHeight());
		Rect dst = new Rect(left, top, right, bottom);
		canvas.drawBitmap(mBackground, src, dst, mPaint);

		left = (getWidth() - mScaleBg.getWidth()) / 2;
		top = (getHeight() - mScaleBg.getHeight()) / 2;
		right = (getWidth() + mScaleBg.getWidth()) / 2;
		bottom = (getHeight() + mScaleBg.getHeight()) / 2;
		Rect dst2 = new Rect(left, top, right, bottom);
		canvas.drawBitmap(mScaleBg, null, dst2, mPaint);
	}

	/**
	 * Marks each detected edge with a red vertical line, shifted by the scale's centering offset.
	 * It leaves the shared paint red with stroke width 2.
	 */
	private void drawHelp(Canvas canvas) {
		mPaint.setColor(Color.RED);
		mPaint.setStrokeWidth(2);

		for (int i : points) {
			int x = i + (getWidth() - mScaleBg.getWidth()) / 2;
			canvas.drawLine(x, 0, x, getHeight(), mPaint);
		}
	}

	private void drawThumb(Canvas canvas) {
		mThumb.draw(canvas);
	}
	
	private void drawSwitchButton(Canvas canvas) {
		mSwitch.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}

		final float x = event.getX();
		final float y = event.getY();

		boolean ret = false;
		// Returning false for a down that hits nothing means the framework sends no further events
		// of that gesture here.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			ret = onActionDown(x, y);
			Log.d("LightControlView", "onTouchEvent ACTION_DOWN:" + ret);
			break;
		case MotionEvent.ACTION_MOVE:
			onActionMove(x, y);
			// Keeps a scrolling parent from taking over the gesture mid-drag.
			this.getParent().requestDisallowInterceptTouchEvent(true);
			ret = true;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			this.getParent().requestDisallowInterceptTouchEvent(false);
			// Releasing the switch before onActionUp makes a cancelled tap end without toggling. A
			// cancelled drag still reports onEndProgressChange.
			if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				mSwitch.release();
			}
			onActionUp(x, y);
			ret = true;
			break;
		}

		return ret;
	}

	private boolean onActionDown(float x, float y) {
		boolean ret;
		// Priority order: the thumb itself, then the switch within r1 of its center, then anywhere
		// within r3 of the view center. That last case grabs the thumb and jumps it to the touch
		// point through onActionMove.
		if (!mThumb.isPressed() && mThumb.isInTargetZone(x, y)) {
			mThumb.press();
			ret = true;
			if (mListener != null) {
				mListener.onBeginProgressChange(mProgress);
			}
		} else if (!mSwitch.isPressed() && mSwitch.isInTargetZone(x, y)) {
			mSwitch.press();
			ret = true;
		}else if (isInTargetZone(x, y)) {
			mThumb.press();
			ret = true;
			if (mListener != null) {
				mListener.onBeginProgressChange(mProgress);
			}
			onActionMove(x, y);
		} else {
			ret = false;
		}
		return ret;
	}

	private void onActionUp(float x, float y) {
		if (mThumb.isPressed()) {
			mThumb.release();
			if (mListener != null) {
				mListener.onEndProgressChange(mProgress);
			}
		}else if(mSwitch.isPressed()){
			mSwitch.release();
			// The switch toggles only if the finger is still on it when lifted. onActionMove
			// releases it once the finger leaves, and a cancelled gesture releases it too.
			mSwitch.statusToggle();
			if (mListener != null) {
				mListener.onSwitchClick(mSwitch.lightStatus);
			}
		}
	}

	private void onActionMove(float x, float y) {
		if (mThumb.isPressed()) {
			int w = getWidth();
			int h = getHeight();
			// atan2 measures from the +x axis with y pointing down; adding 3PI/2 puts zero at the
			// bottom, matching setAngle. Traced: a touch left of center gives PI + 3PI/2, wrapped
			// to PI/2, so progress is 25. A touch above gives PI, so 50. A touch to the right
			// gives 3PI/2, so 75.
			double sangle = Math.atan2(y - h / 2, x - w / 2);
			double angle = sangle + Math.PI + Math.PI / 2;
			if (angle > Math.PI * 2) {
				angle -= Math.PI * 2;
			}
			// Just left of the bottom wraps to a tiny angle and gives 0, while straight below
			// stays at 2PI and gives 100.
			mProgress = (int) (angle / Math.PI / 2 * 100);
			mThumb.setAngle(angle);
			if (mListener != null) {
				mListener.onProgressChange(mProgress);
			}
		}else if(mSwitch.isPressed()){
			// Sliding off the switch releases it, so the later up toggles nothing.
			if(!mSwitch.isInTargetZone(x, y)){
				mSwitch.release();
			}
		}
	}

	public void setControlListener(LightControlListener l) {
		mListener = l;
	}

	public int getProgress() {
		return mProgress;
	}
	
	/**
	 * No clamping is done; callers supply 0..100, and the listener is not notified.
	 */
	public void setProgress(int progress){
		mProgress = progress;
		
		double angle = (mProgress * Math.PI) / 50;
		mThumb.setAngle(angle);
		invalidate();
	}
	
	/**
	 * status indexes the two-bitmap array, so only 0 and 1 are valid.
	 */
	public void setSwitchStatus(int status){
		mSwitch.changeStatus(status);
	}
	
	public int getSwitchStatus(){
		return mSwitch.lightStatus;
	}

	private boolean isInTargetZone(float x, float y) {
		int w = getWidth();
		int h = getHeight();
		double _x = Math.abs((w / 2) - x);
		double _y = Math.abs((h / 2) - y);
		double distance = Math.sqrt(_x * _x + _y * _y);
		return distance < r3;
	}

	/**
	 * The button draws itself centered on the view; its stored center is used only for hit tests.
	 */
	class SwitchButton {
		private Bitmap mBitmap;
		private int mCenterX;
		private int mCenterY;
		private int lightStatus;
		private boolean isPressed;

		public SwitchButton(int centerX, int centerY) {
			mCenterX = centerX;
			mCenterY = centerY;
			isPressed = false;
			// Status 0 selects the first bitmap loaded in viewInit.
			changeStatus(0);
		}
		
		public void draw(Canvas canvas){
			int left, top, right, bottom;
			left = (getWidth() - mBitmap.getWidth()) / 2;
			top = (getHeight() - mBitmap.getHeight()) / 2;
			right = (getWidth() + mBitmap.getWidth()) / 2;
			bottom = (getHeight() + mBitmap.getHeight()) / 2;
			Rect dst = new Rect(left, top, right, bottom);
			canvas.drawBitmap(mBitmap, null, dst, mPaint);
		}
		
		public void onSizeChange(){
			int w = getWidth();
			int h = getHeight();
			mCenterX = w / 2;
			mCenterY = h / 2;
		}
		
		public void changeStatus(int status){
			lightStatus = status;
			mBitmap = mSwitchButton[lightStatus];
			invalidate();
		}
		
		public void statusToggle(){
			// Any status other than 1 becomes 1.
			if(lightStatus == 1){
				changeStatus(0);
			}else{
				changeStatus(1);
			}
		}
		
		public boolean isInTargetZone(float x, float y) {
			double _x = Math.abs(mCenterX - x);
			double _y = Math.abs(mCenterY - y);
			double distance = Math.sqrt(_x * _x + _y * _y);
			return distance < r1;
		}

		public boolean isPressed() {
			return isPressed;
		}

		public void press() {
			isPressed = true;
			invalidate();
		}

		public void release() {
			isPressed = false;
			invalidate();
		}
		
	}
	
	/**
	 * A circle of radius mR riding at distance r2 around the view center; the press state changes
	 * only its rim color.
	 */
	class Thumb {
		private int mCenterX;
		private int mCenterY;
		private int mR;
		private int mPadding;
		private int mColor;
		private boolean isPressed = false;

		public Thumb(int r, int p) {
			mR = r;
			mPadding = p;

			// mProgress is still 0 here and the view has no size yet, so onSizeChanged replaces
			// this position.
			double angle = (mProgress / 50) * Math.PI;
			setAngle(angle);
		}

		public void setAngle(double angle) {
			int _x = 0;
			int _y = 0;

			int w = getWidth();
			int h = getHeight();

			// All four branches reduce to x = -sin(angle) * r2 and y = cos(angle) * r2. Angle 0
			// sits below the center, PI/2 to the left, PI above and 3PI/2 to the right, so
			// progress grows clockwise on screen from the bottom.
			if (angle < Math.PI / 2) {
				_x = (int) (-Math.sin(angle) * r2);
				_y = (int) (Math.cos(angle) * r2);
			} else if (angle < Math.PI) {
				_x = (int) (-Math.sin(Math.PI - angle) * r2);
				_y = (int) (-Math.cos(Math.PI - angle) * r2);
			} else if (angle < Math.PI / 2 * 3) {
				_x = (int) (Math.sin(angle - Math.PI) * r2);
				_y = (int) (-Math.cos(angle - Math.PI) * r2);
			} else {
				_x = (int) (Math.sin(Math.PI * 2 - angle) * r2);
				_y = (int) (Math.cos(Math.PI * 2 - angle) * r2);
			}

			mCenterX = w / 2 + _x;
			mCenterY = h / 2 + _y;

			// Samples the scale bitmap at the same offset from its center, so the inner fill
			// matches the ring color under the thumb.
			mColor = mScaleBg.getPixel(mScaleBg.getWidth() / 2 + _x,
					mScaleBg.getHeight() / 2 + _y);

			invalidate();
		}

		public void draw(Canvas canvas) {
			// The outer disc forms a rim, white or grey while pressed, and the inner disc,
			// mPadding smaller, shows the sampled color. Color and style are reset on the shared
			// paint on every draw.
			mPaint.setColor(isPressed ? 0xffafb8c1 : 0xffffffff);
			mPaint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(mCenterX, mCenterY, mR, mPaint);

			mPaint.setColor(mColor);
			canvas.drawCircle(mCenterX, mCenterY, mR - mPadding, mPaint);
		}

		public boolean isPressed() {
			return isPressed;
		}

		public boolean isInTargetZone(float x, float y) {
			double _x = Math.abs(mCenterX - x);
			double _y = Math.abs(mCenterY - y);
			double distance = Math.sqrt(_x * _x + _y * _y);
			// The hit radius equals the drawn radius.
			return distance < mR;
		}

		public void press() {
			isPressed = true;
			invalidate();
		}

		public void release() {
			isPressed = false;
			invalidate();
		}
	}
}
