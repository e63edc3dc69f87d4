// Stand-in of the Bukkit API, written for this project from the plugin's calls.
package org.bukkit;

public final class Color {
    public static final Color GREEN = fromRGB(0x00, 0x80, 0x00);

    private final int red;
    private final int green;
    private final int blue;

    private Color(int red, int green, int blue) {
        if ((red | green | blue) >> 8 != 0) {
            throw new IllegalArgumentException("Color component out of range: " + red + "," + green + "," + blue);
        }
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public static Color fromRGB(int red, int green, int blue) {
        return new Color(red, green, blue);
    }

    public int getRed() {
        return red;
    }

    public int getGreen() {
        return green;
    }

    public int getBlue() {
        return blue;
    }

    /**
     * Private in this stub, whereas Bukkit's Color makes asRGB public for callers.
     */
    private int asRGB() {
        return red << 16 | green << 8 | blue;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Color && ((Color) obj).asRGB() == asRGB();
    }

    @Override
    public int hashCode() {
        return asRGB();
    }

    @Override
    public String toString() {
        return "Color:[rgb0x" + Integer.toHexString(asRGB()).toUpperCase() + "]";
    }
}
