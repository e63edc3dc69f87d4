/*
 * Holds a named status effect for a hero or monster: its effect types, the potion effects it
 * grants (one per potion type), and texts to announce when it is applied and removed. Applying and
 * removing settle each potion type against the other effects on the same character, so the highest
 * amplifier among them stays on the entity. Texts are either broadcast around the character or
 * sent only to the hero, depending on SILENT_ACTIONS, the silent flag and whether there is a
 * skill. Equality and hash go by name alone, so a character's effect set treats same-named effects
 * as one.
 */
package com.caltevik.heroes.characters.effects;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.characters.CharacterTemplate;
import com.caltevik.heroes.characters.CustomNameManager;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.Monster;
import com.caltevik.heroes.characters.skill.Skill;
import com.caltevik.heroes.integrations.citizens.CitizensHero;
import com.caltevik.heroes.libs.jetbrains.annotations.Nullable;
import com.caltevik.heroes.util.Properties;
import com.caltevik.heroes.util.translation.Translate;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class Effect {

    /**
     * Holds the category tags that isType checks. An EnumSet keeps one entry per type.
     */
    public final Set<EffectType> types = EnumSet.noneOf(EffectType.class);
    protected final String name;
    protected final Heroes plugin;

    /**
     * Keyed by potion type, so adding a second potion of the same type replaces the first.
     */
    private final Map<PotionEffectType, PotionEffect> potionEffects = new HashMap<>();

    @Nullable
    protected Skill skill;
    /**
     * Holds a lazily filled cache of the applier's Hero, filled by getHeroApplier and reset by
     * setApplier.
     */
    @Nullable
    protected Hero hero;
    @Nullable
    protected Player applier;
    /**
     * Stays -1 until applyToHero or applyToMonster sets it to the current time in milliseconds.
     */
    protected long applyTime = -1;
    @Nullable
    private String applyText;
    @Nullable
    private String removeText;
    /**
     * A persistent effect is reported never expired by ExpirableEffect.isExpired.
     */
    private boolean persistent = false;
    /**
     * This flag suppresses only the remove messages. Apply messages ignore it.
     */
    private boolean silent = false;

    public Effect(@Nullable Skill skill, String name, Player applier, @Nullable String applyText, @Nullable String removeText) {
        this(skill == null ? Heroes.getInstance() : skill.plugin, skill, name, applier, applyText, removeText);
    }

    public Effect(@Nullable Skill skill, String name, Player applier, @Nullable String applyText, @Nullable String removeText, EffectType... types) {
        this(skill == null ? Heroes.getInstance() : skill.plugin, skill, name, applier, applyText, removeText, types);
    }

    /**
     * This is the constructor the others delegate to. A null types array is allowed and leaves the
     * type set empty.
     */
    public Effect(Heroes plugin, @Nullable Skill skill, String name, Player applier, @Nullable String applyText, @Nullable String removeText, EffectType... types) {
        this.name = name;
        this.skill = skill;
        // The plugin is chosen in order: the given plugin, then the skill's plugin, then the
        // global instance.
        this.plugin = plugin != null ? plugin : skill == null ? Heroes.getInstance() : skill.plugin;
        this.hero = null;
        this.applier = applier;
        this.applyText = applyText;
        this.removeText = removeText;
        if (types != null) {
            Collections.addAll(this.types, types);
        }
    }

    public Effect(@Nullable Skill skill, String name, Player applier) {
        this(skill, name, applier, null, null);
    }

    public Effect(@Nullable Skill skill, String name, Player applier, EffectType... types) {
        this(skill, name, applier, null, null, types);
    }

    public Effect(Heroes plugin, @Nullable Skill skill, String name, Player applier, EffectType... types) {
        this(plugin, skill, name, applier, null, null, types);
    }

    @Deprecated
    public Effect(Skill skill, String name) {
        this(skill, name, (Player) null);
    }

    @Deprecated
    public Effect(Skill skill, String name, EffectType... types) {
        this(skill, name, null, types);
    }

    @Deprecated
    public Effect(Heroes plugin, Skill skill, String name, EffectType... types) {
        this(plugin, skill, name, null, types);
    }

    /**
     * Character kinds other than Hero or Monster are ignored here and in remove.
     */
    public void apply(CharacterTemplate character) {
        if (character instanceof Hero)
            this.applyToHero((Hero) character);
        else if (character instanceof Monster)
            this.applyToMonster((Monster) character);
    }

    public void applyToMonster(Monster monster) {
        this.applyTime = System.currentTimeMillis();
        this.applyPotionEffects(monster);
        // Monsters get the apply text only when it is non-empty, the monster lacks SILENT_ACTIONS,
        // and a skill is set. With no skill, nothing is shown.
        if (this.applyText != null && this.applyText.length() > 0
                && !monster.hasEffectType(EffectType.SILENT_ACTIONS) && this.skill != null) {
            // Arguments follow the $1 target, $2 applier, $3 skill order used in the private
            // message path. An unknown applier shows as "???" here, not the translated unknown
            // text.
            this.broadcast(monster.getEntity().getLocation(), this.applyText, CustomNameManager
                            .getName(monster), this.applier == null ? "???" : this.applier.getName(),
                    this.skill.getName());
        }
    }

    public void applyToHero(Hero hero) {
        this.applyTime = System.currentTimeMillis();
        this.applyPotionEffects(hero);
        this.sendApplyToHeroMessage(hero);
    }

    public void sendApplyToHeroMessage(Hero hero) {
        if (this.applyText != null && !this.applyText.isEmpty()) {
            // NPC heroes stay quiet when Properties.silenceNPCSkills is on.
            if (hero instanceof CitizensHero && Properties.silenceNPCSkills)
                return;

            Player player = hero.getPlayer();
            // With SILENT_ACTIONS, the hero alone sees the text, with placeholders filled here.
            // Otherwise it is broadcast around the hero, and a missing applier or skill becomes
            // the translated unknown text.
            if (hero.hasEffectType(EffectType.SILENT_ACTIONS)) {
                player.sendMessage(this.applyText.replace("$1", player.getName())
                        .replace("$2", this.applier == null ? Translate.get("skill.unknown") :
                                this.getApplier().getName())
                        .replace("$3", this.skill == null ? Translate.get("skill.unknown") :
                                this.skill.getName()));
            } else {
                this.broadcast(player.getLocation(), this.applyText, player.getName(), this.applier == null ?
                        Translate.get("skill.unknown") : this.getApplier().getName(),
                        this.skill == null ? Translate.get("skill.unknown") : this.skill.getName());
            }
        }
    }

    /**
     * Removing first restores the strongest potion held by the other effects. Applying then puts
     * this effect's potion back only where its amplifier is higher.
     */
    public void reapplyPotionEffects(CharacterTemplate character) {
        this.removePotionEffects(character);
        this.applyPotionEffects(character);
    }

    public void remove(CharacterTemplate character) {
        if (character instanceof Hero)
            this.removeFromHero((Hero) character);
        else if (character instanceof Monster)
            this.removeFromMonster((Monster) character);
    }

    public void removeFromMonster(Monster monster) {
        this.removePotionEffects(monster);
        // The remove text is shown only when the effect is not silent, the text is non-empty, the
        // monster lacks SILENT_ACTIONS, and a skill is set.
        if (!this.silent && this.removeText != null && this.removeText.length() > 0
                && !monster.hasEffectType(EffectType.SILENT_ACTIONS) && this.skill != null) {
            this.broadcast(monster.getEntity().getLocation(), this.removeText, CustomNameManager.getName(monster),
                    this.applier == null ?
                    Translate.get("skill.unknown") :
                    this.getApplier().getName(), this.skill.getName());
        }
    }

    public void removeFromHero(Hero hero) {
        this.removePotionEffects(hero);
        if (!this.silent) {
            this.sendRemoveFromHeroMessage(hero);
        }
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void sendRemoveFromHeroMessage(Hero hero) {
        if (this.removeText != null && this.removeText.length() > 0) {
            if (hero instanceof CitizensHero && Properties.silenceNPCSkills)
                return;

            Player player = hero.getPlayer();
            // This reverses the apply path: a skill is needed to broadcast. Without a skill, or
            // with SILENT_ACTIONS, the hero alone gets the text.
            if (!hero.hasEffectType(EffectType.SILENT_ACTIONS) && this.skill != null) {
                this.broadcast(
                        player.getLocation(),
                        this.removeText,
                        player.getName(),
                        this.applier == null ?
                        Translate.get("skill.unknown") :
                        this.getApplier().getName(), this.skill.getName());
            } else {

                player.sendMessage(this.removeText.replace("$1", player.getName()).replace("$2", this.applier == null ?
                        Translate.get("skill.unknown") :
                        this.getApplier().getName()).replace("$3", this.skill == null ?
                        Translate.get("skill.unknown") : this.skill.getName()));
            }
        }
    }

    private void applyPotionEffects(CharacterTemplate character) {
        // An effect without potions leaves the entity's potions alone.
        if (this.potionEffects.isEmpty()) {
            return;
        }

        // Because equals matches by name, this removal drops any same-named effect from the set,
        // not only this instance.
        Set<Effect> characterEffects = character.getEffects();
        // Remove effect in case of overriding
        characterEffects.remove(this);

        for (PotionEffect potionEffect : this.potionEffects.values()) {
            PotionEffectType type = potionEffect.getType();
            boolean apply = true;
            for (Effect effect : characterEffects) {
                PotionEffect existingPotionEffect = effect.getPotionEffect(type);
                // Check if another effect has the potion, and is a greater
                // amplifier.
                if (existingPotionEffect == null || existingPotionEffect.getAmplifier() < potionEffect.getAmplifier()) {
                    continue;
                }
                apply = false;
                break;
            }
            if (apply) {
                // The potion is added with the force flag set, so it can replace a weaker or
                // shorter one of the same type already on the entity.
                character.getEntity().addPotionEffect(potionEffect, true);
            }
        }
    }

    /**
     * For each of this effect's potion types, the entity ends up with the strongest remaining
     * effect's potion of that type, or with none.
     */
    public void removePotionEffects(CharacterTemplate character) {
        if (this.potionEffects.isEmpty()) {
            return;
        }

        Set<Effect> currentEffects = character.getEffects();
        // Remove this effect in case it overrides the one we want
        currentEffects.remove(this);
        // For all the potions we want to remove
        for (PotionEffect potionEffect : this.potionEffects.values()) {
            PotionEffectType type = potionEffect.getType();
            PotionEffect replacement = null;

            for (Effect effect : currentEffects) {
                PotionEffect possibleReplacement = effect.getPotionEffect(type);
                // Check if another effect has the potion, and is a greater
                // amplifier.
                if (possibleReplacement == null) {
                    continue;
                }
                // The highest amplifier wins. If others hold amplifiers 0 and 2, the 2 is put
                // back.
                if (replacement == null || possibleReplacement.getAmplifier() > replacement.getAmplifier()) {
                    replacement = possibleReplacement;
                }
            }

            if (replacement != null) {
                character.getEntity().addPotionEffect(replacement, true);
            } else {
                // With no other effect holding the type, the potion is removed even if something
                // outside these effects had given it.
                character.getEntity().removePotionEffect(type);
            }
        }
    }

    /**
     * Message formatting and who receives it are left to Translate.broadcast, measured from the
     * given location.
     */
    public void broadcast(Location source, String message, Object... args) {
        Translate.broadcast(this.plugin, source, message, args);
    }

    @Override
    public boolean equals(Object other) {
        //noinspection EqualsReplaceableByObjectsCall
        if (this == other) {
            return true;
        }
        if (!(other instanceof Effect)) {
            return false;
        }
        Effect that = (Effect) other;
        // Two effects match when their names match, null included. Skill, applier and potions are
        // not compared.
        if (this.name == null) {
            return that.name == null;
        }
        return this.name.equals(that.name);
    }

    public String getName() {
        return this.name;
    }

    public Skill getSkill() {
        return this.skill;
    }

    public void setSkill(Skill skill) {
        this.skill = skill;
    }

    public boolean hasApplier() {
        return this.applier != null;
    }

    @Nullable
    public Player getApplier() {
        return this.applier;
    }

    public void setApplier(Player applier) {
        // Clearing the cached hero makes the next getHeroApplier look up the new applier.
        this.applier = applier;
        this.hero = null;
    }

    @Nullable
    public Hero getHeroApplier() {
        // The lookup happens once per applier, and later calls return the cached hero.
        if (this.applier == null)
            return null;
        if (this.hero == null) {
            this.hero = this.plugin.getCharacterManager().getHero(this.applier);
        }
        return this.hero;
    }

    @Nullable
    public String getApplyText() {
        return this.applyText;
    }

    public void setApplyText(@Nullable String applyText) {
        this.applyText = applyText;
    }

    public String getRemoveText() {
        return this.removeText;
    }

    public void setRemoveText(String removeText) {
        this.removeText = removeText;
    }

    /**
     * The hash uses the name only, in line with equals.
     */
    @Override
    public int hashCode() {
        return this.name.hashCode();
    }

    public long getApplyTime() {
        return this.applyTime;
    }

    public boolean isPersistent() {
        return this.persistent;
    }

    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    public boolean isType(EffectType type) {
        return this.types.contains(type);
    }

    public boolean addEffectTypes(EffectType... effectTypes) {
        return Collections.addAll(this.types, effectTypes);
    }

    @Deprecated
    public Set<PotionEffect> getMobEffects() {
        return Collections.emptySet();
    }

    /**
     * Returns a new set, so changing it does not change this effect's potions.
     */
    public Set<PotionEffect> getPotionEffects() {
        return new HashSet<>(this.potionEffects.values());
    }

    @Deprecated
    public void addPotionEffect(PotionEffect pEffect, boolean faked) {
        this.addPotionEffect(pEffect);
    }

    public void addPotionEffect(PotionEffect pEffect) {
        this.potionEffects.put(pEffect.getType(), pEffect);
    }

    public boolean hasPotionEffect(PotionEffectType type) {
        return this.potionEffects.containsKey(type);
    }

    public PotionEffect getPotionEffect(PotionEffectType type) {
        return this.potionEffects.get(type);
    }

    public void removePotionEffect(PotionEffectType type) {
        this.potionEffects.remove(type);
    }

    @Deprecated
    public void addPotionEffect(int id, int duration, int strength, boolean faked) {
        // The numeric id is resolved through PotionEffectType.getById before delegating to the
        // PotionEffect overload.
        this.addPotionEffect(new PotionEffect(
                PotionEffectType.getById(id),
                duration,
                strength), faked);
    }

    @Deprecated
    public void addMobEffect(int id, int duration, int strength, boolean faked) {
        this.addPotionEffect(new PotionEffect(
                PotionEffectType.getById(id),
                duration,
                strength), faked);
    }
}
