package com.caltevik.heroes.characters.effects;

import com.caltevik.heroes.characters.CharacterTemplate;
import com.caltevik.heroes.characters.skill.Skill;

import org.bukkit.entity.Player;

/**
 * Holds up to maxStacks stacks, each with its own skill, applier and expiry. The effect removes
 * itself from its character once no stack is left.
 */
public abstract class StackingEffect extends Effect implements ManagedStack {

    protected final EffectStack effectStack;
    /**
     * Set when the effect is applied; stack changes are reported against it.
     */
    private CharacterTemplate character;

    public StackingEffect(Skill skill, String name, Player applier, int maxStacks) {
        this(skill, name, applier, maxStacks, null, null);
    }

    public StackingEffect(Skill skill, String name, Player applier, int maxStacks, String applyText, String removeText) {
        super(skill, name, applier, applyText, removeText);
        // Throws IllegalArgumentException when maxStacks is zero or less.
        this.effectStack = new EffectStack(maxStacks);
    }

    @Override
    public void apply(CharacterTemplate character) {
        // Stack changes made before apply are not reported, since no character is known until
        // here.
        this.character = character;
        super.apply(character);
    }

    @Override
    public int getStackCount() {
        return this.effectStack.count();
    }

    public EffectStack.Entry getStackEntry(int index) {
        return this.effectStack.get(index);
    }

    @Override
    public int addStacks(Skill skill, Player applier, long duration, int amount) {
        final int added = this.effectStack.add(skill, applier, duration, amount);
        // Only an actual change is reported, so an add that placed nothing never triggers the
        // removal check.
        if (added > 0)
            this.stackCountChanged();
        return added;
    }

    @Override
    public int removeStacks(int amount) {
        final int removed = this.effectStack.remove(amount);
        if (removed > 0)
            this.stackCountChanged();
        return removed;
    }

    @Override
    public int removeAllStacks() {
        final int removed = this.effectStack.removeAll();
        if (removed > 0)
            this.stackCountChanged();
        return removed;
    }

    @Override
    public int removeExpiredStacks() {
        final int removed = this.effectStack.removeExpired();
        // An effect left with no stacks (for example one whose stacks were never added) goes too.
        if (removed > 0 || this.effectStack.hasNone())
            this.stackCountChanged();
        return removed;
    }

    private void stackCountChanged() {
        if (this.character != null)
            this.stackCountChangedOnCharacter(this.character);
    }

    /**
     * Called after the stack count changed. Subclasses that override it call super last, since
     * this removes the effect once its last stack is gone.
     */
    protected void stackCountChangedOnCharacter(CharacterTemplate character) {
        // The identity check keeps a same-named replacement on the character from being removed.
        if (this.effectStack.hasNone() && character.getEffect(this.name) == this)
            character.removeEffect(this);
    }
}
