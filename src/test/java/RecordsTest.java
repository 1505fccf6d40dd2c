/*
 * Tests the top-five table from both ends. One side is a finished run that asks for a name and
 * shows it in mode 1, plus the table opened from the menu in mode 0. The other is
 * LeaderboardCanvas used on its own against record store "re".
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** The top-five table: a new record entered after a run, the table from the menu, its rules. */
public class RecordsTest
{
	@BeforeClass
	public static void switchOn() throws Exception
	{
		Phone.start();
	}

	@Test
	public void finishedRunWithPlaceAsksNameAndShowsItInTable() throws Exception
	{
		GameCanvas game = App.gameScreen;
		Phone.select(App.mainMenu, "Новая игра");
		Phone.shows(game);
		game.keyPressed(-4);
		Phone.shows(App.mainMenu);
		// Finishing while paused, with 120 points and an empty table, gives the first-place title.
		game.score = 120;
		game.finishLevel(0);
		assertEquals("ПЕРВОЕ МЕСТО!", game.resultTitle);

		Phone.select(App.mainMenu, "Продолжить");
		Phone.shows(game);
		game.keyPressed(-4);
		Phone.shows(App.nameForm);
		App.nameField.setString("");
		App.midlet.commandAction(App.okCommand, App.nameForm);
		// An empty name is refused, and the name form stays on screen.
		Phone.shows(App.nameForm);

		App.nameField.setString("Вася");
		App.midlet.commandAction(App.okCommand, App.nameForm);
		Phone.shows(App.recordsScreen);
		assertEquals(1, App.recordsScreen.mode);
		assertEquals("Вася", App.recordsScreen.names[0]);
		assertEquals(120, App.recordsScreen.scores[0]);

		App.recordsScreen.keyPressed(-26);
		Phone.shows(App.mainMenu);
		assertEquals("Новая игра", App.mainMenu.getString(0));
		assertEquals(0, App.mainMenu.getSelectedIndex());

		for (int score = 200; score <= 800; score += 200)
			App.recordsScreen.insertScore("x", score);
		game.restart();
		game.finishLevel(0);
		assertEquals("Игра окончена", game.resultTitle);
		assertEquals("Лучший: 800", game.resultLines[0]);
	}

	@Test
	public void recordsFromMenuShowTableAndKeyReturns() throws Exception
	{
		Phone.select(App.mainMenu, "Рекорды");
		Phone.shows(App.recordsScreen);
		assertEquals(0, App.recordsScreen.mode);
		App.recordsScreen.keyPressed(-26);
		Phone.shows(App.mainMenu);
	}

	@Test
	public void tableKeepsFiveBestWithEqualScoreBelowAndIsReadBack() throws Exception
	{
		RecordStore.deleteRecordStore("re");
		LeaderboardCanvas table = new LeaderboardCanvas();
		table.init();
		assertEquals(0, table.topScore());
		for (int score = 10; score <= 50; score += 10)
			table.insertScore("p" + score, score);
		// With 50..10 the table is full and 10 beats none of them, so the result is -1. A score of
		// 30 first beats 20, at index 3, which puts it below the 30 already there.
		assertEquals(-1, table.findInsertPosition(10));
		assertEquals(3, table.findInsertPosition(30));

		table.insertScore("new", 30);
		assertEquals("[p50, p40, p30, new, p20]", java.util.Arrays.toString(table.names));
		assertEquals(50, table.topScore());
		// A score of 5 takes no place, but playerName is still set and the table is saved again.
		table.insertScore("low", 5);
		assertEquals("low", table.playerName);

		LeaderboardCanvas readBack = new LeaderboardCanvas();
		readBack.init();
		assertEquals("[p50, p40, p30, new, p20]", java.util.Arrays.toString(readBack.names));
		assertEquals("[50, 40, 30, 30, 20]", java.util.Arrays.toString(readBack.scores));
	}
}
