/*
 * Adds a duration in milliseconds to Effect, so the effect has an expiry time. The expiry is set
 * to apply time plus duration when the effect is applied to a hero or monster, and is moved when
 * the duration changes after application. isExpired compares the current time with that expiry
 * unless the effect is persistent, and expire pulls the expiry to the current moment.
 */
package com.caltevik.heroes.characters.effects;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.Monster;
import com.caltevik.heroes.characters.skill.Skill;

import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class ExpirableEffect extends Effect implements Expirable {

    /**
     * Both values are in milliseconds. expireTime stays 0 until the effect is applied, so an
     * unapplied, non-persistent effect already reports itself expired.
     */
    private long duration;
    private long expireTime;

    public ExpirableEffect(Skill skill, String name, Player applier, long duration) {
        this(skill, name, applier, duration, null, null);
    }

    public ExpirableEffect(Skill skill, String name, Player applier, long duration, String applyText, String removeText) {
        super(skill, name, applier, applyText, removeText);
        this.duration = duration;
    }

    public ExpirableEffect(Skill skill, Heroes plugin, String name, Player applier, long duration) {
        this(skill, plugin, name, applier, duration, null, null);
    }

    public ExpirableEffect(Skill skill, Heroes plugin, String name, Player applier, long duration, String applyText, String removeText) {
        super(plugin, skill, name, applier, applyText, removeText);
        this.setDuration(duration);
    }

    /**
     * Ticks are computed as 20 per second from the duration at the time of the call: 5000 ms gives
     * 100 ticks. A later setDuration does not change potions already added.
     */
    public void addPotionEffect(PotionEffectType pEffect, int amplifier) {
        // Duration is in milliseconds, potion duration in ticks
        this.addPotionEffect(new PotionEffect(pEffect, (int) (20L * duration / 1000L), amplifier, true, false));
    }

    @Override
    public void applyToMonster(Monster monster) {
        super.applyToMonster(monster);
        // The expiry is computed after super has set applyTime, so it counts from the moment of
        // application.
        this.calculateExpireTime();
    }

    @Override
    public void applyToHero(Hero hero) {
        super.applyToHero(hero);
        this.calculateExpireTime();
    }

    @Override
    public long getApplyTime() {
        return this.applyTime;
    }

    @Override
    public long getDuration() {
        return this.duration;
    }

    @Override
    public void setDuration(long duration) {
        this.duration = duration;
        // Once applied, a new duration restarts the clock. Setting 3000 at time T makes the effect
        // expire at T plus 3000, no matter how long it had already run.
        if (this.applyTime > 0) {
            this.applyTime = System.currentTimeMillis();
            this.calculateExpireTime();
        }
    }

    @Override
    public long getExpiry() {
        return this.expireTime;
    }

    @Override
    public long getRemainingTime() {
        return this.expireTime - System.currentTimeMillis();
    }

    @Override
    public boolean isExpired() {
        // Expired means the current time has reached the expiry, so the boundary millisecond
        // already counts as expired.
        return !this.isPersistent() && System.currentTimeMillis() >= this.getExpiry();
    }

    @Override
    public void expire() {
        // Pulling the expiry to now makes isExpired true for a non-persistent effect and
        // getRemainingTime zero or negative.
        this.expireTime = System.currentTimeMillis();
    }

    @Deprecated
    public String getExpireText() {
        return this.getRemoveText();
    }

    @Deprecated
    public void setExpireText(String expireText) {
        this.setRemoveText(expireText);
    }

    private void calculateExpireTime() {
        this.expireTime = this.applyTime + this.duration;
    }
}
