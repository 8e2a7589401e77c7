/*
 * Holds the tuning values for one aircraft part and fills them from a MiniIni section. init
 * overwrites a field only when its key is present, so absent keys keep the initializers below. It
 * then builds an Airfoil from the section that the airFoil key names and, last, derives inertia
 * from mass and dimension.
 */
package com.jaltalin.fw.physic.aircraft;

import com.jaltalin.util.file.MiniIni;

import org.lwjgl.util.vector.Vector3f;

/**
 * Represents a part of an aircraft.
 */
public class Element {

	public String name = "";
	public float mass = 1.0f;
	public Vector3f designPos = new Vector3f();
	public Vector3f gcPos = new Vector3f();
	public Vector3f normal = new Vector3f(0,1,0);
	public Vector3f inertia = new Vector3f();
	public Vector3f dimension = new Vector3f();
	public float drag = 0.01f;
	public float incidence = 0.0f;
	public float dihedral = 0.0f;
	public float area = 0.0f;	
	public float flap = 0.0f;
	public float flapCompressionStart = 300.0f;
	public float flapCompressionEnd = 500.0f;
	public float flutteringFactor = 0.6f;
	public float flapLiftShift = 0.0f;
	public float flapDragShift = 0.0f;
	/**
	 * Stays null unless the section has an airFoil key. When that key is present, init always
	 * creates a fresh Airfoil that starts with its built-in tables.
	 */
	public Airfoil airFoil = null;
	
	public int damage = 0;
	
	/**
	 * Initialize from an ini config file.
	 * ex:
	 * 
name=mpf.wing.right
mass=1
designPos=0.6 -0.264 0.4
gcPos=0.6 -0.3 0.4
normal=0,1,0
dimension=0.3, 0.1, 4
drag=0.1
incidence=0
dihedral=0
area=2.4

flapCompressionStart=300
flapCompressionEnd=500
flap=-0.0

flapLiftShift=.17
flapDragShift=.05
airFoil=mlu.elevator.half
	 *
	 *
	 * @param ini
	 * @param section
	 */
	public void init(MiniIni ini, String section) {
		if (ini.get(section, "name") != null) this.name = ini.get(section, "name");
		if (ini.get(section, "mass") != null) this.mass = ini.getFloat(section, "mass");
		// Vector keys replace the field reference with the vector returned by the ini reader; they
		// do not set the components of the default vector.
		if (ini.get(section, "designPos") != null) this.designPos = ini.getVector3f(section, "designPos");
		if (ini.get(section, "gcPos") != null) this.gcPos = ini.getVector3f(section, "gcPos");
		if (ini.get(section, "normal") != null) this.normal = ini.getVector3f(section, "normal");
		if (ini.get(section, "inertia") != null) this.inertia = ini.getVector3f(section, "inertia");
		if (ini.get(section, "dimension") != null) this.dimension = ini.getVector3f(section, "dimension");
		if (ini.get(section, "drag") != null) this.drag = ini.getFloat(section, "drag");
		if (ini.get(section, "incidence") != null) this.incidence = ini.getFloat(section, "incidence");
		if (ini.get(section, "dihedral") != null) this.dihedral = ini.getFloat(section, "dihedral");
		if (ini.get(section, "area") != null) this.area = ini.getFloat(section, "area");
		if (ini.get(section, "flap") != null) this.flap = ini.getFloat(section, "flap");
		if (ini.get(section, "flapCompressionStart") != null) this.flapCompressionStart = ini.getFloat(section, "flapCompressionStart");
		if (ini.get(section, "flapCompressionEnd") != null) this.flapCompressionEnd = ini.getFloat(section, "flapCompressionEnd");
		if (ini.get(section, "flapLiftShift") != null) this.flapLiftShift = ini.getFloat(section, "flapLiftShift");
		if (ini.get(section, "flapDragShift") != null) this.flapDragShift = ini.getFloat(section, "flapDragShift");
		if (ini.get(section, "airFoil") != null) {
			airFoil = new Airfoil();
			String airfoilName = ini.get(section, "airFoil");
			// The airfoil's own section is read only when the single-argument lookup on that name
			// is non-null. Otherwise the airfoil keeps its default lift and drag tables.
			if(ini.get(airfoilName)!=null) airFoil.init(ini, airfoilName);
		}			
		
		// assume a simply box cuboid.
		if (dimension.length() > 0) {
			// Cuboid moments: m/12 times the sum of the squares of the two other sides, scaled by
			// 10. This runs after mass and dimension are read, so it uses the configured values
			// and replaces any inertia key whenever dimension is non-zero. For mass 1 and
			// dimension 0.3, 0.1, 4: x = (0.01 + 16) / 12 * 10 ≈ 13.34, y ≈ 13.41, z = (0.01 +
			// 0.09) / 12 * 10 ≈ 0.083.
			inertia.x = ((mass * (1.0f / 12.0f)) * (dimension.y * dimension.y + dimension.z * dimension.z)) * 10.0f;
			inertia.y = ((mass * (1.0f / 12.0f)) * (dimension.x * dimension.x + dimension.z * dimension.z)) * 10.0f;
			inertia.z = ((mass * (1.0f / 12.0f)) * (dimension.y * dimension.y + dimension.x * dimension.x)) * 10.0f;
		}
		
	}
}
