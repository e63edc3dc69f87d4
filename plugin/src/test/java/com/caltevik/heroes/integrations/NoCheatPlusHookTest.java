/*
 * Checks NCPUtils.applyExemptions against NoCheatPlus's exemption manager for a plain player and
 * an operator. The expected record shows the player exempt from MOVING_NOFALL both inside the
 * action and right after the call, and the operator exempt in neither. The player's exemption
 * under a delay of 1000 must outlast 19 ticks but not 20.
 */
package com.caltevik.heroes.integrations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.caltevik.heroes.StandIn;
import com.caltevik.heroes.characters.skill.ncp.NCPUtils;

import fr.neatmonster.nocheatplus.checks.CheckType;
import fr.neatmonster.nocheatplus.hooks.NCPExemptionManager;

import org.bukkit.craftbukkit.v1_20_R3.entity.CraftPlayer;
import org.junit.jupiter.api.Test;

/** NoCheatPlus: a skill's action runs with its checks exempted, for the player, until the delay is over. */
class NoCheatPlusHookTest {

    @Test
    void actionRunsExemptedUntilTheDelayEndsAndOperatorsAreLeftAlone() throws Exception {
        try (StandIn standIn = new StandIn("NoCheatPlus")) {
            CraftPlayer player = standIn.join(StandIn.newName("Ncp"));
            CraftPlayer operator = standIn.join(StandIn.newName("Op"));
            standIn.run(null, "op " + operator.getName());
            List<Boolean> exempt = new ArrayList<>();
            for (CraftPlayer each : List.of(player, operator)) {
                // The action records the exemption while it is applied, and the next line records
                // it after the call returns. Four entries in this order come out only if
                // applyExemptions runs the action before returning.
                NCPUtils.applyExemptions(each, () -> exempt.add(NCPExemptionManager.isExempted(each, CheckType.MOVING_NOFALL)), List.of("MOVING"), 1000);
                exempt.add(NCPExemptionManager.isExempted(each, CheckType.MOVING_NOFALL));
            }
            assertEquals(List.of(true, true, false, false), exempt);
            // The 1000 delay must still hold after 19 ticks and end at the 20th, which is 1000 ms
            // at 50 ms per tick.
            standIn.server.tick(19);
            assertTrue(NCPExemptionManager.isExempted(player, CheckType.MOVING_NOFALL));
            standIn.server.tick(1);
            assertFalse(NCPExemptionManager.isExempted(player, CheckType.MOVING_NOFALL));
        }
    }
}
