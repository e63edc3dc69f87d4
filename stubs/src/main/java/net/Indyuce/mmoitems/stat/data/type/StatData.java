// Stand-in of the MMOItems API, written for this project from the plugin's calls.
package net.Indyuce.mmoitems.stat.data.type;

/** The value an item has for one stat. */
public interface StatData {
}
