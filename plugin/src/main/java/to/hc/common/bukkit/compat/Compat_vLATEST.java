/*
 * Sends chat, action bar and title-free text through the Spigot and bungee chat API, and maps
 * item, attribute and color queries onto plain Bukkit calls. Each sendMessage overload checks
 * whether the viewer is a Player. Players get real components through spigot(). Other senders get
 * legacy text or a caller-supplied fallback, and the returned ChatSendResult reports which path
 * ran. setAttributeValue relies on attributeFor to translate CraftAttribute, and hover events are
 * delegated to ItemAdapter.
 */
package to.hc.common.bukkit.compat;

import com.google.common.base.Preconditions;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Content;

import org.bukkit.ChatColor;
import org.bukkit.attribute.Attribute;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

import to.hc.common.bukkit.CraftAttribute;
import to.hc.common.bukkit.chat.ChatSendResult;

@SuppressWarnings("UnstableApiUsage")
public final class Compat_vLATEST extends ModernCompatBase {
  /**
   * A non-player gets the component flattened to legacy text by toLegacyText, yet COMPONENT is
   * returned in both branches, so the result does not reveal which path ran.
   */
  @Override
  public ChatSendResult sendMessage(CommandSender viewer, BaseComponent component) {
    if (viewer instanceof Player) {
      ((Player) viewer).spigot().sendMessage(component);
      return ChatSendResult.COMPONENT;
    } else {
      viewer.sendMessage(component.toLegacyText());
      return ChatSendResult.COMPONENT;
    }
  }

  /**
   * Unlike the overload without a fallback, a non-player never gets a legacy conversion: it gets
   * the fallback string exactly as given, or nothing and FAIL when the fallback is null.
   */
  @Override
  public ChatSendResult sendMessage(CommandSender viewer, BaseComponent component, String fallback) {
    if (viewer instanceof Player) {
      ((Player) viewer).spigot().sendMessage(component);
      return ChatSendResult.COMPONENT;
    } else if (fallback == null) {
      return ChatSendResult.FAIL;
    } else {
      viewer.sendMessage(fallback);
      return ChatSendResult.FALLBACK;
    }
  }

  /**
   * For a non-player each array element is sent by its own sendMessage call, so an array of three
   * pieces becomes three separate sends rather than one joined line.
   */
  @Override
  public ChatSendResult sendMessage(CommandSender viewer, BaseComponent[] components) {
    if (viewer instanceof Player) {
      ((Player) viewer).spigot().sendMessage(components);
      return ChatSendResult.COMPONENT;
    } else {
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
    } else if (fallback == null) {
      return ChatSendResult.FAIL;
    } else {
      viewer.sendMessage(fallback);
      return ChatSendResult.FALLBACK;
    }
  }

  /**
   * Players receive the components in the CHAT position, the one used for ordinary chat;
   * non-players get the same per-element legacy sends as the plain array overload.
   */
  @Override
  public ChatSendResult sendMessageAsMinecraft(CommandSender viewer, BaseComponent[] components) {
    if (viewer instanceof Player) {
      ((Player) viewer).spigot().sendMessage(ChatMessageType.CHAT, components);
      return ChatSendResult.COMPONENT;
    } else {
      for (BaseComponent component : components) {
        viewer.sendMessage(component.toLegacyText());
      }
      return ChatSendResult.COMPONENT;
    }
  }

  @Override
  public void sendActionBar(Player viewer, String string) {
    viewer.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(string));
  }

  /**
   * Only the base value is set, so any modifiers on the attribute still apply on top of it; a
   * CraftAttribute that attributeFor cannot map makes the call do nothing.
   */
  @Override
  public void setAttributeValue(LivingEntity entity, CraftAttribute attribute, double value) {
    Preconditions.checkNotNull(entity, "entity");
    Preconditions.checkNotNull(attribute, "attribute");

    Attribute attributeInstance = attributeFor(attribute);
    if (attributeInstance != null) {
      //noinspection ConstantConditions
      entity.getAttribute(attributeInstance).setBaseValue(value);
    }
  }

  /**
   * Only the display name is read. An item with no meta, no name, or a name without color codes
   * yields WHITE. For example, getLastColors of "§6Blade" gives "§6", charAt(1) is '6', and
   * getByChar maps that to GOLD.
   */
  @Override
  public ChatColor getItemStackRarityColor(ItemStack stack) {
    ChatColor color = null;
    if (stack.hasItemMeta() && stack.getItemMeta().hasDisplayName()) {
      // getLastColors returns the trailing codes such as "§a"; the character after the section sign
      // is looked up, and a name with no code falls back to WHITE.
      String lastColors = ChatColor.getLastColors(stack.getItemMeta().getDisplayName());
      if (lastColors.length() > 1) {
        color = ChatColor.getByChar(lastColors.charAt(1));
      }
    }
    return color == null ? ChatColor.WHITE : color;
  }

  @Override
  @Deprecated
  public String getItemStackCompoundTagAsString(ItemStack stack) {
    return "";
  }

  /**
   * The hover content comes from ItemAdapter's JSON round trip and is wrapped in a one-element
   * Content array.
   */
  @Override
  public HoverEvent getHoverEventFromItemStack(ItemStack stack) {
    return new HoverEvent(HoverEvent.Action.SHOW_ITEM, new Content[]{ItemAdapter.adapt(stack)});
  }

  /**
   * Any CraftAttribute not listed here maps to null, which setAttributeValue treats as a no-op.
   */
  private static Attribute attributeFor(CraftAttribute attribute) {
    switch (attribute) {
      case MAX_HEALTH:
        return Attribute.GENERIC_MAX_HEALTH;
      case FOLLOW_RANGE:
        return Attribute.GENERIC_FOLLOW_RANGE;
      case KNOCKBACK_RESISTANCE:
        return Attribute.GENERIC_KNOCKBACK_RESISTANCE;
      case MOVEMENT_SPEED:
        return Attribute.GENERIC_MOVEMENT_SPEED;
      case ATTACK_DAMAGE:
        return Attribute.GENERIC_ATTACK_DAMAGE;
      default:
        return null;
    }
  }
}
