package com.jaltalin.fw.game.terrain;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.jaltalin.fw.game.Shared;
import com.jaltalin.fw.graphic.Graphic;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.opengles.GL10;

import org.lwjgl.util.vector.Vector3f;

/**
 * Square terrain patch centred on its origin, built from the red channel of a heightmap bitmap as
 * one triangle strip per row of cells along z.
 */
public class TerrainPatch extends Graphic {
	boolean tile = true;

	String heightmapResourceKey = "";
	Bitmap heightmap = null;

	boolean multitexture = false;
	String detailTextureResourceKey = "";
	
	float patchSize = 8000.0f;
	float triangleSize = 400.0f;
	float heightScale = 3.0f;
	
	float textureTileFactor = 1.0f;
	float detailTextureTileFactor = 64.0f;

	CopyOnWriteArrayList<TriangleStrip> strips = new CopyOnWriteArrayList<>();

	/**
	 * The bounding radius starts at the full patch size; setPatchSize replaces it with half the
	 * diagonal.
	 */
	TerrainPatch() {
		this.rotate = false;
		this.light = false;
		this.boundingSphere.radius = this.patchSize;
	}

	public void draw(GL10 gl) {
		// The heightmap is decoded and the strips built on the first draw. If this throws, the
		// error is only printed and drawing goes on with whatever strips exist; a heightmap still
		// null is retried next frame.
		if (this.heightmap == null) {
			try {
				InputStream is = Shared.resourceLookupDrawable(this.heightmapResourceKey);
				this.heightmap = BitmapFactory.decodeStream(is);
				is.close();
				this.load();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (this.rotate) {
			this.prepareRotationBuffer();
		}

		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, Shared.getTexture(gl, textureKey));
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);

		if (this.blend) {
			gl.glEnable(GL10.GL_BLEND);
		} else {
			gl.glDisable(GL10.GL_BLEND);
		}

		if (this.light) {
			gl.glEnable(GL10.GL_LIGHTING);
		} else {
			gl.glDisable(GL10.GL_LIGHTING);
		}

		if (this.fog) {
			gl.glEnable(GL10.GL_FOG);
		} else {
			gl.glDisable(GL10.GL_FOG);
		}

		// Translate by position minus rotationOffset, rotate, then add the offset back, so the
		// rotation pivots about rotationOffset.
		gl.glPushMatrix();
		gl.glTranslatef(position.x - rotationOffset.x, position.y - rotationOffset.y, position.z - rotationOffset.z);
		if (this.rotate) {
			gl.glMultMatrixf(this.rotationBuffer);
		}
		gl.glTranslatef(rotationOffset.x, rotationOffset.y, rotationOffset.z);
		gl.glScalef(this.scale.x, this.scale.y, this.scale.z);

		// With a detail pass, the base pass writes its colour unblended so only the detail pass
		// blends onto it.
		if (this.multitexture) {
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ZERO);
		} else {
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		}
		gl.glColor4f(color.x, color.y, color.z, color.w);

		int i;
		for (i = 0; i < this.strips.size(); i++) {
			TriangleStrip ts = this.strips.get(i);
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, ts.vertexBuffer);
			gl.glNormalPointer(GL10.GL_FLOAT, 0, ts.normalBuffer);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, ts.textureBuffer);
			// Three floats per vertex; 21 columns give 42 vertices from 126 floats.
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, ts.vertices.length / 3);
		}

		if (this.multitexture) {
			// The far value is restored after the detail pass, so the change lasts only for these
			// draws.
			float oldfar = Shared.getCurrentScene().getCamera().far;
			Shared.getCurrentScene().getCamera().far = 100.0f;
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, Shared.getTexture(gl, this.detailTextureResourceKey));
			gl.glColor4f(0.5f, 0.5f, 0.5f, 0.2f);
			for (i = 0; i < this.strips.size(); i++) {
				TriangleStrip ts = this.strips.get(i);
				gl.glVertexPointer(3, GL10.GL_FLOAT, 0, ts.vertexBuffer);
				gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, ts.textureBufferD);
				gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, ts.vertices.length / 3);
			}
			Shared.getCurrentScene().getCamera().far = oldfar;
		}

		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
		gl.glPopMatrix();
	}

	/**
	 * Nearest-pixel height, no interpolation. Width is used for both axes, so the bitmap is taken
	 * as square. With a 257-pixel bitmap and patchSize 8000: k = 0.032 and m = 128, so x = -4000
	 * maps to pixel 0, x = 0 to 128 and x = 4000 to 256. Indices past the right edge wrap once;
	 * positions below -patchSize/2 give a negative index and getPixel throws.
	 */
	float approxHeight(Vector3f pos) {
		float x, z, y, ly;
		float k,bmsize,lx,lz,m,f;
		x = pos.x;
		z = pos.z;
		f = this.patchSize/2;
		bmsize = this.heightmap.getWidth()-1;
		// bitmap pixels per world unit
		k = bmsize / this.patchSize;
		m = bmsize  - ((this.patchSize * k) / 2);
		// world position mapped to bitmap coordinates
		lx = (int) (k * x + m);
		lz = (int) (k * z + m);
		if (lx > bmsize) {
			lx -= bmsize + 1;
		}
		if (lz > bmsize) {
			lz -= bmsize + 1;
		}
		//ly = red
		ly = Color.red(this.heightmap.getPixel((int) lx, (int) lz));
		//res = height * red
		y = this.heightScale * ly;
		return y;		
	}

	/**
	 * True when closer than triangleSize. Otherwise ground height is sampled in quarter-distance
	 * steps, and any rise between consecutive samples counts as blocked; the y of from and to is
	 * not used.
	 */
	boolean lineOfSight(Vector3f from, Vector3f to)
	{
		boolean res;
		res = true;
		
		Vector3f dir = Vector3f.sub(to, from, null);
		float dist = dir.length();
		
		if (dist < this.triangleSize)
		{
			return res;
		}
		
		dir.normalise(); dir.scale(dist / 4.0f); // divide into 4 parts
		
		Vector3f tp = new Vector3f(from); // tp stands for tracepoint
		
		boolean next = true;
		int iter = 0;
		float y;
		
		y = approxHeight(from);
		while (next)
		{
			if (iter++ > 3) break; // max 4 steps, the last at the target
			Vector3f.add(tp, dir, tp);
			float ny = approxHeight(tp);
			if (ny > y)
			{
				// a hill on the line of sight
				res = false;
				break;
			}
			y = ny;
		}		
		
		return res;
	}

	/*
	 * Map the given x,z coordinates to the corresponding height on the current triangle.
	 * The resulting height is scaled by heightScale and stored, together with the
	 * triangle normal, in the given TerrainInfo.
	 * 
	 * The location is relative to the terrains origin and it is NOT
	 * kept track of any possible rotations applied to the terrain.
	 * 
	 * y
	 * ^ z (depth)
	 * |/
	 * 0-->x (width)
	 */	
	float height(TerrainInfo ti) {	
		float xl; //left
		float xr; //right
		float zu; //upper part
		float zl; //lower part
		float f; // patchSize/2
		float k; // bitmap pixels per world unit
		float m; // offset into the bitmap
		float bmsize; // bitmap size
		float x = ti.getPosition().x;
		float z = ti.getPosition().z;
		// left, right, upper, lower lines (not the triangle edges)
		float ulx; // upper left x
		float ulz; // upper left z
		float lrx; // lower right x (note: UL and LR do not span the triangles, they only span the containing square)
		float lrz; // lower right z
		// bitmap colour points corresponding to xl, xr, zu, zl
		float uly=0; // upper left y bitmap color
		float lly=0; // lower left y bitmap color
		float ury=0; // upper right y bitmap color
		float lry=0; // lower right y bitmap colour
		float my;    // middle y
		float y;     // resulting y position
	
		f = this.patchSize/2;
		bmsize = this.heightmap.getWidth()-1;
		
		// Mapped coordinate, used for positioning in sample image coordinate system (bitmap coordinates) 
		k = bmsize / this.patchSize;
		m = bmsize  - k * this.patchSize / 2;
			
		// Approximate to the left x position
		// We know the triangles are separated by the triangleSize and that they are neatly spanning the patchSize block
		//
		// xmod will tell how far away from the left square
		// xl will be the x position for the (square) points on the left side
		if (Math.abs(x) > this.triangleSize)
		{
			float xmod = x % this.triangleSize;
			xl = x - xmod;
			if (xl < 0 && xmod != 0)
			{
				xl -= this.triangleSize;
			} 
		} else { 
			// x is between -triangleSize and triangleSize 
			if (x < 0)
			{
				xl = -this.triangleSize;
			} else { 
				xl = 0;
			}
		}
		// this is the right x
		xr = xl + this.triangleSize; 
		
		// Approximate to the upper z position
		// zmod will tell how far away from the upper square
		// zu will be the z position for the (square) positions in the upper part
		if (Math.abs(z) > this.triangleSize)
		{
			float zmod = (z % this.triangleSize);
			zu = z - zmod;
			if (zu < 0 && zmod != 0)
			{
				zu -= this.triangleSize;
			} 
		} else { 
			// z is between -triangleSize and triangleSize
			if (z < 0)
			{
				zu = -this.triangleSize;
			} else {
				zu = 0;
			}
		}
		// this is the lower z
		zl = zu + this.triangleSize;

		// Map to bitmap x,z positions
		ulx = (int) (k * xl + m);
		ulz = (int) (k * zu + m);
		lrx = (int) (k * xr  + m);
		lrz = (int) (k * zl  + m);

		// wrap around past the bitmap edge
		if (lrx > bmsize)
		{
			lrx -= bmsize + 1;
		} 
		if (lrz > bmsize)
		{
			lrz -= bmsize + 1;
		}
		
		// If a pixel read throws, the corners not yet read stay 0 and the height is still computed
		// from them.
		try
		{
			uly = Color.red(this.heightmap.getPixel((int) ulx, (int) ulz));			
			ury = Color.red(this.heightmap.getPixel((int) lrx, (int) ulz));			
			lly = Color.red(this.heightmap.getPixel((int) ulx, (int) lrz));			
			lry = Color.red(this.heightmap.getPixel((int) lrx, (int) lrz));			
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Find the triangle of the square that contains the position; the square is divided along
		// the diagonal from the upper left to the lower right corner.
		my = (uly + lry) / 2;     // y middle of the dividing diagonal
		
		// A position nearer the upper right corner lies in triangle UL, UR, LR; otherwise, ties
		// included, in UL, LL, LR. "Upper" is the smaller z.
		boolean lower = true;
		
		float distu = (float) Math.sqrt(Math.pow(xr - x, 2) + Math.pow(z - zu, 2)); // distance from upper right corner
		float distl = (float) Math.sqrt(Math.pow(x - xl, 2) + Math.pow(zl - z, 2)); // distance from lower left corner
		if (distu < distl)
		{
			lower = false;
		}

		// The corner outside the triangle becomes UL + LR minus the opposite corner, which makes
		// all four corners coplanar, so the bilinear blend below yields the triangle's plane.
		// Example: uly 10, lry 20, lly 30 gives ury 0.
		if (lower)
		{
			// in lower triangle
			float diff = lly - my;
			ury = my - diff;
			Vector3f v1 = new Vector3f(0.0f, (uly - lly) * this.heightScale, -this.triangleSize);
			Vector3f v2 = new Vector3f(this.triangleSize, (lry - lly) * this.heightScale, 0.0f);
			v1.normalise();
			v2.normalise();
			// This operand order gives the normal a positive y component, so it points up.
			ti.getNormal().set(Vector3f.cross(v2, v1, null));
			ti.getNormal().normalise();
			ti.setDebug("LowTri");
		} else {
			// in upper triangle
			float diff = ury - my;
			lly = my - diff;
			Vector3f v1 = new Vector3f(-this.triangleSize, (uly - ury) * this.heightScale, 0.0f);
			Vector3f v2 = new Vector3f(0, (lry - ury) * this.heightScale, this.triangleSize);			
			v1.normalise();
			v2.normalise();
			// Order reversed relative to the lower triangle, keeping the normal's y positive.
			ti.getNormal().set(Vector3f.cross(v1, v2, null));
			ti.getNormal().normalise();
			ti.setDebug("HighTri");
		}
		
		// Interpolate the height
		// (1) interpolate along the x axis to find y-upper and y-lower
		// (2) interpolate along the z axis to find the y position on the final square triangle
		
		float yu = (xr - x) * uly/this.triangleSize + (x - xl) * ury/this.triangleSize; // y upper
		float yl = (xr - x) * lly/this.triangleSize + (x - xl) * lry/this.triangleSize; // y lower
		y = (zl - z) * yu/this.triangleSize + (z - zu) * yl/this.triangleSize;

		// Heights are interpolated in raw red values (0 to 255) and scaled once here; the normals
		// scale the height differences the same way.
		y = y * this.heightScale;
	
		// Only y is overwritten, so one TerrainInfo can be reused for successive queries, as load
		// does.
		ti.getPosition().y = y;
		
		return y;
	}

	/**
	 * One strip per row from z = -patchSize/2 up; each strip alternates the vertex at z +
	 * triangleSize and at z for every x from -patchSize/2 to patchSize/2 inclusive. Defaults give
	 * 20 strips of 21 columns. Rows rely on patchSize being a multiple of triangleSize, with float
	 * steps summing exactly.
	 */
	void load() {
		TerrainInfo ti = new TerrainInfo();
		float half = this.patchSize/2;
		float lastStripValue = half - this.triangleSize;
		for (float tz = -half; tz < half; tz += this.triangleSize) {			
			TriangleStrip ts = new TriangleStrip();
			boolean lastStrip = false;
			if (tz >= lastStripValue)
			{
				lastStrip = true;
			}
			for (float tx = -half; tx <= half; tx += this.triangleSize) {
				ti.getPosition().x = tx; ti.getPosition().z = this.triangleSize + tz;
				float h = this.height(ti);
				// With tiling, the far edge of the last row takes the heights of the z =
				// -patchSize/2 edge, so opposite edges match when patches sit side by side.
				if (lastStrip && this.tile)
				{
					ti.getPosition().x = tx; ti.getPosition().z = -half;
					h = this.height(ti);
				}
				ts.alv.add(tx);
				ts.alv.add(h);
				ts.alv.add(this.triangleSize + tz);
				ts.aln.add(0.0f);
				ts.aln.add(1.0f);
				ts.aln.add(0.0f);
				// Texture coordinates run 0 to 1 across the patch; generate multiplies them by the
				// tile factors.
				ts.alt.add((tx + half) / this.patchSize);
				ts.alt.add((this.triangleSize + tz + half) / this.patchSize);
				ts.altd.add((tx + half) / this.patchSize);
				ts.altd.add((this.triangleSize + tz + half) / this.patchSize);
				
				ti.getPosition().x = tx; ti.getPosition().z = tz;
				h = this.height(ti);
				
				ts.alv.add(tx);
				ts.alv.add(h);
				ts.alv.add(tz);
				ts.aln.add(0.0f);
				ts.aln.add(1.0f);
				ts.aln.add(0.0f);
				ts.alt.add((tx + half) / this.patchSize);
				ts.alt.add((tz + half) / this.patchSize);
				ts.altd.add((tx + half) / this.patchSize);
				ts.altd.add((tz + half) / this.patchSize);
			}
			if (this.tile)
			{
				// With tiling, the last column's two heights (floats size-5 and size-2) are copied
				// from the first column's (floats 1 and 4), matching the x edges the same way.
				ts.alv.set(ts.alv.size() - 2, new Float(ts.alv.get(4)));
				ts.alv.set(ts.alv.size() - 5, new Float(ts.alv.get(1)));
			}
			ts.generate(this.textureTileFactor, this.detailTextureTileFactor);
			this.strips.add(ts);
			// Rows are appended one at a time to a copy-on-write list, so readers can iterate the
			// strips while rows are still being added.
			try {
				Thread.sleep(1L); // allow other threads to have a go ...
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * One row of the patch: floats are gathered in lists, then generate copies them into arrays
	 * and direct native-order buffers for the GL pointer calls.
	 */
	class TriangleStrip {
		ArrayList<Float> alv = new ArrayList<Float>();
		ArrayList<Float> aln = new ArrayList<Float>();
		ArrayList<Float> alt = new ArrayList<Float>();
		ArrayList<Float> altd = new ArrayList<Float>();
		float[] vertices;
		float[] normals;
		float[] texture;
		float[] textured;
		FloatBuffer vertexBuffer;
		FloatBuffer normalBuffer;
		FloatBuffer textureBuffer;
		FloatBuffer textureBufferD;

		void generate(float tf, float dtf) {
			vertices = new float[alv.size()];
			normals = new float[aln.size()];
			texture = new float[alt.size()];
			textured = new float[altd.size()];
			int i;
			// Normals are indexed by the vertex count; both lists get three floats per vertex, so
			// the lengths match.
			for (i = 0; i < alv.size(); i++) {
				Float f = alv.get(i);
				vertices[i] = f.floatValue();
				f = aln.get(i);
				normals[i] = f.floatValue();
			}
			// Both texture lists get two floats per vertex.
			for (i = 0; i < alt.size(); i++) {
				Float f = alt.get(i);
				texture[i] = f.floatValue() * tf;
				f = altd.get(i);
				textured[i] = f.floatValue() * dtf;
			}
			ByteBuffer byteBuf = ByteBuffer.allocateDirect(vertices.length * 4);
			byteBuf.order(ByteOrder.nativeOrder());
			vertexBuffer = byteBuf.asFloatBuffer();
			vertexBuffer.put(vertices);
			vertexBuffer.position(0);
			byteBuf = ByteBuffer.allocateDirect(texture.length * 4);
			byteBuf.order(ByteOrder.nativeOrder());
			textureBuffer = byteBuf.asFloatBuffer();
			textureBuffer.put(texture);
			textureBuffer.position(0);
			byteBuf = ByteBuffer.allocateDirect(texture.length * 4);
			byteBuf.order(ByteOrder.nativeOrder());
			textureBufferD = byteBuf.asFloatBuffer();
			textureBufferD.put(textured);
			textureBufferD.position(0);
			byteBuf = ByteBuffer.allocateDirect(normals.length * 4);
			byteBuf.order(ByteOrder.nativeOrder());
			normalBuffer = byteBuf.asFloatBuffer();
			normalBuffer.put(normals);
			normalBuffer.position(0);
		}
	}

	public Bitmap getHeightmap() {
		return heightmap;
	}

	public boolean isTile() {
		return tile;
	}

	public void setTile(boolean tile) {
		this.tile = tile;
	}

	public String getHeightmapResourceKey() {
		return heightmapResourceKey;
	}

	public void setHeightmapResourceKey(String heightmapResourceKey) {
		this.heightmapResourceKey = heightmapResourceKey;
	}

	public float getPatchSize() {
		return patchSize;
	}

	public void setPatchSize(float patchSize) {
		this.patchSize = patchSize;
		// Half the diagonal: 8000 gives about 5657.
		this.boundingSphere.radius = (float) Math.sqrt(patchSize * patchSize * 2.0f) / 2.0f;
	}

	public float getTriangleSize() {
		return triangleSize;
	}

	/**
	 * Strips are built once, on the first draw; changing this afterwards does not rebuild them.
	 */
	public void setTriangleSize(float triangleSize) {
		this.triangleSize = triangleSize;
	}

	public float getHeightScale() {
		return heightScale;
	}

	/**
	 * approxHeight and lineOfSight read this live; built strips keep the value used during load.
	 */
	public void setHeightScale(float heightScale) {
		this.heightScale = heightScale;
	}

	public boolean isMultitexture() {
		return multitexture;
	}

	public void setMultitexture(boolean multitexture) {
		this.multitexture = multitexture;
	}

	public String getDetailTextureResourceKey() {
		return detailTextureResourceKey;
	}

	public void setDetailTextureResourceKey(String detailTextureResourceKey) {
		this.detailTextureResourceKey = detailTextureResourceKey;
	}

	public float getTextureTileFactor() {
		return textureTileFactor;
	}

	public void setTextureTileFactor(float textureTileFactor) {
		this.textureTileFactor = textureTileFactor;
	}

	public float getDetailTextureTileFactor() {
		return detailTextureTileFactor;
	}

	public void setDetailTextureTileFactor(float detailTextureTileFactor) {
		this.detailTextureTileFactor = detailTextureTileFactor;
	}
}
