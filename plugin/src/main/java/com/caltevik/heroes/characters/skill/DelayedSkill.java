/*
 * Holds one warm-up cast: the hero, skill and arguments captured when it was queued, plus a ready
 * time of creation time plus warmup milliseconds. It implements Delayed so a delay queue can order
 * and release it, and execute runs the skill's use once the warm-up has passed.
 */
package com.caltevik.heroes.characters.skill;

import com.caltevik.heroes.api.SkillResult;
import com.caltevik.heroes.characters.Hero;

import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

import org.bukkit.entity.Player;

public class DelayedSkill implements Delayed {
    protected final String identifier;
    protected final String[] args;
    protected final long readyTime;
    protected final long warmup;
    protected final ActiveSkill skill;
    protected final Hero hero;

    public DelayedSkill(String identifier, Hero hero, long warmup, ActiveSkill skill, String[] args) {
        this.identifier = identifier;
        this.hero = hero;
        this.args = args;
        this.skill = skill;
        this.warmup = warmup;
        // Fixed once at construction; created at 1000 with warmup 500 gives a readyTime of 1500.
        this.readyTime = System.currentTimeMillis() + warmup;
    }

    public long getWarmup() {
        return warmup;
    }

    public SkillResult execute() {
        SkillResult result = skill.use(hero, args);
        if (result == SkillResult.NORMAL) {
            result.addArgFirst(skill.getName());
            // The hero name is added last so it ends up first, matching the $1 hero, $2 skill
            // order of the skill texts.
            result.addArgFirst(hero.getName());
        }
        return result;
    }

    public boolean isReady() {
        return System.currentTimeMillis() >= readyTime;
    }

    @Override
    public long getDelay(TimeUnit unit) {
        // Turns negative once the ready time has passed.
        return unit.convert(readyTime - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
    }

    @Override
    public int compareTo(Delayed o) {
        final DelayedSkill other = (DelayedSkill) o;
        // Earlier ready times sort first; 1500 against 2000 gives -500.
        return (int) (readyTime - other.readyTime);
    }

    public String getIdentifier() {
        return identifier;
    }

    public String[] getArgs() {
        return args;
    }

    public ActiveSkill getSkill() {
        return skill;
    }

    public Hero getHero() {
        return hero;
    }

    public Player getPlayer() {
        return hero.getPlayer();
    }
}
