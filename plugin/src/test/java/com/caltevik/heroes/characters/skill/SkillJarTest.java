package com.caltevik.heroes.characters.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.StandIn;
import com.caltevik.heroes.characters.effects.standard.BleedingEffect;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.jar.JarFile;

import org.bukkit.craftbukkit.v1_20_R3.entity.CraftPlayer;
import org.bukkit.entity.LivingEntity;
import org.junit.jupiter.api.Test;

/**
 * The example skill jar (examples/missile-skill) in the server's skills folder, its skill permitted
 * by a class file. It runs in that module, after its jar is made (system property skill.jar).
 */
class SkillJarTest {

    @Test
    void skillFromTheJarHitsTheZombieWithDamageAndBleedingAndHasTheJarsVersion() throws Exception {
        File dir = Files.createTempDirectory("heroes-server").toFile();
        File jar = new File(System.getProperty("skill.jar"));
        File skills = new File(dir, "plugins/Heroes/skills");
        skills.mkdirs();
        // Copied in before the first start, so both starts find the jar in the skills folder.
        Files.copy(jar.toPath(), new File(skills, jar.getName()).toPath());
        new StandIn(dir).close(); // the first start writes the default class files
        // The class file only exists after the first start; the server below reads it again, so
        // Firebolt is open to a level-1 Adventurer.
        Files.writeString(new File(dir, "plugins/Heroes/classes/Adventurer.yml").toPath(), "  Firebolt:\n    level: 1\n", StandardOpenOption.APPEND);

        try (StandIn standIn = new StandIn(dir)) {
            CraftPlayer caster = standIn.join(StandIn.newName("Fire"));
            standIn.run(null, "spawn zombie 0.5 64 8.5 Zed");
            LivingEntity zombie = (LivingEntity) standIn.server.getWorld().getEntities().stream()
                    .filter(entity -> "Zed".equals(entity.getCustomName())).findFirst().orElseThrow();

            assertEquals(List.of("[⭐] " + caster.getName() + " used Firebolt!"), standIn.as(caster, "/skill firebolt"));
            // The missile flies 20 blocks a second; the hit deals the damage setting (4) and the
            // bleeding stack its first tick (1).
            List<String> hit = standIn.run(caster, "tick 10");
            assertTrue(hit.contains("[Skill] Zed is bleeding!"), hit.toString());
            // A zombie's 20 health, less 4 from the hit and 1 from the first bleeding tick, leaves
            // 15.
            assertEquals(15, zombie.getHealth(), 1e-9);
            assertEquals(1, BleedingEffect.getStackCount(Heroes.getInstance().getCharacterManager().getCharacter(zombie)));

            String version;
            try (JarFile jarFile = new JarFile(jar)) {
                // Read from the built jar, so the expected version follows whatever the build put
                // in the manifest.
                version = jarFile.getManifest().getMainAttributes().getValue("Implementation-Version");
            }
            assertEquals(List.of("Firebolt's skill version: " + version), standIn.run(null, "console hero skill version Firebolt"));
        }
    }
}
