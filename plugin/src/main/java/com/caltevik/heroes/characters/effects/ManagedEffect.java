/*
 * Pairs one Effect with the CharacterTemplate it is on and gives the pair value equality, so two
 * instances holding an equal effect and an equal character compare equal and hash alike.
 */
package com.caltevik.heroes.characters.effects;

import com.caltevik.heroes.characters.CharacterTemplate;

public class ManagedEffect {

    public final Effect effect;
    public final CharacterTemplate character;

    protected ManagedEffect(CharacterTemplate character, Effect effect) {
        this.effect = effect;
        this.character = character;
    }

    public Effect getEffect() {
        return effect;
    }

    @Override
    public int hashCode() {
        // Combines the two hashes as 37 * (37 * 7 + effect hash) + character hash; for example,
        // hashes 1 and 2 give 37 * 260 + 2 = 9622.
        final int prime = 37;
        int result = 7;
        result = prime * result + effect.hashCode();
        result = prime * result + character.hashCode();
        return result;
    }

    /*
     * A ManagedEffect equals another ManagedEffect if they have both an equal Effect and an equal CharacterTemplate.
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null) {
            return false;
        }
        if (getClass() != other.getClass()) {
            return false;
        }
        ManagedEffect that = (ManagedEffect) other;
        if (!effect.equals(that.effect)) {
            return false;
        }
        return character.equals(that.character);
    }
}
