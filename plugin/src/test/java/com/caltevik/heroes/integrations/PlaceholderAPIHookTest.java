/*
 * Checks that with use-placeholderapi-placeholders set in translations.yml, a translated message
 * sent to a player passes through PlaceholderAPI, so a registered expansion fills %hooks_name%
 * with the player's name.
 */
package com.caltevik.heroes.integrations;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;

import com.caltevik.heroes.StandIn;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.craftbukkit.v1_20_R3.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** PlaceholderAPI: with use-placeholderapi-placeholders on, a player's messages get their placeholders filled. */
class PlaceholderAPIHookTest {

    @Test
    void messagesToAPlayerFillPlaceholders() throws Exception {
        File dir = Files.createTempDirectory("heroes-server").toFile();
        // Written before the server starts so Heroes reads it at startup; the expected text below
        // carries no &e colour code.
        StandInFiles.write(dir, "plugins/Heroes/translations.yml", "use-placeholderapi-placeholders: true\n"
                + "commands:\n  attribute-reset:\n    warning: '&e%hooks_name%, you are about to reset your attributes!'\n");
        try (StandIn standIn = new StandIn(dir, "PlaceholderAPI")) {
            new PlaceholderExpansion() {
                @Override
                public String getIdentifier() {
                    return "hooks";
                }

                @Override
                public String onPlaceholderRequest(Player player, String params) {
                    // Only the name parameter gets an answer; any other gives null and is not
                    // filled.
                    return params.equals("name") ? player.getName() : null;
                }
            }.register();
            CraftPlayer player = standIn.join(StandIn.newName("Pap"));
            // The warning is the first message that /attribute reset sends back.
            assertEquals(player.getName() + ", you are about to reset your attributes!", standIn.as(player, "/attribute reset").get(0));
        }
    }
}
