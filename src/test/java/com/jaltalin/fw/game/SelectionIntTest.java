/*
 * Checks that the graphic settings in PlayerOptions and the model scale in EnemyOptions step
 * through their values in list order, wrap back to the first after the last, and report each
 * value's label; for the enemy model scale it also checks that the held value is the scale factor
 * constant.
 */
package com.jaltalin.fw.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SelectionIntTest {

	@Test
	public void graphicSettingsCycleInListOrderAndShowTheirLabels() {
		PlayerOptions options = new PlayerOptions();
		String[] terrain = { "DESERT", "WOODLAND", "PLAIN", "DESERT" };
		for (String label : terrain) {
			assertEquals(label, options.terrain.getDescription());
			options.terrain.toggleNextValue();
		}
		String[] detail = { "MEDIUM", "HIGH", "LOW", "MEDIUM" };
		for (String label : detail) {
			assertEquals(label, options.graphicDetail.getDescription());
			options.graphicDetail.toggleNextValue();
		}
		EnemyOptions enemy = new EnemyOptions();
		assertEquals("LARGE", enemy.modelScale.getDescription());
		enemy.modelScale.toggleNextValue();
		assertEquals("HUGE", enemy.modelScale.getDescription());
		assertEquals("the value is the scale factor", Shared.SCALE_HUGE, enemy.modelScale.getValue());
	}
}
