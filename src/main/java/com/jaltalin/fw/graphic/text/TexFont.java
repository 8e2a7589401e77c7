package com.jaltalin.fw.graphic.text;

import android.content.Context;
import android.content.res.AssetManager;

import com.jaltalin.fw.game.Shared;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Locale;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

import org.lwjgl.util.vector.Vector3f;
import org.lwjgl.util.vector.Vector4f;

/**
 * Text rendering with a bitmap font texture.
 */
public class TexFont {

    /**
     * Character cells per texture row, set by LoadFont to fntTexWidth / fntCellWidth.
     */
    int colCount;
    int texID;
    Vector3f scale = new Vector3f(1, 1, 0);
    Vector4f color = new Vector4f(1, 1, 0, 0.7f);

    Context mContext;

    float blueVal;
    float greenVal;
    float redVal;

    /**
     * PrintAt moves curY one scaled line below the text it printed.
     */
    int curY;
    int curX;

    /**
     * Holds widths of each character in the font bitmap.
     */
    int[] charWidth;
    /**
     * Holds the crop rectangle of the current character.
     */
    int UVarray[];
    /**
     * Font texture and cell sizes
     */
    int fntTexWidth, fntTexHeight;
    int fntCellWidth, fntCellHeight;
    int BPP;
    /**
     * Code of the first character in the texture. Glyph cells are counted from it.
     */
    int firstCharOffset;

    /**
     * Construct and initialize a few instance variables.
     *
     * @param context - The context
     * @param gl - The GL context
     */
    public TexFont(Context context, GL10 gl) {
        // The texture is created and configured here but holds no pixels until LoadFont uploads
        // them. A current GL context is required.
        mContext = context;
        // Initialize values for the polygons' colors
        blueVal = 1.0f;
        greenVal = 1.0f;
        redVal = 1.0f;

        // Initialize values for the screen location
        curY = 0;
        curX = 0;

        // Init the character width array
        charWidth = new int[256];

        // Init the array used to hold texture coordimnates
        UVarray = new int[4];

        // Generate a texture index via the GL interface
        int[] temp = new int[1];
        gl.glGenTextures(1, temp, 0);

        // Transfer the value into the texID variable
        texID = temp[0];

        // Bind the texture ID as the current 2D image to be applied to polygonal faces
        gl.glBindTexture(GL10.GL_TEXTURE_2D, texID);

        // Set the magnification and minification to nearest mode
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
        // Nearest filtering keeps glyph pixels unblended when the text is scaled.
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);

        // Set clamping to the edges instead of wrapping around
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
    }

    /**
     * Load a font file from the assets fonts folder.
     *
     * @param fontName Name of the font file
     * @param gl OpenGL context
     * @return True if ok
     * @throws IOException
     */
    public Boolean LoadFont(String fontName, GL10 gl) throws IOException {
        // Grab a reference to the Assets object in the activity
        AssetManager am = mContext.getAssets();

        // Get a listing of file names in the assets folder
        am.list("fonts");

        // Grab an input stream object to pull data from the font file
        InputStream uStream = am.open("fonts/" + fontName, AssetManager.ACCESS_BUFFER);

        // Wrap the stream in a DataInputStraem for more convenient access
        DataInputStream in = new DataInputStream(uStream);

        // Read the header information into the object variables
        int h0 = in.readUnsignedByte();
        // The file must start with 0xBF then 0xF2. Otherwise LoadFont closes the stream and
        // returns false without changing any field.
        int h1 = in.readUnsignedByte();

        // Check the magic bytes of the font file header
        if (h0 == 0xBF && h1 == 0xF2) {
            // Grab the rest of the info from the header
            fntTexWidth = flipEndian(in.readInt());
            // Header ints are stored little-endian. DataInputStream reads big-endian, so each one
            // is byte-swapped.
            fntTexHeight = flipEndian(in.readInt());
            fntCellWidth = flipEndian(in.readInt());
            fntCellHeight = flipEndian(in.readInt());
            // Cell sizes divide the texture width and index the glyph grid, so they must be
            // positive. The four sizes are already stored when this throws.
            if (fntCellWidth <= 0 || fntCellHeight <= 0) {
                throw new IOException("Invalid header content");
            }
            // Example: a width of 256 with 16-pixel cells gives 16 columns.
            colCount = fntTexWidth / fntCellWidth;
            BPP = in.readUnsignedByte();
            firstCharOffset = in.readUnsignedByte();

            // Read the width of each character
            int wLoop;

            // The header always holds 256 width bytes, one per character code, whatever
            // firstCharOffset is.
            for (wLoop = 0; wLoop < 256; wLoop++) {
                charWidth[wLoop] = in.readUnsignedByte();
            }

            // Create a byte array to hold the image pixels
            byte bits[] = new byte[fntTexHeight * fntTexWidth * (BPP / 8)];

            // Read the rest of the bytes in the file into the bits array
            in.readFully(bits, 0, bits.length);

            // Close the file stream
            in.close();

            // Create a byte buffer for the bytes in the bits array
            ByteBuffer pix = ByteBuffer.allocate(bits.length);

            // Calculate the length (in bytes) for a row
            int lineLen = fntTexWidth * (BPP / 8);

            // Have the byte buffer put the bytes in each row
            for (int lines = fntTexHeight - 1; lines >= 0; lines--) {
                // Rows are copied from the last in the file toward the first, reversing their
                // order for the texture.
                pix.put(bits, lines * lineLen, lineLen);
            }
            pix.position(0);

            // Have the GL context bind to the texture ID
            gl.glBindTexture(GL10.GL_TEXTURE_2D, texID);

            // Depending on the depth of the font bitmap (color depth)
            // have glTexImage2D perform a corresponding operation in the GL
            switch (BPP) {
                case 8:
                    // 8-bit fonts become alpha-only textures, so the glyph colour comes entirely
                    // from glColor4f.
                    gl.glTexImage2D(GL10.GL_TEXTURE_2D,
                            // Mip map level
                            0,
                            GL10.GL_ALPHA,
                            // Width and height
                            fntTexWidth,
                            fntTexHeight,
                            // Border
                            0,
                            GL10.GL_ALPHA,
                            GL10.GL_UNSIGNED_BYTE,
                            // The array of pixel data
                            pix);
                    break;

                case 24:
                    gl.glTexImage2D(GL10.GL_TEXTURE_2D,
                            // Mip map level
                            0,
                            GL10.GL_RGB,
                            // Width and height
                            fntTexWidth,
                            fntTexHeight,
                            // Border
                            0,
                            GL10.GL_RGB,
                            GL10.GL_UNSIGNED_BYTE,
                            // The array of pixel data
                            pix);
                    break;

                case 32:
                    gl.glTexImage2D(GL10.GL_TEXTURE_2D,
                            // Mip map level
                            0,
                            GL10.GL_RGBA,
                            // Width and height
                            fntTexWidth,
                            fntTexHeight,
                            // Border
                            0,
                            GL10.GL_RGBA,
                            GL10.GL_UNSIGNED_BYTE,
                            // The array of pixel data
                            pix);
                    break;

            }
        } else {
            in.close();
            return false;
        }
        return true;
    }

    /**
     * Convert the endian sequence from most to least significant or from
     * least to most significant.
     *
     * @param val The int to convert
     * @return The converted int
     */
    int flipEndian(int val) {
        // Reverses the four bytes. Example: 0x11223344 becomes 0x44332211.
        return (val >>> 24) | (val << 24) | ((val << 8) & 0x00FF0000) | ((val >> 8) & 0x0000FF00);
    }

    /**
     * Convert a signed byte to its corresponding unsigned int value.
     *
     * @param val The byte to convert
     * @return The converted unsigned byte as an int
     */
    int getUnsignedByteVal(byte val) {
        int i;

        i = val;

        // Example: byte -1 gives 255.
        if (i < 0) {
            i += 256;
        }

        return i;
    }

    /**
     * Set font scale.
     *
     * @param v - The scale
     */
    public void SetScale(float v) {
        scale.x = v;
        scale.y = v;
    }

    /**
     * Set font scale.
     *
     * @param x - The x scale
     * @param y - the y scale
     */
    public void SetScale(float x, float y) {
        scale.x = x;
        scale.y = y;
    }

    /**
     * Set font color.
     *
     * @param red - red
     * @param green - green
     * @param blue - blue
     */
    public void SetPolyColor(float red, float green, float blue) {
        redVal = red;
        greenVal = green;
        blueVal = blue;
        color.set(red, green, blue, color.w);
    }

    /**
     * Set cursor location.
     *
     * @param x - The x component
     * @param y - The y component
     */
    public void SetCursor(int x, int y) {
        curX = x;
        curY = y;
    }

    /**
     * Get text size.
     *
     * @param s - The string
     * @return The size
     */
    public int textSize(String s) {
        String su = s.toUpperCase(Locale.ROOT);
        int is = 0;
        // Upper-cases like PrintAt and indexes widths by the character code itself. The compound
        // assignment truncates to int after each character.
        for (int index = 0; index != su.length(); index++) {
            int c = su.charAt(index) - firstCharOffset;
            int x = c % colCount;
            int y = c / colCount + 1;
            is += scale.x * charWidth[(firstCharOffset + c)];
        }
        return is;
    }

    /**
     * Print the text at the given location.
     *
     * @param gl GL context
     * @param text The text string
     */
    public void PrintAt(GL10 gl, String text, int x, int y) {
        // Any exception, such as a character code of 256 or more, is printed and swallowed,
        // leaving the rest of the string undrawn.
        try {
            // Upper-case the text
            String s = text.toUpperCase(Locale.ROOT);

            // store local position
            float xPos = x;

            // cell size in texture pixels
            float texCellWidth = (float) fntCellWidth;
            // Full cell size in texture pixels. The on-screen size multiplies it by scale.
            float texCellHeight = (float) fntCellHeight;

            // adjust text polygon size based on scale values
            float cellWidth = texCellWidth * scale.x;
            float cellHeight = texCellHeight * scale.y;

            // Set the extent of the crop rectangle (size of char at original scale
            UVarray[2] = (int) texCellWidth;
            UVarray[3] = (int) texCellHeight;

            // Bind the font texture
            gl.glEnable(GL10.GL_TEXTURE_2D);
            gl.glBindTexture(GL10.GL_TEXTURE_2D, texID);

            // Set the blending function for transparency
            gl.glEnable(GL10.GL_BLEND);
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

            gl.glColor4f(color.x, color.y, color.z, color.w);

            // Iterate through each character
            for (int index = 0; index != s.length(); index++) {
                // Get the ASCII value of the character as an int
                int c = s.charAt(index) - firstCharOffset;

                // Finds the offset to the current character
                int x1 = c % colCount;
                // Cells run left to right in rows. y1 counts from 1, so the crop rectangle's
                // bottom is measured up from the texture bottom. Example: 16 columns and offset 32
                // put 'A' (65) in cell 33, which is column 1, row 3.
                int y1 = c / colCount + 1;

                // Adjust the cursor corner of the crop rectangle
                UVarray[0] = fntCellWidth * x1;
                UVarray[1] = fntTexHeight - (fntCellHeight * y1);

                //Draw the texture cropped
                if (gl instanceof GL11 && Shared.useGL11) {
                    ((GL11) gl).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, UVarray, 0);
                    ((GL11Ext) gl).glDrawTexfOES(xPos, y, 0.0f, cellWidth, cellHeight);
                }

                // translate horizontal render position by a value based on the scale
                xPos += scale.x * charWidth[firstCharOffset + c];
            }

            // Set the current cursor Y coordinate
            curY = (int) (y - fntCellHeight * scale.y);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Get the length of a string in pixels if it were printed at the current
     * scale.
     *
     * @param text The text string to measure
     * @return The extent of the text in pixels
     */
    public int GetTextLength(String text) {
        // Upper-cases each character like PrintAt, but unlike textSize truncates only once.
        // Example: three characters of width 8 at scale 1.5 give 36.
        float len = 0.0f;

        // Iterate through the string
        for (int index = 0; index != text.length(); index++) {
            // Add up the length of each character
            len += scale.x * charWidth[Character.toUpperCase(text.charAt(index))];
        }
        return (int) len;
    }

    /**
     * Get the extent of the text height in pixels if was to be printed at the current scale.
     *
     * @return The height of the text in pixels
     */
    public int GetTextHeight() {
        // Cell height times the y scale, truncated.
        return (int) (fntCellHeight * scale.y);
    }
}
