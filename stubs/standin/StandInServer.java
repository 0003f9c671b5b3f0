// Stand-in for the Minecraft server, which no registry here serves and which is not rebuilt: it loads the
// plug-in from its plugin.yml, reads one player action a line from standard input, fires the events and
// commands that the action makes, and prints what each player is told as "[Name] text". Lines of its own
// start with "* ". Usage: java -cp "target/classes:target/lib/*" standin.StandInServer [data folder]
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class StandInServer implements Server, BukkitScheduler {
	public static final String DEFAULT_DATA_FOLDER = "plugins/SkyboxMail";

	private final PrintStream out;
	private final PluginManager pluginManager = new PluginManager();
	private final Map<String, Player> players = new LinkedHashMap<String, Player>();
	private final Map<String, Block> blocks = new LinkedHashMap<String, Block>();
	private final List<Runnable> tasks = new ArrayList<Runnable>();
	private final PluginDescriptionFile description;
	private final JavaPlugin plugin;
	private final CommandSender console = new CommandSender() {
		@Override
		public String getName() {
			return "CONSOLE";
		}

		@Override
		public void sendMessage(String message) {
			for (String line : ChatColor.stripColor(message).split("\n", -1)) {
				out.println("[CONSOLE] " + line);
			}
		}

		@Override
		public boolean hasPermission(String node) {
			return true;
		}
	};

	/** Loads the plug-in that plugin.yml on the class path names, with that data folder, and enables it. */
	public StandInServer(File dataFolder, PrintStream out) throws IOException, ReflectiveOperationException {
		this.out = out;
		Bukkit.setServer(this);
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
			if (in == null) {
				throw new IOException("plugin.yml is not on the class path");
			}
			description = new PluginDescriptionFile(in);
		}
		plugin = JavaPlugin.load(this, description, dataFolder);
		plugin.onEnable();
	}

	public static void main(String[] args) throws Exception {
		File dataFolder = new File(args.length > 0 ? args[0] : DEFAULT_DATA_FOLDER);
		new StandInServer(dataFolder, System.out).run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
	}

	/** Acts out each line until the input ends. */
	public void run(BufferedReader in) throws IOException {
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			try {
				act(line);
				while (!tasks.isEmpty()) {
					tasks.remove(0).run();
				}
			} catch (RuntimeException e) {
				out.println("* could not do \"" + line + "\": " + e);
			}
		}
	}

	private void act(String line) {
		if (line.trim().isEmpty()) {
			return;
		}
		if (line.startsWith("/")) {
			dispatch(console, line.substring(1));
			return;
		}
		int space = line.indexOf(' ');
		String name = space < 0 ? line : line.substring(0, space);
		String rest = space < 0 ? "" : line.substring(space + 1);
		Player player = players.get(name);
		if (player == null) {
			player = new Player(name, out);
			players.put(name, player);
		}
		if (rest.startsWith("/")) {
			PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, rest);
			if (!fire(event).isCancelled()) {
				dispatch(player, event.getMessage().substring(1));
			}
		} else if (rest.startsWith("!")) {
			String[] words = rest.substring(1).split(" ", 3);
			action(player, words[0], words.length > 1 ? words[1] : "", words.length > 2 ? words[2] : "");
		} else if (!rest.isEmpty()) {
			// The chat event is fired on the thread reading input, in the same pass as the action,
			// and its message is broadcast as "<name> message" with no chat format applied.
			AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, rest);
			if (!fire(event).isCancelled()) {
				for (Player other : players.values()) {
					other.sendMessage("<" + name + "> " + event.getMessage());
				}
			}
		}
	}

	/** Runs a command line, without its slash, if plugin.yml declares the command. */
	private void dispatch(CommandSender sender, String commandLine) {
		String[] words = commandLine.split(" ");
		if (!description.getCommands().containsKey(words[0].toLowerCase())) {
			sender.sendMessage("Unknown command. Type \"/help\" for help.");
			return;
		}
		try {
			// The return value of onCommand is ignored here, whereas Bukkit sends the command's
			// usage text when it returns false; aliases and any permission set in plugin.yml are
			// not checked either.
			plugin.onCommand(sender, new Command(words[0].toLowerCase()), words[0], Arrays.copyOfRange(words, 1, words.length));
		} catch (RuntimeException e) {
			sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command");
			getLogger().log(Level.SEVERE, "Command /" + commandLine + " failed", e);
		}
	}

	private void action(Player player, String action, String first, String rest) {
		if (action.equals("op")) {
			player.setOp(true);
		} else if (action.equals("perm")) {
			player.addPermission(first);
		} else if (action.equals("hold")) {
			hold(player, first, rest);
		} else if (action.equals("sign")) {
			placeSign(player, first, rest);
		} else if (action.equals("click") || action.equals("break")) {
			useBlock(player, action, first);
		} else if (action.equals("slot")) {
			clickSlot(player, Integer.parseInt(first), rest);
		} else if (action.equals("close")) {
			player.closeInventory();
		} else if (action.equals("inv")) {
			showInventories(player);
		} else {
			out.println("* unknown action !" + action);
		}
	}

	/** !hold MATERIAL [amount] [display name] */
	private void hold(Player player, String material, String rest) {
		Material type = Material.getMaterial(material.toUpperCase());
		if (type == null) {
			out.println("* no material " + material);
			return;
		}
		String[] words = rest.split(" ", 2);
		ItemStack item = new ItemStack(type, words[0].isEmpty() ? 1 : Integer.parseInt(words[0]));
		if (words.length > 1) {
			ItemMeta meta = item.getItemMeta();
			meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', words[1]));
			item.setItemMeta(meta);
		}
		player.getInventory().setItemInHand(item);
	}

	/** !sign ID line1|line2|line3|line4: the sign keeps its lines unless the change is cancelled or breaks it. */
	private void placeSign(Player player, String id, String text) {
		String[] lines = Arrays.copyOf(text.split("\\|", -1), 4);
		for (int i = 0; i < lines.length; i++) {
			lines[i] = lines[i] == null ? "" : lines[i];
		}
		Block block = new Block(Material.SIGN_POST, new Sign());
		SignChangeEvent event = fire(new SignChangeEvent(block, player, lines));
		if (event.isCancelled() || block.getType() != Material.SIGN_POST) {
			out.println("* sign " + id + " is broken");
			return;
		}
		Sign sign = (Sign) block.getState();
		for (int i = 0; i < lines.length; i++) {
			sign.setLine(i, event.getLine(i));
		}
		blocks.put(id, block);
		out.println("* sign " + id + ": " + ChatColor.stripColor(String.join("|", lines))); // the event wrote into lines
	}

	/**
	 * !slot N [left|right|shift]: unless the click is cancelled, the slot's item moves into the player's inventory.
	 * Slots from the open inventory's size on are the player's own, whose item moves into the open inventory.
	 */
	private void clickSlot(Player player, int slot, String click) {
		Inventory inventory = player.getOpenInventory();
		if (inventory == null) {
			out.println("* " + player.getName() + " has no inventory open");
			return;
		}
		boolean own = slot >= inventory.getSize();
		Inventory from = own ? player.getInventory() : inventory;
		int fromSlot = own ? slot - inventory.getSize() : slot;
		ItemStack item = from.getItem(fromSlot);
		InventoryClickEvent event = new InventoryClickEvent(player, inventory, slot, item, click.equals("right"), click.equals("shift"));
		if (!fire(event).isCancelled() && item != null) {
			from.setItem(fromSlot, null);
			(own ? inventory : player.getInventory()).addItem(item);
		}
	}

	private void showInventories(Player player) {
		Inventory open = player.getOpenInventory();
		if (open != null) {
			out.println("* open: " + ChatColor.stripColor(open.getTitle()));
			showItems(open);
		}
		out.println("* " + player.getName() + "'s inventory:");
		showItems(player.getInventory());
	}

	private void showItems(Inventory inventory) {
		for (int slot = 0; slot < inventory.getSize(); slot++) {
			ItemStack item = inventory.getItem(slot);
			if (item != null) {
				ItemMeta meta = item.getItemMeta();
				String name = meta != null && meta.hasDisplayName() ? " \"" + meta.getDisplayName() + "\"" : "";
				List<String> lore = meta != null && meta.hasLore() ? meta.getLore() : null;
				out.println(ChatColor.stripColor("*   " + slot + ": " + item.getType() + " x" + item.getAmount() + name + (lore == null ? "" : " " + lore)));
			}
		}
	}

	/** !click ID right-clicks the block; !break ID breaks it unless the break is cancelled. */
	private void useBlock(Player player, String action, String id) {
		Block block = blocks.get(id);
		if (block == null) {
			out.println("* no block " + id);
		} else if (action.equals("click")) {
			fire(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, block));
		} else if (fire(new BlockBreakEvent(block, player)).isCancelled()) {
			out.println("* block " + id + " stays");
		} else {
			blocks.remove(id).breakNaturally();
			out.println("* block " + id + " is broken");
		}
	}

	private <E extends Event> E fire(E event) {
		pluginManager.callEvent(event);
		return event;
	}

	/** The online player of that name, whatever its case, or null. */
	@Override
	public Player getPlayer(String name) {
		// Only a name equal apart from case matches here, unlike Bukkit, whose getPlayer also
		// returns an online player whose name starts with the given text.
		for (Player player : players.values()) {
			if (player.getName().equalsIgnoreCase(name)) {
				return player;
			}
		}
		return null;
	}

	@Override
	public Inventory createInventory(Object holder, int size, String title) {
		// The holder is ignored and any size is taken here, while Bukkit's createInventory throws
		// for a chest size that is not a multiple of nine.
		return new Inventory(size, title);
	}

	@Override
	public PluginManager getPluginManager() {
		return pluginManager;
	}

	@Override
	public BukkitScheduler getScheduler() {
		return this;
	}

	@Override
	public void runTask(JavaPlugin plugin, Runnable task) {
		// The task is queued and run by run() once the current input line has been acted out, not
		// on the next server tick as in Bukkit, and no task handle is returned.
		tasks.add(task);
	}

	@Override
	public Logger getLogger() {
		return Logger.getLogger("Minecraft");
	}
}
