// Stand-in of the MythicMobs API, written for this project from the plugin's calls.
package io.lumine.mythic.bukkit.utils.numbers;

/** A range of whole numbers written as "N", ">N", "<N", "N-M" or "NtoM"; equal to every number it holds. */
public class RangedInt {
    private final int min;
    private final int max;

    public RangedInt(String text) {
        String range = text.trim();
        int dash = range.indexOf('-', 1);
        if (range.startsWith(">")) {
            min = Integer.parseInt(range.substring(1).trim()) + 1;
            max = Integer.MAX_VALUE;
        } else if (range.startsWith("<")) {
            min = Integer.MIN_VALUE;
            max = Integer.parseInt(range.substring(1).trim()) - 1;
        } else if (range.contains("to")) {
            min = Integer.parseInt(range.substring(0, range.indexOf("to")).trim());
            max = Integer.parseInt(range.substring(range.indexOf("to") + 2).trim());
        } else if (dash > 0) {
            min = Integer.parseInt(range.substring(0, dash).trim());
            max = Integer.parseInt(range.substring(dash + 1).trim());
        } else {
            min = max = Integer.parseInt(range);
        }
    }

    /** True for a number in the range, and for a range with the same bounds. */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Number) {
            double value = ((Number) obj).doubleValue();
            return value >= min && value <= max;
        }
        return obj instanceof RangedInt && ((RangedInt) obj).min == min && ((RangedInt) obj).max == max;
    }

    @Override
    public int hashCode() {
        return 31 * min + max;
    }
}
