/*
 * Defines a timed effect that stores a non-negative Integer change for one AttributeType of a hero
 * and marks itself BENEFICIAL and ATTRIBUTE_INCREASING. Its shorter constructors fill in a default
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

public class AttributeIncreaseEffect extends AttributeSyncChangeEffect<Integer> {

    public AttributeIncreaseEffect(Skill skill, Player applier, long duration, AttributeType type, int amount) {
        // The default name is Util.fullyCapitalise of the type's string plus "Increase". Both
        // messages come from translation keys with "$2" replaced by that same form: the increase
        // key gives the apply text and the normal key gives the expire text.
        this(skill, Util.fullyCapitalise(type.toString()) + "Increase", applier, duration, type, amount, Translate.get("chat.attribute-effect-increase").replace("$2", Util.fullyCapitalise(type.toString())), Translate.get("chat.attribute-effect-normal").replace("$2", Util.fullyCapitalise(type.toString())));
    }

    public AttributeIncreaseEffect(Skill skill, String name, Player applier, long duration, AttributeType type, int amount) {
        this(skill, name, applier, duration, type, amount, Translate.get("chat.attribute-effect-increase").replace("$2", Util.fullyCapitalise(type.toString())), Translate.get("chat.attribute-effect-normal").replace("$2", Util.fullyCapitalise(type.toString())));
    }

    public AttributeIncreaseEffect(Skill skill, Player applier, long duration, AttributeType type, int amount, String applyMessage, String expireMessage) {
        this(skill, Util.fullyCapitalise(type.toString()) + "Increase", applier, duration, type, amount, applyMessage, expireMessage);
    }

    public AttributeIncreaseEffect(Skill skill, String name, Player applier, long duration, AttributeType type, int amount, String applyMessage, String expireMessage) {
        super(skill, name, applier, duration, type, amount, applyMessage, expireMessage);
        // The tags go in after the super call, which Java requires to come first, so each instance
        // carries both tags from construction onward.
        this.types.add(EffectType.BENEFICIAL);
        this.types.add(EffectType.ATTRIBUTE_INCREASING);
    }

    @Override
    protected void syncTask(Hero hero) {
        // Rebuilds only the one attribute type this effect was created for.
        hero.rebuildAttribute(getAttributeType());
    }

    @Override
    public void setDelta(Integer amount) {
        // Negative deltas are clamped to zero. For example, -2 is stored as 0 and 4 stays 4, so a
        // delta can never be negative.
        super.setDelta(amount < 0 ? 0 : amount);
    }
}
