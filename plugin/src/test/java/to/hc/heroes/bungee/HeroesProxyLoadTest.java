/*
 * Checks that the BungeeCord-side Heroes plugin, packed alone into a jar, loads in a proxy and
 * that its static get() returns the very instance the proxy loaded. The test builds the jar from
 * the compiled classes. It then starts a second JVM whose class path leaves those classes out, so
 * the plugin class can come only from the jar. That JVM runs main, which prints one line that the
 * test matches.
 */
package to.hc.heroes.bungee;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Collectors;
import net.md_5.bungee.api.plugin.Plugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.proxy.StandInProxy;

class HeroesProxyLoadTest {

    // Runs in a proxy JVM whose class path, like a real proxy's, holds no plugin class.
    public static void main(String[] args) throws Exception {
        // Loads the plugins in the folder given as the first argument and takes the first one;
        // that folder holds only heroes.jar.
        Plugin plugin = new StandInProxy(new File(args[0])).loadPlugins().iterator().next();
        // get is called by reflection, as a static method, because this class path does not
        // contain the plugin class.
        Object got = plugin.getClass().getMethod("get").invoke(null);
        System.out.println(plugin.getDescription().getName() + (got == plugin ? " get() is the loaded instance" : " get() is another object"));
    }

    @Test
    void proxyLoadsThePluginAndGetReturnsIt(@TempDir Path plugins) throws Exception {
        // The location of the compiled Heroes class. Both entries are read from it as plain files,
        // so it must be a directory.
        Path classes = Path.of(Heroes.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(plugins.resolve("heroes.jar").toFile()))) {
            for (String entry : new String[]{"bungee.yml", "to/hc/heroes/bungee/Heroes.class"}) {
                jar.putNextEntry(new JarEntry(entry));
                jar.write(Files.readAllBytes(classes.resolve(entry)));
                jar.closeEntry();
            }
        }
        // The test's class path without that location, so the child JVM finds the plugin class
        // only in heroes.jar.
        String classPath = Arrays.stream(System.getProperty("java.class.path").split(File.pathSeparator))
                .filter(entry -> !Path.of(entry).toAbsolutePath().equals(classes.toAbsolutePath()))
                .collect(Collectors.joining(File.pathSeparator));
        // Runs this class's main with the plugins folder. Stderr is merged into stdout so that a
        // failure shows in the assertion message.
        Process proxy = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", classPath, HeroesProxyLoadTest.class.getName(), plugins.toString()).redirectErrorStream(true).start();
        String output = new String(proxy.getInputStream().readAllBytes());
        assertEquals(0, proxy.waitFor(), output);
        // Matches the line that starts with the plugin name; if there is none, the whole output is
        // compared so it appears in the failure.
        assertEquals("Heroes get() is the loaded instance", output.lines().filter(line -> line.startsWith("Heroes ")).findFirst().orElse(output));
    }
}
