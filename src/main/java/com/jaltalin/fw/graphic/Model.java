/*
 * Draws a model whose geometry comes from ModelResource parts looked up by key through Shared. It
 * picks one of up to three level-of-detail keys by the camera's distance from the model position.
 * draw sets blend, lighting, fog and depth-test state from the inherited flags. It then pushes a
 * matrix with translation, optional rotation and scale, optionally projects the model origin to
 * screen coordinates, and draws every resource part as triangles with or without a texture.
 * Entries in subParts are drawn inside the same pushed matrix, only at the first level of detail.
 * drawSubpart repeats the part drawing without camera distance, scene lighting, screen projection
 * or a level-of-detail choice.
 */
package com.jaltalin.fw.graphic;

import android.opengl.GLU;

import com.jaltalin.fw.game.Camera;
import com.jaltalin.fw.game.Scene;
import com.jaltalin.fw.game.Shared;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import org.lwjgl.util.vector.Vector3f;
import org.lwjgl.util.vector.Vector4f;

public class Model extends Graphic {


    /**
     * Rewritten on each draw or drawSubpart call with the key actually drawn; getCurrentModelKey
     * exposes it.
     */
    String currentModelKey = "";
    /**
     * An empty key for level 2 or 3 means that level is skipped, whatever the camera distance.
     */
    String modelKeyLod1 = "";
    String modelKeyLod2 = "";
    String modelKeyLod3 = "";

    /**
     * Camera distances that must be exceeded (strictly) before the level-2 or level-3 key is used.
     */
    float lodDist2 = 100.0f;
    float lodDist3 = 200.0f;

    /**
     * Sub-parts keyed by name; draw renders them only when level 1 was chosen.
     */
    HashMap<String, ModelSubPart> subParts = new HashMap<String, ModelSubPart>();

    public Model() {

    }

    Model(String modelKey) {
        this.modelKeyLod1 = modelKey;
    }


    /**
     * Copies the component values of color into the color vector of every part in the level-1
     * resource; level-2 and level-3 resources keep their colors. Parts appended later by a load
     * that is still running keep their material color.
     */
    void setColorParts(Vector4f color) {

        ModelResource mr = Shared.getModelResource(modelKeyLod1);
        for (int i = 0; i < mr.modelResourceParts.size(); i++) {
            ModelResourcePart part = mr.modelResourceParts.get(i);
            part.color.set(color);
        }


    }

    @Override
    public void draw(GL10 gl) {

        // An invisible model returns before touching any GL state or matrix.
        if (!visible) {
            return;
        }

        // rotationBuffer must be rebuilt before glMultMatrixf uses it.
        if (rotate) {
            this.prepareRotationBuffer();
        }

        // Allows transparency
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

        //Activate or deactive blending
        if (blend) {
            gl.glEnable(GL10.GL_BLEND);
        } else {
            gl.glDisable(GL10.GL_BLEND);
        }

        //Light setup
        if (light) {
            gl.glEnable(GL10.GL_LIGHTING);

        } else {
            gl.glDisable(GL10.GL_LIGHTING);
        }

        //Fog setup
        if (fog) {
            gl.glEnable(GL10.GL_FOG);
        } else {
            gl.glDisable(GL10.GL_FOG);
        }

        // Depth test setup
        if (depthTest) {
            gl.glEnable(GL10.GL_DEPTH_TEST);
        } else {
            gl.glDisable(GL10.GL_DEPTH_TEST);
        }

        // Scene lighting is set up before the matrix push and the model's own translate, rotate
        // and scale.
        if (light) {
            Scene scene = Shared.game.getScenes().get(Shared.game.getCurrentScene());
            scene.setupLight(gl);
        }

        Scene scene = Shared.game.getScenes().get(Shared.game.getCurrentScene());
        Camera camera = scene.getCamera();
        // Straight-line distance from camera to model position; for example, a camera at (0,0,0)
        // and a model at (0,0,150) give 150.
        float cameraDistance = Vector3f.sub(camera.getPosition(), this.position, null).length();

        // The transforms are applied in the order translate, rotate, scale, so vertices are scaled
        // first, then rotated, then moved to position.
        gl.glPushMatrix();	//Saves the default OpenGL matrix

        gl.glTranslatef(position.x, position.y, position.z);
        if (rotate) {
            gl.glMultMatrixf(rotationBuffer);
        }


        // Runs only when the flag is set and a GL11 context is in use. The matrices are read after
        // translation and rotation but before scaling, and scaling does not move the origin.
        if (calculateScreenpos && gl instanceof GL11 && Shared.useGL11) {

            GL11 gl11 = (GL11) gl;

            // read current matrices...
            gl11.glGetIntegerv(GL11.GL_VIEWPORT, viewport, 0);
            gl11.glGetFloatv(GL11.GL_MODELVIEW_MATRIX, modelview, 0);
            gl11.glGetFloatv(GL11.GL_PROJECTION_MATRIX, projection, 0);


            // project the model origin to screen coordinates
            GLU.gluProject(0, 0, 0, modelview, 0, projection, 0, viewport, 0, newcoords, 0);


            // Window coordinates are truncated to int when stored.
            screenPos.x = (int) newcoords[0];
            screenPos.y = (int) newcoords[1];
            screenPos.z = (int) newcoords[2];
        }

        gl.glScalef(this.scale.x, this.scale.y, this.scale.z);

        // draw lods if set
        int lodLevel = 1;
        currentModelKey = modelKeyLod1;
        // Level 3 is checked independently and overrides level 2. With both keys set, a distance
        // of 150 gives level 2 and 250 gives level 3. A distance of exactly 100 stays at level 1
        // because the test is strict. With only the level-3 key set, 250 gives level 3.
        if (!modelKeyLod2.equals("") && cameraDistance > lodDist2) {
            lodLevel = 2;
            currentModelKey = modelKeyLod2;
        }
        if (!modelKeyLod3.equals("") && cameraDistance > lodDist3) {
            currentModelKey = modelKeyLod3;
            lodLevel = 3;
        }


        // The parts list can still be growing if the resource is loading on its background thread;
        // the loop draws the parts present and rereads size() each pass.
        ModelResource mr = Shared.getModelResource(currentModelKey);

        for (int i = 0; i < mr.modelResourceParts.size(); i++) {
            ModelResourcePart part = mr.modelResourceParts.get(i);
            // if alpha then no light for this part
            if (part.color.w < 1.0f) {
                gl.glDisable(GL10.GL_LIGHTING);
            } else {
                if (light) {
                    gl.glEnable(GL10.GL_LIGHTING);
                } else {
                    gl.glDisable(GL10.GL_LIGHTING);
                }
            }
            if (part.map) {

                // If has texture
                gl.glEnable(GL10.GL_TEXTURE_2D);
                // The texture name comes from Shared by the part's texture key.
                gl.glBindTexture(GL10.GL_TEXTURE_2D, Shared.getTexture(gl, part.textureKey));

                // enable vertex, texture and normal arrays
                gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
                gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);

                //Point to our buffers	
                gl.glVertexPointer(3, GL10.GL_FLOAT, 0, part.vertexBuffer);
                gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, part.textureBuffer);
                gl.glNormalPointer(GL10.GL_FLOAT, 0, part.normalBuffer);


                gl.glColor4f(part.color.x, part.color.y, part.color.z, part.color.w);

                // faces counts triangles after quads are split, so faces * 3 is the number of
                // vertices in the part's buffers.
                gl.glDrawArrays(GL10.GL_TRIANGLES, 0, part.faces * 3);

                gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
                gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);

            } else {
                // If dont' has a texture
                gl.glDisable(GL10.GL_TEXTURE_2D);

                // enable vertex and normal arrays
                gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
                gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);

                //Point to our buffers	
                gl.glVertexPointer(3, GL10.GL_FLOAT, 0, part.vertexBuffer);
                gl.glNormalPointer(GL10.GL_FLOAT, 0, part.normalBuffer);

                gl.glColor4f(part.color.x, part.color.y, part.color.z, part.color.w);

                gl.glDrawArrays(GL10.GL_TRIANGLES, 0, part.faces * 3);

                // The texture-coordinate array is disabled here too, so every part leaves all
                // three client arrays off.
                gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
                gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
            }


        }

        // Sub-parts are drawn while the parent's matrix is still pushed, so they are placed
        // relative to the translated, rotated and scaled parent. HashMap iteration gives no fixed
        // order among them.
        if (lodLevel == 1) {
            // finally draw the subparts
            // Using the  EntrySet()
            Iterator it = subParts.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry) it.next();
                ((ModelSubPart) pair.getValue()).draw(gl);
            }
        }


        gl.glPopMatrix();	//restore the original positon

        // If this model turned depth testing off, it is switched back on for later graphics;
        // blend, lighting and fog are not restored.
        if (!depthTest) {
            gl.glEnable(GL10.GL_DEPTH_TEST);
        }

    }


    /**
     * Draws the model like draw but always with the level-1 key. It skips the camera distance,
     * scene light setup, screen projection and this model's own subParts.
     */
    public void drawSubpart(GL10 gl) {

        if (!visible) {
            return;
        }

        if (rotate) {
            this.prepareRotationBuffer();
        }

        // Allows transparency
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

        //Activate or deactive blending
        if (blend) {
            gl.glEnable(GL10.GL_BLEND);
        } else {
            gl.glDisable(GL10.GL_BLEND);
        }

        //Light setup
        if (light) {
            gl.glEnable(GL10.GL_LIGHTING);
        } else {
            gl.glDisable(GL10.GL_LIGHTING);
        }

        //Fog setup
        if (fog) {
            gl.glEnable(GL10.GL_FOG);
        } else {
            gl.glDisable(GL10.GL_FOG);
        }

        // Depth test setup
        if (depthTest) {
            gl.glEnable(GL10.GL_DEPTH_TEST);
        } else {
            gl.glDisable(GL10.GL_DEPTH_TEST);
        }

        gl.glPushMatrix();    //Saves the default OpenGL matrix
        gl.glTranslatef(position.x, position.y, position.z);
        if (rotate) {
            gl.glMultMatrixf(rotationBuffer);
        }

        gl.glScalef(this.scale.x, this.scale.y, this.scale.z);

        // subparts always use the first level of detail
        currentModelKey = modelKeyLod1;

        // The same part loop as draw follows, including the alpha and lighting rule and the
        // texture and no-texture branches.
        ModelResource mr = Shared.getModelResource(currentModelKey);

        for (int i = 0; i < mr.modelResourceParts.size(); i++) {
            ModelResourcePart part = mr.modelResourceParts.get(i);
            // if alpha then no light for this part
            if (part.color.w < 1.0f) {
                gl.glDisable(GL10.GL_LIGHTING);
            } else {
                if (light) {
                    gl.glEnable(GL10.GL_LIGHTING);
                } else {
                    gl.glDisable(GL10.GL_LIGHTING);
                }
            }
            if (part.map) {
                // If has texture
                gl.glEnable(GL10.GL_TEXTURE_2D);
                gl.glBindTexture(GL10.GL_TEXTURE_2D, Shared.getTexture(gl, part.textureKey));

                // enable vertex, texture and normal arrays
                gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
                gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);

                //Point to our buffers
                gl.glVertexPointer(3, GL10.GL_FLOAT, 0, part.vertexBuffer);
                gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, part.textureBuffer);
                gl.glNormalPointer(GL10.GL_FLOAT, 0, part.normalBuffer);

                gl.glColor4f(part.color.x, part.color.y, part.color.z, part.color.w);

                gl.glDrawArrays(GL10.GL_TRIANGLES, 0, part.faces * 3);

                gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
                gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
            } else {
                // If dont' has a texture
                gl.glDisable(GL10.GL_TEXTURE_2D);

                // enable vertex and normal arrays
                gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
                gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);

                //Point to our buffers
                gl.glVertexPointer(3, GL10.GL_FLOAT, 0, part.vertexBuffer);
                gl.glNormalPointer(GL10.GL_FLOAT, 0, part.normalBuffer);

                gl.glColor4f(part.color.x, part.color.y, part.color.z, part.color.w);

                gl.glDrawArrays(GL10.GL_TRIANGLES, 0, part.faces * 3);

                gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
                gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
            }
        }
        // Depth testing is restored only when this model had disabled it.
        gl.glPopMatrix();    //restore the original positon
        if (!depthTest) {
            gl.glEnable(GL10.GL_DEPTH_TEST);
        }
    }

    public String getModelKeyLod1() {
        return modelKeyLod1;
    }

    public void setModelKeyLod1(String modelKeyLod1) {
        this.modelKeyLod1 = modelKeyLod1;
    }

    public String getModelKeyLod2() {
        return modelKeyLod2;
    }

    public void setModelKeyLod2(String modelKeyLod2) {
        this.modelKeyLod2 = modelKeyLod2;
    }

    public String getModelKeyLod3() {
        return modelKeyLod3;
    }

    public void setModelKeyLod3(String modelKeyLod3) {
        this.modelKeyLod3 = modelKeyLod3;
    }

    public float getLodDist2() {
        return lodDist2;
    }

    public void setLodDist2(float lodDist2) {
        this.lodDist2 = lodDist2;
    }

    public float getLodDist3() {
        return lodDist3;
    }

    public void setLodDist3(float lodDist3) {
        this.lodDist3 = lodDist3;
    }

    /**
     * Returns the live map, so entries added or removed by callers change what draw renders.
     */
    public HashMap<String, ModelSubPart> getSubParts() {
        return subParts;
    }

    /**
     * Empty until the first draw or drawSubpart call.
     */
    public String getCurrentModelKey() {
        return currentModelKey;
    }

}
