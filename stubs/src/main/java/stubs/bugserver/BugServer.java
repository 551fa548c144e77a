/*
 * Stand-in for the online bug-report server that BugReporter posts to (the real one cannot be had).
 * It listens on this machine only, takes the multipart upload, stores the log file it carries in a
 * folder together with the query's details (pkey, email, name, org, version) in a ".properties" file
 * beside it, and answers "LogReceived". An upload without a file part is answered "NoLog".
 * Usage: java stubs.bugserver.BugServer [port (default 8090)] [folder (default bugreports)]
 */
package stubs.bugserver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class BugServer {
	private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");
	private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

	private final File folder;
	private int count = 0;

	public BugServer(File aFolder) {
		folder = aFolder;
	}

	public static void main(String[] args) throws IOException
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		File dir = new File(args.length > 1 ? args[1] : "bugreports");
		HttpServer server = start(port, dir);
		System.out.println("Bug-report stand-in on http://localhost:" + server.getAddress().getPort()
				+ "/lcs20/brl, storing into " + dir.getAbsolutePath());
	}

	/**
	 * Starts the stand-in on the loopback address of this machine
	 * @param port port to listen on, 0 for any free one
	 * @param dir folder the logs are stored into
	 * @return the running server
	 */
	public static HttpServer start(int port, File dir) throws IOException
	{
		dir.mkdirs();
		BugServer handler = new BugServer(dir);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", handler::handle);
		server.start();
		return server;
	}

	private synchronized void handle(HttpExchange exchange) throws IOException
	{
		String answer;
		try {
			answer = store(exchange) ? "LogReceived" : "NoLog";
		} catch (IOException e) {
			answer = "Error: " + e.getMessage();
		}
		byte[] out = answer.getBytes(StandardCharsets.ISO_8859_1);
		exchange.sendResponseHeaders(200, out.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(out);
		}
	}

	/** Stores every file part of the upload with the query's details; true if one was stored. */
	private boolean store(HttpExchange exchange) throws IOException
	{
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		Matcher b = BOUNDARY.matcher(type == null ? "" : type);
		// ISO-8859-1 maps each byte to one char, so the file content passes through unchanged
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		if (!b.find()) return false;
		Properties details = new Properties();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) details.setProperty(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		boolean stored = false;
		for (String part : body.split(Pattern.quote("--" + b.group(1)))) {
			int head = part.indexOf("\r\n\r\n");
			Matcher f = FILENAME.matcher(head < 0 ? "" : part.substring(0, head));
			if (!f.find() || !part.endsWith("\r\n")) continue;
			String name = ++count + "_" + System.currentTimeMillis() + "_" + new File(f.group(1)).getName();
			File log = new File(folder, name);
			Files.write(log.toPath(), part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
			details.setProperty("file", f.group(1));
			try (FileOutputStream os = new FileOutputStream(new File(folder, name + ".properties"))) {
				details.store(os, "bug report");
			}
			System.out.println("Stored " + log.getAbsolutePath());
			stored = true;
		}
		return stored;
	}
}
