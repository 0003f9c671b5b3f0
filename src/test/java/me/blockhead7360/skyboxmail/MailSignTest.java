/*
 * Checks the mail signs: a sign whose first line is "[skyboxmail]", in any case, becomes a Send
 * Mail, Send Mail Anonymous or Mailbox sign for its owner. Clicking or breaking each sign is gated
 * by permissions. runAfterAliceSigns puts Alice's three signs ahead of each test's own lines in
 * one run, so the signs exist when the later clicks and breaks happen.
 */
package me.blockhead7360.skyboxmail;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.bukkit.inventory.ItemStack;
import org.junit.Test;

public class MailSignTest extends ServerSession {
	/**
	 * A !sign line gives an id and the four sign lines split by "|"; the second line picks the
	 * kind, case-insensitively, as "SendA" shows.
	 */
	private static final String[] ALICE_SIGNS = {"Alice !perm skyboxmail.send.sign", "Alice !perm skyboxmail.send.anonymous.sign",
			"Alice !perm skyboxmail.sign", "Alice !sign s [skyboxmail]|send||", "Alice !sign a [SkyboxMail]|SendA||x", "Alice !sign b [skyboxmail]|box||"};

	private String runAfterAliceSigns(String... lines) throws Exception {
		// Alice's lines are copied first so that her signs are placed before the caller's lines in
		// the same run.
		String[] all = new String[ALICE_SIGNS.length + lines.length];
		System.arraycopy(ALICE_SIGNS, 0, all, 0, ALICE_SIGNS.length);
		System.arraycopy(lines, 0, all, ALICE_SIGNS.length, lines.length);
		return run(all);
	}

	@Test
	public void signsAreWrittenForTheirOwner() throws Exception {
		String out = runAfterAliceSigns();
		// The written text replaces what was typed and puts Alice on the owner line, even over the
		// "x" typed on sign a.
		assertThat(out, containsString("[Alice] [SkyboxMail] You successfully created a Send Mail sign!\n* sign s: Send Mail|Authored||Alice"));
		assertThat(out, containsString("[Alice] [SkyboxMail] You successfully created a Send Mail Anonymous sign!\n* sign a: Send Mail|Anonymous||Alice"));
		assertThat(out, containsString("[Alice] [SkyboxMail] You successfully created a Mailbox sign!\n* sign b: Mailbox||Owner:|Alice"));
	}

	@Test
	public void signCreationNeedsItsPermissionsAndAKnownKind() throws Exception {
		String out = run("Nope !sign n [skyboxmail]|box||", "Alice !perm skyboxmail.send.sign", "Alice !sign o [skyboxmail]|send|Bob|",
				"Alice !sign e [skyboxmail]|letters||", "Boss !op", "Boss !sign f [skyboxmail]|senda|Alice|");
		assertThat(out, containsString("[Nope] [SkyboxMail] You do not have permission.\n* sign n is broken"));
		assertThat(out, containsString("[Alice] [SkyboxMail] You do not have permission.\n* sign o is broken"));
		assertThat(out, containsString("[Alice] [SkyboxMail] Unknown: letters\n[Alice] [SkyboxMail] Do /mailsign for help!\n* sign e: Error!|Do|/mailsign|for help!"));
		assertThat(out, containsString("You successfully created a Send Mail Anonymous sign for Alice!\n* sign f: Send Mail|Anonymous||Alice"));
	}

	@Test
	public void sendSignsMailTheHeldItemToTheirOwner() throws Exception {
		// Bob mails two diamonds by sign s and an apple by sign a. The second click on a comes
		// with an empty hand, and Boss's sign names "Alice.x", which the click refuses.
		String out = runAfterAliceSigns("Bob !perm skyboxmail.send.sign.use", "Bob !perm skyboxmail.send.anonymous.sign.use",
				"Bob !hold diamond 2", "Bob !click s", "Bob !hold apple", "Bob !click a", "Bob !click a",
				"Boss !op", "Boss !sign d [skyboxmail]|send|Alice.x|", "Bob !hold stone", "Bob !click d");
		assertThat(out, containsString("[Alice] [SkyboxMail] You have received an item from Bob!"));
		assertThat(out, containsString("[Bob] [SkyboxMail] Lore: [Sent from Bob, Mail ID: "));
		assertThat(out, containsString("[Alice] [SkyboxMail] You have received an item anonymously!"));
		assertThat(out, containsString("[Bob] [SkyboxMail] You must hold something in your hand."));
		assertThat(out, containsString("[Bob] [SkyboxMail] This sign does not name a player."));
		List<?> box = saved().getList("mailbox.Alice");
		// Index 1 is the apple sent by sign a.
		assertEquals("\u00a7eSent anonymously!", ((ItemStack) box.get(1)).getItemMeta().getLore().get(0));
	}

	@Test
	public void signUseNeedsItsPermissions() throws Exception {
		// Admin puts stone in Alice's box while stone is blocked. Bob's stone is refused at sign
		// s, and he lacks the anonymous and mailbox use nodes. Alice may not use her own send
		// sign, and sign.use opens her mailbox.
		String out = runAfterAliceSigns("Admin !op", "Admin /mailblocklist add stone", "Admin !hold stone", "Admin /sendmail Alice", "Bob !perm skyboxmail.send.sign.use",
				"Bob !hold stone", "Bob !click s", "Bob !click a", "Bob !click b", "Alice !hold dirt", "Alice !click s",
				"Alice !perm skyboxmail.sign.use", "Alice !click b", "Alice !inv");
		assertThat(out, containsString("[Bob] [SkyboxMail] You are not allowed to mail this material.\n[Bob] [SkyboxMail] You do not have permission.\n"
				+ "[Bob] [SkyboxMail] You do not have permission.\n[Alice] [SkyboxMail] You do not have permission.\n[Alice] [SkyboxMail] Loading mailbox..."));
		assertThat(out, containsString("* open: Alice's mailbox!\n*   0: STONE x1 [Sent from Admin, Mail ID: "));
	}

	@Test
	public void othersMailboxSignIsViewOnlyUnlessEditAllowed() throws Exception {
		// sign.use.others opens Alice's box for Viewer without letting the click take;
		// edit.others.sign lets Editor take the apple, leaving the stone.
		String out = runAfterAliceSigns("Admin !op", "Admin !hold apple", "Admin /sendmail Alice", "Admin !hold stone", "Admin /sendmail Alice",
				"Viewer !perm skyboxmail.sign.use.others", "Viewer !click b", "Viewer !slot 0", "Viewer !inv",
				"Editor !perm skyboxmail.sign.use.others", "Editor !perm skyboxmail.box.edit.others.sign", "Editor !click b", "Editor !slot 0", "Editor !inv");
		assertThat(out, containsString("* Viewer's inventory:\n[Editor]"));
		assertThat(out, containsString("* Editor's inventory:\n*   0: APPLE x1"));
		assertEquals(1, saved().getList("mailbox.Alice").size());
	}

	@Test
	public void signsBreakOnlyForOwnersAndThoseAllowed() throws Exception {
		// Bob's break is refused without any node, and again with send.sign alone; destroy.others
		// lets it through. The plain sign x breaks with no message, and Alice may break her own
		// mailbox sign.
		String out = runAfterAliceSigns("Alice !sign x hello||", "Bob !break s", "Bob !perm skyboxmail.send.sign", "Bob !break s",
				"Bob !perm skyboxmail.send.sign.destroy.others", "Bob !break s", "Bob !break x", "Alice !break b");
		assertThat(out, containsString("[Bob] [SkyboxMail] You do not have permission.\n* block s stays\n"
				+ "[Bob] [SkyboxMail] You do not have permission.\n* block s stays\n"
				+ "[Bob] [SkyboxMail] You have successfully destroyed Alice's Send Mail sign!\n* block s is broken\n* block x is broken\n"
				+ "[Alice] [SkyboxMail] You have successfully destroyed a Mailbox sign!\n* block b is broken"));
	}
}
