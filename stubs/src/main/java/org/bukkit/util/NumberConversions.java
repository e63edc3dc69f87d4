// Stand-in of the Bukkit API, written for this project from the plugin's calls.
package org.bukkit.util;

public final class NumberConversions {
    private NumberConversions() {
    }

    public static int floor(double num) {
        return (int) Math.floor(num);
    }

    public static int ceil(double num) {
        return (int) Math.ceil(num);
    }

    public static double square(double num) {
        return num * num;
    }
}
