/*
 * Checks the menus through their commands, together with the settings as stored. Options changed
 * in the menu are saved when the back command leaves it, and the # key in a run saves at once.
 * storedSetting reads the values straight from record store "se".
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** Start, help and about, options and the authors screen. */
public class MenusTest
{
	@BeforeClass
	public static void switchOn() throws Exception
	{
		Phone.start();
	}

	@Test
	public void startLoadsEverythingAndShowsMenuAtNewGame() throws Exception
	{
		Phone.shows(App.mainMenu);
		assertEquals("Новая игра", App.mainMenu.getString(0));
		// Every image and every sound player must already be loaded once start has returned.
		for (int i = 0; i < App.images.length; i++)
			assertNotNull("image " + i, App.images[i]);
		for (int i = 0; i < App.players.length; i++)
			assertNotNull("sound " + i, App.players[i]);
	}

	@Test
	public void helpAndAboutOpenAndOkReturns() throws Exception
	{
		Phone.select(App.mainMenu, "Помощь");
		Phone.shows(App.helpForm);
		App.midlet.commandAction(App.okCommand, App.helpForm);
		Phone.shows(App.mainMenu);

		Phone.select(App.mainMenu, "О программе");
		Phone.shows(App.aboutForm);
		App.midlet.commandAction(App.okCommand, App.aboutForm);
		Phone.shows(App.mainMenu);
	}

	@Test
	public void optionsToggleAndBackSavesThem() throws Exception
	{
		Phone.select(App.mainMenu, "Опции");
		// Sound and vibration start on; each select flips one of them and relabels its item.
		assertEquals("Звуки Вкл.", App.optionsMenu.getString(0));
		Phone.select(App.optionsMenu, "Звуки");
		Phone.select(App.optionsMenu, "Вибрация");
		assertEquals("Звуки Откл.", App.optionsMenu.getString(0));
		assertEquals("Вибрация Откл.", App.optionsMenu.getString(1));

		App.midlet.commandAction(App.backCommand, App.optionsMenu);
		Phone.shows(App.mainMenu);
		assertEquals(0, storedSetting(0));
		assertEquals(0, storedSetting(1));

		Phone.select(App.mainMenu, "Опции");
		Phone.select(App.optionsMenu, "Звуки");
		Phone.select(App.optionsMenu, "Вибрация");
		App.midlet.commandAction(App.backCommand, App.optionsMenu);
		// Flipping both again and going back stores sound as 1 once more.
		assertEquals(1, storedSetting(0));
	}

	@Test
	public void poundKeyInRunTogglesSoundAndSavesIt() throws Exception
	{
		int before = App.settings[0];
		App.gameScreen.keyPressed('#');
		// Each # press flips the sound setting between 0 and 1 and stores it without passing
		// through the options menu.
		assertEquals(1 - before, App.settings[0]);
		assertEquals(1 - before, storedSetting(0));
		App.gameScreen.keyPressed('#');
		assertEquals(before, storedSetting(0));
	}

	@Test
	public void authorsScreenOpensFromOptionsAndKeyReturns() throws Exception
	{
		Phone.select(App.mainMenu, "Опции");
		Phone.select(App.optionsMenu, "Авторы");
		Phone.shows(App.creditsScreen);
		App.creditsScreen.keyPressed(-26);
		// A key leaves the authors screen for the options menu, not for the main menu.
		Phone.shows(App.optionsMenu);
		App.midlet.commandAction(App.backCommand, App.optionsMenu);
	}

	static int storedSetting(int index) throws Exception
	{
		// Record 1 holds the settings as 4-byte ints, so setting n starts at byte 4 * n. getRecord
		// returns a copy of the bytes, so the store can be closed before they are read.
		RecordStore rs = RecordStore.openRecordStore("se", false);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
		rs.closeRecordStore();
		in.skipBytes(4 * index);
		return in.readInt();
	}
}
