package me.blockhead7360.skyboxmail;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;

import org.bukkit.configuration.YamlConfiguration;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import standin.StandInServer;

/** Starts the stand-in server on a data folder of the test's own and types lines into it, as its console does. */
public abstract class ServerSession {
	/**
	 * A new empty folder for each test method.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** One start of the server: what the players were told, and the server's own lines. */
	protected String run(String... lines) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Lines are joined with newlines and read as console input. Output is written and decoded
		// as UTF-8, so section signs come back intact.
		new StandInServer(folder.getRoot(), new PrintStream(out, true, "UTF-8")).run(new BufferedReader(new StringReader(String.join("\n", lines))));
		return out.toString("UTF-8");
	}

	/** Lines by which an operator creates an email account named "Name of player" through the setup wizard. */
	protected static String createAccount(String player, String address, String password) {
		// The address is given without its domain, and 'ok' follows #save. The player stays an
		// operator for the rest of that run.
		return String.join("\n", player + " !op", player + " /email account create", player + " Name of " + player, player + " " + address,
				player + " " + password, player + " #save", player + " ok");
	}

	protected static String login(String player, String address, String password) {
		// Unlike createAccount, this adds the "@skyboxmail.mc" domain itself.
		return String.join("\n", player + " /email login", player + " " + address + "@skyboxmail.mc", player + " " + password);
	}

	/** The config.yml that the plug-in saved. */
	protected YamlConfiguration saved() throws Exception {
		YamlConfiguration config = new YamlConfiguration();
		try (InputStream in = Files.newInputStream(configFile().toPath())) {
			config.load(in);
		}
		return config;
	}

	protected File configFile() {
		return new File(folder.getRoot(), "config.yml");
	}
}
