/*
 * Implements the compat API for an older server build, where every sendMessage overload turns
 * components into legacy text and returns FALLBACK. sendMessageAsMinecraft still sends players a
 * raw JSON chat packet, and sendActionBar sends nothing. Attributes go through attributeFor to the
 * server entity. That lookup has no ARMOR entry, so reading armor gives 0 and setting it throws.
 * Colour and item lookups use a fixed format table and server item stacks.
 */
package to.hc.common.bukkit.compat;

import com.google.common.base.Preconditions;
import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableBiMap;

import net.md_5.bungee.api.chat.BaseComponent;
import net.minecraft.server.v1_7_R4.AttributeInstance;
import net.minecraft.server.v1_7_R4.ChatSerializer;
import net.minecraft.server.v1_7_R4.EnumChatFormat;
import net.minecraft.server.v1_7_R4.GenericAttributes;
import net.minecraft.server.v1_7_R4.IAttribute;
import net.minecraft.server.v1_7_R4.NBTTagCompound;
import net.minecraft.server.v1_7_R4.PacketPlayOutChat;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_7_R4.entity.CraftLivingEntity;
import org.bukkit.craftbukkit.v1_7_R4.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_7_R4.inventory.CraftItemStack;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

import to.hc.common.bukkit.CraftAttribute;
import to.hc.common.bukkit.chat.ChatSendResult;
import to.hc.common.bukkit.chat.json.ComponentSerializer;

public final class Compat_v1_7_R4
extends AncientCompatBase
{

	/**
	 * Twenty-two fixed pairs, the sixteen colours plus six format codes; here RANDOM is the format
	 * that maps to MAGIC.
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
					.put(EnumChatFormat.RANDOM, ChatColor.MAGIC)
					.put(EnumChatFormat.BOLD, ChatColor.BOLD)
					.put(EnumChatFormat.STRIKETHROUGH, ChatColor.STRIKETHROUGH)
					.put(EnumChatFormat.UNDERLINE, ChatColor.UNDERLINE)
					.put(EnumChatFormat.ITALIC, ChatColor.ITALIC)
					.put(EnumChatFormat.RESET, ChatColor.RESET)
					.build();

	@Override
	public ChatSendResult sendMessage(final CommandSender viewer, final BaseComponent component)
	{
		// The component is always turned into legacy text, and FALLBACK is returned for every
		// sender.
		viewer.sendMessage(component.toLegacyText());
		return ChatSendResult.FALLBACK;
	}

	@Override
	public ChatSendResult sendMessage(final CommandSender viewer, final BaseComponent component,
									  final String fallback)
	{
		// The component's legacy text is sent whatever the fallback argument holds, so this
		// overload never returns FAIL.
		viewer.sendMessage(component.toLegacyText());
		return ChatSendResult.FALLBACK;
	}

	@Override
	public ChatSendResult sendMessage(final CommandSender viewer, final BaseComponent[] components)
	{
		// Each component becomes its own legacy message; an empty array sends nothing but still
		// returns FALLBACK.
		for (final BaseComponent component : components)
			viewer.sendMessage(component.toLegacyText());
		return ChatSendResult.FALLBACK;
	}

	@Override
	public ChatSendResult sendMessage(final CommandSender viewer, final BaseComponent[] components,
									  final String fallback)
	{
		// As in the overload above, every component is sent as a separate legacy line regardless
		// of the fallback argument.
		for (final BaseComponent component : components)
			viewer.sendMessage(component.toLegacyText());
		return ChatSendResult.FALLBACK;
	}

	@Override
	public ChatSendResult sendMessageAsMinecraft(final CommandSender viewer,
												 final BaseComponent[] components)
	{
		// Players get the components serialized to JSON, parsed by the server's serializer and
		// sent as a raw chat packet; the cast requires a CraftPlayer. Both branches return
		// FALLBACK.
		if (viewer instanceof Player)
		{
			((CraftPlayer) viewer).getHandle().playerConnection.sendPacket(
					(new PacketPlayOutChat(
							(ChatSerializer.a(ComponentSerializer.serialize(components))))));
			return ChatSendResult.FALLBACK;
		}
		else
		{
			for (final BaseComponent component : components)
				viewer.sendMessage(component.toLegacyText());
			return ChatSendResult.FALLBACK;
		}
	}

	@Override
	public void sendActionBar(final Player viewer, final String string)
	{
		// No action bars for you.
	}

	@Override
	public void setAttributeValue(final LivingEntity entity, final CraftAttribute attribute, final double value)
	{
		// ARMOR has no mapping in attributeFor, so setting it throws a NullPointerException with
		// the message mc attribute.
		Preconditions.checkNotNull(entity, "entity");
		Preconditions.checkNotNull(attribute, "attribute");

		final AttributeInstance attributeInstance =
				((CraftLivingEntity) entity).getHandle()
						.getAttributeInstance(Preconditions.checkNotNull(attributeFor(attribute), "mc attribute"));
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
			// A missing attribute instance also reads as 0, so a 0 result cannot be told apart
			// from a real zero value.
			return attributeInstance != null ? attributeInstance.getValue() : 0d;
		}
	}

	@Override
	public <T> ChatColor getMinecraftColorAsBukkit(final T color)
	{
		// Null, or any value that is not a mapped format, yields null.
		return minecraftToBukkitColorMap.get(color);
	}

	@Override
	public ChatColor getItemStackRarityColor(final ItemStack stack)
	{
		// The stack is converted to a server stack and the value reached through it is mapped by
		// the colour table; unmapped values give null.
		return getMinecraftColorAsBukkit(CraftItemStack.asNMSCopy(stack).w().e);
	}

	@Override
	public String getItemStackCompoundTagAsString(final ItemStack stack)
	{
		// save writes the server stack into the empty compound, and toString returns it as text.
		final NBTTagCompound compound = new NBTTagCompound();
		CraftItemStack.asNMSCopy(stack).save(compound);
		return compound.toString();
	}

	private static IAttribute attributeFor(final CraftAttribute attribute)
	{
		// Five constants are mapped; ARMOR and any other constant return null, which both callers
		// reject with checkNotNull.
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
