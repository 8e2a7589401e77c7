/*
 * Holds a look-at camera as position, target and up vectors, and draw loads it into the OpenGL
 * modelview matrix. yaw and pitch turn the view by rotating the target about the position, which
 * stays fixed. The current view mode sets the near plane in setCurrentView and shortens the far
 * plane in draw. Each setter refuses an invalid vector by posting a message to the shared message
 * list instead of storing it.
 */
package com.jaltalin.fw.game;

import android.opengl.GLU;

import com.jaltalin.util.VectorUtil;

import javax.microedition.khronos.opengles.GL10;

import org.lwjgl.util.vector.Matrix4f;
import org.lwjgl.util.vector.Vector3f;

public class Camera {
	public static int VIEW_COCKPIT = 0;
	public static int VIEW_PADLOCK = 1;
	public static int VIEW_TRACK = 2;
	public static int VIEW_TOWER = 3;
	
	public float near = 0.1f;
	public float far = 4000f;
	
	private Vector3f position = new Vector3f();
	private Vector3f target = new Vector3f();
	private Vector3f up = new Vector3f();
	
	private int currentView = VIEW_TRACK;
	
	public Camera() {
		position.x = 0;
		position.y = 0;
		position.z = 0;
		target.x = 0;
		target.y = 0;
		target.z = -1;
		up.x = 0;
		up.y = 1f;
		up.z = 0;
	}
	
	/**
	 * Rotates the target by angle degrees about the up axis through the position: the offset from
	 * the position is rotated, then added back.
	 */
	public void yaw(float angle) {
		Matrix4f rm = new Matrix4f();
		rm.setIdentity();
		rm.rotate((float) Math.toRadians(angle), up);
		Vector3f nt = Vector3f.sub(target, position, null);
		VectorUtil.transform(rm, nt);
		nt = Vector3f.add(nt, position, null);
		target.set(nt);
	}
	
	/**
	 * Rotates the target by angle degrees about front × up, an axis perpendicular to both the view
	 * direction and up; up itself is left for draw to correct.
	 */
	public void pitch(float angle) {
		Vector3f front = Vector3f.sub(target, position, null);
		Vector3f left = Vector3f.cross(front, up, null);
		Matrix4f rm = new Matrix4f();
		rm.setIdentity();
		rm.rotate((float) Math.toRadians(angle), left);
		Vector3f nt = Vector3f.sub(target, position, null);
		VectorUtil.transform(rm, nt);
		nt = Vector3f.add(nt, position, null);
		target.set(nt);
	}
	
	public void draw(GL10 gl) {
		// far is recomputed from graphic detail each frame; for example, HIGH in cockpit view
		// gives 8000 - 1000 = 7000.
		if (Shared.playerOptions.graphicDetail.getValue() == Shared.GRAPHIC_DETAIL_HIGH) far = 8000;
		if (Shared.playerOptions.graphicDetail.getValue() == Shared.GRAPHIC_DETAIL_MEDIUM) far = 6000;
		if (Shared.playerOptions.graphicDetail.getValue() == Shared.GRAPHIC_DETAIL_LOW) far = 4000;
		
		if (currentView == VIEW_COCKPIT || currentView == VIEW_PADLOCK) {
			far -= 1000;
		} else if (!VectorUtil.isValid(up)) {
			Shared.getMessageList().add(new MessageListItem("camera.draw up is invalid"));	
			return;
		}
		
		if (!VectorUtil.isValid(position)) {
			Shared.getMessageList().add(new MessageListItem("camera.draw position is invalid"));	
			return;
		}
		
		if (!VectorUtil.isValid(target)) {
			Shared.getMessageList().add(new MessageListItem("camera.draw target is invalid"));	
			return;
		}
		
		// Re-derives up as right × look so that it stays perpendicular to the view after yaw or
		// pitch; this replaces the up object, so a vector returned earlier by getUp no longer
		// follows the camera.
		Vector3f look = Vector3f.sub(target, position, null);
		look.normalise();
		Vector3f right = Vector3f.cross(look, up, null);
		up = Vector3f.cross(right, look, null);		
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();			
		GLU.gluLookAt(gl, position.x, position.y, position.z, target.x, target.y, target.z, up.x, up.y, up.z);
	}
	
	public int getCurrentView() {
		return currentView;
	}

	public void setCurrentView(int currentView) {
		this.currentView = currentView;
		// Cockpit and padlock views use a ten times smaller near plane than the outside views.
		if (this.currentView == VIEW_COCKPIT || this.currentView == VIEW_PADLOCK) {
			near = 0.01f;
		} else {
			near = 0.1f;
		}
		
		// Any view value other than the three named below is announced as COCKPIT.
		String strView = "COCKPIT";
		if (currentView == VIEW_PADLOCK) strView = "PADLOCK";
		if (currentView == VIEW_TOWER) strView = "TOWER";
		if (currentView == VIEW_TRACK) strView = "TRACK";
		
		Shared.getMessageList().add(new MessageListItem(strView));
	}

	public Vector3f getPosition() {
		return position;
	}

	public void setPosition(Vector3f pos) {
		// Invalid input is reported and dropped, so the previous position is kept; valid input is
		// copied into the existing vector.
		if (!VectorUtil.isValid(pos)) {
			Shared.getMessageList().add(new MessageListItem("camera.setPosition pos = NAN"));	
		} else {
			position.set(pos);
		}
	}

	public Vector3f getTarget() {
		return target;
	}

	public void setTarget(Vector3f tar) {
		if (!VectorUtil.isValid(tar)) {
			Shared.getMessageList().add(new MessageListItem("camera.setTarget tar = NAN"));	
		} else {
			target.set(tar);
		}
	}

	public Vector3f getUp() {
		return up;
	}

	public void setUp(Vector3f upv) {
		if (!VectorUtil.isValid(upv)) {
			Shared.getMessageList().add(new MessageListItem("camera.setUp up = NAN"));	
		} else {
			// Unlike position and target, the caller's own vector is kept here, not copied.
			up = upv;
		}
	}
	
}
