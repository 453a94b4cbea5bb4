package com.dalnoro.android;

import com.dalnoro.stubs.server.ReplacementServer;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * One replacement server for the whole test run, on a free port, serving a copy of
 * stubs/server/data that tests may edit. The app reads its address from dalnoro.server.url once.
 */
public final class TestServer {

	private static ReplacementServer server;
	private static File dataDir;
	private static int port;

	public static synchronized ReplacementServer start() throws IOException {
		if (server == null) {
			if (dataDir == null) {
				dataDir = Files.createTempDirectory("server-data").toFile();
				copy(new File("stubs/server/data"), dataDir);
			}
			server = ReplacementServer.start(dataDir, port);
			port = URI.create(server.getUrl()).getPort();
			System.setProperty("dalnoro.server.url", server.getUrl());
		}
		return server;
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	public static File catalogue() {
		return new File(dataDir, "catalogue.json");
	}

	public static String url(String path) throws IOException {
		return start().getUrl() + path;
	}

	private static void copy(File from, File to) throws IOException {
		if (from.isDirectory()) {
			to.mkdirs();
			for (String name : from.list()) {
				copy(new File(from, name), new File(to, name));
			}
		} else {
			Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}
}
