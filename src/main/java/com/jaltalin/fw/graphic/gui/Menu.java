/*
 * The contract MainMenu relies on for each menu in its row: layout, drawing, touch handling, open
 * state, and a head button that MainMenu positions along the top edge.
 */
package com.jaltalin.fw.graphic.gui;

import android.view.MotionEvent;

import com.jaltalin.fw.game.Scene;

import javax.microedition.khronos.opengles.GL10;

public interface Menu
{
	public void init(final GL10 gl);
	public void pack(final Scene scene);
	public void draw(final GL10 gl);
	public boolean onTouchEvent(final MotionEvent event);
	public boolean isOpen();
	public void setOpen(boolean open);
	public Button getHead();
}
