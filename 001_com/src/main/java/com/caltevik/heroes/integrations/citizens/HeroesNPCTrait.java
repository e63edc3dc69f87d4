/*
 * A Citizens trait that holds a Hero's three class names, cooldowns, experience and mastered
 * classes as six string fields that Citizens persists with the NPC. The setters take live values
 * from CitizensTraitStorage.saveHero and flatten them into the formats described below. The
 * getters return the raw class names, or split the stored strings into maps and collections for
 * loadHero to parse.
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


    @Persist String primaryClass;
    @Persist String secondaryClass;
    @Persist String raceClass;
    @Persist String cooldowns;
    @Persist String experience;
    @Persist String mastered;

    /*
     * Experience and cooldowns are stored as "key:value" pairs joined by "::", e.g.
     * experience = "Mage:1000.0::Warlock:1500.0"
     * cooldowns = "Fireball:0::Shockwave:0"
     *
     * Mastered classes are stored as class names joined by ":".
     */

    /*
     * This class holds the information for a Citizens NPC Hero.
     */

    public HeroesNPCTrait() {
        // The name passed to super is the key under which Citizens registers this trait.
        super("HeroesNPC");
    }

    public String getPrimaryClass() {
        return primaryClass;
    }

    public void setPrimaryClass(HeroClass hClass) {
        // hClass must be non-null, because unlike the secondary and race setters no default is
        // substituted here.
        this.primaryClass = hClass.getName();
    }

    public String getSecondaryClass() {
        return secondaryClass;
    }

    public void setSecondaryClass(HeroClass hClass) {
        if (hClass == null) {
            // A missing secondary class is saved as the default profession's name, so loadHero
            // restores it by name rather than through its null fallback.
            this.secondaryClass = Heroes.getInstance().getClassManager().getDefaultProfession().getName();
            return;
        }
        this.secondaryClass = hClass.getName();
    }

    public String getRaceClass() {
        return raceClass;
    }

    public void setRaceClass(HeroClass hClass) {
        if (hClass == null) {
            // Same fallback for race, using the default race's name.
            this.raceClass = Heroes.getInstance().getClassManager().getDefaultRace().getName();
            return;
        }
        this.raceClass = hClass.getName();
    }

    public Map<String, String> getExperience() {
        Map<String, String> ret = new HashMap<>();
        // Null or empty text gives an empty map, never null. Each "::" piece is split on ":" into
        // a key and value, e.g. "Mage:1000.0::Warlock:1500.0" gives {Mage=1000.0, Warlock=1500.0}
        // as strings, and a repeated key keeps the last value.
        if (experience != null && !experience.equals("")) {
            for (String parse : experience.split("::")) {
                ret.put(parse.split(":")[0], parse.split(":")[1]);
            }
        }
        return ret;
    }

    public void setExperience(Map<String, Double> exp) {
        if (exp == null) {
            this.experience = null;
            return;
        }
        StringBuilder sB = new StringBuilder();
        // nFirst becomes true after the first entry, so "::" is written only between entries; an
        // empty map stores "", which reads back as an empty map.
        boolean nFirst = false;
        for (Map.Entry<String, Double> e : exp.entrySet()) {
            if (nFirst)
                sB.append("::");
            else {
                nFirst = true;
            }
            sB.append(e.getKey());
            sB.append(":");
            // Double.toString always writes a decimal form such as 1000.0, which loadHero parses
            // back with Double.valueOf.
            sB.append(e.getValue().toString());
        }
        this.experience = sB.toString();
    }

    public Collection<String> getMastered() {
        if (mastered != null && !mastered.equals("")) {
            // Splits on a single ":" so that "Mage:Warlock" gives [Mage, Warlock]; that list comes
            // from Arrays.asList and has a fixed size, while an empty store returns a new HashSet.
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
        // Same join as setExperience but with ":" as the separator; an empty collection stores "".
        boolean nFirst = false;
        for (String string : mastered) {
            if (nFirst)
                sB.append(":");
            else {
                nFirst = true;
            }
            sB.append(string);
        }
        this.mastered = sB.toString();
    }

    public Map<String, String> getCooldowns() {
        Map<String, String> ret = new HashMap<>();
        // Parsed the same way as getExperience, e.g. "Fireball:0::Shockwave:0" maps both Fireball
        // and Shockwave to "0".
        if (cooldowns != null && !cooldowns.equals("")) {
            for (String parse : cooldowns.split("::")) {
                ret.put(parse.split(":")[0], parse.split(":")[1]);
            }
        }
        return ret;
    }

    public void setCooldowns(Map<String, Long> cd) {
        if (cd == null) {
            this.cooldowns = null;
            return;
        }
        StringBuilder sB = new StringBuilder();
        boolean nFirst = false;
        for (Map.Entry<String, Long> e : cd.entrySet()) {
            if (nFirst)
                sB.append("::");
            else {
                nFirst = true;
            }
            sB.append(e.getKey());
            sB.append(":");
            // Longs are written with Long.toString, matching the Long.valueOf parse in loadHero.
            sB.append(e.getValue().toString());
        }
        this.cooldowns = sB.toString();
    }

}
