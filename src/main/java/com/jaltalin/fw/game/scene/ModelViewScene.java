/*
 * Renders a 3D viewer scene: a sky model, a 4 by 4 grid of terrain tiles under linear fog, and a
 * model file chosen by the user that spins in front of the camera, with a dropdown menu drawn on
 * top in screen space. draw() builds any missing object lazily, so onResume() only nulls them and
 * the next frame recreates them, running init() again for the menu. Menu callbacks only set the
 * screenShot and showDialog flags, which draw() consumes after the menu is drawn: first a PNG is
 * saved, then the FileExplore activity starts. The chosen file comes back through
 * Shared.selectedPath and Shared.selectedFile, which draw() checks against the current model key
 * on every frame. Touch drags rotate the view or move the camera along z.
 */
package com.jaltalin.fw.game.scene;

import android.content.Intent;
import android.view.MotionEvent;

import com.jaltalin.fw.FileExplore;
import com.jaltalin.fw.game.FwGame;
import com.jaltalin.fw.game.Scene;
import com.jaltalin.fw.game.Shared;
import com.jaltalin.fw.graphic.Model;
import com.jaltalin.fw.graphic.Quad;
import com.jaltalin.fw.graphic.gui.Button;
import com.jaltalin.fw.graphic.gui.ButtonListener;
import com.jaltalin.fw.graphic.gui.DropdownMenu;
import com.jaltalin.fw.graphic.gui.MainMenu;
import com.jaltalin.fw.graphic.gui.TextButton;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import org.lwjgl.util.vector.Vector3f;

public class ModelViewScene extends Scene {

    /**
     * Turns touch movement in pixels into degrees of rotation or camera z units; a 50 px
     * horizontal drag turns yrot by 10.
     */
    float TOUCH_SCALE = 0.2f;
    /**
     * Accumulated rotation about the x and y axes, applied with glRotatef after sky and terrain
     * are drawn, so only the current model is turned by it.
     */
    float xrot;
    float yrot;
    /**
     * Position of the previous touch event, stored on every event so a MOVE gets its delta from
     * the event before it.
     */
    float oldX;
    float oldY;

    /**
     * Camera z, also copied to the sky model each frame so the sky follows the camera; drags in
     * the top tenth of the screen change it.
     */
    float z = -10;

    float skyangle = 0f;

    /**
     * Built lazily in draw(); onResume() leaves these models alone, and currentModel is replaced
     * whenever the selected file changes.
     */
    Model skyModel = null;
    Model currentModel = null;
    Model terrainModel = null;

    /**
     * Set by the MODEL... button and cleared by draw() once acted on, so each press gives one
     * screenshot and one file browser launch.
     */
    boolean screenShot = false;
    boolean showDialog = false;

    private Quad backGround;

    Button buttonLoading;

    MainMenu mainMenu;


    @Override
    public void init(GL10 gl) {
        super.init(gl);

        // init() runs again from draw() whenever mainMenu is null, which onResume() causes, so
        // each run builds a new menu.
        mainMenu = new MainMenu(gl);

        DropdownMenu optionsMenu = new DropdownMenu();

        // The OPTIONS and dashed entries have empty listeners and only take up places in the
        // dropdown.
        optionsMenu.addButton(new TextButton(gl, Shared.buttonSkin, "OPTIONS"))
                .addButtonListener(new ButtonListener() {

                    @Override
                    public void onReleased(Button b) {

                    }

                    @Override
                    public void onDraw(Button b) {

                    }
                });

        optionsMenu.addButton(new TextButton(gl, Shared.buttonSkin, "MODEL..."))
                .addButtonListener(new ButtonListener() {

                    @Override
                    public void onReleased(Button b) {
                        // Both flags are handled in the next draw(), the screenshot before the
                        // file browser is started.
                        screenShot = true;
                        showDialog = true;
                    }

                    @Override
                    public void onDraw(Button b) {

                    }
                });

        optionsMenu.addButton(new TextButton(gl, Shared.buttonSkin, "-------"))
                .addButtonListener(new ButtonListener() {

                    @Override
                    public void onReleased(Button b) {

                    }

                    @Override
                    public void onDraw(Button b) {

                    }
                });

        optionsMenu.addButton(new TextButton(gl, Shared.buttonSkin, "BACK"))
                .addButtonListener(new ButtonListener() {
                    @Override
                    public void onReleased(Button b) {
                        Shared.game.setCurrentScene(FwGame.SCENE_MENU);
                    }

                    @Override
                    public void onDraw(Button b) {
                    }
                });


        mainMenu.add(optionsMenu);

        // Packing comes after every dropdown is added; initDone is set last, so onTouchEvent()
        // only passes touches on once the menu exists.
        mainMenu.pack(this);

        initDone = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Dropping these objects makes draw() rebuild them on the next frame. A null mainMenu
        // makes draw() call init() again; touches are refused until then.
        backGround = null;
        buttonLoading = null;

        mainMenu = null;
        initDone = false;
    }


    @Override
    public void draw(GL10 gl) {


        // The background is turned a quarter turn about z, so its x scale takes half the height
        // and its y scale half the width: on a 1280x720 screen, scale 360 by 640 centred at (640,
        // 360).
        if (backGround == null) {
            backGround = new Quad();
            backGround.setLight(false);
            backGround.setFog(false);

            backGround.setTextureKey("background02");
            backGround.setRotate(true);
            backGround.getRotation().rotate((float) (-Math.PI / 2), new Vector3f(0, 0, 1));
            backGround.getScale().x = Shared.height/2;
            backGround.getScale().y = Shared.width/2;
            backGround.getPosition().x = Shared.width / 2;
            backGround.getPosition().y = Shared.height / 2;

        }


        // Drawn only while the sky or current model resource is loading, centred on the screen.
        if (buttonLoading == null) {
            buttonLoading = new TextButton(gl, Shared.buttonSkin, "LOADING");
            buttonLoading.setSelected(true);
            buttonLoading.getPosition().x = Shared.width / 2;
            buttonLoading.getPosition().y = Shared.height / 2;
        }

        if (mainMenu == null) {
            this.init(gl);
        }


        if (skyModel == null) {
            skyModel = new Model();

            skyModel.setModelKeyLod1("sky_obj");

        }

        if (terrainModel == null) {
            terrainModel = new Model();

            terrainModel.setModelKeyLod1("terrain_obj");
            terrainModel.setModelKeyLod2("terrain_lod2_obj");
            terrainModel.setModelKeyLod3("terrain_lod3_obj");
            // Distances at which the second and third level of detail models are used.
            terrainModel.setLodDist2(6000);
            terrainModel.setLodDist3(8000);

        }

        // A model is built once a file has been picked, and again when another file is picked. Its
        // key is the selected path joined to the file name with "/".
        if (Shared.selectedFile.length() > 0 && (currentModel == null
                || !currentModel.getModelKeyLod1().equals(Shared.selectedPath + "/" + Shared.selectedFile))) {
            currentModel = new Model();

            currentModel.setModelKeyLod1(Shared.selectedPath + "/" + Shared.selectedFile);

        }


        if (currentModel == null && Shared.playerOptions.aircraftSelection.getAircraft().length() > 0) {
        }


        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
        gl.glClearColor(0.0f, 0.0f, 1.0f, 1);

        // Clears colour and depth to a blue backdrop before the 3D pass with depth testing on.
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        gl.glLoadIdentity();
        gl.glEnable(GL10.GL_DEPTH_TEST);

        // Only the camera's z is set here; its x and y keep whatever values they already have.
        camera.getPosition().z = z;


        perspective(gl);


        camera.draw(gl);

        gl.glDisable(GL10.GL_FOG);


        // The sky follows the camera in z and turns a small fixed step about y on every frame.
        skyModel.getPosition().z = z;
        skyModel.getRotation().rotate(0.0001f, new Vector3f(0, 1, 0));
        skyModel.draw(gl);


        // Clearing depth after the sky lets all later objects draw in front of it whatever the
        // sky's size.
        gl.glClear(gl.GL_DEPTH_BUFFER_BIT);

        float[] fogColor = new float[]{0.8f, 0.8f, 0.95f, 1f};
        // Only index 0 of fogMode and fogFilter is used, giving linear fog that starts at 500
        // units and is full at 3000.
        int[] fogMode = new int[]{GL10.GL_LINEAR, GL10.GL_EXP2, GL10.GL_EXP2};
        int[] fogFilter = new int[]{GL10.GL_DONT_CARE, GL10.GL_DONT_CARE, GL10.GL_DONT_CARE};
        // Set colour of fog
        ByteBuffer byteBuf = ByteBuffer.allocateDirect(fogColor.length * 4);
        // glFogfv reads from a direct buffer in native byte order; rewinding to position 0 makes
        // GL read from the first of the four floats.
        byteBuf.order(ByteOrder.nativeOrder());
        FloatBuffer fogColorBuffer = byteBuf.asFloatBuffer();
        fogColorBuffer.put(fogColor);
        fogColorBuffer.position(0);
        gl.glFogf(GL10.GL_FOG_MODE, fogMode[0]);
        gl.glFogfv(GL10.GL_FOG_COLOR, fogColorBuffer);
        gl.glFogf(GL10.GL_FOG_DENSITY, 1.0f);
        gl.glHint(GL10.GL_FOG_HINT, fogFilter[0]);
        gl.glFogf(GL10.GL_FOG_START, 500.0f);
        gl.glFogf(GL10.GL_FOG_END, 3000.0f);
        gl.glEnable(GL10.GL_FOG);

        // One terrain model is drawn 16 times at x and z of -4000, -2000, 0 and 2000, 200 units
        // down; the inner z is a local that hides the field z.
        for (int x = -4000; x < 4000; x += 2000) {
            for (int z = -4000; z < 4000; z += 2000) {

                terrainModel.getPosition().x = x;
                terrainModel.getPosition().y = -200;
                terrainModel.getPosition().z = z;

                terrainModel.draw(gl);
            }
        }

        gl.glRotatef(xrot, 1, 0, 0);
        gl.glRotatef(yrot, 0, 1, 0);


        if (currentModel != null) {
            // The current model turns a small step about y each frame on top of the drag rotation.
            currentModel.getRotation().rotate(0.003f, new Vector3f(0, 1, 0));

            currentModel.draw(gl);
        }

        // Screen-space projection for the menu, the status text and the loading overlay.
        ortho(gl);

        mainMenu.draw(gl);

        // Status line: FPS, camera position cut to ints, distance from camera to the current model
        // (0 when there is none) and the selected file name.
        String cp = " CAM " + (int) camera.getPosition().x + " " + (int) camera.getPosition().y + " " + (int) camera.getPosition().z;

        float cd = 0;
        if (currentModel != null) {
            cd = Vector3f.sub(camera.getPosition(), currentModel.getPosition(), null).length();

        }

        String mdld = " MDLD " + (int) cd;

        if (Shared.selectedFile.length() > 0) {
            mdld += " " + Shared.selectedFile;
        }

        Shared.getQuadFontSystem(gl).printAt(gl, "FPS " + Shared.getFps() + cp + mdld, 12, Shared.getQuadFontSystem(gl).getDFS(),
                Shared.getQuadFontSystem(gl).getDFS());


        // Taken after the menu and status text are drawn, so they appear in the image, and before
        // the file browser is opened.
        if (screenShot == true) {
            screenShot = false;

            SavePNG(Shared.width, Shared.height, "screen.png", gl);

        }


        if (showDialog == true) {
            showDialog = false;

            // Clearing the model makes draw() rebuild it from Shared.selectedFile, and again from
            // the file picked once the browser returns.
            currentModel = null;

            FileExplore.storeMode = FileExplore.STORE_MODE_SELECTED;

            Intent myIntent = new Intent(Shared.getContext(), FileExplore.class);
            Shared.getContext().startActivity(myIntent);

        }


        // The overlay covers the scene while the sky or the current model resource is still
        // loading; terrain loading is not checked.
        if (Shared.getModelResource(skyModel.getModelKeyLod1()).isLoading()
                ||
                (currentModel != null && Shared.getModelResource(currentModel.getModelKeyLod1()).isLoading())) {

            if (backGround != null) {
                backGround.draw(gl);
            }

            if (buttonLoading != null) {
                buttonLoading.draw(gl);
            }

        }

    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns false until init() has run, so early events are not consumed.
        boolean res = true;

		/*
		 * If activity has not loaded yet. Do nothing
		 */
        if (!initDone) {
            res = false;
        } else {
            float x = event.getX();
            float y = event.getY();

            // Only MOVE changes the view; DOWN and UP just reset the reference point, so a new
            // touch does not jump.
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                float dx = x - oldX;
                float dy = y - oldY;

                // A drag inside the top tenth moves the camera in z: on a 1080 px tall screen that
                // band is 108 px, and a 40 px drag to the right lowers z by 0.2 * 40 / 2 = 4.
                int upperArea = Shared.height / 10;
                if (y < upperArea) {
                    z -= TOUCH_SCALE * dx / 2f;
                } else {
                    // Below the band, dragging down by 10 px lowers xrot by 2, and horizontal
                    // drags turn yrot.
                    xrot += TOUCH_SCALE * (-dy);
                    yrot += TOUCH_SCALE * (dx);
                }


            }
            oldX = x;
            oldY = y;

            // The menu gets every event too, after the view has been updated.
            if (mainMenu.onTouchEvent(event) == true) {

            }

        }
        return res;
    }


}
