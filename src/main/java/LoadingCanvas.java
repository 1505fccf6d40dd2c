/*
 * Shows a splash image with a percentage bar while a background thread loads resources one step
 * per loop pass. The constructor loads the splash and starts the thread. run() loads ten images at
 * progress 0 to 9, builds the game canvas at 10, and sets up screens and sounds at 11. The next
 * pass sets state to 1. paint() reads progress to size the bar. Ten exceptions end loading with an
 * error form.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoadingCanvas extends Canvas implements Runnable
{
	/**
	 * 0 keeps run() looping; afterwards 1 opens the main menu and 2 destroys the app.
	 */
	public static int state;  //состояние зависает в цикле пока не state != 0
	public static boolean paused;//если true загрузка поставлена на паузу
	  
	public Image splash;
	public int progress;
	public final String[] imagePaths ={"/intro.png","/air.png","/airf.png","/ground.png","/groundf.png","/fall.png","/special.png","/board.png","/game.png","/bkg.png","/barrel.png"};

	public LoadingCanvas()
	{
		progress=0;
		try{   
			splash=Image.createImage(imagePaths[0]);   

		}
		catch(Exception e)
		{
		}
		new Thread(this).start();//стартуем новый поток
	}
	public final void paint(Graphics g)
	{		
		g.setColor(0xffffff);
		g.fillRect(0,0,101,80);//если нет заставки...
		g.setColor(0x000000); 
		if(splash != null)
		{
			g.setColor(0xffffff);
			g.fillRect(0,0,getWidth(),getHeight());//очистить всю
			g.drawImage(splash,getWidth()/2,0,Graphics.TOP | Graphics.HCENTER);//заставка
			if(progress<=11)
			{
				g.setFont(App.font);
				g.setColor(0x000000);
				g.drawRect(1,66,98,12);

				// Width scales 0..11 to 97 pixels, so progress 5 gives 44 pixels and 45 %.
				int p=97*progress/11;
				// Keeps the bar one pixel wide at progress 0.
				if(p<=0)p=1;
			   	String num=""+(100*progress/11)+" %";
				int x=101/2-(App.font.stringWidth(num))/2+3;
				g.setColor(0x0000ff);
				g.fillRect(2,67,p,11);
				g.setColor(0x000000);
				// второй проход рисует текст белым поверх заполненной части полосы
				for(int i=0;i<2;i++)
				{
					g.drawString(num,x,68,Graphics.LEFT | Graphics.TOP);
					if(i==0)
					{
						g.setColor(0x00FFFFFF);	
						// The clip covers only the filled width, so the white redraw shows just
						// over the blue part.
						g.setClip(1,68,p,12);
					}
				}
			}
		}
	}
	public final void keyPressed(int key) 
	{
	}
	public final void run()
	{	
		int n=0;
		int err=10;
		App.display.setCurrent(this);
		while(state==0)//главный цикл
		{
			try
			{
				if(App.midlet==null)return;
				if(paused){Thread.sleep(300);continue;}//пауза
				else if (progress<=11)
				{
					if(progress==10)
			          	App.gameScreen = new GameCanvas();
					else if (progress==11)
			        	{
						App.midlet.initScreens();      
					  	App.loadSounds();
			        	}
					else
					{
			           	// n advances only after a successful load, so a failed image is retried at
			           	// the same index.
			           	App.images[n] = Image.createImage(imagePaths[n+1]);//загрузка в массив из массива адресов
			           	n++;
					}

					repaint();//перерисовка индикатора
					Thread.yield();//уступаем процессор
				}
				else if (progress<12)
				{
					Thread.sleep(300);//пауза
			    	}
				else
					state=1;
				progress++;
			}
			catch(Exception e)
			{
		     	System.gc();
				System.out.println("Loader Exception "+progress+" "+e);
				// An exception skips progress++, so the same step runs again until err reaches
				// zero.
				err--;
				if(err==0)
				{
					Form f = new Form("Ошибка");
					f.append("Не удалось загрузить ресурс!");
					f.addCommand(App.exitCommand);
					f.setCommandListener(App.midlet);
					App.display.setCurrent(f);
			       	return;
				}
			}
		}
		if(state==1)App.display.setCurrent(App.mainMenu);
		else if(state==2)
		{		  
			App.midlet.destroyApp(false);    
		}
	}
}// class LoadingCanvas
