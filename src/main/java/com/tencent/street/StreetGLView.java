/*
 * A GLSurfaceView with both standard constructors; StreetView creates it and sets its renderer.
 */
package com.tencent.street;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class StreetGLView extends GLSurfaceView {

    public StreetGLView(Context context) {
        super(context);
    }

    public StreetGLView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
