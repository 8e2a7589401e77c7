/*
 * Base for drawable objects. It holds the transform (position, rotation matrix, offset and scale),
 * the colour, the render-state flags, the bounding sphere, and the vertex, texture, normal and
 * index buffers that subclasses fill and draw. Draw only refreshes rotationBuffer from the matrix
 * when rotate is set, so an override that uses the buffer has to call it or prepareRotationBuffer
 * itself. loadGLTexture decodes an image stream, uploads it as a GL texture and keeps the texture
 * name in textures[0]. Setters store the objects passed in, so later edits by the caller show
 * through.
 */
package com.jaltalin.fw.graphic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import com.jaltalin.fw.R;
import com.jaltalin.fw.collision.BoundingSphere;
import com.jaltalin.fw.game.Shared;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import org.lwjgl.BufferUtils;
import org.lwjgl.util.vector.Matrix4f;
import org.lwjgl.util.vector.Vector3f;
import org.lwjgl.util.vector.Vector4f;

public class Graphic
{	
	protected boolean visible = true;
	
	protected Vector3f position = new Vector3f();
	/**
	 * Billboard translates by position minus this offset, rotates, and then translates by the
	 * offset, so the turn pivots about position minus the offset.
	 */
	protected Vector3f rotationOffset = new Vector3f();
	protected Matrix4f rotation = new Matrix4f();
	protected Vector3f scale = new Vector3f(1.0f, 1.0f, 1.0f);
	protected Vector4f color = new Vector4f(1.0f, 1.0f, 1.0f, 1.0f);
	
	protected boolean blend = true;
	protected boolean light = true;
	protected boolean fog = true;
	protected boolean mipmap = true;
	protected boolean rotate = true;
	protected boolean depthTest = true;
	
	protected BoundingSphere boundingSphere = new BoundingSphere();
	
	protected boolean calculateScreenpos = false;
	
	protected Vector3f screenPos = new Vector3f();
	protected int[] viewport = new int[4];
	protected float[] modelview = new float[16];
	protected float[] projection = new float[16];
	protected float[] newcoords = new float[4];
	
	protected FloatBuffer vertexBuffer;
	protected FloatBuffer textureBuffer;
	protected FloatBuffer normalBuffer;
	protected ByteBuffer indexBuffer;
	
	public boolean isDepthTest() 
	{
		return depthTest;
	}
	
	public void setDepthTest(boolean depthTest) 
	{
		this.depthTest = depthTest;
	}

	public void draw(GL10 gl) {
		if (rotate) prepareRotationBuffer();
    }
	
    /**
     * Copies the 16 matrix entries, in order m00, m01 through m33, into rotationBuffer. The clear,
     * put and flip sequence leaves position 0 and limit 16, so GL reads all 16 values; without the
     * flip the buffer would have no remaining values.
     */
    public void prepareRotationBuffer() 
    {
    	rotationValues[0] = rotation.m00;
    	rotationValues[1] = rotation.m01;
    	rotationValues[2] = rotation.m02;
    	rotationValues[3] = rotation.m03;
    	rotationValues[4] = rotation.m10;
    	rotationValues[5] = rotation.m11;
    	rotationValues[6] = rotation.m12;
    	rotationValues[7] = rotation.m13;
    	rotationValues[8] = rotation.m20;
    	rotationValues[9] = rotation.m21;
    	rotationValues[10] = rotation.m22;
    	rotationValues[11] = rotation.m23;
    	rotationValues[12] = rotation.m30;
    	rotationValues[13] = rotation.m31;
    	rotationValues[14] = rotation.m32;
    	rotationValues[15] = rotation.m33;
    	
    	rotationBuffer.clear();
    	rotationBuffer.put(rotationValues);
    	rotationBuffer.flip();
    }
	
    /**
     * Scratch array reused by every prepareRotationBuffer call, so no array is allocated per call.
     */
    private float[] rotationValues = new float[16];
    protected FloatBuffer rotationBuffer = BufferUtils.createFloatBuffer(16);
    
	/**
	 * Receives the single name from glGenTextures. Each loadGLTexture call generates a new name
	 * and overwrites this slot.
	 */
	protected int[] textures = new int[1];
	
	/**
	 * Uses the R.drawable.def resource as the image.
	 */
	public void loadGLTexture(GL10 gl, Context context) {

		loadGLTexture(gl, context, context.getResources().openRawResource(R.drawable.def));

	}
	
	/**
	 * The stream is closed in finally even if decoding throws, and an IOException from close is
	 * ignored. After texImage2D has uploaded the pixels, the bitmap is recycled to release its
	 * memory.
	 */
	public void loadGLTexture(GL10 gl, Context context, InputStream is) 
	{	
		Bitmap bitmap;
		
		try {
			//BitmapFactory is an Android graphics utility for images
			bitmap = BitmapFactory.decodeStream(is);

		} finally {
			//Always close
			try {
				is.close();
			} catch (IOException e) {
			}
		}

		// Generate the texture pointer
		gl.glGenTextures(1, textures, 0);

		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
		
		// Create Linear Filtered Texture
		if (mipmap && gl instanceof GL11 && Shared.useGL11)
		{
		    gl.glTexParameterf(GL10.GL_TEXTURE_2D,
		    				   GL10.GL_TEXTURE_MAG_FILTER,
		    				   GL10.GL_LINEAR);
		    gl.glTexParameterf(GL10.GL_TEXTURE_2D,
		    				   GL10.GL_TEXTURE_MIN_FILTER,
		    				   GL10.GL_LINEAR_MIPMAP_NEAREST);
		    gl.glTexParameterf(GL11.GL_TEXTURE_2D,
		    				   GL11.GL_GENERATE_MIPMAP,
		    				   GL11.GL_TRUE);
		    
		    GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		}
		else
		{
		    // Without mipmaps, both filters are plain linear, since a mipmapping min filter would
		    // need levels that were never built.
		    gl.glTexParameterx(GL10.GL_TEXTURE_2D,
		    				   GL10.GL_TEXTURE_MAG_FILTER,
		    				   GL10.GL_LINEAR);
		    gl.glTexParameterx(GL10.GL_TEXTURE_2D,
		    				   GL10.GL_TEXTURE_MIN_FILTER,
		    				   GL10.GL_LINEAR);
		    
		    GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		}

		//Clean up
		bitmap.recycle();
	}

	/**
	 * Copies the current position into the sphere on every call, so the sphere follows moves made
	 * through getPosition. The same sphere object is returned each time, and its radius is left
	 * untouched.
	 */
	public BoundingSphere getBoundingSphere()
	{
		boundingSphere.position.set(position);
		
		return this.boundingSphere;
	}
	
	public void setBoundingSphere(BoundingSphere boundingSphere)
	{
		this.boundingSphere = boundingSphere;
	}

	public Vector3f getPosition()
	{
		return position;
	}
	
	/**
	 * Stores the given vector itself, so getBoundingSphere and draw read whatever the caller later
	 * writes into it.
	 */
	public void setPosition(Vector3f position) 
	{
		this.position = position;
	}
	
	public Vector3f getScale()
	{
		return scale;
	}
	
	public void setScale(Vector3f scale) 
	{
		this.scale = scale;
	}
	
	public boolean isLight()
	{
		return light;
	}

	public void setLight(boolean light)
	{
		this.light = light;
	}

	public boolean isBlend()
	{
		return blend;
	}

	public void setBlend(boolean blend)
	{
		this.blend = blend;
	}
	
	protected String textureKey = null;
	
	public String getTextureKey()
	{
		return textureKey;
	}
	
	public void setTextureKey(String textureKey) 
	{
		this.textureKey = textureKey;
	}
	
	public Vector4f getColor()
	{
		return color;
	}
	
	public void setColor(Vector4f color) 
	{
		this.color = color;
	}
	
	public boolean isRotate()
	{
		return rotate;
	}
	
	public void setRotate(boolean rotate)
	{
		this.rotate = rotate;
	}
	
	public Matrix4f getRotation() 
	{
		return rotation;
	}
	
	public void setRotation(Matrix4f rotation) {
		this.rotation = rotation;
	}
	
	public boolean isMipmap()
	{
		return mipmap;
	}
	
	public void setMipmap(boolean mipmap)
	{
		this.mipmap = mipmap;
	}
	
	public boolean isFog()
	{
		return fog;
	}
	
	public void setFog(boolean fog) {
		this.fog = fog;
	}
	
	public FloatBuffer getVertexBuffer()
	{
		return vertexBuffer;
	}
	
	public FloatBuffer getTextureBuffer()
	{
		return textureBuffer;
	}
	
	public FloatBuffer getNormalBuffer()
	{
		return normalBuffer;
	}
	
	public ByteBuffer getIndexBuffer()
	{
		return indexBuffer;
	}

	public Vector3f getScreenPos()
	{
		return screenPos;
	}

	public Vector3f getRotationOffset()
	{
		return rotationOffset;
	}
	
	public void setRotationOffset(Vector3f rotationOffset)
	{
		this.rotationOffset = rotationOffset;
	}

	public boolean isVisible()
	{
		return visible;
	}

	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}

	public boolean isCalculateScreenpos() {
		return calculateScreenpos;
	}

	public void setCalculateScreenpos(boolean calculateScreenpos) {
		this.calculateScreenpos = calculateScreenpos;
	}

}
