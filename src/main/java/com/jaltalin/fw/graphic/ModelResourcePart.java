/*
 * Holds one model part's mesh data: vertex, normal and texture-coordinate arrays with matching
 * float buffers, an index buffer, a colour, a texture key, a face count and a bounding-sphere
 * tree.
 */
package com.jaltalin.fw.graphic;

import com.jaltalin.fw.collision.BoundingSphereTree;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import org.lwjgl.util.vector.Vector4f;

class ModelResourcePart
{
	float[] vertices;
	float[] normals;
	float[] texture;
	FloatBuffer vertexBuffer;
	FloatBuffer normalBuffer;
	FloatBuffer textureBuffer;
	ByteBuffer indexBuffer;
	boolean map = false;
	Vector4f color = new Vector4f();
	String textureKey = "";
	int faces;
	BoundingSphereTree tree = new BoundingSphereTree();
}
