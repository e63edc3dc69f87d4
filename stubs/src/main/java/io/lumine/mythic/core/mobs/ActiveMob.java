// Stand-in of the MythicMobs API, written for this project from the plugin's calls.
package io.lumine.mythic.core.mobs;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.core.skills.auras.AuraRegistry;

import java.util.LinkedHashMap;
import java.util.Map;

/** A living entity that MythicMobs runs as one of its mobs: its name, damage, auras, target and threat table if it has one. */
public class ActiveMob {
    private final AbstractEntity entity;
    private final String displayName;
    private final double damage;
    private final AuraRegistry auraRegistry = new AuraRegistry();
    private final ThreatTable threatTable;
    private AbstractEntity target;

    public ActiveMob(AbstractEntity entity, String displayName, double damage, boolean useThreatTable) {
        this.entity = entity;
        this.displayName = displayName;
        this.damage = damage;
        this.threatTable = useThreatTable ? new ThreatTable() : null;
    }

    public AbstractEntity getEntity() {
        return entity;
    }

    public String getDisplayName() {
        return displayName;
    }

    public double getDamage() {
        return damage;
    }

    public AuraRegistry getAuraRegistry() {
        return auraRegistry;
    }

    public boolean hasThreatTable() {
        return threatTable != null;
    }

    /** The threat table, or null when the mob has none. */
    public ThreatTable getThreatTable() {
        return threatTable;
    }

    public void setTarget(AbstractEntity target) {
        this.target = target;
    }

    public void resetTarget() {
        this.target = null;
    }

    /** The entity the mob targets, or null. */
    public AbstractEntity getNewTarget() {
        return target;
    }

    /** How much each entity threatens the mob; the mob targets the top one. */
    public class ThreatTable {
        private final Map<AbstractEntity, Double> threat = new LinkedHashMap<>();

        /** Puts the entity above every other on the table, and makes it the target. */
        public synchronized void Taunt(AbstractEntity entity) {
            double top = threat.values().stream().mapToDouble(Double::doubleValue).max().orElse(0);
            threat.put(entity, top + 1);
            setTarget(entity);
        }

        /** The entity with the most threat, or null when the table is empty. */
        public synchronized AbstractEntity getTopThreatHolder() {
            return threat.entrySet().stream().max(Map.Entry.comparingByValue()).map(Map.Entry::getKey).orElse(null);
        }
    }
}
