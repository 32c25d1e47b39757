/*
 * Turns raw MotionEvents into two-finger pinch callbacks. When a second pointer goes down, both
 * positions are recorded and zooming starts; each move reports the change in finger distance; when
 * a pointer goes up, zooming ends. Positions come from MotionEvent.getX(int) and getY(int), called
 * through reflection and cached in static fields. onTouchEvent returns true while a pinch is
 * active or its trailing ACTION_UP is still due, which tells the caller the event was taken.
 */
package com.tencent.street;

import android.graphics.PointF;
import android.view.MotionEvent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedList;

public class MultiTouchHandler {

    private static Method getXMethod = null;
    private static Method getYMethod = null;

    /**
     * Holds exactly two points, the pinch baseline. They are set on ACTION_POINTER_DOWN and after
     * each zoom the listener accepts, so handleZoom always finds both.
     */
    private LinkedList<PointF> lastPoints;
    private boolean zooming;
    /**
     * Set when one finger lifts, so that the next ACTION_UP is also reported as handled and then
     * cleared.
     */
    private boolean pointerUpPending;

    private MultiTouchListener listener;

    public MultiTouchHandler(MultiTouchListener listener) {
        this.listener = listener;
        lastPoints = new LinkedList<PointF>();
    }

    // MotionEvent.getX(int) is called through reflection
    public static float getPointerX(MotionEvent event, int pointerIndex) {
        // The lookup happens once. If it fails, the field stays null, the lookup is tried again on
        // the next call, and the result is 0.
        if (getXMethod == null) {
            try {
                getXMethod = MotionEvent.class.getMethod("getX", int.class);
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }

        float x = 0.0f;
        if (getXMethod != null) {
            try {
                // invoke takes the index boxed and returns a boxed Float that is unboxed here; an
                // IllegalArgumentException is ignored and leaves 0.
                x = (Float)getXMethod.invoke(event, new Integer(pointerIndex));
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        return x;
    }

    // MotionEvent.getY(int) is called through reflection
    public static float getPointerY(MotionEvent event, int pointerIndex) {
        if (getYMethod == null) {
            try {
                getYMethod = MotionEvent.class.getMethod("getY", int.class);
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }

        float y = 0.0f;
        if (getYMethod != null) {
            try {
                y = (Float)getYMethod.invoke(event, new Integer(pointerIndex));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        return y;
    }

    private void savePoints(float x1, float y1, float x2, float y2) {
        lastPoints.clear();
        lastPoints.add(new PointF(x1, y1));
        lastPoints.add(new PointF(x2, y2));
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // ACTION_MASK strips the pointer index bits so that multi-touch actions match these cases.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP: {
                if (pointerUpPending) {
                    pointerUpPending = false;
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                zooming = true;
                float x1 = getPointerX(event, 0);
                float y1 = getPointerY(event, 0);
                float x2 = getPointerX(event, 1);
                float y2 = getPointerY(event, 1);
                savePoints(x1, y1, x2, y2);
                listener.onPointerDown(x1, y1, x2, y2);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                zooming = false;
                pointerUpPending = true;
                listener.onPointerUp(event);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (zooming) {
                    handleZoom(event);
                }
                break;
            }
        }

        // True keeps the whole gesture, including the final ACTION_UP, with this handler.
        if (zooming || pointerUpPending) {
            return true;
        } else {
            return false;
        }
    }

    private void handleZoom(MotionEvent event) {
        float x1 = getPointerX(event, 0);
        float y1 = getPointerY(event, 0);
        float x2 = getPointerX(event, 1);
        float y2 = getPointerY(event, 1);

        // Example: fingers at (0,0) and (30,40) are 50 apart; moved to (0,0) and (60,80) they are
        // 100 apart, which gives an offset of 50.
        double distance = Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
        float lastX1 = lastPoints.get(0).x;
        float lastY1 = lastPoints.get(0).y;
        float lastX2 = lastPoints.get(1).x;
        float lastY2 = lastPoints.get(1).y;
        double lastDistance = Math.sqrt(Math.pow(lastX1 - lastX2, 2)
                + Math.pow(lastY1 - lastY2, 2));

        double offset = distance - lastDistance;

        boolean isHandle = listener.onZoom(offset);
        // The baseline moves only when the listener accepts, so small rejected moves add up
        // against the old points until one is accepted.
        if (isHandle) {
            savePoints(x1, y1, x2, y2);
        }
    }

    public static interface MultiTouchListener {
        public void onPointerDown(float x1, float y1, float x2, float y2);

        public void onPointerUp(MotionEvent event);

        public boolean onZoom(double offset);
    }

}
