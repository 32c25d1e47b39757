/*
 * Selects the shape that MeshBuilder.build generates: a cube or a sphere.
 */
package com.tencent.street;

public enum ModelType {
	CUBE,SPHERE
}
