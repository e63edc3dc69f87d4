package com.caltevik.heroes.command.commands;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.classes.HeroClass;
import com.caltevik.heroes.command.BasicCommand;
import com.caltevik.heroes.util.translation.Translate;

import java.util.ArrayList;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/** For Announcing Class information differentiated by level */
public class ProgressInfoCommand extends BasicCommand {
    private final Heroes plugin;

    /**
     * Creates the progress information command
     *
     * @param plugin Plugin that registered this command
     */
    public ProgressInfoCommand(Heroes plugin) {
        super("Progress Information");
        this.plugin = plugin;
        this.setDescription("Displays hero progress information");
        this.setUsage("/hero progress");
        this.setArgumentRange(0, 0);
        this.setIdentifiers("hero progress");

    }

    /**
     * Executes the command
     *
     * @param sender     Sender of the command
     * @param identifier Identifier within the command that was triggered to get here. Mostly useless for BasicCommand but
     *                   more applicable for advanced, complex renditions
     * @param args       String array of the command arguments
     */
    @Override
    public boolean execute(CommandSender sender, String identifier, String[] args) {
        // Console and other non-player senders have no hero, so the command reports failure for
        // them.
        if (!(sender instanceof Player)) {
            return false;
        }

        Player player = (Player) sender;
        Hero hero = plugin.getCharacterManager().getHero(player);

        // Check all classes, compile classes that have any level into an array list
        Set<HeroClass> loadedClasses = plugin.getClassManager().getClasses();
        ArrayList<HeroClass> leveledClasses = new ArrayList<>();

        for (HeroClass heroClass : loadedClasses) {
            // Classes with zero experience are left out, so the list holds only classes the hero
            // has gained experience in, in the class manager's set iteration order.
            if (hero.getExperience(heroClass) > 0) {
                leveledClasses.add(heroClass);
            }
        }
        // An empty list gets a plain notice instead of the title header, so a header is never
        // shown with no rows under it.
        if (leveledClasses.isEmpty()) {
            sender.sendMessage("No leveled class progress to display!");
        } else {
            displayClassesInfo(sender, leveledClasses, hero);
        }

        return true;
    }

    /**
     * Display class progress information to a sender
     *
     * @param sender Player or entity to show information to
     * @param classes classes that need to be displayed/explained
     * @param hero Current hero that contains the exp and or levels
     */
    public static void displayClassesInfo(CommandSender sender, ArrayList<HeroClass> classes, Hero hero) {
        Translate.message(sender,"commands.title",Translate.get("commands.level-info.title"));
        for (HeroClass heroClass : classes) {
            int level = hero.getHeroLevel(heroClass);
            boolean isMastered = hero.isMaster(heroClass);
            // The translated template must contain $level$ and $class$; the dollar signs are
            // escaped because replaceAll treats its pattern as a regular expression.
            String classesInfoString = Translate.get("chat.leveling.title")
                    .replaceAll("\\$level\\$", String.valueOf(level))
                    .replaceAll("\\$class\\$", heroClass.getDisplayName());
            // Mastered classes get a gold suffix on the same line rather than a separate message.
            if (isMastered) {
                classesInfoString += ChatColor.GOLD+" ("+Translate.get("commands.mastered")+")";
            }
            sender.sendMessage(classesInfoString);
        }
    }

}
