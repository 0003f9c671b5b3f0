/*
 * Covers item mail: /sendmail and /sendamail take the held stack and add it to the list at
 * mailbox.<player> in config.yml. The stack's lore is marked with the sender, or with "Sent
 * anonymously!", and a Mail ID. Later tests open that list as a mailbox window, where taking an
 * item removes it from the saved list. They also check the block list, mailbox notices, help,
 * reload, /mailadmin and the console refusal.
 */
package me.blockhead7360.skyboxmail;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.bukkit.configuration.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.junit.Test;

public class ItemMailTest extends ServerSession {
	@Test
	public void sendmailAndSendamailMoveTheHeldItemIntoTheMailbox() throws Exception {
		// The lone "Bob" line comes before the sends, and the test expects Bob's received-item
		// notices; Alice mails two apples by name, then stone anonymously.
		String out = run("Bob", "Alice !op", "Alice !hold apple 2", "Alice /sendmail Bob", "Alice !hold stone", "Alice /sendamail Bob", "Alice !inv");
		assertThat(out, containsString("[Bob] [SkyboxMail] You have received an item from Alice!"));
		assertThat(out, containsString("[Bob] [SkyboxMail] You have received an item anonymously!"));
		assertThat(out, containsString("[Alice] [SkyboxMail] Material: APPLE\n[Alice] [SkyboxMail] Amount: 2\n[Alice] [SkyboxMail] Lore: [Sent from Alice, Mail ID: "));
		assertThat(out, containsString("* Alice's inventory:\n"));
		// No slot line follows Alice's inventory header: both held stacks left her.
		assertThat(out, not(containsString("*   0:")));
		List<?> box = saved().getList("mailbox.Bob");
		assertEquals(2, box.size());
		// box.get(1) is the stone, the second send.
		List<String> lore = ((ItemStack) box.get(1)).getItemMeta().getLore();
		assertEquals("\u00a7eSent anonymously!", lore.get(0));
		assertTrue(lore.get(1).startsWith("\u00a77Mail ID: "));
	}

	@Test
	public void sendingIsRefusedWithoutItemArgumentsOrPermission() throws Exception {
		// Alice has only skyboxmail.send, so an empty hand, a missing player name, the blocked tnt
		// and the anonymous command are each refused. The operator Admin mails the same tnt, and
		// the dotted "Bob.dirt" adds nothing to Bob's list.
		String out = run("Alice !perm skyboxmail.send", "Alice /sendmail Bob", "Alice !hold tnt", "Alice /sendmail",
				"Admin !op", "Admin /mailblocklist add tnt", "Alice /sendmail Bob", "Alice /sendamail Bob",
				"Admin !hold tnt", "Admin /sendmail Bob", "Admin !hold dirt", "Admin /sendmail Bob.dirt");
		assertThat(out, containsString("[Alice] [SkyboxMail] You must hold something in your hand."));
		assertThat(out, containsString("[Alice] [SkyboxMail] Usage: /sendmail <player>\n[Alice] [SkyboxMail] WARNING: Player name is CaSe SeNsItIvE"));
		assertThat(out, containsString("[Alice] [SkyboxMail] You are not allowed to mail this material."));
		assertThat(out, containsString("[Alice] [SkyboxMail] You do not have permission."));
		assertThat(out, containsString("[Admin] [SkyboxMail] Just sent an item to Bob"));
		// The one saved item is Admin's tnt.
		assertEquals(1, saved().getList("mailbox.Bob").size());
	}

	@Test
	public void takingFromAMailboxRemovesTheItemUnlessViewOnlyOrPutBack() throws Exception {
		run("Admin !op", "Admin !hold apple", "Admin /sendmail Bob", "Admin !hold stone", "Admin /sendmail Bob");
		// Viewer has only box.others, so clicking slot 0 takes nothing. Bob takes the apple from
		// his own box, and the clicks on slot 1 and slot 55 still leave one item saved.
		String out = run("Viewer !perm skyboxmail.box.others", "Viewer /mailbox Bob", "Viewer !slot 0", "Viewer !close", "Viewer !inv",
				"Bob !perm skyboxmail.box", "Bob /mailbox", "Bob !slot 0", "Bob !slot 1", "Bob !slot 55", "Bob !close", "Bob !inv");
		assertThat(out, containsString("* Viewer's inventory:\n[Bob]"));
		assertThat(out, containsString("* Bob's inventory:\n*   0: APPLE x1"));
		assertEquals(1, saved().getList("mailbox.Bob").size());
		// edit.others lets another player take from Bob's box; taking the last item leaves an
		// empty list.
		run("Editor !perm skyboxmail.box.others", "Editor !perm skyboxmail.box.edit.others", "Editor /mailbox Bob", "Editor !slot 0");
		assertTrue(saved().getList("mailbox.Bob").isEmpty());
	}

	@Test
	public void commandsTellOfAFullMailboxUntilTurnedOff() throws Exception {
		// Carol's first /mailnotify prints the mailbox notice before its own reply, which turns
		// notices off; the next command, /mailsign, comes without it.
		String out = run("Admin !op", "Admin !hold dirt", "Admin /sendmail Carol", "Carol !perm skyboxmail.notify",
				"Carol !perm skyboxmail.notify.toggle", "Carol /mailnotify", "Carol /mailsign", "Carol /mailnotify");
		assertThat(out, containsString("[Carol] [SkyboxMail] You have 1 items in your mailbox! Do /mailbox to see them!\n"
				+ "[Carol] [SkyboxMail] You will no longer receive mailbox notifications."));
		assertThat(out, containsString("[Carol] [SkyboxMail] You do not have permission.\n[Carol] [SkyboxMail] You will now receive"));
	}

	@Test
	public void blockListIsEditedByMaterialName() throws Exception {
		// Names are upper-cased and spaces become underscores: "diamond sword" gives DIAMOND_SWORD
		// and "Tnt" gives TNT. The two clears and the last remove show both empty-list messages.
		String out = run("Admin !op", "Admin /mailblocklist add diamond sword", "Admin /mailblocklist add Tnt", "Admin /mailblocklist",
				"Admin /mailblocklist add no such", "Admin /mailblocklist remove stone", "Admin /mailblocklist remove tnt",
				"Admin /mailblocklist clear", "Admin /mailblocklist clear", "Admin /mailblocklist remove tnt");
		assertThat(out, containsString("[Admin] [SkyboxMail] > DIAMOND_SWORD\n[Admin] [SkyboxMail] > TNT"));
		assertThat(out, containsString("Material NO_SUCH does not exist!"));
		assertThat(out, containsString("Material STONE is not on the block list!"));
		assertThat(out, containsString("Removed the material TNT from the block list."));
		assertThat(out, containsString("Removed the following:\n[Admin] [SkyboxMail] > DIAMOND_SWORD\n[Admin] [SkyboxMail] The blocked blocks list is already empty!"));
		assertThat(out, containsString("The blocked-block list is already empty!"));
		// Clearing removes the key, so getList gives null.
		assertEquals(null, saved().getList("settings.blocked-blocks"));
	}

	@Test
	public void helpGuideAndReloadKeepingMailboxes() throws Exception {
		// Admin mails an apple to Admin before /skyboxmail reload; the apple is still in the
		// mailbox afterwards, so reloading keeps mailboxes.
		String out = run("Admin !op", "Admin /skyboxmail", "Admin /mailsign", "Admin !hold apple", "Admin /sendmail Admin", "Admin /skyboxmail reload",
				"Admin /mailbox", "Admin !inv");
		assertThat(out, containsString("[Admin] SkyboxMail v1.0 by MailDev"));
		assertThat(out, containsString("[Admin] Sign Line 1: [skyboxmail] - to let the plugin know that it is their sign"));
		assertThat(out, containsString("The configuration file has been reloaded!"));
		assertThat(out, containsString("* open: Admin's mailbox!\n*   0: APPLE x1 [Sent from Admin, Mail ID: "));
	}

	@Test
	public void mailadminSetsPathsPrefixAndAddress() throws Exception {
		// Pat's admin.command is not enough for prefix. path needs a value after the key, and the
		// remaining words are joined with spaces, as "big world" shows. email needs both "address"
		// and a value.
		String out = run("Pat !perm skyboxmail.admin.command", "Pat /mailadmin prefix x", "Admin !op", "Admin /mailadmin",
				"Admin /mailadmin path a.b", "Admin /mailadmin path a.b big world", "Admin /mailadmin prefix &a[New", "Admin /mailadmin email x",
				"Admin /mailadmin email address", "Admin /mailadmin email address my server", "Admin /mailadmin what");
		assertThat(out, containsString("[Pat] [SkyboxMail] You do not have permission."));
		assertThat(out, containsString("[Admin] [SkyboxMail] Usage: /mailadmin prefix - Change the plugin's prefix in-game"));
		assertThat(out, containsString("Usage: /mailadmin path <conf-path> <value...>"));
		assertThat(out, containsString("The prefix has been changed to [New"));
		assertThat(out, containsString("[Admin] [SkyboxMail] Usage: /mailadmin email address <address...>\n[Admin] [SkyboxMail] Usage: /mailadmin email address"));
		assertThat(out, containsString("Incorrect Usage. Type \"/mailadmin\" for help."));
		YamlConfiguration config = saved();
		assertEquals(Arrays.asList("big world", "&a[New", "my server"),
				Arrays.asList(config.getString("a.b"), config.getString("prefix"), config.getString("email.conf-settings.address")));
		// The new prefix is read on the next start; its &a code does not appear in the captured
		// text.
		assertThat(run("Admin /mailsign"), containsString("[Admin] [New You do not have permission."));
	}

	@Test
	public void consoleCannotUseThePlugin() throws Exception {
		// A line with no player name is typed as the console.
		assertThat(run("/sendmail Bob"), containsString("[CONSOLE] [SkyboxMail] Sorry. The console cannot use this plugin."));
	}
}
