/*
 * Lays out a row of menus along the top edge of the screen and routes touches to them. A "<"
 * button hides the row and a ">" button shows it again. init creates both buttons once. pack
 * places each menu's head to the right of the previous one and lets each menu lay out its own
 * items. draw and onTouchEvent act only while the menu is active, and touch coordinates are
 * flipped to GL coordinates before hit-testing.
 */
package com.jaltalin.fw.graphic.gui;

import android.view.MotionEvent;

import com.jaltalin.fw.game.Scene;
import com.jaltalin.fw.game.Shared;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class MainMenu
{
	Button buttonShow;
	Button buttonHide;
	Scene scene;
	boolean visible = true;
	boolean active = true;

	private ArrayList<Menu> menus = new ArrayList<Menu>();
	/**
	 * Set by the first MOVE of a gesture, which is turned into a DOWN so that dragging onto a
	 * button selects it. Later moves are ignored until an UP clears the flag.
	 */
	boolean moveFilter = false;

	public MainMenu(final GL10 gl)
	{
		// Creates the show and hide buttons; menus are added and laid out later through add and
		// pack.
		init(gl);
	}

	public void add(Menu menu)
	{
		menus.add(menu);
	}

	public boolean isOpen()
	{
		for (int i = 0; i < menus.size(); i++)
		{
			if (menus.get(i).isOpen())
			{
				return true;
			}
		}
		
		return false;
	}

	public void pack(final Scene scene)
	{
		// Call after all menus are added. The first head's left edge sits at x 0 and each next
		// head touches the previous one; for example, half-widths 50 and 40 give x 50 and 140.
		// Every head's top touches the top edge of the screen.
		this.scene = scene;

		for (int i = 0; i < menus.size(); i++)
		{
			final Button headButton = menus.get(i).getHead();
			
			if (i > 0)
			{
				final Button prevHeadButton = menus.get(i-1).getHead();
				headButton.getPosition().x = prevHeadButton.getPosition().x + prevHeadButton.getScale().x + headButton.getScale().x;
			}
			else
			{
				headButton.getPosition().x = headButton.getScale().x;
			}

			headButton.getPosition().y = Shared.height - headButton.getScale().y;

			menus.get(i).pack(scene);
		}
	}

	public void draw(final GL10 gl)
	{
		if (active == true)
		{
			if (!visible)
			{
				buttonShow.draw(gl);
			}
			else
			{
				// position the hide button
				final Button headButton = menus.get(menus.size()-1).getHead();
				// Recomputed each frame from the last head, so this needs at least one menu.
				buttonHide.getPosition().x = headButton.getPosition().x + headButton.getScale().x + buttonHide.getScale().x;
				
				buttonHide.draw(gl);

				for (int i = 0; i < menus.size(); i++)
				{
					menus.get(i).draw(gl);
				}
			}
		}
	}

	public boolean onTouchEvent(final MotionEvent event)
	{
		boolean result = false;

		if (event.getAction() == MotionEvent.ACTION_UP)
		{
			// Any UP ends the gesture, so the next MOVE is again turned into a DOWN.
			moveFilter = false;
		}

		if (moveFilter == false && event.getAction() == MotionEvent.ACTION_MOVE)
		{
			// Changes the caller's event object itself, so later handlers see a DOWN.
			event.setAction(MotionEvent.ACTION_DOWN);
			moveFilter = true;
		}

		if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP)
		{
			// While inactive nothing is consumed, not even the show and hide buttons.
			if (!active) return false;

			float x = event.getX();
			float y = Shared.height - event.getY();

			buttonShow.setSelected(false);
			buttonHide.setSelected(false);

			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				// The show button reacts only while the row is hidden.
				if (!visible && buttonShow.intersect(x, y))
				{
					buttonShow.setSelected(true);
					return true;
				}

				if (buttonHide.intersect(x, y))
				{
					buttonHide.setSelected(true);
					return true;
				}
			}

			if (event.getAction() == MotionEvent.ACTION_UP)
			{
				if (!visible && buttonShow.intersect(x, y))
				{
					visible = true;
					return true;
				}

				if (buttonHide != null && buttonHide.intersect(x, y))
				{
					visible = false;
					return true;
				}
			}

			// A hidden row's menus are not drawn, so they take no touch.
			if (!visible) return false;

			//
			// At this point we know this is of interest
			//
			result = false;
			// Every menu sees the event, and any menu that does not consume it is closed, so
			// touching one menu closes the others.
			for (int i = 0; i < menus.size(); i++)
			{
				if (menus.get(i).onTouchEvent(event))
				{
					result = true;
				}
				else
				{
					menus.get(i).setOpen(false);
				}
			}
		}

		return result;
	}

	void init(final GL10 gl)
	{
		// Creates each button only if it is missing, so repeat calls keep the existing ones.
		if (buttonShow == null)
		{
			buttonShow = new TextButton(gl, Shared.buttonSkin, ">");
			// Makes the button square by setting its width half-extent to its height half-extent.
			buttonShow.getScale().x = buttonShow.getScale().y;

			buttonShow.getPosition().x = buttonShow.getScale().x;
			buttonShow.getPosition().y = Shared.height - buttonShow.getScale().y;
		}

		if (buttonHide == null)
		{
			buttonHide = new TextButton(gl, Shared.buttonSkin, "<");
			buttonHide.getScale().x = buttonHide.getScale().y;

			buttonHide.getPosition().x = buttonHide.getScale().x;
			buttonHide.getPosition().y = Shared.height - buttonShow.getScale().y;
		}
	}
	
	public boolean isActive()
	{
		return active;
	}

	public void setActive(final boolean active)
	{
		this.active = active;
	}
}
