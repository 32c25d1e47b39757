/*
 * Renders the street panorama and turns touches, gestures and dispatcher events into camera moves.
 * Code on other threads never calls GL directly: it queues GlTask objects, and onDrawFrame runs
 * and clears them at the start of the next frame. Animations run as a loop: each frame ends by
 * dispatching event 6, onEvent answers with updateAnimations, and that queues the next step and
 * dispatches 20 for another frame until the animation is done. A street move starts on event 1 and
 * finishes only once both event 2 and event 4 have arrived, in either order, under moveLock.
 */
package com.tencent.street;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.nio.IntBuffer;
import java.util.LinkedList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class StreetRenderer implements GLSurfaceView.Renderer,
        View.OnKeyListener, View.OnTouchListener,
        MultiTouchHandler.MultiTouchListener, EventDispatcher.EventListener {

    private Scene scene;

    /**
     * Running scroll glide from startFling, or null. Guarded by flingLock; cleared by a touch or
     * 500 ms after it starts.
     */
    private ScrollAnim scrollAnim;

    /**
     * Running zoom animation from startZoom, or null. Guarded by flingLock; only one runs at a
     * time, so zoom requests made while it runs are dropped.
     */
    private FlingAnim flingAnim;

    /**
     * GL work queued from other threads; the list is its own lock, held by both queueGlTask and
     * onDrawFrame.
     */
    private LinkedList<GlTask> glTasks = new LinkedList<GlTask>();

    private GestureDetector gestureDetector;

    private MultiTouchHandler touchHandler;

    private float initialYaw;

    private float initialPitch;

    /**
     * True from event 1 until finishMove; while true, touches are ignored and the scene is drawn
     * instead of the overlays.
     */
    private boolean moveAnimActive;

    /**
     * Guards footholdReady and animFinished so events 2 and 4 see a consistent pair whichever
     * comes first.
     */
    private byte[] moveLock = new byte[1];

    private byte[] flingLock = new byte[1];

    /**
     * Set by event 4 during a move; together with animFinished it decides when finishMove runs.
     */
    private boolean footholdReady;

    private boolean animFinished;

    /**
     * Zoom focus in view coordinates, from the midpoint of two fingers or a double tap; while
     * null, zoom steps use zoomBy instead of rotateByDrag.
     */
    private PointF focusPoint;

    /**
     * One-shot: onDrawFrame hands it the captured frame and then clears it.
     */
    private BitmapCallback bitmapCallback;

    public StreetRenderer() {
        scene = new Scene();
        initGestures();
    }

    /**
     * Readies the renderer after a resume: registers for events, queues a zoom reset for the next
     * frame and, if a move was left running, finishes it so the move flags start clear.
     */
    public void prepareMove() {
        registerEvents();
        queueGlTask(new GlTask() {

            @Override
            public void run(final GL10 gl) {
                GlCamera.getInstance().resetZoom(gl);
            }
        });
        if (isMoveAnimating()) {
            finishMove();
        }
    }

    /**
     * Stops dispatcher events reaching this renderer; prepareMove registers it again.
     */
    public void detach() {
        unregisterEvents();
    }

    private void unregisterEvents() {
        EventDispatcher eventDispather = EventDispatcher.getInstance();
        eventDispather.removeListener(1, this);
        eventDispather.removeListener(2, this);
        eventDispather.removeListener(4, this);
        eventDispather.removeListener(8, this);
        EventDispatcher.getInstance().removeListener(6, this);
        EventDispatcher.getInstance().removeListener(13, this);
    }

    private void initGestures() {
        gestureDetector = new GestureDetector(new GestureListener());
        touchHandler = new MultiTouchHandler(this);
    }

    /**
     * Called from UI and dispatcher threads; a thread that queues while onDrawFrame is running
     * tasks waits on the lock, so its task runs in the following frame.
     */
    private void queueGlTask(final GlTask glHandler) {
        synchronized (glTasks) {
            glTasks.add(glHandler);
        }
    }

    /**
     * Animates toward the camera's next zoom level; a delta of 0 means there is nothing to do.
     */
    public void zoomIn() {
        float total = GlCamera.getInstance().getZoomDeltaToNext();
        if (total != 0)
            startZoom(total);
    }

    /**
     * Animates one camera zoom step; event 8 and double taps below max zoom also use it.
     */
    public void zoomOut() {
        float total = GlCamera.getInstance().getZoomStep();
        if (total != 0)
            startZoom(total);
    }

    /**
     * totalDistance is a tenth of total and target its size: for total -30, totalDistance is -3
     * and target 30, and updateAnimations ends the zoom once the summed sizes of the eased steps
     * reach 30.
     */
    private void startZoom(final float total) {
        synchronized (flingLock) {
            if (flingAnim == null) {
                flingAnim = new FlingAnim();
                flingAnim.startTime = System.currentTimeMillis();
                flingAnim.totalDistance = total / 10;
                flingAnim.progress = 0;
                flingAnim.target = Math.abs(total);
                queueGlTask(createFlingTask(flingAnim));
            }
        }
    }

    /**
     * StreetView turns event 20 into message 4, which its render timer turns into at most one
     * glView.requestRender per tick.
     */
    private void requestRender() {
        EventDispatcher.getInstance().dispatch(20);
    }

    private void clearBackground(final GL10 gl) {
        gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
    }

    @Override
    public void onSurfaceCreated(final GL10 gl, final EGLConfig config) {
        // Fixed GL state is set once per surface: depth test with LEQUAL, alpha blending and
        // smoothing hints. A new surface can come with a new GL context, so GL objects from before
        // are released afterwards.
        clearBackground(gl);
        gl.glShadeModel(GL10.GL_SMOOTH);
        gl.glClearDepthf(1.0f);
        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glDepthFunc(GL10.GL_LEQUAL);
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
        gl.glEnable(GL10.GL_LINE_SMOOTH);
        gl.glHint(GL10.GL_LINE_SMOOTH_HINT, GL10.GL_NICEST);

        // 释放资源
        StreetManager.getInstance().releaseGlResources(gl);
    }

    @Override
    public void onSurfaceChanged(final GL10 gl, final int width, final int height) {
        Logger2.logInfo("onSurface changed");
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();

        // Aspect ratio for the perspective projection.
        float WHScale = (float) width / height;

        // getScrollScale later reads the height of this stored viewport, and captureFrame reads
        // its width and height.
        GlCamera.getInstance().setViewport(gl, 0, 0, width, height);
        float NEAR = 1;
        float FAR = 1500;
        GlCamera.getInstance().setPerspective(gl, WHScale, NEAR, FAR);

        // The scene is reset for the new size and a frame is requested.
        scene.reset();

        EventDispatcher.getInstance().dispatch(20);
    }

    @Override
    public void onDrawFrame(final GL10 gl) {
        // Queued work runs first so camera and texture changes apply to this frame.
        synchronized (glTasks) {
            for (int index = 0; index < glTasks.size(); index++) {
                glTasks.get(index).run(gl);
            }
            glTasks.clear();
        }
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        clearBackground(gl);

        // Back faces, with counter-clockwise front winding, are culled for the drawing below;
        // culling is switched off again at the end of the frame.
        gl.glFrontFace(GL10.GL_CCW);
        gl.glEnable(GL10.GL_CULL_FACE);
        gl.glCullFace(GL10.GL_BACK);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

        applyCamera(gl);
        // The capture reads the buffer when only the foothold drawn in applyCamera is in it,
        // before the scene or overlays.
        if (bitmapCallback != null) {
            bitmapCallback.onCaptured(captureFrame(gl));
            bitmapCallback = null;
        }

        // During a move the scene's move animation is drawn; otherwise the overlays.
        if (isMoveAnimating())
            scene.draw(gl);
        else
            StreetManager.getInstance().drawOverlays(gl);

        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisable(GL10.GL_CULL_FACE);

        // Event 6 closes the animation loop: onEvent calls updateAnimations, which may queue the
        // next step and ask for another frame.
        EventDispatcher.getInstance().dispatch(6);
    }

    /**
     * Ends a move: clears the three move flags together, then on the GL thread rebuilds the scene,
     * resets zoom, trims footholds and sends message 2, which StreetView uses to hide the progress
     * bar.
     */
    private void finishMove() {
        resetAnimState();
        queueGlTask(new GlTask() {

            @Override
            public void run(final GL10 gl) {
                scene.init(gl);
                GlCamera.getInstance().resetZoom(gl);
                StreetManager.getInstance().trimFootholds(gl);
                StreetView.sendMessage(2);
            }
        });
        requestRender();
    }

    /**
     * Builds the model-view matrix from the camera's pitch and yaw and draws the foothold with it.
     * In fixed-function GL the last call applies to vertices first, so points are lowered 2 units,
     * then turned by yaw about Y, then by pitch about X.
     */
    private void applyCamera(final GL10 gl) {
        float yaw = GlCamera.getInstance().getYaw();
        float pitch = GlCamera.getInstance().getPitch();

        // These take the camera value on every frame where they are still 0, so each ends up
        // holding the first nonzero value seen.
        if (initialYaw == 0.0f)
            initialYaw = yaw;

        if (initialPitch == 0.0f)
            initialPitch = pitch;

        GlCamera.getInstance().resetModelView(gl);
        GlCamera.getInstance().rotate(gl, pitch, 1, 0, 0);
        GlCamera.getInstance().rotate(gl, yaw, 0, 1, 0);
        GlCamera.getInstance().translate(gl, 0, -2, 0);
        StreetManager.getInstance().drawFoothold(gl);
    }

    /**
     * Touches are ignored during a move. A running scroll is stopped, and reset makes any
     * still-queued scroll task skip both axes. The event then goes in turn to StreetManager, the
     * multi-touch handler and the gesture detector, and the first that handles it ends the chain.
     * A frame is requested in every path past the move check.
     */
    @Override
    public boolean onTouch(final View v, final MotionEvent ev) {
        if (isMoveAnimating())
            return false;

        synchronized (flingLock) {
            if (scrollAnim != null) {
                scrollAnim.reset();
                scrollAnim = null;
            }
        }

        boolean isHandle = StreetManager.getInstance().onTouchEvent(ev);
        if (!isHandle) {
            isHandle = touchHandler.onTouchEvent(ev);
        }

        if (!isHandle) {
            isHandle = gestureDetector.onTouchEvent(ev);
        }

        requestRender();
        return isHandle;
    }

    @Override
    public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
        return false;
    }

    /**
     * Starts a 500 ms glide unless one is running. Velocities are scaled by the field of view, and
     * the smaller axis is set to -1, which scroll tasks skip: xvel 2 and yvel 0.5 with fovy 60
     * give dx 120 and dy -1. Equal sizes keep both axes.
     */
    public void startFling(float xvel, float yvel) {
        synchronized (flingLock) {
            if (scrollAnim == null) {
                float fovy = GlCamera.getInstance().getFovy();
                float dx = xvel * fovy;
                float dy = yvel * fovy;

                // filter one of the axis
                if (Math.abs(dx) > Math.abs(dy))
                    dy = -1;
                else if (Math.abs(dy) > Math.abs(dx))
                    dx = -1;

                long now = System.currentTimeMillis();
                scrollAnim = new ScrollAnim();
                scrollAnim.startTime = now;
                scrollAnim.dx = dx;
                scrollAnim.dy = dy;

                queueGlTask(createScrollTask(scrollAnim));
            }
        }
    }

    /**
     * Keeps a scroll on one axis when the gesture's travel from e1 to e2 is more than five times
     * longer on that axis. absY holds the horizontal travel and absX the vertical: 60 px across
     * and 10 px down gives 60 / 10 = 6, so the y delta is zeroed. Zero travel on an axis leaves
     * both deltas unchanged, with no division by zero.
     */
    private PointF filterScroll(MotionEvent e1, MotionEvent e2, float dx,
            float dy) {
        // only scroll in one direction
        float absY = Math.abs(e2.getX() - e1.getX());
        float absX = Math.abs(e2.getY() - e1.getY());

        PointF filterPoint = new PointF(dx, dy);
        if (absX > 0 && absY / absX > 5.0f) {
            // left/right movement
            filterPoint.y = 0;
        } else if (absY > 0 && absX / absY > 5.0f) {
            // top/bottom movement
            filterPoint.x = 0;
        }

        return filterPoint;
    }

    /**
     * Turns pixel deltas into camera angles and drops tiny ones: with fovy 60 and a 600 px
     * viewport the scale is 0.1, so a 5 px drag adds 0.5 and a 0.8 px drag (0.08) is ignored.
     * Vertical drag changes pitch, horizontal drag changes yaw.
     */
    private void scrollBy(float dx, float dy) {
        float scale = getScrollScale();

        dy *= scale;
        dx *= scale;

        if (Math.abs(dx) <= 0.1f)
            dx = 0;
        if (Math.abs(dy) <= 0.1f)
            dy = 0;

        GlCamera.getInstance().addPitch(dy);
        GlCamera.getInstance().addYaw(dx);
    }

    /**
     * Field of view per pixel of viewport height.
     */
    private float getScrollScale() {
        float fovy = GlCamera.getInstance().getFovy();
        float height = GlCamera.getInstance().getViewport()[3];
        float scale = fovy / height;
        return scale;
    }

    /**
     * Lifting a pointer ends two-finger focus, so later zoom steps go through zoomBy.
     */
    @Override
    public void onPointerUp(MotionEvent e) {
        focusPoint = null;
    }

    /**
     * The pinch focus is the midpoint of the two fingers: (100, 200) and (300, 400) give (200,
     * 300).
     */
    @Override
    public void onPointerDown(float p1x, float p1y, float p2x, float p2y) {
        float downX = (p1x + p2x) / 2;
        float downY = (p1y + p2y) / 2;
        focusPoint = new PointF(downX, downY);
    }

    /**
     * Maps the pinch magnitude to a negated camera step scaled by a 720th of the zoom range: range
     * 72 and magnitude 10 give step -1. focusPoint is read when the task runs on the GL thread, so
     * it holds the fingers' state at that frame. Always reports the event as handled.
     */
    @Override
    public boolean onZoom(double magnitude) {
        float scale = GlCamera.getInstance().getZoomRange() / 720;
        final float step = (float) (-magnitude * scale);

        queueGlTask(new GlTask() {

            @Override
            public void run(final GL10 gl) {
                final PointF focus = focusPoint;
                if (focus != null) {
                    GlCamera.getInstance().rotateByDrag(gl, step, focus.x,
                            focus.y);
                } else {
                    GlCamera.getInstance().zoomBy(gl, step);
                }
            }
        });
        return true;
    }

    /**
     * Must list the same ids as unregisterEvents, so that detach removes every registration.
     */
    private void registerEvents() {
        EventDispatcher eventDispather = EventDispatcher.getInstance();
        eventDispather.addListener(1, this);
        eventDispather.addListener(2, this);
        eventDispather.addListener(4, this);
        eventDispather.addListener(8, this);
        eventDispather.addListener(13, this);
        EventDispatcher.getInstance().addListener(6, this);
    }

    @Override
    public void onEvent(final int what, final Object data) {
        switch (what) {
        // Event 1 carries float[]{distance, direction}; the move also uses the current pitch and
        // StreetManager's height.
        case 1: {
            float[] arr = (float[]) data;
            float moveDistance = arr[0];
            float moveDir = arr[1];
            float curRoadWid = StreetManager.getInstance().getHeight();
            scene.startMove(moveDistance, moveDir, GlCamera.getInstance()
                    .getPitch(), curRoadWid);
            markMoveAnimating();
            requestRender();
            break;
        }
        // Animation end: if the foothold is already shown, the move finishes now; otherwise
        // message 1 shows the progress bar and event 4 finishes the move later.
        case 2: {
            Logger2.logDebug("handle EVENT_MOVE_ANIMATION_END");
            synchronized (moveLock) {
                animFinished = true;
                if (footholdReady) {
                    Logger2.logDebug("EVENT_MOVE_ANIMATION_END， 处理动画结束");
                    finishMove();
                } else if (animFinished && !footholdReady) {
                    Logger2.logDebug("isAnimationFinished && !isFootholdReady 发送show progressBar event");
                    StreetView.sendMessage(1);
                }
            }
            break;
        }
        // Foothold shown: messages 2 and 17 hide the progress bar and report the street as loaded.
        // The ready flag is set only during a move; if the animation has already ended, the move
        // finishes here, or else event 2 finishes it.
        case 4: {
            StreetView.sendMessage(2);
            StreetView.sendMessage(17);
            // 脚点加载完成， 关闭进度框
            synchronized (moveLock) {
                if (isMoveAnimating()) {
                    footholdReady = true;
                    Logger2.logDebug("isFootholdReady:" + footholdReady);
                    if (animFinished) {
                        Logger2.logDebug("EVENT_SHOW_FOOTHOLD， 处理动画结束");
                        finishMove();
                    }
                }
            }
            requestRender();
            break;
        }
        // Event 8 zooms out by one step.
        case 8: {
            zoomOut();
            break;
        }

        // Event 13 carries Object[]{Foothold, TextureCache}; the thumbnail is prepared on the GL
        // thread because that needs the GL context.
        case 13:
            Logger2.logInfo("EVENT_LOAD_FOOTHOLD!!!!");
            Object[] datas = (Object[]) data;
            final Foothold pendingFoothold = (Foothold) datas[0];
            final TextureCache textureCache = (TextureCache) datas[1];

            queueGlTask(new GlTask() {

                @Override
                public void run(GL10 gl) {
                    pendingFoothold.prepareThumb(gl, textureCache);
                }
            });
            requestRender();
            break;

        // Event 6 is sent at the end of every frame.
        case 6:
            updateAnimations();
            break;
        }
    }

    /**
     * Advances or ends each running animation after a frame. A zoom ends when the summed step
     * sizes reach target, which also clears focusPoint; a scroll ends 500 ms after startTime.
     * Otherwise the next step is queued and another frame requested, so animations keep frames
     * coming only while they run.
     */
    private void updateAnimations() {
        synchronized (flingLock) {
            if (flingAnim != null) {
                if (flingAnim.progress >= flingAnim.target) {
                    flingAnim = null;
                    focusPoint = null;
                } else {
                    queueGlTask(createFlingTask(flingAnim));
                    requestRender();
                }
            }

            if (scrollAnim != null) {
                final float duration = 500;
                if ((System.currentTimeMillis() - scrollAnim.startTime) > duration) {
                    scrollAnim = null;
                } else {
                    queueGlTask(createScrollTask(scrollAnim));
                    requestRender();
                }
            }
        }
    }

    private void markMoveAnimating() {
        moveAnimActive = true;
    }

    /**
     * Called through finishMove; the calls from onEvent hold moveLock.
     */
    private void resetAnimState() {
        Logger2.logDebug("stopMoveAnim");
        footholdReady = false;
        animFinished = false;
        moveAnimActive = false;
    }

    private boolean isMoveAnimating() {
        return moveAnimActive;
    }

    /**
     * Each run applies the eased value for the current elapsed time, going from the start value
     * toward zero over 500 ms, and subtracts it from yaw and pitch. An axis equal to -1 is
     * skipped, which is how startFling filters an axis and ScrollAnim.reset stops a scroll.
     */
    private GlTask createScrollTask(final ScrollAnim param) {
        return new GlTask() {
            public void run(final GL10 gl) {

                final long duration = 500L;

                long curTime = System.currentTimeMillis();
                long startTime = param.startTime;
                long elapsed = curTime - startTime;

                if (param.dx != -1) {
                    double dx = Easing.easeInQuad(elapsed, param.dx, -param.dx,
                            duration);
                    GlCamera.getInstance().addYaw(-(float) dx);
                }

                if (param.dy != -1) {
                    double dy = Easing.easeInQuad(elapsed, param.dy, -param.dy,
                            duration);
                    GlCamera.getInstance().addPitch(-(float) dy);
                }
            }
        };
    }

    /**
     * Applies one eased step, going from 0 over totalDistance across 300 ms, and adds its size to
     * progress, which updateAnimations compares with target. The step rotates toward focusPoint
     * when there is one, and otherwise zooms.
     */
    private GlTask createFlingTask(final FlingAnim param) {
        return new GlTask() {
            @Override
            public void run(final GL10 gl) {
                final long duration = 300L;

                long currentTime = System.currentTimeMillis();
                long startTime = param.startTime;
                long elapsed = currentTime - startTime;
                double step = Easing.easeInQuad(elapsed, 0, param.totalDistance,
                        duration);
                param.progress += Math.abs(step);

                final PointF focus = focusPoint;
                if (focus != null) {
                    GlCamera.getInstance().rotateByDrag(gl, (float) (step),
                            focus.x, focus.y);
                } else {
                    GlCamera.getInstance().zoomBy(gl, (float) (step));
                }
            }
        };
    }

    /**
     * Reads the viewport's pixels into an int array and builds an RGB_565 bitmap. Returns null if
     * bitmap creation throws an exception or runs out of memory.
     */
    private Bitmap captureFrame(GL10 gl) {
        int w = GlCamera.getInstance().getViewport()[2];
        int h = GlCamera.getInstance().getViewport()[3];
        int bitmapBuffer[] = new int[w * h];
        int bitmapSource[] = new int[w * h];
        IntBuffer intBuffer = IntBuffer.wrap(bitmapBuffer);
        intBuffer.position(0);
        gl.glReadPixels(0, 0, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, intBuffer);
        int offset1, offset2;
        // GL rows start at the bottom, so row i goes to row h - i - 1: with h of 4, row 0 becomes
        // row 3.
        for (int i = 0; i < h; i++) {
            for (int j = 0; j < w; j++) {
                offset1 = i * w + j;
                offset2 = (h - i - 1) * w + j;
                int texturePixel = bitmapBuffer[offset1];
                // Swaps bits 0-7 with bits 16-23 and keeps the other two bytes: 0xFF0000FF becomes
                // 0xFFFF0000, the ARGB int order that Bitmap expects.
                int blue = (texturePixel >> 16) & 0xff;
                int red = (texturePixel << 16) & 0x00ff0000;
                int pixel = (texturePixel & 0xff00ff00) | red | blue;
                bitmapSource[offset2] = pixel;
            }
        }
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(bitmapSource, w, h, Bitmap.Config.RGB_565);
        } catch (Exception e) {

        } catch (OutOfMemoryError e) {
        }
        return bitmap;
    }

    /**
     * Work that must run on the GL thread with its GL10; queued by queueGlTask.
     */
    private interface GlTask {
        void run(GL10 gl);
    }

    public interface BitmapCallback {
        void onCaptured(Bitmap bitmap);
    }

    /**
     * Zoom animation state: progress is the sum of step sizes so far, and target is the sum at
     * which the zoom stops.
     */
    private class FlingAnim {
        private long startTime;

        private float totalDistance;

        private float progress;

        private float target;
    }

    /**
     * Scroll animation state; -1 in dx or dy marks an axis that scroll tasks skip.
     */
    private class ScrollAnim {
        void reset() {
            dx = -1;
            dy = -1;
        }

        private long startTime;

        private float dx, dy;
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Returning true on down lets the detector go on to report scrolls, flings and taps.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        /**
         * Focuses on the tap point, then zooms out one step unless already at max zoom, where it
         * zooms in toward the next level.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            float x = e.getX();
            float y = e.getY();
            focusPoint = new PointF(x, y);
            if (!GlCamera.getInstance().isMaxZoom()) {
                zoomOut();
            } else {
                zoomIn();
            }
            return false;
        }

        /**
         * Scales velocity by 1/5000 and by the pixel-to-angle scale before starting the glide.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            final float scale = getScrollScale();
            float xvel = (velocityX / 5000) * scale;
            float yvel = (velocityY / 5000) * scale;
            startFling(xvel, yvel);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                float distanceX, float distanceY) {
            // The detector can pass a null first event; such scrolls are left unhandled.
            if (e1 == null || e2 == null)
                return false;
            PointF filterPoint = filterScroll(e1, e2, distanceX, distanceY);
            scrollBy(filterPoint.x, filterPoint.y);
            return true;
        }

        /**
         * Taps that StreetManager does not use are dispatched as event 19.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            float x = e.getX();
            float y = e.getY();
            boolean isHandle = StreetManager.getInstance().onTapAt(x, y);
            if (!isHandle) {
                EventDispatcher.getInstance().dispatch(19);
            }
            return true;
        }
    }
}
