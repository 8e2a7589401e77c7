/*
 * Declares an empty class with no fields or methods.
 */
package com.jaltalin.fw.game.scene;

public class FurballSetupScene {
}
