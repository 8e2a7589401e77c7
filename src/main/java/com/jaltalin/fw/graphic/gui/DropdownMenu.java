/*
 * A vertical drop-down menu whose first button is the head; pack stacks the remaining items below
 * it. When the menu is closed only the head is drawn. Touching down selects the button under the
 * finger. Lifting on the head toggles the menu, while lifting on an item fires it only if the menu
 * is open. stayOpen keeps the menu open through every release and every setOpen call.
 */
package com.jaltalin.fw.graphic.gui;

import android.view.MotionEvent;

import com.jaltalin.fw.game.Scene;
import com.jaltalin.fw.game.Shared;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class DropdownMenu implements Menu
{
	protected boolean autoSize = true;
	protected boolean open = false;
	protected boolean stayOpen = false;
	protected boolean closeOnRelease = true;
	protected ArrayList<Button> buttons = new ArrayList<Button>();

	@Override
	public void draw(GL10 gl)
	{
		// The head is always drawn; when the menu is closed the loop stops after it.
		for (int i = 0; i < buttons.size(); i++)
		{
			buttons.get(i).draw(gl);
			
			if (open == false)
			{
				break;
			}
		}
	}

	@Override
	public void init(GL10 gl)
	{
	}
	
	/**
	 * Returns the same button so a caller can configure it in one expression.
	 */
	public Button addButton(final Button button)
	{
		buttons.add(button);
		button.setContainer(this);
		
		return button;
	}

	@Override
	public Button getHead()
	{
		// Needs at least one button; on an empty list ArrayList.get(0) throws.
		return buttons.get(0);
	}
	
	@Override
	public void pack(final Scene scene)
	{
		// The head keeps its own size, while the items below it follow this menu's autoSize.
		Button lastButton = buttons.get(0);
		
		if (lastButton instanceof TextButton)
		{
			((TextButton)lastButton).setAutoSize(false);
		}
		
		for (int i = 1; i < buttons.size(); ++i)
		{
			Button button = buttons.get(i);
			button.getPosition().x = lastButton.getPosition().x;
			// Each item sits directly below the one before, with edges touching: a previous y of
			// 400 with scale.y 20, and a scale.y of 20 here, gives y 360.
			button.getPosition().y = (lastButton.getPosition().y - lastButton.getScale().y) - button.getScale().y;

			if (button instanceof TextButton)
			{
				((TextButton)button).setAutoSize(autoSize);
			}
			
			lastButton = button;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		float x = event.getX();
		// Touch y counts from the top of the screen and GL y from the bottom, so y is flipped.
		float y = Shared.height - event.getY();

		// Selection is cleared on every event, so at most the button under the finger stays
		// highlighted.
		for (int i = 0; i < buttons.size(); i++)
		{
			buttons.get(i).setSelected(false);
		}

		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			for (int i = 0; i < buttons.size(); i++)
			{
				if (buttons.get(i).intersect(x, y))
				{
					buttons.get(i).setSelected(true);
					return true;
				}
			}
		}

		if (event.getAction() == MotionEvent.ACTION_UP)
		{
			for (int i = 0; i < buttons.size(); i++)
			{
				if (buttons.get(i).intersect(x, y))
				{
					if (i == 0)
					{
						// Releasing on the head toggles open and notifies the head's listeners.
						open = !open;
						buttons.get(i).onReleased();
					}
					else
					{
						if (open)
						{
							// Items fire only when the menu is open, but a release on a hidden
							// item is still consumed.
							if (closeOnRelease) open = false;
							buttons.get(i).onReleased();
						}
					}

					// stayOpen undoes any close made above.
					if (stayOpen)
					{
						open = true;
					}
					
					return true;
				}
			}
		}
		
		// Returns false for other actions and for touches that hit no button, which MainMenu takes
		// as the cue to close this menu.
		return false;
	}

	public boolean isCloseOnRelease()
	{
		return closeOnRelease;
	}

	public void setCloseOnRelease(boolean closeOnRelease)
	{
		this.closeOnRelease = closeOnRelease;
	}

	@Override
	public boolean isOpen()
	{
		return this.open;
	}

	@Override
	public void setOpen(final boolean open)
	{
		// Ignored while stayOpen is set.
		if (!stayOpen)
		{
			this.open = open;
		}
	}

	public void setStayOpen(boolean stayOpen)
	{
		// Also turns off closeOnRelease and opens the menu, whatever value is passed.
		this.stayOpen = stayOpen;
		closeOnRelease = false;
		open = true;
	}

	public boolean isAutoSize()
	{
		return autoSize;
	}

	public void setAutoSize(boolean autoSize)
	{
		this.autoSize = autoSize;
	}

	public ArrayList<Button> getButtons()
	{
		return buttons;
	}

	public void setButtons(ArrayList<Button> buttons)
	{
		this.buttons = buttons;
	}
}
