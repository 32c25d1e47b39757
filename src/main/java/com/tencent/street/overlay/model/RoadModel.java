/*
 * Builds a flat road ribbon on the ground plane from a polyline of geographic points. Points
 * become local vertices around (ox, oy), and their x and z serve as 2D coordinates. buildSpline
 * rounds each interior corner, and buildStrip extrudes the curve 0.6 units wide into pairs of side
 * vertices. buildIndices joins consecutive pairs into triangles. The road image is stretched with
 * u across the width and v along the length. Drawing flips the front-face winding for this model
 * only, and hit testing is turned off.
 */
package com.tencent.street.overlay.model;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.tencent.street.GeoMath;
import com.tencent.street.ResourceManager;
import com.tencent.street.TextureCache;
import com.tencent.street.TextureUtils;
import com.tencent.street.Vertex;
import com.tencent.street.VertexList;
import com.tencent.street.data.Point;
import com.tencent.street.overlay.OverlayBase;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * 当前道路的模型
 */

public class RoadModel extends OverlayBase {

	/**
	 * Local x and z form each 2D point; height is dropped because the ribbon lies at y=0.
	 */
	public RoadModel(String svid, ArrayList<Point> vertices, double ox, double oy) {

		ArrayList<Vertex> roadVertexList = toLocalVertices(ox, oy, vertices);
		ArrayList<PointF> points = new ArrayList<PointF>();
		for (Vertex vertex : roadVertexList) {
			points.add(new PointF(vertex.x, vertex.z));
		}

		android.graphics.Point imageSize = ResourceManager.getInstance().getImageSize("street_road.png");
		int wid = imageSize.x;
		int hei = imageSize.y;
		int textureWidth = GeoMath.toTextureSize(wid);
		int textureHeight = GeoMath.toTextureSize(hei);
		float uMax = (float) wid / textureWidth;
		float vMax = (float) hei / textureHeight;
		// Width 0.6 means the edges sit 0.3 units either side of the centre line.
		buildRibbon(points, 0.6f, uMax, vMax);
	}

	@Override
	protected boolean onDraw(GL10 gl) {
		return isVisibility();
	}

	@Override
	public void draw(GL10 gl, TextureCache textureCache) {
		// The triangles from buildIndices are treated as front faces under clockwise winding. The
		// GL default counter-clockwise is restored so later overlays are unaffected.
		gl.glFrontFace(GL10.GL_CW);
		super.draw(gl, textureCache);
		gl.glFrontFace(GL10.GL_CCW);
	}

	private ArrayList<Vertex> toLocalVertices(double ox, double oy, ArrayList<com.tencent.street.data.Point> vertices) {
		ArrayList<Vertex> roadVertexList = new ArrayList<Vertex>(vertices.size());
		for (Point p : vertices) {
			roadVertexList.add(GeoMath.toLocalVertex(p.x, p.y, ox, oy));
		}
		return roadVertexList;
	}

	private void buildRibbon(List<PointF> points, float width, float uMax, float vMax) {
		LinkedList<PointF> curve = buildSpline(points);

		VertexList outVList = new VertexList();
		ArrayList<PointF> outTexList = new ArrayList<PointF>();

		buildStrip(curve, width / 2, outVList, outTexList, uMax, vMax);
		setVertices(outVList.toFloatArray());
		setIndices(buildIndices(outVList.size()));
		setTextureCoordinates(buildTexCoords(outTexList));
	}

	/**
	 * Each step joins rows i and i+1, whose vertices are 2i and 2i+1, into two triangles. With 4
	 * vertices this gives (2,0,1) and (1,3,2).
	 */
	private short[] buildIndices(int vSize) {
		// 每两对相邻的顶点组成两个三角形
		short[] indicates = new short[vSize * 3];
		int index = 0;
		for (int vIndex = 0; vIndex < vSize - 2; vIndex += 2) {

			short vIndex0 = (short) vIndex;
			short vIndex1 = (short) (vIndex + 1);
			short vIndex2 = (short) (vIndex + 2);
			short vIndex3 = (short) (vIndex + 3);
			indicates[index++] = vIndex2;
			indicates[index++] = vIndex0;
			indicates[index++] = vIndex1;
			indicates[index++] = vIndex1;
			indicates[index++] = vIndex3;
			indicates[index++] = vIndex2;
		}
		return indicates;
	}

	/**
	 * Flattens (u,v) pairs into one array in vertex order.
	 */
	private float[] buildTexCoords(ArrayList<PointF> texList) {
		float[] texCoordinates = new float[texList.size() * 2];
		int tIndex = 0;
		for (int index = 0; index < texList.size(); index++) {
			PointF uv = texList.get(index);
			texCoordinates[tIndex++] = uv.x;
			texCoordinates[tIndex++] = uv.y;
		}
		return texCoordinates;
	}

	private PointF lerpPoint(PointF left, PointF right, float alpha) {
		float dx = right.x - left.x;
		float dy = right.y - left.y;
		return new PointF(left.x + alpha * dx, left.y + alpha * dy);
	}

	/**
	 * Applies one pass of cubic B-spline subdivision and keeps both endpoints. Each interior point
	 * is replaced by (prev + 6*cur + next)/8, and each segment gets its midpoint. Three inputs
	 * give five outputs: first, mid(0,1), the weighted point, mid(1,2), last.
	 */
	private void smoothPoints(ArrayList<PointF> inputCurve, ArrayList<PointF> outputCurve) {
		outputCurve.clear();

		if (inputCurve.isEmpty()) {
			return;
		}

		PointF pi0 = inputCurve.get(0);
		outputCurve.add(pi0);

		final int inputSize = inputCurve.size();
		if (inputSize == 1) {
			return;
		}
		PointF pi1 = inputCurve.get(1);

		if (inputSize == 2) {
			outputCurve.add(pi1);
			return;
		}

		outputCurve.add(new PointF((pi0.x + pi1.x) / 2f, (pi0.y + pi1.y) / 2f));

		int index = 1;
		PointF pi2 = null;
		for (; index < inputSize - 1; index++) {
			PointF pi = inputCurve.get(index);
			PointF pl = inputCurve.get(index - 1);
			pi2 = inputCurve.get(index + 1);
			PointF p1 = new PointF((pl.x + 6 * pi.x + pi2.x) / 8f, (pl.y + 6 * pi.y + pi2.y) / 8f);
			PointF p2 = new PointF((pi.x + pi2.x) / 2f, (pi.y + pi2.y) / 2f);
			outputCurve.add(p1);
			outputCurve.add(p2);
		}

		// After the loop pi2 holds the last input point.
		outputCurve.add(pi2);

	}

	/**
	 * 在每个控制点附近细分出平滑的拐角,首尾控制点保持不变
	 */
	private LinkedList<PointF> buildSpline(List<PointF> control) {

		// Each interior control point is rounded using a point 90% of the way in from the previous
		// point and 10% of the way out toward the next. Those three points are smoothed into five.
		// For control points A, B, C the result is A, five points around B, then C. An empty list
		// fails on get(0).
		LinkedList<PointF> limit = new LinkedList<PointF>();

		limit.add(control.get(0));
		for (int index = 1; index < control.size() - 1; index++) {
			PointF p0 = control.get(index - 1);
			PointF p1 = control.get(index);
			PointF p2 = control.get(index + 1);
			PointF p01 = lerpPoint(p0, p1, 0.9f);
			PointF p12 = lerpPoint(p1, p2, 0.1f);
			ArrayList<PointF> input = new ArrayList<PointF>();
			ArrayList<PointF> output = new ArrayList<PointF>();
			input.add(p01);
			input.add(p1);
			input.add(p12);
			smoothPoints(input, output);
			limit.addAll(output);
		}
		limit.add(control.get(control.size() - 1));

		return limit;
	}

	/**
	 * Each curve point becomes a row of two vertices offset by halfWidth along the unit normal,
	 * with the minus side first (u=0) and the plus side second (u=uMax). End rows take the normal
	 * from their single segment, and interior rows from both neighbours. Fewer than two points
	 * produce nothing.
	 */
	private void buildStrip(LinkedList<PointF> curve, float halfWidth, VertexList outVList, ArrayList<PointF> outTexList, float uMax, float vMax) {
		int pointSize = curve.size();
		if (pointSize <= 1) {
			return;
		}
		PointF p0 = curve.getFirst();
		PointF p1 = curve.get(1);

		// Rotating the direction a quarter turn gives the normal: from (0,0) to (1,0) it is
		// (0,-1).
		float dx = (p1.y - p0.y);
		float dy = (p0.x - p1.x);
		float mag = length(dx * dx + dy * dy);
		dx /= mag;
		dy /= mag;

		float uStart = 0;
		float vstart = 0;
		float uEnd = uMax;
		float vend = vMax;
		float vCount = pointSize;
		// v rises by vMax/pointSize per row, and the last row is set to vMax directly. With 7
		// points and vMax 1, row 5 gets about 0.714 and row 6 gets 1.0.
		float vdelta = (vend - vstart) / vCount;

		float x = p0.x - halfWidth * dx;
		float y = p0.y - halfWidth * dy;
		Vertex vstartV = toVertex(x, y);
		outVList.add(vstartV);
		outTexList.add(new PointF(uStart, vstart));

		x = p0.x + halfWidth * dx;
		y = p0.y + halfWidth * dy;
		vstartV = toVertex(x, y);
		outVList.add(vstartV);
		outTexList.add(new PointF(uEnd, vstart));

		for (int index = 1; index < pointSize - 1; index++) {

			PointF p01 = curve.get(index - 1);
			PointF p11 = curve.get(index);
			PointF p2 = curve.get(index + 1);

			dx = (p2.y - p01.y);
			dy = (p01.x - p2.x);
			mag = length(dx * dx + dy * dy);
			dx /= mag;
			dy /= mag;

			float vx = p11.x - halfWidth * dx;
			float vy = p11.y - halfWidth * dy;
			float u = uStart;
			float v = vstart + index * vdelta;
			Vertex v1 = toVertex(vx, vy);
			outVList.add(v1);
			outTexList.add(new PointF(u, v));

			vx = p11.x + halfWidth * dx;
			vy = p11.y + halfWidth * dy;
			u = uEnd;
			v = vstart + index * vdelta;
			Vertex v2 = toVertex(vx, vy);
			outVList.add(v2);
			outTexList.add(new PointF(u, v));
		}

		PointF pl0 = curve.get(pointSize - 2);
		PointF pl1 = curve.get(pointSize - 1);

		dx = (pl1.y - pl0.y);
		dy = (pl0.x - pl1.x);
		mag = length(dx * dx + dy * dy);
		dx /= mag;
		dy /= mag;

		float lx = pl1.x - halfWidth * dx;
		float ly = pl1.y - halfWidth * dy;
		float u = uStart;
		float v = vend;
		Vertex vl1 = toVertex(lx, ly);
		outVList.add(vl1);
		outTexList.add(new PointF(u, v));

		lx = pl1.x + halfWidth * dx;
		ly = pl1.y + halfWidth * dy;
		u = uEnd;
		Vertex vl2 = toVertex(lx, ly);
		outVList.add(vl2);
		outTexList.add(new PointF(u, v));
	}

	/**
	 * Takes a squared length and returns its square root.
	 */
	private float length(float d) {
		return (float) Math.sqrt(d);
	}

	/**
	 * Maps a 2D point back onto the y=0 ground plane, with the second coordinate as z.
	 */
	private Vertex toVertex(float x, float y) {
		return new Vertex(x, 0, y);
	}

	@Override
	protected boolean hasTexture() {
		return true;
	}

	@Override
	protected String getTextureUID() {
		return "road_texture_id";
	}

	@Override
	protected Bitmap getTextureBm(int state) {
		Bitmap road = ResourceManager.getInstance().getBitmap("street_road.png");
		Bitmap adaptBitmap = TextureUtils.adaptBitmap(road);
		// The source bitmap is recycled once adapted.
		road.recycle();
		return adaptBitmap;
	}

	/**
	 * Returns false, so the road reports itself as not hit-testable.
	 */
	@Override
	protected boolean canbeTestHint() {
		return false;
	}

}
