import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The authors screen from the options menu: the studio and the publisher named in App.aboutText.
 */
public final class CreditsCanvas extends Canvas
{
public final String[] lines = new String[] {
	"Разработка:",
	"Northwind",
	"Interactive",
	"Издатель:",
	"Bluefield Media"
};

public final void paint(Graphics g)
{
	g.setClip(0, 0, 101, 80);
	GameCanvas.drawTitleBar(g, "Авторы");
	g.setFont(App.font);
	g.setColor(0);
	// Rows start at y 17 and step 12, so the fifth is at 65; a sixth would start at 77, against
	// the 80-pixel clip.
	for (int i = 0; i < lines.length; i++)
		g.drawString(lines[i], 50, 17 + i * 12, Graphics.TOP | Graphics.HCENTER);
	GameCanvas.drawCorner(g);
}

public final void keyPressed(int keyCode)
{
	App.midlet.onScreenClosed(this);
}
}
