package com.caltevik.heroes.characters.effects;

/**
 * An effect that lasts for a duration in milliseconds. The effect manager removes it from its
 * character once isExpired reports true.
 */
public interface Expirable {

    long getDuration();

    void setDuration(long duration);

    long getExpiry();

    long getRemainingTime();

    /**
     * Polled on every server tick, so it should stay cheap.
     */
    boolean isExpired();

    void expire();
}
