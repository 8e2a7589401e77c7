/*
 * Holds one named material read from a material library: its diffuse color and diffuse texture
 * file name.
 */
package com.jaltalin.fw.graphic;

import org.lwjgl.util.vector.Vector4f;

class Material {
    public Vector4f diffuseColor;
    public String diffuseTextureMap;
    public String name;

    public Material(String name) {
        this.name = name;
    }
}
