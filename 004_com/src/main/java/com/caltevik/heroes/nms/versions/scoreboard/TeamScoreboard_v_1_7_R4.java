/*
 * Exposes a 1.7 R4 ScoreboardTeam through the version-neutral team API. Each accessor forwards
 * straight to the team, and generateTeamScoreboardPacket builds a packet from it for a given
 * action and target. The setters alter only this object. Players see a change only after a packet
 * is generated from the team and played to them.
 */
package com.caltevik.heroes.nms.versions.scoreboard;

import com.caltevik.heroes.nms.scoreboard.TeamScoreboard;
import com.caltevik.heroes.nms.scoreboard.TeamScoreboardPacket;

import net.minecraft.server.v1_7_R4.Scoreboard;
import net.minecraft.server.v1_7_R4.ScoreboardTeam;

import org.bukkit.entity.Player;

public class TeamScoreboard_v_1_7_R4 extends TeamScoreboard {

    private final ScoreboardTeam team;

    public TeamScoreboard_v_1_7_R4(String name) {
        // The team sits on a Scoreboard created here, separate for every instance.
        this.team = new ScoreboardTeam(new Scoreboard(), name);
    }

    @Override
    public TeamScoreboardPacket generateTeamScoreboardPacket(TeamScoreboardPacket.PacketAction action, Player target) {
        // The packet uses target only for action ids of 3 and higher.
        return new TeamScoreboardPacket_v_1_7_R4(team, action, target);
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
        team.setDisplayName(newName);
    }

    @Override
    public String getDisplayName() {
        return team.getDisplayName();
    }

    @Override
    public void setPrefix(String newPrefix) {
        team.setPrefix(newPrefix);
    }

    @Override
    public String getPrefix() {
        return team.getPrefix();
    }

    @Override
    public void setSuffix(String newSuffix) {
        team.setSuffix(newSuffix);
    }

    @Override
    public String getSuffix() {
        return team.getSuffix();
    }

}
