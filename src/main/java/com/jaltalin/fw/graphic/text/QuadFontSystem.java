package com.jaltalin.fw.graphic.text;

import android.content.Context;

import com.jaltalin.fw.R;
import com.jaltalin.fw.game.Shared;
import com.jaltalin.fw.graphic.Quad;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;

import javax.microedition.khronos.opengles.GL10;

import org.lwjgl.util.vector.Vector4f;

/**
 * Font rendering is implemented by mapping quads representing letters
 * to coordinates on the screen surface.
 * For each supported letter is one quad. To convert letters to quads an
 * hash-map is used.
 *
 */
public class QuadFontSystem {

    /**
     * Shared by every printed string. Callers set it just before printAt, as TextButton does, and
     * printAt copies it into each glyph.
     */
    private Vector4f color = new Vector4f(1, 1, 1, 1);
    /**
     * maps chars to quads
     */
    private HashMap<Character, Quad> map = new HashMap<Character, Quad>();

    /**
     * Get the base font size.
     *
     * @return the size
     */
    public static int getDFS() {
        // Integer division. Example: a height of 1200 gives 20.
        return Shared.height / 60;
    }

    /**
     * Construct the font system object. All characters are loaded.
     *
     * @param context - The context
     * @param gl - The GL context
     */
    public QuadFontSystem(Context context, GL10 gl) {
        // Needs a current GL context, since each glyph uploads a texture. Only upper-case letters,
        // digits and the symbols below get a glyph; printAt draws anything else with '#'.
        load(gl, ' ', R.drawable.fnt_spc);
        load(gl, 'A', R.drawable.fnt_u_a);
        load(gl, 'B', R.drawable.fnt_u_b);
        load(gl, 'C', R.drawable.fnt_u_c);
        load(gl, 'D', R.drawable.fnt_u_d);
        load(gl, 'E', R.drawable.fnt_u_e);
        load(gl, 'F', R.drawable.fnt_u_f);
        load(gl, 'G', R.drawable.fnt_u_g);
        load(gl, 'H', R.drawable.fnt_u_h);
        load(gl, 'I', R.drawable.fnt_u_i);
        load(gl, 'J', R.drawable.fnt_u_j);
        load(gl, 'K', R.drawable.fnt_u_k);
        load(gl, 'L', R.drawable.fnt_u_l);
        load(gl, 'M', R.drawable.fnt_u_m);
        load(gl, 'N', R.drawable.fnt_u_n);
        load(gl, 'O', R.drawable.fnt_u_o);
        load(gl, 'P', R.drawable.fnt_u_p);
        load(gl, 'Q', R.drawable.fnt_u_q);
        load(gl, 'R', R.drawable.fnt_u_r);
        load(gl, 'S', R.drawable.fnt_u_s);
        load(gl, 'T', R.drawable.fnt_u_t);
        load(gl, 'U', R.drawable.fnt_u_u);
        load(gl, 'V', R.drawable.fnt_u_v);
        load(gl, 'W', R.drawable.fnt_u_w);
        load(gl, 'X', R.drawable.fnt_u_x);
        load(gl, 'Y', R.drawable.fnt_u_y);
        load(gl, 'Z', R.drawable.fnt_u_z);
        load(gl, '0', R.drawable.fnt_0);
        load(gl, '1', R.drawable.fnt_1);
        load(gl, '2', R.drawable.fnt_2);
        load(gl, '3', R.drawable.fnt_3);
        load(gl, '4', R.drawable.fnt_4);
        load(gl, '5', R.drawable.fnt_5);
        load(gl, '6', R.drawable.fnt_6);
        load(gl, '7', R.drawable.fnt_7);
        load(gl, '8', R.drawable.fnt_8);
        load(gl, '9', R.drawable.fnt_9);
        load(gl, '"', R.drawable.fnt_ddot);
        load(gl, '?', R.drawable.fnt_que);
        load(gl, '%', R.drawable.fnt_perc);
        load(gl, ':', R.drawable.fnt_col);
        load(gl, ';', R.drawable.fnt_scol);
        load(gl, '@', R.drawable.fnt_at);
        load(gl, '.', R.drawable.fnt_dot);
        load(gl, ',', R.drawable.fnt_per);
        load(gl, '+', R.drawable.fnt_add);
        load(gl, '-', R.drawable.fnt_sub);
        load(gl, '*', R.drawable.fnt_mul);
        load(gl, '/', R.drawable.fnt_div);
        load(gl, '\\', R.drawable.fnt_bdiv);
        load(gl, '_', R.drawable.fnt_und);
        load(gl, '!', R.drawable.fnt_exl);
        load(gl, '=', R.drawable.fnt_eq);
        load(gl, '&', R.drawable.fnt_and);
        load(gl, '|', R.drawable.fnt_or);
        load(gl, '<', R.drawable.fnt_less);
        load(gl, '>', R.drawable.fnt_more);
        load(gl, '#', R.drawable.fnt_bar);
        load(gl, '(', R.drawable.fnt_lpar);
        load(gl, ')', R.drawable.fnt_rpar);
    }

    /**
     * Print text at the given location over multiple lines, if '\n' is found.
     *
     * @param gl - The GL context
     * @param text - The text
     * @param x - The x location
     * @param y - the y location
     * @param s - The size
     */
    public void printAtSplit(GL10 gl, String text, int x, int y, int s) {
        // Each line is placed 2*s lower than the one before. Example: s 10 puts the lines at y,
        // y-20 and y-40.
        String vs[] = text.toUpperCase(Locale.ROOT).split("\n");
        for (int i = 0; i < vs.length; i++) {
            printAt(gl, vs[i], x, y - s * i * 2, s);
        }
    }

    /**
     * Print text at the given location.
     *
     * @param gl - The GL context
     * @param text - The text
     * @param x - The x location
     * @param y - The y location
     * @param s - The size
     */
    public void printAt(GL10 gl, String text, int x, int y, int s) {
        String s1 = text.toUpperCase(Locale.ROOT);
        int xp = x;
        for (int i = 0; i < s1.length(); i++) {
            Character c = s1.charAt(i);
            Quad quad = map.get(c);
            // Unknown characters fall back to '#', which must stay loaded or the next line throws.
            if (quad == null) {
                quad = map.get('#');
            }
            // One Quad serves every occurrence of a character, so its scale, position and color
            // are overwritten before each draw.
            quad.getScale().x = s;
            quad.getScale().y = s;
            quad.getPosition().x = xp;
            quad.getPosition().y = y;
            quad.getColor().set(color);
            // Only the first glyph sets the buffer pointers. Later glyphs draw with the first
            // glyph's vertex, texture and normal buffers.
            if (i == 0) {
                quad.setUsePrevQuadBuffers(false);
            } else {
                quad.setUsePrevQuadBuffers(true);
            }
            quad.draw(gl);
            // Integer advance of 2s - s/3. Example: s 9 gives 15 pixels per character.
            xp += s * 2 - s / 3;
        }
    }

    /**
     * Return the text size if rendered.
     *
     * @param text - The text
     * @param s - The size
     * @return The size in pixels
     */
    public float textSize(String text, float s) {
        // Same per-character advance as printAt, but in float, minus 2s. Example: three characters
        // at s 9 give 45 - 18 = 27. Empty text gives -2s.
        float xp = 0;
        for (int i = 0; i < text.length(); i++) {
            xp += s * 2 - s / 3;
        }
        return xp - s * 2;
    }

    /**
     * Load a character from a resource and assign it to the given character.
     *
     * @param gl - The GL context
     * @param c - The character
     * @param resource - The resource ID
     */
    void load(GL10 gl, Character c, int resource) {
        // Each glyph gets its own quad and texture, with blending on and lighting, fog and
        // rotation off.
        Quad quad = new Quad();
        InputStream is = Shared.getContext().getResources().openRawResource(resource);
        quad.setMipmap(false);
        quad.loadGLTexture(gl, Shared.getContext(), is);
        quad.setLight(false);
        quad.setFog(false);
        quad.setBlend(true);
        quad.setRotate(false);
        map.put(c, quad);

    }

    public Vector4f getColor() {
        return color;
    }

    /**
     * Replaces the shared object. getColor() returns the live one, so changing it affects every
     * later printAt.
     */
    public void setColor(Vector4f color) {
        this.color = color;
    }
}
