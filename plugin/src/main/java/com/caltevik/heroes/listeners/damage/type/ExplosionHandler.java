/*
 * Handles entity-on-entity explosion damage through a ParentHandler holding three child handlers;
 * the pair holds the defender on the left and the attacker on the right. Creeper damage is
 * replaced by the attacking monster's damage. Firework damage is cancelled for resistant defenders
 * or recomputed from the attacking hero's projectile settings. A scaled handler applies the
 * configured damage to the defender.
 */
package com.caltevik.heroes.listeners.damage.type;

import com.caltevik.heroes.characters.CharacterDamageManager;
import com.caltevik.heroes.characters.CharacterTemplate;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.Monster;
import com.caltevik.heroes.characters.effects.EffectType;
import com.caltevik.heroes.libs.jetbrains.annotations.NotNull;
import com.caltevik.heroes.listeners.damage.EntityDamageHandler;
import com.caltevik.heroes.listeners.damage.api.ChildHandler;
import com.caltevik.heroes.listeners.damage.api.ParentHandler;
import com.caltevik.heroes.util.Pair;

import org.bukkit.entity.Creeper;
import org.bukkit.entity.Firework;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

public class ExplosionHandler extends ParentHandler<EntityDamageByEntityEvent, Pair<CharacterTemplate, CharacterTemplate>> {

    public ExplosionHandler(EntityDamageHandler parent) {
        super(null);
        // Added behind a condition on whether creeper damage is overridden, and its own predicate
        // selects creeper damagers. The right side of the pair is cast to Monster, so the attacker
        // is expected to be one.
        add(heroes -> damageManager.isCreeperDamageOverridden(), () -> new ChildHandler<EntityDamageByEntityEvent, Pair<CharacterTemplate, CharacterTemplate>>((event, pair) -> event.getDamager() instanceof Creeper) {
            @Override
            public boolean run(@NotNull EntityDamageByEntityEvent event, @NotNull Pair<CharacterTemplate, CharacterTemplate> pair) {
                event.setDamage(((Monster)pair.getRight()).getDamage());
                return true;
            }
        });
        add(() -> new ChildHandler<EntityDamageByEntityEvent, Pair<CharacterTemplate, CharacterTemplate>>((event, pair) -> event.getDamager() instanceof Firework) {
            @Override
            public boolean run(@NotNull EntityDamageByEntityEvent event, @NotNull Pair<CharacterTemplate, CharacterTemplate> pair) {
                CharacterTemplate defender = pair.getLeft();
                if (defender.hasEffectType(EffectType.RESIST_FIREWORK_EXPLOSION)) {
                    event.setCancelled(true);
                    return true;
                }

                CharacterTemplate attacker = pair.getRight();
                // Attackers that are not heroes return false and leave the damage unchanged.
                if (attacker instanceof Hero){
                    Hero hero = (Hero) attacker;
                    // Base firework projectile damage times the multiplier, which is looked up
                    // with whether the defender is also a hero.
                    double damage = damageManager.getProjectileDamage(hero, CharacterDamageManager.ProjectileType.FIREWORK_ROCKET) *
                            damageManager.getProjectileMultiplier(hero, CharacterDamageManager.ProjectileType.FIREWORK_ROCKET, (defender instanceof Hero));
                    event.setDamage(damage);
                    return true;
                }
                return false;
            }
        });
        // Scaled handler bound to the defender's entity: event damage times the configured value
        // times the defender's max health.
        add(() -> new BasicHandler.ScaledHandler<EntityDamageByEntityEvent, Pair<CharacterTemplate, CharacterTemplate>>(parent){
            @Override
            public LivingEntity getLivingEntity(Pair<CharacterTemplate, CharacterTemplate> pair) {
                return pair.getLeft().getEntity();
            }
        });
        init(plugin);
    }

    /**
     * The parent does no work of its own and always returns false.
     */
    @Override
    protected boolean run(EntityDamageByEntityEvent event, Pair<CharacterTemplate, CharacterTemplate> pair) { return false; }

}
