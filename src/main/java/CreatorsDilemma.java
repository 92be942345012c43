import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * This is the Creator's Dilemma mobile game MIDlet.  It creates
 * the game canvas and forwards the application lifecycle to it.
 */
public class CreatorsDilemma extends MIDlet implements CommandListener 
{
	public CreatorsDilemma()
	{
		super();
	}

	private CGameCanvas gameCanvas = null;
	
	/**
	 * This method does nothing.
	 */
	public void commandAction(Command command, Displayable displayable) 
	{	
	}

	/**
	 * This method does nothing.
	 */
	public void destroyApp(boolean unconditional) 
	{	
	}	
	
	/**
	 * Pauses the game and shuts off the sounds so that the 
	 * game doesn't keep running in the background.
	 */
	public void pauseApp()
	{
		// Relies on startApp having already created gameCanvas.
		gameCanvas.sndStop (false);
		gameCanvas.pause = true;//Pause game
	}

	/**
	 * This function closes the application and cleans up 
	 * some memory.
	 */
	public void quit()
	{	
		try 
		{
			gameCanvas.release ();
			gameCanvas = null;
			// The system does not call destroyApp after notifyDestroyed, so it is called here
			// first.
			destroyApp (false);
			notifyDestroyed ();
		}
		catch (Exception e) 
		{
		}
	}
	
	/**
	 * Starts the application and creates a new CGameCanvas
	 * to use in the display.  If the game is already paused, when
	 * this is called, it does not restart.  Instead, it sets
	 * itself back on track so that it can be successfully continued.
	 */
	public void startApp() throws MIDletStateChangeException 
	{
		// Only the first launch finds no current screen, so the canvas is created once; later
		// calls resume after pauseApp and reuse it.
		if (Display.getDisplay(this).getCurrent() == null) 
		{
			gameCanvas = new CGameCanvas (this);
			Display.getDisplay(this).setCurrent(gameCanvas);					
		}
		else 
		{
			gameCanvas.pause = false;//Unpause game
        }
	}
}
