/*
 * Runs a stub bug server on a free local port and points BugReporter at it. A report must store
 * the log byte for byte, with a properties file of key, name, organisation and version beside it.
 * A missing log file must make reportBug return false.
 */
package com.ixtenor.lcs20.test;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

import stubs.bugserver.BugServer;

public class BugReporterTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void reportBugUploadsLogWithDetailsAndFailsWithoutLog() throws Exception {
		File store = tmp.newFolder("store");
		File log = tmp.newFile("error.log");
		Files.write(log.toPath(), "java.lang.NullPointerException\n\tat Foo.bar(Foo.java:1)\n".getBytes("UTF-8"));
		HttpServer server = BugServer.start(0, store);
		try {
			// serverURL is static, so it must be set before the report is sent, and it then points
			// every reporter at the stub.
			BugReporter.serverURL = "http://localhost:" + server.getAddress().getPort() + "/lcs20/brl";
			BugReporter reporter = new BugReporter("key+1/2==", "2.0");
			assertTrue(reporter.reportBug(log.getPath(), "ann@example.org", "Ann Lee", "Org & Co"));
			File[] logs = store.listFiles((d, n) -> n.endsWith("error.log"));
			assertEquals(1, logs.length);
			assertArrayEquals(Files.readAllBytes(log.toPath()), Files.readAllBytes(logs[0].toPath()));
			Properties details = new Properties();
			try (FileReader r = new FileReader(logs[0].getPath() + ".properties")) {
				details.load(r);
			}
			// The key holds +, / and =, and the organisation holds an &; these assertions require
			// the values to come back unchanged.
			assertEquals("key+1/2==", details.getProperty("pkey"));
			assertEquals("Ann Lee", details.getProperty("name"));
			assertEquals("Org & Co", details.getProperty("org"));
			assertEquals("2.0", details.getProperty("version"));
			assertFalse(reporter.reportBug(new File(tmp.getRoot(), "missing.log").getPath(), null, null, null));
		} finally {
			server.stop(0);
		}
	}
}
