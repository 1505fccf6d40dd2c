/*
 * Runs the game application: it owns the shared screens, menus, settings and sound playback.
 * startApp records the instance and display, then creates a loading canvas. initScreens builds the
 * forms and lists and pulls settings and saved game state from two record stores. commandAction
 * routes menu picks and form commands, and onScreenClosed takes a finished screen and picks what
 * to show next. Sound players are kept prefetched, one per file, and are rebuilt after each stop
 * or end of media so any sound can be started again.
 */
import com.siemens.mp.game.Vibrator;
import com.siemens.mp.media.Manager;
import com.siemens.mp.media.Player;
import com.siemens.mp.media.PlayerListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class App extends MIDlet
							implements CommandListener, PlayerListener
{
public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

public static App midlet;
public static Display display;

public static GameCanvas gameScreen;
public static LeaderboardCanvas recordsScreen;
/**
 * True while the resume entry is removed from mainMenu; commandAction then adds 1 to the selected
 * index so it still lines up with mainMenuItems.
 */
public boolean resumeHidden = false;

/**
 * Index 0 is sound and index 1 is vibration; each is 1 for on and 0 for off, toggled with 1 -
 * value and stored as ints in this order in record store "se".
 */
public static int[] settings = { /* sound */ 1, /* vibration */1 };

public static TextField nameField;
public static Form nameForm;

public static Image[] images = new Image[10];

/**
 * One player per soundFiles entry, at the same index; an entry stays null if that sound failed to
 * load.
 */
public static Player[] players;
/**
 * Index of the sound last started and not yet stopped or finished, or -1 when none is playing.
 */
public static int currentSound = -1;
public static final String[] soundFiles = new String[]
{
	"bestscore.mid",
	"checkpoint.mid",
	"fire.mid",
	"intro.mid",
	"lose.mid",
	"win.mid",
};
/**
 * Raw MIDI bytes per sound, kept so a fresh player can be built from memory whenever one is
 * stopped.
 */
public static byte[][] soundData;


/**
 * Writes settings as consecutive ints and keeps them as the single record of store "se". Errors
 * are only printed, never thrown.
 */
public static final void saveSettings()
{
	int i;
    ByteArrayOutputStream baos = null;
    DataOutputStream dos = null;

    try
    {
        baos = new ByteArrayOutputStream();

        dos = new DataOutputStream(baos);
        for(i = 0; i < settings.length; i++)
            dos.writeInt(settings[i]);

 
        dos.flush();
        baos.flush();

        byte[] settingsByteArray = baos.toByteArray();

        RecordStore rs = RecordStore.openRecordStore("se", true);

        // Record ids start at 1, so an empty store gets its first record through addRecord and
        // every later save overwrites id 1.
        if (rs.getNumRecords() == 0)
        	rs.addRecord(settingsByteArray, 0, settingsByteArray.length);        	
		else
        	rs.setRecord(1, settingsByteArray, 0, settingsByteArray.length);
        	
		rs.closeRecordStore();
    }
    catch (Exception e)
    {
		System.out.println("save settings " + e);
    }
	// The streams are closed in a separate try, so a record store failure above still reaches
	// these close calls.
	try
	{
		if (dos != null)
    		dos.close();
		if (baos != null)
    		baos.close();
	}
	catch (Exception e)
	{
		System.out.println("save settings stream close " + e);
	}
}

/**
 * Uses the same single-record scheme as saveSettings but in store "st", with the payload written
 * by gameScreen.saveState; loadState must read it back in the same order.
 */
public static final void saveState()
{
    ByteArrayOutputStream baos = null;
    DataOutputStream dos = null;

    try
    {
        baos = new ByteArrayOutputStream();

        dos = new DataOutputStream(baos);

		gameScreen.saveState(dos);

        dos.flush();
        baos.flush();

        byte[] stateByteArray = baos.toByteArray();

        RecordStore rs = RecordStore.openRecordStore("st", true);

        if (rs.getNumRecords() == 0)
        	rs.addRecord(stateByteArray, 0, stateByteArray.length);        	
		else
        	rs.setRecord(1, stateByteArray, 0, stateByteArray.length);
        	
		rs.closeRecordStore();
    }
    catch (Exception e)
    {
		System.out.println("save state " + e);
    }
	try
	{
		if (dos != null)
    		dos.close();
		if (baos != null)
    		baos.close();
	}
	catch (Exception e)
	{
		System.out.println("save state stream close " + e);
	}
}

/**
 * Reads each file in soundFiles from the jar into soundData and builds a prefetched MIDI player
 * for it that plays once and reports to midlet. midlet must already be set, since it supplies both
 * the class for resource lookup and the listener. Failures are caught per sound, so the other
 * sounds still load.
 */
public static final void loadSounds()
{
	
	soundData = new byte[soundFiles.length][];
	players = new Player[soundFiles.length];

    for(int i = 0; i < soundData.length; i++)
    {
    	try
		{
    		InputStream is = midlet.getClass().getResourceAsStream("/" + soundFiles[i]);
    		byte[] buf = new byte[1024];
    		ByteArrayOutputStream out = new ByteArrayOutputStream();
    		
    		int len;
    		// Copies the resource in 1024-byte chunks until read returns -1 at end of stream.
    		while ((len = is.read(buf, 0, 1024)) > 0)
    		{
    			out.write(buf, 0, len);
    		}
    		is.close();
    		
    		soundData[i] = out.toByteArray();
    		
    		players[i] = Manager.createPlayer(new ByteArrayInputStream(soundData[i]), "audio/x-mid");
    		players[i].addPlayerListener(midlet);
    		players[i].setLoopCount(1);
    		
	    	players[i].prefetch();
    	}
    	catch (Exception e)
		{
			System.out.println("Can not load sound #" + i + " " + e);
		}
    }

}

/**
 * Starts sound n unless sound is off or n is out of range. Switching sounds stops the playing one
 * and rebuilds its player after n starts; asking for the same sound rebuilds its player and starts
 * it from the beginning. For example, with currentSound 2, playSound(4) stops player 2, starts
 * player 4, rebuilds player 2 and sets currentSound to 4.
 */
public static final void playSound(int n)
{
	if (settings[0] == 0)
		return;

	if (n < 0 || n >= soundFiles.length)
		return;

	try
	{
		if (n != currentSound)
		{
			if (currentSound != -1 && players[currentSound] != null)
			{
				//
				// Stop current sound
				//
				players[currentSound].stop();
				// The stopped player is discarded rather than restarted; a new one is built for
				// this index below, once the new sound has started.
				players[currentSound] = null;
			}

			//
			// Trying to start new sound
			//
			
			players[n].start();
	
			// currentSound still names the sound that was stopped here, because it is only updated
			// to n after this rebuild.
			if (currentSound != -1)
			{
				//
				// Prepare sound we stopped before to be replayed
				//
				players[currentSound] = Manager.createPlayer(new ByteArrayInputStream(soundData[currentSound]), "audio/x-mid");
				players[currentSound].addPlayerListener(midlet);
				players[currentSound].setLoopCount(1);
				players[currentSound].prefetch();
			}

			currentSound = n;
		}
		else
		{
			//
			// Same sound - restart it
			//
			
			if (players[currentSound] != null)
				players[currentSound].stop();
			players[currentSound] = null;
			
			// re-create player
			players[currentSound] = Manager.createPlayer(new ByteArrayInputStream(soundData[currentSound]), "audio/x-mid");
			players[currentSound].addPlayerListener(midlet);
			players[currentSound].setLoopCount(1);
			
			// run it
			players[currentSound].prefetch();
			players[currentSound].start();
		}		
	}
	catch (Exception e)
	{
		System.out.println("Unable to play sound #" + n + "(" + currentSound + ") " + e);
	}
}

/**
 * Stops the current sound, rebuilds its player for later use and clears currentSound. The vibrator
 * is stopped whether or not a sound was playing.
 */
public static final void stopSound()
{
	if (currentSound != -1 && players[currentSound] != null)
	{
		try
		{
			players[currentSound].stop();
			players[currentSound] = null;
			
			// re-create player
			players[currentSound] = Manager.createPlayer(new ByteArrayInputStream(soundData[currentSound]), "audio/x-mid");
			players[currentSound].addPlayerListener(midlet);
			players[currentSound].setLoopCount(1);
			players[currentSound].prefetch();
			currentSound = -1;
		}
		catch (Exception ex)
		{
			System.out.println("Unable to stop sound: " + ex);		
		}
	}

	Vibrator.stopVibrator();	
}

/**
 * Shows a text field for the player's name, limited to 6 characters and prefilled with
 * defaultName. Its OK and Cancel commands reach commandAction with d == nameForm.
 */
private final void showNameForm(String defaultName)
{
	nameForm = new Form("");
	nameField = new TextField("Введите имя:", defaultName, 6, TextField.ANY);
	nameForm.append(nameField);
	
	nameForm.addCommand(cancelCommand);
	nameForm.addCommand(okCommand);
	nameForm.setCommandListener(this);

	display.setCurrent(nameForm);
}

/**
 * Reads record 1 of store "se" in the order saveSettings wrote it. An empty store means no
 * settings were saved yet, so the current defaults are written to create the record.
 */
public static final void loadSettings() throws Exception
{
	int i;
    RecordStore rs = RecordStore.openRecordStore("se", true);

	if (rs.getNumRecords() == 0)
	{
		rs.closeRecordStore();
		saveSettings();
		return;
    }

    byte[] stateRaw = rs.getRecord(1);

    ByteArrayInputStream bais = null;
    DataInputStream dis = null;

    try
    {
        bais = new ByteArrayInputStream(stateRaw);
        dis = new DataInputStream(bais);

        // The record must hold at least settings.length ints; a shorter record makes readInt
        // throw, and the exception reaches the caller.
        for(i = 0; i < settings.length; i++)
            settings[i] = dis.readInt();

		rs.closeRecordStore();
    }
    finally
    {
		if (dis != null)
    		dis.close();
		if (bais != null)
    		bais.close();
    }
}

/**
 * Hands record 1 of store "st" to gameScreen.loadState. With no saved record, gameScreen keeps
 * whatever state it already has. gameScreen must exist before this is called.
 */
public static final void loadState() throws Exception
{
    RecordStore rs = RecordStore.openRecordStore("st", true);

	if (rs.getNumRecords() == 0)
	{
		rs.closeRecordStore();
		return;
    }

    byte[] stateRaw = rs.getRecord(1);

    ByteArrayInputStream bais = null;
    DataInputStream dis = null;

    try
    {
        bais = new ByteArrayInputStream(stateRaw);
        dis = new DataInputStream(bais);

        gameScreen.loadState(dis);

		rs.closeRecordStore();
    }
    finally
    {
		if (dis != null)
    		dis.close();
		if (bais != null)
    		bais.close();
    }
}

private final void setResumeVisible(boolean flag)
{
	// Returns early when the requested visibility already holds, so repeated calls never insert or
	// delete a second time.
	if (flag == !resumeHidden)
		return;
		
	resumeHidden = !flag;

	// The insert or delete follows gameScreen.runInProgress rather than the flag itself, so callers
	// must pass a flag that agrees with runInProgress or the menu and resumeHidden drift apart.
	if (gameScreen.runInProgress)
		mainMenu.insert(0, mainMenuItems[0], null);
	else
		mainMenu.delete(0);
}

private static final Font fontMedium = Font.getFont
(
	Font.FACE_SYSTEM,
	Font.STYLE_PLAIN,
	Font.SIZE_MEDIUM
);

/**
 * This order fixes the main menu switch in commandAction: 0 resume, 1 new game, 2 options, 3
 * records, 4 help, 5 about, 6 exit.
 */
public final String[] mainMenuItems = new String[] {
	"Продолжить",
	"Новая игра",
	"Опции",
	"Рекорды",
	"Помощь",
	"О программе",
	"Выход"
};

/**
 * This order matches the options switch: 0 sound, 1 vibration, 2 send record, 3 credits. The first
 * two get an on/off suffix when shown.
 */
public final String[] optionItems = new String[] {
	"Звуки",
	"Вибрация",
	"Послать рекорд",
	"Авторы"
};


public static Form helpForm, aboutForm, pendingForm;
public static CreditsCanvas creditsScreen;
public static String aboutText = "Версия 1.4.23\n" + 
	"© 2003 Northwind Interactive. Издается и распространяется компанией Bluefield Media по лицензии Northwind Interactive. Northwind(TM) торговая марка Northwind Interactive. Pocketline(TM) торговая марка Bluefield Media. Все права защищены.\n";
public static String helpText = 
	"Заработайте очки за выполнение трюков на трассе фристайла!" +
	" Используйте рампы для самых сложных прыжков." +
	" Соберите 5 бонусов и ваш скейтборд перестанет быть обычной доской." +
	" Очки за трюки удваиваются, но только до первого падения." +
	" Чем больше РАЗЛИЧНЫХ трюков вы выполните," +
	" тем больше будет бонус в конце игры!\n" +
	"Зайдите на страницу чемпионов Skateboard Blaze" +
	" в Интернет http://champions.example/skateboardblaze.\n" +
	"С вопросами и пожеланиями обращайтесь по адресу" +
	" support@studio.example.\n";
	
public static String controlsText =
	"<Влево/Вправо> = передвижение по трассе.\n"+
	"<Вверх> = прыжок.\n" +
	"Клавиши <1>, <2>, <3>, <4>, <5>, <6>, <7>, <8>, <9> и <0> = выполнить трюки в прыжке, на земле и на перилах.\n" +
	"<#> = включить\n/выключить звуки в игре.\n";

public static List mainMenu, optionsMenu;

/**
 * Settings and saved state must be loaded before the menu is built, because setResumeVisible below
 * depends on gameScreen.runInProgress.
 */
public final void initScreens() throws Exception
{
	// The leaderboard canvas is created only once, but its init runs on every call.
	if (recordsScreen == null)
		recordsScreen = new LeaderboardCanvas();
	recordsScreen.init();
	loadSettings();
	loadState();

	helpForm = new Form("Помощь");
	helpForm.append(controlsText + helpText);
	helpForm.addCommand(okCommand);
	helpForm.setCommandListener(this);

	aboutForm = new Form("О программе");
	aboutForm.append("Skateboard Blaze\n" + aboutText);
	aboutForm.addCommand(okCommand);
	aboutForm.setCommandListener(this);

	creditsScreen = new CreditsCanvas();

	// The list starts with all seven items, and resumeHidden starts false. With no run in
	// progress, setResumeVisible(false) sets resumeHidden and deletes the resume entry.
	mainMenu = new List("Skateboard Blaze", Choice.IMPLICIT, mainMenuItems, null);
	setResumeVisible(gameScreen.runInProgress);
	mainMenu.setCommandListener(this);

	optionsMenu = new List("Опции", Choice.IMPLICIT, optionItems, null);
	optionsMenu.addCommand(backCommand);
	optionsMenu.setCommandListener(this);
}

public static final Command backCommand = new Command("Назад", Command.BACK, 1);
public static final Command cancelCommand = new Command("Отмена", Command.CANCEL, 2);
public static final Command okCommand = new Command("OK", Command.OK, 1);
public static final Command exitCommand = new Command("Выйти", Command.EXIT, 1);

/**
 * Triggers the vibrator with a duration of 50 only when settings[1] is nonzero.
 */
public static final void vibrate()
{
	if (settings[1] == 0)
		return;

	Vibrator.triggerVibrator(50);
}

/**
 * When a sound ends on its own, its player is rebuilt so it can be played again and currentSound
 * is reset to -1.
 */
public final void playerUpdate(Player player, String event, Object eventData)
{
	// Only end-of-media is handled, and the player rebuilt is the one at currentSound, not the
	// player argument.
	if (event.equals("endOfMedia"))
	{
		if (currentSound != -1)
		{
			try
			{
				players[currentSound].stop();
				players[currentSound] = null;
				players[currentSound] = Manager.createPlayer(new ByteArrayInputStream(soundData[currentSound]), "audio/x-mid");
				players[currentSound].addPlayerListener(midlet);
				players[currentSound].setLoopCount(1);
				players[currentSound].prefetch();
				currentSound = -1;
			}
			catch (Exception ex)
			{
				System.out.println("PlayerListener exception s: " + ex);		
			}
		}
	}
}

/**
 * Dispatches first by command, then by the screen that sent it. OK on the name form records the
 * score, Back from options saves settings, Cancel on the name form drops the resume entry, and
 * list selections run menu actions.
 */
public final void commandAction(Command c, Displayable d)
{
	if (c == okCommand)
	{
		if (d == pendingForm)
		{
			display.setCurrent(optionsMenu);
			return;
		}
		if (d == nameForm)
		{
			// Replace all EOLs
			String name = nameField.getString().replace('\n', '_').trim();

			//
			// Make sure user has a correct name
			//
			if (name == null)
				return;
			// A blank name is ignored, and the form stays on screen so the user can try again.
			if (name.length() == 0)
				return;

			// The score comes from gameScreen.score, the run that just closed the game screen.
			recordsScreen.insertScore(name, gameScreen.score);
			recordsScreen.setMode(1);

			// let showscreen to handle form change and records leaderboard rendering
			return;
		}
		if (d == aboutForm)
		{
			display.setCurrent(mainMenu);
		}
		if (d == helpForm)
		{
			display.setCurrent(mainMenu);
		}
	}
	else if (c == backCommand)
	{
		if (d == optionsMenu)
		{
			// Options toggled in the list are saved to the record store only here, when leaving
			// with Back.
			saveSettings();
			display.setCurrent(mainMenu);
		}
	}
	else if (c == cancelCommand)
	{
		if (d == nameForm)
		{
			// if player press cancel or EXIT he should not be able to continue
			setResumeVisible(false);
			// With resume hidden, index 0 is now New game, so that entry becomes the default.
			mainMenu.setSelectedIndex(0, true);
			display.setCurrent(mainMenu);
		}
	}
	else if (c == exitCommand)
	{
		destroyApp(true);
	}
	else if (c == List.SELECT_COMMAND)
	{
		if (d == mainMenu)
		{
			// Without the resume entry the list is one item shorter, so adding 1 turns a list
			// index into a mainMenuItems index; for example, list index 0 becomes 1, New game.
			int i = mainMenu.getSelectedIndex();
			if (resumeHidden)
				i++;
				
			switch (i)
			{
			case 0:
				// Resume
				display.setCurrent(gameScreen);
				break;
	
			case 1:
				//
				// Start new game
				//
				
				gameScreen.restart();
				display.setCurrent(gameScreen);
				break;
	
			case 2:
				//
				// Options
				//
				
				optionsMenu.set(0, optionItems[0] + (settings[0] == 0 ? " Откл." : " Вкл."), null);
				// The labels are refreshed from settings each time the options menu opens.
				optionsMenu.set(1, optionItems[1] + (settings[1] == 0 ? " Откл." : " Вкл."), null);
				display.setCurrent(optionsMenu);
				break;
	
			case 3:
				//
				// Start leaderboard screen
				//
				
				recordsScreen.setMode(0);
				break;

			case 4:
				display.setCurrent(helpForm);
				break;

			case 5:
				display.setCurrent(aboutForm);
				break;

			case 6:
				//
				// Exit
				//
				
				destroyApp(true);
				break;
			}
		}
		else if (d == optionsMenu)
		{
			switch (optionsMenu.getSelectedIndex())
			{
			case 0:
				//
				// Sound on/off
				//
				
				settings[0] = 1 - settings[0];
				optionsMenu.set(0, optionItems[0] + (settings[0] == 0 ? " Откл." : " Вкл."), null);
				// Turning sound off also stops any sound that is playing now.
				if (settings[0] == 0)
					stopSound();
				break;
			case 1:
				//
				// Vibration on/off
				//
				
				settings[1] = 1 - settings[1];
				optionsMenu.set(1, optionItems[1] + (settings[1] == 0 ? " Откл." : " Вкл."), null);
				break;

			case 2:
				//
				// Send the user's record
				//

				Form waitForm = new Form("Соединение");
				waitForm.append("Пожалуйста, подождите...");
				// The wait form is shown before submitScore(true) runs, and it gets no commands or
				// listener here.
				display.setCurrent(waitForm);
				recordsScreen.submitScore(true);
				break;

			case 3:
				//
				// Show author screen
				//
			
				display.setCurrent(creditsScreen);
				break;
			}
		}
	}
}

/**
 * Pausing stops sound and vibration; game state is not saved here.
 */
public final void pauseApp()
{
	stopSound();
}

/**
 * midlet is non-null after the first call, so later calls to startApp do nothing.
 */
public final void startApp()
{
	System.out.println("in startApp");
	
	//
	// If startApp called first time
	//
	if (midlet == null)
	{
		midlet = this;
		
		display = Display.getDisplay(this);
		
		//
		// Show loading screen
		//
		new LoadingCanvas();
		
		System.out.println("exiting startApp");
	}
}

public final void destroyApp(boolean unconditional)
{
	if (midlet != null)
	{
		midlet = null;
	}
	// State and settings are saved only when loading has finished and a run is in progress. The
	// state test comes first, so && skips gameScreen until loading is done.
	if (LoadingCanvas.state == 1 && gameScreen.runInProgress)
	{
		saveState();
		saveSettings();
	}

	notifyDestroyed();
}

/**
 * Picks the next screen when the game, leaderboard or credits screen closes. Closing the game
 * always saves its state first. finishState -1 means paused and keeps resume available; a finished
 * run asks for a name when isNewRecord is set, and otherwise returns to the menu with resume
 * hidden.
 */
public final void onScreenClosed(Displayable d)
{
	//
	// Do action after screen was closed
	//
	
	if (d == gameScreen)
	{
		//
		// Save games state after exit from game
		//
		
		saveState();

		if (gameScreen.finishState == -1)
		{
			//
			// User paused the game, show the main menu
			//
			setResumeVisible(true);
			mainMenu.setSelectedIndex(0, true);
			display.setCurrent(mainMenu);
		}
		else if (gameScreen.isNewRecord)
		{
			showNameForm(recordsScreen.playerName);
		}
		else
		{
			// Restore default state and return to main menu
			setResumeVisible(false);
			mainMenu.setSelectedIndex(0, true);
			display.setCurrent(mainMenu);
		}
	}
	else if (d == recordsScreen)
	{
		// Once a finished run has been through the leaderboard, resume is hidden and New game
		// becomes the default.
		if (gameScreen.finishState != -1)
		{
			// this means pending game is finished -- should make "New Game" a default action
			setResumeVisible(false);
			mainMenu.setSelectedIndex(0, true);
		}

		// Mode 2 returns to the options list, and any other mode returns to the main menu.
		if (recordsScreen.mode == 2)
			display.setCurrent(optionsMenu);
		else
			display.setCurrent(mainMenu);
	}
	else if (d == creditsScreen)
	{
		display.setCurrent(optionsMenu);
	}
}
}
