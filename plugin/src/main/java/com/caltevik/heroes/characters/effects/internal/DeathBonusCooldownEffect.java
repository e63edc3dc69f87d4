/*
 * A timed internal marker that stops a new death bonus from starting while it is on a hero. When
 * it is removed, it checks whether the hero's SlainEffect has already reached the kill count
 * during the cooldown. If so, it grants the bonus that SlainEffect.applySlainStack held back.
 */
package com.caltevik.heroes.characters.effects.internal;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.effects.Effect;
import com.caltevik.heroes.characters.effects.EffectType;
import com.caltevik.heroes.characters.effects.ExpirableEffect;

import org.bukkit.entity.Player;

public class DeathBonusCooldownEffect extends ExpirableEffect {
    public static final String NAME = "Heroes-DeathBonusCooldown";

    public DeathBonusCooldownEffect(Player applier) {
        // The effect has no skill, and its length comes from the configured deathBonusCooldown.
        super(null, NAME, applier, Heroes.properties.deathBonusCooldown);

        addEffectTypes(EffectType.IMMUTABLE);
        addEffectTypes(EffectType.INTERNAL);
    }

    @Override
    public void removeFromHero(Hero hero) {
        super.removeFromHero(hero);

        final Effect effect = hero.getEffect(SlainEffect.NAME);

        // This test is also false when the hero has no slain effect, because getEffect then gives
        // nothing to match.
        if (effect instanceof SlainEffect) {
            final SlainEffect slainEffect = (SlainEffect) effect;

            // Stacks can only sit at the maximum here if applySlainStack skipped the bonus because
            // this cooldown was active.
            if (slainEffect.getStackCount() == Heroes.properties.deathBonusKillCount) {
                // if it is already at the max then bonus wasn't granted
                // begin the kill bonus effect
                SlainEffect.applyDeathBonusEffect(hero, slainEffect);
            }
        }
    }
}
