// Stand-in for the Bukkit API, which no registry reachable here serves: a plug-in's plugin.yml.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {
	private final Map<?, ?> yaml;

	public PluginDescriptionFile(InputStream stream) {
		yaml = (Map<?, ?>) new Yaml().load(stream);
	}

	/**
	 * Missing keys read "null"; Bukkit rejects them.
	 */
	public String getMain() {
		return String.valueOf(yaml.get("main"));
	}

	public String getVersion() {
		return String.valueOf(yaml.get("version"));
	}

	/** The declared commands by name, each with its settings. */
	public Map<?, ?> getCommands() {
		return yaml.get("commands") instanceof Map ? (Map<?, ?>) yaml.get("commands") : new LinkedHashMap<Object, Object>();
	}
}
