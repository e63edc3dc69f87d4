/*
 * Counts a player's recent deaths as stacks, with each stack recording its killer and expiring
 * after deathBonusKillExpiration. The stack limit equals deathBonusKillCount. When the count
 * reaches that limit and no cooldown is present, the stacks become a DeathBonusEffect. Distinct
 * killers scale the multiplier and mitigation, configured console commands run for the victim and
 * each killer, and the slain effect is replaced. If a cooldown is present, the stacks stay at the
 * limit until DeathBonusCooldownEffect grants the bonus on expiry.
 */
package com.caltevik.heroes.characters.effects.internal;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.effects.EffectType;
import com.caltevik.heroes.characters.effects.StackingEffect;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class SlainEffect extends StackingEffect {
    public static final String NAME = "Heroes-SlainEffect";

    public SlainEffect(Player applier) {
        super(null, NAME, applier, Heroes.properties.deathBonusKillCount);

        addEffectTypes(EffectType.INTERNAL);
        addEffectTypes(EffectType.IMMUTABLE);
    }

    public static void applySlainStack(Hero hero, Player killer) {
        // The supplier creates the SlainEffect for the first death, and later deaths add stacks to
        // it.
        hero.addEffectStack(NAME, null, killer, Heroes.properties.deathBonusKillExpiration, () -> new SlainEffect(hero.getPlayer()));

        final SlainEffect slainEffect = (SlainEffect) hero.getEffect(NAME);

        if (slainEffect.getStackCount() == Heroes.properties.deathBonusKillCount) {
            // During a cooldown the full stack is left in place, and
            // DeathBonusCooldownEffect.removeFromHero triggers the bonus later.
            if (hero.hasEffect(DeathBonusCooldownEffect.NAME)) {
                return;
            }

            // begin the kill bonus effect
            applyDeathBonusEffect(hero, slainEffect);
        }
    }

    public static void applyDeathBonusEffect(Hero hero, SlainEffect slainEffect) {
        // A duration below 1 disables the bonus, and the slain stacks are then left untouched.
        if (Heroes.properties.deathBonusDuration < 1) {
            return;
        }

        // A set, so a player who scored several of the kills counts as one killer.
        final Set<Player> players = new HashSet<>();

        for (int i = 0; i < slainEffect.getStackCount(); ++i) {
            players.add(slainEffect.getStackEntry(i).getApplier());
        }

        // One killer gives the base value. For example, with victimDamage 1.0,
        // victimDamagePerKiller 0.1 and three distinct killers, the result is 1.0 + 0.1*2 = 1.2.
        // Mitigation below scales the same way.
        final double damageMultiplier = Heroes.properties.victimDamage + Heroes.properties.victimDamagePerKiller * (players.size() - 1);

        final DeathBonusEffect effect = new DeathBonusEffect(
                hero.getPlayer(),
                damageMultiplier,
                Heroes.properties.victimMitigation + Heroes.properties.victimMitigationPerKiller * (players.size() - 1));

        // run commands
        Heroes.properties.victimCommands.forEach(command -> Heroes.getInstance().getServer().dispatchCommand(Bukkit.getConsoleSender(), command.replaceAll("@player", hero.getPlayer().getName())));

        // Each killer gets the offender commands with @player set to their own name, and is
        // recorded on the bonus for isKiller checks.
        players.forEach(killer -> {
            Heroes.properties.offenderCommands.forEach(command -> Heroes.getInstance().getServer().dispatchCommand(Bukkit.getConsoleSender(), command.replaceAll("@player", killer.getName())));
            effect.addKiller(killer);
        });

        // Removing the slain effect first means the next death starts counting from one again.
        hero.removeEffect(slainEffect);
        hero.addEffect(effect);
    }
}
