/*
 * Loads a Wavefront-style .obj model on a background thread and turns it into per-material parts
 * with direct float buffers for glDrawArrays. load reads from the file system when the file
 * exists, otherwise through Shared.resourceLookupRaw. It collects vertices, texture coordinates,
 * normals and faces, and reads any material library through readMaterialLib. Faces are grouped by
 * material key, and each group is unrolled into flat triangle arrays. Each finished part is
 * appended to modelResourceParts, so a renderer can see the list grow while loading runs. The
 * volatile loading and loaded flags are set around this work, and a failure queues a message
 * before the flags are updated.
 */
package com.jaltalin.fw.graphic;

import com.jaltalin.fw.game.MessageListItem;
import com.jaltalin.fw.game.Scene;
import com.jaltalin.fw.game.Shared;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.concurrent.CopyOnWriteArrayList;

import org.lwjgl.util.vector.Vector3f;
import org.lwjgl.util.vector.Vector4f;

/**
 * Class to load and hold the data for 3D .obj models
 */
public class ModelResource {

    // obj and mtl file tokens
    String VERTEX = "v";
    String FACE = "f";
    String TEXCOORD = "vt";
    String NORMAL = "vn";
    String OBJECT = "o";
    String MATERIAL_LIB = "mtllib";
    String USE_MATERIAL = "usemtl";
    String NEW_MATERIAL = "newmtl";
    /**
     * Kd, Tr, newmtl and map_Kd are matched in material library lines; the other tokens are
     * matched in the model file.
     */
    String DIFFUSE_COLOR = "Kd";
    String TRANSPARENCY = "Tr";
    String DIFFUSE_TEX_MAP = "map_Kd";

    /**
     * Written by the loader thread and read by renderers. The copy-on-write list lets readers
     * iterate while parts are appended, each append copying the array.
     */
    CopyOnWriteArrayList<ModelResourcePart> modelResourceParts = new CopyOnWriteArrayList<>();
    /**
     * Directory of a file-system model, used to resolve the material library and texture files; it
     * stays empty for resources found through the lookup.
     */
    String path = "";
    String packageId = "";
    String resourceString = "";
    /**
     * True from the load call until the background work ends; volatile so other threads see the
     * change.
     */
    volatile boolean loading = false;

    /**
     * Set true when the background work ends, whether or not parsing threw.
     */
    volatile boolean loaded = false;

    /**
     * Returns at once; all parsing and buffer building happen on a new thread started at the end
     * of this method.
     */
    public void load(final String resource) {
        resourceString = resource;
        // Set before the thread starts, so isLoading is already true when load returns.
        loading = true;
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    boolean isFileSystemResource = false;
                    // Check if is resource from package
                    if (resourceString.indexOf(":") > -1) {
                        packageId = resourceString.split(":")[0];

                    }

                    File file = new File(resourceString);
                    BufferedReader buffer;

                    if (file.exists()) {

                        isFileSystemResource = true;
                        // Keeps everything before the last slash of the absolute path; for
                        // example, /sdcard/models/ship.obj gives /sdcard/models.
                        path = file.getAbsolutePath().substring(0, file.getAbsolutePath().lastIndexOf("/"));
                        buffer = new BufferedReader(new InputStreamReader(new FileInputStream(file)));

                    } else {
                        // Anything not on the file system is looked up by the full resource
                        // string.
                        buffer = new BufferedReader(new InputStreamReader(Shared.resourceLookupRaw(resourceString)));

                    }

                    String line;

                    ArrayList<Vector3f> verticesList = new ArrayList<>();
                    ArrayList<Vector3f> textureList = new ArrayList<>();
                    ArrayList<Vector3f> normalList = new ArrayList<>();
                    ArrayList<Face> facesList = new ArrayList<>();
                    Face f;
                    String currentMaterialKey = "";
                    HashMap<String, Material> materialMap = new HashMap<>();


                    while ((line = buffer.readLine()) != null) {

                        // StringTokenizer skips repeated spaces, so a blank line gives zero tokens
                        // and is skipped. Tabs are not separators.
                        StringTokenizer parts = new StringTokenizer(line, " ");
                        int numTokens = parts.countTokens();

                        if (numTokens == 0)
                            continue;

                        String type = parts.nextToken();

                        Vector3f v;

                        if (type.equals(VERTEX)) {
                            v = new Vector3f();
                            // A missing coordinate throws out of the whole parse into the catch
                            // below, and no more parts are built.
                            v.x = Float.parseFloat(parts.nextToken());
                            v.y = Float.parseFloat(parts.nextToken());
                            v.z = Float.parseFloat(parts.nextToken());
                            verticesList.add(v);

                        } else if (type.equals(FACE)) {
                            // f v1/vt1/vn1 v2/vt2/vn2 v3/vt3/vn3
                            if (numTokens == 4) {
                                facesList.add(new Face(line, currentMaterialKey, 3));
                            } else {
                                // quad
                                if (numTokens == 5) {
                                    facesList.add(new Face(line, currentMaterialKey, 4));
                                }
                            }
                        } else if (type.equals(TEXCOORD)) {
                            v = new Vector3f();
                            v.x = Float.parseFloat(parts.nextToken());
                            // The v coordinate is negated and z is left at 0; for example, vt 0.25
                            // 0.75 becomes (0.25, -0.75).
                            v.y = Float.parseFloat(parts.nextToken()) * -1.0f;
                            textureList.add(v);

                        } else if (type.equals(NORMAL)) {
                            v = new Vector3f();
                            v.x = Float.parseFloat(parts.nextToken());
                            v.y = Float.parseFloat(parts.nextToken());
                            v.z = Float.parseFloat(parts.nextToken());
                            normalList.add(v);

                        } else if (type.equals(MATERIAL_LIB)) {
                            String materialFileName = parts.nextToken();
                            // The library is read as soon as its line appears, using whatever path
                            // has been set by then.
                            readMaterialLib(materialMap, materialFileName);


                        } else if (type.equals(USE_MATERIAL)) {
                            // Later faces are tagged with this key until the next usemtl line;
                            // faces before any usemtl get the empty key.
                            currentMaterialKey = parts.nextToken();


                        } else if (type.equals(OBJECT)) {
                            if (parts.hasMoreTokens()) {
                                // object name is skipped
                                parts.nextToken();
                            }
                        }

                    }
                    buffer.close();

                    // Groups faces by material key, keeping file order within each group. HashMap
                    // iteration decides the order in which parts are built.
                    HashMap<String, ArrayList<Face>> facesMap = new HashMap<>();
                    for (int i = 0; i < facesList.size(); i++) {
                        f = facesList.get(i);
                        if (!facesMap.containsKey(f.materialKey)) {
                            facesMap.put(f.materialKey, new ArrayList<Face>());
                        }
                        facesMap.get(f.materialKey).add(f);
                    }


                    // Load the parts
                    Iterator<String> it = facesMap.keySet().iterator();
                    while (it.hasNext()) {

                        String key = it.next();
                        ArrayList<Face> partFaces = facesMap.get(key);


                        ModelResourcePart mp = new ModelResourcePart();
                        // Starts as the number of faces and is raised by one per quad below, so it
                        // ends as the triangle count.
                        mp.faces = partFaces.size();
                        // Faces without a material, or with one missing from the library, are
                        // drawn in opaque white.
                        Material mat = materialMap.get(key);
                        if (mat == null) {
                            mat = new Material(key);
                            mat.diffuseColor = new Vector4f(1.0f, 1.0f, 1.0f, 1.0f);
                        }

                        // The part keeps a reference to the material's own color vector rather
                        // than a copy.
                        mp.color = mat.diffuseColor;
                        if (mat.diffuseTextureMap != null) {
                            mp.map = true;
                            // File-system models use the full path, so /sdcard/models with
                            // hull.png gives /sdcard/models/hull.png. Other models drop the text
                            // from the last dot on, so hull.png gives hull and a.b.png gives a.b.
                            if (isFileSystemResource) {
                                mp.textureKey = path + "/" + mat.diffuseTextureMap;
                            } else {
                                int dotIndex = mat.diffuseTextureMap.lastIndexOf(".");
                                if (dotIndex > -1) {
                                    mp.textureKey = mat.diffuseTextureMap.substring(0, dotIndex);
                                } else {
                                    mp.textureKey = mat.diffuseTextureMap;
                                }
                            }

                        }


                        // Build per-vertex vertex, normal and texture arrays

                        ArrayList<Vector3f> verticesListFinal = new ArrayList<>();
                        ArrayList<Vector3f> normalListFinal = new ArrayList<>();
                        ArrayList<Vector3f> textureListFinal = new ArrayList<>();

                        // Reads corners 0 to 2 of each face, giving three entries per face, and a
                        // quad's second triangle from corners 0, 2 and 3. Every face must carry vt
                        // and vn indices or the lookup throws.
                        for (int i = 0; i < partFaces.size(); i++) {
                            f = partFaces.get(i);

                            verticesListFinal.add(verticesList.get(f.v[0]));
                            normalListFinal.add(normalList.get(f.n[0]));
                            textureListFinal.add(textureList.get(f.uv[0]));
                            verticesListFinal.add(verticesList.get(f.v[1]));
                            normalListFinal.add(normalList.get(f.n[1]));
                            textureListFinal.add(textureList.get(f.uv[1]));
                            verticesListFinal.add(verticesList.get(f.v[2]));
                            normalListFinal.add(normalList.get(f.n[2]));
                            textureListFinal.add(textureList.get(f.uv[2]));
                            if (f.faceLength == 4) {
                                // For example, two triangles and one quad start faces at 3 and end
                                // it at 4. That gives 12 entries in each of the three lists.
                                mp.faces++;
                                for (int c : new int[] {0, 2, 3}) {
                                    verticesListFinal.add(verticesList.get(f.v[c]));
                                    normalListFinal.add(normalList.get(f.n[c]));
                                    textureListFinal.add(textureList.get(f.uv[c]));
                                }
                            }

                        }


                        Vector3f v;
                        int aux = 0;
                        // Three floats per entry, so 12 vertices fill 36 floats.
                        mp.vertices = new float[verticesListFinal.size() * 3];
                        for (int i = 0; i < verticesListFinal.size(); i++) {
                            v = verticesListFinal.get(i);
                            mp.vertices[aux++] = v.x;
                            mp.vertices[aux++] = v.y;
                            mp.vertices[aux++] = v.z;


                        }

                        aux = 0;
                        mp.normals = new float[normalListFinal.size() * 3];
                        for (int i = 0; i < normalListFinal.size(); i++) {
                            v = normalListFinal.get(i);
                            mp.normals[aux++] = v.x;
                            mp.normals[aux++] = v.y;
                            mp.normals[aux++] = v.z;
                        }

                        aux = 0;
                        // Two floats per entry; the always-zero z of the texture coordinates is
                        // dropped.
                        mp.texture = new float[textureListFinal.size() * 2];
                        for (int i = 0; i < textureListFinal.size(); i++) {
                            v = textureListFinal.get(i);
                            mp.texture[aux++] = v.x;
                            mp.texture[aux++] = v.y;
                        }

                        // Each array goes into a native-order direct buffer at 4 bytes per float
                        // and is rewound to position 0 so GL reads from the start.
                        ByteBuffer byteBuf = ByteBuffer.allocateDirect(mp.vertices.length * 4);
                        byteBuf.order(ByteOrder.nativeOrder());
                        mp.vertexBuffer = byteBuf.asFloatBuffer();
                        mp.vertexBuffer.put(mp.vertices);
                        ((Buffer) mp.vertexBuffer).position(0);
                        byteBuf = ByteBuffer.allocateDirect(mp.texture.length * 4);
                        byteBuf.order(ByteOrder.nativeOrder());
                        mp.textureBuffer = byteBuf.asFloatBuffer();
                        mp.textureBuffer.put(mp.texture);
                        ((Buffer) mp.textureBuffer).position(0);
                        byteBuf = ByteBuffer.allocateDirect(mp.normals.length * 4);
                        byteBuf.order(ByteOrder.nativeOrder());
                        mp.normalBuffer = byteBuf.asFloatBuffer();
                        mp.normalBuffer.put(mp.normals);
                        ((Buffer) mp.normalBuffer).position(0);

                        // A part is appended only after all three buffers are filled, so a
                        // renderer never sees one half built.
                        synchronized (modelResourceParts) {
                            modelResourceParts.add(mp);
                        }

                    }
                } catch (Exception e) {
                    if (e != null) {
                        // The exception message and resource string go to the shared message list.
                        // Parts already appended stay; the rest are not built.
                        Shared.getMessageList().add(new MessageListItem(e.getMessage() + " " + resourceString));
                    } else {
                        Shared.getMessageList().add(new MessageListItem("missing " + resourceString));
                    }
                }
                // Both flags change even after a failure, so loaded does not mean the parts are
                // complete.
                loading = false;
                loaded = true;
                // Tells the current scene its light state changed once loading ends.
                Scene scene = Shared.game.getScenes().get(Shared.game.getCurrentScene());
                scene.setLightChanged(true);

            }
        }).start();
    }

    /**
     * Fills map with materials from a library file keyed by their newmtl names. It tries path plus
     * libID on the file system, then falls back to a lookup of libID. Errors are printed and
     * swallowed, so materials read before a failure stay in the map and the model load carries on.
     */
    private void readMaterialLib(HashMap<String, Material> map, String libID) {
        try {
            String line;
            File file = new File(path + "/" + libID);
            BufferedReader buffer;

            if (file.exists()) {

                buffer = new BufferedReader(new InputStreamReader(new FileInputStream(file)));

            } else {
                buffer = new BufferedReader(new InputStreamReader(Shared.resourceLookupRaw(libID)));

            }
            String currentMaterial = "";

            while ((line = buffer.readLine()) != null) {
                // Lines are split on single spaces and matched by their first word.
                String[] parts = line.split(" ");
                if (parts.length == 0)
                    continue;

                String type = parts[0];

                if (type.equals(NEW_MATERIAL)) {
                    if (parts.length > 1) {

                        // Starts a new material that later Kd, Tr and map_Kd lines write into; a
                        // repeated name replaces the earlier entry.
                        currentMaterial = parts[1];
                        map.put(currentMaterial, new Material(currentMaterial));
                    }

                } else if (type.equals(DIFFUSE_COLOR) && !type.equals(DIFFUSE_TEX_MAP)) {

                    // Alpha defaults to 1, and an optional fourth number sets it; for example, Kd
                    // 1 0 0 0.5 gives (1, 0, 0, 0.5).
                    Vector4f diffuseColor = new Vector4f(Float.parseFloat(parts[1]),
                            Float.parseFloat(parts[2]), Float.parseFloat(parts[3]), 1.0f);

                    if (parts.length > 4) {
                        diffuseColor.w = Float.parseFloat(parts[4]);
                    }
                    map.get(currentMaterial).diffuseColor = diffuseColor;

                } else if (type.equals(DIFFUSE_TEX_MAP)) {
                    if (parts.length > 1) {
                        // Only the bare file name is stored here; load turns it into a texture
                        // key.
                        map.get(currentMaterial).diffuseTextureMap = parts[1];
                    }
                } else if (type.equals(TRANSPARENCY)) {
                    if (parts.length > 1) {
                        // For example, Tr 0.25 sets alpha to 0.75, while Tr 0 leaves the alpha
                        // from Kd unchanged.
                        float tr = Float.parseFloat(parts[1]);
                        // Tr is transparency, so alpha is 1 - Tr. It is set only when Tr is above 0
                        // and needs a Kd line earlier in the same material.
                        if (tr > 0.0f) {
                            map.get(currentMaterial).diffuseColor.w = 1.0f - tr;
                        }
                    }
                }

            }
            buffer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True between a load call and the end of its background work.
     */
    public boolean isLoading() {
        return loading;
    }

}
