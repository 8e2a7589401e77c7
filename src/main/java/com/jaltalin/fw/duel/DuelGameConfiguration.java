/*
 * Supplies the version name Duel, which the Duel launcher copies into Shared.VERSION.
 */
package com.jaltalin.fw.duel;

import com.jaltalin.fw.game.AbstractGameConfiguration;

/**
 * The full "Duel" edition.
 */
public class DuelGameConfiguration extends AbstractGameConfiguration {
	@Override
	public String getVersion() {
		return "Duel";
	}
}
