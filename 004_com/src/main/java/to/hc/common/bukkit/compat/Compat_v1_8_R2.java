/*
 * Adapts the shared compat API to one server build through the Spigot chat API, raw chat packets
 * and server entity and item internals. Players receive components directly. Other senders get
 * legacy text or the caller's fallback, and each call returns a ChatSendResult naming the path
 * taken. Attributes are read and written on the server entity through attributeFor, which has no
 * ARMOR entry, so reading armor gives 0 and setting it throws. Colour and item lookups use a fixed
 * format table and server item stacks.
 */
package to.hc.common.bukkit.compat;

import com.google.common.base.Preconditions;
import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableBiMap;

import net.md_5.bungee.api.chat.BaseComponent;
import net.minecraft.server.v1_8_R2.AttributeInstance;
import net.minecraft.server.v1_8_R2.EnumChatFormat;
import net.minecraft.server.v1_8_R2.GenericAttributes;
import net.minecraft.server.v1_8_R2.IAttribute;
import net.minecraft.server.v1_8_R2.IChatBaseComponent;
import net.minecraft.server.v1_8_R2.NBTTagCompound;
import net.minecraft.server.v1_8_R2.PacketPlayOutChat;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_8_R2.entity.CraftLivingEntity;
import org.bukkit.craftbukkit.v1_8_R2.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_8_R2.inventory.CraftItemStack;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

import to.hc.common.bukkit.CraftAttribute;
import to.hc.common.bukkit.chat.ChatSendResult;
import to.hc.common.bukkit.chat.json.ComponentSerializer;

public final class Compat_v1_8_R2
extends ModernCompatBase
{

	/**
	 * Twenty-two fixed pairs, the sixteen colours plus six format codes, kept one-to-one; an
	 * unlisted format maps to null.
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
		// Players get the component through the Spigot chat API; other senders, such as the
		// console, get its legacy text, and both paths report COMPONENT.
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
			// A non-player gets the fallback string instead of the component; a null fallback
			// sends nothing and returns FAIL.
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
			// Each component becomes a separate legacy message, so a two-element array reaches a
			// non-player as two lines.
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
			// A null fallback leaves a non-player without any message and returns FAIL.
			if (fallback == null) return ChatSendResult.FAIL;
			viewer.sendMessage(fallback);
			return ChatSendResult.FALLBACK;
		}
	}

	@Override
	public ChatSendResult sendMessageAsMinecraft(final CommandSender viewer,
												 final BaseComponent[] components)
	{
		// The components are serialized to JSON, parsed by the server's serializer and sent as a
		// raw chat packet on the connection; the cast requires a CraftPlayer.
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
	 * Wraps the escaped text in a one-field JSON object and sends it in a chat packet, with the
	 * message type given as a byte instead of an enum.
	 */
	@Override
	public void sendActionBar(final Player viewer, final String string)
	{
		((CraftPlayer) viewer).getHandle().playerConnection.sendPacket((new PacketPlayOutChat(
				IChatBaseComponent.ChatSerializer.a("{\"text\": \"" + escapeJson(string) + "\"}"),
				(byte) 2)));
	}

	// Escapes backslashes and quotes so the text stays inside the JSON string literal.
	private static String escapeJson(final String text)
	{
		// Null input comes back as null instead of throwing.
		if (text == null) return null;
		// Backslashes are doubled before quotes are escaped so the quote escapes are not doubled
		// again; for example a\b"c becomes a\\b\"c.
		return text.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	@Override
	public void setAttributeValue(final LivingEntity entity, final CraftAttribute attribute, final double value)
	{
		Preconditions.checkNotNull(entity, "entity");
		Preconditions.checkNotNull(attribute, "attribute");

		// ARMOR, or any constant attributeFor does not list, fails here with a
		// NullPointerException carrying the message mc attribute.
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

		// Armor returns 0 before attributeFor is reached, because that lookup would throw for it.
		if (attribute == CraftAttribute.ARMOR)
		{
			// Armor... isn't here '-'
			return 0d;
		}
		else
		{
			final AttributeInstance attributeInstance =
					((CraftLivingEntity) entity).getHandle()
							.getAttributeInstance(Preconditions.checkNotNull(attributeFor(attribute), "mc attribute"));
			// A missing attribute instance also reads as 0, the same result as a real zero value.
			return attributeInstance != null ? attributeInstance.getValue() : 0d;
		}
	}

	@Override
	public <T> ChatColor getMinecraftColorAsBukkit(final T color)
	{
		// BiMap.get takes any object, so null or an unmapped value returns null.
		return minecraftToBukkitColorMap.get(color);
	}

	@Override
	public ChatColor getItemStackRarityColor(final ItemStack stack)
	{
		// The stack is converted to a server stack and the value reached through it is mapped by
		// the colour table; an unmapped value gives null.
		return getMinecraftColorAsBukkit(CraftItemStack.asNMSCopy(stack).u().e);
	}

	@Override
	public String getItemStackCompoundTagAsString(final ItemStack stack)
	{
		// save writes the server stack into the empty compound, and toString returns that compound
		// as text.
		final NBTTagCompound compound = new NBTTagCompound();
		CraftItemStack.asNMSCopy(stack).save(compound);
		return compound.toString();
	}

	private static IAttribute attributeFor(final CraftAttribute attribute)
	{
		// Five constants are mapped; anything else returns null for the callers' checkNotNull to
		// reject.
		switch (attribute)
		{
			case MAX_HEALTH: return GenericAttributes.maxHealth;
			case FOLLOW_RANGE: return GenericAttributes.b;
			case KNOCKBACK_RESISTANCE: return GenericAttributes.c;
			case MOVEMENT_SPEED: return GenericAttributes.d;
			case ATTACK_DAMAGE: return GenericAttributes.e;
			default: return null;
		}
	}

}
