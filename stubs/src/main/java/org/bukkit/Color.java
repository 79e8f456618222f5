// Stand-in of Bukkit's Color, written for MrSellChests' host.
package org.bukkit;

public final class Color {
    private final int argb;

    private Color(int argb) {
        this.argb = argb;
    }

    public static Color fromRGB(int rgb) {
        if ((rgb >>> 24) != 0) throw new IllegalArgumentException("Extrenuous data in: " + rgb);
        return new Color(0xFF000000 | rgb);
    }

    public static Color fromARGB(int argb) {
        return new Color(argb);
    }

    public static Color fromARGB(int alpha, int red, int green, int blue) {
        for (int v : new int[] {alpha, red, green, blue})
            if (v < 0 || v > 255) throw new IllegalArgumentException("Colour component out of range: " + v);
        return new Color(alpha << 24 | red << 16 | green << 8 | blue);
    }

    public int getRed() { return argb >> 16 & 0xFF; }
    public int getGreen() { return argb >> 8 & 0xFF; }
    public int getBlue() { return argb & 0xFF; }

    @Override
    public boolean equals(Object o) {
        return o instanceof Color c && c.argb == argb;
    }

    @Override
    public int hashCode() {
        return argb;
    }

    @Override
    public String toString() {
        return String.format("Color:[argb0x%08X]", argb);
    }
}
