/*
 * Citizens trait that holds a hero's state as six persisted strings and converts between them and
 * the forms CitizensTraitStorage uses. Classes are kept as identifiers. Experience and cooldowns
 * are encoded as key:value pairs joined by "::", and mastered classes as identifiers joined by
 * ":". The getters parse these strings into new collections on each call and never return null.
 * The setters rebuild the whole string, so each save replaces the previous value.
 */
package com.caltevik.heroes.integrations.citizens;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.characters.classes.HeroClass;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import net.citizensnpcs.api.persistence.Persist;
import net.citizensnpcs.api.trait.Trait;

public class HeroesNPCTrait extends Trait {
    /*
    Parameters to store for NPCs.
     */
    @Persist
    String primaryClass;
    @Persist
    String secondaryClass;
    @Persist
    String raceClass;
    /**
     * Encoded as name:value pairs separated by "::", for example "fireball:5000::heal:200".
     */
    @Persist
    String cooldowns;
    @Persist
    String experience;
    /**
     * Class identifiers joined by a single ":", for example "warrior:mage".
     */
    @Persist
    String mastered;


    public HeroesNPCTrait() {
        // "HeroesNPC" is the name this trait is registered under with Citizens.
        super("HeroesNPC");
    }

    public String getPrimaryClass() {
        return primaryClass;
    }
    public void setPrimaryClass(HeroClass hClass) {
        // The identifier is read directly, so this setter needs a non-null class.
        primaryClass = hClass.getIdentifier();
    }

    public String getSecondaryClass() {
        return secondaryClass;
    }
    public void setSecondaryClass(HeroClass hClass) {
        if (hClass == null) {
            // A null secondary class is saved as the default profession's identifier, so after a
            // save a load never finds this slot empty.
            secondaryClass = Heroes.getInstance().getClassManager().getDefaultProfession().getIdentifier();
            return;
        }
        secondaryClass = hClass.getIdentifier();
    }

    public String getRaceClass() {
        return raceClass;
    }
    public void setRaceClass(HeroClass hClass) {
        if (hClass == null) {
            raceClass = Heroes.getInstance().getClassManager().getDefaultRace().getIdentifier();
            return;
        }
        raceClass = hClass.getIdentifier();
    }

    public Map<String, String> getExperience() {
        Map<String, String> ret = new HashMap<>();
        // Parses "a:1.0::b:2.5" into {a=1.0, b=2.5} by splitting on "::" first and then each pair
        // on ":". Values stay as text for the caller to convert. A pair with no ":" makes the [1]
        // index throw.
        if (experience != null && !experience.equals("")) {
            for (String parse : experience.split("::")) {
                ret.put(parse.split(":")[0], parse.split(":")[1]);
            }
        }
        return ret;
    }
    public void setExperience(Map<String, Double> exp) {
        if (exp == null) {
            experience = null;
            return;
        }
        StringBuilder sB = new StringBuilder();
        // nFirst turns true after the first entry, so "::" goes only between entries. An empty map
        // yields an empty string, which getExperience treats the same as null.
        boolean nFirst = false;
        for (Map.Entry<String, Double> e : exp.entrySet()) {
            if (nFirst)
                sB.append("::");
            else
                nFirst = true;
            sB.append(e.getKey());
            sB.append(":");
            // Values use Double.toString, for example 150.0, which Double.valueOf reads back on
            // load.
            sB.append(e.getValue().toString());
        }
        experience = sB.toString();
    }

    public Collection<String> getMastered() {
        if (mastered != null && !mastered.equals("")) {
            // Non-empty text gives a fixed-size list from Arrays.asList, and empty text gives a
            // new HashSet; the shown caller only iterates the result.
            return Arrays.asList(mastered.split(":"));
        }
        return new HashSet<>();
    }
    public void setMastered(Collection<String> mastered) {
        if (mastered == null) {
            this.mastered = null;
            return;
        }
        StringBuilder sB = new StringBuilder();
        boolean nFirst = false;
        for (String string : mastered) {
            if (nFirst)
                sB.append(":");
            else
                nFirst = true;
            sB.append(string);
        }
        this.mastered = sB.toString();
    }

    public Map<String, String> getCooldowns() {
        Map<String, String> ret = new HashMap<>();
        if (cooldowns != null && !cooldowns.equals("")) {
            for (String parse : cooldowns.split("::")) {
                ret.put(parse.split(":")[0], parse.split(":")[1]);
            }
        }
        return ret;
    }
    /**
     * Uses the same encoding as setExperience with Long values, so {heal=200} becomes "heal:200".
     */
    public void setCooldowns(Map<String, Long> cd) {
        if (cd == null) {
            cooldowns = null;
            return;
        }
        StringBuilder sB = new StringBuilder();
        boolean nFirst = false;
        for (Map.Entry<String, Long> e : cd.entrySet()) {
            if (nFirst)
                sB.append("::");
            else
                nFirst = true;
            sB.append(e.getKey());
            sB.append(":");
            sB.append(e.getValue().toString());
        }
        cooldowns = sB.toString();
    }
}
