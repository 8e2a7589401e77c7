/*
 * Holds the game's global state in static fields: the running game, activity, context, settings
 * objects, logs, lookup lists and caches. loadPrivatePreferences reads the settings from the
 * private SharedPreferences file "Fw", and savePrivatePreferences writes the same keys back. Raw
 * and drawable resources are resolved by name through package-qualified identifiers. getTexture
 * turns a drawable or a file into a GL texture name and caches it by key; getModelResource and
 * getQuadFontSystem cache their objects the same way, and onSurfaceCreated drops the textures and
 * the font system. setContext must run before any preference or resource call, and init fills the
 * ini lists that getAircraftList reads lazily.
 */
package com.jaltalin.fw.game;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;
import android.util.Log;
import android.widget.Toast;

import com.jaltalin.fw.FighterWingActivityBase;
import com.jaltalin.fw.game.repo.IniFileRepository;
import com.jaltalin.fw.game.repo.TextFileRepository;
import com.jaltalin.fw.game.setting.SoundSettings;
import com.jaltalin.fw.graphic.ModelResource;
import com.jaltalin.fw.graphic.text.QuadFontSystem;
import com.jaltalin.fw.net.BluetoothBaseService;
import com.jaltalin.fw.physic.aircraft.AutoPilot;
import com.jaltalin.fw.physic.aircraft.ModelModifier;
import com.jaltalin.util.file.MiniIni;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Every field and method is static, so no instance state exists; extending SharedBase gives direct
 * access to randb.
 */
public class Shared extends SharedBase{

	/**
	 * Must be assigned before onSurfaceCreated or getCurrentScene, which both dereference it
	 * without a null check.
	 */
	public static FwGame game;

	public static FighterWingActivityBase fighterWingActivityBase;
	
	/**
	 * Assigned only by loadPrivatePreferences; savePrivatePreferences calls edit() on it, so
	 * loading must come first.
	 */
	public static SharedPreferences privatePrefs;
	
	public static String deviceId;

	public static int lastNewStuffNumber = 0;

	/**
	 * The stored value replaces this default once loadPrivatePreferences runs; the default true
	 * applies only when the key is absent.
	 */
	public static boolean firstInstall = true;
	
	static public int startFreeMemory = 0;
	static public int minStartMemory = 200;
	
	/** Static string filled with the content of the eula text file */
	static String eulaTxt = "";

	/** Static string filled with the content of the info text file */
	static String infoTxt = "";

	/** Static string filled with the content of the setup text file */
	static String setupTxt = "";

	/** Static string filled with the content of the missionInfo text file */
	static String missionInfoTxt = "";

	/** Static string filled with the content of the btDuelTxt.txt text file */
	static String btDuelTxt = "";

	public static int width, height;
	
	public static String debugString1="";
	public static String debugString2="";
	public static String debugString3="";

	public static boolean verboseAutopilot = false;

	/**
	 * The product 3*1000L is 3000; getMessageListTime returns it unchanged alongside the list from
	 * getMessageList.
	 */
	private static long messageListTime = 3*1000L;
	private static ArrayList<MessageListItem> messageList = new ArrayList<MessageListItem>();

	public static TextFileRepository textFileRepository = new TextFileRepository();
	/**
	 * getAircraftList and getAircraftListPlayer resolve ini keys through this repository.
	 */
	public static IniFileRepository iniFileRepository = new IniFileRepository();
	
	public static boolean gl11Warning = true;
	/**
	 * When false, loadGLTexture takes the plain linear-filter path even on a GL11 context, so no
	 * mipmaps are generated.
	 */
	public static boolean useGL11 = true;

	// SYSTEM
	
	public static String VERSION = "NULL";
	public static String VERSION_FREE = "Free";
	public static String SYSTEM = "SYSTEM";

	// AIRCRAFT

	public static String AIRCRAFT = "AIRCRAFT";

	public static String AIRCRAFT_HURRI = "HURRI";
	public static String AIRCRAFT_FWLAB = "FWLAB";
	
	// TERRAIN
	public static int TERRAIN_DESERT = 1;
	public static int TERRAIN_FARMLAND = 2;
	public static int TERRAIN_WOODLAND = 3;

	// GRAPHIC DETAIL
	public static int GRAPHIC_DETAIL_LOW = 1;
	public static int GRAPHIC_DETAIL_MEDIUM = 2;
	public static int GRAPHIC_DETAIL_HIGH = 3;
	

	// SCALE
	public static int SCALE_NORMAL = 1;
	public static int SCALE_LARGE = 2;
	public static int SCALE_HUGE = 4;
	
	// EXIT STATUS
	public static String EXITSTATUS_KILLED = "KILLED";
	public static String EXITSTATUS_BAILED = "BAILED";
	public static String EXITSTATUS_DITCHED = "DITCHED";
	public static String EXITSTATUS_LANDED = "LANDED";

	// ENEMY OPTIONS
	
	public static String NAME_AI = "BOT"; 
	public static String TEAM_ALPHA = "ALPHA";
	public static String TEAM_BRAVO = "BRAVO";
	public static String TEAM_AI = "AI";

	public static String NUMBER_ONE = "ONE";
	public static String NUMBER_TWO = "TWO";
	public static String NUMBER_THREE = "THREE";
	public static String NUMBER_FOUR = "FOUR";

	public static String ADV_RND = "RND";
	public static String ADV_NONE = "NONE";
	public static String ADV_YES = "HIGH";
	public static String ADV_NO = "LOW";

	public static String selectedPath = "";
	public static String selectedFile = "";
	public static String fwLabModelPath = "";
	public static String fwLabModelFile = "";
	
	/**
	 * init switches this modifier to absolute pilot positioning; it loads and saves its own keys
	 * through the shared preferences.
	 */
	public static ModelModifier fwLabModelModifier = new ModelModifier();
	
	// MISSION
	public static String MISSION  = "MISSION";
	public static String MISSION_TARGET_DRONES = "TARGET DRONES"; 
	public static String MISSION_TAKEOFF_PRACTICE = "TAKEOFF PRACTICE";
	
	public static String MISSION_FIGHT_PRACTICE = "FIGHT PRACTICE";
	public static String MISSION_COMBAT_PRACTICE = "COMBAT PRACTICE";

	public static String MISSION_AI_DUEL = "AI DUEL";
	public static String MISSION_BT_DUEL = "BT DUEL";
	public static String MISSION_FURBALL = "FURBALL";

	public static String MISSION_PHYSICS = "PHYSICS";

	// FEATURE
	public static String FEATURE_ONLINE = "ONLINE";
	public static String FEATURE_ONLINE_BETA = "ONLINE_BETA";
	public static String FEATURE_FWLAB = "FEATURE FWLAB";

	// LICENSE
	public static int licenseVersion = 0;

	// GAME OPTIONS
	public static SoundSettings soundSettings = new SoundSettings();
	public static PlayerOptions playerOptions = new PlayerOptions();
	public static EnemyOptions enemyOptions = new EnemyOptions();
	public static FlightLogg flightLogg = new FlightLogg();
	public static MissionLogg missionLogg = new MissionLogg();
	public static ArrayList<String> missionList = new ArrayList<String>();

	/**
	 * Filled lazily from aircraftIniList by getAircraftList; init does not clear it, so names
	 * built once stay even if the ini list changes later.
	 */
	private static ArrayList<String> aircraftList = new ArrayList<String>();
	private static ArrayList<String> aircraftListPlayer = new ArrayList<String>();
	
	/**
	 * Entries are repository keys, not display names; the display name comes from each ini's
	 * Type/name value.
	 */
	public static ArrayList<String> aircraftIniList = new ArrayList<String>();
	public static ArrayList<String> aircraftIniListPlayer = new ArrayList<String>();
	
	public static ArrayList<String> featureList = new ArrayList<String>();

	/**
	 * Read by every resource lookup, the texture loader, the font system and the truncation toast;
	 * null until setContext is called.
	 */
	private static Context context;

	private static float dt;

	/**
	 * Maps a texture key to its GL texture name. A failed decode stores -1, so that key keeps
	 * returning -1 until onSurfaceCreated clears the map.
	 */
	public static HashMap<String, Integer> textureCache = new HashMap<String, Integer>();
	/**
	 * Never cleared in this class, unlike textureCache.
	 */
	public static HashMap<String, ModelResource> modelCache = new HashMap<String, ModelResource>();

	public static String buttonSkin = "but_skin2";

	/**
	 * Resets the debug strings and rebuilds the fixed aircraft and mission lists. Each list is
	 * cleared before filling, so calling init again gives the same contents rather than
	 * duplicates.
	 */
	public static void init() {

		debugString1="";
		debugString2="";
		debugString3="";

		fwLabModelModifier.setPilotPositionAbsolute(true);
		
		aircraftIniList.clear();
		aircraftIniList.add("hurri01_ini");
		aircraftIniList.add("hurri2c_01_ini");
		aircraftIniList.add("bf109e01_ini");
		aircraftIniList.add("p51d01_ini");

		aircraftIniList.add("spit1_01_ini");
		aircraftIniList.add("spit5_01_ini");
		aircraftIniList.add("fw190a1_01_ini");
		aircraftIniList.add("fw190a4_01_ini");
		aircraftIniList.add("fw190a8_01_ini");
	
		// Holds a subset of aircraftIniList; only these two keys feed getAircraftListPlayer.
		aircraftIniListPlayer.clear();
		aircraftIniListPlayer.add("hurri01_ini");
		aircraftIniListPlayer.add("bf109e01_ini");

		missionList.clear();
		missionList.add(MISSION_TARGET_DRONES);		
		missionList.add(MISSION_TAKEOFF_PRACTICE);
		missionList.add(MISSION_FIGHT_PRACTICE);
		missionList.add(MISSION_COMBAT_PRACTICE);
		
		// Left empty here; nothing in this class adds features.
		featureList.clear();
	}

	/**
	 * Load preferences from disk
	 */
	public static void loadPrivatePreferences(){

		// Requires setContext to have run; getContext() returns the static field, so a null
		// context throws here before any field is read.
		privatePrefs = Shared.getContext().getSharedPreferences("Fw", Context.MODE_PRIVATE);
		// Each read has its own try block, so a key stored with a different type throws only for
		// that field, which then keeps its current value while the remaining reads continue.
		try { lastNewStuffNumber = privatePrefs.getInt("lastNewStuffNumber", 0); } catch (Exception ex){}
		try { firstInstall = privatePrefs.getBoolean("firstInstall", true); } catch (Exception ex){}
		try { soundSettings.setMuteAllSound(privatePrefs.getBoolean("soundSettings.muteAllSound", false)); } catch (Exception ex){}

		try { flightLogg.missions = privatePrefs.getInt("flightLogg.missions", 0); } catch (Exception ex){}
		try { flightLogg.kills = privatePrefs.getInt("flightLogg.kills", 0); } catch (Exception ex){}
		try { flightLogg.deaths = privatePrefs.getInt("flightLogg.deaths", 0); } catch (Exception ex){}
		try { flightLogg.landings = privatePrefs.getInt("flightLogg.landings", 0); } catch (Exception ex){}
		try { flightLogg.bails = privatePrefs.getInt("flightLogg.bails", 0); } catch (Exception ex){}
		try { flightLogg.ditches = privatePrefs.getInt("flightLogg.ditches", 0); } catch (Exception ex){}
		try { flightLogg.totalFlightTime = privatePrefs.getLong("flightLogg.totalFlightTime", 0); } catch (Exception ex){}

		try { playerOptions.name = privatePrefs.getString("playerOptions.name", ""); } catch (Exception ex){}
		try { playerOptions.team = privatePrefs.getString("playerOptions.team", TEAM_ALPHA); } catch (Exception ex){}
		try { playerOptions.graphicDetail.setValue(privatePrefs.getInt("playerOptions.graphicDetail", GRAPHIC_DETAIL_MEDIUM)); 		} catch (Exception ex){}
		try { playerOptions.playerGraphicDetail.setValue(privatePrefs.getInt("playerOptions.playerGraphicDetail", GRAPHIC_DETAIL_HIGH)); 		} catch (Exception ex){}
		try { playerOptions.opponentGraphicDetail.setValue(privatePrefs.getInt("playerOptions.opponentGraphicDetail", GRAPHIC_DETAIL_MEDIUM)); 		} catch (Exception ex){}

		try { playerOptions.terrain.setValue(privatePrefs.getInt("playerOptions.terrain", TERRAIN_DESERT)); 		} catch (Exception ex){}
		// The stored value is an aircraft name string, passed to setAircraft rather than assigned,
		// so the selection object handles it.
		try { playerOptions.aircraftSelection.setAircraft(privatePrefs.getString("playerOptions.aircraft", AIRCRAFT_HURRI)); } catch (Exception ex){}

		try { playerOptions.stickSensitivityPitch = privatePrefs.getFloat("playerOptions.stickSensitivityPitch", PlayerOptions.STICK_SENS_NORMAL); } catch (Exception ex){}
		try { playerOptions.stickSensitivityRoll = privatePrefs.getFloat("playerOptions.stickSensitivityRoll", PlayerOptions.STICK_SENS_NORMAL); } catch (Exception ex){}
		try { playerOptions.stickDamping = privatePrefs.getBoolean("playerOptions.stickDamping", true); } catch (Exception ex){}

		// These go to static PlayerOptions fields, not to the playerOptions instance, and
		// savePrivatePreferences writes them the same way.
		try { PlayerOptions.stickModeRoll = privatePrefs.getInt("playerOptions.stickModeRoll", PlayerOptions.STICK_MODE_EXPO); } catch (Exception ex){}
		try { PlayerOptions.stickModePitch = privatePrefs.getInt("playerOptions.stickModePitch", PlayerOptions.STICK_MODE_EXPO); } catch (Exception ex){}


		try { playerOptions.weapon = privatePrefs.getFloat("playerOptions.weapon", PlayerOptions.WEAPON_EASY); } catch (Exception ex){}
		try { playerOptions.fov = privatePrefs.getFloat("playerOptions.fov", PlayerOptions.FOV_2); } catch (Exception ex){}

		try { PlayerOptions.combatViewControl = privatePrefs.getBoolean("playerOptions.combatViewControl", true); } catch (Exception ex){}


		try { PlayerOptions.bluetoothAirstart = privatePrefs.getBoolean("playerOptions.bluetoothAirstart", false); } catch (Exception ex){}
		try { PlayerOptions.bluetoothAirbase = privatePrefs.getBoolean("playerOptions.bluetoothAirbase", true); } catch (Exception ex){}
		try { PlayerOptions.bluetoothAaa = privatePrefs.getBoolean("playerOptions.bluetoothAaa", false); } catch (Exception ex){}


		try { enemyOptions.aircraftSelection.setAircraft(privatePrefs.getString("enemyOptions.aircraft", AIRCRAFT_HURRI)); } catch (Exception ex){}
		try { enemyOptions.number = privatePrefs.getString("enemyOptions.number", NUMBER_ONE); } catch (Exception ex){}
		try { enemyOptions.autoPilotMode = privatePrefs.getInt("enemyOptions.autoPilotMode", AutoPilot.MODE_FIGHT_AIRCRAFT); } catch (Exception ex){}
		try { enemyOptions.fighterAiMode = privatePrefs.getInt("enemyOptions.fighterAiMode", AutoPilot.MODE_ENERGY_FIGHT); } catch (Exception ex){}
		try { enemyOptions.fighterAiLevel = privatePrefs.getInt("enemyOptions.fighterAiLevel", 1); } catch (Exception ex){}

		// The key ends in enemyModelScale while the field is modelScale; savePrivatePreferences
		// uses the same key, and both must change together.
		try { enemyOptions.modelScale.setValue(privatePrefs.getInt("enemyOptions.enemyModelScale", SCALE_LARGE)); } catch (Exception ex){}

		try { fwLabModelPath = privatePrefs.getString("fwLabModelPath", ""); } catch (Exception ex){}
		try { fwLabModelFile = privatePrefs.getString("fwLabModelFile", ""); } catch (Exception ex){}
		try { fwLabModelModifier.loadPreferences(privatePrefs); } catch (Exception ex){}

		
		try {
			// Names longer than 8 characters are cut, e.g. "Longname12" (10 chars) becomes
			// "Longname". The shortened name reaches storage only when savePrivatePreferences next
			// runs.
			if (playerOptions.name.length() > 8){
				playerOptions.name = playerOptions.name.substring(0, 8);
				Toast.makeText(context, "Your player name has been truncated", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception ex){
		}

	}

	/**
	 * Save preferences to disk
	 */
	public static void savePrivatePreferences(){

		// privatePrefs comes from loadPrivatePreferences; every key below mirrors a key read
		// there, so a new setting needs a put here and a get there.
		SharedPreferences.Editor ed = privatePrefs.edit();


		ed.putBoolean("firstInstall", firstInstall);
		ed.putInt("lastNewStuffNumber", lastNewStuffNumber);
		ed.putBoolean("soundSettings.muteAllSound", soundSettings.isMuteAllSound());

		ed.putInt("flightLogg.missions", flightLogg.missions);
		ed.putInt("flightLogg.kills", flightLogg.kills);
		ed.putInt("flightLogg.deaths", flightLogg.deaths);
		ed.putInt("flightLogg.landings", flightLogg.landings);
		ed.putInt("flightLogg.bails", flightLogg.bails);
		ed.putInt("flightLogg.ditches", flightLogg.ditches);
		ed.putLong("flightLogg.totalFlightTime", flightLogg.totalFlightTime);

		ed.putString("playerOptions.name", playerOptions.name);
		ed.putString("playerOptions.team", playerOptions.team);
		ed.putInt("playerOptions.graphicDetail", playerOptions.graphicDetail.getValue());
		ed.putInt("playerOptions.playerGraphicDetail", playerOptions.playerGraphicDetail.getValue());
		ed.putInt("playerOptions.opponentGraphicDetail", playerOptions.opponentGraphicDetail.getValue());
		ed.putInt("playerOptions.terrain", playerOptions.terrain.getValue());

		ed.putString("playerOptions.aircraft", playerOptions.aircraftSelection.getAircraft());

		ed.putFloat("playerOptions.stickSensitivityPitch", playerOptions.stickSensitivityPitch); 
		ed.putFloat("playerOptions.stickSensitivityRoll", playerOptions.stickSensitivityRoll); 

		ed.putBoolean("playerOptions.stickDamping", playerOptions.stickDamping); 

		ed.putInt("playerOptions.stickModeRoll", PlayerOptions.stickModeRoll);
		ed.putInt("playerOptions.stickModePitch", PlayerOptions.stickModePitch);

		ed.putFloat("playerOptions.weapon", playerOptions.weapon); 
		ed.putFloat("playerOptions.fov", playerOptions.fov); 

		ed.putBoolean("playerOptions.combatViewControl", PlayerOptions.combatViewControl);

		ed.putBoolean("playerOptions.bluetoothAirstart", PlayerOptions.bluetoothAirstart);
		ed.putBoolean("playerOptions.bluetoothAirbase", PlayerOptions.bluetoothAirbase);
		ed.putBoolean("playerOptions.bluetoothAaa", PlayerOptions.bluetoothAaa);

		ed.putString("enemyOptions.aircraft", enemyOptions.aircraftSelection.getAircraft());
		ed.putString("enemyOptions.number", enemyOptions.number);
		ed.putInt("enemyOptions.autoPilotMode", enemyOptions.autoPilotMode);
		ed.putInt("enemyOptions.fighterAiMode", enemyOptions.fighterAiMode);
		ed.putInt("enemyOptions.fighterAiLevel", enemyOptions.fighterAiLevel);
		ed.putInt("enemyOptions.enemyModelScale", enemyOptions.modelScale.getValue());

		ed.putString("fwLabModelPath", fwLabModelPath);
		ed.putString("fwLabModelFile", fwLabModelFile);
		fwLabModelModifier.savePreferences(ed);
		
		// commit writes synchronously on the calling thread, unlike apply.
		ed.commit();

	}

	/**
	 * Returns null when the id cannot be opened; the exception is only printed.
	 */
	public static InputStream resourceLookup(int resourceId){
		InputStream inputStream = null;

		try {
			Resources resources = Shared.getContext().getResources();

			inputStream = resources.openRawResource(resourceId);

		} catch (Exception ex){
			ex.printStackTrace();
		}

		return inputStream;
	}



	/**
	 * Returns the resourceId of a raw resource, given as file name
	 * 
	 * @param resourceKey name of resource, absolute with no extension
	 */
	public static int resourceIdLookupRaw(String resourceKey) {
		Resources resources = Shared.getContext().getResources();
		String pn = Shared.getContext().getPackageName();
		// The fully qualified "package:raw/name" string carries type and package, so the other two
		// arguments are null; an unknown name yields 0.
		return resources.getIdentifier(pn + ":raw/" + resourceKey, null, null);
	}

	/**
	 * Returns the Stream of a raw resource, given as file name
	 * 
	 * @param resourceKey name of resource, absolute with no extension
	 */
	public static InputStream resourceLookupRaw(String resourceKey) {
		InputStream inputStream = null;

		try {
			Resources resources = Shared.getContext().getResources();
			String pn = Shared.getContext().getPackageName();
			int resourceId = resources.getIdentifier(pn + ":raw/" + resourceKey, null, null);
			// getIdentifier signals a missing name with 0, so the warning is logged and null is
			// returned instead of opening an invalid id.
			if (resourceId == 0){
				Log.w("FW", "Missing raw resource " + resourceKey);
			} else {
				inputStream = resources.openRawResource(resourceId);
			}
		} catch (Exception ex){
			ex.printStackTrace();
		}

		return inputStream;
	}

	/**
	 * Returns the resourceId of a drawable resource, given as file name
	 * 
	 * @param resourceKey name of resource, absolute with no extension
	 */
	public static int resourceIdLookupDrawable(String resourceKey) {
		Resources resources = Shared.getContext().getResources();
		String pn = Shared.getContext().getPackageName();
		return resources.getIdentifier(pn + ":drawable/" + resourceKey, null, null);
	}

	/**
	 * Returns the Stream of a drawable resource, given as file name
	 * 
	 * @param resourceKey name of resource, absolute with no extension
	 */
	public static InputStream resourceLookupDrawable(String resourceKey) {
		InputStream inputStream = null;

		try {
			Resources r = Shared.getContext().getResources();
			String pn = Shared.getContext().getPackageName();
			// An unknown name gives id 0, and openRawResource then throws; the catch below prints
			// it and the method returns null.
			inputStream = r.openRawResource(r.getIdentifier(pn + ":drawable/" + resourceKey, null, null));
			if (inputStream == null){
				Log.w("FW", "Missing drawable resource " + resourceKey);
			}

		} catch (Exception ex){
			ex.printStackTrace();
		}

		return inputStream;
	}


	/**
	 * Run when a GL surface is created: texture names belong to the previous GL context, so the
	 * cache is emptied and textures reload on next request, and the random generator is reseeded
	 * from the clock.
	 */
	public static void onSurfaceCreated(){

		Shared.randb.setSeed(System.currentTimeMillis());
		textureCache.clear();

		// Flags the current scene so its lighting is set up again on the new surface.
		game.getScenes().get(game.getCurrentScene()).setLightChanged(true);
		// Dropped so getQuadFontSystem builds a new instance with the new GL object.
		quadFontSystem = null;
	}
	
	public static Scene getCurrentScene(){
		return game.scenes.get(game.getCurrentScene());
	}

	
	private static QuadFontSystem quadFontSystem;

	/**
	 * Created on first call with whatever gl is passed then; later calls ignore the argument until
	 * onSurfaceCreated resets the field.
	 */
	public static QuadFontSystem getQuadFontSystem(GL10 gl) {
		
		if (quadFontSystem == null){
			quadFontSystem = new QuadFontSystem(context, gl);
		}
		
		return quadFontSystem;
	}

	
	/**
	 * Returns the cached model for the key, or creates, caches and loads one.
	 */
	public static ModelResource getModelResource(String modelKey){
		ModelResource mr = modelCache.get(modelKey);

		if (mr == null){
			mr = new ModelResource();
			// The entry is stored before load runs, so it stays in the cache whatever load does.
			modelCache.put(modelKey, mr);
			mr.load(modelKey);
		}	
		
		return mr;
	}
	
	/**
	 * Returns a cached texture id, loading the texture from a drawable
	 * resource or, failing that, from a file.
	 * 
	 * @param textureKey resource name without extension, or file path
	 */
	public static int getTexture(GL10 gl, String textureKey) {
		// Stays -1 if the lookup or the file open throws; nothing is cached in that case, so the
		// next call tries again.
		int texid = -1;
		
		try {
			Integer ii = textureCache.get(textureKey);
		
			if (ii != null){
				texid = ii;
			} else {

				int mid = resourceIdLookupDrawable(textureKey);

				// A positive id means a drawable exists under that name; otherwise the key is
				// treated as a file system path.
				if (mid > 0){
					InputStream ism = context.getResources().openRawResource(mid);
					texid = loadGLTexture(gl, context, ism);
					textureCache.put(textureKey, texid);
				} else {
					File file = new File(textureKey);
					InputStream in = new FileInputStream(file);
					texid = loadGLTexture(gl, context, in);
					textureCache.put(textureKey, texid);
				}


			}
		} catch (Exception ex){
			ex.printStackTrace();
		}

		return texid;
	}

	/**
	 * Decodes the stream, creates one GL texture name, uploads the bitmap as level 0 and returns
	 * the name, or -1 when decoding fails or throws, before any name is generated.
	 */
	static int loadGLTexture(GL10 gl, Context context, InputStream is) {
		Bitmap bitmap;
		
		try {
			bitmap = BitmapFactory.decodeStream(is);
			// The stream is closed here on success; if decoding throws, this line is skipped.
			is.close();
		} catch (Exception ex){
			return -1;
		}

		// Data that is no image decodes to null; no texture name is generated for it.
		if (bitmap == null){
			return -1;
		}

		// glGenTextures fills a one-element array; the name is read from index 0.
		int[] temp = new int[1];
		gl.glGenTextures(1, temp, 0);	        

		int texid = temp[0];
		// bind the texture
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texid);

		// With a GL11 context and useGL11 set, trilinear-style minification uses automatically
		// built mipmaps.
		if (gl instanceof GL11 && useGL11) {
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
					GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
					GL10.GL_LINEAR_MIPMAP_NEAREST);

			// GL_GENERATE_MIPMAP must be set before the level-0 upload below, because ES 1.1
			// builds the mipmap chain when level 0 is specified.
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL11.GL_GENERATE_MIPMAP,
					GL11.GL_TRUE);
			
			
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		} else {
			// GL10 has no automatic mipmap generation, so both filters are plain linear to avoid
			// sampling levels that never exist.
			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
					GL10.GL_LINEAR);
			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
					GL10.GL_LINEAR);

			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		}
		
		
		// Safe after upload because texImage2D has already copied the pixels into GL.
		bitmap.recycle();

		// return the texture id
		return texid;
	}


	/**
	 * manually extracts the bit/byte values from the bitmap 
	 */
	static ByteBuffer extract(Bitmap bmp) {
		// Repacks the bitmap into a direct buffer of width×height ints, 4 bytes per pixel, in
		// big-endian RGBA order.
		ByteBuffer bb = ByteBuffer.allocateDirect(bmp.getHeight() * bmp.getWidth() * 4);
		bb.order(ByteOrder.BIG_ENDIAN);
		IntBuffer ib = bb.asIntBuffer();

		// y runs from height-1 down to 0 and the row read is height-y-1, so rows are written top
		// first: for height 4, rows 0,1,2,3.
		for (int y = bmp.getHeight() -1; y > -1; y--) {
			for (int x = 0; x < bmp.getWidth(); x++) {
				int pix = bmp.getPixel(x, (bmp.getHeight() - y -1));

				int alpha = (pix >> 24) & 0xFF;
				int red = (pix >> 16) & 0xFF;
				int green = (pix >> 8) & 0xFF;
				int blue = pix & 0xFF;

				// ARGB becomes RGBA: 0x80FF0000 gives red 0xFF, alpha 0x80, stored as 0xFF000080,
				// i.e. bytes FF 00 00 80.
				ib.put(((red << 24) | (green << 16) | (blue << 8) | alpha));
			}
		}
		// Rewinds so readers start at the first pixel; the IntBuffer puts did not advance bb
		// itself.
		bb.position(0);
		return bb;
	}
	
	public static String getFlightLogTxt(){
		return flightLogg.toString();
		
	}
	
	public static String getMissionLogTxt(){
		// Passes true to the mission log's formatter; its meaning lies in MissionLogg.
		return missionLogg.toString(true);
		
	}
	
	public static String getStatisticsTxt(){
		// Returns a fixed text, not computed statistics.
		return "getStatisticsTxt";
	}

	private static float fps;

	public static int getFps(){
		// The cast truncates, e.g. 59.9 becomes 59.
		return (int) fps;
	}
	
	
	public static void setFps(float fps) {
		Shared.fps = fps;
	}

	/**
	 * Returns the live list, so callers' changes are visible to everyone sharing it.
	 */
	public static ArrayList<MessageListItem> getMessageList() {
		return messageList;
	}
	
	public static long getMessageListTime() {
		return messageListTime;
	}

	
	public static ArrayList<String> getAircraftList(){
		// Built only while empty: each ini key is resolved to its Type/name value, and keys
		// without a name are skipped, so the result can be shorter than aircraftIniList and, if
		// empty, is rebuilt on every call.
		if (aircraftList.size() == 0){
			for (int i = 0; i < aircraftIniList.size(); i++) {
				final String iniName = aircraftIniList.get(i);
				MiniIni ini = Shared.iniFileRepository.getResource(iniName);
				if (ini.get("Type", "name") != null){
					String aircraft = ini.get("Type", "name");
					aircraftList.add(aircraft);
				}
			}
		}
		
		return aircraftList;
	}
	
	public static ArrayList<String> getAircraftListPlayer(){
		// Same lazy build as getAircraftList, over the player subset.
		if (aircraftListPlayer.size() == 0){
			for (int i = 0; i < aircraftIniListPlayer.size(); i++) {
				final String iniName = aircraftIniListPlayer.get(i);
				MiniIni ini = Shared.iniFileRepository.getResource(iniName);
				if (ini.get("Type", "name") != null){
					String aircraft = ini.get("Type", "name");
					aircraftListPlayer.add(aircraft);
				}
			}
		}
		
		return aircraftListPlayer;
	}

	public static Context getContext() {
		return context;
	}

	/**
	 * Must be called before loadPrivatePreferences, the resource lookups, getTexture or
	 * getQuadFontSystem, which all use this context.
	 */
	public static void setContext(Context context) {
		Shared.context = context;
	}

	


	public static float getDt() {
		return dt;
	}

	/**
	 * Stored as given; this class only hands it back through getDt.
	 */
	public static void setDt(float dt) {
		Shared.dt = dt;
	}

	/**
	 * Starts null; nothing in this class assigns it.
	 */
	public static BluetoothAdapter mBluetoothAdapter = null;

	public static BluetoothBaseService mChatService = null;

}
