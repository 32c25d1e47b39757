/*
 * Supplies the indexed geometry of a model: a count, a position per index, and vertex, index,
 * normal and texture-coordinate arrays.
 */
package com.tencent.street;

import android.graphics.Point;

public interface FrameSource {

    ModelType getInfo();

    int getCount();

    /**
     * Get position of FrameSource[i]
     */
    Point getPoint(int i);

    float[] getVertices(int i);

    short[] getIndices(int i);

    float[] getNormals(int i);

    float[] getTexCoords(int i);
}
