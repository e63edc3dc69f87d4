/*
 * Adapts chat delivery, entity attributes, chat color translation and item stack inspection to the
 * v1_8_R3 server internals. Bukkit objects are cast to their CraftBukkit types to reach the
 * underlying server objects. Each message method branches on whether the viewer is a Player:
 * players receive components, and other senders get legacy text or a fallback string. A
 * ChatSendResult reports which path was taken. Attribute calls translate a CraftAttribute through
 * attributeFor before touching the entity's attribute instance. The per-instance color BiMap
 * serves both getMinecraftColorAsBukkit and the item rarity lookup.
 */
package to.hc.common.bukkit.compat;

import com.google.common.base.Preconditions;
import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableBiMap;
import com.google.gson.JsonPrimitive;

import net.md_5.bungee.api.chat.BaseComponent;
import net.minecraft.server.v1_8_R3.AttributeInstance;
import net.minecraft.server.v1_8_R3.EnumChatFormat;
import net.minecraft.server.v1_8_R3.GenericAttributes;
import net.minecraft.server.v1_8_R3.IAttribute;
import net.minecraft.server.v1_8_R3.IChatBaseComponent;
import net.minecraft.server.v1_8_R3.NBTTagCompound;
import net.minecraft.server.v1_8_R3.PacketPlayOutChat;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftLivingEntity;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemStack;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

import to.hc.common.bukkit.CraftAttribute;
import to.hc.common.bukkit.chat.ChatSendResult;
import to.hc.common.bukkit.chat.json.ComponentSerializer;

/**
 * The overrides cast their arguments to v1_8_R3 CraftBukkit classes, so a ClassCastException
 * results if the running server supplies other implementations.
 */
public final class Compat_v1_8_R3 extends ModernCompatBase {
  // <editor-fold desc="Message Sending" defaultstate="collapsed">
  @Override
  public ChatSendResult sendMessage(CommandSender viewer, BaseComponent component) {
    if (viewer instanceof Player) {
      ((Player) viewer).spigot().sendMessage(component);
      return ChatSendResult.COMPONENT;
    } else {
      // A non-player sender gets the component flattened to legacy text, and the result still
      // reports COMPONENT rather than FALLBACK.
      viewer.sendMessage(component.toLegacyText());
      return ChatSendResult.COMPONENT;
    }
  }

  @Override
  public ChatSendResult sendMessage(CommandSender viewer, BaseComponent component, String fallback) {
    if (viewer instanceof Player) {
      ((Player) viewer).spigot().sendMessage(component);
      return ChatSendResult.COMPONENT;
    } else {
      // With no fallback a non-player receives nothing and the caller gets FAIL; a Player is
      // served the component whatever the fallback is.
      if (fallback == null) {
        return ChatSendResult.FAIL;
      } else {
        viewer.sendMessage(fallback);
        return ChatSendResult.FALLBACK;
      }
    }
  }

  @Override
  public ChatSendResult sendMessage(CommandSender viewer, BaseComponent[] components) {
    if (viewer instanceof Player) {
      ((Player) viewer).spigot().sendMessage(components);
      return ChatSendResult.COMPONENT;
    } else {
      // Each component becomes its own sendMessage call, so components ["Hi ", "there"] reach a
      // non-player as two separate messages, while a Player gets the whole array as one message.
      for (BaseComponent component : components) {
        viewer.sendMessage(component.toLegacyText());
      }
      return ChatSendResult.COMPONENT;
    }
  }

  @Override
  public ChatSendResult sendMessage(CommandSender viewer, BaseComponent[] components, String fallback) {
    if (viewer instanceof Player) {
      ((Player) viewer).spigot().sendMessage(components);
      return ChatSendResult.COMPONENT;
    } else {
      // As in the single-component form, a null fallback yields FAIL with nothing sent.
      if (fallback == null) {
        return ChatSendResult.FAIL;
      } else {
        viewer.sendMessage(fallback);
        return ChatSendResult.FALLBACK;
      }
    }
  }

  @Override
  public ChatSendResult sendMessageAsMinecraft(CommandSender viewer, BaseComponent[] components) {
    // Bypasses the Spigot chat API. ComponentSerializer turns the components into JSON, the
    // server's ChatSerializer parses it back, and the chat packet is written straight to the
    // player's connection.
    if (viewer instanceof Player) {
      ((CraftPlayer) viewer).getHandle().playerConnection.sendPacket(
          new PacketPlayOutChat(IChatBaseComponent.ChatSerializer.a(ComponentSerializer.serialize(components))));
      return ChatSendResult.COMPONENT;
    } else {
      for (BaseComponent component : components) {
        viewer.sendMessage(component.toLegacyText());
      }
      return ChatSendResult.COMPONENT;
    }
  }

  /**
   * Position byte 2 puts the text in the action bar instead of the chat log. For example, say "hi"
   * is sent as {"text": "say \"hi\""}, and a null string is sent as the text null by
   * String.valueOf.
   */
  @Override
  public void sendActionBar(Player viewer, String string) {
    // The text is JSON-escaped so quotes and backslashes cannot break the component
    ((CraftPlayer) viewer).getHandle().playerConnection.sendPacket(
        new PacketPlayOutChat(IChatBaseComponent.ChatSerializer.a("{\"text\": " + new JsonPrimitive(String.valueOf(string)) + "}"), (byte) 2));
  }
  // </editor-fold>

  // <editor-fold desc="Attribute Munging" defaultstate="collapsed">
  @Override
  public void setAttributeValue(LivingEntity entity, CraftAttribute attribute, double value) {
    Preconditions.checkNotNull(entity, "entity");
    Preconditions.checkNotNull(attribute, "attribute");

    // attributeFor yields null for unmapped attributes such as ARMOR, so checkNotNull throws a
    // NullPointerException with message mc attribute before the entity is touched.
    final AttributeInstance attributeInstance = ((CraftLivingEntity) entity).getHandle().getAttributeInstance(
        Preconditions.checkNotNull(attributeFor(attribute), "mc attribute"));
    // An entity that lacks this attribute has no instance, and the write is then skipped silently.
    if (attributeInstance != null) {
      attributeInstance.setValue(value);
    }
  }

  @Override
  public double getAttributeValue(LivingEntity entity, CraftAttribute attribute) {
    Preconditions.checkNotNull(entity, "entity");
    Preconditions.checkNotNull(attribute, "attribute");

    // ARMOR has no mapping in attributeFor, so it is answered with 0.0 here, ahead of the lookup
    // that would otherwise throw.
    if (attribute == CraftAttribute.ARMOR) {
      return 0.0;
    }

    final AttributeInstance attributeInstance = ((CraftLivingEntity) entity).getHandle().getAttributeInstance(
        Preconditions.checkNotNull(attributeFor(attribute), "mc attribute"));
    // A missing instance reads as 0.0, indistinguishable from a real zero value.
    return attributeInstance != null ? attributeInstance.getValue() : 0.0;
  }

  /**
   * Only five CraftAttribute constants are mapped; every other constant, ARMOR included, falls out
   * of the switch to null.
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
  // </editor-fold>

  // <editor-fold desc="Minecraft Reflection" defaultstate="collapsed">
  @Override
  public <T> ChatColor getMinecraftColorAsBukkit(T color) {
    // BiMap.get accepts any Object, so a value outside the 22 mapped formats returns null instead
    // of throwing.
    return minecraftToBukkitColorMap.get(color);
  }

  /**
   * Although it is declared below the method, the field is assigned by the instance initializer
   * during construction, before any method can run.
   */
  private final BiMap<EnumChatFormat, ChatColor> minecraftToBukkitColorMap;

  {
    minecraftToBukkitColorMap = ImmutableBiMap.<EnumChatFormat, ChatColor>builder()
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
  }
  // </editor-fold>

  // <editor-fold desc="Item Stack" defaultstate="collapsed">
  @Override
  public ChatColor getItemStackRarityColor(ItemStack stack) {
    // The stack is converted to a server-side copy, and the value reached through u().e is
    // translated by the color map; a value missing from the map yields null.
    return getMinecraftColorAsBukkit(CraftItemStack.asNMSCopy(stack).u().e);
  }

  @Override
  public String getItemStackCompoundTagAsString(ItemStack stack) {
    // asNMSCopy works on a copy, so saving it into a fresh compound serializes the stack without
    // altering the Bukkit stack, and toString gives the compound's text form.
    final NBTTagCompound compound = new NBTTagCompound();
    CraftItemStack.asNMSCopy(stack).save(compound);
    return compound.toString();
  }
  // </editor-fold>
}
