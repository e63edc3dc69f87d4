// Stand-in of the MMOItems API, written for this project from the plugin's calls.
package net.Indyuce.mmoitems.stat.data;

import net.Indyuce.mmoitems.stat.data.type.StatData;

public class DoubleData implements StatData {
    private final double value;

    public DoubleData(double value) {
        this.value = value;
    }

    public double getValue() {
        return value;
    }
}
