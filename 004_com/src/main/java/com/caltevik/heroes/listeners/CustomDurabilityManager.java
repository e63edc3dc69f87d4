/*
 * Tracks a custom durability value for damaged items in a "Durability: current / max" lore line.
 * It can hide that line with formatting characters, and it can mirror the custom value onto the
 * vanilla damage bar. The constructor sorts the configured item matchers into three priority
 * lists, and getMaxDurabilityForItem searches them in order. On each item damage event,
 * updateCustomDurability finds or creates the lore line and subtracts the damage from it. It then
 * either breaks the item, syncs the vanilla damage, or resets vanilla damage to zero before
 * writing the lore back.
 */
package com.caltevik.heroes.listeners;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerItemDamageEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class CustomDurabilityManager implements Listener {
    
    /**
     * Minecraft's formatting-code character; hideText puts it before every character, and
     * stripColor removes it again.
     */
    private static final char COLOR_CHAR = '\u00A7';

    private static final Pattern DURABILITY_MATCH_PATTERN = Pattern.compile("([0-9]+) / ([0-9]+)");
    private static final String DURABILITY_PREFIX = "Durability: ";
    /**
     * Computed once when the class loads, so lore written in hidden mode can be recognised by
     * prefix.
     */
    private static final String HIDDEN_DURABILITY_PREFIX = hideText(DURABILITY_PREFIX);
    
    private final Heroes plugin;
    private final boolean isCustomDurabilityHidden;
    private final boolean syncWithVanillaDurability;
    
    /**
     * Keys 0, 1 and 2 hold configs with both patterns, a name pattern and a type pattern.
     * getMaxDurabilityForItem loops over keys 0 to size-1, so keys must stay contiguous from 0. A
     * config with both patterns appears in all three lists but is reached first in list 0.
     */
    private final HashMap<Integer, List<DurabilityConfig>> configMap = new HashMap<>();

    public CustomDurabilityManager(Heroes plugin) {
        this.plugin = plugin;

        // Lore is hidden when the configured show flag is false; this also decides whether
        // parseLore strips the formatting characters.
        isCustomDurabilityHidden = !Heroes.properties.showCustomDurabilityText;
        syncWithVanillaDurability = Heroes.properties.syncWithMinecraftDurability;
        List<DurabilityConfig> configs = Heroes.properties.durabilityMatchConfigs;

        if (configs == null) {
            Heroes.log(Level.WARNING, "Custom Heroes Durability Management is enabled but no match item match configuration was found in config.yml");
            configs = new ArrayList<>();
        }
        else {
            Heroes.log(Level.WARNING, "Initializing Custom Durability Listener. Config Count: " + configs.size());
        }

        // First, do an exact match before doing a wildcard match
        configMap.put(0, configs.stream().filter(x -> x.getMatcher().hasBothMatches()).collect(Collectors.toList())); // config with both matches
        configMap.put(1, configs.stream().filter(x -> x.getMatcher().hasNameMatch()).collect(Collectors.toList())); // config with name match
        configMap.put(2, configs.stream().filter(x -> x.getMatcher().hasTypeMatch()).collect(Collectors.toList())); // config with type match
    }
    
    /**
     * Runs after other priorities and is skipped for cancelled events.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    private void applyCustomDurability(PlayerItemDamageEvent event) {
        updateCustomDurability(event);
    }
    
    /**
     * The first config whose matcher accepts the item wins, searching the both-match list, then
     * the name list, then the type list.
     */
    public int getMaxDurabilityForItem(ItemStack item) {

        for (int i = 0; i < configMap.size(); i++) {
            for (DurabilityConfig config : configMap.get(i)) {
                if (config.getMatcher().isAMatch(item)) {
                    return config.getMaxDurability();
                }
            }
        }

        // No config matched, fall back to the larger of vanilla and default custom max durability
        return Math.max(item.getType().getMaxDurability(), Heroes.properties.defaultCustomMaxDurability);
    }
    
    public void updateCustomDurability(PlayerItemDamageEvent event) {
        // Zero or negative damage leaves both the lore and the vanilla durability untouched.
        if (event.getDamage() < 1) return;
        ItemStack item = event.getItem();
        ItemMeta itemMeta = item.getItemMeta();
        List<String> allLore = itemMeta.getLore();
        if (allLore == null) allLore = new ArrayList<>();
        int durabilityLoreIndex = -1;
        
        // Finds the index of the "Durability: x / y" text
        for (String lore : allLore) {
            // Both prefixes are checked, so lines written with the hidden setting on or off are
            // both found.
            if (lore.startsWith(HIDDEN_DURABILITY_PREFIX) || lore.startsWith(DURABILITY_PREFIX)) {
                durabilityLoreIndex = allLore.indexOf(lore);
                break;
            }
        }
        
        boolean isBreakingItem = false;
        int maxDurability = item.getType().getMaxDurability();
        int newDurability = getVanillaDurability(item);
        
        if (durabilityLoreIndex > -1) {
            // If Durability lore exists, parse the numbers and update it
            
            String duraLoreString = parseLore(allLore.get(durabilityLoreIndex));
            Matcher matcher = DURABILITY_MATCH_PATTERN.matcher(duraLoreString);
            String durabilityString;
            
            // With hidden lore, parseLore has already stripped the formatting characters, so the
            // pattern sees plain digits such as "40 / 100". With damage 1, this gives 39 / 100.
            if (matcher.find()) {
                // Parse Durability text into numbers
                
                String duraMatch = matcher.group(1);
                String maxMatch = matcher.group(2);
                int currDurability = Integer.parseInt(duraMatch);
                maxDurability = Integer.parseInt(maxMatch);
                newDurability = currDurability - event.getDamage();
                
                durabilityString = buildDurabilityString(newDurability, maxDurability);
                
            } else { // Could not parse the Durability numbers, reset them from the configured max

                // An unreadable line is rebuilt as if the item were at full configured durability,
                // minus this event's damage.
                maxDurability = getMaxDurabilityForItem(item);
                newDurability = maxDurability - event.getDamage();
                durabilityString = buildDurabilityString(newDurability, maxDurability);
                
            }
            
            allLore.set(durabilityLoreIndex, durabilityString);
            
        } else { // Did not find Durability text, wedge it in there
            maxDurability = getMaxDurabilityForItem(item);
            // The vanilla wear carries over proportionally. With vanilla max 250 and 50 damage,
            // the ratio is 200/250 = 0.8. A configured max of 1000 then gives 800, and one point
            // of damage leaves 799.
            double vanillaPercent = ((double) getVanillaDurability(item)) / ( (double) item.getType().getMaxDurability() );
            newDurability = (int) (((double) maxDurability) * vanillaPercent) - event.getDamage();

            String durabilityString = buildDurabilityString(newDurability, maxDurability);
            allLore.add(durabilityString);
        }

        if (newDurability < 1) {
            isBreakingItem = true;
        }
        
        if (isBreakingItem) {
            // When breaking, the method returns before setLore, so the lowered lore value is not
            // saved. Util.forcefullyBreakItem runs only when the vanilla durability is already
            // zero or below.
            event.setDamage(999);
            int vanillaDurability = getVanillaDurability(item);
            if (vanillaDurability <= 0) {
                Util.forcefullyBreakItem(item);
            }
            return;
        } else if (syncWithVanillaDurability) {
            // Example: custom 50 / 100 on a 250-max item with damage 1. The ratio is 0.5, so
            // adjusted is 125 and the vanilla damage becomes 250 - 125 - 1 = 124.
            double customDuraPercent = ((double) newDurability) / ((double) maxDurability);
            short vanillaMax = item.getType().getMaxDurability();
            int adjustedVanillaDurability = (int) (customDuraPercent * vanillaMax);
            int vanillaItemDamage = vanillaMax - adjustedVanillaDurability - event.getDamage();
            // A computed damage above the vanilla max is clamped to one below it.
            if (vanillaItemDamage > vanillaMax) vanillaItemDamage = vanillaMax - 1;
            if (item.getDurability() != vanillaItemDamage) {
                item.setDurability((short) vanillaItemDamage);
            }
        } else {
            // Without syncing, vanilla damage is kept at zero so the bar stays full while the lore
            // tracks wear.
            if (item.getDurability() != 0) {
                item.setDurability((short) 0);
            }
        }

        itemMeta.setLore(allLore);
        item.setItemMeta(itemMeta);
    }

    private String parseLore(String loreString) {
        if (isCustomDurabilityHidden) {
            return stripColor(loreString);
        }
        return loreString;
    }

    private String buildDurabilityString(int newDurability, int maxDurability) {
        String durabilityText = DURABILITY_PREFIX + newDurability + " / " + maxDurability;
        if (isCustomDurabilityHidden) {
            return hideText(durabilityText);
        }
        return durabilityText;
    }
    
    private static String hideText(String input) {
        StringBuilder builder = new StringBuilder();
        for (char c : input.toCharArray()) {
            // For example, "5 / 9" becomes "§5§ §/§ §9".
            builder.append(COLOR_CHAR).append(c);
        }
        return builder.toString();
    }

    private static String stripColor(String input) {
        StringBuilder builder = new StringBuilder();
        for (char c : input.toCharArray()) {
            // Removes every formatting character but keeps the character that followed it, undoing
            // hideText.
            if (c != COLOR_CHAR) {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    private int getVanillaDurability(ItemStack item) {
        // Vanilla durability is stored as damage taken, so remaining durability is the max minus
        // that value.
        return item.getType().getMaxDurability() - item.getDurability();
    }

}
