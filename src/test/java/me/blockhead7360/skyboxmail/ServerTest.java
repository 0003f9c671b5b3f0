/*
 * Checks that the first start writes config.yml and that later starts take the message prefix and
 * the saved mailboxes from it.
 */
package me.blockhead7360.skyboxmail;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.Test;

public class ServerTest extends ServerSession {
	@Test
	public void enablesWritesConfigAndHeadsMessagesWithItsPrefix() throws Exception {
		run();
		assertTrue(configFile().exists());
		String config = new String(Files.readAllBytes(configFile().toPath()), StandardCharsets.UTF_8);
		// Every "SkyboxMail" in the file becomes "PostOffice", and the next start shows the new
		// prefix.
		Files.write(configFile().toPath(), config.replace("SkyboxMail", "PostOffice").getBytes(StandardCharsets.UTF_8));
		assertThat(run("Alice /mailsign"), containsString("[Alice] [PostOffice] You do not have permission."));
	}

	@Test
	public void mailSentInOneRunIsTakenOutInTheNext() throws Exception {
		// After the material and amount, "Shiny" becomes the display name.
		String first = run("Alice !op", "Bob", "Alice !hold diamond 3 Shiny", "Alice /sendmail Bob");
		assertThat(first, containsString("[Bob] [SkyboxMail] You have received an item from Alice! Use /mailbox to see it!"));
		assertThat(first, containsString("[Alice] [SkyboxMail] Display Name: Shiny"));
		List<?> box = saved().getList("mailbox.Bob");
		assertEquals(Material.DIAMOND, ((ItemStack) box.get(0)).getType());

		// A new start reads Bob's saved box; taking slot 0 moves the three diamonds, with name and
		// lore, into his inventory and empties the list.
		String second = run("Bob !op", "Bob /mailbox", "Bob !slot 0", "Bob !inv");
		assertThat(second, containsString("* open: Bob's mailbox!\n* Bob's inventory:\n*   0: DIAMOND x3 \"Shiny\" [Sent from Alice, Mail ID: "));
		assertTrue(saved().getList("mailbox.Bob").isEmpty());
	}

}
