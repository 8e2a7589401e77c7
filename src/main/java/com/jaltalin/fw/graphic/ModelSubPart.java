/*
 * A Model that draws as a hinged piece turning about its own pivot point. load fills the pivot,
 * its precomputed negation and the rotation axis from one MiniIni section, using keys prefixed
 * with the sub-part's name. draw then rebuilds the inherited rotation matrix from those values and
 * the current angle before handing off to drawSubpart. Changing the angle between draws is enough
 * to move the piece, since the matrix is rebuilt every time.
 */
package com.jaltalin.fw.graphic;

import com.jaltalin.util.file.MiniIni;

import javax.microedition.khronos.opengles.GL10;

import org.lwjgl.util.vector.Vector3f;

public class ModelSubPart extends Model
{
	@Override
	public void draw(GL10 gl)
	{

		// Rebuilt from identity on each draw, so angles never accumulate. Translating to the
		// pivot, rotating and translating back makes the part turn about relativePosition instead
		// of its origin. For example, with pivot (1,0,0) and a half turn about z, the point
		// (2,0,0) ends at (0,0,0).
		rotation.setIdentity();
		rotation.translate(relativePosition);
		rotation.rotate(rotationAngle, rotationAxis);
		rotation.translate(relativeNegatedPosition);
		
		super.drawSubpart(gl);
	}

	public Vector3f relativePosition = new Vector3f(0, 0, 0);
	/**
	 * Must stay equal to -relativePosition for draw to turn about the pivot; load sets both
	 * together.
	 */
	public Vector3f relativeNegatedPosition = new Vector3f(0, 0, 0);
	private float rotationAngle = 0;

	public Vector3f rotationAxis = new Vector3f(0, 0, 1);

	/**
	 * Returns false and leaves the model untouched when the sub-part has no keyLod1 entry.
	 * Otherwise the remaining keys are optional, and any that are missing keep their current
	 * values.
	 */
	public static boolean load(final MiniIni miniIni, final String graphics, final String subPart, final ModelSubPart model)
	{
		if (miniIni.get(graphics, subPart + ".keyLod1") != null)
		{
			model.setModelKeyLod1(miniIni.get(graphics, subPart + ".keyLod1"));

			if (miniIni.get(graphics, subPart + ".relativePosition") != null)
			{
				model.relativePosition.set(miniIni.getVector3f(graphics, subPart + ".relativePosition"));
				
				model.relativeNegatedPosition.set(model.relativePosition);
				model.relativeNegatedPosition.negate();
			}
			if (miniIni.get(graphics, subPart + ".rotationAxis") != null)
			{
				model.rotationAxis.set(miniIni.getVector3f(graphics, subPart + ".rotationAxis"));
			}
			// An axis given by two vertices takes precedence over an explicit axis
			if (miniIni.get(graphics, subPart + ".rotationVertex1") != null && miniIni.get(graphics, subPart + ".rotationVertex2") != null)
			{
				Vector3f v1 = miniIni.getVector3f(graphics, subPart + ".rotationVertex1");
				Vector3f v2 = miniIni.getVector3f(graphics, subPart + ".rotationVertex2");
				// The axis is the unit direction from vertex1 to vertex2; for example, (0,0,0) to
				// (0,2,0) gives (0,1,0).
				Vector3f.sub(v2, v1, null).normalise(model.rotationAxis);
			}
			return true;
		}
		return false;
	}

	public float getRotationAngle()
	{
		return this.rotationAngle;
	}

	public void setRotationAngle(float rotationAngle)
	{
		this.rotationAngle = rotationAngle;
	}
}
