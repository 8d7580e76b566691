/*
 * Builds all game screens and the score handler once at construction and starts on the race screen
 * in state 9. Every screen change goes through showScreen, which records the screen, adjusts the
 * race state and restarts the race thread. Static fields let other classes reach the screens, the
 * sound setting and the last online reply. destroyApp stops the race thread before notifying
 * destruction, and exitApp depends on the instance stored by the constructor.
 */
package BraroTia;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * Main midlet 
 *
 */
public class BraroTiaMidlet extends MIDlet {
    
	private static BraroTiaMidlet instance;

    static RaceScreen raceScreen;
    static InstructionsForm instructionsForm;
    static NameEntryForm nameForm;
    static MenuScreen menuScreen;
    private static Displayable currentDisplay;
    protected byte paused = 0;
    public static byte soundOn;
     
    /**
     * Field initializers run before the constructor body, so the sender's worker thread is already
     * running when the handler below is built.
     */
    private final ScoreSender scoreSender  = new ScoreSender(this);
    public static ScoreHandler scoreHandler;
    public static byte onlinePosition;
    
    //URLs for HTTP requests
    public static final String ADD_SCORE_URL= "http://scores.example/mobile/addScore.php";
    public static final String VIEW_SCORES_URL = "http://scores.example/mobile/viewScores.php";
    public static String lastResponse ; 
    public static String appVersion;    
    
    public BraroTiaMidlet() {
    	
    	System.gc();
    	
    	instance = this;
    	soundOn = 1;
       	raceScreen = new RaceScreen(this);
        instructionsForm = new InstructionsForm(this);
        nameForm = new NameEntryForm(this);
        menuScreen = new MenuScreen(this);
        MenuScreen.setMenu((byte)0);
        // Needs scoreSender, which the field initializer has already created.
        scoreHandler = new ScoreHandler(this,scoreSender);
        // Together with currentDisplay below, this makes the first startApp show the race screen
        // in state 9.
        RaceScreen.currentState = 9;
        currentDisplay= raceScreen;
    	System.gc();
    	// Read from the application descriptor; null if the property is not defined there.
    	appVersion = getAppProperty("MIDlet-Version");
    }

    public void startApp() {
        // Re-shows whatever screen showScreen last stored, so resuming after a pause returns to
        // the same screen.
        this.showScreen(currentDisplay);
        paused=0;

    }

    public void pauseApp() {
    	paused=1;
    }

    public void destroyApp(boolean dialogue) {
    	
    	raceScreen.stopThread();
    	instance.notifyDestroyed();
    	instance = null;
       	
    } 
    
    
    public void showScreen(Displayable screen) {
        currentDisplay = screen;
        if (raceScreen != null) {
            
        	// Showing the race screen while loadingPhase is nonzero forces state 1.
        	if (currentDisplay == raceScreen && RaceScreen.loadingPhase != 0) {
            	RaceScreen.currentState= 1;
            }
        	// Called for every screen, not only the race screen.
        	raceScreen.startThread();
        }
        Display.getDisplay(this).setCurrent(screen);
    }    
    public static void exitApp(){
    	
    	instance.destroyApp(true);
    }
}
