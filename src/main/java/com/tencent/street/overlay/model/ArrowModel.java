/*
 * Draws a flat, textured arrow quad labelled with a direction text derived from its angle, and
 * turns touches on it into step requests on a RoadOverlay.StepController. The constructor fixes
 * the geometry and texture coordinates once, and onDraw rebuilds the model matrix each frame from
 * the angle. A down inside the arrow arms the gesture. The matching up sends either the fixed tap
 * step or a step scaled by press duration. The scaled step is used only if the LongPressHandler
 * fired 300 ms after down, which requires long press to be enabled. Moving more than 20 px or a
 * cancel disarms the gesture through reset.
 */
package com.tencent.street.overlay.model;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;

import com.tencent.street.EventDispatcher;
import com.tencent.street.GeoMath;
import com.tencent.street.Logger2;
import com.tencent.street.ResourceManager;
import com.tencent.street.TextureUtils;
import com.tencent.street.overlay.OverlayBase;
import com.tencent.street.overlay.RoadOverlay;

import javax.microedition.khronos.opengles.GL10;

public class ArrowModel extends OverlayBase {
	/**
	 * Four corners of a quad 1 unit wide lying in the y=0 plane, running from z=-1.5 (tip side) to
	 * z=0.
	 */
	private static final float[] ARROW_VERTICES = new float[] { -0.5f, 0, -1.5f, 0.5f, 0, -1.5f, -0.5f, 0, 0, 0.5f, 0, 0 };
	private static final short[] ARROW_INDICES;
	static {
		// Slot 1 keeps its default 0, so the two triangles are (1,0,2) and (2,3,1), which together
		// cover the quad.
		ARROW_INDICES = new short[6];
		ARROW_INDICES[0] = 1;
		ARROW_INDICES[2] = 2;
		ARROW_INDICES[3] = 2;
		ARROW_INDICES[4] = 3;
		ARROW_INDICES[5] = 1;
	}

	private RoadOverlay.StepController mController;

	private float mAngle;
	/**
	 * Step sent to the controller on a short tap.
	 */
	private int mTapStep;
	public String directionText;

	private float mDownX;
	private float mDownY;
	/**
	 * True while a press that began inside the arrow may still fire on up; reset clears it.
	 */
	private boolean mReset;
	/**
	 * Press start in milliseconds, used to measure how long a long press lasted.
	 */
	private long mTime;
	private LongPressHandler mHandler;
	private boolean mEnableLongPress;

	public ArrowModel(RoadOverlay.StepController controller, float angle, int tapStep) {
		this.mController = controller;
		this.mAngle = angle;
		this.mTapStep = tapStep;
		setupArrow(angle);
	}

	private void setupArrow(float angle) {
		// build arrow model
		setVertices(ARROW_VERTICES);
		setIndices(ARROW_INDICES);

		// build texture coordinates
		// texture coordinates of two triangles

		directionText = GeoMath.directionText(angle);

		// The image only fills part of its power-of-two texture, so coordinates stop at
		// image/texture size; a 100 px wide image in a 128 px texture gives a right edge u of
		// 100/128 ≈ 0.78.
		Point imageSize = ResourceManager.getInstance().getImageSize("street_arrow_normal.png");
		int wid = imageSize.x;
		int hei = imageSize.y;
		int textureWidth = GeoMath.toTextureSize(wid);
		int textureHeight = GeoMath.toTextureSize(hei);
		float g0x = 0.0f;
		float g0y = 0.0f;
		float g1x = (float) wid / textureWidth;
		float g1y = 0.0f;
		float g2x = 0.0f;
		float g2y = (float) hei / textureHeight;
		float g3x = (float) wid / textureWidth;
		float g3y = (float) hei / textureHeight;

		// Pairs follow vertex order, so vertex 0 at (-0.5, 0, -1.5) maps to (0,0) and vertex 3 at
		// (0.5, 0, 0) maps to the bottom-right of the image.
		float[] texCoordinates = new float[] { g0x, g0y, g1x, g1y, g2x, g2y, g3x, g3y };
		setTextureCoordinates(texCoordinates);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		float x = ev.getX();
		float y = ev.getY();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mDownX = x;
			mDownY = y;
			// Only a down that hits the arrow arms the gesture; other downs just record the
			// position for the move check.
			boolean inner = testHint(x, y);
			if (inner) {
				mReset = true;
				if (mEnableLongPress) {
					mTime = System.currentTimeMillis();
					if (mHandler == null) {
						mHandler = new LongPressHandler();
					}
					// Message 1 sets mLongPressed after 300 ms unless reset removes it first.
					mHandler.sendEmptyMessageDelayed(1, 300);

				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// The up is consumed only when it completes an armed gesture; all other events return
			// false.
			if (mReset) {
				if (mLongPressed) {
					applyDragStep();
				} else {
					applyTapStep();
				}
				reset();
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = x - mDownX;
			float dy = y - mDownY;
			// Slop test on squared distance: more than 20 px (400 squared) from the down point
			// cancels the gesture.
			if (dx * dx + dy * dy > 20 * 20) {
				reset();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			reset();
			break;
		}
		return false;
	}

	/**
	 * Cancels any pending long-press message, so a finished gesture cannot later flip
	 * mLongPressed.
	 */
	private void reset() {
		mReset = false;
		mLongPressed = false;
		mTime = 0;
		EventDispatcher.getInstance().dispatch(17);
		if (mHandler != null) {
			mHandler.removeMessages(1);
		}
	}

	private void applyDragStep() {
		// Elapsed press time is measured from the down; the caller's reset then dispatches event
		// 17 a second time.
		final long time = System.currentTimeMillis() - mTime;
		mTime = 0;
		EventDispatcher.getInstance().dispatch(17);
		int step = stepFromPressTime(time);
		Logger2.logDebug("移动的step:" + step);
		mController.setStep(step);
	}

	private void applyTapStep() {
		mController.setStep(mTapStep);
	}

	private boolean mLongPressed;

	/**
	 * Integer division by 20, so each 20 ms adds 1 percent: 500 ms gives 25, and 2000 ms or more
	 * is capped at 100.
	 */
	public static int percentFromPressTime(long time) {
		long speed = 1;
		int percent = (int) (time / 20 * speed);
		percent = Math.min(100, percent);
		return percent;
	}

	private int stepFromPressTime(long time) {
		int percent = percentFromPressTime(time);
		int maxStep = 10;
		// percent * maxStep / 100 is integer arithmetic, so the value is truncated before
		// Math.round. A 300 ms press gives 15 percent, hence 150/100 = 1, and 25 percent gives 2.
		// The result is then clamped to 1..10.
		int step = Math.round(percent * maxStep / 100);
		step = Math.max(1, step);
		step = Math.min(maxStep, step);
		return step;
	}

	@Override
	protected boolean onDraw(GL10 gl) {

		// The matrix is rebuilt from identity each frame, so transforms never pile up. The order
		// is: turn to the heading, then move 5 units out and 0.2 up, then tilt 25 degrees about x.
		Matrix.setIdentityM(mModelMatrix, 0);
		rotatef(gl, 360 - mAngle, 0, 1, 0);
		translatef(gl, 0, 0.2f, -5f);
		rotatef(gl, 25, 1, 0, 0);
		return isVisibility();
	}

	@Override
	protected boolean hasTexture() {
		return true;
	}

	@Override
	protected String getTextureUID() {
		return directionText;
	}

	/**
	 * State 1 uses the pressed image with white text; state 2 and any other value use the normal
	 * image with blue text.
	 */
	@Override
	protected Bitmap getTextureBm(int state) {
		// 准备背景色和文本颜色
		String icon = "street_arrow_normal.png";
		int textColor = 0xff0379e8;
		switch (state) {
		case 2:
			icon = "street_arrow_normal.png";
			textColor = 0xff0379e8;
			break;
		case 1:
			icon = "street_arrow_pressed.png";
			textColor = Color.WHITE;
			break;
		default:
			icon = "street_arrow_normal.png";
			textColor = 0xff0379e8;
			break;
		}
		Bitmap arrow = ResourceManager.getInstance().getBitmap(icon);
		Bitmap arrow2 = drawLabel(arrow, textColor, directionText);
		// The labelled copy is recycled once adapted; the source bitmap from ResourceManager is
		// left alone.
		Bitmap adaptBitmap = TextureUtils.adaptBitmap(arrow2);
		arrow2.recycle();
		return adaptBitmap;
	}

	private Bitmap drawLabel(Bitmap back, int textColor, String label) {
		Bitmap bm = TextureUtils.drawText(back, label, textColor, Gravity.CENTER);
		return bm;
	}

	@Override
	public String toString() {
		return "arrow:" + super.toString();
	}

	/**
	 * The handler is created on the thread handling the first armed down and runs there. Message 1
	 * marks the press as long and dispatches event 16.
	 */
	private class LongPressHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mLongPressed = true;
				EventDispatcher.getInstance().dispatch(16);
			}
		}
	}

}
