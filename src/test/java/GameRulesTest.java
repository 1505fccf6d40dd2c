/*
 * Drives GameCanvas straight from the test thread, calling updateGame, keyPressed and finishLevel
 * and then reading its public fields. Each test starts from a restarted run with its countdown set
 * to zero. Expected scores are written as sums of their parts, so each trick, combo and bonus can
 * be read off on its own.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules a run rests on, one tick at a time while the game screen is hidden: saved state,
 * tricks, combos and boost, falls, and the bonuses at the finish.
 */
public class GameRulesTest
{
	static GameCanvas game;

	@BeforeClass
	public static void switchOn() throws Exception
	{
		// Starts the emulated phone once for the class, with its stores under a fresh temporary
		// home folder, and then works on the game screen that App has built.
		Phone.start();
		game = App.gameScreen;
	}

	@Before
	public void newRun()
	{
		game.restart();
		game.countdown = 0;
	}

	/** Ticks until the rider is back on the ground. */
	static void land()
	{
		// The do-while ticks at least once, even for a rider who is already on the ground.
		do
			game.updateGame();
		while (game.clearance > 0);
	}

	@Test
	public void saveAndLoadStateRoundTrip() throws Exception
	{
		game.distance = 31234;
		game.levelIndex = 1;
		game.score = 345;
		game.bonusActive = true;
		game.bonusBase = 77;
		game.message = "Бонус!+25";
		// collectedFlags is static, so it is set before saving and cleared after restart; the
		// assertion below then shows that loading brings it back.
		GameCanvas.collectedFlags[7] = true;
		ByteArrayOutputStream saved = new ByteArrayOutputStream();
		game.saveState(new DataOutputStream(saved));

		game.restart();
		GameCanvas.collectedFlags[7] = false;
		game.loadState(new DataInputStream(new ByteArrayInputStream(saved.toByteArray())));
		assertTrue(game.runInProgress);
		assertEquals(31234, game.distance);
		assertEquals(345, game.score);
		assertTrue(game.bonusActive);
		assertEquals(77, game.bonusBase);
		assertEquals("Бонус!+25", game.message);
		assertTrue(GameCanvas.collectedFlags[7]);
		assertEquals(TrickTable.presets[1][0] / 2, game.halfWidth);

		// With finishState 1 the saved state is a single byte, and loading it leaves no run in
		// progress.
		game.finishState = 1;
		saved.reset();
		game.saveState(new DataOutputStream(saved));
		assertEquals(1, saved.size());
		game.loadState(new DataInputStream(new ByteArrayInputStream(saved.toByteArray())));
		assertFalse(game.runInProgress);
	}

	@Test
	public void twoTricksInOneJumpPayTheirPointsAndACombo()
	{
		// The key press pays the ollie's 5 points at once, and states 5 and 6 add 10 each. Landing
		// then pays their 20 combo points twice, so the total is 5 + 10 + 10 + 40 = 65.
		game.keyPressed(-59);
		assertEquals(5, game.score);
		game.setState(5);
		for (int i = 0; i <= TrickTable.trickFrames[5]; i++)
			game.updateGame();
		assertEquals(5 + 10, game.score);
		game.setState(6);
		land();
		assertEquals(5 + 10 + 10 + 20 * 2, game.score);
		assertEquals("Combo: +20x2", game.message);
	}

	@Test
	public void boostDoublesPointsButNotOfSpecialTricks()
	{
		for (int i = 0; i < 5; i++)
			game.activateBoost();
		assertTrue(game.boostActive);
		assertEquals(4, game.gravity);

		game.doOllie();
		assertEquals(10, game.score);
		game.setState(5);
		for (int i = 0; i <= TrickTable.trickFrames[5]; i++)
			game.updateGame();
		assertEquals(10 + 20, game.score);
		game.setState(33);
		land();
		// Boost doubles the ollie to 10 and trick 5 to 20, but state 33 adds its 75 unchanged. The
		// combo (20 + 75) * 2 = 190 brings the total to 295.
		assertEquals(10 + 20 + 75 + (20 + 75) * 2, game.score);
	}

	@Test
	public void landingMidTrickFallsAndLosesComboAndBoost()
	{
		game.doOllie();
		game.boostCharge = 5;
		game.boostActive = true;
		game.setState(10);
		// Landing while still in state 10 counts as a fall: the state becomes 2, only the ollie's
		// 5 points remain, and boost charge and gravity are reset.
		land();
		assertEquals(2, game.state);
		assertEquals("Больно!", game.message);
		assertEquals(5, game.score);
		assertFalse(game.boostActive);
		assertEquals(0, game.boostCharge);
		assertEquals(6, game.gravity);
	}

	@Test
	public void highbarNeedsAJumpHighEnough()
	{
		// highbars at row 335, the right one spans 30..60
		game.distance = 33450;
		game.lean = 40;
		game.updateGame();
		assertEquals(2, game.state);

		newRun();
		game.distance = 33450;
		game.lean = 40;
		game.altitude = 100;
		game.clearance = 100;
		game.updateGame();
		assertEquals("Highbar Ollie!+30", game.message);
		assertEquals(30, game.score);
	}

	@Test
	public void finishPaysTimeAndTrickBonusesOnlyOnce()
	{
		GameCanvas.collectedFlags[3] = true;
		GameCanvas.collectedFlags[12] = true;
		game.score = 100;
		// 40500 holds 40 whole seconds, which at 25 each makes a time bonus of 1000. The two set
		// flags give a trick bonus of 500, so the total is 100 + 1000 + 500 = 1600.
		game.frozenTime = 40500;
		game.finishLevel(1);
		assertEquals(1000, game.timeBonus);
		assertEquals(500, game.trickBonus);
		assertEquals(1600, game.totalScore);

		game.finishLevel(0);
		assertEquals(1, game.finishState);
		assertEquals(1600, game.score);

		newRun();
		GameCanvas.collectedFlags[3] = true;
		game.score = 100;
		game.finishLevel(0);
		assertEquals(0, game.trickBonus);
		assertEquals(100, game.totalScore);

		// a new game counts no tricks from the run before
		game.restart();
		// Flag 3 was set before restart, yet a finish with 1 still pays no trick bonus.
		game.finishLevel(1);
		assertEquals(0, game.trickBonus);
	}
}
