/*
 * Exercises the mail send wizard and the recipient's inbox window across restarts. @Before creates
 * the Alice and Bob accounts in their own run, and each test starts the server again, often with
 * ALICE_SENDS, a complete send script. A sent mail is stored under the recipient's account info:
 * its id goes in mail-amount, and its from, subject, content, date and time go under mail.<id>.
 */
package me.blockhead7360.skyboxmail;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.bukkit.configuration.YamlConfiguration;
import org.junit.Before;
import org.junit.Test;

public class EmailSendTest extends ServerSession {
	private static final String BOB = "email.accounts.saves.account-info.bob@skyboxmail.mc.";
	/**
	 * The script gives address, subject, three content lines, #continue for the preview and #send;
	 * the comma and "<blank>" lines test how content is stored.
	 */
	private static final String ALICE_SENDS = String.join("\n", "Alice !op", login("Alice", "alice", "secret"), "Alice /email send",
			"Alice bob@skyboxmail.mc", "Alice Greetings", "Alice first, with comma", "Alice <blank>", "Alice last", "Alice #continue", "Alice #send");

	@Before
	public void createAccounts() throws Exception {
		run(createAccount("Alice", "alice", "secret"), createAccount("Bob", "bob", "pw"));
	}

	@Test
	public void sendStoresTheMailUnderTheRecipient() throws Exception {
		String out = run(ALICE_SENDS);
		// While writing, the comma is already shown as "<comma>".
		assertThat(out, containsString("[Alice] [SkyboxMail] - Current Content -\n[Alice] [SkyboxMail] first<comma> with comma\n"));
		assertThat(out, containsString("[Alice] [SkyboxMail] Subject: Greetings\n[Alice] [SkyboxMail] To: bob@skyboxmail.mc\n[Alice] [SkyboxMail] - Content -\n"
				+ "[Alice] [SkyboxMail] first<comma> with comma\n[Alice] [SkyboxMail]     \n[Alice] [SkyboxMail]  last\n"));
		assertThat(out, containsString("[Alice] [SkyboxMail] Sent email to bob@skyboxmail.mc on "));
		YamlConfiguration config = saved();
		// mail-amount lists the ids of Bob's mails; one send gives exactly one id, which names the
		// mail's own section.
		List<String> ids = config.getStringList(BOB + "mail-amount");
		assertEquals(1, ids.size());
		String mail = BOB + "mail." + ids.get(0) + ".";
		assertEquals(Arrays.asList("alice@skyboxmail.mc", "Greetings"), Arrays.asList(config.getString(mail + "from"), config.getString(mail + "subject")));
		// Stored content keeps "<comma>", turns "<blank>" into three spaces and has no leading
		// space on "last", so the extra space before "last" in the preview is not stored.
		assertEquals(Arrays.asList("first<comma> with comma", "   ", "last"), config.getStringList(mail + "content"));
		assertNotNull(config.getString(mail + "date"));
		assertNotNull(config.getString(mail + "time"));
	}

	@Test
	public void sendWizardRefusesAndStartsOverOrLeaves() throws Exception {
		String out = run("Alice !op", login("Alice", "alice", "secret"), "Alice /email send", "Alice nobody@skyboxmail.mc", "Alice bob@skyboxmail.mc",
				"Alice /mailbox", "Alice Subject", "Alice #continue", "Alice #reload", "Alice bob@skyboxmail.mc", "Alice Other", "Alice line",
				"Alice #continue", "Alice what", "Alice #leave", "Alice /email");
		assertThat(out, containsString("[Alice] [SkyboxMail] That email address does not exist."));
		assertThat(out, containsString("[Alice] [SkyboxMail] Commands are cancelled until you complete the email send wizard."));
		assertThat(out, containsString("[Alice] [SkyboxMail] You do not have any lines of content! You must have atleast 1.\n"
				+ "[Alice] [SkyboxMail] Reloading the email send system."));
		assertThat(out, containsString("[Alice] [SkyboxMail] Please type #send, #leave, or #reload.\n"
				+ "[Alice] [SkyboxMail] #leave detected. Exiting email send system. Progress has NOT been saved.\n[Alice] [SkyboxMail] Logged in as"));
		// Leaving discards the draft, so Bob has no mail id.
		assertTrue(saved().getStringList(BOB + "mail-amount").isEmpty());
	}

	@Test
	public void mailArrivesInAnotherPlayersInboxAfterRestartAndIsReadThenKeptOrDeleted() throws Exception {
		run(ALICE_SENDS);
		// In the second run Bob opens his inbox and clicks the book in slot 0 to read it,
		// answering "maybe" and then "keep". A shift-click on slot 0 followed by "delete" removes
		// it.
		String out = run("Bob !op", login("Bob", "bob", "pw"), "Bob /email inbox", "Bob !inv", "Bob !slot 0", "Bob /mailbox", "Bob maybe",
				"Bob keep", "Bob /email inbox", "Bob !slot 0 shift", "Bob delete", "Bob /email inbox", "Bob !inv");
		assertThat(out, containsString("* open: Name of Bob's Inbox\n*   0: BOOK x1 \"Greetings\" [From: alice@skyboxmail.mc, On: "));
		assertThat(out, containsString("[Bob] [SkyboxMail] From: alice@skyboxmail.mc\n"));
		// The reader sees the comma restored where the stored text has "<comma>".
		assertThat(out, containsString("[Bob] [SkyboxMail] --\n[Bob] [SkyboxMail] first, with comma\n[Bob] [SkyboxMail]     \n[Bob] [SkyboxMail]  last\n"
				+ "[Bob] [SkyboxMail] --\n[Bob] [SkyboxMail] Options: Keep or Delete\n"));
		assertThat(out, containsString("[Bob] [SkyboxMail] Commands are cancelled until you say keep or delete.\n"
				+ "[Bob] [SkyboxMail] Please say keep to save the email, or delete to delete.\n[Bob] [SkyboxMail] You have NOT deleted the email."));
		assertThat(out, containsString("[Bob] [SkyboxMail] You have deleted the email.\n* open: Name of Bob's Inbox\n* Bob's inventory:"));
		// Deleting clears both the mail section and its id.
		assertTrue(saved().getConfigurationSection(BOB + "mail").getKeys(false).isEmpty());
		assertTrue(saved().getStringList(BOB + "mail-amount").isEmpty());
	}

	@Test
	public void deleteConfirmationCancelsReadsOrDeletes() throws Exception {
		run(ALICE_SENDS);
		// A right-click on the mail opens the delete confirmation. There, slot 8 cancels, slot 5
		// shows the mail with the keep-or-delete question, and slot 3, the Delete door, removes
		// it.
		String out = run("Bob !op", login("Bob", "bob", "pw"), "Bob /email inbox", "Bob !slot 0 right", "Bob !inv", "Bob !slot 8",
				"Bob /email inbox", "Bob !slot 0 right", "Bob !slot 5", "Bob keep", "Bob /email inbox", "Bob !slot 0 right", "Bob !slot 3");
		assertThat(out, containsString("* open: Delete Confirmation\n*   3: WOOD_DOOR x1 \"Delete\" [Alice"));
		assertThat(out, containsString("[Bob] [SkyboxMail] You have cancelled the deletion operation."));
		assertThat(out, containsString("[Bob] [SkyboxMail] Options: Keep or Delete\n[Bob] [SkyboxMail] -------------------------------\n"
				+ "[Bob] [SkyboxMail] You have NOT deleted the email."));
		assertThat(out, containsString("[Bob] [SkyboxMail] You have deleted the email."));
		assertTrue(saved().getStringList(BOB + "mail-amount").isEmpty());
	}
}
