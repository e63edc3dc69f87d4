// Stand-in of the Citizens API, written for this project from the plugin's calls.
package net.citizensnpcs.api.npc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Entity;

/** Creates NPCs, numbered from 0, and finds the NPC of a spawned entity. */
public class NPCRegistry {
    private final Map<Integer, NPC> npcs = new TreeMap<>();
    private final Map<UUID, NPC> byEntity = new ConcurrentHashMap<>();
    private int nextId;

    /** A new, despawned NPC whose entity, once spawned, is of the given type. */
    public synchronized NPC createNPC(Class<? extends Entity> entityType, String name) {
        return create(nextId, name, entityType);
    }

    private NPC create(int id, String name, Class<? extends Entity> entityType) {
        NPC npc = new NPC(this, id, name, entityType);
        npcs.put(id, npc);
        nextId = Math.max(nextId, id + 1);
        return npc;
    }

    /** The NPC whose spawned entity this is, or null. */
    public NPC getNPC(Entity entity) {
        return entity == null ? null : byEntity.get(entity.getUniqueId());
    }

    public synchronized List<NPC> getNPCs() {
        return new ArrayList<>(npcs.values());
    }

    void track(NPC npc, Entity entity) {
        byEntity.put(entity.getUniqueId(), npc);
    }

    void untrack(Entity entity) {
        byEntity.remove(entity.getUniqueId());
    }

    /** Recreates, despawned, the NPCs saved under root (one section per id); entity types load through the class loader. */
    @SuppressWarnings("unchecked")
    public synchronized void load(ConfigurationSection root, ClassLoader loader) throws ClassNotFoundException {
        for (String id : root.getKeys(false)) {
            ConfigurationSection section = root.getConfigurationSection(id);
            Class<? extends Entity> type = (Class<? extends Entity>) Class.forName(section.getString("type"), false, loader);
            create(Integer.parseInt(id), section.getString("name"), type).load(section);
        }
    }

    public synchronized void save(ConfigurationSection root) {
        for (NPC npc : npcs.values()) {
            npc.save(root.createSection(String.valueOf(npc.getId())));
        }
    }
}
