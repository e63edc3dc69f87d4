package com.caltevik.heroes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.bukkit.craftbukkit.v1_20_R3.entity.CraftPlayer;
import org.junit.jupiter.api.Test;

class HeroesStartTest {

    @Test
    void enablesFromPluginYmlAndWhoisTellsRaceAndClass() throws Exception {
        try (StandIn standIn = new StandIn()) {
            assertTrue(standIn.server.getPluginManager().getPlugin("Heroes").isEnabled());
            File data = new File(standIn.server.getPluginsFolder(), "Heroes");
            assertTrue(new File(data, "config.yml").isFile());
            assertTrue(new File(data, "classes/Adventurer.yml").isFile());

            CraftPlayer player = standIn.join(StandIn.newName("Who"));
            List<String> said = standIn.run(null, "console hero whois " + player.getName());
            assertEquals(List.of("-----[ " + player.getName() + " ]-----", "Human, Level 1 Adventurer, Level 1 Crafter"), said);
        }
    }

    @Test
    void whoisWithoutANameShowsTheUsage() throws Exception {
        try (StandIn standIn = new StandIn()) {
            CraftPlayer player = standIn.join(StandIn.newName("Use"));
            assertEquals(List.of("Usage: /hero whois <player>"), standIn.as(player, "/hero whois"));
        }
    }
}
