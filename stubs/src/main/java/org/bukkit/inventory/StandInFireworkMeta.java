// Stand-in of the Bukkit API, written for this project from the plugin's calls.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.FireworkEffect;
import org.bukkit.inventory.meta.FireworkMeta;

// The meta of a firework rocket stack: the plain meta plus the effects.
class StandInFireworkMeta extends StandInItemMeta implements FireworkMeta {
    private List<FireworkEffect> effects = new ArrayList<>();

    @Override
    boolean isEmpty() {
        return super.isEmpty() && effects.isEmpty();
    }

    @Override
    public void addEffect(FireworkEffect effect) {
        // A null effect is stored here; a server rejects it with an exception.
        effects.add(effect);
    }

    @Override
    public int getEffectsSize() {
        return effects.size();
    }

    @Override
    public StandInFireworkMeta clone() {
        StandInFireworkMeta copy = (StandInFireworkMeta) super.clone();
        copy.effects = new ArrayList<>(effects);
        return copy;
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj) && effects.equals(((StandInFireworkMeta) obj).effects);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + effects.hashCode();
    }
}
