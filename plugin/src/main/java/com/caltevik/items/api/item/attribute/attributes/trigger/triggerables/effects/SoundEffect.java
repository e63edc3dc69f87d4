package com.caltevik.items.api.item.attribute.attributes.trigger.triggerables.effects;

import org.bukkit.Note;
import org.bukkit.Sound;

/**
 * Defines a way for a triggerable to play a sound.
 */
public interface SoundEffect extends Effect<SoundEffect> {

    /**
     * Gets be sound to be played.
     *
     * @return the sound.
     */
    Sound getSound();

    /**
     * Gets the volume to be played at.
     *
     * @return the volume.
     */
    float getVolume();

    /**
     * Gets the pitch to be played at.
     *
     * @return the pitch.
     */
    float getPitch();

    /**
     * Gets the state if the sound should be global or at the player.
     *
     * @return if global or not.
     */
    boolean isGlobal();

    /**
     * Calculates the volume for the specified {@code distance}.
     *
     * @param distance the distance the sound can be heard.
     * @return the calculated volume.
     */
    static float getVolumeForDistance(float distance) {
        // Scales linearly at 16 blocks per unit of volume, so 32 gives 2.0; a negative distance
        // gives the same volume as a positive one.
        return Math.abs(distance) / 16;
    }

    /**
     * Calculates the pitch from the specified {@code note}.
     *
     * @param note The note object.
     * @return the calculated pitch.
     */
    static float getNotePitch(Note note) {
        // Delegates to the byte overload using the note's id.
        return getNotePitch(note.getId());
    }

    /**
     * Calculates the pitch from the specified {@code note}.
     *
     * @param note The note ordinal.
     * @return the calculated pitch.
     */
    static float getNotePitch(byte note) {
        // Equal temperament with 12 as the reference: note 12 gives 1.0, note 0 gives 0.5 and note
        // 24 gives 2.0.
        return (float) Math.pow(2.0d, ((double) note - 12.0d) / 12.0d);
    }

    /**
     * Calculates the pitch from the specified {@code hertz}.
     *
     * @param hertz The hertz.
     * @return the calculated pitch.
     */
    static float getNotePitch(float hertz) {
        // Linear in hertz, so 739.99 gives 1.0 and half that frequency gives 0.5.
        return hertz / 739.99f;
    }
}
