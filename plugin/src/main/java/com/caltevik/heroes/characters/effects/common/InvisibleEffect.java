/*
 * Makes a hero's player invisible for the effect's duration. On apply it hides the player from
 * other online players who lack the heroes.admin.seeinvis permission, records the UUID in a static
 * set, and asks the NMS interface to hide the player from nearby entities. On removal it shows the
 * player again to every other online player and drops the UUID. The apply and expire texts are
 * kept and sent by this class, not by the parent.
 */
package com.caltevik.heroes.characters.effects.common;

import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.effects.EffectType;
import com.caltevik.heroes.characters.effects.ExpirableEffect;
import com.caltevik.heroes.characters.skill.Skill;
import com.caltevik.heroes.nms.NMSHandler;
import com.caltevik.heroes.util.translation.Translate;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class InvisibleEffect extends ExpirableEffect {

    /**
     * Static and shared by every instance, this set holds the UUIDs of players currently under the
     * effect. Entries are added in applyToHero and removed in removeFromHero.
     */
    public static final Set<UUID> hiddenPlayers = new HashSet<>();

    private final String applyText;
    private final String expireText;

    public InvisibleEffect(Skill skill, Player applier, long duration) {
        this(skill, "Invisible", applier, duration, Translate.get("chat.invisible-apply"), Translate.get("chat.invisible-expire"));
    }

    public InvisibleEffect(Skill skill, String name, Player applier, long duration) {
        this(skill, name, applier, duration, Translate.get("chat.invisible-apply"), Translate.get("chat.invisible-expire"));
    }

    public InvisibleEffect(Skill skill, Player applier, long duration, String applyText, String expireText) {
        this(skill, "Invisible", applier, duration, applyText, expireText);
    }

    public InvisibleEffect(Skill skill, String name, Player applier, long duration, String applyText, String expireText) {
        // The parent receives null for both messages. This class keeps its own texts and sends
        // them itself in applyToHero and removeFromHero.
        super(skill, name, applier, duration, null, null);
        this.applyText = applyText;
        this.expireText = expireText;
        this.types.add(EffectType.BENEFICIAL);
        this.types.add(EffectType.INVIS);
        this.types.add(EffectType.UNTARGETABLE);
        this.types.add(EffectType.SILENT_ACTIONS);
    }

    @Override
    public void applyToHero(Hero hero) {
        super.applyToHero(hero);
        Player player = hero.getPlayer();

        for (Player onlinePlayer : plugin.getServer().getOnlinePlayers()) {
            // The hero never hides from itself, and players holding heroes.admin.seeinvis go on
            // seeing it.
            if (!onlinePlayer.equals(player) && !onlinePlayer.hasPermission("heroes.admin.seeinvis")) {
                onlinePlayer.hidePlayer(plugin, player);
            }
        }

        hiddenPlayers.add(player.getUniqueId());
        // Bukkit's getNearbyEntities takes half-extents, so this covers a 100 by 60 by 100 block
        // box centred on the player. Entities outside that box at apply time are not passed to the
        // NMS hide call.
        for (Entity entity : player.getNearbyEntities(50.0, 30.0, 50.0)) {
            NMSHandler.getInterface().hidePlayerFromEntity(player, entity);
        }

        // A null or empty text sends nothing. Otherwise the arguments are the player's name
        // followed by the applier's name.
        if (applyText != null && applyText.length() > 0) {
            Translate.sendRaw(player, applyText, player.getName(), getApplier().getName());
        }
    }

    @Override
    public void removeFromHero(Hero hero) {
        super.removeFromHero(hero);
        Player player = hero.getPlayer();

        for (Player onlinePlayer : plugin.getServer().getOnlinePlayers()) {
            if (onlinePlayer.equals(player)) {
                continue;
            }
            // This shows the player to everyone else, including admins from whom the player was
            // never hidden.
            onlinePlayer.showPlayer(plugin, player);
        }
        hiddenPlayers.remove(player.getUniqueId());
        if (expireText != null && expireText.length() > 0) {
            Translate.sendRaw(player, expireText, player.getName(), getApplier().getName());
        }
    }
}
