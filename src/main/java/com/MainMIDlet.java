/*
 * MIDlet entry point: the constructor creates the game view and makes it current on the display,
 * and each startApp call resumes the game.
 */
package com;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameView;

public class MainMIDlet extends MIDlet {

	public static MainMIDlet midlet;
	public GameView game;
	public static Display display;	
	public static String qqaddr;
	public static String[] url;

	public MainMIDlet() {
		game = new GameView();
		display = Display.getDisplay(this);
		
		display.setCurrent(game);
		// Static handle to this instance, set after the view is shown.
		midlet = MainMIDlet.this;
	}

	public final void destroyApp(boolean unconditional)
    {
        notifyDestroyed();
    }

    public final void pauseApp()
    {

    }

    public final void startApp()
    {
        GameView.resume();
        
    }

}
