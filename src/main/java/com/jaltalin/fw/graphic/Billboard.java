package com.jaltalin.fw.graphic;

import com.jaltalin.fw.game.Shared;

import javax.microedition.khronos.opengles.GL10;

import org.lwjgl.util.vector.Vector3f;

/**
 * A quad that turns toward the camera on every draw, about Y and, when spherical, also in pitch.
 */
public class Billboard extends Quad {

	boolean spherical = true;
	
	@Override
	public void draw(GL10 gl) {
		
		gl.glEnable(GL10.GL_TEXTURE_2D);
		
		if (loadTexture) {
			gl.glBindTexture(GL10.GL_TEXTURE_2D, Shared.getTexture(gl, textureKey));
		}

		// Enable the Vertex, Normal and Texture states
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
		
	    // Point out where the Vertex, Normal and Texture pointers are.
	    gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
	    gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
	    gl.glNormalPointer(GL10.GL_FLOAT, 0, normalBuffer);
	    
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
	    
	    gl.glPushMatrix();
	    
	    // The rotations sit between this translation and the one back by rotationOffset. They turn
	    // the quad about position minus rotationOffset, and the net shift is still position.
	    gl.glTranslatef(position.x - rotationOffset.x, 
	    		        position.y - rotationOffset.y, 
	    		        position.z - rotationOffset.z);
	    
	    // Cylindrical Billboard, Y only no pitch Billboard
	    Vector3f campos = Shared.getCurrentScene().getCamera().getPosition();
		
		Vector3f objToCamProj = new Vector3f();
		
		objToCamProj.x = campos.x - position.x;
		objToCamProj.y = 0;
		objToCamProj.z = campos.z - position.z;

		// +Z is the quad's unrotated facing. It is turned about the cross product by the angle
		// between the vectors.
		Vector3f lookAt = new Vector3f(0.0f, 0.0f, 1.0f);
		float angleCosine;
		
		// When the camera is directly above or below, the horizontal vector has zero length.
		// Normalising it is skipped, and no rotation is applied.
		if (objToCamProj.length() > 0) {
			objToCamProj.normalise();

			Vector3f upAux = new Vector3f();
			Vector3f.cross(lookAt, objToCamProj, upAux);
			angleCosine = Vector3f.dot(lookAt, objToCamProj);

			// Near ±1 the cross product is close to zero, so there would be no usable rotation
			// axis. Near -1 the camera is behind the quad, which then turns half way about Y.
			if ((angleCosine < 0.99990) && (angleCosine > -0.9999)) {
				gl.glRotatef((float) (Math.acos(angleCosine) * 180.0 / Math.PI),
						upAux.x, 
						upAux.y,
						upAux.z);
			} else if (angleCosine <= -0.9999) {
				gl.glRotatef(180.0f, 0, 1, 0);
			}
			
			// Adds a tilt about X toward the camera's elevation. The sign depends on whether the
			// camera is below the object.
			if (spherical)
			{
				Vector3f objToCam = new Vector3f();
				objToCam.x = campos.x - position.x;
				objToCam.y = campos.y - position.y;
				objToCam.z = campos.z - position.z;
				objToCam.normalise();
				
				angleCosine = Vector3f.dot(objToCamProj, objToCam);
				
				if ((angleCosine < 0.99990) && (angleCosine > -0.9999)) {
					if (objToCam.y < 0) {
						gl.glRotatef((float)(Math.acos(angleCosine) * 180 /Math.PI),1,0,0);
					} else {
						gl.glRotatef((float)(Math.acos(angleCosine) * 180 /Math.PI),-1,0,0);
					}
				}
			}
			
			 
		}
		
		gl.glTranslatef(rotationOffset.x, 
			        rotationOffset.y, 
			        rotationOffset.z);

	    gl.glScalef(scale.x, scale.y, scale.z);

	    // The blend function is set even when blending is disabled. It only takes effect while
	    // GL_BLEND is on.
	    if (blendMode == BLEND_CLOUD)
	    {
			// Additive blending
	    	gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
		}
	    else if (blendMode == BLEND_FIRE)
	    {
			// Premultiplied alpha blending
	    	gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		}
	    else
	    {
			// Standard alpha blending
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		}
	    
	    // We change our quad color
	    gl.glColor4f(color.x, color.y, color.z, color.w);
	    
		// Draw
	    gl.glDrawElements(GL10.GL_TRIANGLES, indices.length, GL10.GL_UNSIGNED_BYTE, indexBuffer);
		
	    gl.glPopMatrix();
	    
	    // Disable the client state before leaving.
	    gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	    gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	    // Texture, blend, lighting and fog stay as this draw left them.
	    gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
	    
	}
	
	
	public boolean isSpherical() 
	{
		return spherical;
	}
	
	public void setSpherical(boolean spherical) 
	{
		this.spherical = spherical;
	}
	
	@Override
	public int getBlendMode() 
	{
		return blendMode;
	}
	
	/**
	 * Set to Billboard.BLEND_CLOUD or Billboard.BLEND_FIRE
	 * @param blendMode
	 */
	@Override
	public void setBlendMode(int blendMode) 
	{
		this.blendMode = blendMode;
	}

}
