import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * The top-five table. Mode 0 shows it from the main menu, 1 after a new record was entered, and 2
 * shows the answer of the champions server to submitScore.
 */
public final class LeaderboardCanvas extends Canvas implements Runnable
{
private static final int SIZE = 5;

/**
 * The first count slots hold the table, highest score first; slots from count on are neither read
 * nor drawn.
 */
public String[] names = new String[SIZE];
public int[] scores = new int[SIZE];
public int count;
public String playerName = "";
public int mode;
public String[] sendResult = new String[] { "", "" };
private boolean showResult;

/**
 * Reads the table from record store "re"; with no record the table stays empty.
 */
public final void init()
{
	// Reset before reading, so a store with no record gives an empty table.
	count = 0;
	try
	{
		RecordStore rs = RecordStore.openRecordStore("re", true);
		if (rs.getNumRecords() > 0)
		{
			// Record 1 holds the whole table as save writes it: an int count, then a UTF name and
			// an int score per entry.
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
			count = dis.readInt();
			for (int i = 0; i < count; i++)
			{
				names[i] = dis.readUTF();
				scores[i] = dis.readInt();
			}
			dis.close();
		}
		rs.closeRecordStore();
	}
	catch (Exception e)
	{
		System.out.println("load records " + e);
	}
}

private final void save()
{
	try
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		dos.writeInt(count);
		for (int i = 0; i < count; i++)
		{
			dos.writeUTF(names[i]);
			dos.writeInt(scores[i]);
		}
		dos.close();
		byte[] data = baos.toByteArray();

		RecordStore rs = RecordStore.openRecordStore("re", true);
		// The first save adds the record; every later one overwrites record 1, the one init reads.
		if (rs.getNumRecords() == 0)
			rs.addRecord(data, 0, data.length);
		else
			rs.setRecord(1, data, 0, data.length);
		rs.closeRecordStore();
	}
	catch (Exception e)
	{
		System.out.println("save records " + e);
	}
}

/**
 * The place 0..4 that the score takes, below any equal score, or -1 when it takes none.
 */
public final int findInsertPosition(int score)
{
	// Strict > keeps an equal score below. With 50, 40, 30, 20, 10 a 30 gives 3 and a 10 gives -1;
	// below five entries even the lowest score gets count.
	for (int i = 0; i < count; i++)
		if (score > scores[i])
			return i;
	return count < SIZE ? count : -1;
}

public final int topScore()
{
	return count == 0 ? 0 : scores[0];
}

/**
 * Puts the entry in its place, moves the lower ones down and drops the sixth.
 */
public final void insertScore(String name, int score)
{
	// Set even when the score takes no place; save also runs either way.
	playerName = name;
	int pos = findInsertPosition(score);
	if (pos >= 0)
	{
		// When full, count stays 5 and the shift below writes over the last entry, which drops it.
		if (count < SIZE)
			count++;
		// Runs from the bottom up, so each slot is copied before it is overwritten.
		for (int i = count - 1; i > pos; i--)
		{
			names[i] = names[i - 1];
			scores[i] = scores[i - 1];
		}
		names[pos] = name;
		scores[pos] = score;
	}
	save();
}

public final void setMode(int m)
{
	mode = m;
	App.display.setCurrent(this);
	repaint();
}

/**
 * Sends the best record to the champions server in a thread of its own; show says whether the
 * answer is shown in mode 2 when it comes.
 */
public final void submitScore(boolean show)
{
	// Set before the thread starts, since run reads it there.
	showResult = show;
	new Thread(this).start();
}

public final void run()
{
	if (count == 0)
	{
		// With an empty table no request is made.
		sendResult = new String[] { "Нет рекорда", "для отправки" };
	}
	else
	{
		HttpConnection c = null;
		try
		{
			c = (HttpConnection) Connector.open(App.midlet.getAppProperty("Champions-URL"));
			c.setRequestMethod(HttpConnection.POST);
			c.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
			OutputStream out = c.openOutputStream();
			// Only the best entry goes, as the body "name\nscore".
			out.write((names[0] + "\n" + scores[0]).getBytes("UTF-8"));
			out.close();

			// Any answer but 200 ends in the failure lines through the catch below.
			if (c.getResponseCode() != HttpConnection.HTTP_OK)
				throw new Exception("HTTP " + c.getResponseCode());

			InputStream in = c.openInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			int b;
			while ((b = in.read()) != -1)
				answer.write(b);
			in.close();
			sendResult = new String[] { "Ваше место:", new String(answer.toByteArray(), "UTF-8").trim() };
		}
		catch (Exception e)
		{
			System.out.println("send record " + e);
			sendResult = new String[] { "Не удалось", "отправить рекорд" };
		}
		// Closed in its own try, so a failing close cannot change sendResult.
		try
		{
			if (c != null)
				c.close();
		}
		catch (Exception e)
		{
		}
	}
	// With show false the answer is only kept in sendResult and the screen stays as it is.
	if (showResult)
		setMode(2);
}

public final void paint(Graphics g)
{
	g.setClip(0, 0, 101, 80);
	GameCanvas.drawTitleBar(g, mode == 2 ? "Послать рекорд" : "Рекорды");
	g.setFont(App.font);
	g.setColor(0);
	if (mode == 2)
	{
		g.drawString(sendResult[0], 50, 30, Graphics.TOP | Graphics.HCENTER);
		g.drawString(sendResult[1], 50, 44, Graphics.TOP | Graphics.HCENTER);
	}
	else
	{
		for (int i = 0; i < SIZE; i++)
		{
			int y = 17 + i * 12;
			// All five places are numbered; names and scores are drawn only where an entry exists.
			g.drawString((i + 1) + ".", 1, y, Graphics.TOP | Graphics.LEFT);
			if (i < count)
			{
				g.drawString(names[i], 13, y, Graphics.TOP | Graphics.LEFT);
				g.drawString(Integer.toString(scores[i]), 99, y, Graphics.TOP | Graphics.RIGHT);
			}
		}
	}
	GameCanvas.drawCorner(g);
}

public final void keyPressed(int keyCode)
{
	App.midlet.onScreenClosed(this);
}
}
