package to.hc.common.bukkit.compat;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

import to.hc.common.bukkit.CraftAttribute;
import to.hc.common.bukkit.chat.ChatSendResult;

/**
 * Version-specific bridge to server internals; each server version supplies its own subclass.
 */
public abstract class CompatBase
{
    /**
     * Sends a single component; the result reports whether it went out as a component.
     */
    public abstract ChatSendResult sendMessage(CommandSender player, BaseComponent component);

    /**
     * Sends a JSON message to a CommandSender.
     *
     * @return a result code of success, fallback or failure
     */
    public abstract ChatSendResult sendMessage(CommandSender player, BaseComponent component, String fallback);

    /**
     * Sends several components as one message to players; other senders get each one as legacy
     * text.
     */
    public abstract ChatSendResult sendMessage(CommandSender player, BaseComponent[] components);

    /**
     * Sends a JSON message to a CommandSender.
     *
     * @param viewer the recipient
     * @param components a set of components
     * @param fallback a fallback to send when sending components is not supported, may be null
     * @return a result code (whether the fallback was used, or failure when it was needed but null)
     */
    public abstract ChatSendResult sendMessage(CommandSender viewer, BaseComponent[] components, String fallback);

    /**
     * Sends the components by serializing them to JSON and letting the server parse them,
     * bypassing the Spigot chat API.
     */
    public abstract ChatSendResult sendMessageAsMinecraft(CommandSender viewer, BaseComponent[] components);

    /**
     * Shows the text above the hotbar rather than in the chat window.
     */
    public abstract void sendActionBar(Player player, String string);

    /**
     * Sets the base value of the attribute; entities without that attribute are left unchanged.
     */
    public abstract void setAttributeValue(LivingEntity livingEntity, CraftAttribute attribute, double value);

    /**
     * Shorthand method to get a Minecraft attribute value from Bukkit
     *
     * @param livingEntity the living entity
     * @param attribute the CraftAttribute
     */
    public abstract double getAttributeValue(LivingEntity livingEntity, CraftAttribute attribute);

    /**
     * Shorthand method to lookup a Minecraft rarity's color. When wrapped by an ItemStack, the color can be one of:
     * <ul>
     *     <li>{@link ChatColor#YELLOW} (common)</li>
     *     <li>{@link ChatColor#AQUA} (uncommon)</li>
     *     <li>{@link ChatColor#GOLD} (rare)</li>
     *     <li>{@link ChatColor#LIGHT_PURPLE} (epic)</li>
     * </ul>
     *
     * @param color which color is wrapped by the Minecraft rarity enum
     * @param <T> the rarity enum
     * @return the bukkit ChatColor wrapped by the rarity enum
     */
    public abstract <T> ChatColor getMinecraftColorAsBukkit(T color);

    /**
     * Shorthand method to get an ItemStack's rarity
     *
     * @param item the ItemStack to use in lookup
     * @return yellow (common), aqua (uncommon), gold (rare), or light purple (epic)
     */
    public abstract ChatColor getItemStackRarityColor(ItemStack item);

    /**
     * Shorthand method to get an ItemStack's compound tag
     *
     * @param item the ItemStack to use
     * @return String containing the compound tag
     */
    public abstract String getItemStackCompoundTagAsString(ItemStack item);

    /**
     * Shorthand method to get the maximum length of a scoreboard entry name
     *
     * @return maximum length for a scoreboard entry name
     */
    public abstract int getMaxScoreboardEntryNameLength();
}
