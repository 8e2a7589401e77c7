/*
 * Callback taking the damaged object, an enemy-kill flag and the damage record.
 */
package com.jaltalin.fw.game.object;

import com.jaltalin.fw.game.DamageItem;
import com.jaltalin.fw.game.SceneGraphObject;

public interface DamageActionListener {
    public void setDamageEvent(SceneGraphObject damagedObject, boolean enemyKill, DamageItem damageItem);
}
