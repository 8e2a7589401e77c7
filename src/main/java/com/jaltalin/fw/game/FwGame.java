/*
 * Hosts the game on an OpenGL surface and acts as its own renderer, so the frame loop, surface
 * setup and scene switching run on the GL thread. The scenes list is filled in the order of the
 * SCENE_ constants and indexed by them, so a new scene must be added at the position of its
 * constant. Each frame measures the time step, publishes it and a smoothed frame rate through
 * Shared, initialises the current scene if it changed, then draws it. Touch events are queued to
 * the same thread, and lifecycle calls are passed on to the scenes.
 */
package com.jaltalin.fw.game;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.jaltalin.fw.TouchRunnable;
import com.jaltalin.fw.game.scene.AiCombatScene;
import com.jaltalin.fw.game.scene.AiDuelScene;
import com.jaltalin.fw.game.scene.AiDuelSetupScene;
import com.jaltalin.fw.game.scene.AircraftSelectionScene;
import com.jaltalin.fw.game.scene.BasicFightScene;
import com.jaltalin.fw.game.scene.BtDuelScene;
import com.jaltalin.fw.game.scene.BtDuelSetupScene;
import com.jaltalin.fw.game.scene.ControlSetupScene;
import com.jaltalin.fw.game.scene.FlightLoggScene;
import com.jaltalin.fw.game.scene.FurballScene;
import com.jaltalin.fw.game.scene.MenuScene;
import com.jaltalin.fw.game.scene.ModelViewScene;
import com.jaltalin.fw.game.scene.OnlineMenuScene;
import com.jaltalin.fw.game.scene.PhysicsTestScene;
import com.jaltalin.fw.game.scene.TakeoffScene;
import com.jaltalin.fw.game.scene.TargetDronesScene;
import com.jaltalin.fw.sound.SoundManagerLooping;
import com.jaltalin.fw.sound.SoundManagerShort;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class FwGame extends GLSurfaceView implements GLSurfaceView.Renderer {
	public static int SCENE_MENU = 0;
	public static int SCENE_MODELVIEW = 1;
	public static int SCENE_AC_SELECT = 2;
	public static int SCENE_TARGET_DRONES = 3;
	public static int SCENE_FLIGHT_LOGG = 4;
	public static int SCENE_AIDUEL = 5;
	public static int SCENE_AIDUEL_SETUP = 6;
	public static int SCENE_CONTROL_SETUP = 7;
	public static int SCENE_TAKEOFF = 8;
	public static int SCENE_AICOMBAT = 9;
	public static int SCENE_BTDUEL = 10;
	public static int SCENE_BTDUEL_SETUP = 11;
	public static int SCENE_PHYSICS_TEST = 12;
	public static int SCENE_FURBALL = 13;
	public static int SCENE_FIGHTPRACTISE = 14;
	public static int SCENE_ONLINEMENU = 15;
	
	GL10 gl10;
	int width;
	int height;
	
	long lastTime = 0;
	float fps = 60;
	long ntime = 0;
	long dtn = 0;
	float dts = 0;
	float cfps = 0;
	
	public ArrayList<Scene> scenes = new ArrayList<Scene>();
	private int currentScene = -1;
	boolean sceneChanged = true;
	
	private final float TOUCH_SCALE = 0.2f;
	private Context context;
	
	public FwGame(Context context) {
		super(context);
	
		// Shared.game is set before the scenes below are constructed.
		Shared.game = this;
		
		setRenderer(this);
		setFocusable(true);
		setFocusableInTouchMode(true);		
		requestFocus();
		
		this.context = context;
		
		scenes.add(new MenuScene());
		scenes.add(new ModelViewScene());
		scenes.add(new AircraftSelectionScene());
		scenes.add(new TargetDronesScene());
		scenes.add(new FlightLoggScene());
		scenes.add(new AiDuelScene());
		scenes.add(new AiDuelSetupScene());
		scenes.add(new ControlSetupScene());
		scenes.add(new TakeoffScene());
		scenes.add(new AiCombatScene());
		scenes.add(new BtDuelScene());
		scenes.add(new BtDuelSetupScene());
		scenes.add(new PhysicsTestScene());
		scenes.add(new FurballScene());
		scenes.add(new BasicFightScene());
		scenes.add(new OnlineMenuScene());
		
		// Starts on the menu; sceneChanged begins true, so the first frame runs the menu's init.
		currentScene = SCENE_MENU;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		Shared.onSurfaceCreated();
		
		gl.glDisable(GL10.GL_DITHER);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glShadeModel(GL10.GL_SMOOTH);
		gl.glClearDepthf(1f);
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glDepthFunc(GL10.GL_LEQUAL);
		gl.glHint (GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
	
		// Seeds the frame timer so that the first frame's step is measured from surface creation.
		lastTime = System.nanoTime();
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		gl10 = gl;
		
		ntime = System.nanoTime();
		dtn = ntime - lastTime;
		// Step in seconds, floored at 1 ms so that 1/dts stays finite.
		dts = ((float)dtn)/1000000000f;
		if (dts<0.001) dts = 0.001f;		
		lastTime = ntime;
		cfps = 1/dts;
		// Exponential moving average with a 1% weight per frame; at fps 60, a 20 ms frame gives
		// 0.99*60 + 0.01*50 = 59.9.
		fps = fps*0.99f + cfps*0.01f;
		
		Shared.setFps(fps);
		Shared.setDt(dts);
		
		// On a scene switch, sounds are reloaded and the new scene is initialised on this thread
		// before its first draw. A switch made during that init is initialised the same way.
		while (sceneChanged) {
			sceneChanged = false;
			// Looping playback is stopped before its resources are released.
			SoundManagerLooping.stop();
			SoundManagerLooping.cleanup();
			SoundManagerShort.cleanup();
			
			SoundManagerShort.loadSounds();
			SoundManagerLooping.loadSounds();
			
			scenes.get(currentScene).init(gl);
		}
		
		scenes.get(currentScene).draw(gl);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		if (height == 0) height = 1;
		
		Shared.width = width;
		Shared.height = height;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Keeps the soft keyboard hidden while paused, then lets the active scene react.
		Shared.fighterWingActivityBase.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		if (scenes.get(currentScene) != null) scenes.get(currentScene).onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	
		// The GL context can be lost while paused, so cached textures are dropped, and every
		// scene, not just the current one, gets onResume.
		Shared.textureCache.clear();
		
		for (int i=0; i<scenes.size(); i++) {
			scenes.get(i).onResume();
		}
	}
	
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		if (scenes.get(currentScene) != null) {
			// queueEvent hands the event to the GL thread, so scenes handle input on the thread
			// that draws them; the event is always reported as consumed.
			queueEvent(new TouchRunnable(this, event));		
		}
		return true;
	}
	
	public int getCurrentScene() {
		return currentScene;
	}

	public void setCurrentScene(int cs) {
		// Switching to the current scene does nothing. Otherwise the old scene is closed at once,
		// the new one is marked uninitialised, and its init runs at the start of the next frame.
		// cs must be a valid index into scenes.
		if (currentScene != cs) {
			scenes.get(currentScene).onClose();
			scenes.get(cs).initDone = false;
			currentScene = cs;
			sceneChanged = true;
		}
	}

	public ArrayList<Scene> getScenes() {
		return scenes;
	}

	
}
