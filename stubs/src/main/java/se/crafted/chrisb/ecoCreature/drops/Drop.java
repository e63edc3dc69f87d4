// Stand-in of the ecoCreature API, written for this project from the plugin's calls.
package se.crafted.chrisb.ecoCreature.drops;

/** Something ecoCreature hands out for a kill. */
public interface Drop {
    String getName();
}
