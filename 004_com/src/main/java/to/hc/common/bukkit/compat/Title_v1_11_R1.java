/*
 * Builds, once at construction, the title packets a Title describes, then replays them to any
 * player passed to send. Each of the five packet fields is set only when its flag or text is
 * present and stays null otherwise, and send walks them in a fixed order, clear, reset, times,
 * subtitle, title, skipping nulls. The packets are final and never rebuilt, so one instance can be
 * sent to many players.
 */
package to.hc.common.bukkit.compat;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.chat.ComponentSerializer;
import net.minecraft.server.v1_11_R1.EntityPlayer;
import net.minecraft.server.v1_11_R1.IChatBaseComponent;
import net.minecraft.server.v1_11_R1.Packet;
import net.minecraft.server.v1_11_R1.PacketPlayOutTitle;

import org.bukkit.craftbukkit.v1_11_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;

import to.hc.common.bukkit.chat.Title;

/**
 * A title that can be sent to a player.
 */
public final class Title_v1_11_R1 extends Title
{
    /**
     * Present only when hide was set; like the reset packet it carries no text and zero timings,
     * so only its action matters.
     */
    private final PacketPlayOutTitle packetClear;
    private final PacketPlayOutTitle packetReset;
    private final PacketPlayOutTitle packetTimes;
    private final PacketPlayOutTitle packetSubtitle;
    private final PacketPlayOutTitle packetTitle;

    /**
     * Packets are built from the inherited fields, this.hide and the rest, after super has stored
     * them. Subtitle and title are turned into JSON by BungeeCord's ComponentSerializer and parsed
     * by the server's chat serializer into the packet's component.
     */
    protected Title_v1_11_R1(boolean hide, boolean reset, int fadeInTicks, int stayTicks, int fadeOutTicks, boolean timesChanged, BaseComponent[] subtitle, BaseComponent[] title)
    {
        super(hide, reset, fadeInTicks, stayTicks, fadeOutTicks, timesChanged, subtitle, title);

        // Cache packets.
        if (this.hide)
        {
            packetClear = new PacketPlayOutTitle(PacketPlayOutTitle.EnumTitleAction.CLEAR, null, 0, 0, 0);
        }
        else
        {
            packetClear = null;
        }

        if (this.reset)
        {
            packetReset = new PacketPlayOutTitle(PacketPlayOutTitle.EnumTitleAction.RESET, null, 0, 0, 0);
        }
        else
        {
            packetReset = null;
        }

        if (this.timesChanged)
        {
            // Timings are passed in ticks as stored, in the order fade-in, stay, fade-out.
            packetTimes = new PacketPlayOutTitle(PacketPlayOutTitle.EnumTitleAction.TIMES, null, this.fadeInTicks, this.stayTicks, this.fadeOutTicks);
        }
        else
        {
            packetTimes = null;
        }

        if (this.subtitle != null)
        {
            packetSubtitle = new PacketPlayOutTitle(PacketPlayOutTitle.EnumTitleAction.SUBTITLE, IChatBaseComponent.ChatSerializer.a(ComponentSerializer.toString(this.subtitle)));
        }
        else
        {
            packetSubtitle = null;
        }

        if (this.title != null)
        {
            packetTitle = new PacketPlayOutTitle(PacketPlayOutTitle.EnumTitleAction.TITLE, IChatBaseComponent.ChatSerializer.a(ComponentSerializer.toString(this.title)));
        }
        else
        {
            packetTitle = null;
        }
    }

    /**
     * The player must be a CraftPlayer, since packets go straight to its connection. Example: hide
     * true, reset false, timesChanged true, a subtitle and no title sends three packets, clear,
     * times, then subtitle.
     */
    @Override
    public void send(Player player)
    {
        EntityPlayer mcPlayer = ((CraftPlayer) player).getHandle();

        sendPacket(mcPlayer, packetClear);
        sendPacket(mcPlayer, packetReset);
        sendPacket(mcPlayer, packetTimes);
        sendPacket(mcPlayer, packetSubtitle);
        sendPacket(mcPlayer, packetTitle);
    }

    /**
     * A null packet is one this title does not use, so it is skipped rather than sent.
     */
    private static void sendPacket(EntityPlayer player, Packet packet)
    {
        if (packet != null)
        {
            player.playerConnection.sendPacket(packet);
        }
    }
}
