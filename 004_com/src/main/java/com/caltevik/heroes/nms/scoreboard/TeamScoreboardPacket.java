/*
 * A packet built for a team action, which subclasses send to a given player through playPacket.
 */
package com.caltevik.heroes.nms.scoreboard;

import org.bukkit.entity.Player;

@SuppressWarnings("unused")
public abstract class TeamScoreboardPacket
{
    public abstract void playPacket(Player player);

    public enum PacketAction
    {
        /**
         * Each constant carries an explicit id, and the ids skip 2, so getId cannot be replaced by
         * ordinal().
         */
        CREATE_TEAM(0),
        DELETE_TEAM(1),
        ADD_PLAYER(3),
        REMOVE_PLAYER(4);

        private final int id;
        PacketAction(int id)
        {
            this.id = id;
        }

        public int getId()
        {
            return id;
        }
    }
}
