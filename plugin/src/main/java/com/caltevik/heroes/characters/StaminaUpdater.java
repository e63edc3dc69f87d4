package com.caltevik.heroes.characters;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.api.events.HeroRegainStaminaEvent;
import com.caltevik.heroes.characters.effects.EffectType;
import com.caltevik.heroes.chat.ChatComponents;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Regenerates stamina for online players, at most once per updateInterval milliseconds. With food
 * enabled, it also drives the food bar.
 */
class StaminaUpdater implements Runnable {

    private final CharacterManager manager;
    private final long updateInterval;
    private long lastTick;

    public StaminaUpdater(CharacterManager manager, long updateInterval) {
        this.manager = manager;
        this.updateInterval = updateInterval;
        this.lastTick = System.currentTimeMillis(); // Set to now, we don't want the first update to happen immediately
    }

    public void run() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastTick < updateInterval)
            return;
        lastTick = currentTime;

        // Assumes the manager returns a hero for every online player.
        for (Player player : Bukkit.getOnlinePlayers()) {
            Hero hero = manager.getHero(player);

            // Make sure these are set to the appropriate values every time
            if (Heroes.properties.foodEnabled) {
                // Reset on every pass so vanilla saturation and exhaustion don't build up and move
                // the food level between passes.
                player.setSaturation(0);
                player.setExhaustion(0);
            }

            // Checked before the full-stamina test, but it only matters once stamina is below max.
            boolean skipLoop = hero.getEffects().stream().anyMatch(effect -> effect.isType(EffectType.STAMINA_FREEZING) || effect.isType(EffectType.STAMINA_REGEN_FREEZING));

            int stamina = hero.getStamina();
            int regen = hero.getStaminaRegen();
            boolean canSprint = hero.canSprint();

            // If the hero has full stamina, don't bother updating them.
            if (stamina >= hero.getMaxStamina()) {
                if (Heroes.properties.foodEnabled && canSprint) {
                    player.setFoodLevel(19); // Keep sprinting possible at full stamina
                }
                continue;
            }

            // Keep them paused if regen is blocked
            if (skipLoop) {
                if (canSprint) {
                    hero.calculateFoodLevel();
                }
                continue;
            }

            HeroRegainStaminaEvent event = new HeroRegainStaminaEvent(hero, regen, null);
            event.setSkipEffectCheck(true);
            Bukkit.getServer().getPluginManager().callEvent(event);

            // Restore the food level when the event is cancelled
            if (event.isCancelled()) {
                if (Heroes.properties.foodEnabled && canSprint) {
                    player.setFoodLevel(player.getFoodLevel());
                }
                continue;
            }

            // Applies the delta from the event, which listeners may have changed.
            hero.setStamina(stamina + (event.getDelta()));
            if (hero.isVerboseStamina()) {
                player.sendMessage(ChatComponents.Bars.stamina(hero.getStamina(),hero.getMaxStamina(), true));
            }
        }
    }
}
