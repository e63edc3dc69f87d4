/*
 * Connects chat, action-bar, attribute and item-stack calls to the v1_15_R1 server and CraftBukkit
 * classes. The sendMessage overloads send components to players via spigot(). Other senders get
 * the components flattened to legacy text, or a fallback string if one is given, and the chosen
 * path comes back as a ChatSendResult. sendMessageAsMinecraft and sendActionBar build a
 * PacketPlayOutChat and put it on the player's connection directly. Attribute changes go through
 * attributeFor, and rarity colours are read from the instance colour map.
 */
package to.hc.common.bukkit.compat;

import com.google.common.base.Preconditions;
import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableBiMap;
import com.google.gson.JsonPrimitive;

import net.md_5.bungee.api.chat.BaseComponent;
import net.minecraft.server.v1_15_R1.AttributeInstance;
import net.minecraft.server.v1_15_R1.ChatMessageType;
import net.minecraft.server.v1_15_R1.EnumChatFormat;
import net.minecraft.server.v1_15_R1.GenericAttributes;
import net.minecraft.server.v1_15_R1.IAttribute;
import net.minecraft.server.v1_15_R1.IChatBaseComponent;
import net.minecraft.server.v1_15_R1.NBTTagCompound;
import net.minecraft.server.v1_15_R1.PacketPlayOutChat;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftLivingEntity;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_15_R1.inventory.CraftItemStack;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

import to.hc.common.bukkit.CraftAttribute;
import to.hc.common.bukkit.chat.ChatSendResult;
import to.hc.common.bukkit.chat.json.ComponentSerializer;

public final class Compat_v1_15_R1 extends ModernCompatBase
{

	private final BiMap< EnumChatFormat, ChatColor > minecraftToBukkitColorMap = ImmutableBiMap.< EnumChatFormat, ChatColor >builder()
			.put( EnumChatFormat.BLACK, ChatColor.BLACK )
			.put( EnumChatFormat.DARK_BLUE, ChatColor.DARK_BLUE )
			.put( EnumChatFormat.DARK_GREEN, ChatColor.DARK_GREEN )
			.put( EnumChatFormat.DARK_AQUA, ChatColor.DARK_AQUA )
			.put( EnumChatFormat.DARK_RED, ChatColor.DARK_RED )
			.put( EnumChatFormat.DARK_PURPLE, ChatColor.DARK_PURPLE )
			.put( EnumChatFormat.GOLD, ChatColor.GOLD )
			.put( EnumChatFormat.GRAY, ChatColor.GRAY )
			.put( EnumChatFormat.DARK_GRAY, ChatColor.DARK_GRAY )
			.put( EnumChatFormat.BLUE, ChatColor.BLUE )
			.put( EnumChatFormat.GREEN, ChatColor.GREEN )
			.put( EnumChatFormat.AQUA, ChatColor.AQUA )
			.put( EnumChatFormat.RED, ChatColor.RED )
			.put( EnumChatFormat.LIGHT_PURPLE, ChatColor.LIGHT_PURPLE )
			.put( EnumChatFormat.YELLOW, ChatColor.YELLOW )
			.put( EnumChatFormat.WHITE, ChatColor.WHITE )
			.put( EnumChatFormat.OBFUSCATED, ChatColor.MAGIC )
			.put( EnumChatFormat.BOLD, ChatColor.BOLD )
			.put( EnumChatFormat.STRIKETHROUGH, ChatColor.STRIKETHROUGH )
			.put( EnumChatFormat.UNDERLINE, ChatColor.UNDERLINE )
			.put( EnumChatFormat.ITALIC, ChatColor.ITALIC )
			.put( EnumChatFormat.RESET, ChatColor.RESET ).build();

	/**
	 * A player sees the rich component, while the console or any other non-player sender sees its
	 * legacy text; both branches return COMPONENT.
	 */
	@Override
	public ChatSendResult sendMessage ( final CommandSender viewer, final BaseComponent component )
	{
		if ( viewer instanceof Player )
		{
			( ( Player ) viewer ).spigot().sendMessage( component );
			return ChatSendResult.COMPONENT;
		}

		viewer.sendMessage( component.toLegacyText() );
		return ChatSendResult.COMPONENT;
	}

	@Override
	public ChatSendResult sendMessage ( final CommandSender viewer, final BaseComponent component, final String fallback )
	{
		if ( viewer instanceof Player )
		{
			( ( Player ) viewer ).spigot().sendMessage( component );
			return ChatSendResult.COMPONENT;
		}

		// For a non-player with a null fallback, nothing is sent, and the caller can tell only
		// from the FAIL result.
		if ( fallback == null )
		{
			return ChatSendResult.FAIL;
		}

		viewer.sendMessage( fallback );
		return ChatSendResult.FALLBACK;
	}

	@Override
	public ChatSendResult sendMessage ( final CommandSender viewer, final BaseComponent[] components )
	{
		if ( viewer instanceof Player )
		{
			( ( Player ) viewer ).spigot().sendMessage( components );
			return ChatSendResult.COMPONENT;
		}

		// Every component becomes a separate legacy message, so a four-part array reaches the
		// console as four lines; an empty array sends nothing yet reports COMPONENT.
		for ( final BaseComponent component : components )
		{
			viewer.sendMessage( component.toLegacyText() );
		}

		return ChatSendResult.COMPONENT;
	}

	@Override
	public ChatSendResult sendMessage ( final CommandSender viewer, final BaseComponent[] components, final String fallback )
	{
		if ( viewer instanceof Player )
		{
			( ( Player ) viewer ).spigot().sendMessage( components );
			return ChatSendResult.COMPONENT;
		}

		if ( fallback == null )
		{
			return ChatSendResult.FAIL;
		}

		viewer.sendMessage( fallback );
		return ChatSendResult.FALLBACK;
	}

	@Override
	public ChatSendResult sendMessageAsMinecraft ( final CommandSender viewer, final BaseComponent[] components )
	{
		// The cast expects CraftBukkit's player class. The JSON built by ComponentSerializer
		// passes through ChatSerializer.a into a chat packet that skips spigot() entirely.
		if ( viewer instanceof Player )
		{
			( ( CraftPlayer ) viewer ).getHandle().playerConnection.sendPacket( new PacketPlayOutChat( IChatBaseComponent.ChatSerializer.a( ComponentSerializer.serialize( components ) ) ) );
			return ChatSendResult.COMPONENT;
		}

		for ( final BaseComponent component : components )
		{
			viewer.sendMessage( component.toLegacyText() );
		}

		return ChatSendResult.COMPONENT;
	}

	/**
	 * Sending with GAME_INFO shows the text in the action bar, not chat; String.valueOf makes a
	 * null argument appear as null.
	 */
	@Override
	public void sendActionBar ( final Player viewer, final String string )
	{
		// the text is JSON-escaped so quotes or backslashes cannot alter the component
		( (CraftPlayer) viewer ).getHandle().playerConnection.sendPacket( new PacketPlayOutChat( IChatBaseComponent.ChatSerializer.a( "{\"text\": " + new JsonPrimitive( String.valueOf( string ) ) + "}" ), ChatMessageType.GAME_INFO ) );
	}

	@Override
	public void setAttributeValue ( final LivingEntity entity, final CraftAttribute attribute, final double value )
	{
		Preconditions.checkNotNull( entity, "entity" );
		Preconditions.checkNotNull( attribute, "attribute" );

		// An uncovered CraftAttribute leaves attributeFor returning null, and checkNotNull then
		// throws a NullPointerException with the message mc attribute before the entity changes.
		final AttributeInstance attributeInstance = ( (CraftLivingEntity) entity ).getHandle().getAttributeInstance( Preconditions.checkNotNull( attributeFor( attribute ), "mc attribute" ) );

		// An entity lacking this attribute returns null here, so the requested value is silently
		// skipped.
		if ( attributeInstance != null )
		{
			attributeInstance.setValue( value );
		}
	}


	/**
	 * Accepts a value of any type for lookup; a value that is not one of the 22 keys gives null.
	 */
	private < T > ChatColor getMinecraftColorAsBukkit ( final T color )
	{
		return this.minecraftToBukkitColorMap.get( color );
	}

	@Override
	public ChatColor getItemStackRarityColor ( final ItemStack stack )
	{
		// Uses field e of the object returned by v() on the stack's server form as the colour-map
		// key, returning null when no entry matches.
		return getMinecraftColorAsBukkit( CraftItemStack.asNMSCopy( stack ).v().e );
	}

	@Override
	public String getItemStackCompoundTagAsString ( final ItemStack stack )
	{
		// save writes the stack's server form into this fresh compound, and its toString output is
		// the result.
		final NBTTagCompound compound = new NBTTagCompound();
		CraftItemStack.asNMSCopy( stack ).save( compound );
		return compound.toString();
	}

	/**
	 * Handles five CraftAttribute constants and returns null for the rest, which setAttributeValue
	 * turns into a NullPointerException.
	 */
	private static IAttribute attributeFor ( final CraftAttribute attribute )
	{
		switch ( attribute )
		{
			case MAX_HEALTH:
				return GenericAttributes.MAX_HEALTH;
			case FOLLOW_RANGE:
				return GenericAttributes.FOLLOW_RANGE;
			case KNOCKBACK_RESISTANCE:
				return GenericAttributes.KNOCKBACK_RESISTANCE;
			case MOVEMENT_SPEED:
				return GenericAttributes.MOVEMENT_SPEED;
			case ATTACK_DAMAGE:
				return GenericAttributes.ATTACK_DAMAGE;
		}

		return null;
	}

}
