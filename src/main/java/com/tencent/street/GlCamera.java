/*
 * A single shared camera that applies each modelview translation and rotation both to GL and to
 * its own viewMatrix, and keeps a copy of the perspective matrix, so MVP, clip-plane and
 * project/unproject math can run without reading GL state back. The field of view comes from the
 * viewport height in density-scaled units and a fixed focal length, multiplied by one of three
 * zoom factors. zoomBy clamps fovy between the widest and narrowest level, rebuilds the projection
 * and snaps zoomLevel to the nearest level. setViewport and setDensity must run before anything
 * that reaches zoomFovy or addPitch, since both read the viewport.
 */
package com.tencent.street;

import android.opengl.GLU;
import android.opengl.Matrix;

import javax.microedition.khronos.opengles.GL10;

/**
 * The camera for OpenGL.
 */
public class GlCamera {

    /**
     * Fovy multipliers of each zoom level.
     */
    private static final float[] zoomScales = {
            1.0f,
            0.7f,
            0.3f,
    };

    /**
     * Degrees; addPitch keeps it between -90 and the pitch-down limit set by the viewport shape.
     */
    private float pitch;

    /**
     * Degrees; addYaw wraps it with Java's %, which keeps the sign, so it stays strictly between
     * -360 and 360.
     */
    private float yaw;

    /**
     * Mirror of the GL modelview matrix; it matches GL only while every change goes through
     * resetModelView, translate and rotate.
     */
    private float[] viewMatrix = new float[16];

    /**
     * Filled by buildProjection and read by getMvpMatrix, projectPoint and the unproject calls in
     * rotateByDrag.
     */
    private float[] projectionMatrix = new float[16];

    /**
     * Holds x, y, width, height; height sets the base fovy, and width compared with height picks
     * the pitch limit.
     */
    private int[] viewport = new int[4];

    /**
     * The index of zoomScales[].
     */
    private int zoomLevel;

    /**
     * The fovy in degrees that means the field of view in y direction is separated in this degrees.
     */
    private float fovy;

    /**
     * The aspect...
     */
    private float aspect;

    /**
     * Z-axis depth for near-plane.
     */
    private float zNear;

    /**
     * Z-axis depth for far-plane.
     */
    private float zFar;

    /**
     * The density of current Android device.
     */
    private float density;

    /**
     * Cleared by reset(), so the next getInstance builds a new camera with fresh arrays.
     */
    private static GlCamera instance;

    private GlCamera() {
    }

    public static GlCamera getInstance() {
        if(instance == null)
            instance = new GlCamera();

        return instance;
    }

    public float getDensity() {
        return density;
    }

    public void setDensity(float density) {
        this.density = density;
    }

    /**
     * 根据当前缩放级别刷新 fovy
     */
    private void refreshFovy() {
        float fovy = zoomFovy(zoomLevel);
        setFovy(fovy);
    }

    /**
     * Nulls the matrices and viewport, so callers must fetch a new instance through getInstance
     * instead of reusing this one.
     */
    public void reset() {
        pitch = 0f;
        yaw = 0f;
        viewMatrix = null;
        projectionMatrix = null;
        viewport = null;
        zoomLevel = 0;
        aspect = 0f;
        zNear = 0f;
        zFar = 0f;
        fovy = 0f;
        instance = null;
    }

    /**
     * The base focal length used to compute the fovy from the viewport height.
     */
    public float getBaseFocusLength() {
        return 300f;
    }

    /**
     * Divides by density, so density must be set first; a zero density gives an infinite value.
     */
    private float pixelsToUnits(int pixels) {
        return pixels / this.density;
    }

    public float getYaw() {
        return yaw;
    }

    public float getPitch() {
        return pitch;
    }

    public void setYaw(float yawAngle) {
        this.yaw = yawAngle;
    }

    public void setPitch(float pitchAngle) {
        this.pitch = pitchAngle;
    }

    public void addYaw(float offsetAngle) {
        this.yaw += offsetAngle;
        float max = 360;
        this.yaw %= max;
    }

    public void addPitch(float offsetAngle) {
        // Example: pitch 10 plus 25 gives 35, which a portrait viewport clamps to 15.
        float y = (this.pitch + offsetAngle) % 360f;
        float maxPitchDown;

        // landscape viewport allows a larger pitch
        boolean bSatelliteStreet = this.viewport[2] > this.viewport[3];
        if (bSatelliteStreet) {
            maxPitchDown = 30f;
        } else {
            maxPitchDown = 15f;
        }

        float maxPitchUp = -90f;
        y = Math.max(Math.min(maxPitchDown, y), maxPitchUp);

        this.pitch = y;
    }

    public void resetModelView(GL10 gl) {
        gl.glLoadIdentity();
        Matrix.setIdentityM(viewMatrix, 0);
    }

    public float[] multiplyBy(float[] matrix) {
        float[] temp = new float[16];
        Matrix.multiplyMM(temp, 0, viewMatrix, 0, matrix, 0);
        return temp;
    }

    public void translate(GL10 gl, float x, float y, float z) {
        gl.glTranslatef(x, y, z);
        Matrix.translateM(viewMatrix, 0, x, y, z);
    }

    public void rotate(GL10 gl, float angle, float x, float y, float z) {
        gl.glRotatef(angle, x, y, z);
        Matrix.rotateM(viewMatrix, 0, angle, x, y, z);
    }

    /**
     * @return The fovy difference between the next zoom level and the current one.
     */
    public float getZoomStep() {
        // Negative, because the multipliers shrink: with a base fovy of 54, level 0 to 1 gives
        // 37.8 - 54 = -16.2; the last level gives 0.
        return (this.zoomLevel < zoomScales.length - 1) ? zoomFovy(this.zoomLevel + 1) - zoomFovy(this.zoomLevel) : 0;
    }


    public float getZoomRange() {
        // The base fovy times (1.0 - 0.3); a base of 54 gives 37.8.
        return Math.abs(zoomFovy(zoomScales.length - 1) - zoomFovy(0));
    }

    /**
     * @return The base fovy minus the fovy of the current zoom level.
     */
    public float getZoomDeltaToNext() {
        // With a base of 54 at level 2, this gives 54 - 16.2 = 37.8.
        return (this.zoomLevel == 0) ? 0 : baseFovy() - zoomFovy(this.zoomLevel);
    }

    /**
     * 缩放摄像机
     *
     * @param gl gl
     * @param scale fovy 增量， 正为拉远 负为拉近
     */
    public void zoomBy(GL10 gl, final float scale) {
        float max = zoomFovy(0);
        float min = zoomFovy(zoomScales.length - 1);
        float current = this.fovy + scale;
        // The widest fovy (level 0) is the upper bound. Example: fovy 54, scale -20 gives 34,
        // kept; snapping then measures 20, 3.8 and 17.8 and picks level 1.
        float fovy = Math.max(Math.min(max, current), min);
        setFovy(fovy);
        applyProjection(gl);
        // Runs after the clamp, so zoomLevel follows the nearest level and not the requested fovy.
        snapZoomLevel(fovy);
    }

    /**
     * Unprojects the window point (dragStartX, dragEndX) before and after zooming. It then turns
     * the change in its direction angles into pitch and yaw offsets, so zoom changes where that
     * point sits in camera space.
     */
    public void rotateByDrag(GL10 gl, float scale, float dragStartX, float dragEndX) {
        //calc angles of the window point before zoom
        float[] modelMatrix = new float[16];
        // With an identity model matrix, unproject uses only the projection, so the angles are in
        // camera space and do not include viewMatrix.
        Matrix.setIdentityM(modelMatrix, 0);
        Vector3 v3 = GeoMath.unproject(dragStartX, dragEndX, modelMatrix, projectionMatrix, viewport);
        double dragYaw1 = Math.atan(v3.getX() / v3.getZ());
        double dragPitch1 = Math.atan(v3.getY() / v3.getZ());


        //calc angles of the window point after zoom
        zoomBy(gl, scale);
        v3 = GeoMath.unproject(dragStartX, dragEndX, modelMatrix, projectionMatrix, viewport);
        double dragYaw2 = Math.atan(v3.getX() / v3.getZ());
        double dragPitch2 = Math.atan(v3.getY() / v3.getZ());

        double diffYaw = Math.toDegrees(dragYaw2 - dragYaw1);
        double diffPitch = Math.toDegrees(dragPitch2 - dragPitch1);
        // The pitch change goes in with the opposite sign and the yaw change as it is; addPitch
        // also applies the pitch clamp.
        addPitch(-(float)diffPitch);
        addYaw((float)diffYaw);
    }

    /**
     * 比较设置的fovy和基准fovy的哪个更接近接近的就把zoomLevel设置为那个值.
     * @param fovy
     */
    private void snapZoomLevel(float fovy) {
        // Starts above any fovy gap, so the first level always wins the first test; because of the
        // strict <, a tie keeps the lower level.
        float distance = 10000.0f;
        int level = this.zoomLevel;
        for (int i = 0; i < zoomScales.length; i++) {
            float cur = zoomFovy(i);
            float curDistance = Math.abs(fovy- cur);
            if (curDistance < distance) {
                distance = curDistance;
                level = i;
            }
        }
        this.zoomLevel = level;
    }
    public void resetZoom(GL10 gl) {
        this.zoomLevel = 0;
        refreshFovy();
        applyProjection(gl);
    }

    /**
     * Whether current zoom level is the deepest?
     */
    public boolean isMaxZoom() {
        return this.zoomLevel >= zoomScales.length - 1;
    }

    private void applyProjection(GL10 gl) {
        // Notifies RenderState before the perspective is rebuilt with the stored aspect and depth
        // range.
        RenderState.getInstance().update(11);
        setPerspective(gl, this.aspect, this.zNear, this.zFar);
    }

    private void setFovy(float fovy) {
        this.fovy = fovy;
    }

    public float getFovy() {
        return fovy;
    }

    /**
     * @return 缩放比例
     */
    public float getZoomScale() {
        // Above 1 when zoomed in: 54 / 16.2 is about 3.33 at the deepest level.
        return baseFovy() / fovy;
    }

    public float getAspect() {
        return aspect;
    }

    /**
     * Keeps aspect and the depth range so zoomBy and resetZoom can rebuild the projection with
     * only the new fovy.
     */
    public void setPerspective(GL10 gl, float aspect, float zNear, float zFar) {
        this.aspect = aspect;
        this.zNear = zNear;
        this.zFar = zFar;
        buildProjection(gl, this.fovy, aspect, zNear, zFar);
    }

    /**
     * Field of view height in degrees, starting from level 0.
     */
    private float computeFovy(float focusLength, int sensorSize) {
        // Example: a 600 px height at density 2 gives 300 units; atan(300 / 2 / 300) = 26.57
        // degrees, doubled 53.13, and the ceiling makes it 54.
        return (float) Math.ceil(2d * Math.toDegrees(Math.atan(pixelsToUnits(sensorSize) / 2f / focusLength)));
    }

    private float zoomFovy(int zoomLevel) {
        float baseSensorSize = computeFovy(getBaseFocusLength(), this.viewport[3]);
        // With a base of 54, levels 0, 1 and 2 give 54, 37.8 and 16.2.
        float ret = baseSensorSize * zoomScales[zoomLevel];
        return ret;
    }

    /**
     * @return The fovy of zoom level 0.
     */
    private float baseFovy() {
        return zoomFovy(0);
    }

    /**
     * Sets the GL projection with gluPerspective and keeps the same
     * perspective matrix in projectionMatrix for later projection math.
     */
    private void buildProjection(GL10 gl, float fovy, float aspect, float zNear, float zFar) {
        //set
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        GLU.gluPerspective(gl, fovy, aspect, zNear, zFar);
        // Multiplying degrees by PI/360 gives half the angle in radians, so this is tan(fovy / 2).
        final double PIDIV360 = Math.PI / 360;

        // Half the height of the near plane; ch and cH are its bottom and top.
        float baseCH = (float) Math.tan(fovy * PIDIV360) * zNear;
        float ch = -baseCH;
        float cH = baseCH;
        // cw is the left edge (negative) and ce the right; the frustum is symmetric, so the [8]
        // and [9] terms come out zero.
        float cw = ch * aspect;
        float ce = -cw;

        // This is what gluPerspective builds internally.
        this.projectionMatrix[0] = 2 * zNear / (ce - cw);
        this.projectionMatrix[1] = this.projectionMatrix[2] = this.projectionMatrix[3] = 0;
        this.projectionMatrix[4] = 0;
        this.projectionMatrix[5] = 2 * zNear / (cH - ch);
        this.projectionMatrix[6] = this.projectionMatrix[7] = 0;
        this.projectionMatrix[8] = (ce + cw) / (ce - cw);
        this.projectionMatrix[9] = (cH + ch) / (cH - ch);
        this.projectionMatrix[10] = (zFar + zNear) / (zNear - zFar);
        this.projectionMatrix[11] = -1;
        this.projectionMatrix[12] = this.projectionMatrix[13] = this.projectionMatrix[15] = 0;
        this.projectionMatrix[14] = 2 * zNear * zFar / (zNear - zFar);
    }

    /**
     * Returns projection × view × model as a new array; no input is changed.
     */
    public float[] getMvpMatrix(float[] matrix) {
        float[] modelViewMatrix = viewMatrix;
        float[] tempMVPMatrix = new float[16];
        float[] out = new float[16];

        Matrix.multiplyMM(tempMVPMatrix, 0, modelViewMatrix, 0, matrix, 0);
        Matrix.multiplyMM(out, 0, projectionMatrix, 0, tempMVPMatrix, 0);
        return out;
    }

    /**
     *
     * @return 摄像机的平面
     */
    public float[][] getClipPlanes(float[] matrix) {
        // Planes taken from the MVP for this model matrix, so they include the current viewMatrix.
        float[] mvpMatrix = getMvpMatrix(matrix);
        return ClipPlanes.fromMatrix(mvpMatrix);
    }

    public float[] getProjectionMatrix() {
        return projectionMatrix;
    }

    public float[] projectPoint(float[] modelViewMatrix, Vertex worldCoord) {
        // gluProject writes window x, y and depth, so three floats are enough.
        float[] vec4 = new float[3];
        GLU.gluProject(worldCoord.x, worldCoord.y, worldCoord.z, modelViewMatrix, 0, getProjectionMatrix(), 0, getViewport(), 0, vec4, 0);
        return vec4;
    }

    /**
     * Set the OpenGL viewport size.
     */
    public void setViewport(GL10 gl, int x, int y, int width, int height) {
        gl.glViewport(0, 0, width, height);
        this.viewport[0] = x;
        this.viewport[1] = y;
        this.viewport[2] = width;
        this.viewport[3] = height;
        // This only updates the fovy field; the GL projection is rebuilt later by setPerspective,
        // zoomBy or resetZoom.
        refreshFovy();

        // pitch 的限制依赖宽高, 所以宽高更改时需要重新限制 pitch
        addPitch(0.0f);
    }

    public int[] getViewport() {
        return viewport;
    }
}
