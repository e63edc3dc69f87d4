package com.caltevik.heroes.feature.scoreboard;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.feature.scoreboard.config.ScoreboardHeroInfoConfig;
import com.caltevik.heroes.feature.scoreboard.config.ScoreboardPartyConfig;
import com.caltevik.heroes.ui.scoreboard.HeroInfoComponent;
import com.caltevik.heroes.ui.scoreboard.PartyComponent;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;

import to.hc.common.bukkit.ui.ManagedScoreboard;

/**
 * The sidebar feature: configures the hero-info and party components from the "hero-info" and
 * "party" subsections of its section, and keeps one running ManagedScoreboard per online player,
 * destroyed when the player leaves.
 */
public class ScoreboardFeature implements Listener {
    /**
     * Keyed by player UUID. An entry lives from the first getScoreboard call until kick or quit.
     */
    private final Map<UUID, ManagedScoreboard> scoreboards = new HashMap<>();

    /**
     * A missing section, or subsection, leaves that component at its defaults.
     */
    public ScoreboardFeature(Heroes plugin, @Nullable ConfigurationSection config) {
        ConfigurationSection heroInfo = config == null ? null : config.getConfigurationSection("hero-info");
        ConfigurationSection party = config == null ? null : config.getConfigurationSection("party");
        // These assign the shared SELF components, so building another feature replaces the
        // configuration for every player.
        HeroInfoComponent.SELF.config = heroInfo == null ? new ScoreboardHeroInfoConfig() : new ScoreboardHeroInfoConfig(heroInfo);
        PartyComponent.SELF.config = party == null ? new ScoreboardPartyConfig() : new ScoreboardPartyConfig(party);
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    /**
     * The player's scoreboard, created and started on first request; it redraws every second
     * while it has components.
     */
    public ManagedScoreboard getScoreboard(Player player) {
        // computeIfAbsent keeps one scoreboard per player. start runs only when a board is first
        // created, never on later lookups.
        return scoreboards.computeIfAbsent(player.getUniqueId(), uuid -> {
            ManagedScoreboard scoreboard = new ManagedScoreboard(player);
            scoreboard.start();
            return scoreboard;
        });
    }

    /**
     * A kick may be followed by a quit for the same player. The second remove finds no entry and
     * does nothing.
     */
    @EventHandler
    public void playerKick(PlayerKickEvent event) {
        remove(event.getPlayer());
    }

    @EventHandler
    public void playerQuit(PlayerQuitEvent event) {
        remove(event.getPlayer());
    }

    private void remove(Player player) {
        ManagedScoreboard scoreboard = scoreboards.remove(player.getUniqueId());
        if (scoreboard != null) {
            scoreboard.destroy();
        }
    }
}
