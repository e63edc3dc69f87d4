// Stand-in of the Citizens API, written for this project from the plugin's calls.
package net.citizensnpcs.api.npc;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.citizensnpcs.api.event.NPCDespawnEvent;
import net.citizensnpcs.api.event.NPCSpawnEvent;
import net.citizensnpcs.api.trait.Trait;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Entity;

/** A named character of the registry, with its traits; it has an entity while spawned. */
public class NPC {
    private final NPCRegistry registry;
    private final int id;
    private final String name;
    private final Class<? extends Entity> entityType;
    private final Map<Class<? extends Trait>, Trait> traits = new LinkedHashMap<>();
    /** Saved trait data by trait name, read into a trait when it is added. */
    private final Map<String, ConfigurationSection> savedTraits = new HashMap<>();
    private Entity entity;

    NPC(NPCRegistry registry, int id, String name, Class<? extends Entity> entityType) {
        this.registry = registry;
        this.id = id;
        this.name = name;
        this.entityType = entityType;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The entity, or null while despawned. */
    public Entity getEntity() {
        return entity;
    }

    public boolean isSpawned() {
        return entity != null;
    }

    /** Spawns the entity at the location, then calls NPCSpawnEvent; false if already spawned. */
    public boolean spawn(Location location) {
        if (isSpawned()) {
            return false;
        }
        entity = location.getWorld().spawn(location, entityType);
        registry.track(this, entity);
        Bukkit.getPluginManager().callEvent(new NPCSpawnEvent(this));
        return true;
    }

    /** Calls NPCDespawnEvent, then removes the entity; false if not spawned. */
    public boolean despawn() {
        if (!isSpawned()) {
            return false;
        }
        Bukkit.getPluginManager().callEvent(new NPCDespawnEvent(this));
        registry.untrack(entity);
        entity.remove();
        entity = null;
        return true;
    }

    public boolean hasTrait(Class<? extends Trait> type) {
        return traits.containsKey(type);
    }

    /** Attaches a new trait of the type, filled from the saved data under its name; nothing if one is attached. */
    public void addTrait(Class<? extends Trait> type) {
        if (hasTrait(type)) {
            return;
        }
        Trait trait;
        try {
            trait = type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create trait " + type.getName(), e);
        }
        ConfigurationSection saved = savedTraits.get(trait.getName());
        if (saved != null) {
            trait.load(saved);
        }
        traits.put(type, trait);
    }

    /** The attached trait of the type, attached first if missing. */
    public <T extends Trait> T getTrait(Class<T> type) {
        addTrait(type);
        return type.cast(traits.get(type));
    }

    void load(ConfigurationSection section) {
        ConfigurationSection traitsSection = section.getConfigurationSection("traits");
        if (traitsSection != null) {
            for (String traitName : traitsSection.getKeys(false)) {
                savedTraits.put(traitName, traitsSection.getConfigurationSection(traitName));
            }
        }
    }

    void save(ConfigurationSection section) {
        section.set("name", name);
        section.set("type", entityType.getName());
        for (Map.Entry<String, ConfigurationSection> saved : savedTraits.entrySet()) {
            ConfigurationSection copy = section.createSection("traits." + saved.getKey());
            for (String key : saved.getValue().getKeys(false)) {
                copy.set(key, saved.getValue().get(key));
            }
        }
        for (Trait trait : traits.values()) {
            trait.save(section.createSection("traits." + trait.getName()));
        }
    }
}
