/*
 * A Quad used as a GUI button, coloured by state (disabled, selected or normal). Listeners are
 * told before each draw and on release, and the button can belong to a DropdownMenu. Lighting, fog
 * and rotation are switched off so it draws flat on screen.
 */
package com.jaltalin.fw.graphic.gui;

import com.jaltalin.fw.game.Shared;
import com.jaltalin.fw.graphic.Quad;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import org.lwjgl.util.vector.Vector4f;

public class Button extends Quad
{
	protected DropdownMenu container;
	protected boolean selected = false;
	protected boolean enabled = true;
	protected Vector4f disabledColor = new Vector4f(0.5f, 0.5f, 0, 0.1f);
	protected Vector4f standardColor = new Vector4f(1, 1, 1, 0.75f);
	protected Vector4f selectedColor = new Vector4f(1, 1, 0, 0.95f);

	protected ArrayList<ButtonListener> buttonListeners = new ArrayList<ButtonListener>();

	public Button()
	{
		light = false;
		fog = false;
		rotate = false;
	}

	public Button(final GL10 gl, final String skin)
	{
		light = false;
		fog = false;
		rotate = false;

		this.textureKey = skin;
		// Half-extents come from the screen size: a width of 800 gives scale.x 50, so the button
		// spans 100 pixels, one eighth of the screen.
		scale.x = Shared.width / 16;
		scale.y = Shared.height / 20;
	}
	
	public void addButtonListener(final ButtonListener buttonListener)
	{
		buttonListeners.add(buttonListener);
	}

	public void onReleased()
	{
		// A disabled button tells no listener; listeners run in the order they were added.
		if (enabled)
		{
			for (int i = 0; i < buttonListeners.size(); ++i)
			{
				buttonListeners.get(i).onReleased(this);
			}
		}
	}

	@Override
	public void draw(final GL10 gl)
	{
		// Listeners run before the colour is chosen, so an onDraw that changes selected or enabled
		// takes effect in the same frame.
		for (int i = 0; i < buttonListeners.size(); ++i)
		{
			buttonListeners.get(i).onDraw(this);
		}

		// color is overwritten on every draw, so the state colours, not color, decide how the
		// button looks.
		if (enabled)
		{
			if (selected)
			{
				color.set(selectedColor);
			}
			else
			{
				color.set(standardColor);
			}
		}
		else
		{
			color.set(disabledColor);
		}
		
		super.draw(gl);
	}

	public boolean isSelected()
	{
		return selected;
	}

	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}

	public DropdownMenu getContainer()
	{
		return container;
	}

	public void setContainer(DropdownMenu container)
	{
		this.container = container;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(final boolean enabled)
	{
		this.enabled = enabled;
	}
}
