/*
 * Prepares the title packets for one server version when the instance is built, leaving each
 * packet null when its flag is off or its text is null. send reaches the player's connection
 * through the CraftPlayer handle and sends whichever packets exist in the order clear, reset,
 * times, subtitle, title. The packets are never rebuilt, so one instance can be sent repeatedly
 * and to many players.
 */
package to.hc.common.bukkit.compat;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.chat.ComponentSerializer;
import net.minecraft.server.v1_13_R2.EntityPlayer;
import net.minecraft.server.v1_13_R2.IChatBaseComponent;
import net.minecraft.server.v1_13_R2.Packet;
import net.minecraft.server.v1_13_R2.PacketPlayOutTitle;

import org.bukkit.craftbukkit.v1_13_R2.entity.CraftPlayer;
import org.bukkit.entity.Player;

import to.hc.common.bukkit.chat.Title;

public final class Title_v1_13_R2 extends Title {
  private final PacketPlayOutTitle packetClear;
  private final PacketPlayOutTitle packetReset;
  private final PacketPlayOutTitle packetTimes;
  private final PacketPlayOutTitle packetSubtitle;
  private final PacketPlayOutTitle packetTitle;

  /**
   * Relies on the superclass constructor having stored the flags, timings and components that the
   * branches below read.
   */
  protected Title_v1_13_R2(boolean hide, boolean reset, int fadeInTicks, int stayTicks,
                           int fadeOutTicks, boolean timesChanged,
                           BaseComponent[] subtitle, BaseComponent[] title) {
    super(hide, reset, fadeInTicks, stayTicks, fadeOutTicks, timesChanged, subtitle, title);

    if (this.hide) {
      packetClear = new PacketPlayOutTitle(PacketPlayOutTitle.EnumTitleAction.CLEAR, null, 0, 0, 0);
    } else {
      packetClear = null;
    }

    if (this.reset) {
      packetReset = new PacketPlayOutTitle(PacketPlayOutTitle.EnumTitleAction.RESET, null, 0, 0, 0);
    } else {
      packetReset = null;
    }

    if (this.timesChanged) {
      // The three tick values are passed only with the TIMES action; the other packets built here
      // use zero timings or none.
      packetTimes = new PacketPlayOutTitle(PacketPlayOutTitle.EnumTitleAction.TIMES, null, this.fadeInTicks, this.stayTicks, this.fadeOutTicks);
    } else {
      packetTimes = null;
    }

    if (this.subtitle != null) {
      // The components go through ComponentSerializer.toString to JSON, and that string goes to
      // the server's chat serializer to form the packet text.
      packetSubtitle = new PacketPlayOutTitle(PacketPlayOutTitle.EnumTitleAction.SUBTITLE, IChatBaseComponent.ChatSerializer.a(ComponentSerializer.toString(this.subtitle)));
    } else {
      packetSubtitle = null;
    }

    if (this.title != null) {
      packetTitle = new PacketPlayOutTitle(PacketPlayOutTitle.EnumTitleAction.TITLE, IChatBaseComponent.ChatSerializer.a(ComponentSerializer.toString(this.title)));
    } else {
      packetTitle = null;
    }
  }

  /**
   * Sending clear and reset before the new text keeps them from wiping it. The player must be a
   * CraftPlayer from the imported package, or the cast throws.
   */
  @Override
  public void send(Player player) {
    EntityPlayer mcPlayer = ((CraftPlayer) player).getHandle();

    sendPacket(mcPlayer, packetClear);
    sendPacket(mcPlayer, packetReset);
    sendPacket(mcPlayer, packetTimes);
    sendPacket(mcPlayer, packetSubtitle);
    sendPacket(mcPlayer, packetTitle);
  }

  /**
   * Null entries stand for packets the constructor chose not to build, and are silently skipped.
   */
  private static void sendPacket(EntityPlayer player, Packet<?> packet) {
    if (packet != null) {
      player.playerConnection.sendPacket(packet);
    }
  }
}
