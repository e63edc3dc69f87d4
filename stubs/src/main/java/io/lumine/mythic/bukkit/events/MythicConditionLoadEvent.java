// Stand-in of the MythicMobs API, written for this project from the plugin's calls.
package io.lumine.mythic.bukkit.events;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.ISkillCondition;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/** Called for each condition line MythicMobs does not know; a listener may register one for it. */
public class MythicConditionLoadEvent extends Event {
    private static final HandlerList handlers = new HandlerList();
    private final String conditionName;
    private final MythicLineConfig config;
    private ISkillCondition condition;

    public MythicConditionLoadEvent(String conditionName, MythicLineConfig config) {
        this.conditionName = conditionName;
        this.config = config;
    }

    public String getConditionName() {
        return conditionName;
    }

    public MythicLineConfig getConfig() {
        return config;
    }

    public void register(ISkillCondition condition) {
        this.condition = condition;
    }

    /** The registered condition, or null. */
    public ISkillCondition getRegisteredCondition() {
        return condition;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
