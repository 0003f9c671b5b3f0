// Stand-in for the Bukkit API, which no registry reachable here serves: chat colour and format codes.
package org.bukkit;

public enum ChatColor {
	BLUE('9'), DARK_AQUA('3'), DARK_PURPLE('5'), DARK_RED('4'), GOLD('6'), GRAY('7'), GREEN('a'), AQUA('b'), RED('c'),
	LIGHT_PURPLE('d'), YELLOW('e'), WHITE('f'), STRIKETHROUGH('m'), BOLD('l'), ITALIC('o');

	public static final char COLOR_CHAR = '\u00A7';
	private static final String CODE = "[0-9a-fk-orA-FK-OR]";

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "" + COLOR_CHAR + code;
	}

	/** Turns each altColorChar that is followed by a colour or format code into the section sign. */
	public static String translateAlternateColorCodes(char altColorChar, String text) {
		// The code keeps its case here ("&A" gives "§A"); Bukkit lowers it to "§a".
		return text.replaceAll(java.util.regex.Pattern.quote(String.valueOf(altColorChar)) + "(" + CODE + ")", COLOR_CHAR + "$1");
	}

	public static String stripColor(String text) {
		// A null text throws here; Bukkit returns null.
		return text.replaceAll(COLOR_CHAR + CODE, "");
	}
}
