package to.hc.common.bukkit.chat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.caltevik.heroes.StandIn;

import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.craftbukkit.v1_20_R3.entity.CraftPlayer;
import org.junit.jupiter.api.Test;

class TitleBuilderTest {

    // The start readies the title layer, so a skill's first title after it reaches the player. A
    // class of its own, as a test that used NMSHacks first in the same JVM would ready it too.
    @Test
    void aTitleBuiltAfterTheStartReachesThePlayer() throws Exception {
        try (StandIn standIn = new StandIn()) {
            Title title = TitleBuilder.start().title(new TextComponent("Hi")).build();
            CraftPlayer player = standIn.join(StandIn.newName("Tit"));
            title.send(player);
            assertEquals("§fHi", player.getTitle());
        }
    }
}
