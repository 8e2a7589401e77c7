package com.jaltalin.fw.game.terrain;

import static org.junit.Assert.assertEquals;

import com.jaltalin.fw.game.Shared;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TerrainSystemTest {

	@Test
	public void triangleSizeFollowsGraphicDetail() {
		int[] detail = { Shared.GRAPHIC_DETAIL_LOW, Shared.GRAPHIC_DETAIL_MEDIUM, Shared.GRAPHIC_DETAIL_HIGH };
		float[] size = { 800, 400, 200 };
		for (int i = 0; i < detail.length; i++) {
			Shared.playerOptions.graphicDetail.setValue(detail[i]);
			assertEquals(size[i], TerrainSystem.create().getTriangleSize(), 0);
		}
	}
}
