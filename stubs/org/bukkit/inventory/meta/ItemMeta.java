// Stand-in for the Bukkit API, which no registry reachable here serves: an item's display name, lore and enchantments.
// Nothing in this stand-in enchants an item, so its enchantments stay empty and are not saved.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ItemMeta implements Cloneable {
	private String displayName;
	private List<String> lore;
	private Map<String, Integer> enchants = new LinkedHashMap<String, Integer>();

	public boolean hasDisplayName() {
		return displayName != null;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public boolean hasLore() {
		return lore != null;
	}

	/** A copy of the lore, or null when there is none. */
	public List<String> getLore() {
		return lore == null ? null : new ArrayList<String>(lore);
	}

	public void setLore(List<String> lore) {
		this.lore = lore == null ? null : new ArrayList<String>(lore);
	}

	public boolean hasEnchants() {
		return !enchants.isEmpty();
	}

	public Map<String, Integer> getEnchants() {
		return new LinkedHashMap<String, Integer>(enchants);
	}

	@Override
	public ItemMeta clone() {
		ItemMeta copy = new ItemMeta();
		copy.displayName = displayName;
		copy.setLore(lore);
		copy.enchants = getEnchants();
		return copy;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ItemMeta)) {
			return false;
		}
		ItemMeta other = (ItemMeta) o;
		return Objects.equals(displayName, other.displayName) && Objects.equals(lore, other.lore) && enchants.equals(other.enchants);
	}

	@Override
	public int hashCode() {
		return Objects.hash(displayName, lore, enchants);
	}

	public Map<String, Object> serialize() {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		if (displayName != null) {
			map.put("display-name", displayName);
		}
		if (lore != null) {
			map.put("lore", new ArrayList<String>(lore));
		}
		return map;
	}

	public static ItemMeta deserialize(Map<?, ?> map) {
		ItemMeta meta = new ItemMeta();
		meta.displayName = (String) map.get("display-name");
		if (map.get("lore") != null) {
			meta.lore = new ArrayList<String>();
			for (Object line : (List<?>) map.get("lore")) {
				meta.lore.add(String.valueOf(line));
			}
		}
		return meta;
	}
}
