/*
 * Answers terrain height and line-of-sight queries, and draws the ground by reusing one
 * TerrainPatch. The patch is built lazily on the first draw, from the resource keys and tuning
 * values held here, so setters only reach it before that first draw. The height, sight and
 * aircraft methods fold coordinates that lie outside the patch's half-size square onto the
 * opposite edge before asking the patch. Draw moves the same patch through a 3x3 grid of cells
 * around the origin and culls each cell against a sphere placed ahead of the camera. Until draw
 * has run, height and lineOfSight return default results.
 */
package com.jaltalin.fw.game.terrain;

import com.jaltalin.fw.collision.BoundingSphere;
import com.jaltalin.fw.game.Camera;
import com.jaltalin.fw.game.Shared;
import com.jaltalin.fw.physic.aircraft.Aircraft;

import javax.microedition.khronos.opengles.GL10;

import org.lwjgl.util.vector.Vector3f;

public class TerrainSystem
{
	/**
	 * Stays null until the first draw builds it, and height and lineOfSight fall back to defaults
	 * while it is null.
	 */
	TerrainPatch terrainPatch = null;
	
	private String heightmapResourceKey = "hm_default";
	private String textureResourceKey = "desert";
	private String detailTextureResourceKey = "detail";
	
	/**
	 * Edge length handed to the patch when it is created. The constructor and create() overwrite
	 * it with 200, 400 or 800 from the graphic detail option, with smaller values for higher
	 * detail.
	 */
	float triangleSize = 400;
	float heightScale = 2.0f;
	float textureTileFactor = 1.0f;
	float detailTextureTileFactor = 64.0f;

	/**
	 * Stores the three resource keys and picks the triangle size from the graphic detail option:
	 * high gives 200, medium gives 400, and any other value gives 800.
	 */
	public TerrainSystem(String heightmapResourceKey, 
						 String textureResourceKey, 
						 String detailTextureResourceKey)
	{
		this.heightmapResourceKey = heightmapResourceKey;
		this.textureResourceKey = textureResourceKey;
		this.detailTextureResourceKey = detailTextureResourceKey;
		
		if (Shared.playerOptions.graphicDetail.getValue() == Shared.GRAPHIC_DETAIL_HIGH)
		{
			setTriangleSize(200);
		}
		else if (Shared.playerOptions.graphicDetail.getValue() == Shared.GRAPHIC_DETAIL_MEDIUM)
		{
			setTriangleSize(400);
		}
		else
		{
			setTriangleSize(800);
		}	
	}
	
	/**
	 * Builds a TerrainSystem from the terrain option. Desert uses height scale 4 and texture
	 * tiling 2, farmland uses height scale 0.5 and tiling 4, and any other value uses woodland
	 * with height scale 2 and the default tiling of 1. All three share the same heightmap and
	 * detail keys. The triangle size is then set again from the graphic detail option, which gives
	 * the same value the constructor already chose.
	 */
	public static TerrainSystem create()
	{
		TerrainSystem terrainSystem;
		
		if (Shared.playerOptions.terrain.getValue() == Shared.TERRAIN_DESERT) 
		{
			String hm = "hm_default";
			String tx = "desert";
			String dtx = "detail";
			terrainSystem = new TerrainSystem(hm, tx, dtx);
			terrainSystem.setHeightScale(4.0f);
			terrainSystem.setTextureTileFactor(2.0f);
		}
		else if (Shared.playerOptions.terrain.getValue() == Shared.TERRAIN_FARMLAND) 
		{
			String hm = "hm_default";
			String tx = "farmlandlt";
			String dtx = "detail";
			terrainSystem = new TerrainSystem(hm, tx, dtx);
			terrainSystem.setHeightScale(0.5f);
			terrainSystem.setTextureTileFactor(4.0f);
		}
		else
		{
			String hm = "hm_default";
			String tx = "woodland2lt";
			String dtx = "detail";
			terrainSystem = new TerrainSystem(hm, tx, dtx);
			terrainSystem.setHeightScale(2.0f);
		}	
		
		if (Shared.playerOptions.graphicDetail.getValue() == Shared.GRAPHIC_DETAIL_HIGH)
		{
			terrainSystem.setTriangleSize(200);
		}
		else if (Shared.playerOptions.graphicDetail.getValue() == Shared.GRAPHIC_DETAIL_MEDIUM)
		{
			terrainSystem.setTriangleSize(400);
		}
		else
		{
			terrainSystem.setTriangleSize(800);
		}
		
		return terrainSystem;
	}
	
	/**
	 * Returns a new TerrainInfo whose position keeps the caller's x and z. If no patch or
	 * heightmap exists yet, y stays at Float.MIN_VALUE. Otherwise a copy of the position is folded
	 * onto the patch, the patch fills in ti, and the original x and z are written back.
	 */
	public TerrainInfo height(Vector3f position) 
	{
		TerrainInfo ti = new TerrainInfo();
		ti.getPosition().set(position);
		ti.getPosition().y = Float.MIN_VALUE;
		
		Vector3f virtualPosition = new Vector3f(position);
		
		if (terrainPatch != null 
			&& terrainPatch.getHeightmap() != null) 
		{
			// With patchSize 8000 the half is 4000, so x = -4100 becomes 4000 and x = 4100 becomes
			// -4000, while values inside [-4000, 4000] are kept. Each axis jumps straight to the
			// far edge rather than wrapping by a modulo.
			if (virtualPosition.x < -terrainPatch.patchSize / 2)
				virtualPosition.x = terrainPatch.patchSize / 2;
			if (virtualPosition.x > terrainPatch.patchSize / 2)
				virtualPosition.x = -terrainPatch.patchSize / 2;
			if (virtualPosition.z < -terrainPatch.patchSize / 2)
				virtualPosition.z = terrainPatch.patchSize / 2;
			if (virtualPosition.z > terrainPatch.patchSize / 2)
				virtualPosition.z = -terrainPatch.patchSize / 2;

			// The patch reads its lookup point from ti, so the folded position has to be stored
			// before the call.
			ti.getPosition().set(virtualPosition);
			terrainPatch.height(ti);
			
			// Callers get back their own unfolded x and z, not the folded lookup point.
			ti.getPosition().x = position.x;
			ti.getPosition().z = position.z;
		}

		return ti;
	}

	/**
	 * Folds both end points onto the patch the same way height does, then asks the patch. If there
	 * is no patch or heightmap yet, it reports no line of sight.
	 */
	public boolean lineOfSight(Vector3f from, Vector3f to) 
	{
		Vector3f virtualFrom = new Vector3f(from);
		Vector3f virtualTo = new Vector3f(to);
		boolean lineOfSight;
		
		if (terrainPatch != null 
			&& terrainPatch.getHeightmap() != null) 
		{
			if (virtualFrom.x < -terrainPatch.patchSize / 2)
				virtualFrom.x = terrainPatch.patchSize / 2;
			if (virtualFrom.x > terrainPatch.patchSize / 2)
				virtualFrom.x = -terrainPatch.patchSize / 2;
			if (virtualFrom.z < -terrainPatch.patchSize / 2)
				virtualFrom.z = terrainPatch.patchSize / 2;
			if (virtualFrom.z > terrainPatch.patchSize / 2)
				virtualFrom.z = -terrainPatch.patchSize / 2;
			if (virtualTo.x < -terrainPatch.patchSize / 2)
				virtualTo.x = terrainPatch.patchSize / 2;
			if (virtualTo.x > terrainPatch.patchSize / 2)
				virtualTo.x = -terrainPatch.patchSize / 2;
			if (virtualTo.z < -terrainPatch.patchSize / 2)
				virtualTo.z = terrainPatch.patchSize / 2;
			if (virtualTo.z > terrainPatch.patchSize / 2)
				virtualTo.z = -terrainPatch.patchSize / 2;
			
			lineOfSight = terrainPatch.lineOfSight(virtualFrom, virtualTo);
		}
		else
		{
			lineOfSight = false;
		}
		
		return lineOfSight;
	}
	
	/**
	 * Returns the size in the X coordinate for the terrain.
	 * @return
	 */
	public float getTileSizeX() 
	{
		// Half of patchSize, which is the distance from the origin to the edge where positions
		// fold. If called before the first draw, terrainPatch is null and this throws
		// NullPointerException.
		return terrainPatch.patchSize / 2;
	}
	
	/**
	 * Returns the size in the Z coordinate for the terrain.
	 * @return
	 */
	public float getTileSizeZ() 
	{
		return terrainPatch.patchSize / 2;
	}
	
	/**
	 * Writes directly into the aircraft's position, moving it to the opposite edge on each axis it
	 * has crossed, and returns true if any axis moved. Without a patch it changes nothing and
	 * returns false.
	 */
	public boolean tilePosition(Aircraft aircraft)
	{
		boolean tiled = false;
		if (terrainPatch != null) 
		{
			if (aircraft.getPosition().x < -terrainPatch.patchSize / 2) 
			{
				aircraft.getPosition().x = terrainPatch.patchSize / 2;
				tiled = true;
			}
			if (aircraft.getPosition().x > terrainPatch.patchSize / 2)
			{
				aircraft.getPosition().x = -terrainPatch.patchSize / 2;
				tiled = true;
			}
			if (aircraft.getPosition().z < -terrainPatch.patchSize / 2)
			{
				aircraft.getPosition().z = terrainPatch.patchSize / 2;
				tiled = true;
			}
			if (aircraft.getPosition().z > terrainPatch.patchSize / 2)
			{
				aircraft.getPosition().z = -terrainPatch.patchSize / 2;
				tiled = true;
			}
		}
		
		return tiled;
	}
	
	/**
	 * Number of cells drawn by the most recent draw call, from 0 to 9.
	 */
	int drawPatches = 0;
	
	public void draw(GL10 gl) 
	{
		// Creation happens on the render path using the keys and values held at that moment, so
		// setters called afterwards never reach the patch.
		if (terrainPatch == null) 
		{
			// Create the terrain patch that is drawn repeatedly around the center.
			terrainPatch = new TerrainPatch();
			terrainPatch.setHeightmapResourceKey(heightmapResourceKey);
			terrainPatch.setTextureKey(textureResourceKey);
			terrainPatch.setDetailTextureResourceKey(detailTextureResourceKey);
			
			// With an edge of 8000, the neighbour cells below sit 8000 units apart and positions
			// fold at ±4000.
			terrainPatch.setPatchSize(8000);
			
			terrainPatch.setTriangleSize(triangleSize);
			terrainPatch.setHeightScale(heightScale);
			
			terrainPatch.setTextureTileFactor(textureTileFactor);
			terrainPatch.setDetailTextureTileFactor(detailTextureTileFactor);
			terrainPatch.setMultitexture(true);
			
			if (Shared.playerOptions.graphicDetail.getValue() == Shared.GRAPHIC_DETAIL_LOW)
			{
				terrainPatch.setMultitexture(false);
			}
		}
		
		Camera camera = Shared.getCurrentScene().getCamera();

		// The culling sphere is centred half the far distance along the view direction, with
		// radius far/2, so it spans from the camera out to the far distance. For far = 10000, the
		// centre is 5000 ahead and the radius is 5000.
		Vector3f cameraFront = Vector3f.sub(camera.getTarget(), camera.getPosition(), null);
		cameraFront.normalise();
		cameraFront.scale(camera.far / 2);
		
		Vector3f cameraFarPos = Vector3f.add(camera.getPosition(), cameraFront, null);
		
		BoundingSphere cameraSphere = new BoundingSphere();
		cameraSphere.position = cameraFarPos;
		cameraSphere.radius = camera.far / 2;
		
		// Reset on every draw so that getDrawPatches reports the current frame only.
		drawPatches = 0;
		
		// The single patch object is moved before each test. getBoundingSphere copies the current
		// position, so each intersect checks the cell that was just set; y is left unchanged.
		terrainPatch.getPosition().x = 0;
		terrainPatch.getPosition().z = 0;
		if (terrainPatch.getBoundingSphere().intersect(cameraSphere))
		{
			drawPatches++;
			terrainPatch.draw(gl);
		}
	
		// Low detail draws only the centre cell. Other levels also test the eight neighbours,
		// covering a 24000 by 24000 block around the origin.
		if (Shared.playerOptions.graphicDetail.getValue() != Shared.GRAPHIC_DETAIL_LOW) 
		{
			// Left, Top
			terrainPatch.getPosition().x = -terrainPatch.patchSize;
			terrainPatch.getPosition().z = -terrainPatch.patchSize;
			if (terrainPatch.getBoundingSphere().intersect(cameraSphere))
			{
				drawPatches++;
				terrainPatch.draw(gl);
			}
			
			// Middle, Top
			terrainPatch.getPosition().x = 0;
			terrainPatch.getPosition().z = -terrainPatch.patchSize;
			if (terrainPatch.getBoundingSphere().intersect(cameraSphere))
			{
				drawPatches++;
				terrainPatch.draw(gl);
			}
			
			// Right, Top
			terrainPatch.getPosition().x = terrainPatch.patchSize;
			terrainPatch.getPosition().z = -terrainPatch.patchSize;
			if (terrainPatch.getBoundingSphere().intersect(cameraSphere))
			{
				drawPatches++;
				terrainPatch.draw(gl);
			}
			
			// Left, Middle
			terrainPatch.getPosition().x = -terrainPatch.patchSize;
			terrainPatch.getPosition().z = 0;
			if (terrainPatch.getBoundingSphere().intersect(cameraSphere))
			{
				drawPatches++;
				terrainPatch.draw(gl);
			}
			
			// Right, Middle
			terrainPatch.getPosition().x = terrainPatch.patchSize;
			terrainPatch.getPosition().z = 0;
			if (terrainPatch.getBoundingSphere().intersect(cameraSphere))
			{
				drawPatches++;
				terrainPatch.draw(gl);
			}
			
			// Left, Bottom
			terrainPatch.getPosition().x = -terrainPatch.patchSize;
			terrainPatch.getPosition().z = terrainPatch.patchSize;
			if (terrainPatch.getBoundingSphere().intersect(cameraSphere))
			{
				drawPatches++;
				terrainPatch.draw(gl);
			}
			
			// Middle, Bottom
			terrainPatch.getPosition().x = 0;
			terrainPatch.getPosition().z = terrainPatch.patchSize;
			if (terrainPatch.getBoundingSphere().intersect(cameraSphere))
			{
				drawPatches++;
				terrainPatch.draw(gl);
			}
			
			// Right, Bottom
			terrainPatch.getPosition().x = terrainPatch.patchSize;
			terrainPatch.getPosition().z = terrainPatch.patchSize;
			if (terrainPatch.getBoundingSphere().intersect(cameraSphere))
			{
				drawPatches++;
				terrainPatch.draw(gl);
			}
		}

	}

	public float getTriangleSize() 
	{
		return triangleSize;
	}

	/**
	 * Only takes effect on the patch if called before the first draw.
	 */
	public void setTriangleSize(float triangleSize) 
	{
		this.triangleSize = triangleSize;
	}

	public float getHeightScale() 
	{
		return heightScale;
	}

	public void setHeightScale(float heightScale) 
	{
		this.heightScale = heightScale;
	}

	public float getTextureTileFactor() 
	{
		return textureTileFactor;
	}

	public void setTextureTileFactor(float textureTileFactor) 
	{
		this.textureTileFactor = textureTileFactor;
	}

	public float getDetailTextureTileFactor() 
	{
		return detailTextureTileFactor;
	}

	public void setDetailTextureTileFactor(float detailTextureTileFactor) 
	{
		this.detailTextureTileFactor = detailTextureTileFactor;
	}

	public int getDrawPatches() 
	{
		return drawPatches;
	}
	
}
