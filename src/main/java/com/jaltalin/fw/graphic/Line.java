/*
 * Draws one line segment between two 3D points with fixed-function OpenGL ES. The constructor
 * writes both endpoints into a six-float array and packs it, plus a two-entry index list, into
 * direct buffers. draw turns off texturing, blending, lighting and fog, then issues a single
 * GL_LINES element draw in the inherited color.
 */
package com.jaltalin.fw.graphic;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.opengles.GL10;

import org.lwjgl.util.vector.Vector3f;

public class Line extends Graphic {

    /**
     * Holds the first endpoint's x, y, z followed by the second endpoint's; the initial values are
     * always overwritten by the constructor.
     */
    private float[] vertices = {-1.0f, -1.0f, 1.0f, 1.0f, -1.0f, 1.0f};
    protected byte[] indices = new byte[]{0, 1};

    public Line(Vector3f v1, Vector3f v2) {
        vertices[0] = v1.x;
        vertices[1] = v1.y;
        vertices[2] = v1.z;

        vertices[3] = v2.x;
        vertices[4] = v2.y;
        vertices[5] = v2.z;

        // Four bytes per float, so the six coordinates need 24 bytes; native byte order is
        // required because GL reads the raw memory.
        ByteBuffer byteBuf = ByteBuffer.allocateDirect(vertices.length * 4);
        byteBuf.order(ByteOrder.nativeOrder());
        vertexBuffer = byteBuf.asFloatBuffer();
        // After filling, the position is reset to 0 so GL reads from the first coordinate.
        vertexBuffer.put(vertices);
        ((Buffer) vertexBuffer).position(0);
        // One byte per index, matching the GL_UNSIGNED_BYTE type passed to glDrawElements.
        indexBuffer = ByteBuffer.allocateDirect(indices.length);
        indexBuffer.put(indices);
        ((Buffer) indexBuffer).position(0);
    }

    @Override
    public void draw(GL10 gl) {

        gl.glDisable(GL10.GL_TEXTURE_2D);


        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        //Point to our buffers


        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);

        //Alpha setup
        gl.glDisable(GL10.GL_BLEND);

        //Light setup
        gl.glDisable(GL10.GL_LIGHTING);

        //Fog setup
        gl.glDisable(GL10.GL_FOG);

        // The push and pop bracket no transform, so the modelview matrix is left as the caller set
        // it.
        gl.glPushMatrix();


        gl.glColor4f(color.x, color.y, color.z, color.w);

        // indices.length is 2, which draws exactly one segment from vertex 0 to vertex 1.
        gl.glDrawElements(GL10.GL_LINES, indices.length, GL10.GL_UNSIGNED_BYTE, indexBuffer);

        gl.glPopMatrix();

        // Turns off the texture-coordinate and normal arrays as well, leaving all three client
        // arrays disabled for whatever draws next.
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);

    }

}
