package com.caltevik.heroes.characters.effects;

import java.util.Arrays;

import com.caltevik.heroes.characters.skill.Skill;

import org.bukkit.entity.Player;

/**
 * Represents a moderately-efficient data structure for tracking applications of a stacking effect.
 */
public final class EffectStack {
    
    /**
     * Kept sorted by expire time ascending; only slots 0 to count-1 hold live entries, and slots
     * past count are null.
     */
    private final Entry[] entries;
    private int count = 0;
    
    /**
     * Initializes an empty stack holder <code>maxStacks</code> deep.
     * 
     * @param maxStacks
     */
    public EffectStack(int maxStacks) {
        // A zero-length array would make every add a no-op, so the depth must be at least one.
        if (maxStacks <= 0) {
            throw new IllegalArgumentException("`maxStacks` must be an integer greater than zero");
        }
        entries = new Entry[maxStacks];
    }
    
    /**
     * @return the number of applications being stacked.
     */
    public int count() {
        return count;
    }
    
    /**
     * @return true if there are no stacked effects.
     */
    public boolean hasNone() {
        return count() == 0;
    }
    
    /**
     * @return true if there are one or more stacked effects.
     */
    public boolean hasAny() {
        return count() > 0;
    }
    
    /**
     * @return the maximum number of stackable effects.
     */
    public int getMax() {
        return entries.length;
    }
    
    /**
     * @return true if the stack count is at max.
     */
    public boolean hasMax() {
        return count() == getMax();
    }
    
    /**
     * @param index
     * @return The Entry object corresponding to the given index.
     */
    public Entry get(int index) {
        // Bounds are checked against count, not array length, so a trailing null slot is never
        // handed out.
        rangeCheck(index);
        return entries[index];
    }
    
    /**
     * Exposes the entire list of entries held by this object. This <b>will</b> include nulled or partial values, and may contain the actual
     * underlying structure. If a chance exists that the objects may change, <b>always</b> make a copy.
     * 
     * @return The underlying structure of this stack object.
     */
    public Entry[] getEntries() {
        // Returns the live array, so writes through it change this stack and can break the sort
        // order.
        return entries;
    }
    
    /**
     * @return the entry expiring soonest, or null if none exists.
     */
    public Entry getFirst() {
        // Index 0 expires soonest because entries stay sorted by expire time.
        return hasAny() ? entries[0] : null;
    }
    
    /**
     * @return the entry expiring last, or null if none exists.
     */
    public Entry getLast() {
        return hasAny() ? entries[count() - 1] : null;
    }
    
    /**
     * Adds a single instance to the stack.
     * 
     * @param skill
     * @param applier
     * @param duration
     * @return true if successfully added. False if no room, or bad arguments.
     */
    public boolean add(Skill skill, Player applier, long duration) {
        return add(skill, applier, duration, 1) == 1;
    }
    
    /**
     * Adds the specified number of instances to the stack.
     * 
     * @param skill
     * @param applier
     * @param duration
     * @param amount
     * @return the number of instances that were successfully added.
     */
    public int add(Skill skill, Player applier, long duration, int amount) {
        // A non-positive duration or amount adds nothing and leaves the stack unchanged.
        if (duration < 1) {
            return 0;
        }
        if (amount < 1) {
            return 0;
        }
        
        final long applyTime = System.currentTimeMillis();
        final long expireTime = applyTime + duration;
        
        // Find the insert position
        int insertIndex = 0;
        // Using >= puts new entries after existing ones with the same expire time, so equal times
        // keep insertion order.
        while (insertIndex < count() && expireTime >= entries[insertIndex].expireTime) {
            ++insertIndex;
        }
        
        // Operate depending on whether we have enough room
        if (count() + amount <= getMax()) { // Case A: More room than we need
            // Shifts later entries right by amount to open a gap; e.g. count 2, insertIndex 1,
            // amount 2 moves entry 1 to slot 3.
            System.arraycopy(entries, insertIndex, entries, insertIndex + amount, count() - insertIndex);
            for (int i = 0; i < amount; ++i) {
                entries[insertIndex + i] = new Entry(skill, applier, applyTime, expireTime);
            }
            count += amount;
            return amount;
        } else { // Case B: Not enough room
            
            // Fill in the remaining empty space
            final int amountInserted = getMax() - count();
            // Zero when already full; then only the overwrite step below can place entries.
            if (amountInserted > 0) {
                System.arraycopy(entries, insertIndex, entries, insertIndex + amountInserted, count() - insertIndex);
                for (int i = 0; i < amountInserted; ++i) {
                    entries[insertIndex + i] = new Entry(skill, applier, applyTime, expireTime);
                }
                // The remaining empty space is now all used, so later shifts stay within the
                // array.
                count = getMax();
            }
            
            // Overwrite older entries if necessary
            if (insertIndex > 0) {
                final int amountRemaining = amount - amountInserted;
                // Enough left over to replace every older entry, so the return is less than amount
                // when amountRemaining exceeds insertIndex.
                if (amountRemaining >= insertIndex) {
                    // Case B.1: Overwrite everything necessary, leaving nothing older
                    for (int i = 0; i < insertIndex; ++i) {
                        entries[i] = new Entry(skill, applier, applyTime, expireTime);
                    }
                    // E.g. max 3, full, insertIndex 1, amount 3: one slot is overwritten and 1 is
                    // returned.
                    return amountInserted + insertIndex;
                    
                } else {
                    // Case B.2: Shift the older values, then overwrite just enough
                    final int amountToShift = insertIndex - amountRemaining;
                    for (int i = 0; i < amountToShift; ++i) {
                        entries[i] = entries[insertIndex - amountToShift + i];
                    }
                    for (int i = amountToShift; i < insertIndex; ++i) {
                        entries[i] = new Entry(skill, applier, applyTime, expireTime);
                    }
                    return amount;
                }
            } else {
                return amountInserted;
            }
        }
    }
    
    /**
     * Removes the single instance expiring soonest from the stack.
     * 
     * @return true if an instance was removed.
     */
    public boolean remove() {
        return remove(1) == 1;
    }
    
    /**
     * Removes the specified number of instances expiring soonest from the stack.
     * 
     * @return the number of entries removed.
     */
    public int remove(int amount) {
        // Amounts of zero or less are not rejected; a negative amount would raise count.
        if (hasNone()) {
            return 0;
        } else if (amount >= count()) {
            return removeAll();
        }
        count -= amount;
        // Slides survivors to the front, then nulls the vacated tail so released entries are not
        // held.
        System.arraycopy(entries, amount, entries, 0, count);
        clearUnusedEntries(count, count + amount);
        return amount;
    }
    
    /**
     * Removes all entries in the stack.
     * 
     * @return the number of entries removed.
     */
    public int removeAll() {
        final int removed = count();
        count = 0;
        clearUnusedEntries(0, removed);
        return removed;
    }
    
    /**
     * Removes all entries currently expired; that is, all entry objects at the front of the stack eligible to be expired.
     * 
     * @return the number of entries removed.
     */
    public int removeExpired() {
        int i = 0;
        // Stops at the first unexpired entry; sorting means none after it can have expired sooner.
        while (i < count() && entries[i].isExpired()) {
            ++i;
        }
        return remove(i);
    }
    
    private void rangeCheck(int index) {
        if (index < 0 || index >= count()) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Count: " + count());
        }
    }
    
    private void clearUnusedEntries(int start, int stop) {
        for (int i = start; i < stop; ++i) {
            entries[i] = null;
        }
    }
    
    /**
     * Resets the duration of each stack to full. This updates the apply time to now.
     */
    public void resetAllStackDurationsToFull() {
        // Each entry keeps its own duration, so sort order may change when durations differ and
        // the live entries are re-sorted afterwards.
        for (Entry entry : entries) {
            if (entry != null) {
                entry.resetDurationToFull();
            }
        }
        Arrays.sort(entries, 0, count);
    }
    
    /**
     * Ordered by expire time only; entries with equal expire times compare as equal.
     */
    public static class Entry implements Comparable<Entry> {
        
        private final Skill skill;
        private final Player applier;
        private long applyTime;
        private long expireTime;
        
        private Entry(Skill skill, Player applier, long applyTime, long expireTime) {
            this.skill = skill;
            this.applier = applier;
            this.applyTime = applyTime;
            this.expireTime = expireTime;
        }
        
        public Skill getSkill() {
            return this.skill;
        }
        
        public Player getApplier() {
            return applier;
        }
        
        public long getApplyTime() {
            return applyTime;
        }
        
        public long getExpireTime() {
            return expireTime;
        }
        
        /**
         * Calculated as <code>expireTime - applyTime</code>
         * 
         * @return the duration, in ms, for which this entry is valid.
         */
        public long getDuration() {
            return expireTime - applyTime;
        }
        
        /**
         * @return the remaining unit of time, in ms, until this entry expires.
         */
        public long getRemainingTime() {
            return expireTime - System.currentTimeMillis();
        }
        
        public boolean isExpired() {
            // An entry counts as expired at exactly its expire time.
            return expireTime <= System.currentTimeMillis();
        }
        
        /**
         * Resets the duration of the stack to full.
         */
        public void resetDurationToFull() {
            // Duration is read before applyTime changes, since it is derived from both fields.
            long duration = getDuration();
            applyTime = System.currentTimeMillis();
            expireTime = applyTime + duration;
        }
        
        @Override
        public int compareTo(Entry o) {
            return Long.compare(expireTime, o.expireTime);
        }
    }
}
