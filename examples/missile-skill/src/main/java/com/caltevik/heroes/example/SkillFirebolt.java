// An example of a skill jar: a skill made outside the plugin with the plugin's skill tools, loaded
// from plugins/Heroes/skills/.
package com.caltevik.heroes.example;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.api.SkillResult;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.effects.standard.BleedingEffect;
import com.caltevik.heroes.characters.skill.ActiveSkill;
import com.caltevik.heroes.characters.skill.SkillConfigManager;
import com.caltevik.heroes.characters.skill.SkillSetting;
import com.caltevik.heroes.characters.skill.tools.BasicDamageMissile;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.LivingEntity;
import org.bukkit.util.Vector;

/**
 * Fires a missile from the caster: what it hits takes the damage setting and a bleeding stack for
 * the duration setting; where it strikes a block, fire burns for a while.
 */
public class SkillFirebolt extends ActiveSkill {

    public SkillFirebolt(Heroes plugin) {
        super(plugin, "Firebolt");
        setDescription("Fires a bolt that wounds what it hits and sets fire where it strikes.");
    }

    @Override
    public String getDescription(Hero hero) {
        return getDescription();
    }

    @Override
    public ConfigurationSection getDefaultConfig() {
        ConfigurationSection node = super.getDefaultConfig();
        node.set(SkillSetting.DAMAGE.node(), 4.0);
        node.set(SkillSetting.DURATION.node(), 3000);
        return node;
    }

    @Override
    public SkillResult use(Hero hero, String[] args) {
        // Read once when the skill is cast, and captured by the missile below. The fallback of
        // 3000 must match the default in getDefaultConfig().
        long duration = SkillConfigManager.getCachedUseSetting(hero, this, SkillSetting.DURATION, 3000);
        new BasicDamageMissile(plugin, this, hero) {
            @Override
            protected void onValidTargetFound(LivingEntity target, Vector origin, Vector force) {
                // Calling super keeps the base missile's handling of the hit. The bleeding stack
                // is added after it.
                super.onValidTargetFound(target, origin, force);
                BleedingEffect.applyStack(plugin.getCharacterManager().getCharacter(target), skill, player, duration);
            }

            @Override
            protected void onBlockHit(Block block, Vector hitPoint, BlockFace face, Vector force) {
                // Fire goes in the block on the struck face, the space in front of the hit
                // surface, not in the hit block itself.
                plugin.getFireBlockManager().setBlockOnFireIfAble(block.getRelative(face));
            }
        }.fireMissile();
        // Returned as soon as the missile is launched, so the result never depends on whether it
        // hits anything.
        return SkillResult.NORMAL;
    }
}
