/*
 * Draws the game's menus, pit stop, standings and race-background screens, and turns menu key
 * presses into menu changes, RaceScreen state changes and race starts. Nearly all state is static
 * and shared with RaceScreen: setMenu picks the item list and where it sits on screen, and both
 * drawMenu and handleKey then read menuType and selectedItem. The pit and race drawing methods
 * move their animation counters forward each time they draw, so drawing and animating happen in
 * the same call. The constructor copies the screen size and font height from RaceScreen, so those
 * must be set first. The DirectGraphics handle is fetched lazily by drawPitScene or drawRaceScene
 * and must exist before the mirrored crew or polygon helpers run, and parseScores must fill the
 * online arrays before drawOnlineStandings shows them.
 */
package BraroTia;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen
{
	/**
	 * Used only by instance methods to switch the visible Displayable through showScreen.
	 */
	BraroTiaMidlet midlet;

	static final String[] pitstopMessages =
	{
	    "Tyre Quality Low", "Fuel Low", "Half way point"
	  , "Driver overtakes!", "Driver loses ground", "Prepare for Pitstop"
	  , "Pitstop Time", "Good Pitstop!", "Too Long!"
	  , "Excellent Time!"
	};

	/**
	 * Index into menuItems of the highlighted row; setMenu resets it to 0 on every valid menu
	 * change.
	 */
	static byte selectedItem;
	/**
	 * Which menu drawMenu and handleKey act on, from 0 to 4; setMenu only stores values below 5.
	 */
	static byte menuType;
	/**
	 * One entry per menuType, matching the highest row index of the lists built in setMenu: 4 for
	 * the five-item main menu, 2 for the three-item menus 1 and 3, 1 for the two-item online menu,
	 * and 0 for menu 2, which has no list.
	 */
	static byte[] lastMenuItem = new byte[]
	{
	  4,2,0,2,1
	};

	/**
	 * drawMenu sets this to 10 on every call.
	 */
	static int scrollOffset;
	/**
	 * Running y cursor for stacked text. drawMenuItems starts it at menuTop and adds rowHeight per
	 * row, and the race menu restarts it from centerY.
	 */
	static int drawY;
	static final int anchorTopLeft = Graphics.TOP | Graphics.LEFT;
	/**
	 * Loaded when the class is initialised. Every full-screen page here draws it at y 22, below
	 * the 22-pixel header strip.
	 */
	static final Image menuBackground = RaceScreen.loadImage("S60_small menu_03_p.png");

	/**
	 * loopIndex, rowY, rowIndex, statIndex and skillIndex are shared scratch variables. A method
	 * that loops on one of them must not call another method that reuses the same one.
	 * drawRaceScene loops on rowY because its stripe helpers overwrite loopIndex, and drawPitScene
	 * loops on loopIndex because drawPitCrewMember only reads it.
	 */
	static int loopIndex = 0;
	static int rowY = 0;
	static int rowIndex;
	static int statIndex;
	static int skillIndex;
	static byte pendingAction = 0;

	static byte pausedFlag = 0;
	/**
	 * Set to 1 when Online Season is chosen. setMenu clears it whenever the main menu is shown, so
	 * returning to the main menu always leaves online mode.
	 */
	static byte onlineFlag = 0;

	/**
	 * Copies geometry from RaceScreen rather than measuring the canvas, so RaceScreen.screenWidth,
	 * screenHeight and smallFont must already be set. The centre is a right shift, so a
	 * 176-pixel-wide screen gives centerX 88.
	 */
	MenuScreen(BraroTiaMidlet midlet)
	{
		this.midlet = midlet;
		centerX = RaceScreen.screenWidth >> 1;
		centerY = RaceScreen.screenHeight >> 1;
		screenWidth = RaceScreen.screenWidth;
		screenHeight = RaceScreen.screenHeight;
		fontHeight = (short) RaceScreen.smallFont.getHeight();
		mode = 0;
		// Builds the main-menu list and its menuTop, which need centerY computed just above.
		setMenu((byte) 0);
		loopIndex = 0;

		while (++loopIndex < 4)
			tyreWarnings[0] = 0;
	}

	/**
	 * Null for the race menu (type 2), which draws its own text rows instead of a selectable list.
	 */
	static String[] menuItems;
	/**
	 * Row pitch used to stack menu text. The highlight bar in drawMenu uses a literal 15, so the
	 * two must change together.
	 */
	static byte rowHeight = 15;
	/**
	 * Y of the first menu row, worked out by setMenu so the list is centred around centerY.
	 */
	static int menuTop = 0;

	// Screen geometry
	static int centerX;
	static int centerY;
	static int screenWidth;
	static int screenHeight;
	static short fontHeight;
	/**
	 * Row positions of the main menu list; handleKey switches on the same values written as
	 * literals.
	 */
	static final byte MAIN_START = 0;
	static final byte MAIN_INSTRUCTIONS = 1;
	static final byte MAIN_OPTIONS = 2;
	static final byte MAIN_SCORES = 3;
	static final byte MAIN_ABOUT = 4;
	static final String SELECT_LABEL = "Select";
	static byte mode;
	static int selectedTrack = -1;
	static int selectedDriver = -1;
	static int selectedTeam = -1;
	static int selectedRace = -1;
	static byte raceStage = 0;
	static byte teamCreated;
	/**
	 * 0 until Start Game is first chosen. After that Start Game goes to the new-game menu instead
	 * of the name form.
	 */
	static final TrackInfo[] tracks = new TrackInfo[17];
	/**
	 * initTracks fills all 17 slots.
	 */
	static TrackInfo nextTrack = null;
	/**
	 * Record store names and keys. Continue Season loads SEASON_RECORD_NAME into cars[0], and both
	 * sound options save under SOUND_ON_KEY.
	 */
	static final String TEAM_RECORD_NAME = "BraroTia_TeamRS";
	static final String SEASON_RECORD_NAME = "BraroTia_SeasonRS";
	static final String ONLINE_TEAM_KEY = "F1P_OnTeamRS";
	static final String PHONE_NUM_KEY = "F1P_PhoneNum";
	static final String SOUND_ON_KEY = "F1P_SoundOn";
	static final String PITSTOP_LABEL = "P";
	static final String TEAM_LABEL = "Team";
	static final String SEPARATOR_MARK = "#S";
	static final String LAPS_LABEL = "Laps";
	static final String LAP_TIME_LABEL = "LapTime";
	static final String DRIVER_MENTALITY_LABEL = "Driver Mentality :";
	static final String[] MENTALITY_NAMES = { "Cautious", "Neutral", "Aggressive" };
	static final String[] SEASON_HEADERS = { "Season Standings", "Points", "Races Completed" };
	static final String EXTRA_LAPS_LABEL = "+ laps";
	static final String CONTINUE_BUTTON = "Continue";
	static final String CREATED_LABEL = "Created";
	static final String LOADED_LABEL = "Loaded";
	static final String SAVED_LABEL = "Saved";
	static final String SPACE = " ";
	static final String QUALIFICATION_OVER_TEXT = "Qualification Over";
	static final String GRID_POS_TEXT = "Your Grid Pos:";
	static final String RACE_OVER_TEXT = "Race Over";
	static final String YOU_WON_TEXT = "You Won";
	static final String YOUR_POS_TEXT = "Your Pos:";
	static final String TRACK_TEXT = "Track ";
	static final String LENGTH_TEXT = "Length: ";
	static final String LAP_LENGTH_TEXT = "Lap Length: ";
	static final String TOTAL_LAPS_TEXT = "Total Laps: ";
	static final String AVG_KPH_TEXT = "AvgLap KPH: ";
	static final String AVG_LAP_TIME_TEXT = "AvgLap Time: ";
	static final String KM_UNIT = " km";
	static final String SECONDS_UNIT = " s";
	static final String PAUSED_TEXT = "[Game Paused]";
	static final String QUIT_PROMPT_LINE1 = "Are you sure you";
	static final String QUIT_PROMPT_LINE2 = "want to quit to Main Menu?";
	static final String YES_LABEL = "Yes";
	static final String NO_LABEL = "No";
	static final String ENTER_PHONE_TEXT = "Enter your phone number";
	static final String ENTER_NAME_PROMPT = "Please enter your name";
	static final String PHONE_INPUT_TITLE = "Phone Number Input";
	static final String ENTER_NAME_TITLE = "Enter Name";
	static final String MAIN_MENU_LABEL = "Main Menu";
	static final String NEW_SEASON_LABEL = "New Season";
	static final String ONLINE_SEASON_LABEL = "Online Season";
	static final String CONTINUE_SEASON_LABEL = "Continue Season";
	static final String LOAD_SEASON_LABEL = "Load Season";
	static final String SEASON_STANDINGS_LABEL = "Season Standings";
	static final String ONLINE_STANDINGS_LABEL = "Online Standings";
	static final String INSTRUCTIONS_LABEL = "Instructions";
	static final String SOUND_OPTIONS_LABEL = "Sounds Options";
	static final String HIGH_SCORES_LABEL = "High Scores";
	static final String EXIT_LABEL = "Exit";
	static final String BACK_LABEL = "Back";
	static final String SEASON_LABEL = "Season";
	static final String CONTINUE_OPTION = "Continue";
	static final String LOAD_TEAM_LABEL = "Load team";
	static final String SAVE_TEAM_LABEL = "Save team";
	static final String NEW_TEAM_LABEL = "New Team";
	static final String SEASON_STANDINGS_OPTION = "Season Standings";
	static final String NEXT_RACE_LABEL = "Next Race";
	static final String PLAYED_RACE_TEXT = "Played this weeks race";
	static final String SAVE_SEASON_LABEL = "Save Season";
	static final String CONTINUE_GAME_LABEL = "Continue Game";
	static final String SOUND_ON_LABEL = "Sounds On";
	static final String SOUND_OFF_LABEL = "Sounds Off";
	static final String BACK_OPTION = "Back";
	static final String QUIT_LABEL = "Quit";

	/**
	 * Each instruction sentence after the first begins with " ~", which marks where one item ends
	 * and the next starts.
	 */
	static StringBuffer instructionsText = new StringBuffer("To begin, enter your name & choose your driver\u2019s racing mentality:"
	    + " ~Aggressive drives the fastest but uses the most fuel/tyres."
	    + " ~Cautious is slower & causes less wear."
	    + " ~Neutral is a balance of both."
	    + " ~Next set your drivers skill levels, using the UP(2),DOWN(8) and LEFT(4),RIGHT (6) keys."
	    + " ~During the race, keep an eye on your race stats, position & tactics using the LEFT and RIGHT soft keys."
	    + " ~In the pitstop, decide what needs to be done - flashing red items have to be changed, other items depend on your time."
	    + " ~Press the keys displayed as quickly as possible (eg * for fuel, 334 for a tyre)."
	    + " ~Quick pitstops will result in a better position."
	    + " ~When a race is over, the game to-date will be saved. To quit during a race, press '*' ");
	static final Image pitCarImage = RaceScreen.loadImage("S60_pitCar_noWheels_01_p.png");
	static final Image pitCrewStopGoImage = RaceScreen.loadImage("pit_crew_stopgo.png");
	static final Image pitCrewLeftImage = RaceScreen.loadImage("pit_crew_left.png");
	static final Image wheelLeftImage = RaceScreen.loadImage("wheel_left.png");
	static final Image pitMonitorImage = RaceScreen.loadImage("Main-_PitMonitor_1_p.png");
	static final Image pitCrewFuelImage = RaceScreen.loadImage("pit_crew_fuel_p.png");
	/**
	 * One timer per crew member. 0 means idle; any value above 0 is moved on by one in each
	 * drawPitScene frame until drawPitCrewMember sets it back to 0 after tick 22.
	 */
	static byte[] pitStopTimers = { 0, 0, 0, 0 };
	/**
	 * Indexed by crew: 0 and 1 stand on the left (x 56) at the top and bottom (y 51 and 157), and
	 * 2 and 3 stand on the right (x 152). pitCrewX is the live position, and each crew snaps back
	 * to its pitCrewHomeX value when its animation ends.
	 */
	static int[] pitCrewHomeX = { 56, 56, 152, 152 };
	static int[] pitCrewX = { 56, 56, 152, 152 };
	static int[] pitCrewY = { 51, 157, 51, 157 };
	/**
	 * Wheel positions for the same four crews. A full stop moves a wheel back 15 pixels and
	 * forward 15 pixels, so each wheel ends where it began.
	 */
	static int[] wheelX = { 87, 87, 138, 138 };
	static int[] wheelY = { 53, 159, 53, 159 };
	/**
	 * drawTimer shows the milliseconds since this timestamp, so it must be set when the timed part
	 * begins.
	 */
	static long startTime;
	static StringBuffer elapsedTimeText = new StringBuffer();
	static final String FUEL_LABEL = "Fuel";
	static final String LITRES_LABEL = "(litres):";
	static final String PREDICTED_LABEL = "Predicted";
	static final String TYRE_WEAR_LABEL = "Tyre Wear:";
	static final String FRONT_REAR_LABEL = "Front:Rear";
	static final String MAX_LAPS_LABEL = "Max Laps";
	static final String ON_CURR_FUEL_LABEL = "on currFuel:";

	static final String GRID_POSITION_TITLE = "Grid Position";
	static final String START_RACE_LABEL = "Start Race";

	public static int goingOnlineX;
	public static byte onlineErrorFlag = 0;
	public static byte onlineState = -2;
	public static final String ONLINE_SEASON_TITLE = "Online Season";
	public static final String RETRY_LABEL = "Retry";

	/**
	 * Filled together by parseScores, one entry per online result. scoreTexts holds each time
	 * formatted by RaceScreen.formatLapTime for display.
	 */
	static int[] scorePoints;
	static String[] teamNames;
	static StringBuffer[] scoreTexts;
	static byte numScores;

	/**
	 * Holds the label text; any time is appended elsewhere, and drawOnlineResult prints the whole
	 * buffer.
	 */
	static StringBuffer totalRaceTimeText = new StringBuffer("Total Race Time: ");
	static final String AVG_TOTAL_RACE_TIME_LABEL = "Avg Total Race Time";
	static StringBuffer avgTotalRaceTimeText = new StringBuffer();

	/**
	 * Switches to menu type 0 to 4 and rebuilds its list. Any other type prints an error and
	 * leaves menuType and selectedItem unchanged, but menuItems is still cleared and menuTop
	 * recomputed.
	 */
	public static void setMenu(byte type)
	{
		if (type == (byte) 0)
			onlineFlag = 0;

		if (type < 5)
		{
			menuType = type;
			selectedItem = 0;
		}
		else
			System.out.print("\nError: Menu not set, out of range\n");

		// The old list is dropped and collection is requested before the new array is built, so
		// the old strings can be reclaimed first.
		menuItems = null;
		System.gc();

		switch (type)
		{
		case 0: // Main Menu
			menuItems = new String[] { "Start Game", "Instructions", "Game Options", "High Scores", "About" };
			break;

		case 1: // New Game Menu
			menuItems = new String[] { "New Season", "Continue Existing Season", "Online Season" };
			break;

		case 3: // Options Menu
			menuItems = new String[] { "Change Team Name", "Sound On", "Sound Off" };
			break;

		case 4: // Online menu
			menuItems = new String[] { "Race", "Online Standings" };
			break;
		}

		// With no list (menu 2 or an out-of-range type), menuTop is just the centre line.
		if (menuItems == null)
		{
			menuTop = centerY;
		}
		else
		{
			// Evaluated left to right with integer division. If centerY is 100, five rows give 5 *
			// 15 / 2 = 37, so menuTop is 63 and the list spans about 63 to 138.
			menuTop = centerY - (menuItems.length * rowHeight / 2);
		}
	}

	/**
	 * Draws the first size items centred, one rowHeight apart from menuTop; size -1 means the
	 * whole list. The rows line up with the highlight bar only because both start at menuTop and
	 * step by 15.
	 */
	private void drawMenuItems(Graphics g, byte size)
	{
		drawY = menuTop;
		byte s = size;

		if (s == -1)
		{
			s = (byte) menuItems.length;
		}

		g.setColor(RaceScreen.whiteColor[0], RaceScreen.whiteColor[1], RaceScreen.whiteColor[2]);

		for (int i = 0; i < s; i++)
		{

			g.drawString(menuItems[i], centerX, drawY, Graphics.HCENTER | Graphics.TOP);
			drawY += rowHeight;
		}
	}

	public static void drawAbout(Graphics g)
	{
		RaceScreen.clearScreen(g);
		g.drawImage(menuBackground, 0, 22, anchorTopLeft);
		g.setColor(0xffffff);
		// Both lines sit three and two rowHeights above the centre line, above the highlight area
		// used by the menus.
		g.drawString("Pitstop v" + BraroTiaMidlet.appVersion, centerX, centerY - rowHeight * 3, Graphics.HCENTER | Graphics.TOP);
		g.drawString("Copyright Example Games 2004", centerX, centerY - rowHeight * 2, Graphics.HCENTER | Graphics.TOP);
		drawSoftKeys(g, null, "Back");
	}

	/**
	 * Repaints the whole current menu: background, highlight bar, then title, rows and soft keys
	 * for menuType. The bar is filled before the text so the selected row's text sits on top of
	 * it.
	 */
	public void drawMenu(Graphics g)
	{
		System.gc();
		scrollOffset = 10;
		drawY = 22;
		RaceScreen.clearScreen(g);
		g.drawImage(menuBackground, 0, 22, anchorTopLeft);

		if (menuItems != null)
		{
			g.setColor(140, 10, 10);
			// The bar starts 2 pixels above the row and is 15 high. For selectedItem 2 and menuTop
			// 63 it covers y 91 to 105, behind a row drawn at 93.
			g.fillRect(15, menuTop + selectedItem * 15 - 2, 146, 15);
		}

		g.setColor(RaceScreen.whiteColor[0], RaceScreen.whiteColor[1], RaceScreen.whiteColor[2]);

		switch (menuType)
		{
		case 0: // Main menu
			// Draw Menu title
			drawHeader(g, "Main Menu");
			// Draw menu items
			drawMenuItems(g, (byte) -1);
			// Draw softkeys
			drawSoftKeys(g, SELECT_LABEL, "Exit");
			break;

		case 1: // New game menu
			// Draw menu title
			drawHeader(g, RaceScreen.cars[0].name);
			// Draw menu items
			drawMenuItems(g, (byte) -1);
			// Draw softkeys
			drawSoftKeys(g, SELECT_LABEL, MAIN_MENU_LABEL);
			break;

		case 2: // Racers menu
			// Draw menu title
			drawHeader(g, "Race Menu");
			// The race menu has no list, so its status lines are stacked from two rows above the
			// centre line.
			drawY = centerY - (rowHeight * 2);
			// Draw Team name
			g.drawString("Team: " + RaceScreen.cars[0].name, centerX, drawY, Graphics.HCENTER | Graphics.TOP);
			drawY += rowHeight;
			// Draw races completed
			g.drawString("Races Completed: " + RaceScreen.raceIndex + "/" + RaceScreen.totalRaces, centerX, drawY,
			    Graphics.HCENTER | Graphics.TOP);
			drawY += rowHeight;
			g.drawString("Points: " + RaceScreen.cars[0].seasonPoints, centerX, drawY, Graphics.HCENTER | Graphics.TOP);
			drawY += rowHeight + 5;

			// Draw next track
			if (RaceScreen.seasonActive == 1)
			{
				// Only an active season shows the next track and a Start Race label. Otherwise the
				// left soft key is left blank.
				g.drawString("Next Track: ", centerX, drawY, Graphics.HCENTER | Graphics.TOP);
				drawY += rowHeight;
				g.drawString(RaceScreen.currentTrack.trackName, centerX, drawY, Graphics.HCENTER | Graphics.TOP);
				drawSoftKeys(g, "Start Race", MAIN_MENU_LABEL);
			}
			else
			{
				g.drawString("Season Finished", centerX, drawY, Graphics.HCENTER | Graphics.TOP);
				drawSoftKeys(g, null, MAIN_MENU_LABEL);
			}
			break;

		case 3: // Options menu
			// Draw menu title
			drawHeader(g, "Options Menu");
			// Draw menu items
			drawMenuItems(g, (byte) -1);

			// soundOn is 0 for off, and any other value shows as on.
			if (BraroTiaMidlet.soundOn == 0)
				g.drawString("[Sound is Off]", centerX, screenHeight - rowHeight - 10, Graphics.HCENTER | Graphics.TOP);
			else
				g.drawString("[Sound is On]", centerX, screenHeight - rowHeight - 10, Graphics.HCENTER | Graphics.TOP);
			// Draw softkeys
			drawSoftKeys(g, SELECT_LABEL, EXIT_LABEL);
			break;

		case 4: // Online Menu
			// Draw menu title
			drawHeader(g, "Online Race Menu");
			// Draw menu items
			drawMenuItems(g, (byte) -1);
			drawSoftKeys(g, SELECT_LABEL, MAIN_MENU_LABEL);
			break;
		}
	}

	public static void drawHeader(Graphics g, String text)
	{
		g.setColor(RaceScreen.whiteColor[0], RaceScreen.whiteColor[1], RaceScreen.whiteColor[2]);
		g.drawString(text, centerX, 6, Graphics.HCENTER | Graphics.TOP);
	}

	/**
	 * Labels sit at the bottom-left and bottom-right corners, 3 pixels below screenHeight -
	 * fontHeight. A null label skips that corner. The colour is set back to white afterwards, so
	 * callers can keep drawing in white.
	 */
	public static void drawSoftKeys(Graphics g, String leftSK, String rightSK)
	{
		g.setColor(0xffff00);

		if (leftSK != null)
			g.drawString(leftSK, 2, screenHeight - fontHeight + 3, Graphics.LEFT | Graphics.TOP);

		if (rightSK != null)
			g.drawString(rightSK, screenWidth - 2, screenHeight - fontHeight + 3, Graphics.RIGHT | Graphics.TOP);

		g.setColor(0xffffff);
	}

	/**
	 * Key 1 takes the action named on the right soft key: Exit on the main menu, and return to the
	 * main menu elsewhere. Any other key value acts on selectedItem. Each case returns or breaks,
	 * so one press changes at most one menu or state.
	 */
	public void handleKey(byte key)
	{
		switch (menuType)
		{
		case 0: // Main menu
			if (key == 1)
			{
				// Exit ends the application through RaceScreen instead of changing menus.
				BraroTiaMidlet.raceScreen.shutdown();
				return;
			}

			switch (selectedItem)
			{
			case 0: // Start Game option
				// The first Start Game sends the player to name entry. teamCreated then routes
				// later presses to the season choice.
				if (teamCreated == 0)
				{
					startNewGame();
					teamCreated = 1;
				}
				else
					setMenu((byte) 1);

				break;

			case 1: // Instructions option
				midlet.showScreen(BraroTiaMidlet.instructionsForm);
				break;

			case 2: // Options option
				setMenu((byte) 3);
				break;

			case 3: // Scores option
				// Standings are listed from the top, so the scroll index is reset and the order
				// rebuilt before the screen state changes.
				RaceScreen.menuIndex = 0;
				RaceScreen.computeRaceOrder();
				RaceScreen.currentState = 8;
				break;

			case 4: // About option
				RaceScreen.currentState = 30;
				break;
			}

			break;

		case 1: // New game menu
			if (key == 1)
			{
				setMenu((byte) 0);
				return;
			}

			switch (selectedItem)
			{
			case 0: // New Season option
				RaceScreen.seasonActive = 1;
				RaceScreen.updateScreenState();
				setMenu((byte) 2);
				break;

			case 1: // Continue season option
				// A return of 0 means nothing was loaded. The menu stays put, and the season is
				// neither marked active nor entered.
				if (RecordStoreManager.loadRecordStore(SEASON_RECORD_NAME, RaceScreen.cars[0]) == 0)
				{
					System.out.print("season not loaded!\n");
				}
				else
				{
					RaceScreen.seasonActive = 1;
					setMenu((byte) 2);
				}
				break;

			case 2: // Online season option
				// Online play starts straight into the online menu without loading or resetting a
				// season.
				onlineFlag = 1;
				RaceScreen.seasonActive = 1;
				setMenu((byte) 4);
				break;
			}

			break;

		case 2: // Racers menu
			if (key == 1)
			{
				setMenu((byte) 0);
				return;
			}

			switch (selectedItem)
			{
			case 0: // Start race option
				// Once every race in the season has been run, Start Race does nothing.
				if (RaceScreen.raceIndex == RaceScreen.totalRaces)
					break;

				// The state is set before startRace runs, so startRace sees the race state already
				// in place.
				RaceScreen.currentState = 7;
				BraroTiaMidlet.raceScreen.startRace((byte) 1);
				BraroTiaMidlet.raceScreen.resetPitFlags();
				break;
			}

			break;

		case 3: // Options menu
			if (key == 1)
			{
				setMenu((byte) 0);
				return;
			}

			switch (selectedItem)
			{
			case 0: // Change team name
				// The form is filled with the stored name before it is shown, so the player edits
				// the current name.
				BraroTiaMidlet.nameForm.loadName();
				RaceScreen.currentState = 12;
				midlet.showScreen(BraroTiaMidlet.nameForm);
				break;

			case 1: // Sound on
				BraroTiaMidlet.soundOn = 1;
				// The choice is saved at once and the main menu shown again. Both options write
				// the same key, with soundOn already changed.
				RecordStoreManager.saveRecordStore(SOUND_ON_KEY, null);
				setMenu((byte) 0);
				break;

			case 2: // Sound off
				BraroTiaMidlet.soundOn = 0;
				RecordStoreManager.saveRecordStore(SOUND_ON_KEY, null);
				setMenu((byte) 0);
				break;
			}

			break;

		case 4: // Online menu
			if (key == 1) // If we want to go to main menu
			{
				setMenu((byte) 0);
				return;
			}

			switch (selectedItem)
			{
			case 0: // Race
				// Online races always use the separate nextTrack from initTracks, not a track
				// chosen from the season.
				RaceScreen.currentTrack = nextTrack;

				BraroTiaMidlet.raceScreen.startRace((byte) 1);
				BraroTiaMidlet.raceScreen.resetPitFlags();
				RaceScreen.currentState = 7;
				break;

			case 1: // Standings
				// Asks the score handler for the standings; the response is later split by
				// parseScores.
				BraroTiaMidlet.scoreHandler.startRequest((byte) 2);
				break;
			}
			break;
		}
	}

	/**
	 * Clears enteredName and the name field so the form starts empty, and gives 50
	 * skill points.
	 * currentState is 12 while showScreen is called and ends at 4.
	 */
	public void startNewGame()
	{
		BraroTiaMidlet.nameForm.enteredName = "";
		BraroTiaMidlet.nameForm.nameField.setString("");
		RaceScreen.cars[0].resetSkills();
		RaceScreen.skillPoints = 50;
		RaceScreen.currentState = 12;
		midlet.showScreen(BraroTiaMidlet.nameForm);
		RaceScreen.currentState = 4;
	}

	/**
	 * Fills all 17 season tracks plus the separate online track. It must run before any screen
	 * reads tracks or nextTrack, because until then every slot is null.
	 */
	public static void initTracks()
	{
		tracks[0] = new TrackInfo("Albert Park", (byte) 1, (byte) 58, 5303, 227500, 85230, (byte) 10, (byte) 40, (byte) 50);
		tracks[1] = new TrackInfo("Sepang International", (byte) 2, (byte) 56, 5543, 211782, 95312, (byte) 15, (byte) 35, (byte) 50);
		tracks[2] = new TrackInfo("Bahrain International", (byte) 3, (byte) 57, 5417, 216074, 91252, (byte) 25, (byte) 25, (byte) 50);
		tracks[3] = new TrackInfo("Enzo e Dino Ferrari", (byte) 4, (byte) 62, 4933, 219800, 81011, (byte) 25, (byte) 25, (byte) 50);
		tracks[4] = new TrackInfo("Circuit de Catalunya", (byte) 5, (byte) 67, 4627, 236980, 94012, (byte) 10, (byte) 40, (byte) 50);
		tracks[5] = new TrackInfo("Circuit de Monaco", (byte) 6, (byte) 78, 3340, 160250, 74900, (byte) 30, (byte) 20, (byte) 50);
		tracks[6] = new TrackInfo("N\u00fcrburgring", (byte) 7, (byte) 60, 5148, 204144, 91468, (byte) 30, (byte) 30, (byte) 50);
		tracks[7] = new TrackInfo("Gilles Villeneuve Circuit", (byte) 8, (byte) 70, 4361, 210346, 74622, (byte) 15, (byte) 35, (byte) 50);
		tracks[8] = new TrackInfo("Indianapolis Motor Speedway", (byte) 9, (byte) 73, 4192, 212366, 71399, (byte) 25, (byte) 25, (byte) 50);
		tracks[9] = new TrackInfo("Nevers Magny Cours", (byte) 10, (byte) 70, 4411, 240000, 75512, (byte) 15, (byte) 35, (byte) 50);
		tracks[10] = new TrackInfo("Silverstone Circuit", (byte) 11, (byte) 60, 5141, 240000, 82236, (byte) 25, (byte) 25, (byte) 50);
		tracks[11] = new TrackInfo("Hockenheimring", (byte) 12, (byte) 67, 4574, 240000, 74917, (byte) 25, (byte) 25, (byte) 50);
		tracks[12] = new TrackInfo("Hungaroring", (byte) 13, (byte) 44, 4381, 260000, 82095, (byte) 30, (byte) 20, (byte) 50);
		tracks[13] = new TrackInfo("Spa Francorchamps", (byte) 14, (byte) 70, 6973, 240000, 103726, (byte) 30, (byte) 30, (byte) 50);
		tracks[14] = new TrackInfo("Nazionale di Monza", (byte) 15, (byte) 53, 5793, 250485, 83132, (byte) 25, (byte) 25, (byte) 50);
		tracks[15] = new TrackInfo("Shanghai International", (byte) 16, (byte) 56, 5451, 240000, 82095, (byte) 30, (byte) 20, (byte) 50);
		tracks[16] = new TrackInfo("Suzuka International", (byte) 17, (byte) 53, 5807, 220805, 95308, (byte) 30, (byte) 30, (byte) 50);
		nextTrack = new TrackInfo("Autodromo Carlos Pace", (byte) 1, (byte) 71, 4309, 169101, 83052, (byte) 20, (byte) 30, (byte) 50);
	}

	/**
	 * Draws the quit confirmation over the menu background. Yes and No sit at fixed pixel
	 * positions above the soft keys.
	 */
	public static void drawPausedScreen(Graphics g)
	{
		RaceScreen.clearScreen(g);
		g.drawImage(menuBackground, 0, 22, anchorTopLeft);
		g.setColor(RaceScreen.whiteColor[0], RaceScreen.whiteColor[1], RaceScreen.whiteColor[2]);
		g.drawString(PAUSED_TEXT, centerX, 7, Graphics.HCENTER | Graphics.TOP);
		g.drawString(QUIT_PROMPT_LINE1, centerX, 50, Graphics.HCENTER | Graphics.TOP);
		g.drawString(QUIT_PROMPT_LINE2, centerX, 70, Graphics.HCENTER | Graphics.TOP);
		RaceScreen.drawBottomBar(g);
		// The colour is set again after drawBottomBar, so the Yes and No labels are white whatever
		// colour that call leaves.
		g.setColor(RaceScreen.whiteColor[0], RaceScreen.whiteColor[1], RaceScreen.whiteColor[2]);
		g.drawString(YES_LABEL, 5, 197, anchorTopLeft);
		g.drawString(NO_LABEL, 158, 197, anchorTopLeft);
	}

	/**
	 * Creates all 18 cars with fixed settings and gives every car the same mentality argument. The
	 * player's slot is the only one with a first argument of 1. cars must hold exactly 18 slots:
	 * fewer throws at the fixed indexes, and more leaves null slots that the position loop would
	 * dereference. Several third arguments come from RaceScreen.randomInt, so they can change
	 * between seasons.
	 */
	public static void initDrivers(Team[] cars, byte mentality)
	{
		// player 1 red car
		cars[0] = new Team((byte) 1, "Player", (byte) 5, mentality, 255, 0, 0, 255, 255, 255);
		cars[1] = new Team((byte) 0, "Carmack", (byte) 5, mentality, 255, 0, 0, 255, 0, 0);
		cars[2] = new Team((byte) 0, "O'Malley", (byte) 4, mentality, 0, 0, 0, 255, 255, 255);
		cars[3] = new Team((byte) 0, "Kelly", (byte) 4, mentality, 0, 255, 0, 100, 255, 100);
		cars[4] = new Team((byte) 0, "Reid", (byte) 1, mentality, 0, 255, 0, 100, 255, 100);
		cars[5] = new Team((byte) 0, "Commodore", (byte) 4, mentality, 0, 255, 0, 100, 255, 100);
		cars[6] = new Team((byte) 0, "Sinclair", (byte) 1, mentality, 0, 255, 0, 100, 255, 100);
		cars[7] = new Team((byte) 0, "Spectrum", (byte) RaceScreen.randomInt(5), mentality, 0, 255, 0, 100, 255, 100);
		cars[8] = new Team((byte) 0, "Okasaki", (byte) RaceScreen.randomInt(4), mentality, 0, 255, 0, 100, 255, 100);
		cars[9] = new Team((byte) 0, "Staten", (byte) RaceScreen.randomInt(4), mentality, 0, 255, 0, 100, 255, 100);
		cars[10] = new Team((byte) 0, "McInnes", (byte) 1, mentality, 0, 255, 0, 100, 255, 100);
		cars[11] = new Team((byte) 0, "Lynch", (byte) RaceScreen.randomInt(5), mentality, 0, 255, 0, 100, 255, 100);
		cars[12] = new Team((byte) 0, "O'Riordan", (byte) RaceScreen.randomInt(5), mentality, 0, 255, 0, 100, 255, 100);
		cars[13] = new Team((byte) 0, "Salvatori", (byte) RaceScreen.randomInt(4), mentality, 0, 255, 0, 100, 255, 100);
		cars[14] = new Team((byte) 0, "Hylland", (byte) 1, mentality, 0, 255, 0, 100, 255, 100);
		cars[15] = new Team((byte) 0, "Sieben", (byte) RaceScreen.randomInt(4), mentality, 0, 255, 0, 100, 255, 100);
		cars[16] = new Team((byte) 0, "Velasquez", (byte) 1, mentality, 0, 255, 0, 100, 255, 100);
		cars[17] = new Team((byte) 0, "Polak ", (byte) RaceScreen.randomInt(4), mentality, 0, 255, 0, 100, 255, 100);

		// position is set to 1..18 in slot order. drawQualifyingResult shows cars[0].position as
		// the grid position.
		for (byte k = 0; k < cars.length; k++)
		{
			cars[k].position = (byte) (k + 1);
		}

		// After construction, setStrategy gives each slot its own value from 0 to 2, the same
		// range changeDriverMentality cycles through for the player.
		cars[0].setStrategy((byte) 2);
		cars[1].setStrategy((byte) 1);
		cars[2].setStrategy((byte) 0);
		cars[3].setStrategy((byte) 0);
		cars[4].setStrategy((byte) 1);
		cars[5].setStrategy((byte) 1);
		cars[6].setStrategy((byte) 2);
		cars[7].setStrategy((byte) 1);
		cars[8].setStrategy((byte) 0);
		cars[9].setStrategy((byte) 0);
		cars[10].setStrategy((byte) 2);
		cars[11].setStrategy((byte) 1);
		cars[12].setStrategy((byte) 2);
		cars[13].setStrategy((byte) 1);
		cars[14].setStrategy((byte) 2);
		cars[15].setStrategy((byte) 1);
		cars[16].setStrategy((byte) 2);
		cars[17].setStrategy((byte) 1);
		// Fixed skill levels are set for the 17 computer cars only. cars[0] keeps whatever the
		// Team constructor gives it.
		cars[1].skillLevels[0] = 67;
		cars[1].skillLevels[1] = 38;
		cars[1].skillLevels[2] = 46;
		cars[2].skillLevels[0] = 74;
		cars[2].skillLevels[1] = 34;
		cars[2].skillLevels[2] = 50;
		cars[3].skillLevels[0] = 78;
		cars[3].skillLevels[1] = 54;
		cars[3].skillLevels[2] = 30;
		cars[4].skillLevels[0] = 38;
		cars[4].skillLevels[1] = 33;
		cars[4].skillLevels[2] = 51;
		cars[5].skillLevels[0] = 58;
		cars[5].skillLevels[1] = 36;
		cars[5].skillLevels[2] = 48;
		cars[6].skillLevels[0] = 49;
		cars[6].skillLevels[1] = 33;
		cars[6].skillLevels[2] = 51;
		cars[7].skillLevels[0] = 47;
		cars[7].skillLevels[1] = 34;
		cars[7].skillLevels[2] = 50;
		cars[8].skillLevels[0] = 39;
		cars[8].skillLevels[1] = 59;
		cars[8].skillLevels[2] = 45;
		cars[9].skillLevels[0] = 33;
		cars[9].skillLevels[1] = 41;
		cars[9].skillLevels[2] = 43;
		cars[10].skillLevels[0] = 50;
		cars[10].skillLevels[1] = 50;
		cars[10].skillLevels[2] = 60;
		cars[11].skillLevels[0] = 43;
		cars[11].skillLevels[1] = 39;
		cars[11].skillLevels[2] = 45;
		cars[12].skillLevels[0] = 67;
		cars[12].skillLevels[1] = 41;
		cars[12].skillLevels[2] = 43;
		cars[13].skillLevels[0] = 46;
		cars[13].skillLevels[1] = 33;
		cars[13].skillLevels[2] = 51;
		cars[14].skillLevels[0] = 37;
		cars[14].skillLevels[1] = 43;
		cars[14].skillLevels[2] = 41;
		cars[15].skillLevels[0] = 41;
		cars[15].skillLevels[1] = 33;
		cars[15].skillLevels[2] = 51;
		cars[16].skillLevels[0] = 69;
		cars[16].skillLevels[1] = 47;
		cars[16].skillLevels[2] = 37;
		cars[17].skillLevels[0] = 80;
		cars[17].skillLevels[1] = 43;
		cars[17].skillLevels[2] = 41;
	}

	/**
	 * Draws the car and static crew, then moves each crew member's animation on by one tick.
	 * Timers are raised here before drawPitCrewMember reads them, so each frame is exactly one
	 * tick of the sequence described there.
	 */
	public static void drawPitScene(Graphics g)
	{
		g.drawImage(pitCarImage, 87, 26, anchorTopLeft);
		g.drawImage(pitCrewStopGoImage, 75, 23, anchorTopLeft);
		g.drawImage(pitCrewFuelImage, 140, 130, anchorTopLeft);

		// The DirectGraphics handle is fetched from the first Graphics passed in and cached.
		// drawRaceScene shares the same flag and handle.
		if (directInitialized == 0)
		{
			directGraphics = DirectUtils.getDirectGraphics(g);
			directInitialized = 1;
		}

		loopIndex = 0;

		while (loopIndex < 4)
		{
			if (pitStopTimers[loopIndex] > 0)
				pitStopTimers[loopIndex]++;

			// Crews 2 and 3 stand on the right and face the car from that side, so their movement
			// is mirrored with direction -1.
			if (loopIndex > 1)
				drawPitCrewMember(g, (byte) loopIndex, (byte) -1);
			else
				drawPitCrewMember(g, (byte) loopIndex, (byte) 1);

			loopIndex++;
		}
	}

	/**
	 * Advances one crew member's stop animation by one tick. Up to tick 5 the crew moves 3 px
	 * toward the car each tick. At ticks 6 to 10 the crew and wheel move 3 px back, ticks 11 to 13
	 * are a pause, and at ticks 14 to 18 both move 3 px forward again. At ticks 19, 20 and 22 the
	 * crew steps back 2 px, and tick 21 refits the tyre. After tick 22 the timer returns to 0 and
	 * the crew jumps home. direction is +1 for crews 0 and 1 and -1 for the mirrored crews 2 and 3.
	 */
	private static void drawPitCrewMember(Graphics g, byte crew, byte direction)
	{
		if (pitStopTimers[crew] > 0)
		{
			if (pitStopTimers[crew] <= 5)
			{
				// Five ticks at 3 pixels take the crew 15 pixels toward the car.
				pitCrewX[crew] = pitCrewX[crew] + 3 * direction;
			}
			else if (pitStopTimers[crew] <= 10)
			{
				pitCrewX[crew] = pitCrewX[crew] - 3 * direction;
				wheelX[crew] = wheelX[crew] - 3 * direction;
			}
			else if (pitStopTimers[crew] <= 13)
			{}
			else if (pitStopTimers[crew] <= 18)
			{
				pitCrewX[crew] = pitCrewX[crew] + 3 * direction;
				wheelX[crew] = wheelX[crew] + 3 * direction;
			}
			else if (pitStopTimers[crew] == 21)
			{
				// Crew 0 refits tyre 0, crew 1 tyre 2, crew 2 tyre 1 and crew 3 tyre 3. Wear goes
				// back to 1000, which clears any low-tyre flag in updatePredictions, since that
				// flag is set only at 100 or below.
				if (crew == 1)
					RaceScreen.cars[0].tyreWear[2] = 1000;
				else if (crew == 2)
					RaceScreen.cars[0].tyreWear[1] = 1000;
				else
					RaceScreen.cars[0].tyreWear[crew] = 1000;
			}
			else if (pitStopTimers[crew] <= 22)
			{
				pitCrewX[crew] = pitCrewX[crew] - 2 * direction;
			}
			else
			{
				// Over a full stop the crew moves +15, -15, +15 and -6 pixels, a net +9, so the
				// position is reset to home. The wheel's moves cancel out, so it is not reset.
				pitStopTimers[crew] = 0;
				pitCrewX[crew] = pitCrewHomeX[crew];
			}
		}

		// The wheel is hidden while the timer is between 10 and 12
		if (crew < 2)
		{
			if (pitStopTimers[crew] < 13 && pitStopTimers[crew] >= 10)
			{}
			else
			{
				// Images are placed with loopIndex, not crew. drawPitScene keeps the two equal, so
				// this method must only be called from that loop.
				g.drawImage(wheelLeftImage, wheelX[loopIndex], wheelY[loopIndex], anchorTopLeft);
			}

			g.drawImage(pitCrewLeftImage, pitCrewX[loopIndex], pitCrewY[loopIndex], anchorTopLeft);
		}
		else if (crew < 4)
		{
			if (pitStopTimers[crew] < 13 && pitStopTimers[crew] >= 10)
			{}
			else
			{
				// The flip lets crews 2 and 3 reuse the left-side images
				// mirrored. directGraphics must already have been set by drawPitScene.
				directGraphics.drawImage(wheelLeftImage, wheelX[loopIndex], wheelY[loopIndex], anchorTopLeft, DirectGraphics.FLIP_HORIZONTAL);
			}

			directGraphics.drawImage(pitCrewLeftImage, pitCrewX[loopIndex], pitCrewY[loopIndex], anchorTopLeft, DirectGraphics.FLIP_HORIZONTAL);
		}
	}

	public static void drawTimer(Graphics g)
	{
		g.setColor(0, 0, 0);
		g.setFont(RaceScreen.bigFont);
		// The elapsed milliseconds are cast to int before formatting. The big font is used for the
		// timer and the small font is restored afterwards for the other text.
		RaceScreen.formatLapTime(elapsedTimeText, (int) (System.currentTimeMillis() - startTime), (byte) 0);
		g.drawString(elapsedTimeText.toString(), screenWidth - 3, 2, Graphics.RIGHT | Graphics.TOP);
		g.setColor(RaceScreen.whiteColor[0], RaceScreen.whiteColor[1], RaceScreen.whiteColor[2]);
		g.setFont(RaceScreen.smallFont);
	}

	/**
	 * Shows the player's mentality between the < and > markers. strategy must stay in 0 to 2 to
	 * index MENTALITY_NAMES, which changeDriverMentality ensures.
	 */
	public static void drawDriverMentality(Graphics g)
	{
		RaceScreen.clearScreen(g);
		g.drawImage(menuBackground, 0, 22, anchorTopLeft);
		g.drawImage(RaceScreen.carFrontImage, centerX, 60, Graphics.TOP | Graphics.HCENTER);
		g.setColor(RaceScreen.whiteColor[0], RaceScreen.whiteColor[1], RaceScreen.whiteColor[2]);
		drawHeader(g, DRIVER_MENTALITY_LABEL);
		g.setColor(255, 255, 0);
		g.drawString("<", 40, 197, anchorTopLeft);
		g.drawString(">", 136, 197, anchorTopLeft);

		// The longer name "Aggressive" starts 10 pixels further left so it stays between the
		// markers.
		if (RaceScreen.cars[0].strategy == 2)
			g.drawString(MENTALITY_NAMES[RaceScreen.cars[0].strategy], 57, 197, anchorTopLeft);
		else
			g.drawString(MENTALITY_NAMES[RaceScreen.cars[0].strategy], 67, 197, anchorTopLeft);

		drawSoftKeys(g, SELECT_LABEL, null);
	}

	/**
	 * Lists ten positions starting at RaceScreen.menuIndex, 15 pixels apart from y 47, using
	 * carOrder to find each car. loopIndex serves only as the header's y cursor here.
	 */
	public static void drawSeasonStandings(Graphics g)
	{
		RaceScreen.clearScreen(g);
		g.drawImage(menuBackground, 0, 22, anchorTopLeft);
		g.setColor(RaceScreen.whiteColor[0], RaceScreen.whiteColor[1], RaceScreen.whiteColor[2]);
		loopIndex = 6;

		// From the main menu the header reads "Current Season"; otherwise it shows the
		// races-completed label. Both are followed by the raceIndex/totalRaces count.
		if (menuType == 0)
			g.drawString("Current Season", 30, loopIndex, anchorTopLeft);
		else
		{
			// Races Completed header
			g.drawString(SEASON_HEADERS[2], 30, loopIndex, anchorTopLeft);
		}

		g.drawString(RaceScreen.raceIndex + "/" + RaceScreen.totalRaces, 140, loopIndex, anchorTopLeft);
		loopIndex += 25;
		g.drawString(SEASON_HEADERS[1], 130, loopIndex, anchorTopLeft);
		g.drawString(TEAM_LABEL, 20, loopIndex, anchorTopLeft);
		loopIndex += 4;

		for (byte i = (byte) RaceScreen.menuIndex, j = 0; i < RaceScreen.menuIndex + 10; i++, j++)
		{
			rowY = 47 + j * 15;

			// Even-indexed positions (1st, 3rd, ...) get a dark red band 13 pixels high behind the
			// row.
			if (i % 2 == 0)
			{
				g.setColor(140, 10, 10);
				g.fillRect(0, rowY - 1, RaceScreen.screenWidth, 13);
				g.setColor(RaceScreen.whiteColor[0], RaceScreen.whiteColor[1], RaceScreen.whiteColor[2]);
			}

			g.drawString(Integer.toString(i + 1), 2, rowY, anchorTopLeft);

			// Rows scrolled past position 18, or with a carOrder entry outside 0 to 17, still show
			// their number but no name or points.
			if (i >= 0 && i < 18)
			{
				if (RaceScreen.carOrder[i] >= 0 && RaceScreen.carOrder[i] < 18)
				{
					if (RaceScreen.cars[RaceScreen.carOrder[i]].name != null)
						g.drawString(RaceScreen.cars[RaceScreen.carOrder[i]].name, 20, rowY, anchorTopLeft);

					if (Integer.toString(RaceScreen.cars[RaceScreen.carOrder[i]].seasonPoints) != null)
						g.drawString(Integer.toString(RaceScreen.cars[RaceScreen.carOrder[i]].seasonPoints), 140, rowY, anchorTopLeft);
				}
			}
		}

		g.setColor(0xffffff);
		RaceScreen.drawBottomBar(g);
		drawSoftKeys(g, CONTINUE_BUTTON, null);
	}

	/**
	 * Draws the standings, then paints over the 21-pixel header strip with black so the title can
	 * be replaced.
	 */
	public static void drawSeasonFinished(Graphics g)
	{
		drawSeasonStandings(g);
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, screenWidth, 21);
		g.setColor(0xffffff);
		g.drawString("Season Finished", centerX, 6, Graphics.HCENTER | Graphics.TOP);
	}

	/**
	 * Draws the pit monitor with fuel, laps left and the tyre and fuel gauges. The warning flags
	 * passed to drawGauge come from updatePredictions, so that should run first for the flags to
	 * be current.
	 */
	public static void drawPitStats(Graphics g)
	{
		g.drawImage(pitMonitorImage, 0, 0, anchorTopLeft);
		g.setColor(RaceScreen.whiteColor[0], RaceScreen.whiteColor[1], RaceScreen.whiteColor[2]);
		g.drawString(FUEL_LABEL, 12, 19, anchorTopLeft);
		g.drawString(LITRES_LABEL, 12, 35, anchorTopLeft);
		g.drawString(Integer.toString(
						RaceScreen.cars[0].fuelLeft), 30, 56, anchorTopLeft);
		g.drawString(PREDICTED_LABEL, 13, 123, anchorTopLeft);
		g.drawString(TYRE_WEAR_LABEL, 10, 135, anchorTopLeft);
		g.drawString(FRONT_REAR_LABEL, 102, 112, anchorTopLeft);
		g.drawString(MAX_LAPS_LABEL, 101, 19, anchorTopLeft);
		g.drawString(ON_CURR_FUEL_LABEL, 100, 35, anchorTopLeft);
		// Laps on the current fuel are fuelLeft / fuelPerLap[strategy], truncated: 61 / 4 gives
		// 15. This throws ArithmeticException if that entry is 0.
		loopIndex = RaceScreen.cars[0].fuelLeft / Team.fuelPerLap[RaceScreen.cars[0].strategy];
		g.drawString(Integer.toString(loopIndex), 125, 56, anchorTopLeft);

		// The four tyre gauges stand 9 pixels apart from x 118. Full wear of 1000, the value a pit
		// stop restores, gives 1000 / 22 = 45, which equals the 45 passed alongside it.
		for (statIndex = 0; statIndex < 4; statIndex++)
			RaceScreen.drawGauge(g, 109 + 9 * (statIndex + 1), 168, (byte) 0, (byte) 7, RaceScreen.cars[0].tyreWear[statIndex] / 22, 45, tyreWarnings[statIndex]);

		RaceScreen.drawGauge(g, 68, 81, (byte) 0, (byte) 7, RaceScreen.cars[0].halfFuel, 60, predictedFuelOk);
		g.setColor(RaceScreen.blackColor[0], RaceScreen.blackColor[1], RaceScreen.blackColor[2]);
		// Black is filled from y 195 down before the bottom bar, clearing whatever lies under the
		// soft-key area.
		g.fillRect(0, 195, RaceScreen.screenWidth, RaceScreen.screenHeight);
		g.setColor(0xff3232);
		RaceScreen.drawBottomBar(g);
		g.setColor(RaceScreen.unlockColor[0], RaceScreen.unlockColor[1], RaceScreen.unlockColor[2]);
		drawSoftKeys(g, null, BACK_LABEL);
		RaceScreen.drawMessageBanner(g);
	}

	public static void drawQualifyingResult(Graphics g)
	{
		RaceScreen.clearScreen(g);
		g.drawImage(menuBackground, 0, 22, anchorTopLeft);
		g.setColor(RaceScreen.whiteColor[0], RaceScreen.whiteColor[1], RaceScreen.whiteColor[2]);
		g.drawString("Qualifying lap complete.", centerX, centerY - rowHeight, Graphics.HCENTER | Graphics.TOP);
		// position is the value initDrivers or later race code assigned. Right after initDrivers
		// the player is in position 1.
		g.drawString("Your Grid Position is: " + RaceScreen.cars[0].position, centerX, centerY, Graphics.HCENTER | Graphics.TOP);
		drawHeader(g, GRID_POSITION_TITLE);
		drawSoftKeys(g, START_RACE_LABEL, null);
	}

	/**
	 * Draws only the network status pages: state 29 is the connecting page with a moving block,
	 * and state 26 is the retry page. In any other state only the background and bars are drawn.
	 */
	public static void drawOnlineStatus(Graphics g)
	{
		g.drawImage(menuBackground, 0, 22, anchorTopLeft);
		RaceScreen.drawHeaderBar(g);
		RaceScreen.drawBottomBar(g);
		g.setColor(RaceScreen.whiteColor[0], RaceScreen.whiteColor[1], RaceScreen.whiteColor[2]);

		if (RaceScreen.currentState == 29)
		{
			drawHeader(g, "Accessing Server");

			if (onlineErrorFlag == 0)
			{
				g.drawString("Going Online...", centerX, centerY - 10, Graphics.HCENTER | Graphics.TOP);
				// The block moves 2 pixels per frame. With centerX 88 it runs until x reaches 132,
				// then restarts at 34, so it sweeps across the middle of the screen.
				g.fillRect(goingOnlineX, centerY + 10, 10, 15);
			}
			else
				g.drawString("Error Connecting", centerX, centerY - 10, Graphics.HCENTER | Graphics.TOP);

			drawSoftKeys(g, null, "Cancel");
			g.setColor(0xffffff);
			goingOnlineX += 2;

			if (goingOnlineX >= centerX + centerX / 2)
				goingOnlineX = centerX / 2 - 10;
		}
		else if (RaceScreen.currentState == 26)
		{
			drawHeader(g, "Online Season");
			g.drawString("Race Results not sent.", centerX, centerY - fontHeight, Graphics.HCENTER | Graphics.TOP);
			g.drawString("Please retry.", centerX, centerY, Graphics.HCENTER | Graphics.TOP);
			drawSoftKeys(g, RETRY_LABEL, EXIT_LABEL);
		}
	}

	/**
	 * Needs parseScores to have run, since it reads teamNames and scoreTexts. It draws rank and
	 * team for the visible rows, then a red panel over the right half, then the times on top in
	 * white; the order keeps the times readable over the panel.
	 */
	public void drawOnlineStandings(Graphics g)
	{
		RaceScreen.clearScreen(g);
		g.drawImage(menuBackground, 0, 22, anchorTopLeft);
		RaceScreen.drawHeaderBar(g);
		RaceScreen.drawBottomBar(g);
		loopIndex = 30;
		g.setColor(RaceScreen.whiteColor[0], RaceScreen.whiteColor[1], RaceScreen.whiteColor[2]);

		drawHeader(g, "Online Standings");

		// Column headers
		g.drawString("Time", screenWidth - 14, loopIndex, Graphics.RIGHT | Graphics.TOP);
		g.drawString("Team", 25, loopIndex, anchorTopLeft);
		g.drawString("Pos", 1, loopIndex, anchorTopLeft);

		for (loopIndex = RaceScreen.menuIndex, rowIndex = 0; loopIndex < RaceScreen.menuIndex + RaceScreen.visibleRows; loopIndex++, rowIndex++)
		{
			// Scrolling can run past the last team, so rows without an entry are left blank.
			if (loopIndex < teamNames.length)
			{
				rowY = 47 + rowIndex * 15;
				g.drawString(Integer.toString(loopIndex + 1), 2, rowY, anchorTopLeft);
				g.drawString(teamNames[loopIndex], 25, rowY, anchorTopLeft);
			}
		}

		g.setColor(200, 0, 0);

		// With fewer teams than visible rows, the panel is 15 pixels per team (three teams give
		// 45). Otherwise it runs from y 45 to 15 pixels above the bottom.
		if (teamNames.length < RaceScreen.visibleRows)
			g.fillRect(centerX + 5, 45, centerX, 15 * teamNames.length);
		else
			g.fillRect(centerX + 5, 45, centerX, screenHeight - 45 - 15);

		g.setColor(0xffffff);

		for (loopIndex = RaceScreen.menuIndex, rowIndex = 0; loopIndex < RaceScreen.menuIndex + RaceScreen.visibleRows; loopIndex++, rowIndex++)
		{
			if (loopIndex < teamNames.length)
			{
				rowY = 47 + rowIndex * 15;
				g.drawString(scoreTexts[loopIndex].toString(), screenWidth - 2, rowY, Graphics.RIGHT | Graphics.TOP);
			}
		}

		drawSoftKeys(g, null, EXIT_LABEL);
	}

	/**
	 * Splits a response of 2n '&'-prefixed fields: the first n are whole numbers shown as times,
	 * and the next n are team names in the same order. For "&100&200&A&B" the separators sit at 0,
	 * 4, 8 and 10, so numScores is 2, the times are 100 and 200, and the names are A and B. andPos
	 * has room for 20 separators, so the data may carry at most ten entries. A time field that is
	 * not a number makes parseInt throw NumberFormatException.
	 */
	public static void parseScores(String data)
	{
		byte andNum = 0;
		int[] andPos = new int[20];

		for (int i = 0; i < data.length(); i++)
		{
			if (data.charAt(i) == '&')
			{
				andPos[andNum] = i;
				System.out.print("andPos[" + andNum + "] = " + andPos[andNum] + "\n");
				andNum++;
			}
		}

		System.out.print("andNum = " + andNum + ";\n");
		// An odd separator count is rounded down, so the final field is then ignored.
		numScores = (byte) (andNum / 2);
		System.out.print("numScores = " + numScores + ";\n");
		System.gc();
		// The old arrays are dropped and collection requested before the new ones are made, so
		// both sets are not held at once.
		teamNames = null;
		scoreTexts = null;
		scorePoints = null;
		System.gc();
		teamNames = new String[numScores];
		scoreTexts = new StringBuffer[numScores];
		scorePoints = new int[numScores];

		for (int i = 0; i < numScores; i++)
		{
			scorePoints[i] = Integer.parseInt(data.substring(andPos[i] + 1, andPos[i + 1]));
			scoreTexts[i] = new StringBuffer();
			RaceScreen.formatLapTime(scoreTexts[i], scorePoints[i], (byte) 0);

			// The last name has no separator after it, so it runs to the end of the string.
			if (i + numScores == andNum - 1)
			{
				teamNames[i] = data.substring(andPos[i + numScores] + 1, data.length());
			}
			else
			{
				teamNames[i] = data.substring(andPos[i + numScores] + 1, andPos[i + numScores + 1]);
			}

			System.out.print("points[" + i + "] = " + scorePoints[i] + "\tteamNames[" + i + "] = " + teamNames[i] + "\n");
		}
	}

	/**
	 * Shows the player's online placing and race times. The two time buffers must be filled before
	 * this draws them.
	 */
	public static void drawOnlineResult(Graphics g)
	{
		RaceScreen.clearScreen(g);
		g.drawImage(menuBackground, 0, 22, anchorTopLeft);
		RaceScreen.drawHeaderBar(g);
		RaceScreen.drawBottomBar(g);
		g.setColor(RaceScreen.whiteColor[0], RaceScreen.whiteColor[1], RaceScreen.whiteColor[2]);

		// Draw position
		rowY = 30;
		drawHeader(g, "Online Result");

		// An onlinePosition above 0 is shown as the placing. Zero or less shows the too-slow text.
		if (BraroTiaMidlet.onlinePosition > 0)
		{
			g.drawString("Well Done!", centerX, rowY, Graphics.HCENTER | Graphics.TOP);
			rowY += 15;
			g.drawString("You are in position " + BraroTiaMidlet.onlinePosition, centerX, rowY, Graphics.HCENTER | Graphics.TOP);
			rowY += 15;
		}
		else
		{
			g.drawString("Hard Luck!", centerX, rowY, Graphics.HCENTER | Graphics.TOP);
			rowY += 15;
			g.drawString("Time too slow.", centerX, rowY, Graphics.HCENTER | Graphics.TOP);
			rowY += 15;
		}

		rowY += 10;
		g.drawString("Your ", centerX, rowY, Graphics.HCENTER | Graphics.TOP);
		rowY += 15;
		g.drawString(totalRaceTimeText.toString(), centerX, rowY, Graphics.HCENTER | Graphics.TOP);
		rowY += 20;
		g.drawString(AVG_TOTAL_RACE_TIME_LABEL, centerX, rowY, Graphics.HCENTER | Graphics.TOP);
		rowY += 15;
		g.drawString(avgTotalRaceTimeText.toString(), centerX, rowY, Graphics.HCENTER | Graphics.TOP);
		rowY += 15;
		g.drawString("You can check the ", centerX, rowY, Graphics.HCENTER | Graphics.TOP);
		rowY += 15;
		g.drawString("Online Standings now", centerX, rowY, Graphics.HCENTER | Graphics.TOP);
		rowY += 15;
		g.drawString("if you wish.", centerX, rowY, Graphics.HCENTER | Graphics.TOP);
		rowY += 15;

		RaceScreen.drawBottomBar(g);
		drawSoftKeys(g, null, EXIT_LABEL);
	}

	/**
	 * Flags read by drawPitStats as gauge warnings; updatePredictions rewrites them.
	 */
	static byte predictedFuelOk = 0;
	static byte[] tyreWarnings = new byte[4];
	/**
	 * Blink counter that advances only while fuel or any tyre is low.
	 */
	static byte warningTick;

	/**
	 * Sets the blink flags. predictedFuelOk is 1 when fuelLeft is at or below
	 * fuelPerLap[strategy], so 1 means low. Each tyre flag is 1 when its wear is 100 or less.
	 */
	public static void updatePredictions()
	{
		// Determine if tyres and fuel are OK
		if (RaceScreen.cars[0].fuelLeft <= Team.fuelPerLap[RaceScreen.cars[0].strategy])
		{
			predictedFuelOk = 1;
		}
		else
		{
			predictedFuelOk = 0;
		}

		for (skillIndex = 0; skillIndex < 4; skillIndex++)
		{
			if (RaceScreen.cars[0].tyreWear[skillIndex] <= 100)
			{
				tyreWarnings[skillIndex] = 1;
			}
			else
			{
				tyreWarnings[skillIndex] = 0;
			}
		}

		// Cycle the blink counter while fuel or any tyre is low
		if (predictedFuelOk == 1 || tyreWarnings[0] == 1 || tyreWarnings[1] == 1 || tyreWarnings[2] == 1 || tyreWarnings[3] == 1)
		{
			// The post-increment compares the old value: 0 to 3 step up, and 4 becomes 5 and then
			// 0, so the counter repeats 0 to 4 every five calls.
			if (warningTick++ > 3)
				warningTick = 0;
		}
	}

	/**
	 * Steps the player's mentality by select and wraps it into 0 to 2: from 2 a step of +1 gives
	 * 0, and from 0 a step of -1 gives 2.
	 */
	public static void changeDriverMentality(byte select)
	{
		RaceScreen.cars[0].strategy += select;

		if (RaceScreen.cars[0].strategy > 2)
			RaceScreen.cars[0].strategy = 0;

		if (RaceScreen.cars[0].strategy < 0)
			RaceScreen.cars[0].strategy = 2;
	}

	/**
	 * Prints the player's three skill values in a column at x 135, one per skill row of the screen
	 * behind.
	 */
	public static void drawDriverSkills(Graphics g)
	{
		g.setColor(RaceScreen.whiteColor[0], RaceScreen.whiteColor[1], RaceScreen.whiteColor[2]);
		g.drawString(Integer.toString(RaceScreen.cars[0].skillLevels[0]), 135, 62, anchorTopLeft);
		g.drawString(Integer.toString(RaceScreen.cars[0].skillLevels[1]), 135, 93, anchorTopLeft);
		g.drawString(Integer.toString(RaceScreen.cars[0].skillLevels[2]), 135, 123, anchorTopLeft);
	}

	/**
	 * Start offsets of the seven speed stripes, spaced 30 pixels apart. drawRaceScene moves them
	 * down and wraps any that pass 195 back to -15.
	 */
	static int[] crowdX = { -45, -15, 15, 45, 75, 105, 135 };	// Start of stripes
	/**
	 * Shared scroll offset for the eight edge stripes, cycling from 5 to 19.
	 */
	static int stripeOffsetX = 15;
	/**
	 * Offsets of the three side blocks, each cycling from -60 up to 59.
	 */
	static int[] flagOffsets = { -60, -20, 20 };

	/**
	 * Scratch vertex buffers reused by all three polygon helpers. Each call overwrites all four
	 * entries before drawing.
	 */
	static int[] polyX = new int[4];
	static int[] polyXMirror = new int[4];
	static int[] polyY = new int[4];
	static int frameCounter = 0;
	/**
	 * X of the vertical line about which the stripes and blocks are mirrored, and on which the
	 * speed stripes are centred.
	 */
	static int polyCenterX = 88;
	static int horizonY = 45;
	static byte ticker = 0;
	/**
	 * Frame 0 to 2 of the wheel sprite strip, stepped down once per animated frame.
	 */
	static byte wheelFrame = 0;

	/**
	 * Draws the road, its scrolling stripes and blocks, and the spinning wheels. A non-zero flash
	 * also moves every animation on by one step, so a zero value repaints the same picture.
	 * Nothing scrolls once the player's car has retired, and the speed stripes slow from 10 to 2
	 * pixels per frame after it finishes.
	 */
	public void drawRaceScene(Graphics g, byte flash)
	{
		if (directInitialized == 0)
		{
			directGraphics = DirectUtils.getDirectGraphics(g);
			directInitialized = 1;
		}

		g.drawImage(RaceScreen.roadImage, 0, 45, anchorTopLeft);

		for (rowY = 0; rowY < 8; rowY++)
		{
			// scroll only while the car is still running
			if (flash != 0)
			{
				if (RaceScreen.cars[0].retired != 0)
				{
					; // do nothing
				}
				else
				{
					stripeOffsetX++;
				}

				if (stripeOffsetX >= 20)
				{
					stripeOffsetX = 5;
				}
			}

			// Odd rows pass 1 and are drawn red; even rows pass 0 and are drawn white.
			loopIndex = rowY % 2;
			// Rows are spaced by rowY squared, so gaps widen toward the bottom. Row 3 with offset
			// 5 starts at 30 + 9 + 5 = 44, and the helper adds 10 more.
			drawEdgeStripes(g, 30 + (rowY * rowY) + stripeOffsetX, (byte) loopIndex);
		}

		for (rowY = 0; rowY < flagOffsets.length; rowY++)
		{
			// scroll only while the car is still running
			if (flash != 0)
			{
				if (RaceScreen.cars[0].retired != 0)
				{
					; // do nothing
				}
				else
				{
					flagOffsets[rowY]++;
				}

				if (flagOffsets[rowY] >= 60)
				{
					flagOffsets[rowY] = -60;
				}
			}

			// Each of the three blocks keeps its own colour index, 0 to 2, white, blue or yellow
			// in drawSideBlocks.
			loopIndex = rowY % 3;
			drawSideBlocks(g, 20 + flagOffsets[rowY], (byte) loopIndex);
		}

		for (rowY = 0; rowY < crowdX.length; rowY++)
		{
			// scroll faster until the car has finished
			if (flash != 0)
			{
				if (RaceScreen.cars[0].retired != 0)
				{
					; // do nothing
				}
				else if (RaceScreen.cars[0].finished != 1)
				{
					crowdX[rowY] += 10;
				}
				else
				{
					crowdX[rowY] += 2;
				}

				if (crowdX[rowY] > 195)
					crowdX[rowY] = -15;
			}

			drawSpeedStripe(g, 45 + crowdX[rowY]);
		}

		g.drawImage(RaceScreen.finishText, 0, 114, anchorTopLeft);

		loopIndex = 122;
		rowY = 118;
		// The clip exposes one 46x53 wheel frame. The strip is shifted left by 46 pixels per frame
		// so only the chosen frame shows.
		g.setClip(loopIndex, rowY, 46, 53);

		// Flipping the strip reverses the frame order, so 2 - wheelFrame picks the same frame for
		// the mirrored right wheel.
		directGraphics.drawImage(wheelSpriteImage, loopIndex - ((2 - wheelFrame) * 46), rowY, anchorTopLeft, DirectGraphics.FLIP_HORIZONTAL);

		loopIndex = 7;
		rowY = 118;
		g.setClip(loopIndex, rowY, 46, 53);
		g.drawImage(wheelSpriteImage, loopIndex - (wheelFrame * 46), rowY, anchorTopLeft);

		// The clip is reset so that later drawing covers the whole screen.
		g.setClip(0, 0, RaceScreen.screenWidth, RaceScreen.screenHeight);

		if (flash != 0)
		{
			if (RaceScreen.cars[0].retired == 0)
				wheelFrame--;

			if (wheelFrame < 0)
				wheelFrame = 2;
		}

		g.setColor(137, 195, 224);
		// The sky band is painted last, so it covers anything the polygons put in rows 30 to 54.
		g.fillRect(0, 30, screenWidth, 25);
	}

	// animate speed stripes
	public void drawSpeedStripe(Graphics g, int startY)
	{
		g.setColor(255, 255, 255);
		// The top and bottom x offsets both come from polyY[0], so the stripe is a rectangle 25
		// pixels tall.
		polyY[0] = startY;
		polyY[1] = startY + 25;
		polyY[2] = polyY[1];
		polyY[3] = polyY[0];

		// width shrinks as the stripe moves down
		polyX[0] = 1 - (polyY[0] / 25);
		polyX[1] = 1 - (polyY[0] / 25);
		polyX[2] = -polyX[1];
		polyX[3] = -polyX[0];

		// centre on road and shift down
		for (loopIndex = 0; loopIndex < 4; loopIndex++)
		{
			polyX[loopIndex] = polyX[loopIndex] + polyCenterX;
			polyY[loopIndex] = polyY[loopIndex] + 10;
		}

		// DirectGraphics takes the colour as ARGB in this call, so the earlier setColor has no
		// effect on the fill.
		directGraphics.fillPolygon(polyX, 0, polyY, 0, 4, 0xffffffff);
	}

	/**
	 * Strip of wheel frames, each 46 pixels wide, read through drawRaceScene's clip at offsets of
	 * 0, 46 or 92 pixels.
	 */
	static final Image wheelSpriteImage = RaceScreen.loadImage("WheelLeft_1_p.png");

	// Draws a mirrored pair of red or white edge stripes
	public void drawEdgeStripes(Graphics g, int startY, byte red)
	{
		g.setColor(255, 255, 255);
		polyY[0] = startY;
		polyY[1] = startY + 38;
		polyY[2] = polyY[1];
		polyY[3] = polyY[0];

		// outer edge
		polyX[0] = ((3332 - (polyY[0] * 76)) / 39);
		polyX[1] = ((3332 - (polyY[1] * 76)) / 39);

		// inner edge
		polyX[2] = ((3386 - (polyY[2] * 75)) / 28);
		polyX[3] = ((3386 - (polyY[3] * 75)) / 28);

		for (loopIndex = 0; loopIndex < 4; loopIndex++)
		{
			polyXMirror[loopIndex] = -polyX[loopIndex];
			polyX[loopIndex] = polyX[loopIndex] + polyCenterX;
			polyXMirror[loopIndex] = polyXMirror[loopIndex] + polyCenterX;
			polyY[loopIndex] = polyY[loopIndex] + 10;
		}

		// 1 fills both copies red, and any other value fills them white.
		if (red == 1)
		{
			directGraphics.fillPolygon(polyX, 0, polyY, 0, 4, 0xffff0000);
			directGraphics.fillPolygon(polyXMirror, 0, polyY, 0, 4, 0xffff0000);
		}
		else
		{
			directGraphics.fillPolygon(polyX, 0, polyY, 0, 4, 0xffffffff);
			directGraphics.fillPolygon(polyXMirror, 0, polyY, 0, 4, 0xffffffff);
		}
	}

	/**
	 * Same construction as drawEdgeStripes with steeper edge lines and a 40-pixel height. The
	 * inner points are lifted 6 pixels, making each block slanted. startY 20 gives an outer top
	 * offset of (2645 - 1220) / 15 = 95.
	 */
	public void drawSideBlocks(Graphics g, int startY, byte colour)
	{
		g.setColor(255, 255, 255);
		polyY[0] = startY;
		polyY[1] = startY + 40;
		skillIndex = 1;
		polyY[2] = polyY[1] - (skillIndex * 6);

		polyY[3] = polyY[0] - (skillIndex * 6);

		// outer edge
		polyX[0] = ((2645 - (polyY[0] * 61)) / 15);
		polyX[1] = ((2645 - (polyY[1] * 61)) / 15);

		// inner edge
		polyX[2] = ((2541 - (polyY[2] * 59)) / 8);
		polyX[3] = ((2541 - (polyY[3] * 59)) / 8);

		for (loopIndex = 0; loopIndex < 4; loopIndex++)
		{
			polyXMirror[loopIndex] = -polyX[loopIndex];
			polyX[loopIndex] = polyX[loopIndex] + polyCenterX;
			polyXMirror[loopIndex] = polyXMirror[loopIndex] + polyCenterX;
			polyY[loopIndex] = polyY[loopIndex] + 10;
		}

		// Colour 0 is white, 1 blue and 2 yellow. Any other value draws nothing.
		if (colour == 0)
		{
			directGraphics.fillPolygon(polyX, 0, polyY, 0, 4, 0xffffffff);
			directGraphics.fillPolygon(polyXMirror, 0, polyY, 0, 4, 0xffffffff);
		}
		else if (colour == 1)
		{
			directGraphics.fillPolygon(polyX, 0, polyY, 0, 4, 0xff0000ff);
			directGraphics.fillPolygon(polyXMirror, 0, polyY, 0, 4, 0xff0000ff);
		}
		else if (colour == 2)
		{
			directGraphics.fillPolygon(polyX, 0, polyY, 0, 4, 0xffffff00);
			directGraphics.fillPolygon(polyXMirror, 0, polyY, 0, 4, 0xffffff00);
		}
	}

	// Class variables
	static byte directInitialized = 0;
	static DirectGraphics directGraphics;
}
