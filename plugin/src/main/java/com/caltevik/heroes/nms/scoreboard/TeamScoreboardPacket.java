/*
 * Deprecated packet wrapper, which a subclass sends to one player through playPacket.
 */
package com.caltevik.heroes.nms.scoreboard;

import org.bukkit.entity.Player;

@Deprecated
public abstract class TeamScoreboardPacket {
    public abstract void playPacket(Player player);

    public enum PacketAction {
        /**
         * The ids are set explicitly and skip 2, so they do not match ordinal().
         */
        CREATE_TEAM(0),
        DELETE_TEAM(1),
        ADD_PLAYER(3),
        REMOVE_PLAYER(4);

        private final int id;

        PacketAction(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

}
