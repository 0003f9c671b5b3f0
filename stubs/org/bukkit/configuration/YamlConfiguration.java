// Stand-in for the Bukkit API, which no registry reachable here serves: a configuration read from and saved to YAML
// with SnakeYAML. An ItemStack is saved as a map whose "==" key names its class, and read back as an ItemStack.
package org.bukkit.configuration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends ConfigurationSection {
	private static final String TYPE_KEY = "==";

	public void load(InputStream in) {
		Object root = yaml().load(new InputStreamReader(in, StandardCharsets.UTF_8));
		// A top level that is not a map is silently skipped here and leaves this configuration as
		// it was, while Bukkit's YamlConfiguration rejects it with an
		// InvalidConfigurationException.
		if (root instanceof Map) {
			read(this, (Map<?, ?>) root);
		}
	}

	public void save(File file) throws IOException {
		file.getAbsoluteFile().getParentFile().mkdirs();
		try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
			yaml().dump(toYaml(this), out);
		}
	}

	private static Yaml yaml() {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		return new Yaml(options);
	}

	private static void read(ConfigurationSection section, Map<?, ?> map) {
		for (Map.Entry<?, ?> entry : map.entrySet()) {
			section.values.put(String.valueOf(entry.getKey()), fromYaml(entry.getValue()));
		}
	}

	private static Object fromYaml(Object value) {
		if (value instanceof Map) {
			Map<?, ?> map = (Map<?, ?>) value;
			if (ItemStack.class.getName().equals(map.get(TYPE_KEY))) {
				return ItemStack.deserialize(map);
			}
			ConfigurationSection section = new ConfigurationSection();
			read(section, map);
			return section;
		}
		if (value instanceof List) {
			List<Object> list = new ArrayList<Object>();
			for (Object o : (List<?>) value) {
				list.add(fromYaml(o));
			}
			return list;
		}
		return value;
	}

	private static Object toYaml(Object value) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		if (value instanceof ConfigurationSection) {
			for (Map.Entry<String, Object> entry : ((ConfigurationSection) value).values.entrySet()) {
				map.put(entry.getKey(), toYaml(entry.getValue()));
			}
			return map;
		}
		if (value instanceof ItemStack) {
			map.put(TYPE_KEY, ItemStack.class.getName());
			map.putAll(((ItemStack) value).serialize());
			return map;
		}
		if (value instanceof List) {
			List<Object> list = new ArrayList<Object>();
			for (Object o : (List<?>) value) {
				list.add(toYaml(o));
			}
			return list;
		}
		return value;
	}
}
