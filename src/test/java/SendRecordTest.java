/*
 * Starts a ChampionsServer on a free port and gives the phone its address as the Champions-URL
 * property through a JAD file, then sends records from the options menu. Tests run in name order,
 * so only the last one stops the server.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.sun.net.httpserver.HttpServer;

/** Options, "Послать рекорд": the best record goes to the champions stand-in on this machine. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SendRecordTest
{
	static HttpServer server;
	static String url;

	@BeforeClass
	public static void switchOn() throws Exception
	{
		server = ChampionsServer.start(0);
		url = "http://localhost:" + server.getAddress().getPort() + "/skateboardblaze/submit";
		File jad = Files.createTempFile("champions", ".jad").toFile();
		Files.write(jad.toPath(), ("Champions-URL: " + url + "\n").getBytes(StandardCharsets.UTF_8));
		Phone.start("--propertiesjad", jad.getPath());
	}

	static String[] send() throws Exception
	{
		Phone.select(App.mainMenu, "Опции");
		Phone.select(App.optionsMenu, "Послать рекорд");
		Phone.shows(App.recordsScreen);
		assertEquals(2, App.recordsScreen.mode);
		String[] shown = App.recordsScreen.sendResult;
		App.recordsScreen.keyPressed(-26);
		Phone.shows(App.optionsMenu);
		App.midlet.commandAction(App.backCommand, App.optionsMenu);
		return shown;
	}

	@Test
	public void bestRecordGetsThePlaceTheServerComputes() throws Exception
	{
		// With the table empty, nothing is sent.
		assertEquals("Нет рекорда", send()[0]);

		HttpURLConnection other = (HttpURLConnection) new URL(url).openConnection();
		other.setDoOutput(true);
		OutputStream out = other.getOutputStream();
		out.write("other\n150".getBytes(StandardCharsets.UTF_8));
		out.close();
		assertEquals(200, other.getResponseCode());

		// The server already holds 150, so Вася's 100 takes place 2. Петя's 200 then becomes the
		// best record and is sent; it beats both 150 and 100, so it takes place 1.
		App.recordsScreen.insertScore("Вася", 100);
		assertEquals("[Ваше место:, 2]", java.util.Arrays.toString(send()));
		App.recordsScreen.insertScore("Петя", 200);
		assertEquals("[Ваше место:, 1]", java.util.Arrays.toString(send()));
	}

	@Test
	public void sendingFailsWhenNoServerListens() throws Exception
	{
		// With the server stopped, the connection fails and the failure text is shown.
		server.stop(0);
		assertEquals("Не удалось", send()[0]);
	}
}
