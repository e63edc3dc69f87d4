package com.caltevik.heroes.characters.skill;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings injected into a hero for one skill (Hero.injectSkillSettings). They take precedence over
 * the configured ones, keyed by setting node.
 */
public class SkillSettingStorage {

    private final Map<String, Object> settings;

    public SkillSettingStorage(Map<String, Object> settings) {
        // Copies the map, so later changes to the caller's map are not seen here.
        this.settings = new HashMap<>(settings);
    }

    public boolean containsKey(String setting) {
        return settings.containsKey(setting);
    }

    public Object get(String setting) {
        return settings.get(setting);
    }

    /**
     * Returns the setting and removes it, so it is used once.
     */
    public Object take(String setting) {
        // Returns null when the setting is absent or was already taken.
        return settings.remove(setting);
    }
}
