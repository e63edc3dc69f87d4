/*
 * Stores a hero's classes and progress on a Citizens NPC as six persisted strings under the trait
 * name HeroesNPC. Classes are kept as names. Cooldowns and experience are flattened to entries
 * joined by "::" with a single ":" between key and value, and mastered classes to names joined by
 * ":". Every setter except setPrimaryClass turns a null argument into a null field. Each
 * collection getter returns an empty map or set when its field is null or empty.
 */
package com.caltevik.heroes.integrations.citizens;

import com.caltevik.heroes.characters.classes.HeroClass;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import net.citizensnpcs.api.persistence.Persist;
import net.citizensnpcs.api.trait.Trait;

public class HeroesNPCTrait extends Trait {

	@Persist
	String primaryClass;
	@Persist
	String secondaryClass;
	@Persist
	String raceClass;
	@Persist
	String cooldowns;
	@Persist
	String experience;
	@Persist
	String mastered;
	
	public HeroesNPCTrait() {
		super("HeroesNPC");
	}

	public String getPrimaryClass() {
		return primaryClass;
	}

	public void setPrimaryClass(HeroClass hClass) {
		this.primaryClass = hClass.getName();
	}

	public String getSecondaryClass() {
		return secondaryClass;
	}

	public void setSecondaryClass(HeroClass hClass) {
        if (hClass == null) {
    		secondaryClass = null;
            return;
        }
		this.secondaryClass = hClass.getName();
	}

	public String getRaceClass() {
		return raceClass;
	}

	public void setRaceClass(HeroClass hClass) {
        if (hClass == null) {
    		raceClass = null;
            return;
        }
		this.raceClass = hClass.getName();
	}

	public Map<String, String> getExperience() {
		Map<String, String> ret = new HashMap<String, String>();
		if (experience == null || experience.equals("")) {
			return ret;
		}
		for (String parse : experience.split("::")) {
			// Example: "Warrior:120.5::Mage:30.0" yields Warrior to "120.5" and Mage to "30.0";
			// values stay strings for the caller to parse.
			ret.put(parse.split(":")[0], parse.split(":")[1]);
		}
		return ret;
	}

	public void setExperience(Map<String, Double> exp) {
        if (exp == null) {
    		experience = null;
            return;
        }
		StringBuilder sB = new StringBuilder();
		// nFirst starts false, so the separator is written only between entries, never before the
		// first.
		boolean nFirst = false;
		for (Map.Entry<String, Double> e : exp.entrySet()) {
			if (nFirst) {
				sB.append("::");
			} else {
				nFirst = true;
			}
			sB.append(e.getKey());
			sB.append(":");
			sB.append(e.getValue().toString());
		}
		experience = sB.toString();
	}

	public Collection<String> getMastered() {
		if (mastered == null || mastered.equals("")) {
			return new HashSet<>();
		}
		// Arrays.asList gives a fixed-size list backed by the split array; the empty case returns
		// a HashSet instead.
		return Arrays.asList(mastered.split(":"));
	}
	
	public void setMastered(Collection<String> mastered) {
        if (mastered == null) {
    		this.mastered = null;
            return;
        }
		StringBuilder sB = new StringBuilder();
		boolean nFirst = false;
		for (String string : mastered) {
			if (nFirst) {
				sB.append(":");
			} else {
				nFirst = true;
			}
			sB.append(string);
		}
		this.mastered = sB.toString();
	}
	
	public Map<String, String> getCooldowns() {
		Map<String, String> ret = new HashMap<String, String>();
		if (cooldowns == null || cooldowns.equals("")) {
			return ret;
		}
		for (String parse : cooldowns.split("::")) {
			// Same split as experience; a stored entry "Fireball:1500" comes back as the string
			// "1500".
			ret.put(parse.split(":")[0], parse.split(":")[1]);
		}
		return ret;
	}

	public void setCooldowns(Map<String, Long> cd) {
        if (cd == null) {
    		cooldowns = null;
            return;
        }
		StringBuilder sB = new StringBuilder();
		boolean nFirst = false;
		for (Map.Entry<String, Long> e : cd.entrySet()) {
			if (nFirst) {
				sB.append("::");
			} else {
				nFirst = true;
			}
			sB.append(e.getKey());
			sB.append(":");
			sB.append(e.getValue().toString());
		}
		cooldowns = sB.toString();
	}

}
