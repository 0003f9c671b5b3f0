/*
 * Mails held items into per-player mailbox lists stored in the plugin config, using commands and
 * formatted signs, and runs a chat-driven text email system with accounts, login, inbox, sending,
 * editing and deleting. Per-player state is kept in memory in maps keyed by player name. A command
 * sets a flow flag and a step number, onPlayerChat then consumes the player's next chat messages
 * as answers and advances the step, and onPlayerCommandPreprocess blocks other commands while a
 * flow is active. The inventory click and close handlers keep each saved mailbox list in step with
 * its open inventory and route clicks in the inbox and the delete-confirmation menu. Persistent
 * data is written with saveConfig after each set.
 */
package me.blockhead7360.skyboxmail;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Sign;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plugin object is both the command executor (onCommand) and the listener registered in
 * onEnable, so every handler reads and writes the same per-player maps below; those entries live
 * only in memory, while mailboxes, accounts and mail live in the config file.
 */
public class SkyboxMail extends JavaPlugin implements Listener {
	
	/**
	 * onInventoryClick cancels every click for a player while this is true, and onInventoryClose
	 * resets it to false, so read-only mode lasts until the inventory closes.
	 */
	Map<String, Boolean> mailbox_view_only = new HashMap<String, Boolean>(); // true while viewing a mailbox without edit rights
	/**
	 * Set true together with mailbox_owner when a mailbox inventory opens; the click handler uses
	 * it to drop taken items from the saved list, and the close handler uses it to merge the
	 * inventory back into the config.
	 */
	Map<String, Boolean> mailbox_open = new HashMap<String, Boolean>(); // true while a mailbox inventory is open
	/**
	 * Keyed by the viewer's name; the value is the owner name that forms the config path
	 * "mailbox.<owner>", so a viewer editing another player's box writes to that player's list.
	 */
	Map<String, String> mailbox_owner = new HashMap<String, String>(); // whose mailbox is open

	// EMAIL //
	Map<String, Boolean> email_setup = new HashMap<String, Boolean>(); // setup wizard active
	/**
	 * Index 0 holds the chosen name, index 1 the full address with suffix, index 2 the password;
	 * the review steps overwrite indexes 0 and 1 in place, and step 8 reads all three to save.
	 */
	Map<String, List<String>> email_info = new HashMap<String, List<String>>(); // name, address and password collected by the setup wizard
	/**
	 * Values used by onPlayerChat: 1 name, 2 address, 3 password, 4 review menu, 5 change address,
	 * 6 change name, 8 save.
	 */
	Map<String, Integer> email_setup_step = new HashMap<String, Integer>(); // current step of the setup wizard
	Map<String, Boolean> email_edit = new HashMap<String, Boolean>(); // edit system active
	/**
	 * Values: 1 menu, 2 new name, 31 old password check, 32 new password, 33 confirmation; 4
	 * reprints the menu after any message and returns to 1.
	 */
	Map<String, Integer> email_edit_step = new HashMap<String, Integer>(); // current step of the edit system
	/**
	 * Filled from the logged-in address by /email account edit and /email account delete, and read
	 * by both the edit and the delete chat flows as the account to change.
	 */
	Map<String, String> email_sel = new HashMap<String, String>(); // selected email account
	Map<String, String> email_edit_pw = new HashMap<String, String>(); // new password waiting for confirmation
	Map<String, Boolean> email_delete = new HashMap<String, Boolean>(); // deleting email account
	/**
	 * Having a key here is what the /email subcommands treat as being logged in; login step 1 puts
	 * the chosen address, and #leave during login, /email logout and account deletion remove it.
	 */
	Map<String, String> email = new HashMap<String, String>(); // email address the player is logged in as
	/**
	 * Set true only by /email inbox when there is mail to list; the empty-inbox path opens its
	 * inventory without it, so clicks there are not handled as inbox clicks.
	 */
	Map<String, Boolean> email_inbox = new HashMap<String, Boolean>(); // inbox inventory open
	Map<String, Boolean> email_login = new HashMap<String, Boolean>(); // login system active
	Map<String, Integer> email_login_step = new HashMap<String, Integer>(); // current step of the login system
	/**
	 * Set when an email is read, from the inbox or through readEmail; while true, onPlayerChat
	 * expects "keep" or "delete" and command preprocessing blocks every other command.
	 */
	Map<String, Boolean> email_inbox_kd = new HashMap<String, Boolean>(); // waiting for keep/delete
	Map<String, String> email_inbox_kd_id = new HashMap<String, String>(); // id of the email waiting for keep/delete
	Map<String, Boolean> email_inbox_options = new HashMap<String, Boolean>(); // options inventory open
	Map<String, Boolean> email_send = new HashMap<String, Boolean>(); // send system active
	/**
	 * Values: 1 recipient, 2 subject, 3 content lines, 4 review waiting for #send.
	 */
	Map<String, Integer> email_send_step = new HashMap<String, Integer>(); // current step of the send system
	Map<String, String> email_send_email = new HashMap<String, String>(); // email that it will send to
	Map<String, String> email_send_subject = new HashMap<String, String>(); // the subject of the email
	/**
	 * One entry per line; commas typed by the player are stored as "<comma>" because the display
	 * splits the list's string form at commas.
	 */
	Map<String, List<String>> email_send_content = new HashMap<String, List<String>>(); // content of the email

	@EventHandler
	public void onBlockBreak(BlockBreakEvent e) { // when a block is broken
		Material b = e.getBlock().getType();
		if (! (b == Material.SIGN || b == Material.WALL_SIGN || b == Material.SIGN_POST)) { // if it is not a sign
			return; // then it is not one of our signs, so return
		}
		// The cast is only reached after the block type check above, so the block state is a sign.
		Sign s = (Sign) e.getBlock().getState();
		Player p = e.getPlayer();

		if (s.getLine(0).equalsIgnoreCase(green + bold + "Send Mail") && s.getLine(1).equalsIgnoreCase(ChatColor.DARK_PURPLE + "" + ChatColor.ITALIC + "Authored")) { // send mail sign
			if (p.hasPermission("skyboxmail.send.sign")) {
				if (s.getLine(3).equalsIgnoreCase(p.getName())) { // if the player owns this sign
					p.sendMessage(prefix+green+"You have successfully destroyed a Send Mail sign!");
				} else if (p.hasPermission("skyboxmail.send.sign.destroy.others")) { // if the player may destroy other players' signs
					p.sendMessage(prefix+green+"You have successfully destroyed "+yellow+s.getLine(3)+green+"'s Send Mail sign!");
				} else {
					e.setCancelled(true); // cancel the event
					p.sendMessage(prefix+dark+"You do not have permission."); // tell the player
				}
			} else {
				e.setCancelled(true); // cancel the event
				p.sendMessage(prefix+dark+"You do not have permission."); // tell the player
			}
		} else if (s.getLine(0).equalsIgnoreCase(ChatColor.LIGHT_PURPLE + bold + "Send Mail") && s.getLine(1).equalsIgnoreCase(ChatColor.DARK_PURPLE + "" + ChatColor.ITALIC + "Anonymous")) { // anonymous send mail sign
			if (p.hasPermission("skyboxmail.send.anonymous.sign")) {
				if (s.getLine(3).equalsIgnoreCase(p.getName())) { // if the player owns this sign
					p.sendMessage(prefix+green+"You have successfully destroyed a Send Mail Anonymous sign!");
				} else if (p.hasPermission("skyboxmail.send.anonymous.sign.destroy.others")) { // if the player may destroy other players' signs
					p.sendMessage(prefix+green+"You have successfully destroyed "+yellow+s.getLine(3)+green+"'s Send Mail Anonymous sign!");
				} else {
					e.setCancelled(true); // cancel the event
					p.sendMessage(prefix+dark+"You do not have permission."); // tell the player
				}
			} else {
				e.setCancelled(true); // cancel the event
				p.sendMessage(prefix+dark+"You do not have permission."); // tell the player
			}
		} else if (s.getLine(0).equalsIgnoreCase(ChatColor.DARK_AQUA + bold + "Mailbox") && s.getLine(2).equalsIgnoreCase(ChatColor.DARK_PURPLE + "" + ChatColor.ITALIC + "Owner:")) { // mailbox sign
			if (p.hasPermission("skyboxmail.sign")) {
				if (s.getLine(3).equalsIgnoreCase(p.getName())) { // if the player owns this sign
					p.sendMessage(prefix+green+"You have successfully destroyed a Mailbox sign!");
				} else if (p.hasPermission("skyboxmail.sign.destroy.others")) { // if the player may destroy other players' signs
					p.sendMessage(prefix+green+"You have successfully destroyed "+yellow+s.getLine(3)+green+"'s Mailbox sign!");
				} else {
					e.setCancelled(true); // cancel the event
					p.sendMessage(prefix+dark+"You do not have permission."); // tell the player
				}
			} else {
				e.setCancelled(true); // cancel the event
				p.sendMessage(prefix+dark+"You do not have permission."); // tell the player
			}
		}
	}
	/**
	 * Synchronized because chat events can arrive on a separate thread while the other
	 * synchronized handlers run on the main thread, and all of them share these maps. The flows
	 * are checked in a fixed order (send, keep/delete, login, edit, delete, setup), and the first
	 * active one consumes the message and in almost every branch returns, so one message normally
	 * drives only one flow.
	 */
	@EventHandler
	public synchronized void onPlayerChat(AsyncPlayerChatEvent e){
		Player p = e.getPlayer(); // gets the player
		String name = p.getName(); // this is the player's name so it is easier to use

		// ======= Defaults ======= //
		if (email_setup.get(p.getName()) == null) {
			email_setup.put(p.getName(), false); // default as inactive
		}
		if (email_send.get(p.getName()) == null) {
			email_send.put(p.getName(), false); // default as inactive
		}
		if (email_inbox_kd.get(p.getName()) == null) {
			email_inbox_kd.put(p.getName(), false); // default as inactive
		}
		if (email_login.get(p.getName()) == null) {
			email_login.put(p.getName(), false); // default as inactive
		}
		if (email_edit.get(p.getName()) == null) {
			email_edit.put(p.getName(), false); // default as inactive
		}
		if (email_delete.get(p.getName()) == null) {
			email_delete.put(p.getName(), false); // default as inactive
		}

		// ====== SEND ====== //
		if (email_send.get(name) == true) { // if the send system is running
			e.setCancelled(true); // cancel the event
			if (e.getMessage().equalsIgnoreCase("#leave")) { // if they want to leave
				p.sendMessage(prefix+green+"#leave detected. Exiting email send system. Progress has NOT been saved."); // inform the player
				email_send_step.remove(name); // remove the step
				email_send.put(name, false); // deactivate the system
				email_send_subject.remove(name); // remove the subject
				email_send_content.remove(name); // remove the content
				email_send_email.remove(name); // remove the recipient
				return;
			} else if (e.getMessage().equalsIgnoreCase("#reload")) { // if they want to reload
				p.sendMessage(prefix+green+"Reloading the email send system.");
				p.sendMessage(prefix+green+"Say the email address that you want to send the email to. Type #leave to not-save and leave, or #reload to restart the email send system");
				// Only the step and the content are reset; the old recipient and subject stay in
				// their maps until steps 1 and 2 overwrite them.
				email_send_step.put(name, 1); // reset the steps
				email_send_content.remove(name); // forget the lines
				return;
			} else if (email_send_step.get(name) == 4) { // review step
				if (e.getMessage().equalsIgnoreCase("#send")) { // if they want to send the email
					p.sendMessage(prefix+green+"Sending email...");
					// The id is the sender's name followed by a number from 0 to 99999; for a
					// sender named P and a draw of 4821 it is "P4821". It keys the mail section
					// and is listed in the recipient's mail-amount list.
					Random r = new Random();
					int j = r.nextInt(100000);
					String string = p.getName()+Integer.toString(j); // id of the email
					List<String> l;
					// mail-amount holds the ids of an address's mail; /email inbox walks it to
					// build the inventory, so the id is appended and saved before the mail fields
					// are written.
					if (getConfig().getStringList("email.accounts.saves.account-info."+email_send_email.get(name)+".mail-amount") != null) {
						l = getConfig().getStringList("email.accounts.saves.account-info."+email_send_email.get(name)+".mail-amount");
					} else {
						l = new ArrayList<String>();
					}
					l.add(string); // add the id to the recipient's list
					getConfig().set("email.accounts.saves.account-info."+email_send_email.get(name)+".mail-amount", l);
					saveConfig();
					// The address goes into the path as typed, dots included, so its ".mc" part
					// forms one more nested section; every read builds the path the same way, so
					// reads and writes still meet.
					getConfig().set("email.accounts.saves.account-info."+email_send_email.get(name)+".mail."+string+".from", email.get(name)); // sender address
					saveConfig();
					getConfig().set("email.accounts.saves.account-info."+email_send_email.get(name)+".mail."+string+".subject", email_send_subject.get(name)); // subject
					saveConfig();
					getConfig().set("email.accounts.saves.account-info."+email_send_email.get(name)+".mail."+string+".content", email_send_content.get(name)); // content
					saveConfig();
					// Date and time are stored as plain MM/dd/yyyy and HH:mm:ss strings in the
					// server's default time zone; the inbox and readEmail print them unchanged.
					Date date = new Date();
					SimpleDateFormat datef = new SimpleDateFormat("MM/dd/yyyy");
					getConfig().set("email.accounts.saves.account-info."+email_send_email.get(name)+".mail."+string+".date", datef.format(date)); // date that the email was sent
					saveConfig();
					Date time = new Date();
					SimpleDateFormat timef = new SimpleDateFormat("HH:mm:ss");
					getConfig().set("email.accounts.saves.account-info."+email_send_email.get(name)+".mail."+string+".time", timef.format(time)); // time that the email was sent
					saveConfig();
					p.sendMessage(prefix+green+"Sent email to "+yellow+email_send_email.get(name)+green+" on "+yellow+datef.format(date)+green+" at "+yellow+timef.format(time)+green+".");

					// ======== END ======== //
					email_send_step.remove(name);
					email_send.put(name, false);
					email_send_subject.remove(name);
					email_send_content.remove(name);
					email_send_email.remove(name);
					return;
				} else {
					p.sendMessage(prefix+red+"Please type "+dark+"#send"+red+", "+dark+"#leave"+red+", or "+dark+"#reload"+red+".");
					return;
				}
			} else if (email_send_step.get(name) == 3) { // content step
				// The content list is created lazily on the first message of step 3 and removed by
				// #leave, #reload and a completed send.
				if (email_send_content.get(name) == null) {
					email_send_content.put(name, new ArrayList<String>()); // create a list
				}
				List<String> l = email_send_content.get(name);
				if (e.getMessage().equalsIgnoreCase("#continue")) { // if they are done
					// At least one line is required; #continue with an empty list leaves the step
					// at 3.
					if (email_send_content.get(name).isEmpty()) {
						p.sendMessage(prefix+red+"You do not have any lines of content! You must have atleast 1.");
						return;
					}
					email_send_step.put(name, 4); // continue to the review step
					email_send_content.put(name, l);
					// List.toString gives "[a, b]", so stripping the brackets and turning each
					// comma into a newline plus the prefix prints one entry per chat line; for
					// ["Hi", "Bye"] the text becomes "Hi" and a new prefixed line " Bye", keeping
					// the space from ", ".
					String s = email_send_content.get(name).toString();
					s = s.replace("[", "");
					s = s.replace("]", "");
					s = s.replaceAll(",", "\n"+prefix+ChatColor.YELLOW); // one line per entry
					p.sendMessage(prefix+green+"Subject: "+yellow+ChatColor.BOLD+email_send_subject.get(name));
					p.sendMessage(prefix+green+"To: "+yellow+ChatColor.ITALIC+email_send_email.get(name));
					p.sendMessage(prefix+green+"- Content -");
					p.sendMessage(prefix+yellow+s);
					p.sendMessage(prefix+green+"To send, type "+yellow+"#send"+green+". To cancel, type "+yellow+"#leave"+green+". To erase this email and start over, type "+yellow+"#reload"+green+".");
					return;
				}
				if (e.getMessage().equalsIgnoreCase("<blank>")) { // if they want to add a blank line
					// A blank line is stored as three spaces, so it survives the comma split as an
					// empty-looking line.
					l.add("   ");
					p.sendMessage(prefix+green+"Added "+green+"a blank line"+green+" to the email content.");
					p.sendMessage(prefix+green+"- Current Content -");
					String s = l.toString();
					s = s.replace("[", "");
					s = s.replace("]", "");
					s = s.replaceAll(",", "\n"+prefix+ChatColor.YELLOW); // one line per entry
					p.sendMessage(prefix+yellow+s);
					p.sendMessage(prefix+green+"Say "+yellow+"#continue"+green+" to save the content and review email info. Say "+yellow+"#leave"+green+" to not save and exit. Say "+yellow+"#reload"+green+" to start over. Say "+yellow+"<blank>"+green+" to add a blank line. Say anything to add that to the content.");
					return;
				} else {
					// This echo is sent before the comma replacement, so the player sees the text
					// as typed.
					p.sendMessage(prefix+green+"Added "+yellow+e.getMessage()+green+" to the email content.");
					// Without the escape, "a, b" would show as two lines; stored as "a<comma> b"
					// it stays one line, and the reader turns "<comma>" back into a comma after
					// splitting.
					if (e.getMessage().contains(",")) { // commas separate lines, so they are stored escaped
						e.setMessage(e.getMessage().replaceAll(",", "<comma>"));
					}
					l.add(e.getMessage()); // add the message to the content
					p.sendMessage(prefix+green+"- Current Content -");
					String s = l.toString();
					s = s.replace("[", "");
					s = s.replace("]", "");
					s = s.replaceAll(",", "\n"+prefix+ChatColor.YELLOW);
					p.sendMessage(prefix+yellow+s);
					p.sendMessage(prefix+green+"Say "+yellow+"#continue"+green+" to save the content and review email info. Say "+yellow+"#leave"+green+" to not save and exit. Say "+yellow+"#reload"+green+" to start over. Say "+yellow+"<blank>"+green+" to add a blank line. Say anything to add that to the content.");
					return;
				}
			} else if (email_send_step.get(name) == 2) { // subject step
				// Any text is accepted as the subject; #leave and #reload were already handled
				// above.
				p.sendMessage(prefix+green+"Subject set: "+yellow+e.getMessage());
				p.sendMessage(prefix+green+"Now type the content of the message.");
				p.sendMessage(prefix+yellow+"- To create a new line, just press enter and type a new line");
				p.sendMessage(prefix+yellow+"- To stop creating new lines and instead continue with what you have, type #continue");
				p.sendMessage(prefix+yellow+"- To create a blank line, type \"<blank>\" and press enter");
				p.sendMessage(prefix+yellow+"- To not save and leave, type #leave");
				p.sendMessage(prefix+yellow+"- To start the system all over again, type #reload");
				email_send_subject.put(name, e.getMessage()); // save the subject
				email_send_step.put(name, 3); // continue to the content
				return;
			} else if (email_send_step.get(name) == 1) { // choosing the recipient
				// The recipient must equal an entry of email.accounts.emails exactly, case
				// included, so the full address with its "@" suffix and ".mc" must be typed.
				if (getConfig().getStringList("email.accounts.emails").contains(e.getMessage())) { // if the address exists
					email_send_email.put(name, e.getMessage());
					p.sendMessage(prefix+green+"Now type the subject of the email");
					email_send_step.put(name, 2); // continue to the subject
					return;
				} else {
					p.sendMessage(prefix+red+"That email address does not exist.");
					return;
				}
			}
		}

		if (email_inbox_kd.get(name) == true) { // if they are doing the keep/delete
			e.setCancelled(true); // cancel the event
			// Keep only clears the pending state; the mail stays in the config.
			if (e.getMessage().equalsIgnoreCase("keep")) {
				email_inbox_kd.put(name, false);
				p.sendMessage(prefix+green+"You have NOT deleted the email.");
				email_inbox_kd_id.remove(name);
				return;
			} else if (e.getMessage().equalsIgnoreCase("delete")) {
				email_inbox_kd.put(name, false);
				// Setting the path to null removes the whole mail.<id> section (from, subject,
				// content, date, time); the id is then taken out of mail-amount so the inbox no
				// longer lists it.
				getConfig().set("email.accounts.saves.account-info."+email.get(p.getName())+".mail."+email_inbox_kd_id.get(name), null); // remove the email
				saveConfig();

				List<String> l;
				if (getConfig().getStringList("email.accounts.saves.account-info."+email.get(name)+".mail-amount") != null) {
					l = getConfig().getStringList("email.accounts.saves.account-info."+email.get(name)+".mail-amount");
				} else {
					l = new ArrayList<String>();
				}
				l.remove(email_inbox_kd_id.get(name)); // remove the id from the list
				getConfig().set("email.accounts.saves.account-info."+email.get(p.getName())+".mail-amount", l);
				saveConfig();
				// closeInventory has to run on the main server thread, so it is queued with
				// runTask for the next tick instead of being called here.
				getServer().getScheduler().runTask(this, new Runnable() { // chat runs off the main thread
					public void run() {
						p.closeInventory();
					}
				});
				p.sendMessage(prefix+green+"You have deleted the email.");
				email_inbox_kd_id.remove(name);
				return;
			} else {
				p.sendMessage(prefix+red+"Please say "+dark+"keep"+red+" to save the email, or "+dark+"delete"+red+" to delete.");
				return;
			}
		}

		if (email_login.get(name) == true) { // logging in system
			e.setCancelled(true);
			// Leaving login also drops any address picked at step 1, so the player is not left
			// logged in to it.
			if (e.getMessage().equalsIgnoreCase("#leave")) {
				p.sendMessage(prefix+green+"#leave detected. Exiting email login system");
				email_login.put(p.getName(), false);
				email_sel.remove(name);
				email_login_step.remove(name);
				email.remove(name);
				return;
			}
			else if (email_login_step.get(name) == 1) { // choosing the email step
				if (e.getMessage().equalsIgnoreCase("#help")) {
					p.sendMessage(prefix+green+"#help detected. Here are some following things to do if it says that \"your email does not exist\":");
					p.sendMessage(prefix+yellow+"1. Did you forget to add the \"@"+getConfig().getString("email.conf-settings.address")+".mc?");
					p.sendMessage(prefix+yellow+"2. Is the email address incorrect?");
					p.sendMessage(prefix+yellow+"If none of this works, contact an administrator.");
					return;
				}
				// Like the send recipient, the address must match a listed entry exactly; it is
				// stored in email right away so step 2 knows which password to read.
				if (getConfig().getStringList("email.accounts.emails").contains(e.getMessage())) { // if the address exists
					email_login_step.put(name, 2); // continue to the password
					email.put(name, e.getMessage());
					p.sendMessage(prefix+green+"You have selected the email: "+yellow+email.get(p.getName())+green+". Now please enter the password.");
					return;
				} else {
					p.sendMessage(prefix+red+"This email does not exist in the system. Say \"#help\" for help.");
					return;
				}
			} else if (email_login_step.get(name) == 2) { // password step for login
				if (e.getMessage().equalsIgnoreCase("#help")) {
					p.sendMessage(prefix+green+"#help detected. Here are some following things to do if it says that \"your password was incorrect\":");
					p.sendMessage(prefix+yellow+"1. Passwords are *CaSe SeNsItIvE*. Is the case wrong?");
					p.sendMessage(prefix+yellow+"2. Wrong email? Did you, maybe, pick your other email address?");
					p.sendMessage(prefix+yellow+"If none of this works, contact an administrator.");
					return;
				}
				// The password is compared case-sensitively with the plain value stored under
				// account-info; on success only the login flag, selection and step are cleared,
				// and the address stays in email as the logged-in account.
				if (e.getMessage().equals(getConfig().getString("email.accounts.saves.account-info."+email.get(name)+".password"))) { // if the password matches
					p.sendMessage(prefix+green+"You have logged into: "+yellow+email.get(name)+green+".");
					p.sendMessage(prefix+yellow+"Welcome back, "+green+getConfig().getString("email.accounts.saves.account-info."+email.get(name)+".set-name")+yellow+"!");
					email_login.put(name, false); // logging in finished
					email_sel.remove(name);
					email_login_step.remove(name);
					return;
				} else {
					p.sendMessage(prefix+red+"Incorrect password! Say \"#help\" for help.");
					return;
				}
			}
		}
		// The edit flow acts on email_sel, which /email account edit filled from the logged-in
		// address.
		if (email_edit.get(p.getName()) == true) { // if the edit system is running
			e.setCancelled(true); // cancel the chat
			if (e.getMessage().equalsIgnoreCase("#leave")) {
				p.sendMessage(prefix+green+"#leave detected. Exiting email edit system.");
				email_edit.put(p.getName(), false);
				email_sel.remove(p.getName());
				email_edit_step.remove(p.getName());
				return;
			} else if (email_edit_step.get(name) == 1) { // choosing what they want to edit
				// "name" leads to step 2 and "password" to step 31; both are matched
				// case-insensitively.
				if (e.getMessage().equalsIgnoreCase("name")) {
					p.sendMessage(prefix+green+"What would you like to change your name to? "+yellow+"Previous Name: "+getConfig().getString("email.accounts.saves.account-info."+email_sel.get(p.getName())+".set-name"));
					email_edit_step.put(name, 2);
					return;
				} else if (e.getMessage().equalsIgnoreCase("password")) {
					p.sendMessage(prefix+green+"Please say your old password.");
					email_edit_step.put(name, 31);
					return;
				} else {
					p.sendMessage(prefix+red+"The command must be "+dark+"name"+red+" or "+dark+"password"+red+".");
					return;
				}
			} else if (email_edit_step.get(name) == 2) { // name editing
				// Names may not contain '#', the same rule as in the setup wizard.
				if (e.getMessage().contains("#")) {
					p.sendMessage(prefix+red+"'#' are not allowed in a name. Every other character is!");
					return;
				}
				p.sendMessage(prefix+green+"Saved: Name changed to "+yellow+e.getMessage());
				p.sendMessage(prefix+yellow+"Say 'OK' to continue");
				// The new name is saved at once, not on #leave, so leaving later keeps the change.
				getConfig().set("email.accounts.saves.account-info."+email_sel.get(p.getName())+".set-name", e.getMessage());
				saveConfig();
				email_edit_step.put(name, 4);
				return;
			} else if (email_edit_step.get(name) == 31) { // old password check
				if (e.getMessage().equalsIgnoreCase("#forgotpassword")) {
					p.sendMessage(prefix+yellow+"Forgot your password, huh. Well, you are going to have to contact an administrator to see if they have permission to retreive your password. Until then, you can keep trying, as there is no limit of attempts.");
					p.sendMessage(prefix+green+"To continue trying your password: "+yellow+"Just say the password you are trying to try");
					p.sendMessage(prefix+green+"To leave: "+yellow+"Type \"#leave\"");
					return;
				} else if (e.getMessage().equals(getConfig().getString("email.accounts.saves.account-info."+email_sel.get(p.getName())+".password"))) { // if it is correct
					p.sendMessage(prefix+green+"Correct! Now say your new password."+yellow+" Remember that you can type #leave at ANY TIME to leave. *CaSe SeNsItIvE*");
					email_edit_step.put(name, 32);
					return;
				} else {
					p.sendMessage(prefix+red+"Incorrect password. Try again."+dark+" If you forgot your password, say \"#forgotpassword\"");
					return;
				}
			} else if (email_edit_step.get(name) == 32) { // new password
				// #noPWchange is tested before the '#' check, otherwise its own '#' would make it
				// look like a refused password.
				if (e.getMessage().equalsIgnoreCase("#noPWchange")) {
					p.sendMessage(prefix+green+"Your password has not been changed. Say \"OK\" to continue");
					email_edit_step.put(name, 4);
					return;
				} else if (e.getMessage().contains("#")) {
					p.sendMessage(prefix+red+"Your password cannot contain the character: #. Please try again without that character.");
					return;
				} else if (e.getMessage().equals(getConfig().getString("email.accounts.saves.account-info."+email_sel.get(p.getName())+".password"))) {
					p.sendMessage(prefix+red+"That's the same password. If you want to cancel, just type #noPWchange");
					return;
				} else {
					p.sendMessage(prefix+green+"Confirm your password please. To cancel, type #noPWchange");
					// The candidate is held here until step 33 and only written to the config when
					// the confirmation equals it.
					email_edit_pw.put(name, e.getMessage());
					email_edit_step.put(p.getName(), 33);
					return;
				}
			} else if (email_edit_step.get(name) == 33) { // confirm the new password
				if (e.getMessage().equalsIgnoreCase("#noPWchange")) {
					p.sendMessage(prefix+green+"Your password has not been changed. Say \"OK\" to continue");
					email_edit_step.put(name, 4);
					email_edit_pw.remove(name);
					return;
				} else if (e.getMessage().equalsIgnoreCase("#back")) {
					p.sendMessage(prefix+yellow+"Returning back..."+green+" Please create a new password or type #noPWchange");
					email_edit_step.put(p.getName(), 32);
				} else if (e.getMessage().equals(email_edit_pw.get(name))) {
					p.sendMessage(prefix+green+"Saved: Your password has been changed.");
					p.sendMessage(prefix+yellow+"Say 'OK' to continue");
					getConfig().set("email.accounts.saves.account-info."+email_sel.get(name)+".password", e.getMessage());
					saveConfig();
					email_edit_step.put(name, 4);
					return;
				} else {
					p.sendMessage(prefix+red+"Incorrect password confirmation. Try again, or do '#back'  to create a new password.");
					return;
				}
			} else if (email_edit_step.get(name) == 4) { // back to the edit menu
				p.sendMessage(prefix+green+"Editing the email: "+yellow+email_sel.get(p.getName())+green+".");
				p.sendMessage(prefix+green+"Say "+yellow+"name "+green+"to change the name.");
				p.sendMessage(prefix+green+"Say "+yellow+"password "+green+"to change the password.");
				p.sendMessage(prefix+green+"Say "+yellow+"#leave "+green+"to save and exit.");
				email_edit_step.put(name, 1);
				return;
			}
		}
		// delete
		if (email_delete.get(e.getPlayer().getName()) == true) {
			e.setCancelled(true);
			if (e.getMessage().equalsIgnoreCase("yes")) {
				p.sendMessage(prefix+green+"Deleting account: "+yellow+email_sel.get(name));
				// The owner is read from the account's own user field, so the players-email list
				// edited below is the account owner's.
				String owner = getConfig().getString("email.accounts.saves.account-info."+email_sel.get(p.getName())+".user");
				// An owner with one address loses their players-email entry and their name in
				// usernames; an owner with two or more keeps both and only loses this address from
				// the list. Both checks read the list freshly, so after the first branch clears
				// it, the second sees size 0 and does nothing.
				if (getConfig().getStringList("email.accounts.saves.players-email."+owner).size() == 1) {
					getConfig().set("email.accounts.saves.players-email."+owner, null);
					saveConfig();
					List<String> l = getConfig().getStringList("email.accounts.usernames");
					l.remove(owner);
					getConfig().set("email.accounts.usernames", l);
					saveConfig();
				}
				if (getConfig().getStringList("email.accounts.saves.players-email."+owner).size() >= 2) {
					List<String> l = getConfig().getStringList("email.accounts.saves.players-email."+owner);
					l.remove(email_sel.get(p.getName()));
					getConfig().set("email.accounts.saves.players-email."+owner, l);
					saveConfig();
				}
				// The address is removed from the global list so it can be registered again, and
				// then its account-info section, with all its mail, is removed.
				List<String> l = getConfig().getStringList("email.accounts.emails");
				l.remove(email_sel.get(p.getName()));
				getConfig().set("email.accounts.emails", l);
				saveConfig();
				getConfig().set("email.accounts.saves.account-info."+email_sel.get(p.getName()), null);
				saveConfig();
				p.sendMessage(prefix+green+"Complete! Thank you and have a great day ;)");
				email_sel.remove(name);
				email_delete.put(p.getName(), false); // deactivate
				// Removing the key logs the player out, since the account they were logged in to
				// no longer exists.
				email.remove(name); // log out
				return;
			} else if (e.getMessage().equalsIgnoreCase("no")) {
				email_delete.put(e.getPlayer().getName(), false);
				email_sel.remove(p.getName());
				p.sendMessage(prefix+green+"Your email account was NOT deleted :D");
				return;
			} else {
				p.sendMessage(prefix+red+"Please say "+dark+"yes"+red+" to confirm, or "+dark+"no"+red+" to cancel.");
				return;
			}
		}
		if (email_setup.get(e.getPlayer().getName()) == true) { // if the wizard is running
			// The info list is created on the first wizard message; the steps append to it in
			// order so the indexes stay 0 name, 1 address, 2 password.
			if (email_info.get(p.getName()) == null) { // if the information hasn't been created yet
				List<String> l = new ArrayList<String>();
				email_info.put(p.getName(), l);
			}
			e.setCancelled(true); // cancel the chat
			int captcha = 0;
			// Unlike the other flows this uses startsWith and is case-sensitive, so "#leave now"
			// also exits but "#LEAVE" does not.
			if (e.getMessage().startsWith("#leave")) { // if they want to leave
				e.setCancelled(true);
				email_info.remove(p.getName()); // remove email info
				p.sendMessage(prefix+green+"#leave detected. Exiting email setup wizard.");
				email_setup.put(p.getName(), false); // turn the wizard off
				email_setup_step.remove(p.getName()); // remove steps so they won't remain
				return;
			} else if (email_setup_step.get(name) == 1) { // name step
				e.setCancelled(true);
				if (e.getMessage().contains("#")) {
					p.sendMessage(prefix+red+"'#' are not allowed in a name. Every other character is!");
					return;
				}
				email_info.get(p.getName()).add(e.getMessage()); // add the name to the info
				p.sendMessage(prefix+green+"Got it, "+yellow+e.getMessage()+green+". Now what would your email address be? It will end in @"+yellow+getConfig().getString("email.conf-settings.address")+".mc"+green+". Do not provide that part of the email, though. You will NOT be able to change this in the future without deleting it.");
				email_setup_step.put(name, 2);
				return;
			} else if (email_setup_step.get(name) == 2) { // email address step
				e.setCancelled(true);
				// Only the local part is typed; '@' is refused because the suffix is added below,
				// and the other listed characters are refused too.
				if (e.getMessage().contains("#") || e.getMessage().contains("/") || e.getMessage().contains("\\") || e.getMessage().contains("@") || e.getMessage().contains("\"") || e.getMessage().contains("'")) { // if it includes a forbidden character
					p.sendMessage(prefix+red+"You cannot have the following characters in your email address: #, /, \\, @, \", and '.");
					return;
				}
				if (getConfig().getStringList("email.accounts.emails") == null) { // check if the emails list is null
					List<String> l = new ArrayList<String>();
					getConfig().set("email.accounts.emails", l);
					saveConfig();
				}
				if (getConfig().getStringList("email.accounts.emails").contains(e.getMessage()+"@"+getConfig().getString("email.conf-settings.address")+".mc")) { // if it is taken
					p.sendMessage(prefix+red+"That email is already taken. Try a different one!");
					return;
				}
				email_info.get(p.getName()).add(e.getMessage()+"@"+getConfig().getString("email.conf-settings.address")+".mc");
				p.sendMessage(prefix+green+"Awesome! Your email is "+yellow+e.getMessage()+"@"+getConfig().getString("email.conf-settings.address")+".mc"+green+". Now type your password! WARNING: Make up a new password and DO NOT use the password you use in real life, as the CONFIGURATION FILE OWNER will be able to see the passwords. Say "+yellow+"pasgen"+green+" to have a random number generated that you could use for your password. *CaSe SeNsItIvE*");
				email_setup_step.put(name, 3);
				return;
			} else if (email_setup_step.get(name) == 3) { // password step
				if (e.getMessage().contains("#")) {
					p.sendMessage(prefix+red+"Your password cannot contain the character: #. Please try again without that character.");
					return;
				}
				// "pasgen" in any case only shows a SecureRandom number from 0 to 999999 and
				// stores nothing, so the step stays 3 and "pasgen" itself cannot be chosen as a
				// password.
				if (e.getMessage().equalsIgnoreCase("pasgen")) { // password generator
					SecureRandom g = new SecureRandom();
					int password = g.nextInt(1000000);
					p.sendMessage(prefix+green+"Generated number between 1 and 999999: "+yellow+Integer.toString(password)+green+".");
					p.sendMessage(prefix+green+"Please say a password of your choice (or the one above)");
					return;
				}
				// Because of the '#' check above, the password stored at index 2 never contains
				// '#', the same rule as step 32 of the edit flow.
				email_info.get(p.getName()).add(e.getMessage()); // add the password to the email info
				p.sendMessage(prefix+yellow+e.getMessage()+green+" has been saved as your password. You can change this later if you want.");
				p.sendMessage(prefix+green+"It looks like you are done! To change something, type "+yellow+"email"+green+" or "+yellow+"name"+green+". To save, type "+yellow+"#save"+green+". You cannot change your password during the setup wizard (it must be done later if you want)");
				email_setup_step.put(name, 4);
				return;
			} else if (email_setup_step.get(name) == 4) { // review step
				// The old value is replaced by the placeholder "empty" so the index stays in
				// place; steps 5 and 6 write the new value over it.
				if (e.getMessage().equalsIgnoreCase("email")) {
					p.sendMessage(prefix+green+"What would you like to change your email address to?"+yellow+" Previous email: "+email_info.get(p.getName()).get(1));
					email_info.get(name).set(1, "empty");
					email_setup_step.put(name, 5);
					return;
				} else if (e.getMessage().equalsIgnoreCase("name")) {
					p.sendMessage(prefix+green+"What would you like to change your email name to?"+yellow+" Previous Name Set: "+email_info.get(p.getName()).get(0));
					email_info.get(name).set(0, "empty");
					email_setup_step.put(name, 6);
					return;
				} else if (e.getMessage().equalsIgnoreCase("#save")) {
					p.sendMessage(prefix+yellow+"Say something to continue");
					email_setup_step.put(name, 8);
					return;
				} else {
					p.sendMessage(prefix+red+"The command must be "+dark+"email"+red+", "+dark+"name"+dark+", or "+dark+"#save"+red+".");
					return;
				}
			} else if (email_setup_step.get(name) == 5) { // changing the email address
				// Same checks as step 2, so a changed address follows the same character and
				// uniqueness rules.
				if (e.getMessage().contains("#") || e.getMessage().contains("/") || e.getMessage().contains("\\") || e.getMessage().contains("@") || e.getMessage().contains("\"") || e.getMessage().contains("'")) { // if it includes a forbidden character
					p.sendMessage(prefix+"You cannot have the following characters in your email address: #, /, \\, @, \", and '.");
					return;
				}
				if (getConfig().getStringList("email.accounts.emails").contains(e.getMessage()+"@"+getConfig().getString("email.conf-settings.address")+".mc")) { // if it is taken
					p.sendMessage(prefix+"That email is already taken. Try a different one!");
					return;
				}
				email_info.get(p.getName()).set(1, e.getMessage()+"@"+getConfig().getString("email.conf-settings.address")+".mc"); // overwrite it
				p.sendMessage(prefix+green+"You have changed your email address to "+yellow+e.getMessage()+"@"+getConfig().getString("email.conf-settings.address")+".mc"+green+". To change something, type "+yellow+"email"+green+" or "+yellow+"name"+green+". To save, type "+yellow+"#save");
				email_setup_step.put(name, 4);
				return;
			} else if (email_setup_step.get(name) == 6) { // changing the name
				if (e.getMessage().contains("#")) {
					p.sendMessage(prefix+red+"'#' are not allowed in a name. Every other character is!");
					return;
				}
				email_info.get(p.getName()).set(0, e.getMessage()); // overwrite it
				p.sendMessage(prefix+green+"You have changed your email name to "+yellow+e.getMessage()+green+". To change something, type "+yellow+"email"+green+" or "+yellow+"name"+green+". To save, type "+yellow+"#save");
				email_setup_step.put(name, 4);
				return;
			} else if (email_setup_step.get(name) == 8) { // saving
				// Writes go in this order: the player's name into usernames, the address into the
				// global emails list and into the player's players-email list, then the user,
				// set-name and password fields under the account's section. Saving does not log
				// the player in; /email login is still needed.
				p.sendMessage(prefix+green+"Great job! Saving all progress...");
				List<String> usernames;
				if (getConfig().getStringList("email.accounts.usernames") != null) {
					usernames = getConfig().getStringList("email.accounts.usernames");
				} else {
					usernames = new ArrayList<String>();
				}
				// The name is added only if absent, so a player with several accounts appears once
				// in usernames.
				if (!usernames.contains(p.getName())) {
					usernames.add(p.getName());
					getConfig().set("email.accounts.usernames", usernames);
					saveConfig();
				}
				List<String> emails;
				if (getConfig().getStringList("email.accounts.emails") != null) {
					emails = getConfig().getStringList("email.accounts.emails");
				} else {
					emails = new ArrayList<String>();
				}
				emails.add(email_info.get(p.getName()).get(1)); // add the new address
				getConfig().set("email.accounts.emails", emails);
				saveConfig();
				List<String> pEmails;
				if (getConfig().getStringList("email.accounts.saves.players-email."+p.getName()) != null) {
					pEmails = getConfig().getStringList("email.accounts.saves.players-email."+p.getName());
				} else {
					pEmails = new ArrayList<String>();
				}
				pEmails.add(email_info.get(p.getName()).get(1)); // add the email to the player's list
				getConfig().set("email.accounts.saves.players-email."+p.getName(), pEmails);
				saveConfig();
				getConfig().set("email.accounts.saves.account-info."+email_info.get(p.getName()).get(1)+".user", p.getName()); // owner
				saveConfig();
				getConfig().set("email.accounts.saves.account-info."+email_info.get(p.getName()).get(1)+".set-name", email_info.get(p.getName()).get(0)); // name
				saveConfig();
				getConfig().set("email.accounts.saves.account-info."+email_info.get(p.getName()).get(1)+".password", email_info.get(p.getName()).get(2)); // password
				saveConfig();
				email_setup.put(p.getName(), false); // close the wizard
				email_info.remove(p.getName()); // remove any email info
				email_setup_step.remove(p.getName()); // remove any setup steps
				p.sendMessage(prefix+green+"Complete! Thank you and have a great day ;)");
				return;
			} else if (email_setup_step.get(name) == 7) { // captcha step
				int prov = 0; // the number provided
				try {
					prov = Integer.parseInt(e.getMessage());
				} catch (Exception b) { // not a number
					p.sendMessage(prefix+red+"Incorrect answer. "+dark+e.getMessage()+red+" is not a number. Creating a new number...");
					p.sendMessage(prefix+red+"Type the following number into chat:");
					Random r = new Random();
					captcha = r.nextInt(1000000);
					p.sendMessage(prefix+dark+Integer.toString(captcha)); // says the number
					return;
				}
				if (prov != captcha) { // if they don't match up
					Random r = new Random();
					captcha = r.nextInt(1000000);
					p.sendMessage(prefix+red+"Incorrect answer. "+dark+Integer.toString(prov)+red+" is not the correct number. Creating a new number...");
					p.sendMessage(prefix+red+"Type the following number into chat:");
					p.sendMessage(prefix+dark+Integer.toString(captcha));
					return;
				}
			}
		}
	}

	@EventHandler
	public synchronized void onPlayerInteract(PlayerInteractEvent e) { // when a player interacts with a block (right click)
		if (e.getAction() == Action.RIGHT_CLICK_BLOCK) {
			Material b = e.getClickedBlock().getType();
			if (!(b == Material.SIGN || b == Material.WALL_SIGN || b == Material.SIGN_POST)) { // if it is not a sign
				return; // then it is not one of our signs, so return
			}
			Sign s = (Sign) e.getClickedBlock().getState();
			Player p = e.getPlayer();

			if (s.getLine(0).equalsIgnoreCase(green + bold + "Send Mail") && s.getLine(1).equalsIgnoreCase(ChatColor.DARK_PURPLE + "" + ChatColor.ITALIC + "Authored")) { // send mail sign
				if (p.hasPermission("skyboxmail.send.sign.use")) {
					if (s.getLine(3).contains(".")) { // a dot would nest the path under another mailbox
						p.sendMessage(prefix+red+"This sign does not name a player.");
						return;
					}
					// The blocked list holds Material names such as "DIAMOND", as written by
					// /mailblocklist, so the held item's type name is compared directly.
					ItemStack i = p.getItemInHand();

					if (getConfig().getStringList("settings.blocked-blocks").contains(i.getType().toString()) && !p.hasPermission("skyboxmail.blocklist.override")) { // if the material is blocked and they cannot override
						p.sendMessage(prefix+red+"You are not allowed to mail this material.");
						return;
					}

					// removeItem matches by the item's current metadata, so the item is taken
					// before its lore is changed below; changing the lore first would make it no
					// longer match the stack in the inventory.
					p.getInventory().removeItem(i); // remove the item from the player's inventory

					if (i.getType() == Material.AIR) {
						p.sendMessage(prefix+red+"You must hold something in your hand.");
						return;
					}

					ItemMeta meta = i.getItemMeta();
					List<String> lore;
					if (meta.hasLore()) {
						lore = meta.getLore();
					} else {
						lore = new ArrayList<String>();
					}
					// A sender line and a random "Mail ID" from 0 to 999999 are appended; the id
					// makes otherwise equal stacks differ, which matters because the mailbox list
					// is edited by ItemStack equality and addItem merges similar stacks.
					lore.add(yellow+"Sent from "+p.getName());
					Random r = new Random();
					int n = r.nextInt(1000000);
					lore.add(ChatColor.GRAY + "Mail ID: " + Integer.toString(n));
					meta.setLore(lore);
					i.setItemMeta(meta);

					// The existing list is appended to and written back as a whole; a missing list
					// starts a new one, so mailing any name creates that name's mailbox.
					List<ItemStack> list;
					if (getConfig().getList("mailbox."+s.getLine(3)) != null) {
						list = (List<ItemStack>) getConfig().getList("mailbox."+s.getLine(3));
					} else {
						list = new ArrayList<ItemStack>();
					}
					list.add(i);
					getConfig().set("mailbox."+s.getLine(3), list);
					saveConfig();

					// ===== MESSAGE THE PLAYER ===== //
					p.sendMessage(prefix+green+"Just sent an item to "+yellow+s.getLine(3));
					p.sendMessage(prefix+gold+"Material: "+yellow+i.getType());
					p.sendMessage(prefix+gold+"Amount: "+yellow+i.getAmount());
					// The recipient is only told if online; otherwise onPlayerCommandPreprocess
					// reports the mailbox size when they next run a command.
					Player t = getServer().getPlayer(s.getLine(3)); // the recipient
					if (t != null) { // if the recipient is online
						t.sendMessage(prefix+green+ChatColor.GREEN+"You have received an item from "+yellow+p.getName()+green+"! Use "+yellow+"/mailbox"+green+" to see it!");
					}
					if (i.hasItemMeta()) {
						if (i.getItemMeta().hasDisplayName()) {
							p.sendMessage(prefix+gold+"Display Name: "+yellow+i.getItemMeta().getDisplayName());
						}
						// After setItemMeta above the item has lore, so this line lists the
						// original lore plus the two added lines.
						p.sendMessage(prefix+gold+"Lore: "+yellow+i.getItemMeta().getLore().toString());
						if (i.getItemMeta().hasEnchants()) {
							p.sendMessage(prefix+gold+"Enchantments: "+yellow+i.getItemMeta().getEnchants().toString());
						}
					}
				} else {
					p.sendMessage(prefix+dark+"You do not have permission.");
					return;
				}
			} else if (s.getLine(0).equalsIgnoreCase(ChatColor.LIGHT_PURPLE + bold + "Send Mail") && s.getLine(1).equalsIgnoreCase(ChatColor.DARK_PURPLE + "" + ChatColor.ITALIC + "Anonymous")) { // anonymous send mail sign
				if (p.hasPermission("skyboxmail.send.anonymous.sign.use")) {
					if (s.getLine(3).contains(".")) { // a dot would nest the path under another mailbox
						p.sendMessage(prefix+red+"This sign does not name a player.");
						return;
					}
					// Same steps as the authored sign, except the lore says the item was sent
					// anonymously and the recipient's message leaves out the sender.
					ItemStack i = p.getItemInHand();
					if (getConfig().getStringList("settings.blocked-blocks").contains(i.getType().toString()) && !p.hasPermission("skyboxmail.blocklist.override")) { // if the material is blocked and they cannot override
						p.sendMessage(prefix+red+"You are not allowed to mail this material.");
						return;
					}
					p.getInventory().removeItem(i); // remove the item from the player's inventory
					if (i.getType() == Material.AIR) {
						p.sendMessage(prefix+red+"You must hold something in your hand.");
						return;
					}
					ItemMeta meta = i.getItemMeta();
					List<String> lore;
					if (meta.hasLore()) {
						lore = meta.getLore();
					} else {
						lore = new ArrayList<String>();
					}
					lore.add(yellow+"Sent anonymously!");
					Random r = new Random();
					int n = r.nextInt(1000000);
					lore.add(ChatColor.GRAY + "Mail ID: " + Integer.toString(n));
					meta.setLore(lore);
					i.setItemMeta(meta);

					// == SAVE == //
					List<ItemStack> list;
					if (getConfig().getList("mailbox."+s.getLine(3)) != null) {
						list = (List<ItemStack>) getConfig().getList("mailbox."+s.getLine(3));
					} else {
						list = new ArrayList<ItemStack>();
					}
					list.add(i);
					getConfig().set("mailbox."+s.getLine(3), list);
					saveConfig();

					// == MESSAGING THE PLAYER == //
					p.sendMessage(prefix+green+"Just sent an item to "+yellow+s.getLine(3));
					p.sendMessage(prefix+gold+"Material: "+yellow+i.getType());
					p.sendMessage(prefix+gold+"Amount: "+yellow+i.getAmount());
					Player t = getServer().getPlayer(s.getLine(3)); // the recipient
					if (t != null) {
						t.sendMessage(prefix+green+ChatColor.GREEN+"You have received an item anonymously! Use "+yellow+"/mailbox"+green+" to see it!");
					}
					if (i.hasItemMeta()) {
						if (i.getItemMeta().hasDisplayName()) {
							p.sendMessage(prefix+gold+"Display Name: "+yellow+i.getItemMeta().getDisplayName());
						}
						p.sendMessage(prefix+gold+"Lore: "+yellow+i.getItemMeta().getLore().toString());
						if (i.getItemMeta().hasEnchants()) {
							p.sendMessage(prefix+gold+"Enchantments: "+yellow+i.getItemMeta().getEnchants().toString());
						}
					}
				} else {
					p.sendMessage(prefix+dark+"You do not have permission.");
					return;
				}
			} else if (s.getLine(0).equalsIgnoreCase(ChatColor.DARK_AQUA + bold + "Mailbox") && s.getLine(2).equalsIgnoreCase(ChatColor.DARK_PURPLE + "" + ChatColor.ITALIC + "Owner:")) { // mailbox sign
				// Opening one's own box needs skyboxmail.sign.use; someone else's needs
				// skyboxmail.sign.use.others, and without skyboxmail.box.edit.others.sign that
				// view is read-only.
				if (s.getLine(3).equalsIgnoreCase(p.getName())) { // if it is the player's own mailbox
					if (p.hasPermission("skyboxmail.sign.use")) {
						p.sendMessage(prefix+green+"Loading mailbox...");
						if (getConfig().getList("mailbox."+p.getName()) == null) {
							p.sendMessage(prefix+red+"There is nothing in your mailbox!");
						} else {
							// 54 slots is six rows; addItem leaves out of the view what does not
							// fit, but those items stay in the saved list, since the close handler
							// only adds to it.
							Inventory v = Bukkit.getServer().createInventory(null, 54, ChatColor.AQUA+p.getName()+"'s mailbox!");
							if (getConfig().getList("mailbox."+p.getName()).size() >= 55) { // check if it cannot be fit
								p.sendMessage(prefix+green+"It looks like you have more than 54 items in your mailbox! Take some items out to clear up space for the other ones (don't worry, the other ones won't delete)");
							}
							for (Object i : getConfig().getList("mailbox."+p.getName())) {
								ItemStack n = (ItemStack) i;
								v.addItem(n);
							}
							p.openInventory(v);
							// These two entries tie the open inventory to the owner's config list,
							// which the click and close handlers then edit.
							this.mailbox_open.put(p.getName(), true);
							mailbox_owner.put(p.getName(), p.getName());
						}
					} else {
						p.sendMessage(prefix+dark+"You do not have permission.");
						return;
					}
				} else {
					if (p.hasPermission("skyboxmail.sign.use.others")) { // if the player may open other players' mailboxes
						p.sendMessage(prefix+green+"Loading mailbox...");
						if (getConfig().getList("mailbox."+s.getLine(3)) == null) {
							p.sendMessage(prefix+red+"There is nothing in this player's mailbox!");
						} else {
							// Same loading for another player's box; the title names that player
							// and the list comes from their path.
							Inventory v = Bukkit.getServer().createInventory(null, 54, ChatColor.AQUA+s.getLine(3)+"'s mailbox!");
							for (Object i : getConfig().getList("mailbox."+s.getLine(3))) {
								ItemStack n = (ItemStack) i;
								v.addItem(n);
							}
							p.openInventory(v);
							this.mailbox_open.put(p.getName(), true);
							mailbox_owner.put(p.getName(), s.getLine(3));
							if (!p.hasPermission("skyboxmail.box.edit.others.sign")) { // view only
								mailbox_view_only.put(p.getName(), true);
							}
						}
					} else {
						p.sendMessage(prefix+dark+"You do not have permission.");
						return;
					}
				}
			}
		}
	}

	@EventHandler
	public void onSignChange(SignChangeEvent e) {
		if (e.getLine(0).equalsIgnoreCase("[skyboxmail]")) {
			Player p = e.getPlayer();

			if (e.getLine(1).equalsIgnoreCase("send")) {
				if (!p.hasPermission("skyboxmail.send.sign")) {
					e.getBlock().breakNaturally(); // destroy the sign
					p.sendMessage(prefix+dark+"You do not have permission.");
					return;
				} else {
					if (e.getLine(2) != null && !e.getLine(2).equalsIgnoreCase("") && !e.getLine(2).equalsIgnoreCase(p.getName())) { // if line 2 names another player
						if (p.hasPermission("skyboxmail.send.sign.create.others")) {
							String s = e.getLine(2); // the recipient
							e.setLine(0, green + bold + "Send Mail");
							e.setLine(1, ChatColor.DARK_PURPLE + "" + ChatColor.ITALIC + "Authored");
							e.setLine(2, "");
							e.setLine(3, s);
							p.sendMessage(prefix+green+"You successfully created a Send Mail sign for "+yellow+s+green+"!");
						} else {
							e.getBlock().breakNaturally(); // destroy the sign
							p.sendMessage(prefix+dark+"You do not have permission.");
							return;
						}
					} else {
						e.setLine(0, green + bold + "Send Mail");
						e.setLine(1, ChatColor.DARK_PURPLE + "" + ChatColor.ITALIC + "Authored");
						e.setLine(2, "");
						e.setLine(3, p.getName());
						p.sendMessage(prefix+green+"You successfully created a Send Mail sign!");
					}
				}
			} else if (e.getLine(1).equalsIgnoreCase("senda")) {
				if (!p.hasPermission("skyboxmail.send.anonymous.sign")) {
					e.getBlock().breakNaturally(); // destroy the sign
					p.sendMessage(prefix+dark+"You do not have permission.");
					return;
				} else {
					if (e.getLine(2) != null && !e.getLine(2).equalsIgnoreCase("") && !e.getLine(2).equalsIgnoreCase(p.getName())) { // if line 2 names another player
						if (p.hasPermission("skyboxmail.send.anonymous.sign.create.others")) {
							String s = e.getLine(2); // the recipient
							e.setLine(0, ChatColor.LIGHT_PURPLE + bold + "Send Mail");
							e.setLine(1, ChatColor.DARK_PURPLE + "" + ChatColor.ITALIC + "Anonymous");
							e.setLine(2, "");
							e.setLine(3, s);
							p.sendMessage(prefix+green+"You successfully created a Send Mail Anonymous sign for "+yellow+s+green+"!");
						} else {
							e.getBlock().breakNaturally(); // destroy the sign
							p.sendMessage(prefix+dark+"You do not have permission.");
							return;
						}
					} else {
						e.setLine(0, ChatColor.LIGHT_PURPLE + bold + "Send Mail");
						e.setLine(1, ChatColor.DARK_PURPLE + "" + ChatColor.ITALIC + "Anonymous");
						e.setLine(2, "");
						e.setLine(3, p.getName());
						p.sendMessage(prefix+green+"You successfully created a Send Mail Anonymous sign!");
					}
				}
			} else if (e.getLine(1).equalsIgnoreCase("box")) {
				if (!p.hasPermission("skyboxmail.sign")) {
					e.getBlock().breakNaturally(); // destroy the sign
					p.sendMessage(prefix+dark+"You do not have permission.");
					return;
				} else {
					if (e.getLine(2) != null && !e.getLine(2).equalsIgnoreCase("") && !e.getLine(2).equalsIgnoreCase(p.getName())) { // if line 2 names another player
						if(p.hasPermission("skyboxmail.sign.create.others")) {
							String s = e.getLine(2);
							e.setLine(0, ChatColor.DARK_AQUA + bold + "Mailbox");
							e.setLine(1, "");
							e.setLine(2, ChatColor.DARK_PURPLE + "" + ChatColor.ITALIC + "Owner:");
							e.setLine(3, s); // the owner of the box
						} else {
							e.getBlock().breakNaturally(); // destroy the sign
							p.sendMessage(prefix+dark+"You do not have permission.");
							return;
						}
					} else {
						e.setLine(0, ChatColor.DARK_AQUA + bold + "Mailbox");
						e.setLine(1, "");
						e.setLine(2, ChatColor.DARK_PURPLE + "" + ChatColor.ITALIC + "Owner:");
						e.setLine(3, p.getName()); // the owner of the box
						p.sendMessage(prefix+green+"You successfully created a Mailbox sign!");
					}
				}
			} else {
				// Unknown kinds become an error sign whose lines match none of the layouts, so
				// clicking or breaking it is not handled by the plugin.
				if (e.getLine(1) != null) {
					p.sendMessage(prefix+red+"Unknown: "+e.getLine(1));
				}
				if (e.getLine(1) == null) {
					p.sendMessage(prefix+red+"Nothing Provided.");
				}
				p.sendMessage(prefix+red+"Do /mailsign for help!");
				e.setLine(0, dark+bold+"Error!");
				e.setLine(1, red+"Do");
				e.setLine(2, red+"/mailsign");
				e.setLine(3, red+"for help!");
			}
		}
	}

	@Override
	public void onEnable() {
		saveDefaultConfig();
		if (getConfig().getStringList("settings.blocked-blocks") == null) {
			List<String> l = new ArrayList<String>();
			getConfig().set("settings.blocked-blocks", l);
			saveConfig();
		}
		getServer().getPluginManager().registerEvents(this, this);
	}

	/**
	 * Handles, in this order, read-only views (every click cancelled), the "Delete Confirmation"
	 * menu, the inbox and the mailbox. Each handled case returns, so a click is handled by at most
	 * one of them.
	 */
	@EventHandler
	public synchronized void onInventoryClick(InventoryClickEvent e) {
		// The read-only check comes first, so a read-only viewer cannot move items in any slot,
		// including their own inventory, until it closes.
		if (this.mailbox_view_only.get(e.getWhoClicked().getName()) == null) {
			this.mailbox_view_only.put(e.getWhoClicked().getName(), false);
		}
		if (mailbox_view_only.get(e.getWhoClicked().getName()) == true) { // view-only mailbox
			e.setCancelled(true);
			return;
		}
		if (email_inbox_options.get(e.getWhoClicked().getName()) == null) {
			email_inbox_options.put(e.getWhoClicked().getName(), false); // default as inactive
		}
		if (email_inbox.get(e.getWhoClicked().getName()) == null) {
			email_inbox.put(e.getWhoClicked().getName(), false); // default as inactive
		}
		if (mailbox_open.get(e.getWhoClicked().getName()) == null) {
			mailbox_open.put(e.getWhoClicked().getName(), false); // default as inactive
		}
		if (email_inbox.get(e.getWhoClicked().getName()) == null) {
			email_inbox.put(e.getWhoClicked().getName(), false); // default as inactive
		}
		// Clicks on empty slots are ignored; the branches below read lore from the clicked item.
		if (e.getCurrentItem() == null || e.getCurrentItem().getType() == Material.AIR) { // nothing was clicked
			return;
		}
		// delete confirmation
		if (e.getInventory().getTitle().equalsIgnoreCase(ChatColor.RED+"Delete Confirmation")) {
			Player p = (Player) e.getWhoClicked();
			ItemStack i = e.getCurrentItem();
			e.setCancelled(true);
			if (i.getType() == Material.WOOD_DOOR) { // delete
				email_inbox_options.put(e.getWhoClicked().getName(), false);
				// Deletion removes the mail.<id> section and then the id from mail-amount, the
				// same two steps as saying "delete" in chat.
				getConfig().set("email.accounts.saves.account-info."+email.get(p.getName())+".mail."+i.getItemMeta().getLore().get(0), null);
				saveConfig();
				String name = p.getName();
				List<String> l;
				if (getConfig().getStringList("email.accounts.saves.account-info."+email.get(name)+".mail-amount") != null) {
					l = getConfig().getStringList("email.accounts.saves.account-info."+email.get(name)+".mail-amount");
				} else {
					l = new ArrayList<String>();
				}
				l.remove(i.getItemMeta().getLore().get(0));
				getConfig().set("email.accounts.saves.account-info."+email.get(p.getName())+".mail-amount", l);
				saveConfig();
				p.closeInventory();
				p.sendMessage(prefix+green+"You have deleted the email.");
			} else if (i.getType() == Material.BOOK) { // read
				email_inbox_options.put(e.getWhoClicked().getName(), false);
				// Reading from the menu goes through readEmail, which prints the mail and starts
				// the keep/delete prompt.
				readEmail(p, i.getItemMeta().getLore().get(0), p.getName());
				p.closeInventory();
			} else if (i.getType() == Material.BARRIER) { // cancel
				email_inbox_options.put(e.getWhoClicked().getName(), false);
				p.sendMessage(prefix+green+"You have cancelled the deletion operation.");
				p.closeInventory();
			}
			return;
		}
		if (email_inbox.get(e.getWhoClicked().getName()) == true) { // inbox is open
			e.setCancelled(true);
			Player p = (Player) e.getWhoClicked();
			String name = p.getName();
			ItemStack i = e.getCurrentItem();
			// Only books stand for mail in the inbox; any other item is ignored after the click is
			// cancelled.
			if (i.getType() != Material.BOOK) {
				return;
			}
			// Index 5 is the id because /email inbox writes the lore as from, date, time, two hint
			// lines, id; changing that order breaks this lookup.
			String f = i.getItemMeta().getLore().get(5); // id of the email
			if (e.isLeftClick() || e.isShiftClick()) { // read the email
				if (i.getType() == null || i.getType() == Material.AIR) return;
				p.closeInventory();
				p.sendMessage(prefix+ChatColor.LIGHT_PURPLE+""+ChatColor.STRIKETHROUGH+"-------------------------------");
				Random r = new Random();
				// nextInt(6) gives 0 to 5, so k is 1 to 6 and exactly one color branch prints the
				// subject.
				int k = r.nextInt(6)+1; // random subject color, 1 to 6
				if (k == 1) {
					p.sendMessage(prefix+ChatColor.GREEN+""+ChatColor.BOLD+getConfig().getString("email.accounts.saves.account-info."+email.get(p.getName())+".mail."+f+".subject"));
				}
				if (k == 2) {
					p.sendMessage(prefix+ChatColor.AQUA+""+ChatColor.BOLD+getConfig().getString("email.accounts.saves.account-info."+email.get(p.getName())+".mail."+f+".subject"));
				}
				if (k == 3) {
					p.sendMessage(prefix+ChatColor.RED+""+ChatColor.BOLD+getConfig().getString("email.accounts.saves.account-info."+email.get(p.getName())+".mail."+f+".subject"));
				}
				if (k == 4) {
					p.sendMessage(prefix+ChatColor.LIGHT_PURPLE+""+ChatColor.BOLD+getConfig().getString("email.accounts.saves.account-info."+email.get(p.getName())+".mail."+f+".subject"));
				}
				if (k == 5) {
					p.sendMessage(prefix+ChatColor.YELLOW+""+ChatColor.BOLD+getConfig().getString("email.accounts.saves.account-info."+email.get(p.getName())+".mail."+f+".subject"));
				}
				if (k == 6) {
					p.sendMessage(prefix+ChatColor.WHITE+""+ChatColor.BOLD+getConfig().getString("email.accounts.saves.account-info."+email.get(p.getName())+".mail."+f+".subject"));
				}
				p.sendMessage(prefix+ChatColor.YELLOW+ChatColor.ITALIC+"From: "+getConfig().getString("email.accounts.saves.account-info."+email.get(name)+".mail."+f+".from"));
				p.sendMessage(prefix+ChatColor.RED+"On "+ChatColor.ITALIC+getConfig().getString("email.accounts.saves.account-info."+email.get(p.getName())+".mail."+f+".date")+ChatColor.RED+" at "+ChatColor.ITALIC+getConfig().getString("email.accounts.saves.account-info."+email.get(name)+".mail."+f+".time"));
				// The list's string form is split at commas into lines and "<comma>" is restored
				// only afterwards, so restored commas do not split; ["Hi<comma> Bob", "Bye"] gives
				// "Hi<comma> Bob, Bye", then lines "Hi<comma> Bob" and " Bye", then "Hi, Bob" and
				// " Bye".
				String s = getConfig().getStringList("email.accounts.saves.account-info."+email.get(name)+".mail."+f+".content").toString(); // get the list
				s = s.replace("[", ""); // remove [
				s = s.replace("]", ""); // remove ]
				s = s.replaceAll("<blank>", "  ");
				s = s.replaceAll(",", "\n"+prefix+ChatColor.WHITE); // one line per entry
				s = s.replaceAll("<comma>", ","); // restore escaped commas
				p.sendMessage(prefix+green+"--");
				p.sendMessage(prefix+ChatColor.WHITE+s);
				p.sendMessage(prefix+green+"--");
				p.sendMessage(prefix+ChatColor.AQUA+"Options: "+ChatColor.ITALIC+"Keep "+ChatColor.AQUA+"or"+ChatColor.ITALIC+" Delete");
				// From here chat drives the rest: onPlayerChat handles keep or delete using the id
				// stored on the next line.
				email_inbox_kd.put(name, true); // wait for keep/delete
				email_inbox_kd_id.put(name, f); // remember which email it is
				email_inbox.put(name, false);
				p.sendMessage(prefix+ChatColor.LIGHT_PURPLE+""+ChatColor.STRIKETHROUGH+"-------------------------------");
				return;
			} else if (e.isRightClick()) { // options
				// The 9-slot menu puts Delete (door) in slot 3, Read (book) in slot 5 and Cancel
				// (barrier) in slot 8; all three carry the id as their only lore line.
				Inventory a = getServer().createInventory(null, 9, ChatColor.RED+"Delete Confirmation");
				ItemStack b = new ItemStack(Material.WOOD_DOOR);
				ItemStack c = new ItemStack(Material.BOOK);
				ItemStack d = new ItemStack(Material.BARRIER);
				List<String> lore = new ArrayList<String>();
				lore.add(f); // add the id of the email
				ItemMeta bm = b.getItemMeta();
				bm.setDisplayName(ChatColor.RED+""+ChatColor.BOLD+"Delete");
				bm.setLore(lore);
				b.setItemMeta(bm);
				ItemMeta cm = c.getItemMeta();
				cm.setDisplayName(ChatColor.GREEN+""+ChatColor.BOLD+"Read Email");
				cm.setLore(lore);
				c.setItemMeta(cm);
				ItemMeta dm = d.getItemMeta();
				dm.setDisplayName(ChatColor.RED+"Cancel");
				dm.setLore(lore);
				d.setItemMeta(dm);
				// Closing the inbox fires onInventoryClose first; with the inbox flag then false,
				// clicks in the new menu are handled only by the title check above.
				p.closeInventory(); // close the inbox
				a.setItem(8, d);
				a.setItem(3, b);
				a.setItem(5, c);
				p.openInventory(a);
				email_inbox.put(name, false);
				return;
			}

		}
		// mailbox: taking an item out removes it from the saved list; what is put in is saved when it closes
		if (mailbox_open.get(e.getWhoClicked().getName()) == true && e.getRawSlot() < e.getInventory().getSize()) {
			ItemStack i = e.getCurrentItem();
			if (i == null || i.getType() == Material.AIR) return;
			// list.remove uses ItemStack equality and removes the first saved entry equal to the
			// clicked stack; the Mail ID lore keeps mailed stacks apart.
			List<ItemStack> list = (List<ItemStack>) getConfig().getList("mailbox."+mailbox_owner.get(e.getWhoClicked().getName()));
			list.remove(i);
			getConfig().set("mailbox."+mailbox_owner.get(e.getWhoClicked().getName()), list);
			saveConfig();
			return;
		}
		if(mailbox_view_only.get(e.getWhoClicked().getName()) == true) {
			return;
		}
	}

	/**
	 * Called from the confirmation menu's book. f is the mail id, and name keys both the
	 * keep/delete state and the account lookup, so callers pass the reader's own name. The steps
	 * match the inbox's left-click branch.
	 */
	public void readEmail(Player p, String f, String name) {
		p.closeInventory();
		p.sendMessage(prefix+ChatColor.LIGHT_PURPLE+""+ChatColor.STRIKETHROUGH+"-------------------------------");
		Random r = new Random();
		int k = r.nextInt(6)+1; // random subject color, 1 to 6
		if (k == 1) {
			p.sendMessage(prefix+ChatColor.GREEN+""+ChatColor.BOLD+getConfig().getString("email.accounts.saves.account-info."+email.get(p.getName())+".mail."+f+".subject"));
		}
		if (k == 2) {
			p.sendMessage(prefix+ChatColor.AQUA+""+ChatColor.BOLD+getConfig().getString("email.accounts.saves.account-info."+email.get(p.getName())+".mail."+f+".subject"));
		}
		if (k == 3) {
			p.sendMessage(prefix+ChatColor.RED+""+ChatColor.BOLD+getConfig().getString("email.accounts.saves.account-info."+email.get(p.getName())+".mail."+f+".subject"));
		}
		if (k == 4) {
			p.sendMessage(prefix+ChatColor.LIGHT_PURPLE+""+ChatColor.BOLD+getConfig().getString("email.accounts.saves.account-info."+email.get(p.getName())+".mail."+f+".subject"));
		}
		if (k == 5) {
			p.sendMessage(prefix+ChatColor.YELLOW+""+ChatColor.BOLD+getConfig().getString("email.accounts.saves.account-info."+email.get(p.getName())+".mail."+f+".subject"));
		}
		if (k == 6) {
			p.sendMessage(prefix+ChatColor.WHITE+""+ChatColor.BOLD+getConfig().getString("email.accounts.saves.account-info."+email.get(p.getName())+".mail."+f+".subject"));
		}
		p.sendMessage(prefix+ChatColor.YELLOW+ChatColor.ITALIC+"From: "+getConfig().getString("email.accounts.saves.account-info."+email.get(name)+".mail."+f+".from"));
		p.sendMessage(prefix+ChatColor.RED+"On "+ChatColor.ITALIC+getConfig().getString("email.accounts.saves.account-info."+email.get(p.getName())+".mail."+f+".date")+ChatColor.RED+" at "+ChatColor.ITALIC+getConfig().getString("email.accounts.saves.account-info."+email.get(name)+".mail."+f+".time"));
		String s = getConfig().getStringList("email.accounts.saves.account-info."+email.get(name)+".mail."+f+".content").toString(); // get the list
		s = s.replace("[", ""); // remove [
		s = s.replace("]", ""); // remove ]
		s = s.replaceAll("<blank>", "  ");
		s = s.replaceAll(",", "\n"+prefix+ChatColor.WHITE); // one line per entry
		s = s.replaceAll("<comma>", ","); // restore escaped commas
		p.sendMessage(prefix+green+"--");
		p.sendMessage(prefix+ChatColor.WHITE+s);
		p.sendMessage(prefix+green+"--");
		p.sendMessage(prefix+ChatColor.AQUA+"Options: "+ChatColor.ITALIC+"Keep "+ChatColor.AQUA+"or"+ChatColor.ITALIC+" Delete");
		email_inbox_kd.put(name, true); // wait for keep/delete
		email_inbox_kd_id.put(name, f); // remember which email it is
		email_inbox.put(name, false);
		p.sendMessage(prefix+ChatColor.LIGHT_PURPLE+""+ChatColor.STRIKETHROUGH+"-------------------------------");
		return;
	}

	/**
	 * Resets the per-inventory flags for the player whatever inventory was closed; for a mailbox
	 * it then merges the closed inventory into the saved list.
	 */
	@EventHandler
	public synchronized void onInventoryClose(InventoryCloseEvent e) {
		if (this.mailbox_view_only.get(e.getPlayer().getName()) == null) {
			this.mailbox_view_only.put(e.getPlayer().getName(), false);
		}
		if (email_inbox.get(e.getPlayer().getName()) == null) {
			email_inbox.put(e.getPlayer().getName(), false);
		}
		if (email_inbox_options.get(e.getPlayer().getName()) == null) {
			email_inbox_options.put(e.getPlayer().getName(), false); // default as inactive
		}
		if (email_inbox_options.get(e.getPlayer().getName()) == true) {
			email_inbox_options.put(e.getPlayer().getName(), false); // deactivate
		}
		if (email_inbox.get(e.getPlayer().getName()) == true) {
			email_inbox.put(e.getPlayer().getName(), false); // deactivate
		}
		// Resetting here ends read-only mode when any inventory closes, so the next mailbox opened
		// starts editable unless its opener sets the flag again.
		if (mailbox_view_only.get(e.getPlayer().getName()) == true) {
			mailbox_view_only.put(e.getPlayer().getName(), false);
		}
		if (mailbox_open.get(e.getPlayer().getName()) == null) {
			mailbox_open.put(e.getPlayer().getName(), false);
		}
		if (mailbox_open.get(e.getPlayer().getName()) == true) {
			mailbox_open.put(e.getPlayer().getName(), false);
			// Items still in the box are matched off against a copy of the saved list, and
			// anything left unmatched was put in and is appended. With saved [A, C] after B was
			// taken out by a click and a box holding A, C, D: A and C match, D is added, giving
			// [A, C, D]. Items that did not fit in 54 slots stay in the list untouched.
			List<ItemStack> list = (List<ItemStack>) getConfig().getList("mailbox."+mailbox_owner.get(e.getPlayer().getName()));
			List<ItemStack> saved = new ArrayList<ItemStack>(list);
			for (ItemStack i : e.getInventory().getContents()) {
				if (i != null && !saved.remove(i)) { // put in or put back
					list.add(i);
				}
			}
			getConfig().set("mailbox."+mailbox_owner.get(e.getPlayer().getName()), list);
			saveConfig();
		}
	}

	/**
	 * Evaluated once when the plugin object is constructed, so /mailadmin prefix and /skyboxmail
	 * reload change the config but not this field.
	 */
	String prefix = ChatColor.translateAlternateColorCodes('&', getConfig().getString("prefix")) + " "; // prefix from the config, with & color codes
	String dark = ChatColor.DARK_RED+"";
	String red = ChatColor.RED+"";
	String gray = ChatColor.GRAY+"";
	String green = ChatColor.GREEN+"";
	String yellow = ChatColor.YELLOW+"";
	String gold = ChatColor.GOLD+"";
	String bold = ChatColor.BOLD+"";

	/**
	 * Runs before every command a player types. It fills defaults and then blocks any command
	 * while a chat flow is active, since those flows read the player's chat; #leave and each
	 * flow's own words are chat, not commands. Past those checks it seeds the player's notify
	 * setting and an empty mailbox list, then reports a non-empty mailbox.
	 */
	@EventHandler
	public synchronized void onPlayerCommandPreprocess(PlayerCommandPreprocessEvent e) { // when they use commands anywhere
		// The suffix defaults to "skyboxmail", so new addresses end in "@skyboxmail.mc" until
		// /mailadmin email address changes it.
		if (getConfig().getString("email.conf-settings.address") == null) { // default if there is none
			getConfig().set("email.conf-settings.address", "skyboxmail");
			saveConfig();
		}
		if (email_send.get(e.getPlayer().getName()) == null) {
			email_send.put(e.getPlayer().getName(), false); // default as inactive
		}
		if (email_inbox_kd.get(e.getPlayer().getName()) == null) {
			email_inbox_kd.put(e.getPlayer().getName(), false); // default as inactive
		}
		if (email_setup.get(e.getPlayer().getName()) == null) {
			email_setup.put(e.getPlayer().getName(), false); // default as inactive
		}
		if (email_send.get(e.getPlayer().getName()) == true) { // if they are in the send system
			e.setCancelled(true); // cancel the command
			e.getPlayer().sendMessage(prefix+red+"Commands are cancelled until you complete the email send wizard.");
			return;
		}
		if (email_login.get(e.getPlayer().getName()) == null) {
			email_login.put(e.getPlayer().getName(), false);
		}
		if (email_edit.get(e.getPlayer().getName()) == null) {
			email_edit.put(e.getPlayer().getName(), false);
		}
		if (email_delete.get(e.getPlayer().getName()) == null) {
			email_delete.put(e.getPlayer().getName(), false);
		}
		// ====== //
		if (email_inbox_kd.get(e.getPlayer().getName()) == true) { // waiting for keep/delete
			e.setCancelled(true); // cancel the command
			e.getPlayer().sendMessage(prefix+red+"Commands are cancelled until you say "+dark+"keep"+red+" or "+dark+"delete"+red+".");
			return;
		}
		// ====== //
		if (email_delete.get(e.getPlayer().getName()) == true) {
			e.setCancelled(true); // cancel the command
			e.getPlayer().sendMessage(prefix+red+"Please say "+dark+"yes"+red+" to confirm, or "+dark+"no"+red+" to cancel.");
			return;
		}
		// ------ LOGIN ------ //
		if (email_login.get(e.getPlayer().getName()) == true) {
			e.setCancelled(true); // cancel the command
			e.getPlayer().sendMessage(prefix+red+"Commands are cancelled until you login or say #leave.");
			return;
		}
		// ====== EDIT ======= //
		if (email_edit.get(e.getPlayer().getName()) == true) {
			e.setCancelled(true); // cancel the command
			e.getPlayer().sendMessage(prefix+red+"Commands are cancelled until you complete the email edit system, or type"+dark+" #leave");
			return;
		}
		// ====== //
		if (email_setup.get(e.getPlayer().getName()) == true) { // if the setup wizard is running
			e.setCancelled(true); // cancel the command
			e.getPlayer().sendMessage(prefix+red+"Commands are cancelled until you complete the email account setup wizard, or type"+dark+" #leave");
			return;
		}
		// ----------- regular stuff------------- //
		if (getConfig().getString("settings.notify."+e.getPlayer().getName()) == null) { // if the player doesnt have one set up
			getConfig().set("settings.notify."+e.getPlayer().getName(), true); // notifications on by default
			saveConfig();
		}
		// An empty list is stored for each player who runs a command, so /mailbox then opens an
		// empty box for them instead of saying there is nothing.
		if (getConfig().getList("mailbox."+e.getPlayer().getName()) == null) {
			List<Object> l = new ArrayList<Object>();
			getConfig().set("mailbox."+e.getPlayer().getName(), l);
			saveConfig();
		}
		// The count is of stored stacks, not item amounts; three mailed stacks of 64 report 3.
		if (e.getPlayer().hasPermission("skyboxmail.notify") && getConfig().getBoolean("settings.notify."+e.getPlayer().getName()) && getConfig().getList("mailbox."+e.getPlayer().getName()).size() >= 1) { // if they have permission, notifications are on and the mailbox is not empty
			e.getPlayer().sendMessage(prefix+green+"You have "+yellow+getConfig().getList("mailbox."+e.getPlayer().getName()).size()+green+" items in your mailbox! Do "+yellow+"/mailbox"+green+" to see them!");
		}
	}

	List<String> players = new ArrayList<String>();

	Map<String, String> deleters = new HashMap<String, String>();

	/**
	 * Every command branch returns true, so Bukkit does not print a usage line; the console is
	 * turned away first because the branches treat the sender as a Player.
	 */
	@Override
	public synchronized boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		if (!(sender instanceof Player)) {
			sender.sendMessage(prefix+red+"Sorry. The console cannot use this plugin.");
			return true;
		}
		Player p = (Player) sender; // define the sender as a player for ease of use
		if (cmd.getName().equalsIgnoreCase("mailadmin")) {
			if (!sender.hasPermission("skyboxmail.admin.command")) {
				sender.sendMessage(prefix+dark+"You do not have permission.");
				return true;
			}
			if (args.length == 0) { // no arguments: show help
				sender.sendMessage(prefix+red+"Usage: /mailadmin path"+gray+" - Edit ANYTHING in the configuration file through a path-setter. Advanced Users Reccommended. PM me (MailDev) on Bukkit for help with this.");
				sender.sendMessage(prefix+red+"Usage: /mailadmin prefix"+gray+" - Change the plugin's prefix in-game");
				sender.sendMessage(prefix+red+"Usage: /mailadmin email address"+gray+" - Change the email's suffix address (\"@something.mc\")");
				sender.sendMessage(prefix+dark+"SkyboxMail v"+getDescription().getVersion()+" by MailDev");
				return true;
			} else if (args[0].equalsIgnoreCase("path")) {
				if (!sender.hasPermission("skyboxmail.admin.path")) {
					sender.sendMessage(prefix+dark+"You do not have permission.");
					return true;
				} else if (args.length == 1 || args.length == 2) { // not enough arguments
					sender.sendMessage(prefix+red+"Usage: /mailadmin path <conf-path> <value...>");
					return true;
				} else if (args.length >= 3) {
					String value = "";
					for (int i = 2; i < args.length; i++) { // join the remaining arguments with spaces
						value += (i > 2 ? " " : "") + args[i];
					}
					// The joined value is always stored as a String, whatever the path held
					// before; "/mailadmin path a.b x y" sets a.b to "x y".
					getConfig().set(args[1], value); // set the path to the value
					saveConfig();
					sender.sendMessage(prefix+green+"Configuration Path "+yellow+args[1]+green+" has been set to "+yellow+value);
					return true;
				}

			} else if (args[0].equalsIgnoreCase("prefix")) {
				if (!sender.hasPermission("skyboxmail.admin.prefix")) {
					sender.sendMessage(prefix+dark+"You do not have permission.");
					return true;
				} else if (args.length == 1) {
					sender.sendMessage(prefix+red+"Usage: /mailadmin prefix <prefix...>");
					return true;
				} else {
					String value = "";
					for (int i = 1; i < args.length; i++) {
						value += (i > 1 ? " " : "") + args[i]; // join the arguments with spaces
					}
					// The prefix is stored with its '&' codes; they are translated where the
					// prefix is read.
					getConfig().set("prefix", value);
					saveConfig();
					sender.sendMessage(prefix+green+"The prefix has been changed to "+yellow+ChatColor.translateAlternateColorCodes('&', value));
					sender.sendMessage(prefix+yellow+""+ChatColor.ITALIC+"You may have to either run \"/skyboxmail reload\" or \"/reload\" (or just restart your server) for this change to take effect");
					return true;
				}
			} else if (args[0].equalsIgnoreCase("email")) {
				if (args.length == 1) {
					sender.sendMessage(prefix+red+"Usage: /mailadmin email address <address...>");
					return true;
				} else if (args.length >= 2) {
					if (args[1].equalsIgnoreCase("address")) {
						if (!sender.hasPermission("skyboxmail.admin.email.address")) {
							sender.sendMessage(prefix+dark+"You do not have permission.");
							return true;
						} else if (args.length == 2) {
							sender.sendMessage(prefix+red+"Usage: /mailadmin email address <address...>");
							return true;
						} else {
							String value = "";
							for (int i = 2; i < args.length; i++) {
								value += (i > 2 ? " " : "") + args[i]; // join the arguments with spaces
							}
							// Existing addresses keep their old suffix, since each is stored in
							// full; only addresses made later use the new one.
							getConfig().set("email.conf-settings.address", value);
							saveConfig();
							sender.sendMessage(prefix+green+"The email's suffix address has been changed to "+yellow+value+".mc"+green+". This will only be affective to players who create an email AFTER THIS POINT IN TIME!");
							return true;
						}
					} else {
						sender.sendMessage(prefix+red+"Usage: /mailadmin email address <address...>");
						return true;
					}
				}
			} else { // unknown first argument
				sender.sendMessage(prefix+red+"Incorrect Usage. Type \"/mailadmin\" for help.");
				return true;
			}
		}
		if (cmd.getName().equalsIgnoreCase("email")) {
			if (!sender.hasPermission("skyboxmail.email.command")) {
				sender.sendMessage(prefix+dark+"You do not have permission.");
				return true;
			} else if (args.length == 0) {
				if (email.containsKey(p.getName())) { // if they are logged in
					sender.sendMessage(prefix+green+"Logged in as "+yellow+getConfig().getString("email.accounts.saves.account-info."+email.get(p.getName())+".set-name")+green+" ("+yellow+email.get(p.getName())+green+")"); // tell them the logged in email and name
					sender.sendMessage(prefix+red+"Usage: /email <account/inbox/send/logout>");
				} else {
					sender.sendMessage(prefix+green+"Not logged in");
					sender.sendMessage(prefix+red+"Usage: /email <LogIn> - Log in to one of your accounts.");
					sender.sendMessage(prefix+red+"Usage: /email account create - Create a new account");
					sender.sendMessage(prefix+dark+"You must log in to view inbox, send, edit, or delete your account");
				}
				return true;
			} else if (args[0].equalsIgnoreCase("account")) {
				if (args.length == 1) {
					sender.sendMessage(prefix+red+"Usage: /email account <create/edit/delete>");
					return true;
				} else if (args[1].equalsIgnoreCase("create")) {
					if (!sender.hasPermission("skyboxmail.email.account.create")) {
						sender.sendMessage(prefix+dark+"You do not have permission.");
						return true;
					} else if (getConfig().getStringList("email.accounts.usernames") == null) {
						List<String> l = new ArrayList<String>();
						getConfig().set("emails.accounts.usernames", l);
						saveConfig();
					}
					// The ladder checks the player's current count n: n = 0 needs no permission, n
					// = 1 needs amount.2, n = 2 amount.3, n = 3 amount.4, n = 4 amount.5, n ≥ 5
					// amount.multiple. Outer levels run only if no deeper level announced, so the
					// deepest level that applies decides; with 2 addresses the third needs
					// amount.3.
					boolean announced = false; // set once the creation message has been sent
					if (getConfig().getStringList("email.accounts.saves.players-email."+p.getName()).size() >= 1) { // if the player already has an email
						if (getConfig().getStringList("email.accounts.saves.players-email."+p.getName()).size() >= 2) {
							if (getConfig().getStringList("email.accounts.saves.players-email."+p.getName()).size() >= 3) {
								if (getConfig().getStringList("email.accounts.saves.players-email."+p.getName()).size() >= 4) {
									if (getConfig().getStringList("email.accounts.saves.players-email."+p.getName()).size() >= 5) {
										if (sender.hasPermission("skyboxmail.email.account.amount.multiple")) {
											if (!announced) {
												announced = true;
												// The ordinal is n + 1 with a fixed suffix per
												// level; at n = 3 the 1413 branch prints "4th".
												sender.sendMessage(prefix+yellow+"Creating your "+green+Integer.toString(getConfig().getStringList("email.accounts.saves.players-email."+p.getName()).size()+1)+"th"+yellow+" email address.");
											}
										} else {
											sender.sendMessage(prefix+red+"You have reached your limit of "+dark+getConfig().getStringList("email.accounts.saves.players-email."+p.getName()).size()+red+" email addresses."); // not allowed
											return true;
										}
									}
									if (!announced) {
										if (sender.hasPermission("skyboxmail.email.account.amount.5")) {
											announced = true;
											sender.sendMessage(prefix+yellow+"Creating your "+green+Integer.toString(getConfig().getStringList("email.accounts.saves.players-email."+p.getName()).size()+1)+"th"+yellow+" email address.");
										} else {
											sender.sendMessage(prefix+red+"You have reached your limit of "+dark+getConfig().getStringList("email.accounts.saves.players-email."+p.getName()).size()+red+" email addresses."); // not allowed
											return true;
										}
									}

								}
								if (!announced) {
									if (sender.hasPermission("skyboxmail.email.account.amount.4")) {
										announced = true;
										sender.sendMessage(prefix+yellow+"Creating your "+green+Integer.toString(getConfig().getStringList("email.accounts.saves.players-email."+p.getName()).size()+1)+"th"+yellow+" email address.");
									} else {
										sender.sendMessage(prefix+red+"You have reached your limit of "+dark+getConfig().getStringList("email.accounts.saves.players-email."+p.getName()).size()+red+" email addresses."); // not allowed
										return true;
									}
								}
							}
							if (!announced) {
								if (sender.hasPermission("skyboxmail.email.account.amount.3")) {
									announced = true;
									sender.sendMessage(prefix+yellow+"Creating your "+green+Integer.toString(getConfig().getStringList("email.accounts.saves.players-email."+p.getName()).size()+1)+"rd"+yellow+" email address.");
								} else {
									sender.sendMessage(prefix+red+"You have reached your limit of "+dark+getConfig().getStringList("email.accounts.saves.players-email."+p.getName()).size()+red+" email addresses."); // not allowed
									return true;
								}
							}
						}
						if (!announced) {
							if (sender.hasPermission("skyboxmail.email.account.amount.2")) {
								announced = true;
								sender.sendMessage(prefix+yellow+"Creating your "+green+Integer.toString(getConfig().getStringList("email.accounts.saves.players-email."+p.getName()).size()+1)+"nd"+yellow+" email address.");
							} else {
								sender.sendMessage(prefix+red+"You have reached your limit of "+dark+getConfig().getStringList("email.accounts.saves.players-email."+p.getName()).size()+red+" email addresses."); // not allowed
								return true;
							}
						}
					}
					sender.sendMessage(prefix+green+"You are now entering the EMail account setup wizard. Type \"#leave\" at anytime to cancel. NOTHING is saved until the end!");
					// Starting the wizard sets the flag and step 1; onPlayerChat takes over and
					// onPlayerCommandPreprocess blocks commands until #leave or the save.
					email_setup.put(p.getName(), true);
					email_setup_step.put(p.getName(), 1);
					p.sendMessage(prefix+ChatColor.GREEN+"Hello "+p.getName()+" and welcome to the EMAIL account setup wizard! Please provide us with the name of your choice by saying it in chat. This is NOT your email address, but just your name (ex. John S, or you could do a username like MailDev). This can be changed later.");
					return true;
				} else if (args[1].equalsIgnoreCase("edit")) { // edit settings
					if (!email.containsKey(p.getName())) {
						p.sendMessage(prefix+red+"Not logged in. Please use "+dark+"/email LogIn"+red+" to log in.");
						return true;
					}
					if (!sender.hasPermission("skyboxmail.email.account.edit")) {
						sender.sendMessage(prefix+dark+"You do not have permission.");
						return true;
					} else if (getConfig().getStringList("email.accounts.usernames") == null) {
						getConfig().set("email.accounts.usernames", new ArrayList<String>());
						saveConfig();
					}
					sender.sendMessage(prefix+green+"You are now entering the EMail account edit system. Type \"#leave\" at anytime to finish.");
					sender.sendMessage(prefix+green+"Editing the email: "+yellow+email.get(p.getName())+green+".");
					sender.sendMessage(prefix+green+"Say "+yellow+"name "+green+"to change the name.");
					sender.sendMessage(prefix+green+"Say "+yellow+"password "+green+"to change the password.");
					sender.sendMessage(prefix+green+"Say "+yellow+"#leave "+green+"to save and exit.");
					email_edit.put(p.getName(), true); // activate the system
					email_edit_step.put(p.getName(), 1); // reset the steps
					// email_sel is filled from the logged-in address, and the edit flow reads the
					// account from email_sel rather than from email.
					email_sel.put(p.getName(), email.get(p.getName())); // select the logged in email
					return true;
				} else if (args[1].equalsIgnoreCase("delete")) {
					if (!email.containsKey(p.getName())) {
						p.sendMessage(prefix+red+"Not logged in. Please use "+dark+"/email LogIn"+red+" to log in.");
						return true;
					}
					if (!sender.hasPermission("skyboxmail.email.account.delete")) {
						sender.sendMessage(prefix+dark+"You do not have permission.");
						return true;
					} else if (getConfig().getStringList("email.accounts.usernames") == null) {
						getConfig().set("email.accounts.usernames", new ArrayList<String>());
						saveConfig();
					}
					// The player must be listed in usernames, which the setup wizard fills on
					// save.
					if (!getConfig().getStringList("email.accounts.usernames").contains(p.getName())) {
						sender.sendMessage(prefix+red+"You do not have an email account. Create one with "+dark+"/email account create");
						return true;
					}
					email_sel.put(p.getName(), email.get(p.getName())); // select the logged in email
					sender.sendMessage(prefix+green+"Are you sure you would like to delete the email account: "+yellow+email_sel.get(p.getName()));
					sender.sendMessage(prefix+yellow+"Say \"yes\" or \"no\"");
					email_delete.put(p.getName(), true);
					return true;
				} else if (email.containsKey(p.getName())){
					sender.sendMessage(prefix+green+"Logged in as "+yellow+getConfig().getString("email.accounts.saves.account-info."+email.get(p.getName())+".set-name")+green+" ("+yellow+email.get(p.getName())+green+")"); // tell them the logged in email and name
					sender.sendMessage(prefix+red+"Usage: /email account <create/edit/delete>");
					return true;
				} else {
					sender.sendMessage(prefix+green+"Not logged in");
					sender.sendMessage(prefix+red+"Usage: /email account <create>");
					return true;
				}
			} else if (args[0].equalsIgnoreCase("send")) {
				if (!email.containsKey(p.getName())) {
					p.sendMessage(prefix+red+"Not logged in. Please use "+dark+"/email LogIn"+red+" to log in.");
					return true;
				}
				if (!sender.hasPermission("skyboxmail.email.send")) {
					sender.sendMessage(prefix+dark+"You do not have permission.");
					return true;
				}
				p.sendMessage(prefix+green+"You are now in the email send system.");
				p.sendMessage("");
				p.sendMessage(prefix+green+"Please enter the email address that you want to send the email to");
				// Only activation happens here; onPlayerChat asks for recipient, subject and
				// content, and commands stay blocked until #leave or #send.
				email_send.put(p.getName(), true); // activate the system
				email_send_step.put(p.getName(), 1); // reset the steps
				return true;

			} else if (args[0].equalsIgnoreCase("inbox")) {
				if (!email.containsKey(p.getName())) {
					p.sendMessage(prefix+red+"Not logged in. Please use "+dark+"/email LogIn"+red+" to log in.");
					return true;
				}
				if (!sender.hasPermission("skyboxmail.email.inbox")) {
					sender.sendMessage(prefix+dark+"You do not have permission.");
					return true;
				}
				String s = getConfig().getString("email.accounts.saves.account-info."+email.get(p.getName())+".set-name"); // the account name
				// Names of 22 characters or more are cut to the first 10 plus "...", so a
				// 25-character name becomes 13 characters and the title stays short.
				if (s.length() >= 22) { // shorten long names for the title
					s = s.substring(0, 10);
					s += "...";
				}

				ConfigurationSection gs = getConfig().getConfigurationSection("email.accounts.saves.account-info."+email.get(p.getName())+".mail");
				// With no mail the inventory opens without setting email_inbox, so clicks in it
				// are not handled as inbox clicks.
				if (gs == null || gs.getKeys(false).isEmpty()) { // no mail: open an empty inbox
					Inventory m = getServer().createInventory(null, 54, ChatColor.DARK_AQUA + s + "'s Inbox");
					p.openInventory(m);
					return true;
				}

				sender.sendMessage(prefix+green+"Loading inbox...");
				email_inbox.put(p.getName(), true);
				if (getConfig().getStringList("email.accounts.saves.account-info."+email.get(p.getName())+".mail-amount").size() >= 55) {
					p.sendMessage(prefix+yellow+""+ChatColor.BOLD+"You have more than 54 emails in your inbox. To make room in the inventory, you must delete a few.");
				}
				Inventory x = getServer().createInventory(null, 54, ChatColor.DARK_AQUA + s + "'s Inbox");
				// Slots follow the order of mail-amount, the order mail arrived; each book's
				// subject color is drawn afresh, so it can change between openings.
				for (String string : getConfig().getStringList("email.accounts.saves.account-info."+email.get(p.getName())+".mail-amount")) {
					ItemStack k = new ItemStack(Material.BOOK);
					ItemMeta m = k.getItemMeta();
					Random r = new Random();
					int q = r.nextInt(6)+1; // random subject color, 1 to 6
					if (q == 1) {
						m.setDisplayName(""+ChatColor.GREEN+ChatColor.BOLD+getConfig().getString("email.accounts.saves.account-info."+email.get(p.getName())+".mail."+string+".subject"));
					}
					if (q == 2) {
						m.setDisplayName(""+ChatColor.AQUA+ChatColor.BOLD+getConfig().getString("email.accounts.saves.account-info."+email.get(p.getName())+".mail."+string+".subject"));
					}
					if (q == 3) {
						m.setDisplayName(""+ChatColor.RED+ChatColor.BOLD+getConfig().getString("email.accounts.saves.account-info."+email.get(p.getName())+".mail."+string+".subject"));
					}
					if (q == 4) {
						m.setDisplayName(""+ChatColor.LIGHT_PURPLE+ChatColor.BOLD+getConfig().getString("email.accounts.saves.account-info."+email.get(p.getName())+".mail."+string+".subject"));
					}
					if (q == 5) {
						m.setDisplayName(""+ChatColor.YELLOW+ChatColor.BOLD+getConfig().getString("email.accounts.saves.account-info."+email.get(p.getName())+".mail."+string+".subject"));
					}
					if (q == 6) {
						m.setDisplayName(""+ChatColor.WHITE+ChatColor.BOLD+getConfig().getString("email.accounts.saves.account-info."+email.get(p.getName())+".mail."+string+".subject"));
					}
					List<String> lore = new ArrayList<String>();
					lore.add(yellow+"From: "+ChatColor.WHITE+getConfig().getString("email.accounts.saves.account-info."+email.get(p.getName())+".mail."+string+".from")); // sender
					lore.add(ChatColor.LIGHT_PURPLE+"On: "+ChatColor.WHITE+ChatColor.ITALIC+getConfig().getString("email.accounts.saves.account-info."+email.get(p.getName())+".mail."+string+".date")); // date
					lore.add(ChatColor.LIGHT_PURPLE+"At: "+ChatColor.WHITE+ChatColor.ITALIC+getConfig().getString("email.accounts.saves.account-info."+email.get(p.getName())+".mail."+string+".time")); // time
					lore.add(ChatColor.AQUA+"Left click to read");
					lore.add(ChatColor.DARK_AQUA+"Right click for options");
					// Kept as the sixth lore line, which onInventoryClick reads back with get(5).
					lore.add(string); // id of the email, read back on click
					m.setLore(lore);
					k.setItemMeta(m);
					x.addItem(k);
				}
				p.openInventory(x);
				return true;
			} else if (args[0].equalsIgnoreCase("logout")) {
				if (!email.containsKey(p.getName())) {
					p.sendMessage(prefix+red+"Not logged in. Please use "+dark+"/email LogIn"+red+" to log in.");
					return true;
				}
				if (!sender.hasPermission("skyboxmail.email.logout")) {
					sender.sendMessage(prefix+dark+"You do not have permission.");
					return true;
				}
				sender.sendMessage(prefix+green+"You have signed out of "+yellow+email.get(p.getName())+green+".");
				// The name is read before the key is removed because the lookup path needs the
				// address.
				String s = getConfig().getString("email.accounts.saves.account-info."+email.get(p.getName())+".set-name");
				email.remove(p.getName()); // log out
				sender.sendMessage(prefix+yellow+"Good bye, "+green+s+yellow+"!");
				return true;
			} else if (args[0].equalsIgnoreCase("login")) {
				if (email.containsKey(p.getName())) {
					sender.sendMessage(prefix+green+"Logged in as "+yellow+getConfig().getString("email.accounts.saves.account-info."+email.get(p.getName())+".set-name")+green+" ("+yellow+email.get(p.getName())+green+")"); // tell them the logged in email and name
					sender.sendMessage(prefix+red+"You cannot log in, as you are already logged in. To log in as a different account, type "+dark+"/email logout"+red+" first, then login with your other email.");
					return true;
				} else if (!sender.hasPermission("skyboxmail.email.login")) {
					sender.sendMessage(prefix+dark+"You do not have permission.");
					return true;
				}
				// No account check happens here; step 1 of the chat flow checks the typed address.
				email_login.put(p.getName(), true); // activate the system
				email_login_step.put(p.getName(), 1); // reset the steps
				sender.sendMessage(prefix+green+"Enter your email address that you want to login to. Type '#leave' to cancel at ANY time!");
				return true;
			} else { // unknown subcommand
				if (email.containsKey(p.getName())) {
					sender.sendMessage(prefix+green+"Logged in as "+yellow+getConfig().getString("email.accounts.saves.account-info."+email.get(p.getName())+".set-name")+green+" ("+yellow+email.get(p.getName())+green+")"); // tell them the logged in email and name
					sender.sendMessage(prefix+red+"Usage: /email <account/inbox/send/logout>");
					return true;
				} else {
					sender.sendMessage(prefix+green+"Not logged in");
					sender.sendMessage(prefix+red+"Usage: /email <LogIn> - Log in to one of your accounts.");
					sender.sendMessage(prefix+red+"Usage: /email account create - Create a new account");
					sender.sendMessage(prefix+dark+"You must log in to view inbox, send, edit, or delete your account");
					return true;
				}
			}
		}
		if (cmd.getName().equalsIgnoreCase("mailblocklist")) {
			if (getConfig().getStringList("settings.blocked-blocks") == null) { // if the list is null
				List<String> list = new ArrayList<String>();
				list.add("");
				getConfig().set("settings.blocked-blocks", list);
				saveConfig();
			}
			if (args.length == 0) { // show the list
				if (!sender.hasPermission("skyboxmail.blocklist.view")) {
					sender.sendMessage(prefix+dark+"You do not have permission.");
					return true;
				} else {
					String s = getConfig().getStringList("settings.blocked-blocks").toString();
					s = s.replace("[", "");
					s = s.replace("]", "");
					s = s.replaceAll(",", yellow+"\n"+prefix+yellow+">"); // one line per entry
					sender.sendMessage(prefix+green+"These are the items that are blocked from sending!");
					sender.sendMessage(prefix+yellow+"> "+s);
					sender.sendMessage(prefix+green+"Do "+yellow+"/mailblocklist <add/remove/clear> <material>"+green+" to edit the list!");
					sender.sendMessage(prefix+ChatColor.GRAY+"You do not have to use underscores in the material, you may use spaces!");
					return true;
				}
			} else if (args.length >= 2) { // add or remove a material
				if (!sender.hasPermission("skyboxmail.blocklist.edit")) {
					sender.sendMessage(prefix+dark+"You do not have permission.");
					return true;
				}
				String mat = "";
				// "/mailblocklist add diamond sword" joins to "diamond sword" and becomes
				// "DIAMOND_SWORD"; Material.getMaterial needs that exact enum name.
				for (int i = 1; i < args.length; i++) {
					mat += (i > 1 ? " " : "") + args[i]; // join everything but the first word with spaces
				}
				if (mat.contains(" ")) {
					mat = mat.replaceAll(" ", "_"); // spaces become underscores
					mat = mat.toUpperCase(); // material names are upper case
				} else {
					mat = mat.toUpperCase(); // material names are upper case
				}
				if (Material.getMaterial(mat) == null) { // if the material doesn't exist
					sender.sendMessage(prefix+red+"Material "+dark+mat+red+" does not exist!");
					return true;
				}
				if (args[0].equalsIgnoreCase("add")) {
					List<String> list;
					if (getConfig().getStringList("settings.blocked-blocks") != null) {
						list = getConfig().getStringList("settings.blocked-blocks");
					} else {
						list = new ArrayList<String>();
					}
					// There is no duplicate check, so adding a material twice stores it twice;
					// remove takes out one occurrence at a time.
					list.add(mat);
					getConfig().set("settings.blocked-blocks", list);
					saveConfig();
					sender.sendMessage(prefix+green+"Added the material "+yellow+mat+green+" to the block list.");
					return true;
				} else if (args[0].equalsIgnoreCase("remove")) {
					if (getConfig().getStringList("settings.blocked-blocks") == null || getConfig().getStringList("settings.blocked-blocks").isEmpty()) { // if the list is empty
						sender.sendMessage(prefix+red+"The blocked-block list is already empty!");
						return true;
					}
					List<String> list = getConfig().getStringList("settings.blocked-blocks");
					if (!list.contains(mat)) {
						sender.sendMessage(prefix+red+"Material "+dark+mat+red+" is not on the block list!");
						return true;
					} else {
						list.remove(mat);
						getConfig().set("settings.blocked-blocks", list);
						saveConfig();
						sender.sendMessage(prefix+green+"Removed the material "+yellow+mat+green+" from the block list.");
						return true;
					}
				} else if (!args[0].equalsIgnoreCase("add") && !args[0].equalsIgnoreCase("remove")) { // unknown first argument
					sender.sendMessage(prefix+green+"Do "+yellow+"/mailblocklist <add/remove/clear> <material>"+green+" to edit the list!");
					sender.sendMessage(prefix+ChatColor.GRAY+"You may use spaces instead of underscores.");
					return true;
				} else { // not reachable
					sender.sendMessage(prefix+yellow+"An error occured. Check the console for information.");
					getServer().getLogger().severe("SkyboxMail ERROR - Begins here");
					getServer().getLogger().severe("SBM: Error occured by: "+sender.getName());
					getServer().getLogger().severe("SBM: Error: The method's code was not supposed to reach this far.");
					getServer().getLogger().severe("SBM: Contact MailDev for help on the SkyboxMail BukkitDev page.");
					getServer().getLogger().severe("SkyboxMail ERROR - Ends here");
					return true;
				}
			} else { // one argument
				if (!sender.hasPermission("skyboxmail.blocklist.edit")) {
					sender.sendMessage(prefix+dark+"You do not have permission.");
					return true;
				} else if (args[0].equalsIgnoreCase("clear")) {
					if (getConfig().getStringList("settings.blocked-blocks") == null || getConfig().getStringList("settings.blocked-blocks").isEmpty()) { // if the list is empty
						sender.sendMessage(prefix+red+"The blocked blocks list is already empty!");
						return true;
					} else {
						sender.sendMessage(prefix+green+"Cleared the blocked-block list. Removed the following:");
						List<String> list = getConfig().getStringList("settings.blocked-blocks");
						// The old contents are captured as a string before the key is removed, so
						// they can be listed back to the sender.
						String string = list.toString();
						getConfig().set("settings.blocked-blocks", null);
						saveConfig();
						string = string.replace("[", "");
						string = string.replace("]", "");
						string = string.replaceAll(",", "\n"+prefix+yellow+">");
						sender.sendMessage(prefix+yellow+"> "+string);
						return true;
					}
				} else {
					sender.sendMessage(prefix+green+"Do "+yellow+"/mailblocklist <add/remove/clear> <material>"+green+" to edit the list!");
					sender.sendMessage(prefix+ChatColor.GRAY+"You may use spaces instead of underscores.");
					return true;
				}
			}
		}
		if (cmd.getName().equalsIgnoreCase("mailnotify")) {
			if (!sender.hasPermission("skyboxmail.notify.toggle")) {
				sender.sendMessage(prefix+dark+"You do not have permission.");
				return true;
			}
			// getBoolean gives false for an unset path; onPlayerCommandPreprocess seeds true for
			// each player, so the first toggle normally turns notifications off.
			boolean b = getConfig().getBoolean("settings.notify."+sender.getName()); // current setting
			if (b == true) {
				getConfig().set("settings.notify."+sender.getName(), false); // turn it off
				saveConfig();
				sender.sendMessage(prefix+green+"You will no longer receive mailbox notifications.");
				sender.sendMessage(prefix+yellow+"This does not affect notifications when getting an item the first time.");
				return true;
			} else if (b == false) {
				getConfig().set("settings.notify."+sender.getName(), true); // turn it on
				saveConfig();
				sender.sendMessage(prefix+green+"You will now receive mailbox notifications.");
				return true;
			}
		}
		if (cmd.getName().equalsIgnoreCase("mailsign")) {
			if (!sender.hasPermission("skyboxmail.sign.guide")) {
				sender.sendMessage(prefix+dark+"You do not have permission.");
				return true;
			}
			sender.sendMessage(gold+bold+"--- "+green+"MailSign Guide"+gold+bold+" ---");
			sender.sendMessage(green+"To set up a SkyboxMail send sign, you must have the correct permissions.");
			sender.sendMessage(green+"Sign Line 1: [skyboxmail]"+yellow+" - to let the plugin know that it is their sign");
			sender.sendMessage(green+"Sign Line 2: <Send/SendA/Box>"+yellow+" - Send > When the players click on the sign, it will send the item in hand to the player, SendA > Send the item in hand anonymously, Box > Open the player's mailbox (only the player can do this unless permitted)");
			sender.sendMessage(green+"Sign Line 3: [Player]"+yellow+" - Non-Admins: LEAVE BLANK, as it will default to your username. If you are an admin, then you can optionally put a player's name here to create a sign for another player.");
			sender.sendMessage(green+"Sign Line 4: (BLANK)"+yellow+" - This should be blank. Anything written here will automatically be set to nothing");
			sender.sendMessage(green+"When set, the second line will either produced \"Authored\", meaning that it will sign your name on the item (/sendmail), or \"Anonymous\", meaning that it will not sign your name on the item (/sendamail). This depends on if you do Send or SendA");
			sender.sendMessage(gold+bold+"--- "+green+"MailSign Guide"+gold+bold+" ---");
			return true;
		}
		if (cmd.getName().equalsIgnoreCase("skyboxmail")) {
			if (!sender.hasPermission("skyboxmail.help")) {
				sender.sendMessage(prefix+dark+"You do not have permission.");
				return true;
			}
			if (args.length == 0) { // show help
				sender.sendMessage(gold+bold+"--- "+prefix+gold+bold+" ---"); 
				sender.sendMessage(green+"/skyboxmail [reload]"+yellow+" - Help/Reload the plugin");
				sender.sendMessage(green+"/sendmail <player>"+yellow+" - Send the item in your hand to a player's mailbox");
				sender.sendMessage(green+"/mailbox [player]"+yellow+" - See your mailbox or that of another player");
				sender.sendMessage(green+"/mailsign"+yellow+" - Tutorial on how to set up a mailbox sign");
				sender.sendMessage(green+"/sendamail <player>"+yellow+" - Send the item in your hand to a player's mailbox ANONYMOUSLY");
				sender.sendMessage(green+"/mailnotify"+yellow+" - Toggle your notifications for items in the mailbox!");
				sender.sendMessage(green+"/mailblocklist [add/remove/clear material]"+yellow+" - View/edit the list of items that are blocked from sending!");
				sender.sendMessage(green+"/email"+yellow+" - Send mail (with words) to other email addresses");
				sender.sendMessage(green+"/mailadmin"+yellow+" - Change some configuration settings and see things in-game!");
				sender.sendMessage(ChatColor.BLUE+"SkyboxMail v"+getDescription().getVersion()+" by MailDev");
				sender.sendMessage(gold+bold+"--- "+prefix+gold+bold+" ---");
				return true;
			}
			// With permission, any argument triggers a reload; reloadConfig rereads the file but
			// leaves the prefix field as it was.
			if (!sender.hasPermission("skyboxmail.reload")) {
				sender.sendMessage(prefix+dark+"You do not have permission.");
				return true;
			}
			reloadConfig();
			sender.sendMessage(prefix+green+"The configuration file has been reloaded!");
			return true;
		}
		if (cmd.getName().equalsIgnoreCase("mailbox")) {
			// Seeded false so that only the others branch below can mark this view as read-only.
			if (this.mailbox_view_only.get(sender.getName()) == null) {
				this.mailbox_view_only.put(sender.getName(), false);
			}
			if (args.length == 0) { // own mailbox
				if (!sender.hasPermission("skyboxmail.box")) {
					sender.sendMessage(prefix+dark+"You do not have permission.");
					return true;
				}
				sender.sendMessage(prefix+green+"Loading mailbox...");
				// Same loading as the mailbox sign: every saved stack is added to a 54-slot
				// inventory, and the two map entries hand the open box to the click and close
				// handlers.
				if (getConfig().getList("mailbox."+sender.getName()) == null) {
					sender.sendMessage(prefix+red+"There is nothing in your mailbox!");
				} else {
					Inventory v = Bukkit.getServer().createInventory(null, 54, ChatColor.AQUA+sender.getName()+"'s mailbox!");
					if (getConfig().getList("mailbox."+sender.getName()).size() >= 55) { // check if it cannot be fit
						sender.sendMessage(prefix+green+"It looks like you have more than 54 items in your mailbox! Take some items out to clear up space for the other ones (don't worry, the other ones won't delete)");
					}
					for (Object i : getConfig().getList("mailbox."+sender.getName())) {
						ItemStack n = (ItemStack) i;
						v.addItem(n);
					}
					p.openInventory(v);
					this.mailbox_open.put(sender.getName(), true);
					mailbox_owner.put(sender.getName(), sender.getName());
					return true;
				}
			} else { // another player's mailbox
				if (!sender.hasPermission("skyboxmail.box.others")) {
					sender.sendMessage(prefix+dark+"You do not have permission.");
					return true;
				}
				sender.sendMessage(prefix+green+"Loading mailbox...");
				if (getConfig().getList("mailbox."+args[0]) == null) {
					sender.sendMessage(prefix+red+"There is nothing in this player's mailbox!");
				} else {
					Inventory v = Bukkit.getServer().createInventory(null, 54, ChatColor.AQUA+args[0]+"'s mailbox!");
					for (Object i : getConfig().getList("mailbox."+args[0])) {
						ItemStack n = (ItemStack) i;
						v.addItem(n);
					}
					p.openInventory(v);
					this.mailbox_open.put(sender.getName(), true);
					mailbox_owner.put(sender.getName(), args[0]);
					// Without skyboxmail.box.edit.others the viewer can look, but every click is
					// cancelled until the box closes.
					if (!sender.hasPermission("skyboxmail.box.edit.others")) { // view only
						mailbox_view_only.put(sender.getName(), true);
					}
					return true;
				}
			}
		} // end of mailbox command
		if (cmd.getName().equalsIgnoreCase("sendamail")) { // send anonymously
			if (!sender.hasPermission("skyboxmail.send.anonymous")) {
				sender.sendMessage(prefix+dark+"You do not have permission.");
				return true;
			}
			// Exactly one argument, the recipient's name, is required; the name need not belong to
			// a known player, since the list is created on first use.
			if (args.length == 1 && !args[0].contains(".")) { // a dot would nest the path under another mailbox
				ItemStack i = p.getItemInHand();
				if (getConfig().getStringList("settings.blocked-blocks").contains(i.getType().toString()) && !p.hasPermission("skyboxmail.blocklist.override")) { // if the material is blocked and they cannot override
					sender.sendMessage(prefix+red+"You are not allowed to mail this material.");
					return true;
				}
				// As on the sign path, the item is taken before its lore changes, so removeItem
				// still matches it.
				p.getInventory().removeItem(i); // remove the item from the player's inventory
				if (i.getType() == Material.AIR) {
					sender.sendMessage(prefix+red+"You must hold something in your hand.");
					return true;
				}
				ItemMeta meta = i.getItemMeta();
				List<String> lore;
				if (meta.hasLore()) {
					lore = meta.getLore();
				} else {
					lore = new ArrayList<String>();
				}
				lore.add(yellow+"Sent anonymously!");
				Random r = new Random();
				int n = r.nextInt(1000000);
				lore.add(ChatColor.GRAY + "Mail ID: " + Integer.toString(n));
				meta.setLore(lore);
				i.setItemMeta(meta);
				// == SAVE == //
				List<ItemStack> list;
				if (getConfig().getList("mailbox."+args[0]) != null) {
					list = (List<ItemStack>) getConfig().getList("mailbox."+args[0]);
				} else {
					list = new ArrayList<ItemStack>();
				}
				list.add(i);
				getConfig().set("mailbox."+args[0], list);
				saveConfig();
				// == MESSAGING THE PLAYER == //
				sender.sendMessage(prefix+green+"Just sent an item to "+yellow+args[0]);
				sender.sendMessage(prefix+gold+"Material: "+yellow+i.getType());
				sender.sendMessage(prefix+gold+"Amount: "+yellow+i.getAmount());
				// The recipient's message omits the sender, matching the anonymous lore.
				Player t = getServer().getPlayer(args[0]); // the recipient
				if (t != null) {
					t.sendMessage(prefix+green+ChatColor.GREEN+"You have received an item anonymously! Use "+yellow+"/mailbox"+green+" to see it!");
				}
				if (i.hasItemMeta()) {
					if (i.getItemMeta().hasDisplayName()) {
						sender.sendMessage(prefix+gold+"Display Name: "+yellow+i.getItemMeta().getDisplayName());
					}
					sender.sendMessage(prefix+gold+"Lore: "+yellow+i.getItemMeta().getLore().toString());
					if (i.getItemMeta().hasEnchants()) {
						sender.sendMessage(prefix+gold+"Enchantments: "+yellow+i.getItemMeta().getEnchants().toString());
					}
				}
				return true;
			} else {
				sender.sendMessage(prefix+red+"Usage: /sendamail <player>");
				sender.sendMessage(prefix+red+"WARNING: Player name is CaSe SeNsItIvE");
				return true;
			}
		} // end of send anonymous
		if (cmd.getName().equalsIgnoreCase("sendmail")) { // send authored
			if (!sender.hasPermission("skyboxmail.send")) {
				sender.sendMessage(prefix+dark+"You do not have permission.");
				return true;
			}
			// Same steps as sendamail, except the lore and the messages name the sender.
			if (args.length == 1 && !args[0].contains(".")) { // a dot would nest the path under another mailbox
				ItemStack i = p.getItemInHand();
				if (getConfig().getStringList("settings.blocked-blocks").contains(i.getType().toString()) && !p.hasPermission("skyboxmail.blocklist.override")) { // if the material is blocked and they cannot override
					sender.sendMessage(prefix+red+"You are not allowed to mail this material.");
					return true;
				}
				p.getInventory().removeItem(i); // takes away the item
				if (i.getType() == Material.AIR) {
					sender.sendMessage(prefix+red+"You must hold something in your hand.");
					return true;
				}
				ItemMeta meta = i.getItemMeta();
				List<String> lore;
				if (meta.hasLore()) {
					lore = meta.getLore();
				} else {
					lore = new ArrayList<String>();
				}
				lore.add(yellow+"Sent from "+sender.getName());
				Random r = new Random();
				int n = r.nextInt(1000000);
				lore.add(ChatColor.GRAY + "Mail ID: " + Integer.toString(n));
				meta.setLore(lore);
				i.setItemMeta(meta);
				List<ItemStack> list;
				if (getConfig().getList("mailbox."+args[0]) != null) {
					list = (List<ItemStack>) getConfig().getList("mailbox."+args[0]);
				} else {
					list = new ArrayList<ItemStack>();
				}
				list.add(i);
				getConfig().set("mailbox."+args[0], list);
				saveConfig();
				Player t = getServer().getPlayer(args[0]); // the recipient
				if (t != null) { // if the recipient is online
					t.sendMessage(prefix+green+ChatColor.GREEN+"You have received an item from "+yellow+sender.getName()+green+"! Use "+yellow+"/mailbox"+green+" to see it!");
				}
				sender.sendMessage(prefix+green+"Just sent an item to "+yellow+args[0]);
				sender.sendMessage(prefix+gold+"Material: "+yellow+i.getType());
				sender.sendMessage(prefix+gold+"Amount: "+yellow+i.getAmount());
				if (i.hasItemMeta()) {
					if (i.getItemMeta().hasDisplayName()) {
						sender.sendMessage(prefix+gold+"Display Name: "+yellow+i.getItemMeta().getDisplayName());
					}
					sender.sendMessage(prefix+gold+"Lore: "+yellow+i.getItemMeta().getLore().toString());
					if (i.getItemMeta().hasEnchants()) {
						sender.sendMessage(prefix+gold+"Enchantments: "+yellow+i.getItemMeta().getEnchants().toString());
					}
				}
				return true;
			} else {
				sender.sendMessage(prefix+red+"Usage: /sendmail <player>");
				sender.sendMessage(prefix+red+"WARNING: Player name is CaSe SeNsItIvE");
				return true;
			}
		} // end of send authored

		// A command name not matched above also returns true.
		return true;
	}
}
