/*
 * Coordinates item rolls through one shared instance that reads the expiry, victim-name flag and
 * search radius from properties. Drop listeners use filterItemStack and getNearbyHeros to build a
 * context, then call process, which messages each hero and schedules the expiry. The cleanups list
 * holds pending rolls so that a player who quits is removed from every open roll; each cleanup
 * removes itself when it runs.
 */
package com.caltevik.heroes.feature.roll;

import com.google.common.collect.Lists;
import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.characters.CharacterManager;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.party.HeroParty;
import com.caltevik.heroes.util.translation.Translate;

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
     * Created when the class initialises, so Heroes.properties and Heroes.getInstance() must be
     * ready before this class is first used.
     */
    protected static ItemRollManager self = new ItemRollManager();

    protected final int expireSeconds;
    protected final CharacterManager characterManager;
    protected final List<ItemRollCleanup> cleanups = Lists.newArrayList();

    protected final boolean includeVictimName;
    /**
     * Read as x, y and z extents for getNearbyEntities, so it needs at least three elements.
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
        // Each pending cleanup drops the leaver from its hero list and from every entry's
        // selections.
        cleanups.forEach(c -> c.cleanup(event.getPlayer()));
    }

    protected List<Hero> getNearbyHeros(Player killerPlayer, Entity victim) {
        Hero killer = characterManager.getHero(killerPlayer);
        HeroParty party = killer.getParty();

        // Only players whose party is the killer's party object count. A killer with no party
        // matches nobody, because null parties are filtered out, so the result is just the killer.
        List<Hero> result = Lists.newArrayList(
                victim.getNearbyEntities(radius[0], radius[1], radius[2]).stream()
                        .filter(e -> e instanceof Player)
                        .map(e -> characterManager.getHero((Player) e))
                        .filter(h -> h.getParty() != null && h.getParty() == party)
                        .collect(Collectors.toList())
        );

        // Needed because getNearbyEntities leaves out the entity itself; when the victim is the
        // killer, as in the ecoCreature path, the killer would otherwise be missing.
        if (!result.contains(killer)) {
            result.add(killer); // Add the killer to the list of heros!
        }

        return result;
    }

    protected void process(ItemRollContext context) {
        // With no entries, no messages are sent and no timer is scheduled.
        if (context.entries.isEmpty()) {
            return;
        }

        String expireMessage = Translate.get(context.entries.size() == 1 ? "chat.roll.single-drop" : "chat.roll.multiple-drop")
                .replace("$1", String.valueOf(expireSeconds));

        // For heroes with a set choice, getDropMessage selects for them right away; this can
        // settle an entry and hand out the item during this loop, before the timer starts.
        context.nearbyHeros.forEach(hero -> {
            Player player = hero.getPlayer();

            context.entries.forEach(entry -> NMSHacks.sendMessageAsMinecraft(
                    player, ItemRollMessageBuilder.getDropMessage(entry.stack, context, entry, hero, entry.victimName)
            ));

            player.sendMessage(expireMessage);
        });

        // Runs after expireSeconds × 20 ticks, e.g. 30 s gives 600 ticks; the cleanup skips any
        // entry that is already settled.
        addCleanup(context.cleanup.init(expireSeconds)); // Create expire runnable
    }

    protected boolean filterItemStack(ItemStack stack) {
        if (stack == null) {
            return false;
        }

        ItemMeta meta = stack.getItemMeta();
        if (meta == null || !meta.hasDisplayName() || meta.getDisplayName() == null || meta.getDisplayName().isEmpty()) {
            return false;
        }

        // Only coloured names qualify, except those starting with white or reset
        String colourName = ChatColor.translateAlternateColorCodes('&', meta.getDisplayName());
        String colourNameLower = colourName.toLowerCase();
        // After '&' codes are translated, the name must contain '§' and must not start with §f or
        // §r: "&6Blade" qualifies, while "&fBlade" and a plain "Blade" do not.
        return !(colourNameLower.length() > 2 && colourNameLower.charAt(0) == '§'
                && (colourNameLower.charAt(1) == 'f' || colourNameLower.charAt(1) == 'r'))
                && colourName.contains(String.valueOf('§'));
    }
}
