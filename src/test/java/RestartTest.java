/*
 * Exits the MIDlet with a paused run, vibration off and one record, then restarts it on the same
 * stores and checks that each of them comes back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** What is kept when the MIDlet is exited and started anew: paused run, settings, top-five table. */
public class RestartTest
{
	@Test
	public void exitSavesPausedRunAndSettingsAndNextStartLoadsThem() throws Exception
	{
		Phone.start();
		GameCanvas game = App.gameScreen;
		Phone.select(App.mainMenu, "Опции");
		Phone.select(App.optionsMenu, "Вибрация");
		App.midlet.commandAction(App.backCommand, App.optionsMenu);
		App.recordsScreen.insertScore("Вася", 70);
		Phone.select(App.mainMenu, "Новая игра");
		Phone.shows(game);
		Phone.await(() -> game.countdown == 0 && game.distance > 300);
		game.keyPressed(-4);
		Phone.shows(App.mainMenu);
		int distance = game.distance;
		Phone.select(App.mainMenu, "Выход");
		assertNull(App.midlet);

		App.settings[1] = 1;
		// settings[1] is changed and recordsScreen cleared in memory, so the checks below pass
		// only if the restart loads both from the stores.
		App.recordsScreen = null;
		Phone.restart();
		assertEquals("Продолжить", App.mainMenu.getString(0));
		assertEquals(distance, App.gameScreen.distance);
		assertEquals(0, App.settings[1]);
		assertEquals("Вася", App.recordsScreen.names[0]);

		// After this finish, the next restart no longer offers the run.
		App.gameScreen.finishLevel(0);
		Phone.select(App.mainMenu, "Выход");
		Phone.restart();
		assertEquals("Новая игра", App.mainMenu.getString(0));
	}
}
