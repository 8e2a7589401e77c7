/*
 * Represents a static, destructible structure. Each damaging hit raises a counter. Above set
 * thresholds the counter produces smoke, then fire, and finally removal from the scene. While the
 * building is damaged, the counter also drains by one every ten seconds. All timers run on
 * wall-clock milliseconds and ignore dt.
 */
package com.jaltalin.fw.game.object;

import com.jaltalin.fw.game.CollidableObject;
import com.jaltalin.fw.game.DamageItem;
import com.jaltalin.fw.game.SceneGraphObject;
import com.jaltalin.fw.game.Shared;
import com.jaltalin.fw.game.scene.Effects;

public class BuildingObject extends SceneGraphObject implements CollidableObject {

	/**
	 * Each pair holds the time in milliseconds of the last event and the minimum gap before the
	 * next one. A time of zero means the event has not happened yet, so it fires on the next
	 * check.
	 */
	long smokeTime = 0;
	long smokeTimeDelay = 700;
	long fireTime = 0;
	long fireTimeDelay = 300;
	long burnoutTime = 0;
	long burnoutTimeDelay = 10000;

	public BuildingObject(String name, String team) {
		super(name, team);
	}

	@Override
	public void collide(SceneGraphObject sgo) {
	}

	@Override
	public void advance(float dt) {
		long thisTime = System.currentTimeMillis();

		// A building placed below y = 0 is snapped to the terrain. Airport places buildings at
		// position.y - 1, so for an airfield at y = 0 they start at -1 and are lifted onto the
		// ground.
		if (graphic.getPosition().y < 0 && Shared.getCurrentScene().getTerrainSystem() != null) {
			graphic.getPosition().y = Shared.getCurrentScene().getTerrainSystem().height(graphic.getPosition()).getPosition().y;
		}
		
		if (isDamaged()) {
			// The first damaged update drains one point immediately, then one every 10 s. For
			// example, one hit gives 1, which drops to 0 at once and to -1 ten seconds later; -1
			// is clamped to 0 and the damaged state is cleared.
			if (burnoutTime == 0 || burnoutTime+burnoutTimeDelay < thisTime) {
				burnoutTime = thisTime;
				damageAmount--;
				if (damageAmount < 0) {
					damageAmount = 0;
					// Passing false here does not raise damageAmount, because the override below
					// only counts true.
					setDamaged(false, new DamageItem(getClass().getSimpleName(), getTeam(), getName(), System.currentTimeMillis()));
				}
			}
		}

		if (isDamaged()) {
			// With the counter above 2, smoke is emitted at most every 700 ms. Above 5, fire is
			// added at most every 300 ms. Above 10, the building is removed.
			if (damageAmount > 2 && (smokeTime == 0 || smokeTime+smokeTimeDelay < thisTime)) {
				smokeTime = thisTime;
				SceneGraphObject smoke = Effects.generateBuildingSmoke(graphic.getPosition());
				if (smoke != null)
					Shared.getCurrentScene().getNewSceneGraphSortedObjects().add(smoke);
			}

			if (damageAmount > 5 && (fireTime == 0 || fireTime+fireTimeDelay < thisTime)) {
				fireTime = thisTime;
				SceneGraphObject smoke = Effects.generateBuildingFire(graphic.getPosition());
				if (smoke != null)
					Shared.getCurrentScene().getNewSceneGraphSortedObjects().add(smoke);
			}

			if (damageAmount > 10) {
				if (networkSync)
					onRemoveEvent(this);
				Shared.getCurrentScene().getDeletedSceneGraphObjects().add(this);
			}
		}

	}

	@Override
	public void setDamaged(boolean damaged, DamageItem source) {
		super.setDamaged(damaged, source);
		if (damaged)
			damageAmount++;
	}

}
