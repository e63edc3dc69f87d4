// Stand-in of the Bukkit API, written for this project from the plugin's calls.
package org.bukkit.entity;

import java.net.InetSocketAddress;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.plugin.Plugin;
import org.bukkit.scoreboard.Scoreboard;

public interface Player extends HumanEntity, OfflinePlayer {
    InetSocketAddress getAddress();

    String getDisplayName();

    void setDisplayName(String name);

    boolean canSee(Player player);

    void hidePlayer(Plugin plugin, Player player);

    void showPlayer(Plugin plugin, Player player);

    int getFoodLevel();

    void setFoodLevel(int value);

    float getSaturation();

    void setSaturation(float value);

    void setExhaustion(float value);

    void setExp(float exp);

    void setLevel(int level);

    void setTotalExperience(int exp);

    float getWalkSpeed();

    void setWalkSpeed(float value);

    void setHealthScale(double scale);

    void setHealthScaled(boolean scale);

    boolean isSneaking();

    boolean isBlocking();

    void updateInventory();

    void setScoreboard(Scoreboard scoreboard);

    void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut);

    void resetTitle();

    void playSound(Location location, Sound sound, float volume, float pitch);

    void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra);

    void spawnParticle(Particle particle, double x, double y, double z, int count, double offsetX, double offsetY, double offsetZ, double extra);

    <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra, T data);

    Spigot spigot();

    interface Spigot {
        void sendMessage(BaseComponent... components);

        void sendMessage(ChatMessageType position, BaseComponent... components);
    }
}
