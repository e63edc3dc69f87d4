/*
 * Central coordinator for item rolls. Listeners build a context from the killer's nearby party and
 * the filtered drops. process then sends each hero a drop message per entry plus an expiry notice
 * and schedules the context's cleanup. Pending cleanups are tracked, so a quitting player is
 * removed from every open roll.
 */
package com.caltevik.heroes.feature.roll;

import com.google.common.collect.Lists;
import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.characters.CharacterManager;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.party.HeroParty;

import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import to.hc.common.bukkit.util.NMSHacks;

public final class ItemRollManager implements Listener {
    protected static final boolean DEBUG = false;

    /**
     * Created when the class loads, reading Heroes properties and the instance at that moment, so
     * both must be ready before first use.
     */
    protected static ItemRollManager self = new ItemRollManager();

    protected final int expireSeconds;
    protected final CharacterManager characterManager;
    protected final List<ItemRollCleanup> cleanups = Lists.newArrayList();
    protected final boolean includeVictimName;
    /**
     * Three values, used as the x, y and z extents of the nearby-entity search.
     */
    protected final double[] radius;

    public ItemRollManager() {
        this.expireSeconds = Heroes.properties.itemRollExpireSeconds;
        this.characterManager = Heroes.getInstance().getCharacterManager();
        this.includeVictimName = Heroes.properties.itemRollIncludeVictimName;
        this.radius = Heroes.properties.itemRollNearbyEntitiesRadius;
    }

    public static ItemRollManager get() {
        return self;
    }

    public void addCleanup(ItemRollCleanup cleanup) {
        cleanups.add(cleanup);
    }

    @EventHandler
    public void quit(PlayerQuitEvent event) {
        cleanups.forEach(entry -> entry.cleanup(event.getPlayer()));
    }

    /**
     * Collects players within the radius of the victim who share the killer's party object. A
     * killer without a party matches nobody, because null parties are filtered out. The killer is
     * always appended if missing, so the list has at least one hero.
     */
    protected List<Hero> getNearbyHeros(Player killerPlayer, Entity victim) {
        Hero killer = characterManager.getHero(killerPlayer);
        HeroParty party = killer.getParty();
        List<Hero> result = Lists.newArrayList(victim.getNearbyEntities(radius[0], radius[1], radius[2]).stream()
                                                     .filter(entity -> entity instanceof Player)
                                                     .map(entity -> characterManager.getHero((Player) entity))
                                                     .filter(hero -> hero.getParty() != null
                                                             && hero.getParty() == party)
                                                     .collect(Collectors.toList())
        );

        if (!result.contains(killer)) {
            result.add(killer);
        }

        return result;
    }

    /**
     * An empty entry list schedules nothing, so no cleanup is registered for it.
     */
    protected void process(ItemRollContext context) {
        if (context.entries.isEmpty()) {
            return;
        }

        // With two entries and 30 seconds, this reads "These drops will expire in 30 seconds."
        String expireMessage = ChatColor.YELLOW + (context.entries.size() == 1 ? "This drop" : "These drops")
                + " will expire in " + expireSeconds + " second" + (expireSeconds == 1 ? "" : "s") + ".";
        context.nearbyHeros.forEach(hero -> {
            Player player = hero.getPlayer();
            context.entries.forEach(entry -> NMSHacks.sendMessageAsMinecraft(player, ItemRollMessageBuilder.getDropMessage(
                    entry.stack,
                    context,
                    entry,
                    hero,
                    entry.victimName
            )));
            player.sendMessage(expireMessage);
        });

        // The delay is in seconds; init converts it to ticks.
        addCleanup(context.cleanup.init(expireSeconds));
    }

    /**
     * Accepts only items whose display name, after '&' codes are translated, contains a section
     * sign and does not start with the white or reset code. Lowercasing catches "§F" and "§R" as
     * well. Example: "&6Blade" becomes "§6Blade", whose second char is '6', so it passes.
     * "§fBlade" fails, and a plain "Blade" fails for lacking a section sign.
     */
    protected boolean filterItemStack(ItemStack stack) {
        if (stack != null) {
            ItemMeta meta = stack.getItemMeta();
            if (meta == null || !meta.hasDisplayName() || meta.getDisplayName() == null
                    || meta.getDisplayName().isEmpty()) {
                return false;
            }

            String colourName = ChatColor.translateAlternateColorCodes('&', meta.getDisplayName());
            String colourNameLower = colourName.toLowerCase();
            return ((
                    colourNameLower.length() <= 2
                    || colourNameLower.charAt(0) != (char)167
                    || colourNameLower.charAt(1) != 'f'
                    && colourNameLower.charAt(1) != 'r'))
                    && colourName.contains(String.valueOf((char)167));
        } else {
            return false;
        }
    }
}
