/*
 * Binds one ClassSkill to one Hero and tracks whether it is learned and at which level, asking the
 * hero's storage to load saved state as soon as it is built. Learning and level changes fire a
 * Bukkit event first, stop if a listener cancels it, and only then change state and write it to
 * storage. Unlearning changes state and storage first and fires its event afterwards, with no
 * cancel check. The admin variants differ from the plain ones only in the flag handed to the
 * event.
 */
package com.caltevik.heroes.characters.skill;

import com.google.common.base.Preconditions;
import com.caltevik.heroes.api.events.SkillChangeLevelEvent;
import com.caltevik.heroes.api.events.SkillLearnEvent;
import com.caltevik.heroes.api.events.SkillUnlearnEvent;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.classes.ClassSkill;
import com.caltevik.heroes.characters.classes.HeroClass;

import org.bukkit.Bukkit;

public class HeroSkill {

    public static final int MIN_SKILL_LEVEL = 1;

    private final Hero hero;
    private final ClassSkill classSkill;
    /**
     * Starting values, which the storage load in the constructor can change.
     */
    private boolean learned = false;
    private int level = 1;

    public HeroSkill(Hero hero, ClassSkill classSkill) {
        this.hero = Preconditions.checkNotNull(hero);
        this.classSkill = Preconditions.checkNotNull(classSkill);
        // Runs last so storage receives an object whose hero and classSkill are already set.
        hero.getStorage().loadHeroLearnedSkill(this);
    }

    public Hero getHero() {
        return hero;
    }

    public ClassSkill getClassSkill() {
        return classSkill;
    }

    public HeroClass getHeroClass() {
        return classSkill.getHeroClass();
    }

    public Skill getSkill() {
        return classSkill.getSkill();
    }

    public boolean isLearned() {
        return learned;
    }

    public boolean canLearn() {
        if (learned)
            return false;
        if (!classSkill.learnedUse())
            return false;
        // Example: with a use level of 10, a hero at level 9 in the skill's class cannot learn it,
        // and at level 10 can.
        return classSkill.getUseLevel() <= hero.getHeroLevel(classSkill.getHeroClass());
    }

    public boolean learn() {
        return learn(false);
    }

    public boolean adminLearn() {
        return learn(true);
    }

    private boolean learn(boolean adminCommand) {
        if (!canLearn())
            return false;

        SkillLearnEvent event = new SkillLearnEvent(this, adminCommand);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled())
            return false;

        // Reached only after canLearn passed and no listener cancelled, so a cancelled event
        // leaves both the flag and storage untouched.
        learned = true;
        hero.getStorage().addHeroLearnedSkill(this);
        return true;
    }

    public boolean unlearn() {
        if (!learned)
            return false;

        learned = false;
        hero.getStorage().removeHeroLearnedSkill(this);
        Bukkit.getPluginManager().callEvent(new SkillUnlearnEvent(this));
        return true;
    }

    public boolean setLearned(boolean learned) {
        // Goes through the non-admin paths, so events see adminCommand as false.
        return learned ? learn() : unlearn();
    }

    public int getLevel() {
        return level;
    }

    public int getMaxLevel() {
        return classSkill.getMaxSkillLevel();
    }

    public boolean setLevel(int level) {
        return setLevel(level, false);
    }

    public boolean adminSetLevel(int level) {
        return setLevel(level, true);
    }

    private boolean setLevel(int level, boolean adminCommand) {
        // Out-of-range values are clamped, not rejected. Example: with a maximum of 5, a request
        // of 8 becomes 5 and a request of 0 becomes 1; if the clamped value equals the current
        // level, false is returned and no event fires.
        if (level < MIN_SKILL_LEVEL) {
            level = MIN_SKILL_LEVEL;
        } else if (level > getMaxLevel()) {
            level = getMaxLevel();
        }

        if (level == this.level)
            return false;

        SkillChangeLevelEvent event = new SkillChangeLevelEvent(this, this.level, level, adminCommand);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled())
            return false;

        this.level = level;
        // Invalidate the player's prepared skills if they're now past the max
        // prepares
        if (hero.getRemainingSkillPreparePoints() < 0) {
            hero.clearPreparedSkills();
        }

        // A level change is saved through the same storage call used when learning.
        hero.getStorage().addHeroLearnedSkill(this);
        return true;
    }

    public boolean isMastered() {
        return getLevel() == classSkill.getMaxSkillLevel();
    }

    public int getPrepareCost() {
        return classSkill.getPrepareCost(level);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(getSkill().getName());

        // Example: a skill with a maximum level of 5 at level 3 prints its name followed by " 3";
        // a single-level skill prints only its name.
        int maxLevel = classSkill.getMaxSkillLevel();

        if (maxLevel > 1) {
            builder.append(' ').append(level);
        }

        return builder.toString();
    }
}
