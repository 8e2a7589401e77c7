/*
 * Callbacks a Button sends before each draw, and on release while the button is enabled.
 */
package com.jaltalin.fw.graphic.gui;

public interface ButtonListener
{
	public void onReleased(final Button button);
	public void onDraw(final Button button);
}
