package com.caltevik.heroes.characters.skill;

public class RecastData {
    private final String name;
    /**
     * Zero is in the past, so a new instance is ready immediately.
     */
    private long readyTime = 0;

    public RecastData(String name) {
        if (name == null)
            throw new IllegalArgumentException("Name must not be null!");
        this.name = name;
    }

    public final String getName() {
        return name;
    }

    /**
     * @return The readyTime for this RecastData
     */
    public final long getReadyTime() {
        return readyTime;
    }

    /**
     * Sets the readyTime for this RecastData
     * 
     * @param readyTime The time (in milliseconds) when this RecastData will completely expire.
     */
    public final void setReadyTime(long readyTime) {
        this.readyTime = readyTime;
    }

    /**
     * @return The delay (in milliseconds) until this RecastData has expired; zero or negative if already expired
     * or setNeverReady() was previously called.
     */
    public final long getReadyDelay() {
        // For example, readyTime = now + 1500 gives 1500.
        return getReadyTime() - System.currentTimeMillis();
    }

    /**
     * Sets the readyTime for this RecastData to the specified number of milliseconds from now.
     * 
     * @param delay The time (in milliseconds) from now when this RecastData will completely expire.
     */
    public final void setReadyDelay(long delay) {
        // A negative delay means ready now. A delay near Long.MAX_VALUE overflows to a negative
        // readyTime, which reads as never ready.
        setReadyTime(System.currentTimeMillis() + delay);
    }

    /**
     * @return Whether this RecastData has expired and setNeverReady() is not in effect.
     */
    public final boolean isReady() {
        long readyTime = getReadyTime();
        // The sign check matters because -1 gives a negative delay, which would otherwise count as
        // ready.
        return readyTime >= 0 && getReadyDelay() <= 0;
    }

    /**
     * Causes this RecastData to be ready ({@link #isReady()} returns true, {@link #isNeverReady()} returns false).
     */
    public final void setReady() {
        setReadyTime(System.currentTimeMillis());
    }

    /**
     * @return Whether this RecastData will never be ready.  This means that setNeverReady() was previously called.
     */
    public final boolean isNeverReady() {
        // Any negative readyTime counts, not only -1.
        return getReadyTime() < 0;
    }

    /**
     * Sets the readyTime to -1, signifying that this RecastData will never be ready.
     */
    public final void setNeverReady() {
        setReadyTime(-1);
    }
}
