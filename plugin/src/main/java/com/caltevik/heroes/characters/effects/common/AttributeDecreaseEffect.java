/*
 * Defines a timed effect that stores a non-negative Integer change for one AttributeType of a hero
 * and marks itself HARMFUL and ATTRIBUTE_DECREASING. Its shorter constructors fill in a default
 * name and translated apply and expire messages, then pass everything to the full constructor. The
 * syncTask override asks the hero to rebuild the changed attribute.
 */
package com.caltevik.heroes.characters.effects.common;

import com.caltevik.heroes.attributes.AttributeType;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.effects.EffectType;
import com.caltevik.heroes.characters.skill.Skill;
import com.caltevik.heroes.util.Util;
import com.caltevik.heroes.util.translation.Translate;

import org.bukkit.entity.Player;

public class AttributeDecreaseEffect extends AttributeSyncChangeEffect<Integer> {

    public AttributeDecreaseEffect(Skill skill, Player applier, long duration, AttributeType type, int amount) {
        // The default name is Util.fullyCapitalise of the type's string plus "Decrease". Both
        // messages come from translation keys with "$2" replaced by that same form: the decrease
        // key gives the apply text and the normal key gives the expire text.
        this(skill, Util.fullyCapitalise(type.toString()) + "Decrease", applier, duration, type, amount, Translate.get("chat.attribute-effect-decrease").replace("$2", Util.fullyCapitalise(type.toString())), Translate.get("chat.attribute-effect-normal").replace("$2", Util.fullyCapitalise(type.toString())));
    }

    public AttributeDecreaseEffect(Skill skill, String name, Player applier, long duration, AttributeType type, int amount) {
        this(skill, name, applier, duration, type, amount, Translate.get("chat.attribute-effect-decrease").replace("$2", Util.fullyCapitalise(type.toString())), Translate.get("chat.attribute-effect-normal").replace("$2", Util.fullyCapitalise(type.toString())));
    }

    public AttributeDecreaseEffect(Skill skill, Player applier, long duration, AttributeType type, int amount, String applyMessage, String expireMessage) {
        this(skill, Util.fullyCapitalise(type.toString()) + "Decrease", applier, duration, type, amount, applyMessage, expireMessage);
    }

    public AttributeDecreaseEffect(Skill skill, String name, Player applier, long duration, AttributeType type, int amount, String applyMessage, String expireMessage) {
        super(skill, name, applier, duration, type, amount, applyMessage, expireMessage);
        // The tags go in after the super call, which Java requires to come first, so each instance
        // carries both tags from construction onward.
        this.types.add(EffectType.HARMFUL);
        this.types.add(EffectType.ATTRIBUTE_DECREASING);
    }

    @Override
    protected void syncTask(Hero hero) {
        // Rebuilds only the one attribute type this effect was created for.
        hero.rebuildAttribute(getAttributeType());
    }

    @Override
    public void setDelta(Integer amount) {
        // Negative deltas are clamped to zero. For example, -5 is stored as 0 and 3 stays 3, so a
        // delta can never be negative.
        super.setDelta(amount < 0 ? 0 : amount);
    }
}
