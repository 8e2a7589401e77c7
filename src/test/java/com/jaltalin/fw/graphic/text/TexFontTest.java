/*
 * Builds a tiny font file in memory and stores it as an asset inside a zip that an AssetManager
 * reads. A recording GL stub then shows what TexFont uploads as its texture and which colour it
 * sets when printing. The stub keeps only the last texture upload and the last glColor4f call, so
 * the assertions see what LoadFont and PrintAt did last.
 */
package com.jaltalin.fw.graphic.text;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;
import android.content.res.AssetManager;

import com.jaltalin.fw.stub.StubGL10;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A bitmap font read from the assets: the pixels it uploads and the colour it prints with.
 */
@RunWith(RobolectricTestRunner.class)
public class TexFontTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** What the font hands to GL: the pixels of its texture and the colour of its text. */
	static class Gl extends StubGL10 {
		ByteBuffer pixels;
		float[] color;

		@Override
		public void glTexImage2D(int target, int level, int internalformat, int width, int height, int border, int format, int type, Buffer data) {
			// slice begins at the buffer's current position, so index 0 is the first byte GL would
			// read and remaining() counts the bytes handed over.
			pixels = ((ByteBuffer) data).slice();
		}

		@Override
		public void glColor4f(float red, float green, float blue, float alpha) {
			color = new float[] { red, green, blue, alpha };
		}
	}

	@Test
	public void fontUploadsItsPixelsFromTheStartAndPrintsInTheColourSet() throws Exception {
		// a 2x2 alpha texture of 1x1 cells: header, 256 widths, then the rows 1 2 and 3 4
		byte[] font = new byte[2 + 16 + 2 + 256 + 4];
		font[0] = (byte) 0xBF;
		font[1] = (byte) 0xF2;
		font[2] = 2;
		font[6] = 2;
		font[10] = 1;
		font[14] = 1;
		font[18] = 8;
		// The pixel bytes begin at 2 + 16 + 2 + 256 = 276, right after the width table; the four
		// pixels get the values 1, 2, 3, 4.
		for (int i = 0; i < 4; i++) {
			font[276 + i] = (byte) (i + 1);
		}
		File apk = folder.newFile("font.apk");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			zip.putNextEntry(new ZipEntry("assets/fonts/test.fnt"));
			zip.write(font);
		}
		final AssetManager assets = new AssetManager();
		// addAssetPath adds the zip's assets/ entries to this AssetManager, so
		// assets/fonts/test.fnt is readable as fonts/test.fnt.
		assets.addAssetPath(apk.getPath());
		Gl gl = new Gl();
		// getAssets is overridden so that TexFont reads from this AssetManager rather than from
		// the application's own assets.
		TexFont texFont = new TexFont(new ContextWrapper(RuntimeEnvironment.getApplication()) {
			@Override
			public AssetManager getAssets() {
				return assets;
			}
		}, gl);
		// LoadFont is given only "test.fnt", so TexFont looks it up under the fonts folder.
		assertTrue(texFont.LoadFont("test.fnt", gl));
		// All 4 pixel bytes are uploaded, and the first two are 3 and 4, which is the file's
		// second row, so the rows reach GL in the reverse of their order in the file.
		assertEquals(4, gl.pixels.remaining());
		assertEquals(3, gl.pixels.get(0));
		assertEquals(4, gl.pixels.get(1));

		texFont.SetPolyColor(0, 1, 0);
		texFont.PrintAt(gl, "AB", 0, 0);
		// The test never sets an alpha: PrintAt passes 0.7 along with the three colour parts given
		// to SetPolyColor.
		assertArrayEquals(new float[] { 0, 1, 0, 0.7f }, gl.color, 0);
	}
}
