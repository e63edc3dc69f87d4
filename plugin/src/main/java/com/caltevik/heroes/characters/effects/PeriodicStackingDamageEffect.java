/*
 * A periodic stacking damage effect whose tick damage grows with the number of stacks and is
 * attributed to the applier and skill of the most recently applied stack, not to those the effect
 * was built with. Each time the stack count changes, the entries of the inherited effectStack are
 * scanned to cache that latest entry in recentEntry, and both tick hooks read it; while it is
 * null, no damage is dealt. Four constructors supply knockback false and null texts as defaults.
 */
package com.caltevik.heroes.characters.effects;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.characters.CharacterTemplate;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.Monster;
import com.caltevik.heroes.characters.skill.Skill;

import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;

public class PeriodicStackingDamageEffect extends PeriodicStackingEffect {
    
    protected double tickDamagePerStack;
    private final boolean knockback;
    
    /**
     * The entry with the greatest apply time among the current stacks; it is null until the stack
     * count first changes and after any change that leaves the stack empty.
     */
    private EffectStack.Entry recentEntry = null;
    
    public PeriodicStackingDamageEffect(Skill skill, String name, Player applier, int maxStacks, long period, 
            double tickDamagePerStack, boolean knockback, String applyText, String removeText) {
        
        super(skill, name, applier, maxStacks, period, applyText, removeText);
        this.tickDamagePerStack = tickDamagePerStack;
        this.knockback = knockback;
    }
    
    public PeriodicStackingDamageEffect(Skill skill, String name, Player applier, int maxStacks, long period, 
            double tickDamagePerStack, String applyText, String removeText) {
        
        this(skill, name, applier, maxStacks, period, tickDamagePerStack, false, applyText, removeText);
    }
    
    public PeriodicStackingDamageEffect(Skill skill, String name, Player applier, int maxStacks, long period, 
            double tickDamagePerStack, boolean knockback) {
        
        this(skill, name, applier, maxStacks, period, tickDamagePerStack, knockback, null, null);
    }
    
    public PeriodicStackingDamageEffect(Skill skill, String name, Player applier, int maxStacks, long period, double tickDamagePerStack) {
        this(skill, name, applier, maxStacks, period, tickDamagePerStack, null, null);
    }
    
    public double getTickDamagePerStack() {
        return this.tickDamagePerStack;
    }
    
    public void setTickDamagePerStack(double tickDamagePerStack) {
        this.tickDamagePerStack = tickDamagePerStack;
    }
    
    @Override
    protected void stackCountChangedOnCharacter(CharacterTemplate character) {
        // Determine the most recent entry for calculating damage
        recentEntry = null;
        for (int i = 0; i < effectStack.count(); ++i) {
            EffectStack.Entry entry = effectStack.get(i);
            // The strict greater-than keeps the lowest-index entry on ties, so stacks added by one
            // EffectStack.add call, which all share a single apply time, resolve to the first of
            // them.
            if (recentEntry == null || entry.getApplyTime() > recentEntry.getApplyTime()) {
                recentEntry = entry;
            }
        }
        
        // Call super
        super.stackCountChangedOnCharacter(character);
    }
    
    @Override
    public void tickHero(Hero hero) {
        Player player = hero.getPlayer();
        // Damage is tickDamagePerStack times the current stack count; for example, 2.5 per stack
        // with 4 stacks deals 10. Heroes must also pass Skill.damageCheck against that entry's
        // applier, a check the monster path skips.
        if (recentEntry != null && Skill.damageCheck(recentEntry.getApplier(), player)) {
            Hero applyHero = plugin.getCharacterManager().getHero(recentEntry.getApplier());
            recentEntry.getSkill().addSpellTarget(player, applyHero);
            recentEntry.getSkill().damageEntity(player, recentEntry.getApplier(), tickDamagePerStack * getStackCount(), knockback ? Heroes.properties.defaultKnockback : 0.0F, EntityDamageEvent.DamageCause.CUSTOM);
        }
    }
    
    @Override
    public void tickMonster(Monster monster) {
        if (recentEntry != null) {
            Hero applyHero = plugin.getCharacterManager().getHero(recentEntry.getApplier());
            recentEntry.getSkill().addSpellTarget(monster.getEntity(), applyHero);
            recentEntry.getSkill().damageEntity(monster.getEntity(), recentEntry.getApplier(), tickDamagePerStack * getStackCount(), knockback ? Heroes.properties.defaultKnockback : 0.0F, EntityDamageEvent.DamageCause.CUSTOM);
        }
    }
}
