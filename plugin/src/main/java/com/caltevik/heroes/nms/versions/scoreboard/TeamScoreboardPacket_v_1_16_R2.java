/*
 * Wraps one scoreboard-team packet for the server's native networking. The constructor builds the
 * packet once from the team and action, and playPacket sends that same packet object through the
 * given player's connection.
 */
package com.caltevik.heroes.nms.versions.scoreboard;

import com.caltevik.heroes.nms.scoreboard.TeamScoreboardPacket;

import java.util.Collections;

import net.minecraft.server.v1_16_R2.PacketPlayOutScoreboardTeam;
import net.minecraft.server.v1_16_R2.ScoreboardTeam;

import org.bukkit.craftbukkit.v1_16_R2.entity.CraftPlayer;
import org.bukkit.entity.Player;

public class TeamScoreboardPacket_v_1_16_R2 extends TeamScoreboardPacket {

    private final PacketPlayOutScoreboardTeam packet;

    public TeamScoreboardPacket_v_1_16_R2(ScoreboardTeam team, PacketAction action, Player target) {
        int packetActionId = action.getId();
        // Ids below 3 build the packet from the team alone. From 3 up it also carries a one-entry
        // list holding target's name, and only that branch reads target.
        if (packetActionId < 3) {
            packet = new PacketPlayOutScoreboardTeam(team, packetActionId);
        } else {
            packet = new PacketPlayOutScoreboardTeam(team, Collections.singletonList(target.getName()), packetActionId);
        }
    }

    @Override
    public void playPacket(Player player) {
        ((CraftPlayer) player).getHandle().playerConnection.sendPacket(packet);
    }

}
