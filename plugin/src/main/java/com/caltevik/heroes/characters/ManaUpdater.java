package com.caltevik.heroes.characters;

import com.caltevik.heroes.api.events.HeroRegainManaEvent;
import com.caltevik.heroes.chat.ChatComponents;

import java.util.Collection;

import org.bukkit.Bukkit;

/**
 * Regenerates mana for online heroes. It applies at most once per updateInterval milliseconds,
 * however often the scheduler calls run().
 */
class ManaUpdater implements Runnable {

    private final CharacterManager manager;
    private final long updateInterval;
    private long lastTick;

    ManaUpdater(CharacterManager manager, long updateInterval) {
        this.manager = manager;
        this.updateInterval = updateInterval;
        this.lastTick = System.currentTimeMillis(); // Set to now, we don't want the first update to happen immediately
    }

    public void run() {
        long currentTime = System.currentTimeMillis();
        // Calls that come before the interval has passed do nothing. lastTick moves only when an
        // update actually happens.
        if (currentTime - lastTick < updateInterval)
            return;
        lastTick = currentTime;

        Collection<Hero> heroes = manager.getHeroes();
        for (Hero hero : heroes) {
            if (hero == null || !hero.getPlayer().isOnline()) {
                // Skip heroes whose player isn't online.
                continue;
            }

            int regen = hero.getManaRegen();
            int mana = hero.getMana();

            // If the hero has full mana, don't bother updating them.
            if (mana >= hero.getMaxMana())
                continue;

            // Always check to make sure we don't regen more mana than their max.
            if (mana + regen > hero.getMaxMana())
                regen = hero.getMaxMana() - hero.getMana();

            // The capped regen is only the starting delta. For example, mana 95, max 100 and regen
            // 10 give 5. Listeners may change or cancel it, and the amount applied is whatever
            // getDelta() returns.
            HeroRegainManaEvent event = new HeroRegainManaEvent(hero, regen, null);
            event.setSkipEffectCheck(true);
            Bukkit.getServer().getPluginManager().callEvent(event);
            if (event.isCancelled())
                continue;

            hero.setMana(mana + (event.getDelta()));
            if (hero.isVerboseMana()) {
                hero.getPlayer().sendMessage(ChatComponents.Bars.mana(hero.getMana(),hero.getMaxMana(), true));
            }
        }
    }

}
