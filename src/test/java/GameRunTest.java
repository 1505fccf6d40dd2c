import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** A run in the game screen: countdown, keys, pause and resume, finish, sounds and vibration. */
public class GameRunTest
{
	static GameCanvas game;

	@BeforeClass
	public static void switchOn() throws Exception
	{
		Phone.start();
		game = App.gameScreen;
	}

	@After
	public void backToMenu() throws Exception
	{
		App.settings[0] = 1;
		App.settings[1] = 1;
		if (App.display.getCurrent() == game)
			game.keyPressed(-4);
		if (game.isNewRecord)
		{
			Phone.shows(App.nameForm);
			App.midlet.commandAction(App.cancelCommand, App.nameForm);
		}
		Phone.shows(App.mainMenu);
	}

	@Test
	public void newGameCountsDownThenKeysSteerAndJump() throws Exception
	{
		Phone.select(App.mainMenu, "Новая игра");
		Phone.shows(game);
		// Polls the message every 5 ms for up to 8 seconds and records each change. The countdown
		// must then read 3, 2, 1, СТАРТ! in that order.
		ArrayList<String> shown = new ArrayList<String>();
		long end = System.currentTimeMillis() + 8000;
		while (shown.size() < 4 && System.currentTimeMillis() < end)
		{
			String m = game.message;
			if (m != null && (shown.isEmpty() || !shown.get(shown.size() - 1).equals(m)))
				shown.add(m);
			Thread.sleep(5);
		}
		assertEquals("[3, 2, 1, СТАРТ!]", shown.toString());

		int lean = game.lean;
		game.keyPressed(-62);
		// Lean grows on the game's own thread, so the test waits for it instead of reading it at
		// once.
		Phone.await(() -> game.lean > lean);
		game.keyReleased(-62);
		assertEquals(0, game.steerDir);

		game.keyPressed(-59);
		// keyPressed sets the ollie message and its 5 points itself, so they are checked with no
		// wait.
		assertEquals("Ollie!+5", game.message);
		assertEquals(5, game.score);
		Phone.await(() -> game.distance > 500);
	}

	@Test
	public void rightSoftKeyPausesAndResumeContinuesSameRun() throws Exception
	{
		Phone.select(App.mainMenu, "Новая игра");
		Phone.shows(game);
		Phone.await(() -> game.countdown == 0 && game.distance > 300);
		game.keyPressed(-4);
		Phone.shows(App.mainMenu);
		// Pausing leaves the main menu on Продолжить; resuming keeps the distance and carries on
		// from it.
		assertEquals("Продолжить", App.mainMenu.getString(App.mainMenu.getSelectedIndex()));
		int distance = game.distance;

		Phone.select(App.mainMenu, "Продолжить");
		Phone.shows(game);
		assertTrue(game.distance >= distance);
		Phone.await(() -> game.distance > distance);
	}

	/** A run paused right after its countdown, for a test to place the rider before resuming. */
	static void pausedRun() throws Exception
	{
		Phone.select(App.mainMenu, "Новая игра");
		Phone.shows(game);
		Phone.await(() -> game.countdown == 0);
		game.keyPressed(-4);
		Phone.shows(App.mainMenu);
	}

	@Test
	public void finishLineStopsClockAndShowsResults() throws Exception
	{
		pausedRun();
		game.distance = 149950;
		Phone.select(App.mainMenu, "Продолжить");
		Phone.await(() -> game.finished);
		// the results are complete once finishLevel gives the run its place in the (empty) table
		Phone.await(() -> game.isNewRecord);
		assertEquals(1, game.finishState);
		// timeBonus is 25 per whole second of frozenTime; for example, 40500 gives 40 * 25 = 1000.
		assertEquals(25 * (game.frozenTime / 1000), game.timeBonus);
		assertTrue(game.timeBonus > 0);
		assertEquals(game.scoreSnapshot + game.timeBonus + game.trickBonus, game.totalScore);
	}

	@Test
	public void timeRunningOutEndsTheRun() throws Exception
	{
		pausedRun();
		// A limit of 1500 runs out at once. The run ends with finishState 0, not finished and with
		// no time bonus, yet it still takes a place in the table.
		game.timeLimit = 1500;
		Phone.select(App.mainMenu, "Продолжить");
		Phone.await(() -> game.isNewRecord);
		assertEquals(0, game.finishState);
		assertFalse(game.finished);
		assertEquals(0, game.timeBonus);
	}

	@Test
	public void soundsPlayWhereAskedAndTheirEndResetsCurrentSound() throws Exception
	{
		game.restart();
		// restart plays sound 3, and the end of that sound sets currentSound back to -1.
		assertEquals(3, App.currentSound);
		Phone.await(() -> App.currentSound == -1);

		// a checkpoint at row 300
		game.distance = 29950;
		game.updateGame();
		assertEquals("Отметка пройдена!", game.message);
		assertEquals(1, App.currentSound);
		Phone.await(() -> App.currentSound == -1);
		App.playSound(1);
		Phone.await(() -> App.currentSound == -1);

		// With sound off, playSound leaves currentSound at -1.
		App.settings[0] = 0;
		App.playSound(5);
		assertEquals(-1, App.currentSound);
	}

	@Test
	public void barrelCrashAndBonusLandingVibrateOnlyWhenVibrationIsOn() throws Exception
	{
		assertTrue(vibratesOnBarrelCrash());
		assertTrue(vibratesOnBonusLanding());
		App.settings[1] = 0;
		assertFalse(vibratesOnBarrelCrash());
		assertFalse(vibratesOnBonusLanding());
	}

	static boolean vibratesOnBarrelCrash()
	{
		game.restart();
		// barrels at row 105, the right one spans 30..50
		game.distance = 10450;
		game.lean = 40;
		return vibratesDuring(() -> game.updateGame()) && game.state == 2;
	}

	static boolean vibratesOnBonusLanding()
	{
		game.restart();
		game.bonusActive = true;
		game.altitude = 5;
		game.clearance = 5;
		game.verticalVel = -10;
		// Falling at -10 from altitude 5 lands within one tick, and that landing ends the bonus.
		return vibratesDuring(() -> game.updateGame()) && !game.bonusActive;
	}

	static boolean vibratesDuring(Runnable r)
	{
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is restored in finally, so a tick that throws does not leave the output
		// captured.
		System.setOut(new PrintStream(printed, true));
		try
		{
			r.run();
		}
		finally
		{
			System.setOut(out);
		}
		return printed.toString().contains("Vibrator: on");
	}
}
