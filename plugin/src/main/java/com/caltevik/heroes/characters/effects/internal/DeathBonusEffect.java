/*
 * Gives a slain player a timed buff. It stores a damage multiplier and a mitigation bonus computed
 * by SlainEffect, and adds an optional speed potion. It also records which players took part in
 * the deaths, so other code can ask isKiller. When the buff ends and a cooldown is configured, it
 * schedules a DeathBonusCooldownEffect so the next bonus cannot start at once.
 */
package com.caltevik.heroes.characters.effects.internal;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.effects.EffectType;
import com.caltevik.heroes.characters.effects.ExpirableEffect;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class DeathBonusEffect extends ExpirableEffect {
    public static final String NAME = "Heroes-DeathBonusEffect";

    private final double damageMultiplier;
    private final double mitigationBonus;

    /**
     * Filled by SlainEffect.applyDeathBonusEffect with each distinct killer, and a repeated add is
     * ignored.
     */
    private final Set<Player> killers = new HashSet<>();

    public DeathBonusEffect(Player applier, double damageMultiplier, double mitigationBonus) {
        super(null, NAME, applier, Heroes.properties.deathBonusDuration);
        this.damageMultiplier = damageMultiplier;
        this.mitigationBonus = mitigationBonus;

        addEffectTypes(EffectType.BENEFICIAL);
        addEffectTypes(EffectType.IMMUTABLE);
        addEffectTypes(EffectType.INTERNAL);

        // A speed bonus of 0 or less adds no potion.
        if (Heroes.properties.victimSpeedBonus > 0) {
            // victimSpeedBonus counts levels from 1 while potion amplifiers count from 0. So a
            // value of 2 becomes amplifier 1, which is Speed II. Duration converts from
            // milliseconds to ticks, so 10000 ms gives 200 ticks.
            addPotionEffect(new PotionEffect(PotionEffectType.SPEED, (int) (20 * Heroes.properties.deathBonusDuration / 1000), Heroes.properties.victimSpeedBonus - 1));
        }
    }

    public void addKiller(Player killer) {
        killers.add(killer);
    }

    public boolean isKiller(Player player) {
        return killers.contains(player);
    }

    public double getDamageMultiplier() {
        return damageMultiplier;
    }

    public double getMitigationBonus() {
        return mitigationBonus;
    }

    @Override
    public void removeFromHero(Hero hero) {
        super.removeFromHero(hero);
        if (Heroes.properties.deathBonusCooldown > 0L) {
            // The cooldown is added in a task run on a later server tick, not during this removal
            // call. A cooldown of 0 skips it entirely.
            Bukkit.getScheduler().runTask(plugin, () -> hero.addEffect(new DeathBonusCooldownEffect(hero.getPlayer())));
        }
    }
}
