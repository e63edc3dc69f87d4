/*
 * Declares the item attribute types for Heroes as constants, each built from a name and a
 * constructor reference for its factory. A type derives its settings file name from its name and
 * holds a lore position that callers set. It builds its factory from the Heroes item plugin on the
 * first getFactory call and reuses it after that. An attribute belongs to a type only when its
 * getType returns that exact instance.
 */
package com.caltevik.heroes.items.relics;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.items.attributes.AttributeAttribute;
import com.caltevik.heroes.items.attributes.ClassRequirementAttribute;
import com.caltevik.heroes.items.attributes.DamageAttribute;
import com.caltevik.heroes.items.attributes.HealthAttribute;
import com.caltevik.heroes.items.attributes.ManaAttribute;
import com.caltevik.heroes.items.attributes.ManaRegenAttribute;
import com.caltevik.heroes.items.attributes.StaminaAttribute;
import com.caltevik.heroes.items.attributes.StaminaCostAttribute;
import com.caltevik.heroes.items.attributes.StaminaRegenAttribute;
import com.caltevik.items.api.ItemPlugin;
import com.caltevik.items.api.item.attribute.Attribute;
import com.caltevik.items.api.item.attribute.AttributeFactory;
import com.caltevik.items.api.item.attribute.AttributeType;

import java.util.function.Function;

/**
 * The item attribute types that Heroes adds to the item plugin.
 */
public final class HeroAttributeTypes {

    /**
     * Each constant holds only a constructor reference, so no Factory is created while this class
     * loads; the first getFactory call on a constant creates it.
     */
    public static final AttributeType<AttributeAttribute> ATTRIBUTE = new HeroAttributeType<>("attribute", AttributeAttribute.Factory::new);
    public static final AttributeType<ClassRequirementAttribute> CLASS_REQUIREMENT = new HeroAttributeType<>("class-requirement", ClassRequirementAttribute.Factory::new);
    public static final AttributeType<DamageAttribute> DAMAGE = new HeroAttributeType<>("damage", DamageAttribute.Factory::new);
    public static final AttributeType<HealthAttribute> HEALTH = new HeroAttributeType<>("health", HealthAttribute.Factory::new);
    public static final AttributeType<ManaAttribute> MANA = new HeroAttributeType<>("mana", ManaAttribute.Factory::new);
    public static final AttributeType<ManaRegenAttribute> MANA_REGEN = new HeroAttributeType<>("mana-regen", ManaRegenAttribute.Factory::new);
    public static final AttributeType<StaminaAttribute> STAMINA = new HeroAttributeType<>("stamina", StaminaAttribute.Factory::new);
    public static final AttributeType<StaminaCostAttribute> STAMINA_COST = new HeroAttributeType<>("stamina-cost", StaminaCostAttribute.Factory::new);
    public static final AttributeType<StaminaRegenAttribute> STAMINA_REGEN = new HeroAttributeType<>("stamina-regen", StaminaRegenAttribute.Factory::new);

    /**
     * The private constructor keeps the class from being instantiated; it only holds the
     * constants.
     */
    private HeroAttributeTypes() {
    }

    /**
     * A type whose factory is made for the item plugin on first use.
     */
    private static class HeroAttributeType<T extends Attribute<T>> implements AttributeType<T> {
        private final String name;
        /**
         * Called by getFactory with the current item plugin; if it ever returns null, the next
         * getFactory call invokes it again.
         */
        private final Function<ItemPlugin, AttributeFactory<T>> factoryMaker;
        private AttributeFactory<T> factory;
        /**
         * Stays 0 until setLorePosition is called; nothing in this class computes it.
         */
        private int lorePosition;

        HeroAttributeType(String name, Function<ItemPlugin, AttributeFactory<T>> factoryMaker) {
            this.name = name;
            this.factoryMaker = factoryMaker;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getFileName() {
            // The type named "mana-regen" gives "mana-regen.yml".
            return name + ".yml";
        }

        @Override
        public int getLorePosition() {
            return lorePosition;
        }

        @Override
        public void setLorePosition(int position) {
            this.lorePosition = position;
        }

        @Override
        public AttributeFactory<T> getFactory() {
            if (factory == null) {
                // Heroes.getInstance() and its item plugin are read here, on first use rather than
                // at class load, so they must be available by then.
                factory = factoryMaker.apply(Heroes.getInstance().getItemPlugin());
            }
            return factory;
        }

        @Override
        public boolean test(Attribute attribute) {
            // Identity comparison: an attribute matches only when its getType returns this very
            // instance, such as HEALTH, not another type that merely shares its name.
            return attribute.getType() == this;
        }
    }
}
