// Stand-in for the Bukkit API, which no registry reachable here serves: the base of a plug-in. Its configuration is the
// data folder's config.yml, with the config.yml inside the plug-in as defaults; it can be read while the
// plug-in is still being constructed.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.YamlConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin {
	private static Server loadingServer;
	private static PluginDescriptionFile loadingDescription;
	private static File loadingDataFolder;

	private final Server server = loadingServer;
	private final PluginDescriptionFile description = loadingDescription;
	private final File configFile = new File(loadingDataFolder, "config.yml");
	private YamlConfiguration config;

	/** Constructs the main class that the description names, for that server and data folder. */
	public static synchronized JavaPlugin load(Server server, PluginDescriptionFile description, File dataFolder) throws ReflectiveOperationException {
		loadingServer = server;
		loadingDescription = description;
		loadingDataFolder = dataFolder;
		try {
			return (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
		} finally {
			loadingServer = null;
			loadingDescription = null;
			loadingDataFolder = null;
		}
	}

	public Server getServer() {
		return server;
	}

	public PluginDescriptionFile getDescription() {
		return description;
	}

	public YamlConfiguration getConfig() {
		if (config == null) {
			reloadConfig();
		}
		return config;
	}

	public void reloadConfig() {
		config = new YamlConfiguration();
		// Malformed YAML throws out, as only IOException is caught; Bukkit logs it and keeps an
		// empty config.
		try {
			if (configFile.exists()) {
				try (InputStream in = Files.newInputStream(configFile.toPath())) {
					config.load(in);
				}
			}
			try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
				if (in != null) {
					YamlConfiguration defaults = new YamlConfiguration();
					defaults.load(in);
					config.setDefaults(defaults);
				}
			}
		} catch (IOException e) {
			server.getLogger().log(Level.SEVERE, "Could not load " + configFile, e);
		}
	}

	public void saveConfig() {
		try {
			getConfig().save(configFile);
		} catch (IOException e) {
			server.getLogger().log(Level.SEVERE, "Could not save config to " + configFile, e);
		}
	}

	/** Copies the plug-in's config.yml into the data folder, unless one is there. */
	public void saveDefaultConfig() {
		if (!configFile.exists()) {
			try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
				configFile.getAbsoluteFile().getParentFile().mkdirs();
				Files.copy(in, configFile.toPath());
			} catch (IOException e) {
				server.getLogger().log(Level.SEVERE, "Could not save " + configFile, e);
			}
		}
	}

	public void onEnable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}
}
