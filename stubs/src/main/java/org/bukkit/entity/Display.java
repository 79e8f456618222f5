// Stand-in of Bukkit's Display entity, written for MrSellChests' host.
package org.bukkit.entity;

import org.bukkit.util.Transformation;

public class Display extends Entity {
    private Billboard billboard = Billboard.FIXED;
    private Brightness brightness;
    private Transformation transformation = new Transformation();
    private int interpolationDuration, interpolationDelay;

    /**
     * These setters only store the value; unlike Bukkit, the stub has no getters for them, and
     * Brightness offers none for its two levels.
     */
    public void setBillboard(Billboard billboard) { this.billboard = billboard; }
    public void setBrightness(Brightness brightness) { this.brightness = brightness; }
    public void setInterpolationDuration(int ticks) { interpolationDuration = ticks; }
    public void setInterpolationDelay(int ticks) { interpolationDelay = ticks; }

    /** A copy: changes take effect through setTransformation. */
    public Transformation getTransformation() {
        return transformation.copy();
    }

    public void setTransformation(Transformation transformation) {
        this.transformation = transformation.copy();
    }

    public enum Billboard { FIXED, VERTICAL, HORIZONTAL, CENTER }

    public static class Brightness {
        private final int blockLight, skyLight;

        public Brightness(int blockLight, int skyLight) {
            if (blockLight < 0 || blockLight > 15 || skyLight < 0 || skyLight > 15)
                throw new IllegalArgumentException("Light levels must be within 0..15");
            this.blockLight = blockLight;
            this.skyLight = skyLight;
        }

    }
}
