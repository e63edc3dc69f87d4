package com.caltevik.heroes.characters.skill.ncp;

/**
 * A small interface for an action executed while NoCheatPlus exemptions are applied.
 */
public interface NCPFunction {
    /**
     * NCPUtils.applyExemptions runs this after applying exemptions and before removing them.
     */
    void execute();
}
