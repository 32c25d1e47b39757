/*
 * Draws a marker for a geographic point as a screen-aligned quad, using a bitmap, UID and size
 * from an IItemMarkerAdapter. Lat/lon become planar x/y once. Each draw measures distance and
 * bearing from the current street's position, builds a model matrix at that bearing and scaled
 * distance, projects vertex 0 to a window point, and draws the quad there scaled by
 * onGetItemScale. testHint and onTap reuse the window point and scale stored by the last draw, so
 * hits match the previous frame. mLock keeps draw and refresh's geometry rebuild from overlapping.
 */
package com.tencent.street.overlay.model;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.Matrix;

import com.tencent.street.CoordinateUtils;
import com.tencent.street.GeoMath;
import com.tencent.street.GlCamera;
import com.tencent.street.Logger2;
import com.tencent.street.StreetManager;
import com.tencent.street.TextureCache;
import com.tencent.street.TextureUtils;
import com.tencent.street.Vertex;
import com.tencent.street.VertexList;
import com.tencent.street.data.StreetInfo;
import com.tencent.street.map.basemap.GeoPoint;
import com.tencent.street.overlay.OverlayBase;

import javax.microedition.khronos.opengles.GL10;

public class ItemModel extends OverlayBase {

	/**
	 * Sentinel scale returned by onGetItemScale to skip both drawing and hit testing.
	 */
	protected static int SCALE_INVISIBLE = -1;

	private IItemMarkerAdapter mAdapter;
	/**
	 * Zero-length array used only as a monitor.
	 */
	private byte[] mLock;

	/**
	 * Scale and window position written by draw and read by testHint and onTap.
	 */
	private float mScale;
	private float mWinX;
	private float mWinY;

	// width和height取自IItemMarkerAdapter中的getMarkerWidth()和getMarkerHeight()
	private int mWidth;
	private int mHeight;

	/**
	 * Planar position from CoordinateUtils.geoPointToScreen, compared with the street's x/y for
	 * distance and bearing.
	 */
	private double mX;
	private double mY;

	public ItemModel(final int lat, final int lon) {
		this(lat, lon, null);
	}

	public ItemModel(final int lat, final int lon, IItemMarkerAdapter adapter) {
		setLatLon(lat, lon);
		this.mAdapter = adapter;
		this.mLock = new byte[0];
		// Geometry needs the adapter's width and height, so without an adapter nothing is built
		// until setAdapter.
		if (adapter != null) {
			buildIconModel();
		}
		// State 2 is passed to the adapter's getMarker and is part of the texture UID.
		setState(2);
	}

	/**
	 * 此接口设置适配器之后,图标不会立即刷新,在下一帧渲染的时候刷新
	 */
	public void setAdapter(IItemMarkerAdapter adapter) {
		if (adapter != null) {
			this.mAdapter = adapter;
			buildIconModel();
		}
	}

	public void setLatLon(final int lat, final int lon) {
		Point mercatorPoint = CoordinateUtils.geoPointToScreen(new GeoPoint(lat, lon));
		mX = mercatorPoint.x;
		mY = mercatorPoint.y;
	}

	private void buildIconModel() {
		mWidth = mAdapter.getMarkerWidth();
		mHeight = mAdapter.getMarkerHeight();

		float targetWidth = GeoMath.toTextureSize(mWidth);
		float targetHeight = GeoMath.toTextureSize(mHeight);

		buildIcon(mWidth, mHeight, targetWidth, targetHeight);
	}

	/**
	 * The quad is anchored at the middle of its bottom edge: vertex 0 top-left, 1 bottom-left, 2
	 * bottom-right, 3 top-right. Indices 0,1,2,3,0,2 form triangles (0,1,2) and (3,0,2).
	 */
	private void buildIcon(float wid, float hei, float textureWidth, float textureHeight) {

		final float halfWidth = wid / 2;

		// build vertext
		VertexList vertexList = new VertexList();
		vertexList.add(new Vertex(-halfWidth, hei, 0));
		vertexList.add(new Vertex(-halfWidth, 0, 0));
		vertexList.add(new Vertex(halfWidth, 0, 0));
		vertexList.add(new Vertex(halfWidth, hei, 0));
		setVertices(vertexList.toFloatArray());

		// build indice
		short[] indices = new short[6];
		indices[1] = 1;
		indices[2] = 2;
		indices[3] = 3;
		indices[5] = 2;
		setIndices(indices);

		// build texture coordinate
		// 计算poi图标显示区域在其纹理中的右上坐标点,注意纹理的y坐标是翻转的
		float s0 = 0;
		float t0 = 0;
		float s1 = wid / textureWidth;
		float t1 = hei / textureHeight;
		// Top vertices take t=0 and bottom vertices take t1, matching the flipped texture y noted
		// above.
		float[] textureCoordinates = new float[] { s0, t0, s0, t1, s1, t1, s1, t0 };
		setTextureCoordinates(textureCoordinates);
	}

	@Override
	public boolean onTap(float x, float y) {
		boolean intersect = testHint(x, y);
		return intersect;
	}

	/**
	 * Converts a hit into marker-bitmap pixels. Example: with viewport height 800, mWinX 200,
	 * mWinY 300 and a 40x50 marker at scale 1, the left edge is 180 and the top is 450. A tap at
	 * (190, 460) yields (10, 10), which is then divided by mScale.
	 */
	public boolean onTap(float x, float y, PointF pointInTexture) {
		boolean result = onTap(x, y);
		if (!result) {
			return false;
		}
		int[] viewport = GlCamera.getInstance().getViewport();
		int height = viewport[3];
		int texturePosX = (int) Math.ceil(mWidth * mScale / 2);
		float scaledX = mWinX - texturePosX;
		float scaledY = height - mWinY - (int) Math.ceil(mHeight * mScale);
		float texX = x - scaledX;
		float texY = y - scaledY;
		texX /= mScale;
		texY /= mScale;
		pointInTexture.x = texX;
		pointInTexture.y = texY;
		return true;
	}

	/**
	 * The box is centred on mWinX, with its bottom at the flipped mWinY, extending up by the
	 * scaled height; ceil rounds half-widths up to whole pixels.
	 */
	@Override
	public boolean testHint(float winx, float winy) {
		if (mScale == SCALE_INVISIBLE) {
			return false;
		}
		float[] poiModelMatrix = getPoiModelMatrix();
		// Positive z after the transform means the item is behind the camera, so it cannot be hit.
		if (isInBehind(poiModelMatrix)) {
			return false;
		}
		int[] viewport = GlCamera.getInstance().getViewport();
		int height = viewport[3];
		int texturePosX = (int) Math.ceil(mWidth * mScale / 2);
		float left = mWinX - texturePosX;
		float bottom = height - mWinY;
		float top = bottom - (int) Math.ceil(mHeight * mScale);
		float right = mWinX + texturePosX;
		RectF rectF = new RectF(left, top, right, bottom);
		return rectF.contains(winx, winy);
	}

	@Override
	public final void draw(GL10 gl, TextureCache textureCache) {

		double distance = getDitance();
		float zoomScale = GlCamera.getInstance().getZoomScale();
		// mScale must be set before getPoiModelMatrix, which scales by it.
		mScale = onGetItemScale(distance, zoomScale);
		if (mScale == SCALE_INVISIBLE) {
			return;
		}
		float[] poiModelMatrix = getPoiModelMatrix();
		synchronized (mLock) {
			if (!isInBehind(poiModelMatrix)) {
				// The projected vertex 0 becomes the anchor. The quad is then drawn from identity,
				// with its own coordinates offset to that point and scaled by mScale, so its
				// on-screen size does not depend on distance.
				Vertex lt = mVertexList.get(0);
				float[] win = GlCamera.getInstance().projectPoint(poiModelMatrix, lt);
				gl.glPushMatrix();
				gl.glLoadIdentity();
				mWinX = win[0];
				mWinY = (win[1] + onGetItemHeightOffset());
				gl.glTranslatef(mWinX, mWinY, 0);
				gl.glScalef(mScale, mScale, 1.0f);
				super.draw(gl, textureCache);
				gl.glPopMatrix();
			}
		}
	}

	/**
	 * Rebuilds only when the adapter's size changed; the lock keeps draw from using geometry
	 * mid-rebuild. Requires a non-null adapter.
	 */
	public final void refresh() {
		if (mWidth != mAdapter.getMarkerWidth() || mHeight != mAdapter.getMarkerHeight()) {
			synchronized (mLock) {
				buildIconModel();
			}
		}
	}

	/**
	 * 返回标注的缩放比例,返回SCALE_INVISIBLE时不绘制该标注
	 */
	protected float onGetItemScale(double distance, float zoomScale) {
		return 1.0f;
	}

	protected float onGetItemHeightOffset() {
		return 0;
	}

	/**
	 * z of vertex 0 after the full transform; isInBehind relies on it.
	 */
	private float getItemZ(float[] matrix) {
		Vertex lt = mVertexList.get(0);
		Vertex afterV = lt.transform(matrix);
		return afterV.z;
	}

	private boolean isInBehind(float[] matrix) {
		float z = getItemZ(matrix);
		return (z > 0);
	}

	private double getDitance() {
		StreetInfo si = StreetManager.getInstance().getCurrentStreet();
		double ox = si.x;
		double oy = si.y;
		return GeoMath.distance(ox, oy, mX, mY);
	}

	private double getAngle() {
		StreetInfo si = StreetManager.getInstance().getCurrentStreet();
		double ox = si.x;
		double oy = si.y;
		return GeoMath.angle(ox, oy, mX, mY);
	}

	/**
	 * The model is a scaled translation down -z by distance times the camera's base focus length.
	 * It is left-multiplied by the -angle y-rotation after that rotation passes through
	 * GlCamera.multiplyBy. The result is a new array, while mModelMatrix is overwritten.
	 */
	private float[] getPoiModelMatrix() {
		float angle = (float) getAngle();
		float distance = (float) getDitance();
		Logger2.logInfo("poi distance:" + distance);
		Logger2.logInfo("poi angle:" + angle);

		// 此处将标注的距离按照一个基准焦距进行调整
		distance = distance * GlCamera.getInstance().getBaseFocusLength();

		Matrix.setIdentityM(mModelMatrix, 0);
		Matrix.translateM(mModelMatrix, 0, 0, 0, -distance);
		Matrix.scaleM(mModelMatrix, 0, mScale, mScale, 1.0f);
		float[] rotateMatrix = new float[16];
		Matrix.setIdentityM(rotateMatrix, 0);
		Matrix.rotateM(rotateMatrix, 0, -angle, 0, 1, 0);
		float[] multiplyBy = GlCamera.getInstance().multiplyBy(rotateMatrix);

		float[] poiModelMatrix = new float[16];
		Matrix.multiplyMM(poiModelMatrix, 0, multiplyBy, 0, mModelMatrix, 0);
		return poiModelMatrix;
	}

	@Override
	protected boolean hasTexture() {
		return true;
	}

	@Override
	protected String getTextureUID() {
		// Position, adapter UID and state all go into the key, so each item and state gets its own
		// cached texture.
		return new StringBuilder().append(mX).append(",").append(mY).append(",").append(mAdapter.getMarkerUID()).append(",").append(state).toString();
	}

	@Override
	protected Bitmap getTextureBm(int state) {
		Bitmap b = mAdapter.getMarker(state);
		Bitmap adaptBitmap = TextureUtils.adaptBitmap(b);
		// Tells the adapter whether it supplied a bitmap for this request.
		mAdapter.onGetMarker(b != null);
		return adaptBitmap;
	}

	/**
	 * getMarker supplies the bitmap for a state, and getMarkerUID keys its texture. Width and
	 * height size the quad and hit box. onGetMarker receives whether a bitmap came back.
	 */
	public static interface IItemMarkerAdapter {
		public Bitmap getMarker(int state);

		public String getMarkerUID();

		public int getMarkerWidth();

		public int getMarkerHeight();

		public void onGetMarker(boolean marked);
	}
}
