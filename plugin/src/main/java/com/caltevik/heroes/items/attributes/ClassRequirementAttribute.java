/*
 * Defines an item requirement that passes when a player's hero has one of the listed classes as
 * its primary or secondary class; an empty list admits any hero. The Factory builds the class set
 * from config or NBT. saveToNBT writes the set as a string list under "classes", which loadFromNBT
 * reads back.
 */
package com.caltevik.heroes.items.attributes;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.classes.HeroClass;
import com.caltevik.heroes.items.relics.HeroAttributeTypes;
import com.caltevik.items.api.ItemPlugin;
import com.caltevik.items.api.item.Item;
import com.caltevik.items.api.item.attribute.attributes.base.BaseAttribute;
import com.caltevik.items.api.item.attribute.attributes.base.BaseAttributeFactory;
import com.caltevik.items.api.item.attribute.attributes.requirements.Requirement;
import com.caltevik.items.api.storage.nbt.NBTTagCompound;
import com.caltevik.items.api.storage.nbt.NBTTagList;
import com.caltevik.items.api.storage.nbt.NBTTagString;

import java.util.Collection;
import java.util.HashSet;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

public class ClassRequirementAttribute extends BaseAttribute<ClassRequirementAttribute>
        implements Requirement<ClassRequirementAttribute> {
    private final Collection<String> classes;

    public ClassRequirementAttribute(Item item, String name, Collection<String> classes) {
        super(item, name, HeroAttributeTypes.CLASS_REQUIREMENT);

        this.classes = classes;
    }

    public Collection<String> getClasses() {
        return classes;
    }

    @Override
    public boolean test(Player player, Item item) {
        // The hero lookup runs before the empty-list check, so a player without a hero fails even
        // when no classes are required.
        Hero hero = Heroes.getInstance().getCharacterManager().getHero(player);
        if (hero == null) {
            return false;
        }

        Collection<String> classes = getClasses();
        if (classes.isEmpty()) {
            return true;
        }

        String primary = hero.getHeroClass()
                .getName();
        HeroClass secondary = hero.getSecondaryClass();
        // Here && binds tighter than ||, so the secondary class is checked only when it is
        // non-null. Names must match exactly through equals: with classes {"A"}, primary "B" and
        // secondary "A", the test passes.
        return classes.contains(primary) || secondary != null && classes.contains(secondary.getName());
    }

    @Override
    public void saveToNBT(NBTTagCompound compound) {
        super.saveToNBT(compound);

        Collection<String> classes = getClasses();
        NBTTagList classList = NBTTagList.create();
        for (String className : classes) {
            classList.addBase(NBTTagString.create(className));
        }

        compound.setBase("classes", classList);
    }

    public static class Factory extends BaseAttributeFactory<ClassRequirementAttribute> {

        public Factory(ItemPlugin plugin) {
            super(plugin);
        }

        @Override
        public ClassRequirementAttribute loadFromConfig(Item item, String name, ConfigurationSection config) {
            // Using a HashSet drops duplicate class names.
            Collection<String> classes = new HashSet<>();
            // Keys are tried in this order: a "class" string, then "classes" as a single string,
            // then "classes" as a list. If none is present the set stays empty, which lets any
            // hero pass.
            if (config.isString("class")) {
                classes.add(config.getString("class"));
            } else if (config.isString("classes")) {
                classes.add(config.getString("classes"));
            } else if (config.isList("classes")) {
                classes.addAll(config.getStringList("classes"));
            }

            return new ClassRequirementAttribute(item, name, classes);
        }

        @Override
        public ClassRequirementAttribute loadFromNBT(Item item, String name, NBTTagCompound compound) {
            Collection<String> classes = new HashSet<>();

            // 8 is the NBT string tag type
            NBTTagList classList = compound.getList("classes", 8);
            // Each element is read as a string. The list type was fixed when getList was called.
            for (int i = 0; i < classList.size(); ++i) {
                classes.add(classList.getString(i));
            }

            return new ClassRequirementAttribute(item, name, classes);
        }
    }
}
