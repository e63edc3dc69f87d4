package com.caltevik.heroes.characters;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.characters.party.HeroParty;
import com.caltevik.heroes.characters.skill.DelayedSkill;
import com.caltevik.heroes.characters.skill.PassiveSkill;
import com.caltevik.heroes.characters.skill.Skill;
import com.caltevik.heroes.integrations.citizens.CitizensTraitStorage;
import com.caltevik.heroes.ui.HeroUIComponent;
import com.caltevik.heroes.util.translation.Translate;

import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.DelayQueue;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Holds the characters of the server: the hero of every player, loaded from storage the first
 * time it is asked for, and a Monster for every other living entity met. It also runs the mana and
 * stamina regeneration and fires skill warm-ups that have ended.
 */
public class CharacterManager implements Listener {

    private final Heroes plugin;
    private final Map<UUID, Hero> heroes = new ConcurrentHashMap<>();
    private final Map<UUID, Monster> monsters = new ConcurrentHashMap<>();
    /**
     * Warm-ups in progress, ordered by the time they end.
     */
    private final DelayQueue<DelayedSkill> delayedSkills = new DelayQueue<>();

    /**
     * Schedules the regeneration updaters, which run every tick and act once their interval (in
     * milliseconds) has passed, and the warm-up check, which runs every tick.
     */
    public CharacterManager(Heroes plugin) {
        this.plugin = plugin;
        // A static reference for the UI component; constructing another manager replaces it.
        HeroUIComponent.manager = this;

        // The intervals are passed by value here, so a later change to the properties does not
        // reach the running updaters.
        plugin.getServer().getScheduler().runTaskTimer(plugin, new ManaUpdater(this, Heroes.properties.manaRegenInterval), 1, 1);
        plugin.getServer().getScheduler().runTaskTimer(plugin, new StaminaUpdater(this, Heroes.properties.staminaRegenInterval), 1, 1);
        plugin.getServer().getScheduler().runTaskTimer(plugin, this::executeReadySkills, 1, 1);
    }

    /**
     * The player's hero, loaded (or created, for a new player) through the current storage when it
     * is not held yet; its passive skills are then applied.
     */
    public Hero getHero(Player player) {
        Hero hero = heroes.get(player.getUniqueId());
        if (hero == null) {
            hero = plugin.getStorageManager().getStorage().loadHero(player);
            // A null from storage is returned but not held, so the next call tries to load again.
            if (hero != null) {
                heroes.put(player.getUniqueId(), hero);
                // postInit and the skill checks run only on first load, after the hero is held.
                // Anything they trigger that calls getHero finds the held hero instead of loading
                // it again.
                hero.postInit();
                performSkillChecks(hero);
            }
        }
        return hero;
    }

    /**
     * Loads the hero of a Citizens NPC player from the trait on the NPC, replacing any held hero.
     */
    public Hero loadCitizensHero(Player player) {
        Hero hero = new CitizensTraitStorage(plugin).loadHero(player);
        heroes.put(player.getUniqueId(), hero);
        hero.postInit();
        return hero;
    }

    public boolean containsHero(Player player) {
        return heroes.containsKey(player.getUniqueId());
    }

    /**
     * A live view of the held heroes.
     */
    public Collection<Hero> getHeroes() {
        // A ConcurrentHashMap view: iteration does not throw on concurrent changes and may or may
        // not see them.
        return heroes.values();
    }

    /**
     * Saves the hero through the storage it was loaded from.
     */
    public void saveHero(Hero hero, boolean now) {
        hero.getStorage().saveHero(hero, now);
    }

    public void removeHero(Hero hero) {
        heroes.remove(hero.getPlayer().getUniqueId());
    }

    /**
     * A joining player's metadata is recorded first, so that a new hero finds its ID, then the
     * hero is loaded or created.
     */
    @EventHandler(priority = EventPriority.LOW)
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        plugin.getStorageManager().getStorage().updatePlayerMetadata(player.getName(), player.getUniqueId(), player.getAddress().getAddress());
        getHero(player);
    }

    /**
     * MONITOR runs after the other quit handlers, so they still find the hero held before it is
     * saved and dropped.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerQuit(PlayerQuitEvent event) {
        Hero hero = heroes.get(event.getPlayer().getUniqueId());
        if (hero != null) {
            // A quitting member leaves his party as by /party leave, in combat or not: the hero
            // held in the party would outlive its player.
            HeroParty party = hero.getParty();
            if (party != null) {
                party.messageParty(Translate.format(Translate.get("chat.party.leave"), hero.getName()));
                party.removeMember(hero);
                // A party with one member left is disbanded.
                if (party.getMembers().size() < 2) {
                    party.messageParty(Translate.get("chat.party.disband"));
                    plugin.getPartyManager().removeParty(party);
                } else if (party.getLeader().equals(hero)) {
                    // The first member in the set's iteration order becomes leader.
                    party.setLeader(party.getMembers().iterator().next());
                    party.messageParty(Translate.format(Translate.get("chat.party.new-leader"), party.getLeader().getName()));
                }
            }
            // Saved at once with now set, before the hero is dropped from the map.
            saveHero(hero, true);
            removeHero(hero);
        }
    }

    /**
     * The hero of a player, the monster of any other living entity.
     */
    public CharacterTemplate getCharacter(LivingEntity entity) {
        if (entity instanceof Player) {
            return getHero((Player) entity);
        }
        return getMonster(entity);
    }

    /**
     * The entity's monster, built by {@link MonsterProvider} the first time it is asked for.
     */
    public Monster getMonster(LivingEntity entity) {
        Monster monster = monsters.get(entity.getUniqueId());
        if (monster == null) {
            monster = MonsterProvider.provide(entity);
            // If another caller stored a monster first, that one is kept and this one discarded,
            // so all callers share one monster per entity.
            Monster held = monsters.putIfAbsent(entity.getUniqueId(), monster);
            if (held != null) {
                monster = held;
            }
        }
        return monster;
    }

    /**
     * The monster held for the entity id, or null.
     */
    public Monster getMonster(UUID entityId) {
        return monsters.get(entityId);
    }

    /**
     * A live view of the held monsters.
     */
    public Collection<Monster> getMonsters() {
        return monsters.values();
    }

    /**
     * Forgets the entity's monster; the next request builds a new one.
     */
    public void removeMonster(LivingEntity entity) {
        monsters.remove(entity.getUniqueId());
    }

    /**
     * Brings the hero's passive skills in line with the skills it may use now: applies those it
     * gained and removes those it lost.
     */
    public void performSkillChecks(Hero hero) {
        for (Skill skill : plugin.getSkillManager().getSkills()) {
            if (!(skill instanceof PassiveSkill)) {
                continue;
            }
            PassiveSkill passiveSkill = (PassiveSkill) skill;
            if (hero.canUseSkill(skill)) {
                if (!hero.hasEffect(skill.getName())) {
                    passiveSkill.apply(hero);
                }
            } else {
                // unapply runs for every passive the hero may not use, whether or not it was
                // applied.
                passiveSkill.unapply(hero);
            }
        }
    }

    public void queueDelayedSkill(DelayedSkill delayedSkill) {
        delayedSkills.add(delayedSkill);
    }

    public void cancelDelayedSkill(DelayedSkill delayedSkill) {
        delayedSkills.remove(delayedSkill);
    }

    /**
     * Casts every warm-up that has ended again through its skill command, which fires it as it is
     * now ready, then clears it from the hero. A hero no longer online just has it cleared.
     */
    private void executeReadySkills() {
        DelayedSkill delayedSkill;
        // DelayQueue.poll returns only entries whose delay has run out, and null otherwise, so
        // each tick handles just the ended warm-ups.
        while ((delayedSkill = delayedSkills.poll()) != null) {
            Hero hero = delayedSkill.getHero();
            // A warm-up the hero no longer holds was cancelled or replaced.
            if (hero.getDelayedSkill() != delayedSkill) {
                continue;
            }
            try {
                if (hero.getPlayer().isOnline()) {
                    // An offline hero's warm-up is dropped without firing.
                    delayedSkill.getSkill().execute(hero.getPlayer(), delayedSkill.getIdentifier(), delayedSkill.getArgs());
                }
            } finally {
                // The finally clears the warm-up even if execute throws. It is checked again
                // because execute may have set a new delayed skill on the hero.
                if (hero.getDelayedSkill() == delayedSkill) {
                    hero.setDelayedSkill(null);
                }
            }
        }
    }
}
