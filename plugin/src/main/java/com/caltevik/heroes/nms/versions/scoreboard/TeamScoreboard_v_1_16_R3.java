/*
 * Wraps one scoreboard team, owned by a Scoreboard object created just for it, so that the shared
 * TeamScoreboard API can read and change that team's friendly-fire and friendly-invisibles flags,
 * display name, prefix and suffix. Packet creation passes the team, together with the action and
 * the target player, to the packet class of the same version. Setters wrap each string in a chat
 * component and getters return that component's text, so setSuffix("y") followed by getSuffix()
 * yields "y".
 */
package com.caltevik.heroes.nms.versions.scoreboard;

import com.caltevik.heroes.nms.scoreboard.TeamScoreboard;
import com.caltevik.heroes.nms.scoreboard.TeamScoreboardPacket;

import net.minecraft.server.v1_16_R3.ChatComponentText;
import net.minecraft.server.v1_16_R3.Scoreboard;
import net.minecraft.server.v1_16_R3.ScoreboardTeam;

import org.bukkit.entity.Player;

public class TeamScoreboard_v_1_16_R3 extends TeamScoreboard {
    private final ScoreboardTeam team;

    public TeamScoreboard_v_1_16_R3(String name) {
        // Every instance creates a separate Scoreboard to hold its team; no Scoreboard is passed
        // in or shared.
        this.team = new ScoreboardTeam(new Scoreboard(), name);
    }

    @Override
    public TeamScoreboardPacket generateTeamScoreboardPacket(TeamScoreboardPacket.PacketAction action, Player target) {
        return new TeamScoreboardPacket_v_1_16_R3(team, action, target);
    }

    @Override
    public void setAllowFriendlyFire(boolean allow) {
        team.setAllowFriendlyFire(allow);
    }

    @Override
    public boolean getAllowFriendlyFire() {
        return team.allowFriendlyFire();
    }

    @Override
    public void setCanSeeFriendlyInvisibles(boolean canSee) {
        team.setCanSeeFriendlyInvisibles(canSee);
    }

    @Override
    public boolean getCanSeeFriendlyInvisibles() {
        return team.canSeeFriendlyInvisibles();
    }

    @Override
    public void setDisplayName(String newName) {
        team.setDisplayName(new ChatComponentText(newName));
    }

    @Override
    public String getDisplayName() {
        return team.getDisplayName().getText();
    }

    @Override
    public void setPrefix(String newPrefix) {
        team.setPrefix(new ChatComponentText(newPrefix));
    }

    @Override
    public String getPrefix() {
        return team.getPrefix().getText();
    }

    @Override
    public void setSuffix(String newSuffix) {
        team.setSuffix(new ChatComponentText(newSuffix));
    }

    @Override
    public String getSuffix() {
        return team.getSuffix().getText();
    }

}
