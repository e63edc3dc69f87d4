package to.hc.common.bukkit.compat;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

import to.hc.common.bukkit.CraftAttribute;
import to.hc.common.bukkit.chat.ChatSendResult;

/**
 * Base for version-specific compatibility implementations.
 */
public abstract class CompatBase {

    /**
     * Sends a message to a defined viewer.
     *
     * @param viewer    - the viewer
     * @param component - the message
     * @return result
     */
    public abstract ChatSendResult sendMessage(CommandSender viewer, BaseComponent component);

    /**
     * Sends a message to a defined viewer.
     *
     * @param viewer    - the viewer
     * @param component - the message
     * @param fallback  - fallback legacy message, if the specified
     *                  viewer is not a player
     * @return result
     */
    public abstract ChatSendResult sendMessage(CommandSender viewer, BaseComponent component, String fallback);

    /**
     * Sends a message to a defined viewer.
     *
     * @param viewer     - the viewer
     * @param components - the message
     * @return result
     */
    public abstract ChatSendResult sendMessage(CommandSender viewer, BaseComponent[] components);

    /**
     * Sends a message to a defined viewer.
     *
     * @param viewer     - the viewer
     * @param components - the message
     * @param fallback   - fallback legacy message, if the
     *                   specified viewer is not a player
     * @return result
     */
    public abstract ChatSendResult sendMessage(CommandSender viewer, BaseComponent[] components, String fallback);

    /**
     * Sends a message to a defined viewer using a packet to simulate
     * an in-game event.
     *
     * @param viewer     - the viewer
     * @param components - the message
     * @return result
     */
    public abstract ChatSendResult sendMessageAsMinecraft(CommandSender viewer, BaseComponent[] components);

    /**
     * Sends a message in the ActionBar.
     *
     * @param viewer  - the viewer
     * @param message - the message
     */
    public abstract void sendActionBar(Player viewer, String message);

    /**
     * Sets the value for the specified attribute on the entity specified.
     *
     * @param entity    - entity
     * @param attribute - attribute
     * @param value     - value
     */
    public abstract void setAttributeValue(LivingEntity entity, CraftAttribute attribute, double value);

    /**
     * Retrieves the Rarity color of the given ItemStack.
     *
     * @param itemStack - item stack
     * @return - color
     */
    public abstract ChatColor getItemStackRarityColor(ItemStack itemStack);

    /**
     * Retrieves the compound tag data stored by the itemstack as a string.
     *
     * @param itemStack
     * @return
     */
    public abstract String getItemStackCompoundTagAsString(ItemStack itemStack);

    /**
     * Retrieves the HoverEvent built around the ItemStack provided.
     *
     * @param itemStack
     * @return
     */
    public HoverEvent getHoverEventFromItemStack(ItemStack itemStack) {
        // Builds the show_item payload from the serialized tag text, so its format follows
        // getItemStackCompoundTagAsString.
        return new HoverEvent(HoverEvent.Action.SHOW_ITEM, new BaseComponent[]{
                new TextComponent(getItemStackCompoundTagAsString(itemStack))
        });
    }

    /**
     * @return - max scoreboard entry name length.
     */
    public abstract int getMaxScoreboardEntryNameLength();

}
