package com.caltevik.heroes.characters.classes;

import com.google.common.base.Preconditions;
import com.caltevik.heroes.characters.skill.Skill;
import com.caltevik.heroes.characters.skill.SkillConfigManager;
import com.caltevik.heroes.characters.skill.SkillSetting;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.core.util.Integers;

public final class ClassSkill {

    public static final int MIN_SKILL_LEVEL = 1;
    public static final int MIN_PREPARE_COST = 0;

    private final HeroClass heroClass;
    private final Skill skill;
    private int useLevel;
    private int maxSkillLevel;
    private int[] prepareCosts;
    private boolean learnedUse;
    private boolean preparedUse;

    /**
     * Every other field stays at its default until reload() is called.
     */
    public ClassSkill(HeroClass heroClass, Skill skill) {
        this.heroClass = Preconditions.checkNotNull(heroClass);
        this.skill = Preconditions.checkNotNull(skill);
    }

    public HeroClass getHeroClass() {
        return heroClass;
    }

    public Skill getSkill() {
        return skill;
    }

    public int getUseLevel() {
        return useLevel;
    }

    public int getMaxSkillLevel() {
        return maxSkillLevel;
    }

    /**
     * Get the amount of prepare points needed to prepare the skill at the given level.
     * 
     * @param skillLevel
     *            The skill level on which to get the current prepare cost.
     * @return The prepare cost of the skill at the given skill level.
     */
    public int getPrepareCost(int skillLevel) {
        // skillLevel is 1-based and must be in 1..maxSkillLevel, or the index falls outside the
        // array; before reload() runs, prepareCosts is null.
        return prepareCosts[skillLevel - 1];
    }

    public boolean learnedUse() {
        return learnedUse;
    }

    public boolean preparedUse() {
        return preparedUse;
    }

    /**
     * Reload the ClassSkill's parameters from config.
     */
    protected void reload() {
        this.useLevel = SkillConfigManager.getSetting(heroClass, skill, SkillSetting.LEVEL.node(), MIN_SKILL_LEVEL);

        this.maxSkillLevel = SkillConfigManager.getSetting(heroClass, skill, SkillSetting.MAX_SKILL_LEVEL.node(), MIN_SKILL_LEVEL);
        // Clamped so the cost array always has at least one slot and level 1 always has a cost
        // after reload().
        if (maxSkillLevel < MIN_SKILL_LEVEL) {
            this.maxSkillLevel = MIN_SKILL_LEVEL;
        }

        // Don't fill prepareCosts yet. That happens below.
        prepareCosts = new int[maxSkillLevel];
        // A null default marks that no list was given, so the else branch reads the same node as a
        // single int.
        List<String> prepareCostValues = SkillConfigManager.getSetting(heroClass, skill, SkillSetting.PREPARE_COST.node(), (ArrayList<String>) null);

        // A list of values for prepare costs has been given (e.g. [1, 5, 3, 7]).
        if (prepareCostValues != null) {
            // Entries past the end of the list repeat the last one read. For example, [1, 5] with
            // a max level of 4 gives costs 1, 5, 5, 5. An empty list gives 0 for every level.
            int lastValue = MIN_PREPARE_COST;
            for (int i = 0; i < maxSkillLevel; i++) {
                // If the list of prepare cost values is smaller than the max skill level
                // then subsequent levels use prepare costs of the last value in the list
                if (i < prepareCostValues.size()) {
                    // Be robust in case of errors in the list of prepare cost values
                    try {
                        lastValue = Integers.parseInt(prepareCostValues.get(i), lastValue);
                    } catch (NumberFormatException e) {
                        // A non-numeric entry keeps the last value read.
                    }
                    // Negative costs are raised to 0, and the next level repeats that 0 if the
                    // list runs out.
                    if (lastValue < 0)
                        lastValue = MIN_PREPARE_COST;
                }

                prepareCosts[i] = lastValue;
            }
        }
        // Only a single int value is given (e.g. 5)
        else {
            int singlePrepareCost = SkillConfigManager.getSetting(heroClass, skill, SkillSetting.PREPARE_COST.node(), MIN_PREPARE_COST);
            if (singlePrepareCost < 0)
                singlePrepareCost = MIN_PREPARE_COST;

            for (int i = 0; i < maxSkillLevel; i++) {
                prepareCosts[i] = singlePrepareCost;
            }
        }

        this.learnedUse = SkillConfigManager.getSetting(heroClass, skill, SkillSetting.LEARNED_USE.node(), false);
        this.preparedUse = SkillConfigManager.getSetting(heroClass, skill, SkillSetting.PREPARED_USE.node(), false);
    }
}
