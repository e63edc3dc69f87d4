package com.caltevik.heroes.api.events;

import com.caltevik.heroes.characters.CharacterTemplate;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.skill.Skill;

/**
 * Called when a hero is healed. It shares the handlers of {@link CharacterRegainHealthEvent}, so
 * listeners of every heal see it too.
 */
public class HeroRegainHealthEvent extends CharacterRegainHealthEvent {

    /**
     * Declares no handler list, so Bukkit dispatches it through the list of
     * CharacterRegainHealthEvent.
     */
    public HeroRegainHealthEvent(Hero hero, double delta, Skill skill, CharacterTemplate healer, boolean bypassSelfHealReduction) {
        super(hero, delta, skill, healer, bypassSelfHealReduction);
    }

    /**
     * The constructor accepts only a Hero as the character, so this cast is expected to hold.
     */
    public Hero getHero() {
        return (Hero) getCharacter();
    }
}
