/*
 * Implements the compatibility operations on top of the v1_13_R2 server classes. Chat goes through
 * the Spigot component API for players, and through legacy text or a fallback string for other
 * senders. Raw chat and action-bar text is turned into JSON and sent as a PacketPlayOutChat on the
 * player's connection. Attribute writes map each CraftAttribute through attributeFor to a server
 * attribute. The item helpers copy the Bukkit stack to a server stack to read its rarity color or
 * its saved NBT. The only state is the color BiMap, which is never changed after it is built.
 */
package to.hc.common.bukkit.compat;

import com.google.common.base.Preconditions;
import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableBiMap;

import net.md_5.bungee.api.chat.BaseComponent;
import net.minecraft.server.v1_13_R2.AttributeInstance;
import net.minecraft.server.v1_13_R2.ChatMessageType;
import net.minecraft.server.v1_13_R2.EnumChatFormat;
import net.minecraft.server.v1_13_R2.GenericAttributes;
import net.minecraft.server.v1_13_R2.IAttribute;
import net.minecraft.server.v1_13_R2.IChatBaseComponent;
import net.minecraft.server.v1_13_R2.NBTTagCompound;
import net.minecraft.server.v1_13_R2.Packet;
import net.minecraft.server.v1_13_R2.PacketPlayOutChat;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_13_R2.entity.CraftLivingEntity;
import org.bukkit.craftbukkit.v1_13_R2.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_13_R2.inventory.CraftItemStack;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

import to.hc.common.bukkit.CraftAttribute;
import to.hc.common.bukkit.chat.ChatSendResult;
import to.hc.common.bukkit.chat.json.ComponentSerializer;

/**
 * Compatibility implementation backed by the v1_13_R2 server internals.
 */
@SuppressWarnings("unchecked")
public final class Compat_v1_13_R1 extends ModernCompatBase {

    // Minecraft <-> Bukkit ChatColor/Colour mapping.
    private final BiMap<EnumChatFormat, ChatColor> minecraftToBukkitColorMap =
            (BiMap<EnumChatFormat, ChatColor>) (Object) ImmutableBiMap.builder()
                    .put(EnumChatFormat.BLACK, ChatColor.BLACK)
                    .put(EnumChatFormat.DARK_BLUE, ChatColor.DARK_BLUE)
                    .put(EnumChatFormat.DARK_GREEN, ChatColor.DARK_GREEN)
                    .put(EnumChatFormat.DARK_AQUA, ChatColor.DARK_AQUA)
                    .put(EnumChatFormat.DARK_RED, ChatColor.DARK_RED)
                    .put(EnumChatFormat.DARK_PURPLE, ChatColor.DARK_PURPLE)
                    .put(EnumChatFormat.GOLD, ChatColor.GOLD)
                    .put(EnumChatFormat.GRAY, ChatColor.GRAY)
                    .put(EnumChatFormat.DARK_GRAY, ChatColor.DARK_GRAY)
                    .put(EnumChatFormat.BLUE, ChatColor.BLUE)
                    .put(EnumChatFormat.GREEN, ChatColor.GREEN)
                    .put(EnumChatFormat.AQUA, ChatColor.AQUA)
                    .put(EnumChatFormat.RED, ChatColor.RED)
                    .put(EnumChatFormat.LIGHT_PURPLE, ChatColor.LIGHT_PURPLE)
                    .put(EnumChatFormat.YELLOW, ChatColor.YELLOW)
                    .put(EnumChatFormat.WHITE, ChatColor.WHITE)
                    .put(EnumChatFormat.OBFUSCATED, ChatColor.MAGIC)
                    .put(EnumChatFormat.BOLD, ChatColor.BOLD)
                    .put(EnumChatFormat.STRIKETHROUGH, ChatColor.STRIKETHROUGH)
                    .put(EnumChatFormat.UNDERLINE, ChatColor.UNDERLINE)
                    .put(EnumChatFormat.ITALIC, ChatColor.ITALIC)
                    .put(EnumChatFormat.RESET, ChatColor.RESET)
                    .build();

    /**
     * Players get the rich component. Other senders get its legacy text. The method returns
     * COMPONENT in both cases.
     */
    @Override
    public ChatSendResult sendMessage(CommandSender viewer, BaseComponent component) {
        if (viewer instanceof Player) {
            ((Player) viewer).spigot().sendMessage(component);
            return ChatSendResult.COMPONENT;
        }

        viewer.sendMessage(component.toLegacyText());
        return ChatSendResult.COMPONENT;
    }

    /**
     * A sender that is not a player gets only the fallback. If the fallback is null, nothing is
     * sent and FAIL is returned.
     */
    @Override
    public ChatSendResult sendMessage(CommandSender viewer, BaseComponent component, String fallback) {
        if (viewer instanceof Player) {
            ((Player) viewer).spigot().sendMessage(component);
            return ChatSendResult.COMPONENT;
        }

        if (fallback == null) {
            return ChatSendResult.FAIL;
        }

        viewer.sendMessage(fallback);
        return ChatSendResult.FALLBACK;
    }

    @Override
    public ChatSendResult sendMessage(CommandSender viewer, BaseComponent[] components) {
        if (viewer instanceof Player) {
            ((Player) viewer).spigot().sendMessage(components);
            return ChatSendResult.COMPONENT;
        }

        // Each component is sent as its own legacy-text message, so a sender that is not a player
        // sees one line per array element. An empty array sends nothing but still returns
        // COMPONENT.
        for (BaseComponent component : components) {
            viewer.sendMessage(component.toLegacyText());
        }

        return ChatSendResult.COMPONENT;
    }

    @Override
    public ChatSendResult sendMessage(CommandSender viewer, BaseComponent[] components, String fallback) {
        if (viewer instanceof Player) {
            ((Player) viewer).spigot().sendMessage(components);
            return ChatSendResult.COMPONENT;
        }

        // Same rule as the single-component overload: with no fallback, a sender that is not a
        // player gets nothing and the result is FAIL.
        if (fallback == null) {
            return ChatSendResult.FAIL;
        }

        viewer.sendMessage(fallback);
        return ChatSendResult.FALLBACK;
    }

    @Override
    public ChatSendResult sendMessageAsMinecraft(CommandSender viewer, BaseComponent[] components) {
        // Serializes the components to JSON, parses them back into a server chat component, and
        // writes the packet straight to the player's connection, bypassing the Spigot sendMessage
        // path. Any Player here is cast to CraftPlayer.
        if (viewer instanceof Player) {
            ((CraftPlayer) viewer).getHandle().playerConnection.sendPacket((Packet) new PacketPlayOutChat(
                    IChatBaseComponent.ChatSerializer.a(ComponentSerializer.serialize(components))
            ));
            return ChatSendResult.COMPONENT;
        }

        for (BaseComponent component : components) {
            viewer.sendMessage(component.toLegacyText());
        }

        return ChatSendResult.COMPONENT;
    }

    /**
     * String.valueOf turns a null message into the text "null". Backslashes are escaped before
     * quotes, so the backslashes added for quotes are not doubled again. For example, x" becomes
     * x\" and not x\\". GAME_INFO places the packet text in the action bar.
     */
    @Override
    public void sendActionBar(Player viewer, String message) {
        // Escape the text so it cannot break out of the JSON string literal.
        String escaped = String.valueOf(message).replace("\\", "\\\\").replace("\"", "\\\"");
        ((CraftPlayer) viewer).getHandle().playerConnection.sendPacket((Packet) new PacketPlayOutChat(
                IChatBaseComponent.ChatSerializer.a("{\"text\": \"" + escaped + "\"}"), ChatMessageType.GAME_INFO)
        );
    }

    /**
     * Both arguments are checked for null, and the mapped server attribute is checked as well
     * before it is used.
     */
    @Override
    public void setAttributeValue(LivingEntity entity, CraftAttribute attribute, double value) {
        Preconditions.checkNotNull(entity, "entity");
        Preconditions.checkNotNull(attribute, "attribute");

        AttributeInstance attributeInstance = ((CraftLivingEntity) entity).getHandle()
                .getAttributeInstance(Preconditions.checkNotNull(attributeFor(attribute), "mc attribute"));

        // An entity without this attribute returns no instance, and the value is then skipped
        // without any error.
        if (attributeInstance != null) {
            attributeInstance.setValue(value);
        }
    }

    /**
     * A value that is not a key in the color map, including one of an unrelated type, gives null.
     */
    private <T> ChatColor getMinecraftColorAsBukkit(T color) {
        return minecraftToBukkitColorMap.get(color);
    }

    /**
     * The formatting value taken from the server copy of the stack goes through the color map; a
     * format without a mapping returns null.
     */
    @Override
    public ChatColor getItemStackRarityColor(ItemStack itemStack) {
        return getMinecraftColorAsBukkit(CraftItemStack.asNMSCopy(itemStack).u().e);
    }

    /**
     * Writes the server copy into a new compound and returns its string form.
     * CompatBase.getHoverEventFromItemStack wraps this string in a SHOW_ITEM hover event.
     */
    @Override
    public String getItemStackCompoundTagAsString(ItemStack itemStack) {
        NBTTagCompound compound = new NBTTagCompound();
        CraftItemStack.asNMSCopy(itemStack).save(compound);
        return compound.toString();
    }

    /**
     * Covers all five CraftAttribute constants. The final return null is still needed because Java
     * does not treat a switch over an enum as exhaustive. A null return would fail the "mc
     * attribute" check in setAttributeValue.
     */
    private static IAttribute attributeFor(CraftAttribute attribute) {
        switch (attribute) {
            case MAX_HEALTH:
                return GenericAttributes.maxHealth;
            case FOLLOW_RANGE:
                return GenericAttributes.FOLLOW_RANGE;
            case KNOCKBACK_RESISTANCE:
                return GenericAttributes.c;
            case MOVEMENT_SPEED:
                return GenericAttributes.MOVEMENT_SPEED;
            case ATTACK_DAMAGE:
                return GenericAttributes.ATTACK_DAMAGE;
        }

        return null;
    }
}
