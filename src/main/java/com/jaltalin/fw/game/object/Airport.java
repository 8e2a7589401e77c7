/*
 * Builds one airfield into a flight scene around a single world position. It always adds a runway
 * decal, a tower and five anti-aircraft guns, and it adds hangars, houses, aircraft shelters and
 * cisterns depending on the player's graphic detail setting. Small private factories pick each
 * piece's model keys. The main method places each piece at the airfield position plus a fixed
 * offset and queues it on the scene's new-object list. Only the tower and the guns receive the
 * network flags and the scene as damage listener.
 */
package com.jaltalin.fw.game.object;

import com.jaltalin.fw.game.SceneGraphObject;
import com.jaltalin.fw.game.Shared;
import com.jaltalin.fw.game.scene.FlightScene;
import com.jaltalin.fw.graphic.Model;

import java.util.ArrayList;

import org.lwjgl.util.vector.Vector3f;

public class Airport {
	
	/**
	 * Every offset below is added to position, except spawnPosition. Medium or high detail adds 2
	 * hangars and 4 houses, and high detail also adds 4 shelters and 2 cisterns.
	 */
	public static void createType01(FlightScene scene, Vector3f position, String team, boolean launchFigterDrones, boolean antiAircraftGunsEnabled, boolean networkProxy, boolean networkSync) {
		
		// This value is copied into the tower as it stands, without adding position, unlike every
		// other offset in this method.
		Vector3f spawnPosition = new Vector3f(-237f, 1f, 0f);

		SceneGraphObject runway = new SceneGraphObject("", team);
		Model runwayModel = new Model();
		// Only the runway model gets an explicit bounding radius. At 300 it reaches past the gun
		// offsets at x = ±290 used below.
		runwayModel.getBoundingSphere().radius = 300f;
		runwayModel.setModelKeyLod1("runway01_obj");
		runwayModel.setModelKeyLod2("runway01_obj");
		runwayModel.getPosition().set(position);
		runway.setGraphic(runwayModel);
		// The runway goes to the scene's decal list rather than the new-object list, and it gets
		// no team flags for networking and no damage listener.
		scene.getSceneDecals().add(runway);

		TowerObject tower = new TowerObject("", team);
		tower.setNetworkProxy(networkProxy);
		tower.setNetworkSync(networkSync);
		tower.addDamageActionListener(scene);
		Model towerModel = new Model();
		towerModel.setModelKeyLod1("tower01_obj");
		towerModel.setModelKeyLod2("tower01_obj");
		// Vector3f.add with a null destination returns a new vector, so position is not changed.
		// For example, an airfield at (100, 0, 200) puts the tower at (105, -1, 224).
		towerModel.getPosition().set(Vector3f.add(position, new Vector3f(5f, -1f, 24f), null));
		tower.setGraphic(towerModel);
		tower.setTeam(team);
		// set copies the coordinates into the tower's own vectors, so later changes to position or
		// spawnPosition do not reach the tower.
		tower.getAirportPosition().set(position);
		tower.getSpawnPosition().set(spawnPosition);
		tower.setLaunchFighterDrones(launchFigterDrones);
		scene.getNewSceneGraphObjects().add(tower);

		// There are two guns at each runway end (x = ±290, z = ±55) and one on the runway axis at
		// z = -70.
		ArrayList<Vector3f> aaaPositions = new ArrayList<Vector3f>();
		aaaPositions.add(new Vector3f(-290, -1, 55));
		aaaPositions.add(new Vector3f(-290, -1, -55));
		aaaPositions.add(new Vector3f(290, -1, 55));
		aaaPositions.add(new Vector3f(290, -1, -55));
		aaaPositions.add(new Vector3f(0, -1, -70));

		for (int i = 0; i < aaaPositions.size(); i++) {
			// Guns are named Shared.NAME_AI, while every other structure here gets an empty name.
			AaaObject sgo = createAaa01(Shared.NAME_AI, team);
			sgo.setNetworkProxy(networkProxy);
			sgo.setNetworkSync(networkSync);
			sgo.addDamageActionListener(scene);
			// Guns are created and queued even when antiAircraftGunsEnabled is false; the flag
			// only sets their enabled state.
			sgo.setEnabled(antiAircraftGunsEnabled);
			sgo.setTeam(team);
			sgo.getGraphic().getPosition().set(Vector3f.add(position, aaaPositions.get(i), null));
			scene.getNewSceneGraphObjects().add(sgo);
		}

		// At low detail both blocks below are skipped, and the airfield has only its runway, tower
		// and guns.
		if (Shared.playerOptions.graphicDetail.getValue() == Shared.GRAPHIC_DETAIL_MEDIUM || Shared.playerOptions.graphicDetail.getValue() == Shared.GRAPHIC_DETAIL_HIGH) {

			ArrayList<Vector3f> hangarPositions = new ArrayList<Vector3f>();
			hangarPositions.add(new Vector3f(-152, -1, 46));
			hangarPositions.add(new Vector3f(-97, -1, 46));
			for (int i = 0; i < hangarPositions.size(); i++) {
				BuildingObject sgo = createHangar01("", team);
				sgo.getGraphic().getPosition().set(Vector3f.add(position, hangarPositions.get(i), null));
				scene.getNewSceneGraphObjects().add(sgo);
			}

			ArrayList<Vector3f> housePositions = new ArrayList<Vector3f>();
			housePositions.add(new Vector3f(-63, -1, 86));
			housePositions.add(new Vector3f(-31, -1, 86));
			housePositions.add(new Vector3f(-31, -1, 38));
			housePositions.add(new Vector3f(-31, -1, -67));
			for (int i = 0; i < housePositions.size(); i++) {
				BuildingObject sgo = createHouse01("", team);
				sgo.getGraphic().getPosition().set(Vector3f.add(position, housePositions.get(i), null));
				scene.getNewSceneGraphObjects().add(sgo);
			}

		}

		// Structures from here on receive no network flags and no damage listener.
		if (Shared.playerOptions.graphicDetail.getValue() == Shared.GRAPHIC_DETAIL_HIGH) {

			ArrayList<Vector3f> acShelterPositions = new ArrayList<Vector3f>();
			acShelterPositions.add(new Vector3f(-247, -1, 38));
			acShelterPositions.add(new Vector3f(-225, -1, 38));
			acShelterPositions.add(new Vector3f(230, -1, -49));
			acShelterPositions.add(new Vector3f(230, -1, -27));
			for (int i = 0; i < acShelterPositions.size(); i++) {
				BuildingObject sgo = createAcShelter01("", team);
				sgo.getGraphic().getPosition().set(Vector3f.add(position, acShelterPositions.get(i), null));
				// The two shelters at x = 230 have negative z offsets and are turned 90 degrees
				// about the Y axis. The two at z = 38 keep the model's default heading.
				if (acShelterPositions.get(i).z < 0) {
					sgo.getGraphic().getRotation().rotate((float)Math.toRadians(90.0), new Vector3f(0f, 1f, 0f));
				}
				scene.getNewSceneGraphObjects().add(sgo);
			}

			ArrayList<Vector3f> cisternPositions = new ArrayList<Vector3f>();
			cisternPositions.add(new Vector3f(106, -1, 55));
			cisternPositions.add(new Vector3f(125, -1, 55));
			for (int i = 0; i < cisternPositions.size(); i++) {
				BuildingObject sgo = createCistern("", team);
				sgo.getGraphic().getPosition().set(Vector3f.add(position, cisternPositions.get(i), null));
				scene.getNewSceneGraphObjects().add(sgo);
			}

		}

	}
	
	private static BuildingObject createAcShelter01(String name, String team) {
		Model model = new Model();
		model.setModelKeyLod1("ac_shelter01_obj");
		model.setModelKeyLod2("ac_shelter01_obj");
		BuildingObject sgo = new BuildingObject(name, team);
		sgo.setGraphic(model);
		return sgo;
	}

	private static AaaObject createAaa01(String name, String team) {
		Model model = new Model();
		model.setModelKeyLod1("aaa01_obj");
		model.setModelKeyLod2("aaa01_obj");
		AaaObject sgo = new AaaObject(name, team);
		sgo.setGraphic(model);
		return sgo;
	}
	
	private static BuildingObject createHangar01(String name, String team) {
		Model hangar = new Model();
		hangar.setModelKeyLod1("hangar01_obj");
		hangar.setModelKeyLod2("hangar01_obj");
		// The hangar is the only factory here that also sets a third LOD key.
		hangar.setModelKeyLod3("hangar01_obj");
		BuildingObject sgo = new BuildingObject(name, team);
		sgo.setGraphic(hangar);
		return sgo;
	}

	private static BuildingObject createHouse01(String name, String team) {
		Model model = new Model();
		model.setModelKeyLod1("house01_obj");
		model.setModelKeyLod2("house01_obj");
		// Houses are flattened to 70% of the model's height.
		model.getScale().y = 0.7f;
		BuildingObject sgo = new BuildingObject(name, team);
		sgo.setGraphic(model);
		return sgo;
	}

	private static BuildingObject createCistern(String name, String team) {
		Model model = new Model();
		model.setModelKeyLod1("cistern_obj");
		model.setModelKeyLod2("cistern_obj");
		model.getScale().y = 1f;
		BuildingObject sgo = new BuildingObject(name, team);
		sgo.setGraphic(model);
		return sgo;
	}
	
}
