/*
 * Describes a heal on a character: the target, the amount, the skill and healer behind it, and
 * whether self-heal reduction is bypassed. Only the amount and the cancelled flag can change, and
 * since listeners run in order, each sees what earlier ones set. HeroRegainHealthEvent declares no
 * list of its own and reuses this class's handler list.
 */
package com.caltevik.heroes.api.events;

import com.caltevik.heroes.characters.CharacterTemplate;
import com.caltevik.heroes.characters.skill.Skill;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Called when a character is healed. Listeners may cancel the heal or change the amount.
 */
public class CharacterRegainHealthEvent extends Event implements Cancellable {

    private static final HandlerList handlers = new HandlerList();

    private final CharacterTemplate character;
    /**
     * The heal amount; it is not final so that listeners can replace it through setDelta.
     */
    private double delta;
    private final Skill skill;
    private final CharacterTemplate healer;
    /**
     * Fixed at construction; the event only carries this flag for listeners and the caller to
     * read.
     */
    private final boolean bypassSelfHealReduction;
    private boolean cancelled = false;

    public CharacterRegainHealthEvent(CharacterTemplate character, double delta, Skill skill, CharacterTemplate healer, boolean bypassSelfHealReduction) {
        this.character = character;
        this.delta = delta;
        this.skill = skill;
        this.healer = healer;
        this.bypassSelfHealReduction = bypassSelfHealReduction;
    }

    public CharacterTemplate getCharacter() {
        return character;
    }

    public double getDelta() {
        return delta;
    }

    public void setDelta(double delta) {
        this.delta = delta;
    }

    public Skill getSkill() {
        return skill;
    }

    public CharacterTemplate getHealer() {
        return healer;
    }

    public boolean isBypassSelfHealReduction() {
        return bypassSelfHealReduction;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
