/*
 * Stand-in for the game's champions (score) server, which is not rebuilt here. It takes a record
 * as a plain-text POST body "name\nscore", keeps the records sent to it in memory, and answers
 * in plain text with the place of that score among them (an equal score goes below the earlier
 * one). Start it with: java stubs/champions/ChampionsServer.java [port], on localhost:8765 by
 * default.
 */
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ChampionsServer
{
	public static HttpServer start(int port) throws IOException
	{
		final List<Integer> scores = new ArrayList<Integer>();
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> {
			int status = 200;
			String answer;
			try
			{
				String[] record = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).split("\n");
				int score = Integer.parseInt(record[1].trim());
				int place = 1;
				synchronized (scores)
				{
					for (int kept : scores)
						if (kept >= score)
							place++;
					scores.add(score);
				}
				answer = Integer.toString(place);
				System.out.println(record[0] + " " + score + ": place " + place);
			}
			catch (RuntimeException e)
			{
				status = 400;
				answer = "bad record";
			}
			byte[] body = answer.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
			exchange.sendResponseHeaders(status, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		return server;
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int len;
		while ((len = in.read(buf)) > 0)
			out.write(buf, 0, len);
		return out.toByteArray();
	}

	public static void main(String[] args) throws IOException
	{
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
		System.out.println("Champions stand-in on http://localhost:" + server.getAddress().getPort() + "/");
	}
}
