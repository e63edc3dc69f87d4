/*
 * Starts the plugin on StandIn servers and checks what a user sees. It enables and writes its
 * default files, and whois answers from the console or from a player. translations.yml keeps the
 * user's values, and a file that fails to parse is left unchanged.
 */
package com.caltevik.heroes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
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

            // A fresh name means a new hero, so whois reports the starting race and classes at
            // level 1.
            CraftPlayer player = standIn.join(StandIn.newName("Who"));
            // A null receiver collects the console's messages instead of a player's.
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

    // translations.yml keeps a whole-number spam cooldown, and a file that fails to load is left
    // as it is rather than saved over with the defaults.
    @Test
    void translationsFileKeepsTheUsersValuesAndIsNotSavedOverWhenItFailsToLoad() throws Exception {
        File dir = Files.createTempDirectory("heroes-server").toFile();
        File translations = new File(dir, "plugins/Heroes/translations.yml");
        translations.getParentFile().mkdirs();
        Files.writeString(translations.toPath(), "message-spam-cooldown: 1000\n");
        // The file is checked only after a full start and shutdown on this folder, so a rewrite at
        // either point would show.
        new StandIn(dir).close();
        assertTrue(Files.readString(translations.toPath()).contains("message-spam-cooldown: 1000\n"));

        String broken = "commands:\n  title: [unclosed\n";
        Files.writeString(translations.toPath(), broken);
        // The same folder is reused, so this second start loads the broken file just written.
        new StandIn(dir).close();
        assertEquals(broken, Files.readString(translations.toPath()));
    }
}
