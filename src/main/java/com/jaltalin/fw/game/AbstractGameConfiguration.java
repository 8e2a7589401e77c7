/*
 * Base type whose subclasses report a configuration version string.
 */
package com.jaltalin.fw.game;

public abstract class AbstractGameConfiguration {
	public abstract String getVersion();
}
