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

import javax.annotation.Nonnull;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerItemDamageEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Tracks custom durability as a lore line "Durability: N / M". When the durability text is hidden,
 * every character of that line is preceded by COLOR_CHAR.
 */
public class CustomDurabilityManager implements Listener {

    private static final char COLOR_CHAR = '\u00A7';
    private static final Pattern DURABILITY_MATCH_PATTERN = Pattern.compile("([0-9]+) / ([0-9]+)");
    private static final String DURABILITY_PREFIX = "Durability: ";
    /**
     * This is the visible prefix with COLOR_CHAR before each character, so "Du" becomes "§D§u".
     * Checking for both prefixes means lore written with either display setting is still found.
     */
    private static final String HIDDEN_DURABILITY_PREFIX = hideText(DURABILITY_PREFIX);

    private final Heroes plugin;
    private final boolean isCustomDurabilityHidden;
    private final boolean syncWithVanillaDurability;
    /**
     * The keys are the search order for getMaxDurabilityForItem. They must run from 0 without
     * gaps, because lookup loops from 0 to size() - 1.
     */
    private final HashMap<Integer, List<DurabilityConfig>> configMap = new HashMap<>();

    public CustomDurabilityManager(Heroes plugin) {
        this.plugin = plugin;
        this.isCustomDurabilityHidden = !Heroes.properties.showCustomDurabilityText;
        this.syncWithVanillaDurability = Heroes.properties.syncWithMinecraftDurability;

        /* Set up the config map */
        List<DurabilityConfig> configs = Heroes.properties.durabilityMatchConfigs;
        if (configs == null) {
            Heroes.log(Level.WARNING, "Custom Heroes Durability Management is enabled but no match item match " +
                    "configuration was found in config.yml");
            configs = new ArrayList<>();
        } else {
            Heroes.log(Level.WARNING, "Initializing Custom Durability Listener. Config Count: " + configs.size());
        }
        // Tier 0 is searched first, so configs matching both name and type win over name-only ones
        // (tier 1), which win over type-only ones (tier 2).
        this.configMap.put(0, configs.stream().filter(x -> x.getMatcher().hasBothMatches()).collect(Collectors.toList()));
        this.configMap.put(1, configs.stream().filter(x -> x.getMatcher().hasNameMatch()).collect(Collectors.toList()));
        this.configMap.put(2, configs.stream().filter(x -> x.getMatcher().hasTypeMatch()).collect(Collectors.toList()));
    }

    /**
     * If custom durability is enabled, we will full on replace the vanilla itemstack with our own durability
     *
     * @param event
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    private void applyCustomDurability(PlayerItemDamageEvent event) {
        updateCustomDurability(event);
    }


    /**
     * Find the max durability for the given ItemStack.
     *
     * @param item The ItemStack to match
     * @return Max durability of the first matching config, or the default if none matches
     */
    public int getMaxDurabilityForItem(ItemStack item) {
        for (int i = 0; i < configMap.size(); i++) {
            for (DurabilityConfig config : configMap.get(i)) {
                if (config.getMatcher().isAMatch(item)) {
                    return config.getMaxDurability();
                }
            }
        }
        // If no config matches, the larger of the vanilla max and the configured default is used.
        // For example, vanilla 250 and default 100 give 250.
        return Math.max(item.getType().getMaxDurability(), Heroes.properties.defaultCustomMaxDurability);
    }

    /**
     * Directly update the  ItemStack by its item meta
     *
     * @param event PlayerItemDamageEvent
     */
    public void updateCustomDurability(PlayerItemDamageEvent event) {

        // Zero or negative damage leaves the item and its lore untouched.
        if (event.getDamage() < 1) {
            return;
        }

        int newDurability;
        int maxDurability;
        ItemStack item = event.getItem();
        ItemMeta itemMeta = item.getItemMeta();

        if (itemMeta == null) {
            return;
        }
        // Get the lore list
        List<String> allLore = itemMeta.getLore();
        // Lore can be null if no lore is set
        if (allLore == null) {
            allLore = new ArrayList<>();
        }


        // Find the durability lore
        int durabilityLoreIndex = -1;
        for (String lore : allLore) {
            if (lore.startsWith(HIDDEN_DURABILITY_PREFIX) || lore.startsWith(DURABILITY_PREFIX)) {
                // indexOf returns the first equal entry, which is the same position the loop
                // stopped at.
                durabilityLoreIndex = allLore.indexOf(lore);
                break;
            }
        }

        // If durability not found, add it
        if (durabilityLoreIndex > -1) {

            /* Find and substitute current durability based on damage event */
            String duraLoreString = parseLore(allLore.get(durabilityLoreIndex));
            Matcher matcher = DURABILITY_MATCH_PATTERN.matcher(duraLoreString);
            // A line that has the prefix but no "N / M" numbers restarts from full max minus this
            // damage.
            if (matcher.find()) {
                String duraMatch = matcher.group(1);
                String maxMatch = matcher.group(2);
                int currDurability = Integer.parseInt(duraMatch);
                maxDurability = Integer.parseInt(maxMatch);
                newDurability = currDurability - event.getDamage();
            } else {
                // Set the new max durability to the current (since it wasn't found)
                maxDurability = getMaxDurabilityForItem(item);
                newDurability = maxDurability - event.getDamage();
            }
            String durabilityString = buildDurabilityString(newDurability, maxDurability);
            allLore.set(durabilityLoreIndex, durabilityString);
        } else {
            maxDurability = getMaxDurabilityForItem(item);
            // New lore is seeded from the vanilla wear ratio. With vanilla max 250 and 50 damage
            // taken, the ratio is 200/250 = 0.8. A custom max of 1000 then gives 800 minus this
            // damage.
            double vanillaPercent = (((double) getVanillaDurability(item)) / (item.getType().getMaxDurability()));
            newDurability = ((int) (maxDurability * vanillaPercent)) - event.getDamage();
            String durabilityString = buildDurabilityString(newDurability, maxDurability);
            allLore.add(durabilityString);
        }


        // Unless we set them back, this will fully break the item!
        if (newDurability < 1) {
            // Magic number to rule them all!
            event.setDamage(999);
            // This branch returns before the lore and meta are stored, so the item keeps its
            // previous lore. The raised event damage is what uses up the vanilla durability.
            int vanillaDurability = getVanillaDurability(item);

            // If vanilla item is broken, then we need to totally break it...
            if (vanillaDurability <= 0) {
                // This check reads the vanilla durability before the event's damage is applied.
                Util.forcefullyBreakItem(item);
            }
            // If we never break it, then we need to do nothing to the thing
            return;
        } else {


            // Maps the custom fraction onto vanilla damage. For example, 600/1000 = 0.6 with
            // vanilla max 250 gives 150 remaining, so the target damage is 100.
            if (syncWithVanillaDurability) {
                // Normalize our durability to the vanilla ration and then subtract by the max allowed in vanilla
                double customDuraPercent = (double) newDurability / (double) maxDurability;
                short vanillaMax = item.getType().getMaxDurability();
                int adjustedVanillaDurability = (int) (customDuraPercent * vanillaMax);
                int vanillaItemDamage = vanillaMax - adjustedVanillaDurability;
                if (vanillaItemDamage >= vanillaMax) {
                    vanillaItemDamage = vanillaMax - 1;
                }

                if (itemMeta instanceof Damageable) {
                    int currItemDamage = ((Damageable) itemMeta).getDamage();

                    // Meta damage already equals the target, so the event adds no further vanilla
                    // wear.
                    if (currItemDamage == vanillaItemDamage) {
                        event.setDamage(0);
                    } else {

                        // When the meta shows less wear than the lore implies, the lore is pulled
                        // back to the meta. For example, 50 of 250 damage gives 0.8, so a max of
                        // 1000 becomes 800 minus this damage.
                        if (currItemDamage < vanillaItemDamage && durabilityLoreIndex > -1) {
                            // Modify the custom durability to match item damage
                            double matchedDurability = 1 - (currItemDamage / ((double) vanillaMax));
                            newDurability = (int) (maxDurability * matchedDurability) - event.getDamage();
                            String durabilityString = buildDurabilityString(newDurability, maxDurability);
                            allLore.set(durabilityLoreIndex, durabilityString);
                            // Recomputes the target from the adjusted lore value. For example, 795
                            // / (1000/250) = 198.75, truncated to 198, gives damage 52.
                            vanillaItemDamage = vanillaMax - (int) (newDurability / ((double) maxDurability / vanillaMax));
                        }

                        ((Damageable) itemMeta).setDamage(0);
                        // Meta damage is zeroed and the target is passed as the event damage, so
                        // the event amount sets the resulting wear.
                        event.setDamage(vanillaItemDamage);
                    }
                }
            } else {
                // Without sync, meta damage is reset to 0 whenever it is non-zero.
                if (itemMeta instanceof Damageable && ((Damageable) itemMeta).getDamage() != 0) {
                    ((Damageable) itemMeta).setDamage(0);
                }
            }
        }
        // getItemMeta returns a copy, so the changes only reach the item through setItemMeta.
        itemMeta.setLore(allLore);
        item.setItemMeta(itemMeta);
    }

    /**
     * Set durability to the max value for the item to simulate a repair
     *
     * @param item The item to repair
     * @return true if the operation was successful
     */
    public boolean repairItem(ItemStack item) {
        // Return if a null ItemStack was passed
        if (item == null) {
            // A null stack cannot be repaired and reports failure.
            return false;
        }
        // Items without meta report failure, even if they are damageable.
        if (!item.hasItemMeta()) {
            return false;
        }
        ItemMeta itemMeta = item.getItemMeta();
        // hasItemMeta was checked above, so the meta is expected to be present here.
        assert itemMeta != null;
        return repairItem(item, itemMeta);
    }

    /**
     * Set the item damage to 0 in ItemMeta, as well as the lore to full durability.
     *
     * @param item     The item to repair
     * @param itemMeta The ItemStackMeta to update
     * @return true if the operation was successful
     */
    public boolean repairItem(ItemStack item, @Nonnull ItemMeta itemMeta) {
        List<String> allLore = itemMeta.getLore();
        // Lore can be null if no lore is set
        if (allLore == null) {
            allLore = new ArrayList<>();
        }

        int durabilityLoreIndex = -1;
        for (String lore : allLore) {
            if (lore.startsWith(HIDDEN_DURABILITY_PREFIX) || lore.startsWith(DURABILITY_PREFIX)) {
                durabilityLoreIndex = allLore.indexOf(lore);
                break;
            }
        }

        if (durabilityLoreIndex > -1) {
            String duraLoreString = parseLore(allLore.get(durabilityLoreIndex));
            Matcher matcher = DURABILITY_MATCH_PATTERN.matcher(duraLoreString);
            int maxDurability;
            if (matcher.find()) {
                String maxMatch = matcher.group(2);
                // An existing line keeps its own max rather than the config's. A later config
                // change therefore does not alter items that already carry lore.
                maxDurability = Integer.parseInt(maxMatch);
            } else {
                // Set the new max durability to the current (since it wasn't found)
                maxDurability = getMaxDurabilityForItem(item);
            }
            int newDurability = maxDurability;
            String durabilityString = buildDurabilityString(newDurability, maxDurability);
            allLore.set(durabilityLoreIndex, durabilityString);
        } else {
            // Items with no durability line get one appended at full config max.
            int maxDurability = getMaxDurabilityForItem(item);
            int newDurability = maxDurability;
            String durabilityString = buildDurabilityString(newDurability, maxDurability);
            allLore.add(durabilityString);
        }

        // Vanilla damage is cleared along with the lore.
        if (itemMeta instanceof Damageable) {
            if (((Damageable) itemMeta).getDamage() != 0) {
                ((Damageable) itemMeta).setDamage(0);
            }
        }

        itemMeta.setLore(allLore);
        item.setItemMeta(itemMeta);
        return true;
    }

    /**
     * Strips colored lore for easier regex
     * if custom durability needs to be hidden
     *
     * @param loreString The lore to analyze
     * @return The cleaned string
     */
    private String parseLore(String loreString) {
        String duraLoreString = loreString;

        // Strip color if needed
        if (isCustomDurabilityHidden) {
            // Hidden text interleaves COLOR_CHAR with each digit, as in "§1§2". The regex only
            // sees "12" after stripping.
            duraLoreString = stripColor(loreString);
        }
        return duraLoreString;
    }

    /**
     * Encapsulate all of the string building nastiness into one method.
     *
     * @param newDurability The item's durability
     * @param maxDurability The item's max durability
     * @return The formatted lore string
     */
    @Nonnull
    private String buildDurabilityString(int newDurability, int maxDurability) {
        String durabilityText = DURABILITY_PREFIX + newDurability + " / " + maxDurability;

        // If I hide the durability gotta hide it all....
        if (isCustomDurabilityHidden) {
            return hideText(durabilityText);
        }
        return durabilityText;
    }

    /**
     * Hide given text by color scheming
     *
     * @param input The text to hide
     * @return The invisible text
     */
    @Nonnull
    private static String hideText(String input) {
        // Each character becomes a formatting-code pair, so the text does not render. The result
        // is twice the length of the input.
        StringBuilder builder = new StringBuilder();
        for (char c : input.toCharArray()) {
            builder.append(COLOR_CHAR).append(c);
        }
        return builder.toString();
    }

    @Nonnull
    private static String stripColor(String input) {
        // Removes only COLOR_CHAR and keeps the character after it, which makes this the exact
        // inverse of hideText.
        StringBuilder builder = new StringBuilder();
        for (char c : input.toCharArray()) {
            if (c != COLOR_CHAR) {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    /**
     * Get the <strong>current</strong> durability from the vanilla game.
     *
     * @param item The item to check
     * @return The current item durability
     */
    private int getVanillaDurability(ItemStack item) {
        // getDurability returns damage taken, so this is the remaining durability. For example,
        // max 250 with 50 damage gives 200.
        return item.getType().getMaxDurability() - item.getDurability();
    }
}
