package to.hc.heroes.bungee;

import net.md_5.bungee.api.plugin.Plugin;

// The module which handles the BungeeCord portion of Heroes.
public final class Heroes extends Plugin {
	
	// Heroes plugin instance.
	private static Heroes heroes;
	
	{
		// Each new instance overwrites the shared field, so get() returns the most recently
		// constructed plugin.
		heroes = this;
	}
	
	public static Heroes get() {
		return Heroes.heroes;
	}
	
	
}
