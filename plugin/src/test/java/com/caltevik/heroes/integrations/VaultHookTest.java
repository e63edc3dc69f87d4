/*
 * Checks the fee path of two paid commands through Vault's Economy service. With economy on and
 * the first race switch not free, /hero race costs 100.00 and /attribute reset costs the
 * configured 30. Each is refused with a single message when the balance is short, and withdrawn
 * only on confirm.
 */
package com.caltevik.heroes.integrations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import com.caltevik.heroes.StandIn;

import net.milkbowl.vault.StandInEconomy;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.craftbukkit.v1_20_R3.entity.CraftPlayer;
import org.junit.jupiter.api.Test;

/** The fee: /hero race and /attribute reset charge their fee through Vault's economy. */
class VaultHookTest {

    @Test
    void raceAndAttributeResetFeesAreCheckedAndWithdrawn() throws Exception {
        File dir = Files.createTempDirectory("heroes-server").toFile();
        // first-switch-free-race false makes even the first switch cost money; reset-cost gives
        // the 30 seen below.
        StandInFiles.write(dir, "plugins/Heroes/config.yml", "economy: true\nclasses:\n  first-switch-free-race: false\n"
                + "attributes:\n  reset-cost: 30\n");
        try (StandIn standIn = new StandIn(dir, "Vault")) {
            // The provider registered for Economy is cast to StandInEconomy so the test can
            // deposit and read balances.
            StandInEconomy economy = (StandInEconomy) standIn.server.getServicesManager().getRegistration(Economy.class).getProvider();
            CraftPlayer player = standIn.join(StandIn.newName("Fee"));
            standIn.run(null, "perm " + player.getName() + " heroes.races.elf");

            // A new player has 0, so the switch is refused and nothing else is sent.
            assertEquals(List.of("It will cost 100.00 to switch races, you only have 0.0"), standIn.as(player, "/hero race Elf"));
            economy.depositPlayer(player, 150);
            assertTrue(standIn.as(player, "/hero race Elf").contains("Fee: 100.00"));
            assertEquals("The Gods are pleased with your offering of 100.00.", standIn.as(player, "/hero confirm").get(0));
            // 150 deposited, less the 100 fee.
            assertEquals(50, economy.getBalance(player));

            assertEquals("Fee: 30.00", standIn.as(player, "/attribute reset").get(0));
            assertEquals("The Gods are pleased with your offering of 30.00.", standIn.as(player, "/attribute reset confirm").get(0));
            // 50 less 30 leaves 20, below the 30 fee, so this second reset is refused.
            assertEquals(List.of("It will cost 30.00 to reset your attribute allocations, but you only have 20.0!"), standIn.as(player, "/attribute reset"));
            assertEquals(20, economy.getBalance(player));
        }
    }
}
