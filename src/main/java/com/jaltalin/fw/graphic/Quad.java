/*
 * Draws one textured square with OpenGL ES 1.x client-side arrays and hit-tests it in screen
 * space. The constructor puts a square spanning -1 to 1 into direct buffers once. draw binds the
 * texture, points GL at those buffers and sets blend, lighting and fog from the inherited flags.
 * It then applies position, optional rotation and scale, draws two triangles and switches the
 * arrays off again. scale acts as a half-extent both for drawing and for intersect, which also
 * records when it last hit.
 */
package com.jaltalin.fw.graphic;

import com.jaltalin.fw.game.Shared;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.opengles.GL10;

import org.lwjgl.util.vector.Vector3f;

public class Quad extends Graphic
{
	/**
	 * Each blend mode selects a glBlendFunc in draw; any other value falls back to the default
	 * alpha blend.
	 */
	public static int BLEND_DEFAULT = 0;
	public static int BLEND_CLOUD = 1;
	public static int BLEND_FIRE = 2;
	public static int BLEND_REPLACE = 3;
	protected int blendMode = BLEND_DEFAULT;

	/**
	 * Set to the current time on each successful intersect, so it tells how recently the quad was
	 * touched.
	 */
	protected long intersectionTime = System.currentTimeMillis();
	protected boolean loadTexture = true;
	/**
	 * When true, draw leaves the vertex, texture and normal pointers as they were last set, so the
	 * quad is drawn from whatever buffers were bound before.
	 */
	protected boolean usePrevQuadBuffers = false;
	
	/**
	 * Corners in the order bottom-left, bottom-right, top-left, top-right of a 2x2 square at z =
	 * 1; every normal faces +z.
	 */
	private float[] vertices = { -1f, -1f, 1f, 1f, -1f, 1f, -1f, 1f, 1f, 1f, 1f, 1f };
	private float[] normals = { 0f, 0f, 1f, 0f, 0f, 1f, 0f, 0f, 1f, 0f, 0f, 1f };
	private float[] texture = { 0f, 0f, 0f, 1f, 1f, 0f, 1f, 1f };
	
	protected byte[] indices = new byte[6];

	/**
	 * Entries not set here stay 0, so the indices become {0,1,3,0,3,2}: triangles 0-1-3 and 0-3-2,
	 * which together cover the square.
	 */
	public Quad()
	{
		indices[1] = 1;
		indices[2] = 3;
		indices[4] = 3;
		indices[5] = 2;

		// GL reads these buffers directly, so each is a direct buffer in native byte order at 4
		// bytes per float, rewound to position 0 after filling.
		ByteBuffer buffer = ByteBuffer.allocateDirect(vertices.length * 4);
		buffer.order(ByteOrder.nativeOrder());
		vertexBuffer = buffer.asFloatBuffer();
		vertexBuffer.put(vertices);
		vertexBuffer.position(0);

		buffer = ByteBuffer.allocateDirect(texture.length * 4);
		buffer.order(ByteOrder.nativeOrder());
		textureBuffer = buffer.asFloatBuffer();
		textureBuffer.put(texture);
		textureBuffer.position(0);

		buffer = ByteBuffer.allocateDirect(normals.length * 4);
		buffer.order(ByteOrder.nativeOrder());
		normalBuffer = buffer.asFloatBuffer();
		normalBuffer.put(normals);
		normalBuffer.position(0);

		// Uses one byte per index to match GL_UNSIGNED_BYTE in draw. The buffer is filled once
		// here, so later changes to the array returned by getIndices do not reach it.
		indexBuffer = ByteBuffer.allocateDirect(indices.length);
		indexBuffer.put(indices);
		indexBuffer.position(0);
	}
	
	/**
	 * A null textureKey selects the quad's own textures[0]; otherwise the texture is looked up by
	 * key through Shared.
	 */
	public void setTexture(final GL10 gl)
	{
		if (textureKey == null)
		{
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
		}
		else
		{
			gl.glBindTexture(GL10.GL_TEXTURE_2D, Shared.getTexture(gl, textureKey));
		}
	}
	
	@Override
	public void draw(final GL10 gl)
	{
		if (rotate)
		{
			// Refreshes rotationBuffer before the matrix multiply below uses it.
			prepareRotationBuffer();
		}

		gl.glEnable(GL10.GL_TEXTURE_2D);

		// With loadTexture false, no texture is bound here and the quad draws with whatever
		// texture is currently bound.
		if (loadTexture)
		{
			if (textureKey == null)
			{
				gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
			}
			else
			{
				gl.glBindTexture(GL10.GL_TEXTURE_2D, Shared.getTexture(gl, textureKey));
			}
		}

		// Enable the vertex, texture coordinate and normal arrays
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);

		if (!usePrevQuadBuffers)
		{
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
			gl.glNormalPointer(GL10.GL_FLOAT, 0, normalBuffer);
		}

		if (blend)
		{
			gl.glEnable(GL10.GL_BLEND);
		}
		else
		{
			gl.glDisable(GL10.GL_BLEND);
		}

		if (light)
		{
			gl.glEnable(GL10.GL_LIGHTING);
		}
		else
		{
			gl.glDisable(GL10.GL_LIGHTING);
		}

		if (fog)
		{
			gl.glEnable(GL10.GL_FOG);
		}
		else
		{
			gl.glDisable(GL10.GL_FOG);
		}

		// draw the quad
		gl.glPushMatrix();
		// The quad is shifted by rotationOffset, rotated by rotation, then moved to position minus the
		// offset. It therefore turns about its local point -rotationOffset, which is its centre
		// when the offset is zero.
		gl.glTranslatef(position.x - rotationOffset.x, position.y - rotationOffset.y, position.z - rotationOffset.z);
		if (rotate) gl.glMultMatrixf(rotationBuffer);
		gl.glTranslatef(rotationOffset.x, rotationOffset.y, rotationOffset.z);
		// Vertices span -1 to 1, so scale is a half-extent: a scale.x of 20 gives a quad 40 units
		// wide.
		gl.glScalef(scale.x, scale.y, scale.z);
		// The blend function is set on every draw but only takes effect when GL_BLEND was enabled
		// above.
		if (blendMode == BLEND_CLOUD)
		{
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
		}
		else if (blendMode == BLEND_FIRE)
		{
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		}
		else if (blendMode == BLEND_REPLACE)
		{
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE);
		}
		else
		{
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		}
		
		gl.glColor4f(color.x, color.y, color.z, color.w);

		// Draws all six indices, which make up the two triangles.
		gl.glDrawElements(GL10.GL_TRIANGLES, indices.length, GL10.GL_UNSIGNED_BYTE, indexBuffer);
		gl.glPopMatrix();

		// Disable the vertex, texture coordinate and normal arrays
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
	}
	
	/**
	 * Tests against the open box position ± scale in x and y; z is ignored. For example, with
	 * position (100,50) and scale (20,10), (115,55) hits but (120,55) misses, because the edge
	 * itself is excluded.
	 */
	public boolean intersect(final float x, final float y)
	{
		float xx = x - position.x;
		float yy = y - position.y;
		
		if (xx > -scale.x && xx < scale.x && yy > -scale.y && yy < scale.y)
		{
			intersectionTime = System.currentTimeMillis();
			return true;
		}

		return false;
	}
	
	/**
	 * Moves x and y each by up to step toward v, clamping so neither overshoots; z is left
	 * unchanged. For example, x 0 with target 5 and step 3 goes to 3, then to 5. After a clamp the
	 * opposite branch does not fire, because the values are then equal.
	 */
	public void moveTowards(final Vector3f v, final float step)
	{
		if (position.x < v.x)
		{
			position.x += step;
			if (position.x > v.x)
			{
				position.x = v.x;
			}
		}
		
		if (position.x > v.x)
		{
			position.x -= step;
			if (position.x < v.x)
			{
				position.x = v.x;
			}
		}
		
		if (position.y < v.y)
		{
			position.y += step;
			if (position.y > v.y)
			{
				position.y = v.y;
			}
		}
		
		if (position.y > v.y)
		{
			position.y -= step;
			if (position.y < v.y)
			{
				position.y = v.y;
			}
		}
	}
	
	public int getBlendMode()
	{
		return blendMode;
	}

	public void setBlendMode(int blendMode)
	{
		this.blendMode = blendMode;
	}
	
	/**
	 * Returns the live array, not a copy.
	 */
	public byte[] getIndices()
	{
		return indices;
	}

	public boolean isUsePrevQuadBuffers()
	{
		return usePrevQuadBuffers;
	}

	public void setUsePrevQuadBuffers(boolean usePrevQuadBuffers)
	{
		this.usePrevQuadBuffers = usePrevQuadBuffers;
	}

	public long getIntersectionTime()
	{
		return intersectionTime;
	}

	public void setIntersectionTime(long intersectionTime)
	{
		this.intersectionTime = intersectionTime;
	}
}
