/*
 * Abstract base for a game screen: it holds the camera with its tracked and target objects, the
 * scene-graph object lists, the light setup and the play flags, while subclasses supply draw and
 * may override advance, onTouchEvent and onResume. Helpers set a perspective or pixel-based 2D
 * projection, upload lighting, print debug text and flight messages, save the framebuffer as a
 * PNG, and post toasts and dialogs to the activity's Android handler instead of the calling
 * thread. Much state is read from and written to the static Shared class. init marks the light
 * dirty, so the next setupLight uploads every light parameter.
 */
package com.jaltalin.fw.game;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.opengl.GLU;
import android.os.Environment;
import android.view.MotionEvent;
import android.widget.Toast;

import com.jaltalin.fw.game.terrain.TerrainSystem;
import com.jaltalin.fw.graphic.Graphic;
import com.jaltalin.fw.graphic.Model;
import com.jaltalin.fw.graphic.text.QuadFontSystem;
import com.jaltalin.fw.net.kryo.Network;
import com.jaltalin.fw.widget.BottomTextViewController;
import com.jaltalin.fw.widget.FlapBarController;
import com.jaltalin.fw.widget.FlightMessagesTextViewController;
import com.jaltalin.fw.widget.GameTextInputController;
import com.jaltalin.fw.widget.GearBarController;
import com.jaltalin.fw.widget.MessagesTextViewController;
import com.jaltalin.fw.widget.ScoreMessagesTextViewController;
import com.jaltalin.fw.widget.StickSensitivityBarsController;
import com.jaltalin.fw.widget.TrimBarsController;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.microedition.khronos.opengles.GL10;

public abstract class Scene {
	protected boolean initDone = false;
	
	protected boolean teamBasedPlaying = true;	
	protected boolean autoPilotAllowed = true;
	protected boolean radioAllowed = false;

	protected Camera camera = new Camera();
	
	String name = "Scene";
	protected SceneGraphObject cameraTrackObject;
	protected SceneGraphObject cameraTargetObject;
	protected float cameraYaw = 0;
	protected float cameraPitch = 0;

	protected boolean pause = false;
	protected int drawObjects = 0;
	
	public static String CMD_TAG = "CMD_TAG";	
	public static String CMD_ON = "ON";	
	public static String CMD_OFF = "OFF";	
	
	public static String CMD_SOUND = "SOUND";	
	public static String CMD_SERVER = "SERVER";
	
	/**
	 * A concurrent queue, so strings can be offered on one thread and polled on another;
	 * getCommandQueue hands out this same instance.
	 */
	protected ConcurrentLinkedQueue<String> commandQueue = new ConcurrentLinkedQueue<String>();

	/**
	 * Field initializers, including skyModel = null further down, run before this body, so the
	 * Model created here is the one that stays; its lighting is switched off.
	 */
	public Scene() {
				
		skyModel = new Model();		
		skyModel.setLight(false);
		skyModel.setModelKeyLod1("sky_obj");
	}
	
	/**
	 * Marking the light as changed makes the next setupLight rebuild the buffers and resend the
	 * ambient and diffuse values, not just the position.
	 */
	public void init(GL10 gl) {		
		setLightChanged(true);
	}
	
	protected abstract void draw(GL10 gl);
	/**
	 * Trims and upper-cases the line, splits on single spaces and acts only on exactly two tokens;
	 * two spaces in a row leave an empty middle token, so "sound  off" has three tokens and is
	 * ignored. Returns true only for a SOUND or SERVER tag, otherwise false, and clears
	 * Shared.debugString1 on every call.
	 */
	public boolean processCommand(String cmdLine) {
		boolean setValue = false;
		String cmd = cmdLine.trim().toUpperCase();
		String tag = "";
		String value = "";
		String[] vtext = cmd.split(" ");
		Shared.debugString1 = "";
		
		if (vtext.length == 2) {
			tag = vtext[0].trim();
			value = vtext[1].trim();
			
			if (tag.equals(CMD_SOUND)) {
				// Only OFF mutes; any other value, such as ON or XYZ, unmutes all sound.
				if (value.equals(CMD_OFF)) {
					Shared.soundSettings.setMuteAllSound(true);
				} else {
					Shared.soundSettings.setMuteAllSound(false);
				}
				Shared.debugString1 = cmd;
				return true;
			}
			
			if (tag.equals(CMD_SERVER)) {
				// The value was upper-cased with the rest of the line, so the stored server string
				// is all capitals.
				Network.networkUrl = value;
				Shared.debugString1 = cmd;
				return true;
			}
		}
		
		return setValue;
	}
	
	protected void advance(float dt) { 
	}

	protected int nextScene = 0;
	
	public void toastShort(final String msg) {	
		// Posting to the activity's handler makes the Toast get created and shown on that
		// handler's thread; this method returns before the toast appears.
		Shared.fighterWingActivityBase.getAndroidHandler().post(new Runnable() {
			public void run() {
				Toast.makeText(Shared.getContext(), msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	public void toastLong(final String msg) {
		Shared.fighterWingActivityBase.getAndroidHandler().post(new Runnable() {
			public void run() {
				Toast.makeText(Shared.getContext(), msg, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	public void alertDialog(final String title, final String msg) {
		Shared.fighterWingActivityBase.getAndroidHandler().post(new Runnable() {
			public void run() {

				// The dialog is built on the activity itself rather than Shared.getContext(), and
				// its single OK button does nothing beyond dismissing it.
				AlertDialog alertDialog = new AlertDialog.Builder(Shared.fighterWingActivityBase).create();
				alertDialog.setTitle(title);
				alertDialog.setMessage(msg);
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int which) {}
				});

				alertDialog.show();
			}
		});	
	}

	protected int tx0 = -1;
	protected int ty0 = -1;

	protected int tx1 = -1;
	protected int ty1 = -1;
	
	protected int tx2 = -1;
	protected int ty2 = -1;
	
	protected float h = 1;
	protected float w = 1;
	protected float dh2 = 1;
	protected float dh3 = 1;
	protected float dh4 = 1;
	protected float dh6 = 1;
	protected float dh8 = 1;
	protected float dh10 = 1;
	protected float dw2 = 1;
	protected float dw3 = 1;
	protected float dw4 = 1;
	protected float dw6 = 1;
	protected float dw8 = 1;
	protected float dw10 = 1;
	
	protected long tuchUpTime = 0;
	protected boolean doubleTuchUp = false;
	
	public boolean onTouchEvent(MotionEvent event){
		return false;    
	}

	public void onResume() {}
	
	/**
	 * Preferences are saved before the widgets are hidden; as in onClose, hideExternalWidgets may
	 * block while a widget reports busy.
	 */
	public void onPause() {
		Shared.savePrivatePreferences();
		hideExternalWidgets();
	}
	
	public void onClose() {	
		Shared.savePrivatePreferences();
		hideExternalWidgets();
	}
	
	protected boolean loading = true;
	
	
	// LIGHT
	FloatBuffer lightAmbientBuffer;
	FloatBuffer lightDiffuseBuffer;
	FloatBuffer lightPositionBuffer;

	boolean lightChanged = true;
	float[] lightAmbient = {0.9f, 0.9f, 0.9f, 0.0f};
	float[] lightDiffuse = {0.9f, 0.9f, 0.9f, 0.0f};
	float[] lightPosition = {0.0f, 1.0f, 1.0f, 0.0f};

	/**
	 * The three direct buffers (4 bytes per float, native byte order) are rebuilt only while
	 * lightChanged is set, and the flag is cleared first so each change is uploaded once.
	 */
	public void setupLight(GL10 gl) {
		
		if (lightChanged) {
			lightChanged = false;
			
			ByteBuffer byteBuf = ByteBuffer.allocateDirect(lightAmbient.length * 4);
			byteBuf.order(ByteOrder.nativeOrder()); 
			lightAmbientBuffer = byteBuf.asFloatBuffer();
			lightAmbientBuffer.put(lightAmbient);
			lightAmbientBuffer.position(0);	

			byteBuf = ByteBuffer.allocateDirect(lightDiffuse.length * 4);
			byteBuf.order(ByteOrder.nativeOrder()); 
			lightDiffuseBuffer = byteBuf.asFloatBuffer();
			lightDiffuseBuffer.put(lightDiffuse);
			lightDiffuseBuffer.position(0);	


			byteBuf = ByteBuffer.allocateDirect(lightPosition.length * 4);
			byteBuf.order(ByteOrder.nativeOrder()); 
			lightPositionBuffer = byteBuf.asFloatBuffer();
			lightPositionBuffer.put(lightPosition);
			lightPositionBuffer.position(0);
			
			// ambient light
			gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_AMBIENT, lightAmbientBuffer);
			gl.glEnable(GL10.GL_LIGHT0);		

			// direct Sun
			gl.glLightfv(GL10.GL_LIGHT1, GL10.GL_DIFFUSE, lightDiffuseBuffer);
		}
		
		// Sent on every call because OpenGL transforms GL_POSITION by the modelview matrix current
		// at that moment; with w = 0 the light is directional, not positional.
		gl.glLightfv(GL10.GL_LIGHT1, GL10.GL_POSITION, lightPositionBuffer);		
		gl.glEnable(GL10.GL_LIGHT1);	
	}
	
	/**
	 * Shows at most the last five messages, one per line, in the flight message view (the flight's
	 * messages, the lobby's chat). The list itself is never trimmed here.
	 */
	protected void drawMessages(GL10 gl) {

		// For example, with 8 messages startIndex = 8 - 5 = 3, so indices 3 to 7 are joined, each
		// followed by a newline; with 5 or fewer, all are shown from index 0.
		int listSize = 5;
		int startIndex = 0;
		if (Shared.getMessageList().size() > listSize) {
			startIndex = Shared.getMessageList().size()-listSize;
		}
		
		String messages = "";
		for (int im = startIndex; im < Shared.getMessageList().size(); im++) {
			messages += Shared.getMessageList().get(im).getMessage()+"\n";
		}
		
		FlightMessagesTextViewController.setText(messages);
		
	}
	
	/**
	 * Each widget is hidden only after its isBusy() spin loop ends, which blocks the calling
	 * thread until then; widgets are handled one at a time in this fixed order.
	 */
	public void hideExternalWidgets() {
		while (GameTextInputController.isBusy()) {};
		GameTextInputController.hide();		
		
		while (TrimBarsController.isBusy()) {};
		TrimBarsController.hide();
		
		while (StickSensitivityBarsController.isBusy()) {};
		StickSensitivityBarsController.hide();
		
		while (FlapBarController.isBusy()) {};
		FlapBarController.hide();
		
		while (GearBarController.isBusy()) {};
		GearBarController.hide();
		
		while (BottomTextViewController.isBusy()) {};
		BottomTextViewController.hide();
		
		while (FlightMessagesTextViewController.isBusy()) {};
		FlightMessagesTextViewController.hide();

		while (MessagesTextViewController.isBusy()) {};
		MessagesTextViewController.hide();
		
		while (ScoreMessagesTextViewController.isBusy()) {};
		ScoreMessagesTextViewController.hide();
	}
	
	protected void perspective(GL10 gl) {
		gl.glViewport(0, 0, Shared.width, Shared.height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// The float cast avoids integer division in the aspect ratio: 1280 / 720 gives 1.78
		// instead of 1; clip planes come from the camera.
		GLU.gluPerspective(gl, Shared.playerOptions.fov, (float) Shared.width / Shared.height, camera.near, camera.far);
		// Both projection helpers leave the modelview matrix as identity, so camera and object
		// transforms must be applied after calling them.
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();	
	}
	
	protected void ortho(GL10 gl) {					
		gl.glViewport(0, 0, Shared.width, Shared.height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
        // One unit equals one pixel, with the origin at the bottom-left corner.
        GLU.gluOrtho2D(gl, 0, Shared.width, 0, Shared.height);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}
	
	protected void writeDebugStrings(GL10 gl) {
		// Null strings become a visible notice so the length checks below cannot throw.
		if (Shared.debugString1 == null) Shared.debugString1 = "debugString1 == null";
		if (Shared.debugString2 == null) Shared.debugString2 = "debugString2 == null";
		if (Shared.debugString3 == null) Shared.debugString3 = "debugString3 == null";
		
		// Non-empty strings print at x = 12 and heights 4, 8 and 12 times the font system's
		// getDFS() value, which is also passed as the last argument.
		if (Shared.debugString1.length() > 0) Shared.getQuadFontSystem(gl).printAt(gl, Shared.debugString1, 12, 4 * Shared.getQuadFontSystem(gl).getDFS(), Shared.getQuadFontSystem(gl).getDFS());
		if (Shared.debugString2.length() > 0) Shared.getQuadFontSystem(gl).printAt(gl, Shared.debugString2, 12, 8 * Shared.getQuadFontSystem(gl).getDFS(), Shared.getQuadFontSystem(gl).getDFS());
		if (Shared.debugString3.length() > 0) Shared.getQuadFontSystem(gl).printAt(gl, Shared.debugString3, 12, 12 * Shared.getQuadFontSystem(gl).getDFS(), Shared.getQuadFontSystem(gl).getDFS());
	}
	
	protected Model skyModel = null;
	protected CloudSystem cloudSystem = null;
	protected TerrainSystem terrainSystem = null;
	
	public static Bitmap SavePixels(int w, int h, GL10 gl){
		// Reads w * h RGBA pixels of 4 bytes each from the framebuffer's bottom-left corner and
		// views them as ints in native byte order.
		int size = w * h;
		ByteBuffer buf = ByteBuffer.allocateDirect(size * 4);
		buf.order(ByteOrder.nativeOrder());
		gl.glReadPixels(0, 0, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buf);
		int[] data = new int[size];
		buf.asIntBuffer().get(data);

		// OpenGL rows start at the bottom: write them with a negative stride to flip vertically
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
		// Offset size - w is the first pixel of the last row read; for w = 4, h = 3 that is offset
		// 8 with stride -4.
		bitmap.setPixels(data, size - w, -w, 0, 0, w, h);

		// swap the red and blue channels of every RGB_565 pixel
		short[] sdata = new short[size];
		// RGB_565 takes two bytes per pixel, so size shorts hold the whole bitmap.
		ShortBuffer sbuf = ShortBuffer.wrap(sdata);
		bitmap.copyPixelsToBuffer(sbuf);
		for (int i = 0; i < size; i++) {
			short v = sdata[i];
			// The low five bits move to the top, the middle six stay, the top five move to the
			// bottom; masking with 0xf800 before shifting drops the sign bits that widening the
			// short added, so 0xF800 becomes 0x001F.
			sdata[i] = (short) (((v & 0x1f) << 11) | (v & 0x7e0) | ((v & 0xf800) >> 11));
		}
		// copyPixelsToBuffer advanced the buffer position, so it is reset before copying back.
		sbuf.rewind();
		bitmap.copyPixelsFromBuffer(sbuf);
		return bitmap;
	}

	public static void SavePNG(int w, int h, String strFileName, GL10 gl) {
		Bitmap bmp = SavePixels(w, h, gl);

		try {
			// mkdir creates only the last folder of this path; if it is absent and cannot be
			// created, nothing is written and no error is reported.
			String path = Environment.getExternalStorageDirectory() + "/FighterWing/";

			File filePath = new File(path);
			if (filePath.exists() || filePath.mkdir()) {
				FileOutputStream fos = new FileOutputStream(new File(filePath, strFileName));
				bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
				// Flush and close each have their own try, so a failed flush does not skip the
				// close; every failure is only printed.
				try {
					fos.flush();
				} 
				catch(IOException e) {
					e.printStackTrace();
				}
				try {
					fos.close();
				} 
				catch(IOException e) {
					e.printStackTrace();
				}
			}
		} 
		catch (FileNotFoundException e) {
			e.printStackTrace();
		} 
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	public Camera getCamera() {
		return camera;
	}

	public void setCamera(Camera camera) {
		this.camera = camera;
	}

	public SceneGraphObject getCameraTrackObject() {
		return cameraTrackObject;
	}

	public void setCameraTrackObject(SceneGraphObject cameraTrackObject) {
		this.cameraTrackObject = cameraTrackObject;
	}
	
	public SceneGraphObject getCameraTargetObject() {
		return cameraTargetObject;
	}

	public void setCameraTargetObject(SceneGraphObject cameraTargetObject) {
		this.cameraTargetObject = cameraTargetObject;
	}

	public boolean isPause() {
		return pause;
	}

	public void setPause(boolean pause) {
		this.pause = pause;
	}

	public int getDrawObjects() {
		return drawObjects;
	}

	public TerrainSystem getTerrainSystem() {
		return terrainSystem;
	}

	public void setTerrainSystem(TerrainSystem terrainSystem) {
		this.terrainSystem = terrainSystem;
	}

	public int getNextScene() {
		return nextScene;
	}

	public void setNextScene(int nextScene) {
		this.nextScene = nextScene;
	}
	
	ArrayList<Graphic> sceneNodes = new ArrayList<Graphic>();	

	/**
	 * The getters below return these lists themselves, so changes made through them act on the
	 * scene directly.
	 */
	protected ArrayList<SceneGraphObject> sceneGraph = new ArrayList<SceneGraphObject>();
	protected ArrayList<SceneGraphObject> sceneDecals = new ArrayList<SceneGraphObject>();
	protected ArrayList<SceneGraphObject> newSceneGraphObjects = new ArrayList<SceneGraphObject>();
	protected ArrayList<SceneGraphObject> deletedSceneGraphObjects = new ArrayList<SceneGraphObject>();
	
	protected ArrayList<SceneGraphObject> sceneGraphSorted = new ArrayList<SceneGraphObject>();
	protected ArrayList<SceneGraphObject> newSceneGraphSortedObjects = new ArrayList<SceneGraphObject>();
	
	public ArrayList<SceneGraphObject> getSceneGraph() {
		return sceneGraph;
	}

	public ArrayList<SceneGraphObject> getSceneDecals() {
		return sceneDecals;
	}

	public ArrayList<SceneGraphObject> getNewSceneGraphObjects() {
		return newSceneGraphObjects;
	}
	
	public ArrayList<SceneGraphObject> getNewSceneGraphSortedObjects() {
		return newSceneGraphSortedObjects;
	}

	public ArrayList<SceneGraphObject> getDeletedSceneGraphObjects() {
		return deletedSceneGraphObjects;
	}

	protected ArrayList<SceneGraphObject> sceneGraphPlayerTracer = new ArrayList<SceneGraphObject>();
	protected ArrayList<SceneGraphObject> newSceneGraphPlayerTracer = new ArrayList<SceneGraphObject>();

	public ArrayList<SceneGraphObject> getNewSceneGraphPlayerTracer() {
		return newSceneGraphPlayerTracer;
	}
	
	public boolean isLightChanged() {
		return lightChanged;
	}

	public void setLightChanged(boolean lightChanged) {
		this.lightChanged = lightChanged;
	}

	float skyangle = 0;

	public boolean isTeamBasedPlaying() {
		return teamBasedPlaying;
	}

	public void setTeamBasedPlaying(boolean teamBasedPlaying) {
		this.teamBasedPlaying = teamBasedPlaying;
	}

	public boolean isAutoPilotAllowed() {
		return autoPilotAllowed;
	}

	public void setAutoPilotAllowed(boolean autoPilotAllowed) {
		this.autoPilotAllowed = autoPilotAllowed;
	}
	
	public ConcurrentLinkedQueue<String> getCommandQueue() {
		return commandQueue;
	}

	public boolean isRadioAllowed() {
		return radioAllowed;
	}

	public void setRadioAllowed(boolean radioAllowed) {
		this.radioAllowed = radioAllowed;
	}
}
