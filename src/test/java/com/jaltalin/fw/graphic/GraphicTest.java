/*
 * Checks, under Robolectric, what three drawable kinds pass to GL: the normals a Quad puts in its
 * normal buffer, the one rotation a Billboard applies when the camera is behind it, and the
 * triangles a ModelResource builds from a small OBJ file written to a temporary folder. The
 * billboard and model tests call GameHost.start() first, and the billboard test then moves the
 * current scene's camera.
 */
package com.jaltalin.fw.graphic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.jaltalin.fw.game.Shared;
import com.jaltalin.fw.stub.GameHost;
import com.jaltalin.fw.stub.StubGL10;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What the drawn objects hand to GL: a quad's normals, a billboard's turn toward the camera, and
 * the triangles of a model read from an OBJ file.
 */
@RunWith(RobolectricTestRunner.class)
public class GraphicTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void quadNormalsAllFaceItsFront() {
		Quad quad = new Quad();
		float[] normals = new float[12];
		// Four vertices of three components each make 12 floats; get copies them from the buffer's
		// current position.
		quad.normalBuffer.get(normals);
		// Every vertex's normal is +z.
		assertArrayEquals(new float[] { 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1 }, normals, 0);
	}

	@Test
	public void billboardTurnsHalfWayToACameraBehindIt() {
		GameHost.start();
		// The camera sits 10 along -z, on the far side from the quad's +z front.
		Shared.getCurrentScene().getCamera().getPosition().set(0, 0, -10);
		final List<float[]> rotations = new ArrayList<float[]>();
		Billboard smoke = new Billboard();
		smoke.setTextureKey("smoke");
		// The anonymous stub records each glRotatef call; every other GL call keeps the StubGL10
		// behaviour.
		smoke.draw(new StubGL10() {
			@Override
			public void glRotatef(float angle, float x, float y, float z) {
				rotations.add(new float[] { angle, x, y, z });
			}
		});
		assertEquals(1, rotations.size());
		// A single 180 degree turn about the y axis turns the front from +z to -z.
		assertArrayEquals(new float[] { 180, 0, 1, 0 }, rotations.get(0), 0.01f);
	}

	@Test
	public void objQuadFaceWithoutMaterialGivesTwoTriangles() throws Exception {
		GameHost.start();
		File obj = folder.newFile("quad.obj");
		try (FileWriter w = new FileWriter(obj)) {
			// Four positions, one texture coordinate, one normal and a single four-corner face
			// that names no material.
			w.write("v 0 0 0\nv 1 0 0\nv 1 1 0\nv 0 1 0\nvt 0 0\nvn 0 0 1\nf 1/1/1 2/1/1 3/1/1 4/1/1\n");
		}
		ModelResource mr = new ModelResource();
		mr.load(obj.getPath());
		// load returns while the model is still being read, so this waits up to 500 × 10 ms = 5 s
		// for isLoading to clear.
		for (int i = 0; i < 500 && mr.isLoading(); i++) {
			Thread.sleep(10);
		}
		assertEquals(1, mr.modelResourceParts.size());
		ModelResourcePart part = mr.modelResourceParts.get(0);
		assertEquals(2, part.faces);
		// The face 1 2 3 4 becomes the triangles 1 2 3 and 1 3 4: (0,0,0) (1,0,0) (1,1,0), then
		// (0,0,0) (1,1,0) (0,1,0).
		assertArrayEquals(new float[] { 0, 0, 0, 1, 0, 0, 1, 1, 0, 0, 0, 0, 1, 1, 0, 0, 1, 0 }, part.vertices, 0);
		// With no material the part's colour still has alpha 1.
		assertEquals(1, part.color.w, 0);
	}
}
