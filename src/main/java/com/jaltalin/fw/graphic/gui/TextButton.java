/*
 * A button that prints its label centred on its position in the quad font, optionally widening
 * itself to fit the text and nudging itself back on screen. The label width is measured lazily on
 * draw and cached in textWidth; setText clears that cache only while autoSize is on. Selection is
 * a plain flag set by listeners.
 */
package com.jaltalin.fw.graphic.gui;

import com.jaltalin.fw.game.Shared;

import javax.microedition.khronos.opengles.GL10;

import org.lwjgl.util.vector.Vector4f;

public class TextButton extends Button {

    protected String text = "ABCDEF";
    /**
     * The measured text width and height. -1 means not yet measured; draw
     * measures on its first call.
     */
    float textWidth = -1;
    float textHeight = -1;
    /**
     * When true, each draw recalculates width and position, and setText forces a re-measure.
     */
    protected boolean autoSize = true;

    public TextButton() {
    }

    public TextButton(GL10 gl, String textureKey, String s) {
        super(gl, textureKey);
        text = s;
        // Dim when idle and brighter when selected.
        standardColor = new Vector4f(1, 1, 1, 0.35f);
        selectedColor = new Vector4f(1, 1, 1, 0.75f);
        // Default size scales with the screen: a 1200-pixel-wide screen gives scale.x of 100.
        scale.x = Shared.width / 12;
        scale.y = Shared.height / 20;
    }

    public TextButton(GL10 gl, String textureKey, String s, float w, float h) {
        super(gl, textureKey);
        text = s;
        standardColor = new Vector4f(1, 1, 1, 0.35f);
        selectedColor = new Vector4f(1, 1, 1, 0.75f);
        scale.x = w;
        scale.y = h;
    }

    /**
     * Width is 0.7 of the measured text width, but never less than the container's first button,
     * usually the header. The checks treat position.x as the centre and scale.x as the half-width.
     */
    public void calcAutoSize() {
        if (textWidth > -1) {
            scale.x = textWidth * 0.7f;
        }
        if (container != null && scale.x < container.getButtons().get(0).getScale().x) {
            getScale().x = container.getButtons().get(0).getScale().x;
        }
        // don't let button go out of screen
        if (position.x + getScale().x > Shared.width) {
            // Shifts left by the overflow: with a width of 800, x 750 and scale 100, x becomes
            // 700.
            position.x -= (position.x + getScale().x - Shared.width);
        }
        if (position.x - getScale().x < 0) {
            // Moves right to x = scale.x: with x 30 and scale 100, x becomes 100.
            position.x -= (position.x - getScale().x);
        }
    }

    @Override
    public void draw(GL10 gl) {
        // Runs before measuring, so on the very first draw textWidth is still -1 and the width
        // follows the text from the second draw on.
        if (autoSize) {
            calcAutoSize();
        }
        super.draw(gl);
        float tscale = getScale().y / 3.0f;
        if (textWidth == -1) {
            textWidth = Shared.getQuadFontSystem(gl).textSize(text, tscale);
            textHeight = tscale;
        }
        if (enabled) {
            Shared.getQuadFontSystem(gl).getColor().set(1, 1, 0, 1);
        } else {
            Shared.getQuadFontSystem(gl).getColor().set(1, 1, 0, 0.3f);
        }
        // Subtracting half the measured width centres the label horizontally on position.x.
        Shared.getQuadFontSystem(gl).printAt(gl, text, (int) (position.x - textWidth / 2), (int) position.y, (int) (getScale().y / 3.0f));
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        if (autoSize) {
            // Clearing textWidth forces a re-measure on the next draw. With autoSize off, the old
            // width stays, and it is also used for centring.
            textWidth = -1;
        }
    }

    public boolean isAutoSize() {
        return autoSize;
    }

    public void setAutoSize(boolean autoSize) {
        this.autoSize = autoSize;
    }
}
