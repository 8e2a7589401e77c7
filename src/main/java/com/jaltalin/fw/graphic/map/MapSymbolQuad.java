package com.jaltalin.fw.graphic.map;

import com.jaltalin.fw.game.Shared;
import com.jaltalin.fw.graphic.Quad;

import javax.microedition.khronos.opengles.GL10;

/**
 * Quad with its own draw method, used for map symbols.
 */
public class MapSymbolQuad extends Quad {

    /**
     * draw the symbol.
     *
     * @param gl - The GL Context
     */
    @Override
    public void draw(GL10 gl) {
        //Enable Texture Mapping
        gl.glEnable(GL10.GL_TEXTURE_2D);

        // When loadTexture is false, whatever texture is currently bound is used.
        if (loadTexture) {
            // bind texture
            gl.glBindTexture(GL10.GL_TEXTURE_2D, Shared.getTexture(gl, textureKey));
        }

        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);

        // With usePrevQuadBuffers set, the array pointers from the previous draw stay in effect.
        // QuadFontSystem uses this for every character after the first.
        if (!usePrevQuadBuffers) {
            // Point to our vertex buffer
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
            // Point to our buffers
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
            gl.glNormalPointer(GL10.GL_FLOAT, 0, normalBuffer);
        }

        if (blend) {
            gl.glEnable(GL10.GL_BLEND);
        } else {
            gl.glDisable(GL10.GL_BLEND);
        }

        if (light) {
            gl.glEnable(GL10.GL_LIGHTING);
        } else {
            gl.glDisable(GL10.GL_LIGHTING);
        }

        if (fog) {
            gl.glEnable(GL10.GL_FOG);
        } else {
            gl.glDisable(GL10.GL_FOG);
        }

        gl.glPushMatrix();  // Save the World

        // Together with the translate below, this makes the rotation pivot about a point offset
        // from position by rotationOffset. With a zero offset, it pivots at position.
        gl.glTranslatef(position.x - rotationOffset.x, position.y - rotationOffset.y, position.z - rotationOffset.z);

        if (rotate) {
            gl.glMultMatrixf(rotationBuffer);             // Rotate
        }

        gl.glTranslatef(rotationOffset.x, rotationOffset.y, rotationOffset.z);

        // Scale comes last, so it applies to the model before rotation and does not scale the
        // offsets.
        gl.glScalef(scale.x, scale.y, scale.z);          // scale model matrix

        // Select the blend function for the blend mode
        if (blendMode == BLEND_CLOUD) {
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
        } else if (blendMode == BLEND_FIRE) {
            gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        } else if (blendMode == BLEND_REPLACE) {
            gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE);
        } else {
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        }

        // set color of vertices
        gl.glColor4f(color.x, color.y, color.z, color.w);

        // Draw the vertices as triangles
        gl.glDrawElements(GL10.GL_TRIANGLES, indices.length, GL10.GL_UNSIGNED_BYTE, indexBuffer);

        gl.glPopMatrix();	// recover the World info to apply

        // Only the client states are reset. The blend, lighting and fog flags stay as this draw
        // left them.
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
    }
}
