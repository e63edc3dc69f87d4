// Stand-in of the Citizens API, written for this project from the plugin's calls.
package net.citizensnpcs.api.trait;

import java.lang.reflect.Field;

import net.citizensnpcs.api.persistence.Persist;

import org.bukkit.configuration.ConfigurationSection;

/** Data attached to an NPC; its @Persist fields are saved under the trait's name. */
public abstract class Trait {
    private final String name;

    protected Trait(String name) {
        this.name = name;
    }

    public final String getName() {
        return name;
    }

    /** Writes every @Persist field to the section, a null value removing its key. */
    public void save(ConfigurationSection key) {
        for (Class<?> type = getClass(); type != Trait.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.isAnnotationPresent(Persist.class)) {
                    field.setAccessible(true);
                    try {
                        key.set(field.getName(), field.get(this));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    /** Reads every @Persist field that the section holds. */
    public void load(ConfigurationSection key) {
        for (Class<?> type = getClass(); type != Trait.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.isAnnotationPresent(Persist.class) && key.isSet(field.getName())) {
                    field.setAccessible(true);
                    try {
                        field.set(this, key.get(field.getName()));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }
}
