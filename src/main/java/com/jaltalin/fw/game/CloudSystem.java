/*
 * Scatters billboard clouds at random over an 8000-unit square around the origin, and each frame
 * draws those near the camera's view. The cloud count is fixed at construction from graphic
 * detail: 16 for high, 8 for medium, none otherwise. draw moves each cloud's bounding sphere to
 * the cloud's current position and tests it against a sphere in front of the camera. The result is
 * stored in the cloud's culled flag.
 */
package com.jaltalin.fw.game;

import com.jaltalin.fw.collision.BoundingSphere;
import com.jaltalin.fw.game.object.CloudObject;
import com.jaltalin.fw.graphic.Billboard;

import java.util.ArrayList;
import java.util.Collections;

import javax.microedition.khronos.opengles.GL10;

import org.lwjgl.util.vector.Vector3f;

public class CloudSystem {
	ArrayList<SceneGraphObject> clouds = new ArrayList<SceneGraphObject>();
	
	public CloudSystem() { 
		final float half = 4000;
		int nclouds = 0;
		if (Shared.playerOptions.graphicDetail.getValue() == Shared.GRAPHIC_DETAIL_HIGH) nclouds = 16;
		if (Shared.playerOptions.graphicDetail.getValue() == Shared.GRAPHIC_DETAIL_MEDIUM) nclouds = 8;

		for (int i=0; i<nclouds; i++) {
			// x and z fall in [-4000, 4000), and the height lies between 1200 and 1250.
			float cx = Shared.randb.nextFloat()*half*2f-half;
			float cy = Shared.randb.nextFloat()*50f + 1200f;
			float cz = Shared.randb.nextFloat()*half*2f-half;
				
			Billboard cloud = new Billboard();
			cloud.setBlendMode(Billboard.BLEND_CLOUD);
			cloud.setTextureKey("cloud1");
			cloud.setLight(false);
			cloud.setBlend(true);			
			cloud.getColor().set(0.7f, 0.7f, 0.7f, 0.7f);
			cloud.getScale().x = 800f + Shared.randb.nextFloat()*200f;
			cloud.getScale().y = 300f + Shared.randb.nextFloat()*100f;
			cloud.getPosition().set(cx, cy, cz);
			
			CloudObject cloudObject = new CloudObject("", "");
			cloudObject.graphic = cloud;
			clouds.add(cloudObject);
		}
	}
	
	public void draw(GL10 gl) {
		Camera camera = Shared.getCurrentScene().getCamera();
		
		// The test sphere is centred camera.far ahead along the view direction with radius
		// camera.far, so its surface passes through the camera and it reaches up to twice far in
		// front.
		Vector3f cameraFront = Vector3f.sub(camera.getTarget(), camera.getPosition(), null);
		cameraFront.normalise();	
		cameraFront.scale(camera.far);
		Vector3f cameraFarPos = Vector3f.add(camera.getPosition(), cameraFront, null);
		BoundingSphere cameraSphere = new BoundingSphere();
		cameraSphere.position = cameraFarPos;
		cameraSphere.radius = camera.far;
		
		// Depth testing is off while clouds are drawn, so the sort order alone decides which cloud
		// covers another; it is switched back on afterwards for later drawing.
		gl.glDisable(GL10.GL_DEPTH_TEST);
		Collections.sort(clouds, new SceneGraphObjectComparator());
		for (int i=0; i<clouds.size(); i++) {
			BoundingSphere bs = clouds.get(i).graphic.getBoundingSphere();
			// The sphere follows the rigid body when there is one, and otherwise the billboard's
			// own position.
			if (clouds.get(i).rigidBody != null) {
				bs.getPosition().set(clouds.get(i).rigidBody.getPosition());
			} else {
				bs.getPosition().set(clouds.get(i).graphic.getPosition());
			}
			
			if (bs.intersect(cameraSphere)) {
				clouds.get(i).culled = false;
				clouds.get(i).draw(gl);	
			} else {
				clouds.get(i).culled = true;
			}
		}
		gl.glEnable(GL10.GL_DEPTH_TEST);	
	}
	
}
