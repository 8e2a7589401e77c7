/*
 * Checks TerrainSystem and TerrainPatch on their own, without starting the game. It covers the
 * triangle size chosen for each graphic detail level, line-of-sight checks across a hand-made
 * heightmap, and whether drawing a loaded patch gives each strip's draw call a normal buffer of
 * matching size.
 */
package com.jaltalin.fw.game.terrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.jaltalin.fw.game.Shared;
import com.jaltalin.fw.stub.StubGL10;

import java.nio.Buffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lwjgl.util.vector.Vector3f;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TerrainSystemTest {

	@Test
	public void triangleSizeFollowsGraphicDetail() {
		int[] detail = { Shared.GRAPHIC_DETAIL_LOW, Shared.GRAPHIC_DETAIL_MEDIUM, Shared.GRAPHIC_DETAIL_HIGH };
		float[] size = { 800, 400, 200 };
		for (int i = 0; i < detail.length; i++) {
			Shared.playerOptions.graphicDetail.setValue(detail[i]);
			// A new TerrainSystem is created after each detail change: low gives 800, medium 400,
			// high 200.
			assertEquals(size[i], TerrainSystem.create().getTriangleSize(), 0);
		}
	}

	@Test
	public void lineOfSightEndsAtTheTarget() {
		TerrainSystem terrain = TerrainSystem.create();
		// The patch and its heightmap are set by hand instead of being loaded by the game.
		terrain.terrainPatch = new TerrainPatch();
		// flat ground with a hill along z = 0 from x = 2250 (pixel 200 of 257) to the edge
		Bitmap heightmap = Bitmap.createBitmap(257, 257, Bitmap.Config.ARGB_8888);
		for (int x = 200; x < 257; x++) {
			heightmap.setPixel(x, 128, Color.RED);
		}
		terrain.terrainPatch.heightmap = heightmap;
		// The target at x = 2000 lies short of the hill at 2250, so the check must stop at the
		// target to report a clear view.
		assertTrue(terrain.lineOfSight(new Vector3f(0, 10, 0), new Vector3f(2000, 10, 0)));
		// A ray running toward -x, away from the hill, must also be clear.
		assertTrue(terrain.lineOfSight(new Vector3f(-2000, 10, 0), new Vector3f(-4000, 10, 0)));
	}

	@Test
	public void eachTerrainStripIsDrawnWithItsNormals() {
		TerrainPatch patch = new TerrainPatch();
		patch.heightmap = Bitmap.createBitmap(257, 257, Bitmap.Config.ARGB_8888);
		patch.load();
		// One-element arrays let the anonymous GL class record values that the test reads
		// afterwards.
		final Buffer[] normals = { null };
		final int[] drawn = { 0 };
		patch.draw(new StubGL10() {
			@Override
			public void glNormalPointer(int type, int stride, Buffer pointer) {
				normals[0] = pointer;
			}

			@Override
			public void glDrawArrays(int mode, int first, int count) {
				// A draw counts only when a normal buffer has been set and holds three values per
				// drawn vertex.
				if (normals[0] != null && normals[0].capacity() == count * 3) {
					drawn[0]++;
				}
			}
		});
		// The number of counted draws must equal the number of strips.
		assertEquals(patch.strips.size(), drawn[0]);
	}
}
