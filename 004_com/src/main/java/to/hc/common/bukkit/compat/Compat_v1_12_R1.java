/*
 * Adapts the shared compat API to one server build by combining the Spigot chat API, raw chat
 * packets and server entity and item internals. Chat methods deliver a component to players and
 * turn it into legacy text, or a caller's fallback string, for other senders; each returns a
 * ChatSendResult describing the path taken. Attribute methods send ARMOR through the Bukkit
 * attribute API and every other CraftAttribute through attributeFor to the server entity. The
 * colour table is built once per instance and never changes afterwards.
 */
package to.hc.common.bukkit.compat;

import com.google.common.base.Preconditions;
import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableBiMap;

import net.md_5.bungee.api.chat.BaseComponent;
import net.minecraft.server.v1_12_R1.AttributeInstance;
import net.minecraft.server.v1_12_R1.ChatMessageType;
import net.minecraft.server.v1_12_R1.EnumChatFormat;
import net.minecraft.server.v1_12_R1.GenericAttributes;
import net.minecraft.server.v1_12_R1.IAttribute;
import net.minecraft.server.v1_12_R1.IChatBaseComponent;
import net.minecraft.server.v1_12_R1.NBTTagCompound;
import net.minecraft.server.v1_12_R1.PacketPlayOutChat;

import org.bukkit.ChatColor;
import org.bukkit.attribute.Attribute;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftLivingEntity;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_12_R1.inventory.CraftItemStack;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

import to.hc.common.bukkit.CraftAttribute;
import to.hc.common.bukkit.chat.ChatSendResult;
import to.hc.common.bukkit.chat.json.ComponentSerializer;

public final class Compat_v1_12_R1
extends ModernCompatBase
{

	/**
	 * Twenty-two fixed pairs, the sixteen colours plus six format codes, are kept one-to-one; a
	 * format not listed reads back as null in getMinecraftColorAsBukkit.
	 */
	private final BiMap<EnumChatFormat, ChatColor> minecraftToBukkitColorMap =
			ImmutableBiMap.<EnumChatFormat, ChatColor> builder()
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

	// A preference for components w/ legacy fallback.
	@Override
	public ChatSendResult sendMessage(final CommandSender viewer, final BaseComponent component)
	{
		// Players get the component through the Spigot chat API; any other sender, such as the
		// console, gets its legacy text, and both paths report COMPONENT.
		if (viewer instanceof Player)
		{
			((Player) viewer).spigot().sendMessage(component);
			return ChatSendResult.COMPONENT;
		}
		else
		{
			viewer.sendMessage(component.toLegacyText());
			return ChatSendResult.COMPONENT;
		}
	}

	@Override
	public ChatSendResult sendMessage(final CommandSender viewer, final BaseComponent component,
									  final String fallback)
	{
		if (viewer instanceof Player)
		{
			((Player) viewer).spigot().sendMessage(component);
			return ChatSendResult.COMPONENT;
		}
		else
		{
			// A non-player gets the caller's fallback string instead of the component; with a null
			// fallback nothing is sent and FAIL is returned.
			if (fallback == null) return ChatSendResult.FAIL;
			viewer.sendMessage(fallback);
			return ChatSendResult.FALLBACK;
		}
	}

	@Override
	public ChatSendResult sendMessage(final CommandSender viewer, final BaseComponent[] components)
	{
		if (viewer instanceof Player)
		{
			((Player) viewer).spigot().sendMessage(components);
			return ChatSendResult.COMPONENT;
		}
		else
		{
			// Each component goes out as its own legacy message, so a two-element array reaches a
			// non-player as two separate lines.
			for (final BaseComponent component : components)
				viewer.sendMessage(component.toLegacyText());
			return ChatSendResult.COMPONENT;
		}
	}

	@Override
	public ChatSendResult sendMessage(final CommandSender viewer, final BaseComponent[] components,
									  final String fallback)
	{
		if (viewer instanceof Player)
		{
			((Player) viewer).spigot().sendMessage(components);
			return ChatSendResult.COMPONENT;
		}
		else
		{
			// As in the single-component overload, a null fallback means nothing is sent to a
			// non-player.
			if (fallback == null) return ChatSendResult.FAIL;
			viewer.sendMessage(fallback);
			return ChatSendResult.FALLBACK;
		}
	}

	@Override
	public ChatSendResult sendMessageAsMinecraft(final CommandSender viewer,
												 final BaseComponent[] components)
	{
		// The components are serialized to JSON by ComponentSerializer, parsed by the server's
		// serializer and sent as a raw chat packet on the player's connection; the cast requires
		// the Player to be a CraftPlayer.
		if (viewer instanceof Player)
		{
			((CraftPlayer) viewer).getHandle().playerConnection.sendPacket(new PacketPlayOutChat(
						(IChatBaseComponent.ChatSerializer.a(ComponentSerializer.serialize(components)))));
			return ChatSendResult.COMPONENT;
		}
		else
		{
			for (final BaseComponent component : components)
				viewer.sendMessage(component.toLegacyText());
			return ChatSendResult.COMPONENT;
		}
	}

	/**
	 * Wraps the escaped text in a one-field JSON object and sends it as a GAME_INFO chat packet.
	 */
	@Override
	public void sendActionBar(final Player viewer, final String string)
	{
		((CraftPlayer) viewer).getHandle().playerConnection.sendPacket(
				(new PacketPlayOutChat(
						IChatBaseComponent.ChatSerializer.a("{\"text\": \"" + escapeJson(string) + "\"}"),
						ChatMessageType.GAME_INFO)));
	}

	// Escapes backslashes and quotes so the text stays inside the JSON string literal.
	private static String escapeJson(final String text)
	{
		// Null input comes back as null instead of throwing.
		if (text == null) return null;
		// Backslashes must be doubled before quotes are escaped, or the backslashes added for
		// quotes would be doubled too; for example a\b"c becomes a\\b\"c.
		return text.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	@Override
	public void setAttributeValue(final LivingEntity entity, final CraftAttribute attribute, final double value)
	{
		Preconditions.checkNotNull(entity, "entity");
		Preconditions.checkNotNull(attribute, "attribute");

		// Armor is written through the Bukkit attribute API, matching getAttributeValue.
		if (attribute == CraftAttribute.ARMOR)
		{
			final org.bukkit.attribute.AttributeInstance armorAttribute =
					entity.getAttribute(Attribute.GENERIC_ARMOR);
			// An entity with no armor attribute is left unchanged instead of causing an error.
			if (armorAttribute != null) armorAttribute.setBaseValue(value);
			return;
		}

		// attributeFor returns null for any constant it does not list, and checkNotNull turns that
		// into a NullPointerException with the message mc attribute.
		final AttributeInstance attributeInstance =
				((CraftLivingEntity) entity).getHandle()
						.getAttributeInstance(Preconditions.checkNotNull(attributeFor(attribute), "mc attribute"));
		// An entity that lacks this attribute is skipped without an error.
		if (attributeInstance != null) attributeInstance.setValue(value);
	}

	@Override
	public double getAttributeValue(final LivingEntity entity, final CraftAttribute attribute)
	{
		Preconditions.checkNotNull(entity, "entity");
		Preconditions.checkNotNull(attribute, "attribute");

		// Armor is read through Bukkit, like the setter; a missing attribute instance reads as 0
		// in both branches.
		if (attribute == CraftAttribute.ARMOR)
		{
			final org.bukkit.attribute.AttributeInstance armorAttribute =
					entity.getAttribute(Attribute.GENERIC_ARMOR);
			return armorAttribute != null ? armorAttribute.getValue() : 0d;
		}
		else
		{
			final AttributeInstance attributeInstance =
					((CraftLivingEntity) entity).getHandle()
							.getAttributeInstance(Preconditions.checkNotNull(attributeFor(attribute), "mc attribute"));
			return attributeInstance != null ? attributeInstance.getValue() : 0d;
		}
	}

	@Override
	public <T> ChatColor getMinecraftColorAsBukkit(final T color)
	{
		// BiMap.get accepts any object, so null or a value that is not a mapped format yields null
		// rather than an exception.
		return minecraftToBukkitColorMap.get(color);
	}

	@Override
	public ChatColor getItemStackRarityColor(final ItemStack stack)
	{
		// The stack is converted to a server stack and the value reached through it is mapped by
		// getMinecraftColorAsBukkit, so the result is null whenever that value is not in the
		// table.
		return getMinecraftColorAsBukkit(CraftItemStack.asNMSCopy(stack).v().e);
	}

	@Override
	public String getItemStackCompoundTagAsString(final ItemStack stack)
	{
		// save fills the empty compound from the server stack, and toString renders the compound
		// as text.
		final NBTTagCompound compound = new NBTTagCompound();
		CraftItemStack.asNMSCopy(stack).save(compound);
		return compound.toString();
	}

	private static IAttribute attributeFor(final CraftAttribute attribute)
	{
		// Five constants are mapped; the two callers branch off ARMOR before reaching here, and
		// any other unlisted constant returns null.
		switch (attribute)
		{
			case MAX_HEALTH:            return GenericAttributes.maxHealth;
			case FOLLOW_RANGE:          return GenericAttributes.FOLLOW_RANGE;
			case KNOCKBACK_RESISTANCE:  return GenericAttributes.c;
			case MOVEMENT_SPEED:        return GenericAttributes.MOVEMENT_SPEED;
			case ATTACK_DAMAGE:         return GenericAttributes.ATTACK_DAMAGE;
			default:                    return null;
		}
	}

}
