/*
 * Drives the email account commands end to end: each test types player lines into a fresh server
 * start through run, then checks the returned chat text and the config.yml that saved() reads
 * back. Accounts made with createAccount come from one run and are used in a later one, so they
 * must survive a restart. The setup, login, edit and delete wizards take over a player's chat
 * until they finish or get #leave. Each test feeds good and bad replies in a set order to reach
 * every message it asserts.
 */
package me.blockhead7360.skyboxmail;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThat;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.bukkit.configuration.YamlConfiguration;
import org.junit.Test;

public class EmailAccountTest extends ServerSession {
	private static final String INFO = "email.accounts.saves.account-info.alice@skyboxmail.mc.";

	@Test
	public void emailTellsWhetherLoggedIn() throws Exception {
		// The account is made in a run of its own, so the next run must load it from what this one
		// saved.
		run(createAccount("Alice", "alice", "secret"));
		// The same /email is asked before and after login: logged out, it names the login
		// subcommand; logged in, it shows the display name "Name of Alice" that createAccount
		// typed, and the unknown "what" falls back to that usage.
		String out = run("Alice !op", "Alice /email", login("Alice", "alice", "secret"), "Alice /email what");
		assertThat(out, containsString("[Alice] [SkyboxMail] Not logged in\n[Alice] [SkyboxMail] Usage: /email <LogIn> - Log in to one of your accounts."));
		assertThat(out, containsString("[Alice] [SkyboxMail] Logged in as Name of Alice (alice@skyboxmail.mc)\n[Alice] [SkyboxMail] Usage: /email <account/inbox/send/logout>"));
	}

	@Test
	public void setupWizardSavesTheAccount() throws Exception {
		// Replies in wizard order: name "Al", address "alice", password "pw". Then "email" asks
		// again and "alice2" replaces the address, "name" asks again and "Alice A" replaces the
		// name, "#save" stores it and "anything" answers the closing prompt.
		String out = run("Alice !op", "Alice /email account create", "Alice Al", "Alice alice", "Alice pw", "Alice email", "Alice alice2",
				"Alice name", "Alice Alice A", "Alice #save", "Alice anything");
		assertThat(out, containsString("[Alice] [SkyboxMail] You have changed your email address to alice2@skyboxmail.mc."));
		assertThat(out, containsString("[Alice] [SkyboxMail] Complete! Thank you and have a great day ;)"));
		YamlConfiguration config = saved();
		assertEquals(Collections.singletonList("alice2@skyboxmail.mc"), config.getStringList("email.accounts.emails"));
		assertEquals(Collections.singletonList("Alice"), config.getStringList("email.accounts.usernames"));
		assertEquals(Collections.singletonList("alice2@skyboxmail.mc"), config.getStringList("email.accounts.saves.players-email.Alice"));
		// The info path is keyed by the final address, alice2, not by the first one typed.
		String info = "email.accounts.saves.account-info.alice2@skyboxmail.mc.";
		assertEquals(Arrays.asList("Alice", "Alice A", "pw"),
				Arrays.asList(config.getString(info + "user"), config.getString(info + "set-name"), config.getString(info + "password")));
	}

	@Test
	public void setupWizardRefusesBadInputAndLeavesWithNothingSaved() throws Exception {
		run(createAccount("Alice", "alice", "secret"));
		// Each of Bob's replies hits one check: /mailbox is blocked while the wizard runs, "B#b"
		// fails the name and "Bob" passes, "b'ob" fails the address, "alice" is taken, "bob"
		// passes, "pass#" fails the password, "pasgen" asks for a generated number, and #leave
		// quits before a second create starts again.
		String out = run("Bob !op", "Bob /email account create", "Bob /mailbox", "Bob B#b", "Bob Bob", "Bob b'ob", "Bob alice", "Bob bob",
				"Bob pass#", "Bob pasgen", "Bob #leave", "Bob /email account create");
		assertThat(out, containsString("[Bob] [SkyboxMail] Commands are cancelled until you complete the email account setup wizard, or type #leave"));
		assertThat(out, containsString("[Bob] [SkyboxMail] '#' are not allowed in a name. Every other character is!"));
		assertThat(out, containsString("[Bob] [SkyboxMail] You cannot have the following characters in your email address: #, /, \\, @, \", and '."));
		assertThat(out, containsString("[Bob] [SkyboxMail] That email is already taken. Try a different one!"));
		assertThat(out, containsString("[Bob] [SkyboxMail] Your password cannot contain the character: #."));
		assertThat(out, containsString("[Bob] [SkyboxMail] Generated number between 1 and 999999: "));
		assertThat(out, containsString("[Bob] [SkyboxMail] #leave detected. Exiting email setup wizard.\n[Bob] [SkyboxMail] You are now entering"));
		// #leave keeps nothing: only Alice's address, from the first run, is saved.
		assertEquals(Collections.singletonList("alice@skyboxmail.mc"), saved().getStringList("email.accounts.emails"));
	}

	@Test
	public void moreAccountsNeedTheirAmountNodes() throws Exception {
		// The first start writes a config; the file is then overwritten so that it holds nothing
		// but players-email lists of one, four and five addresses.
		run();
		Files.write(configFile().toPath(), ("email:\n  accounts:\n    saves:\n      players-email:\n"
				+ "        Ann: [a]\n        Bob: [a, b, c, d]\n        Cy: [a, b, c, d, e]\n").getBytes(StandardCharsets.UTF_8));
		String out = run("Ann !perm skyboxmail.email.command", "Ann !perm skyboxmail.email.account.create", "Ann /email account create",
				"Bob !perm skyboxmail.email.command", "Bob !perm skyboxmail.email.account.create", "Bob /email account create",
				"Bob !perm skyboxmail.email.account.amount.5", "Bob /email account create", "Bob #leave",
				"Cy !perm skyboxmail.email.command", "Cy !perm skyboxmail.email.account.create", "Cy !perm skyboxmail.email.account.amount.5",
				"Cy /email account create", "Cy !perm skyboxmail.email.account.amount.multiple", "Cy /email account create");
		assertThat(out, containsString("[Ann] [SkyboxMail] You have reached your limit of 1 email addresses."));
		// With four addresses and no amount node, Bob is told his limit is 4, his current count;
		// amount.5 then lets the fifth through, and Cy needs amount.multiple for a sixth.
		assertThat(out, containsString("[Bob] [SkyboxMail] You have reached your limit of 4 email addresses.\n[Bob] [SkyboxMail] Creating your 5th email address."));
		assertThat(out, containsString("[Cy] [SkyboxMail] You have reached your limit of 5 email addresses.\n[Cy] [SkyboxMail] Creating your 6th email address."));
	}

	@Test
	public void loginChecksAddressAndPasswordAndLogoutSaysGoodbye() throws Exception {
		run(createAccount("Alice", "alice", "secret"));
		// Logout before login is refused, the login wizard blocks /mailbox, and an unknown address
		// and a wrong-case "Secret" each get a #help reply. "secret" logs in, a second login is
		// refused and logout says goodbye. A last login left by #leave shows /email as not logged
		// in.
		String out = run("Alice !op", "Alice /email logout", "Alice /email login", "Alice /mailbox", "Alice bob@skyboxmail.mc", "Alice #help",
				"Alice alice@skyboxmail.mc", "Alice Secret", "Alice #help", "Alice secret", "Alice /email login", "Alice /email logout",
				"Alice /email login", "Alice #leave", "Alice /email");
		assertThat(out, containsString("[Alice] [SkyboxMail] Not logged in. Please use /email LogIn to log in."));
		assertThat(out, containsString("[Alice] [SkyboxMail] Commands are cancelled until you login or say #leave."));
		assertThat(out, containsString("[Alice] [SkyboxMail] This email does not exist in the system. Say \"#help\" for help.\n"
				+ "[Alice] [SkyboxMail] #help detected. Here are some following things to do if it says that \"your email does not exist\":"));
		assertThat(out, containsString("[Alice] [SkyboxMail] Incorrect password! Say \"#help\" for help.\n"
				+ "[Alice] [SkyboxMail] #help detected. Here are some following things to do if it says that \"your password was incorrect\":"));
		assertThat(out, containsString("[Alice] [SkyboxMail] Welcome back, Name of Alice!"));
		assertThat(out, containsString("[Alice] [SkyboxMail] You cannot log in, as you are already logged in."));
		assertThat(out, containsString("[Alice] [SkyboxMail] Good bye, Name of Alice!"));
		assertThat(out, containsString("[Alice] [SkyboxMail] #leave detected. Exiting email login system\n[Alice] [SkyboxMail] Not logged in"));
	}

	@Test
	public void editChangesNameAndPassword() throws Exception {
		run(createAccount("Alice", "alice", "secret"));
		// In the first round, "what" is neither name nor password, "A#" is refused and "Alice Z"
		// taken. For the password, "wrong" fails, #forgotpassword answers before "secret" passes,
		// "se#" holds a '#', "secret" repeats the old one, "neW" fails to confirm "new" and #back
		// returns, and "newer" twice saves. The second round backs out with #noPWchange.
		String out = run("Alice !op", login("Alice", "alice", "secret"), "Alice /email account edit", "Alice /mailbox", "Alice what",
				"Alice name", "Alice A#", "Alice Alice Z", "Alice OK", "Alice password", "Alice wrong", "Alice #forgotpassword", "Alice secret",
				"Alice se#", "Alice secret", "Alice new", "Alice neW", "Alice #back", "Alice newer", "Alice newer", "Alice OK",
				"Alice password", "Alice newer", "Alice #noPWchange", "Alice OK", "Alice #leave", "Alice /email account edit");
		assertThat(out, containsString("[Alice] [SkyboxMail] Commands are cancelled until you complete the email edit system, or type #leave"));
		assertThat(out, containsString("[Alice] [SkyboxMail] The command must be name or password."));
		assertThat(out, containsString("[Alice] [SkyboxMail] '#' are not allowed in a name."));
		assertThat(out, containsString("[Alice] [SkyboxMail] Incorrect password. Try again."));
		assertThat(out, containsString("[Alice] [SkyboxMail] Forgot your password, huh."));
		assertThat(out, containsString("[Alice] [SkyboxMail] Your password cannot contain the character: #."));
		assertThat(out, containsString("[Alice] [SkyboxMail] That's the same password."));
		assertThat(out, containsString("[Alice] [SkyboxMail] Incorrect password confirmation. Try again, or do '#back'  to create a new password.\n"
				+ "[Alice] [SkyboxMail] Returning back..."));
		assertThat(out, containsString("[Alice] [SkyboxMail] Saved: Your password has been changed."));
		assertThat(out, containsString("[Alice] [SkyboxMail] Your password has not been changed. Say \"OK\" to continue"));
		assertThat(out, containsString("[Alice] [SkyboxMail] #leave detected. Exiting email edit system.\n[Alice] [SkyboxMail] You are now entering the EMail account edit system."));
		YamlConfiguration config = saved();
		// Display name "Alice Z" and password "newer" come from the first round; the second round
		// changed nothing.
		assertEquals(Arrays.asList("Alice Z", "newer"), Arrays.asList(config.getString(INFO + "set-name"), config.getString(INFO + "password")));
	}

	@Test
	public void deleteRemovesTheAccountOnlyOnYes() throws Exception {
		run(createAccount("Alice", "alice", "secret"));
		// Delete is first refused while logged out. After login, /mailbox and "maybe" both get the
		// yes-or-no prompt and "no" keeps the account. A second delete with "yes" removes it and
		// logs Alice out, so /email reports not logged in.
		String out = run("Alice !op", "Alice /email account delete", login("Alice", "alice", "secret"), "Alice /email account delete",
				"Alice /mailbox", "Alice maybe", "Alice no", "Alice /email account delete", "Alice yes", "Alice /email");
		assertThat(out, containsString("[Alice] [SkyboxMail] Not logged in. Please use /email LogIn to log in."));
		assertThat(out, containsString("[Alice] [SkyboxMail] Please say yes to confirm, or no to cancel.\n[Alice] [SkyboxMail] Please say yes to confirm, or no to cancel.\n"
				+ "[Alice] [SkyboxMail] Your email account was NOT deleted :D"));
		assertThat(out, containsString("[Alice] [SkyboxMail] Complete! Thank you and have a great day ;)\n[Alice] [SkyboxMail] Not logged in"));
		YamlConfiguration config = saved();
		assertEquals(Collections.emptyList(), config.getStringList("email.accounts.emails"));
		assertEquals(Collections.emptyList(), config.getStringList("email.accounts.usernames"));
		// The player's key and the account's fields are removed outright, so getList and get give
		// null rather than an empty list.
		assertNull(config.getList("email.accounts.saves.players-email.Alice"));
		assertNull(config.get(INFO + "password"));
	}
}
