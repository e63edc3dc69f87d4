/*
 * Bridges the shared compat API to the 1.9_R2 server internals: chat components reach players
 * through the Spigot API or raw chat packets, while other command senders get legacy text, a
 * supplied fallback string or nothing. Attribute reads and writes use the server attribute
 * instance chosen by attributeFor, except armor, which both getAttributeValue and
 * setAttributeValue route through the Bukkit attribute API. Item stacks are converted to server
 * stacks either to look a colour up in the colour map or to dump their saved tag as text. The
 * class holds no mutable state; its only field is the immutable colour map.
 */
package to.hc.common.bukkit.compat;

import com.google.common.base.Preconditions;
import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableBiMap;

import net.md_5.bungee.api.chat.BaseComponent;
import net.minecraft.server.v1_9_R2.AttributeInstance;
import net.minecraft.server.v1_9_R2.EnumChatFormat;
import net.minecraft.server.v1_9_R2.GenericAttributes;
import net.minecraft.server.v1_9_R2.IAttribute;
import net.minecraft.server.v1_9_R2.IChatBaseComponent;
import net.minecraft.server.v1_9_R2.NBTTagCompound;
import net.minecraft.server.v1_9_R2.PacketPlayOutChat;

import org.bukkit.ChatColor;
import org.bukkit.attribute.Attribute;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_9_R2.entity.CraftLivingEntity;
import org.bukkit.craftbukkit.v1_9_R2.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_9_R2.inventory.CraftItemStack;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

import to.hc.common.bukkit.CraftAttribute;
import to.hc.common.bukkit.chat.ChatSendResult;
import to.hc.common.bukkit.chat.json.ComponentSerializer;

/**
 * Compatibility class for Minecraft version 1.9.R2.
 */
public final class Compat_v1_9_R2 extends ModernCompatBase
{
    private final BiMap<EnumChatFormat, ChatColor> minecraftToBukkitColorMap =
            ImmutableBiMap.<EnumChatFormat, ChatColor>builder()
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
     * Players get the component through the Spigot chat API; any other sender, such as the
     * console, gets it flattened to legacy colour-coded text. Both branches report COMPONENT, so
     * the result does not tell a caller which form was delivered.
     */
    @Override
    public ChatSendResult sendMessage(CommandSender viewer, BaseComponent component)
    {
        if (viewer instanceof Player)
        {
            ((Player) viewer).spigot().sendMessage(component);
            return ChatSendResult.COMPONENT;
        }

        viewer.sendMessage(component.toLegacyText());
        return ChatSendResult.COMPONENT;
    }

    /**
     * Unlike the overload without a fallback, a non-player never receives the component: it gets
     * the fallback string and FALLBACK, or nothing and FAIL.
     */
    @Override
    public ChatSendResult sendMessage(CommandSender viewer, BaseComponent component, String fallback)
    {
        if (viewer instanceof Player)
        {
            ((Player) viewer).spigot().sendMessage(component);
            return ChatSendResult.COMPONENT;
        }

        // A null fallback means there is no text for non-players, so nothing is sent.
        if (fallback == null)
        {
            return ChatSendResult.FAIL;
        }

        viewer.sendMessage(fallback);
        return ChatSendResult.FALLBACK;
    }

    /**
     * Array form of the first overload; a non-player receives one legacy text message per
     * component rather than one joined line, so an array of three parts arrives as three separate
     * messages.
     */
    @Override
    public ChatSendResult sendMessage(CommandSender viewer, BaseComponent[] components)
    {
        if (viewer instanceof Player)
        {
            ((Player) viewer).spigot().sendMessage(components);
            return ChatSendResult.COMPONENT;
        }

        for (BaseComponent component : components)
        {
            viewer.sendMessage(component.toLegacyText());
        }

        return ChatSendResult.COMPONENT;
    }

    /**
     * Same branching as the single-component fallback overload: players get the whole array,
     * non-players get the fallback, or FAIL when it is null.
     */
    @Override
    public ChatSendResult sendMessage(CommandSender viewer, BaseComponent[] components, String fallback)
    {
        if (viewer instanceof Player)
        {
            ((Player) viewer).spigot().sendMessage(components);
            return ChatSendResult.COMPONENT;
        }

        if (fallback == null)
        {
            return ChatSendResult.FAIL;
        }

        viewer.sendMessage(fallback);
        return ChatSendResult.FALLBACK;
    }

    /**
     * For players, the components are serialized to JSON with the project's ComponentSerializer,
     * parsed back by the server's chat serializer and sent as a raw chat packet on the player's
     * connection instead of through the Spigot chat API. The cast requires every Player passed
     * here to be a CraftPlayer. Non-players get one legacy text message per component.
     */
    @Override
    public ChatSendResult sendMessageAsMinecraft(CommandSender viewer, BaseComponent[] components)
    {
        if (viewer instanceof Player)
        {
            ((CraftPlayer) viewer).getHandle().playerConnection.sendPacket(new PacketPlayOutChat(IChatBaseComponent.ChatSerializer.a(ComponentSerializer.serialize(components))));
            return ChatSendResult.COMPONENT;
        }

        for (BaseComponent component : components)
        {
            viewer.sendMessage(component.toLegacyText());
        }

        return ChatSendResult.COMPONENT;
    }

    /**
     * Wraps the plain string in a one-field JSON chat object and sends it as a chat packet built
     * with the byte argument 2. Backslashes are doubled before quotes are escaped: a"b\ becomes
     * a\"b\\, while the reverse order would double the backslash added before the quote, giving
     * a\\"b\\, where the quote ends the JSON string early. A null string is sent as the word null,
     * because String.valueOf produces it.
     */
    @Override
    public void sendActionBar(Player viewer, String string)
    {
        // Escape the text so it stays a single JSON string value.
        String escaped = String.valueOf(string).replace("\\", "\\\\").replace("\"", "\\\"");
        ((CraftPlayer) viewer).getHandle().playerConnection.sendPacket(
                new PacketPlayOutChat(IChatBaseComponent.ChatSerializer.a("{\"text\": \"" + escaped + "\"}"), (byte) 2));
    }

    /**
     * Throws NullPointerException for a null entity or attribute before doing anything. Armor is
     * written as the Bukkit base value; every other attribute is written to the server attribute
     * instance, which needs the entity to be a CraftLivingEntity.
     */
    @Override
    public void setAttributeValue(LivingEntity entity, CraftAttribute attribute, double value)
    {
        Preconditions.checkNotNull(entity, "entity");
        Preconditions.checkNotNull(attribute, "attribute");

        if (attribute == CraftAttribute.ARMOR)
        {
            // Armor has no mapping in attributeFor, so it is set through the Bukkit API
            org.bukkit.attribute.AttributeInstance armorAttribute = entity.getAttribute(Attribute.GENERIC_ARMOR);
            // Entities without an armor attribute are left unchanged instead of failing.
            if (armorAttribute != null)
            {
                armorAttribute.setBaseValue(value);
            }
            return;
        }

        // ARMOR is handled above; any other unmapped attribute fails this check with "mc attribute".
        AttributeInstance attributeInstance =
                ((CraftLivingEntity) entity).getHandle().getAttributeInstance(Preconditions.checkNotNull(attributeFor(attribute), "mc attribute"));
        // A missing instance means this entity lacks the attribute, and the write is skipped
        // without error.
        if (attributeInstance != null)
        {
            attributeInstance.setValue(value);
        }
    }

    /**
     * Mirrors setAttributeValue: armor is read from the Bukkit attribute and other attributes from
     * the server instance, and an absent attribute reads as 0. For armor Bukkit's getValue reports
     * the value with modifiers applied, which can differ from the base value setAttributeValue
     * writes.
     */
    @Override
    public double getAttributeValue(LivingEntity entity, CraftAttribute attribute)
    {
        Preconditions.checkNotNull(entity, "entity");
        Preconditions.checkNotNull(attribute, "attribute");

        if (attribute == CraftAttribute.ARMOR)
        {
            // Armor has no mapping in attributeFor, so it is read through the Bukkit API
            org.bukkit.attribute.AttributeInstance armorAttribute = entity.getAttribute(Attribute.GENERIC_ARMOR);
            return armorAttribute != null ? armorAttribute.getValue() : 0.0D;
        }

        // Any attribute other than ARMOR that has no case in attributeFor yields null, so
        // checkNotNull throws with the message mc attribute.
        AttributeInstance attributeInstance =
                ((CraftLivingEntity) entity).getHandle().getAttributeInstance(Preconditions.checkNotNull(attributeFor(attribute), "mc attribute"));
        return attributeInstance != null ? attributeInstance.getValue() : 0;
    }

    /**
     * BiMap.get accepts any object, so an argument that is not a mapped EnumChatFormat, null
     * included, returns null instead of throwing.
     */
    @Override
    public <T> ChatColor getMinecraftColorAsBukkit(T color)
    {
        return minecraftToBukkitColorMap.get(color);
    }

    /**
     * Converts the Bukkit stack to a server stack and passes its u().e value to
     * getMinecraftColorAsBukkit, so the result is null whenever that value has no entry in the
     * colour map.
     */
    @Override
    public ChatColor getItemStackRarityColor(ItemStack stack)
    {
        return getMinecraftColorAsBukkit(CraftItemStack.asNMSCopy(stack).u().e);
    }

    /**
     * Saves the server form of the stack into a new, empty compound and returns that compound's
     * text form, so the string holds exactly what save writes for this stack.
     */
    @Override
    public String getItemStackCompoundTagAsString(ItemStack stack)
    {
        NBTTagCompound nbtTagCompound = new NBTTagCompound();
        CraftItemStack.asNMSCopy(stack).save(nbtTagCompound);
        return nbtTagCompound.toString();
    }

    /**
     * Maps the project attribute enum onto the server's attribute constants, with
     * KNOCKBACK_RESISTANCE mapped to GenericAttributes.c. ARMOR and any constant without a case
     * return null, which is why both attribute methods handle ARMOR first; a new CraftAttribute
     * constant needs either a case here or its own branch in those methods.
     */
    private static IAttribute attributeFor(CraftAttribute attribute)
    {
        switch (attribute)
        {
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
            case ARMOR:
            default:
                return null;
        }
    }
}
