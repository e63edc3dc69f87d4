/*
 * Provides the CompatBase operations for the 1.11 R1 server, reaching CraftBukkit and
 * net.minecraft.server classes directly where Bukkit offers no call. Every chat method first
 * checks whether the viewer is a Player; players get components through Spigot or a raw chat
 * packet, anyone else gets legacy text or the fallback. Attributes other than ARMOR are translated
 * by attributeFor into server attributes and accessed on the entity handle, while ARMOR goes
 * through Bukkit. Rarity colors are resolved through an immutable one-to-one table built once per
 * instance.
 */
package to.hc.common.bukkit.compat;

import com.google.common.base.Preconditions;
import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableBiMap;
import com.google.gson.JsonPrimitive;

import net.md_5.bungee.api.chat.BaseComponent;
import net.minecraft.server.v1_11_R1.AttributeInstance;
import net.minecraft.server.v1_11_R1.EnumChatFormat;
import net.minecraft.server.v1_11_R1.GenericAttributes;
import net.minecraft.server.v1_11_R1.IAttribute;
import net.minecraft.server.v1_11_R1.IChatBaseComponent;
import net.minecraft.server.v1_11_R1.NBTTagCompound;
import net.minecraft.server.v1_11_R1.PacketPlayOutChat;

import org.bukkit.ChatColor;
import org.bukkit.attribute.Attribute;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_11_R1.entity.CraftLivingEntity;
import org.bukkit.craftbukkit.v1_11_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_11_R1.inventory.CraftItemStack;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

import to.hc.common.bukkit.CraftAttribute;
import to.hc.common.bukkit.chat.ChatSendResult;
import to.hc.common.bukkit.chat.json.ComponentSerializer;

public final class Compat_v1_11_R1 extends ModernCompatBase
{
    /**
     * Being a BiMap, the table rejects a duplicated value as well as a duplicated key at build
     * time, so every ChatColor here maps back to exactly one EnumChatFormat. It holds 22 entries:
     * 16 colors, then 6 formatting codes.
     */
    @SuppressWarnings("Guava")
    private final BiMap<EnumChatFormat, ChatColor> minecraftToBukkitColorMap = ImmutableBiMap.<EnumChatFormat, ChatColor>builder()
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
            .put(EnumChatFormat.RESET, ChatColor.RESET).build();

    @Override
    public ChatSendResult sendMessage(CommandSender viewer, BaseComponent component)
    {
        // Non-player senders receive component.toLegacyText(), and the result is COMPONENT either
        // way, so callers cannot tell the two paths apart.
        if (viewer instanceof Player)
        {
            ((Player) viewer).spigot().sendMessage(component);
            return ChatSendResult.COMPONENT;
        }
        viewer.sendMessage(component.toLegacyText()); //Try to prevent human unreadability
        return ChatSendResult.COMPONENT;
    }

    @Override
    public ChatSendResult sendMessage(CommandSender viewer, BaseComponent component, String fallback)
    {
        // With a non-player viewer the component is ignored; the fallback is sent and FALLBACK
        // returned, or FAIL when the fallback is null.
        if (viewer instanceof Player)
        {
            ((Player) viewer).spigot().sendMessage(component);
            return ChatSendResult.COMPONENT;
        }
        else if (fallback == null) //not handled by the API
        {
            return ChatSendResult.FAIL;
        }
        viewer.sendMessage(fallback);
        return ChatSendResult.FALLBACK;
    }

    @Override
    public ChatSendResult sendMessage(CommandSender viewer, BaseComponent[] components)
    {
        // For a non-player each array element is flattened and sent separately, so an array of two
        // components arrives as two messages.
        if (viewer instanceof Player)
        {
            ((Player) viewer).spigot().sendMessage(components);
            return ChatSendResult.COMPONENT;
        }
        for (BaseComponent component : components)
        {
            viewer.sendMessage(component.toLegacyText()); //Try to prevent human unreadability
        }
        return ChatSendResult.COMPONENT;
    }

    @Override
    public ChatSendResult sendMessage(CommandSender viewer, BaseComponent[] components, String fallback)
    {
        if (viewer instanceof Player)
        {
            ((Player) viewer).spigot().sendMessage(components);
            return ChatSendResult.COMPONENT;
        }
        else if (fallback == null) //not handled by the API
        {
            return ChatSendResult.FAIL;
        }
        viewer.sendMessage(fallback);
        return ChatSendResult.FALLBACK;
    }

    @Override
    public ChatSendResult sendMessageAsMinecraft(CommandSender viewer, BaseComponent[] components)
    {
        // Sends a PacketPlayOutChat built from the JSON of all components via ChatSerializer.a,
        // skipping the Spigot API. The cast to CraftPlayer throws ClassCastException for a Player
        // of any other type.
        if (viewer instanceof Player)
        {
            ((CraftPlayer) viewer).getHandle().playerConnection
                    .sendPacket(new PacketPlayOutChat(IChatBaseComponent.ChatSerializer.a(ComponentSerializer.serialize(components)))); //serialize, then parse in Minecraft
            return ChatSendResult.COMPONENT;
        }
        for (BaseComponent component : components)
        {
            viewer.sendMessage(component.toLegacyText()); //Try to prevent human unreadability
        }
        return ChatSendResult.COMPONENT;
    }

    /**
     * A null string becomes the text null through String.valueOf, and JsonPrimitive escapes quotes
     * and backslashes, so input a"b yields {"text": "a\"b"}. The viewer must be a CraftPlayer.
     */
    @Override
    public void sendActionBar(Player viewer, String string)
    {
        //Quote and escape the text so it stays a single JSON string value
        String text = new JsonPrimitive(String.valueOf(string)).toString();
        ((CraftPlayer) viewer).getHandle().playerConnection.sendPacket(
                new PacketPlayOutChat(IChatBaseComponent.ChatSerializer.a("{\"text\": " + text + "}"), (byte) 2)
        );
    }

    @Override
    public void setAttributeValue(LivingEntity livingEntity, CraftAttribute attribute, double value)
    {
        //Assumes the entity is backed by CraftBukkit
        Preconditions.checkNotNull(livingEntity, "entity");
        Preconditions.checkNotNull(attribute, "attribute");
        // Mapping ARMOR yields null, so it is set through the Bukkit attribute API instead.
        if (attribute == CraftAttribute.ARMOR) //not available in this version
        {
            // Only the base value is written, and an entity without an armor attribute is left
            // alone with no error.
            org.bukkit.attribute.AttributeInstance armorAttribute = livingEntity.getAttribute(Attribute.GENERIC_ARMOR);
            if (armorAttribute != null)
            {
                armorAttribute.setBaseValue(value);
            }
            return;
        }
        // checkNotNull runs before getAttributeInstance, so a constant that attributeFor cannot
        // map throws NullPointerException labelled mc attribute; a mapped attribute absent on the
        // entity is skipped.
        @SuppressWarnings("unchecked") AttributeInstance attributeInstance = ((CraftLivingEntity) livingEntity).getHandle()
                .getAttributeInstance(Preconditions.checkNotNull(attributeFor(attribute), "mc attribute")); //May be null
        if (attributeInstance != null)
        {
            attributeInstance.setValue(value);
        }
    }

    @Override
    public double getAttributeValue(LivingEntity livingEntity, CraftAttribute attribute)
    {
        Preconditions.checkNotNull(livingEntity, "entity");
        Preconditions.checkNotNull(attribute, "attribute");
        // The Bukkit value read here includes modifiers, whereas setAttributeValue sets the base,
        // so a set of 5 may read back higher.
        if (attribute == CraftAttribute.ARMOR) //not available in this version
        {
            org.bukkit.attribute.AttributeInstance armorAttribute = livingEntity.getAttribute(Attribute.GENERIC_ARMOR);
            return armorAttribute == null ? 0.0D : armorAttribute.getValue();
        }
        else
        {
            //Assumes the entity is backed by CraftBukkit
            @SuppressWarnings("unchecked") AttributeInstance attributeInstance = ((CraftLivingEntity) livingEntity).getHandle()
                    .getAttributeInstance(Preconditions.checkNotNull(attributeFor(attribute), "mc attribute")); //May be null
            // Returns 0.0 both for a missing attribute and for one whose value is zero.
            return attributeInstance == null ? 0.0D : attributeInstance.getValue();
        }
    }

    @Override
    public <T> ChatColor getMinecraftColorAsBukkit(T color)
    {
        // A key outside the table, such as null or a ChatColor, returns null without throwing.
        return minecraftToBukkitColorMap.get(color);
    }

    @Override
    public ChatColor getItemStackRarityColor(ItemStack item)
    {
        // Looks up the field e of the object that v() returns on the server-side item; an unmapped
        // value gives null.
        return getMinecraftColorAsBukkit(CraftItemStack.asNMSCopy(item).v().e);
    }

    @Override
    public String getItemStackCompoundTagAsString(ItemStack item)
    {
        // A fresh compound is used so the output contains only the fields save writes.
        NBTTagCompound compound = new NBTTagCompound();
        CraftItemStack.asNMSCopy(item).save(compound); //this class operates as an accessor
        return compound.toString();
    }

    /**
     * ARMOR and any future constant fall to default and return null; both callers handle ARMOR
     * first and reject null via checkNotNull, so adding a CraftAttribute constant requires a case
     * here.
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
            default:
                return null;
        }
    }

}
