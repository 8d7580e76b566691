/*
 * Runs the game's full-screen canvas as a state machine. A worker thread calls updateState and
 * then repaints about every 5 ms, and the byte currentState picks what updateState simulates, what
 * paint draws and how keyPressed reacts. Nearly all data is static and shared with MenuScreen,
 * Team and RecordStoreManager, and cars[0] is treated throughout as the player's car. Loading
 * (state 1) builds tracks, cars and saved records, then the main menu (9) leads through skills,
 * qualifying and the race (16) with its pit stop (17). Finishing reaches state 28, where
 * advanceSeason and computeRaceOrder update the season standings; the static scratch fields are
 * overwritten by nearly every method.
 */
package BraroTia;

import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * FullCanvas gives it the whole display; Runnable lets the canvas itself be the body of
 * gameThread, which startThread creates.
 */
public class RaceScreen extends FullCanvas implements Runnable {
   static final int MAX_COLOR = 255;
   BraroTiaMidlet midlet;
   /**
    * Request code passed to BraroTiaMidlet.scoreHandler.startRequest when the player retries from
    * state 26.
    */
   static byte retryRequest = 0;
   /**
    * run keeps looping only while this field still refers to the running thread, so stopThread
    * ends the loop by setting it to null, and startThread starts a new thread only when it is
    * null.
    */
   private Thread gameThread = null;
   private static final int MAX_SLOTS = 5;
   /**
    * Canvas size, read once in initScreen; centerX and centerY are half of each, taken with a
    * right shift.
    */
   static int screenWidth;
   static int screenHeight;
   static short centerX;
   static short centerY;
   /**
    * Raw code of the latest key press. consumeKey clears it to 0 on a match, so one press
    * satisfies at most one of isSelectPressed, isMenuPressed and isBackPressed, and checks made
    * later in the same keyPressed call see no key.
    */
   static int lastKey;
   /**
    * The loading screen stays up until splashTimeout ms after splashStart; -1 in splashStart means
    * the loading work of state 1 has not run yet.
    */
   long splashTimeout = 2500L;
   long splashStart = -1L;
   static Image splashImage;
   /**
    * Set once the splash image is drawn, so later loading frames only paint the progress blocks
    * over it; resetRaceState clears it.
    */
   static byte backgroundDrawn;
   /**
    * 1 while the loading screen is in progress, set to 0 when the splash time runs out.
    */
   static byte loadingPhase;
   static final int HUD_MARGIN = 20;
   public static Font bigFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
   public static Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
   public static short fontHeight;
   /**
    * These names list the values of currentState, but updateState, paint and keyPressed switch on
    * the plain numbers, so any renumbering has to be made in those switches as well.
    */
   static final byte STATE_LOADING = 1;
   static final byte STATE_INTRO = 2;
   static final byte STATE_TRACK_VIEW = 3;
   static final byte STATE_SKILLS = 4;
   static final byte STATE_MENU = 5;
   static final byte STATE_TEAM_NAME = 6;
   static final byte STATE_CONTINUE = 7;
   static final byte STATE_GARAGE = 8;
   static final byte STATE_MAIN_MENU = 9;
   static final byte STATE_RACE_START = 10;
   static final byte STATE_PAUSE = 11;
   /**
    * State that the pause screen (11) returns to, recorded by pausePressed.
    */
   static byte previousState = 0;
   static final byte STATE_12 = 12;
   static byte currentState;
   static final byte STATE_TACTICS = 13;
   static final byte STATE_MENTALITY = 14;
   static final byte STATE_15 = 15;
   static final byte STATE_RACING = 16;
   static final byte STATE_PIT = 17;
   static final byte STATE_QUALIFYING = 18;
   static final byte STATE_19 = 19;
   static final byte STATE_20 = 20;
   static final byte STATE_SETTINGS = 21;
   static final byte STATE_22 = 22;
   static final byte STATE_23 = 23;
   static final byte STATE_TEAM_LOAD = 24;
   static final byte STATE_25 = 25;
   static final byte STATE_26 = 26;
   static final byte STATE_SKILLS_ALT = 27;
   static final byte STATE_FINISH = 28;
   static final byte STATE_29 = 29;
   static final byte STATE_30 = 30;
   /**
    * Shared scratch variables written by loops in updateState, paint, keyPressed and the helpers.
    * Their values do not survive a call into another method of this class: formatLapTime resets
    * keyValue and swapPositions overwrites tempValue. keyValue also carries the pressed digit into
    * checkPitUpgrade and matchesCode.
    */
   static int loopIndex = 0;
   static int innerIndex = 0;
   static int tempValue = 0;
   static int keyValue = 0;
   static int layoutY = 0;
   static int rowHeight = 0;
   static int gaugeStep = 0;
   static int gaugeIndex = 0;
   static RecordStoreManager recordStoreManager;
   static TrackInfo currentTrack;
   /**
    * Row of the skill screen being edited, kept within 0 to 2 by wrapping in keyPressed.
    */
   static byte skillIndex;
   /**
    * cars[0] is the player's car; the other entries are computer cars. A position of 1 marks the
    * leader.
    */
   static Team[] cars;
   /**
    * Car indices in season-standings order, filled by computeRaceOrder; -1 marks an unfilled slot.
    */
   static byte[] carOrder;
   /**
    * Holds each car's retirement draw during the race tick.
    */
   static int randomTimer;
   static final int TIMEOUT_MS = 30000;
   /**
    * Index into cars of the car at position 1, updated whenever a position change is seen.
    */
   static byte leaderIndex;
   /**
    * Set to 1 in the race tick once the player's car has finished; cleared by a tick in which some
    * car has neither finished nor retired, and by startRace and resetRaceState.
    */
   static byte crashFlag;
   static byte pitFlag;
   /**
    * Season points are awarded only while this is 1; updateScreenState sets it and advanceSeason
    * clears it after the last race.
    */
   static byte seasonActive;
   static byte selectedSlot = 0;
   /**
    * Number of tracks in MenuScreen.tracks, which is also the number of races in a season.
    */
   static byte totalRaces = 0;
   /**
    * Index of the current race in MenuScreen.tracks; advanceSeason moves it on.
    */
   static byte raceIndex;
   /**
    * Picks the state 6 header: 0 shows Created, -1 Loaded and -2 Saved; a positive value leaves
    * the header text empty.
    */
   static byte teamStatus = 0;
   /**
    * The player's last three lapScore values, newest at index 0, shifted along each time the
    * player completes a lap.
    */
   int[] lapTimes;
   /**
    * Count of finished loading steps; the loading screen draws one red block per step.
    */
   static byte actionCount;
   static byte carCount;
   /**
    * Width in pixels of one loading block: the screen width less a 20 pixel margin, split into
    * loadingSteps parts. A 176 pixel wide screen gives (176 - 20) / 7 = 22.
    */
   static byte sliceWidth;
   static byte loadingSteps;
   /**
    * tyresLow and fuelLow are raised by the lap warnings and cleared when the player leaves the
    * pit; finishShown lets the finish screen be set up only once per race.
    */
   static byte tyresLow;
   static byte fuelLow;
   static byte finishShown;
   static final byte MAX_TYRES = 4;
   /**
    * Colour channels of the strip currently being drawn by drawGauge.
    */
   static int gaugeRed;
   static int gaugeGreen;
   /**
    * Reused by the header and row-number drawing; its contents are replaced before each use.
    */
   static StringBuffer textBuffer;
   /**
    * Colours stored as red, green and blue triples, passed to setColor element by element.
    */
   static final int[] zeroColor;
   static final int[] whiteColor;
   static final int[] blackColor;
   static final int[] unlockColor;
   /**
    * x of each standings column, in the order of the five headers drawn in state 13.
    */
   static final byte[] columnX;
   static final byte MAX_VALUE = 65;
   /**
    * rowY[0] is the header row and rowY[1] to rowY[7] the seven rows of the standings window, so
    * visibleRows may not exceed 7.
    */
   static final int[] rowY;
   /**
    * Cycled through 0, 1 and 2 by key 9 on the standings screen; the stats columns are drawn only
    * for 0 and 1. The race start and resetPitFlags set it to 1.
    */
   static byte tacticIndex;
   /**
    * First row shown by the scrolling lists: the standings (recomputed each frame in state 13),
    * the season standings and the online list.
    */
   static byte menuIndex;
   static final Image carFrontImage;
   /**
    * The first four characters, "Lap ", stay in place; only the text after index 4 is rewritten,
    * e.g. to "Lap 3/50".
    */
   static StringBuffer lapText;
   static final Image finishText;
   /**
    * messageTimer counts banner frames, 0 meaning no banner; messageId indexes
    * MenuScreen.pitstopMessages, -1 meaning none.
    */
   static byte messageTimer;
   static byte messageId;
   static final Image roadImage;
   static final Image detailsImage;
   static final Image helmetImage;
   static final Image flagImage;
   /**
    * Set to 1 when the player's car finishes, which swaps the race banner for the continue button;
    * resetPitFlags clears it.
    */
   static byte raceFinished;
   /**
    * Six rows of three digits. In the pit, typing a row's three digits in order triggers that
    * row's action in checkPitUpgrade; rows 1 to 4 are shown beside the four tyres. All zeros until
    * initCodeTable fills it.
    */
   static byte[][] codeTable;
   /**
    * Row of codeTable currently being typed, -1 when none; codeTries counts how many of its digits
    * have matched so far.
    */
   static byte selectedCode;
   static byte codeTries;
   /**
    * raceStartMs paces the computer cars while the player is in the pit, 0 meaning not started;
    * lapStartMs keeps the time that pacing began, and elapsedMs ends up holding the pit-stop
    * duration shown by message 6.
    */
   static long raceStartMs;
   static long lapStartMs;
   static int elapsedMs;
   /**
    * Text of message 6, the pit-stop time, built by showMessage.
    */
   static StringBuffer messageBuffer;
   /**
    * flashTimer and damageFlash count paint frames of the red warning bars in the race HUD; each
    * bar shows for flashPeriod frames and then clears.
    */
   static byte flashTimer;
   static byte flashPeriod;
   /**
    * countdownTicks is 0 when no start countdown runs; setting it to 1 starts one, and
    * drawCountdown advances it by one per painted frame. countdownLights counts the lit lamps.
    */
   static byte countdownTicks;
   static byte countdownLights;
   /**
    * boardImage is drawn at the right edge; boardWidth and the message fields below place the
    * banner box beside it.
    */
   static Image boardImage;
   static int boardWidth;
   static int messageX;
   static int messageWidth;
   static int messageBoxWidth;
   static int messageBoxX;
   /**
    * Message index for the pit-stop rating line, chosen in showMessage from the stop's duration.
    */
   static byte pitRatingId;
   /**
    * Driver points not yet spent on the skill screen; paint recomputes it each frame from the
    * skill levels.
    */
   static int skillPoints;
   static SoundPlayer sounds;
   /**
    * Shared generator behind randomInt.
    */
   private static final Random random;
   static byte damageFlash;
   /**
    * Number of rows shown in the state 13 standings window; rowY has room for 7.
    */
   static byte visibleRows;

   static {
      // Images and buffers are created when the class is initialized, before any constructor runs;
      // loadImage calls BraroTiaMidlet.exitApp when a resource cannot be read.
      textBuffer = new StringBuffer(25);
      zeroColor = new int[]{0, 0, 0};
      whiteColor = new int[]{255, 255, 255};
      blackColor = new int[]{0, 0, 0};
      unlockColor = new int[]{255, 255, 255};
      columnX = new byte[]{0, 24, 74, 94, 120};
      rowY = new int[]{92, 105, 118, 131, 144, 157, 170, 181};
      carFrontImage = loadImage("S60_racingCar_FrontView_01_p.png");
      lapText = new StringBuffer("Lap   ");
      finishText = loadImage("car & grey road 5-p.png");
      roadImage = loadImage("Road & Grass2.png");
      detailsImage = loadImage("S60_TrackDetails_03_p.png");
      helmetImage = loadImage("S60_Helmet_01_p.png");
      flagImage = loadImage("S60_ChequeredFlag_p.png");
      codeTable = new byte[6][3];
      messageBuffer = new StringBuffer();
      actionCount = 0;
      loadingSteps = 7;
      tyresLow = 0;
      fuelLow = 0;
      finishShown = 0;
      visibleRows = 7;
      flashTimer = 0;
      damageFlash = 0;
      flashPeriod = 4;
      countdownTicks = 0;
      countdownLights = 0;
      raceFinished = 0;
      boardImage = loadImage("s60_boardMan_03_p.png");
      // boardWidth is taken from the loaded image here and again whenever message 6 is drawn.
      boardWidth = boardImage.getWidth();
      random = new Random();
   }

   /**
    * Exceptions from initScreen are printed and not rethrown, so construction itself does not
    * fail.
    */
   public RaceScreen(BraroTiaMidlet midlet) {
      this.midlet = midlet;

      try {
         this.initScreen();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Runs once from the constructor: takes the font height and canvas size, creates the sound
    * player and splash image, and sizes the loading blocks before resetRaceState clears the race
    * fields.
    */
   private void initScreen() throws Exception {
      fontHeight = (short)smallFont.getHeight();
      sounds = new SoundPlayer();
      loadingPhase = 1;
      screenWidth = this.getWidth();
      screenHeight = this.getHeight();
      centerX = (short)(screenWidth >> 1);
      centerY = (short)(screenHeight >> 1);
      splashImage = loadImage("S60_splash_eirplay_03_p.png");
      this.lapTimes = new int[3];
      logMessage("byTotalRaces = " + totalRaces);
      sliceWidth = (byte)((screenWidth - 20) / loadingSteps);
      this.resetRaceState();
   }

   /**
    * Returns the per-race selection and message fields to their start values; carOrder is null
    * until loading creates it, hence the check.
    */
   private void resetRaceState() {
      messageTimer = 0;
      messageId = -1;
      backgroundDrawn = 0;
      if (carOrder != null) {
         for(loopIndex = 0; loopIndex < carOrder.length; ++loopIndex) {
            carOrder[loopIndex] = -1;
         }
      }

      selectedCode = -1;
      codeTries = 0;
      tacticIndex = 1;
      menuIndex = 1;
      crashFlag = 0;
      skillIndex = 0;
      skillPoints = 50;
      teamStatus = 0;
      pitFlag = 0;
      selectedSlot = 0;
      raceIndex = 0;
   }

   /**
    * Starts a new season: every car's points go to zero and the first track is selected. cars must
    * already exist, so this can only follow the loading state.
    */
   public static void updateScreenState() {
      for(loopIndex = 0; loopIndex < cars.length; ++loopIndex) {
         cars[loopIndex].seasonPoints = 0;
      }

      currentTrack = MenuScreen.tracks[0];
      raceIndex = 0;
      seasonActive = 1;
   }

   /**
    * Loop body of gameThread: each pass updates, repaints and waits for the paint to finish, then
    * sleeps 5 ms, so update and paint alternate on this thread.
    */
   public void run() {
      Thread thread = Thread.currentThread();

      while(this.gameThread == thread) {
         this.updateState();
         this.refreshScreen();

         try {
            Thread.sleep(5L);
         } catch (InterruptedException e) {
         }
      }

   }

   /**
    * serviceRepaints blocks until the requested paint has run, which keeps paint in step with
    * updateState.
    */
   public void refreshScreen() {
      this.repaint();
      this.serviceRepaints();
   }

   /**
    * Advances the game one tick for the states that need it: loading, the pit stats screen and the
    * race. Other states change only through keyPressed or paint.
    */
   public void updateState() {
      switch(currentState) {
         case 1:
            // The first tick of state 1 does all loading at once. Seven steps bump actionCount,
            // matching loadingSteps, so the progress bar is full when loading completes.
            // splashStart is taken before the work, so loading time counts toward the 2500 ms.
            if (this.splashStart == -1L) {
               this.splashStart = System.currentTimeMillis();
               sounds.play(1, (byte)0);
               MenuScreen.initTracks();
               ++actionCount;
               currentTrack = MenuScreen.tracks[0];
               ++actionCount;
               totalRaces = (byte)MenuScreen.tracks.length;
               logMessage("byTotalRaces = " + totalRaces);
               // carCount is 18. The grid draw, the standings window and
               // the points ordering all assume 18 cars.
               carCount = 18;
               cars = new Team[carCount];
               MenuScreen.initDrivers(cars, totalRaces);
               ++actionCount;
               carOrder = new byte[carCount];

               for(loopIndex = 0; loopIndex < carOrder.length; ++loopIndex) {
                  carOrder[loopIndex] = -1;
               }

               ++actionCount;
               recordStoreManager = new RecordStoreManager();
               // A return of 1 from loading the team store marks that a saved team exists.
               if (RecordStoreManager.loadRecordStore("BraroTia_TeamRS", cars[0]) == 1) {
                  MenuScreen.teamCreated = 1;
               }

               ++actionCount;
               RecordStoreManager.loadRecordStore("BraroTia_SeasonRS", cars[0]);
               ++actionCount;
               // The sound setting is loaded with no team to fill.
               RecordStoreManager.loadRecordStore("F1P_SoundOn", null);

               ++actionCount;
            }

            // Once the splash time has passed, loading ends and the main menu (9) takes over.
            if (System.currentTimeMillis() - this.splashStart > this.splashTimeout) {
               loadingPhase = 0;
               currentState = 9;
            }
            break;
         case 15:
            // The pit stats screen keeps the predictions current every tick.
            MenuScreen.updatePredictions();
            break;
         case 16:
         case 17:
            raceTick: {
               // During the start countdown nothing moves; drawCountdown ends the countdown by
               // setting countdownTicks back to 0.
               if (countdownTicks > 0) {
                  return;
               }

               MenuScreen.updatePredictions();
               // while the player is in the pit, the other cars only advance every 550 ms
               if (cars[0].pitState == 1) {
                  // A raceStartMs of 0 marks the first tick of this pit stop; lapStartMs keeps
                  // that start so leaving the pit can measure the stop.
                  if (raceStartMs == 0L) {
                     raceStartMs = System.currentTimeMillis();
                     lapStartMs = raceStartMs;
                     MenuScreen.startTime = lapStartMs;
                  }

                  elapsedMs = (int)(System.currentTimeMillis() - raceStartMs);
                  // Less than 550 ms since the last step: break out of raceTick, so no car moves
                  // this tick.
                  if (elapsedMs < 550) {
                     break;
                  }

                  // Adding 550 instead of resetting to now keeps the pace: a tick arriving 1200 ms
                  // after the last step runs one step and leaves 650 ms, so the next tick runs
                  // another. Starting at index 1 leaves the player's car standing.
                  raceStartMs += 550L;
                  loopIndex = 1;
               } else {
                  // Outside the pit every car, the player's included, moves each tick.
                  loopIndex = 0;
               }

               // keyValue counts how many fuelPerLap units of fuel remain. Fewer than 5 while
               // more than 5 laps remain raises message 5. Every fuelPerLap entry must be
               // non-zero.
               keyValue = cars[0].fuelLeft / Team.fuelPerLap[cars[0].strategy];
               if (keyValue < 5 && currentTrack.totalLaps - cars[0].lapsCompleted > 5) {
                  showMessage((byte)5);
               }

               // First pass: loopIndex walks the cars from its start value, moving each one. When
               // it passes the last car, the second pass below orders positions, writes gaps and
               // handles retirement and finishing, then leaves raceTick.
               while(true) {
                  if (loopIndex >= cars.length) {
                     for(loopIndex = 0; loopIndex < cars.length; ++loopIndex) {
                        if (cars[loopIndex].position != 1) {
                           // Position 1 is the leader. Two or more
                           // laps down shows "+N laps", built from "+ laps" with N inserted after
                           // the plus, e.g. "+2 laps".
                           keyValue = cars[leaderIndex].lapsCompleted - cars[loopIndex].lapsCompleted;
                           if (keyValue >= 2) {
                              cars[loopIndex].detailText.delete(0, cars[loopIndex].detailText.length());
                              cars[loopIndex].detailText.append("+ laps");
                              cars[loopIndex].detailText.insert(1, keyValue);
                           } else {
                              // Otherwise the distance gap is divided by pace / 10000, so
                              // pace must be at least 10000 here or the divisor is zero.
                              // Only a positive gap is written.
                              cars[loopIndex].gap = (cars[leaderIndex].distance - cars[loopIndex].distance) / (cars[loopIndex].pace / 10000);
                              if (cars[loopIndex].gap > 0) {
                                 // formatLapTime writes the gap as a time from index 0, then the
                                 // plus sign goes in front: a gap of 1500 becomes "+01.500".
                                 formatLapTime(cars[loopIndex].detailText, cars[loopIndex].gap, (byte)0);
                                 cars[loopIndex].detailText.insert(0, '+');
                              }
                           }
                        }

                        // Pairwise check: a car ahead on distance but behind on position swaps
                        // positions with the other car, unless that car has finished, and one tick
                        // can swap a car several times. Car 3 at position 5 and distance 900
                        // against car 7 at position 4 and distance 800 gives car 3 position 4 and
                        // car 7 position 5.
                        for(innerIndex = 0; innerIndex < cars.length; ++innerIndex) {
                           if (innerIndex != loopIndex && cars[loopIndex].distance > cars[innerIndex].distance && cars[loopIndex].position > cars[innerIndex].position && cars[innerIndex].finished != 1) {
                              swapPositions((byte)loopIndex, (byte)innerIndex);
                              if (cars[loopIndex].position == 1) {
                                 leaderIndex = (byte)loopIndex;
                              }

                              // The player gaining a place raises message 3 and a sound; losing a
                              // place to another car raises message 4. damageFlash starts when the
                              // player's new position is 1 or 18.
                              if (loopIndex == 0) {
                                 showMessage((byte)3);
                                 sounds.play(1, (byte)2);
                                 if (cars[0].position == 1 || cars[0].position == 18) {
                                    damageFlash = 1;
                                 }
                              } else if (innerIndex == 0) {
                                 showMessage((byte)4);
                              }
                           }
                        }

                        // A racing AI car that is not pitting retires when the draw of 0..29999
                        // exceeds its reliability. That is a chance of (29999 - reliability) /
                        // 30000 per tick: reliability 29990 gives 9 in 30000, and 29999 or more
                        // never retires.
                        randomTimer = randomInt(30000);
                        if (loopIndex != 0 && cars[loopIndex].retired == 0 && cars[loopIndex].finished == 0 && randomTimer > cars[loopIndex].reliability && cars[loopIndex].pitState == 0) {
                           cars[loopIndex].retired = 1;
                        }

                        // A car that has completed the track's laps is marked finished. Once the
                        // player has finished, the race is over; the first time, the player's
                        // total score is written into totalRaceTimeText after its first 17
                        // characters and the finish screen (28) opens.
                        if (cars[loopIndex].lapsCompleted >= currentTrack.totalLaps) {
                           cars[loopIndex].finished = 1;
                           if (cars[0].finished == 1) {
                              crashFlag = 1;
                              raceFinished = 1;
                              if (finishShown == 0) {
                                 formatLapTime(MenuScreen.totalRaceTimeText, (int)cars[0].totalScore, (byte)17);
                                 formatLapTime(MenuScreen.avgTotalRaceTimeText, 5870272, (byte)0);
                                 finishShown = 1;
                                 currentState = 28;
                              }
                           }
                        } else if (cars[loopIndex].retired == 0) {
                           // A car that has neither finished nor retired sets crashFlag back to 0,
                           // so the flag ends each tick with the value left by the last car that
                           // set or cleared it.
                           crashFlag = 0;
                        }
                     }
                     break raceTick;
                  }

                  // The leader is also tracked in the first pass, so the gaps below are measured
                  // from the current leader.
                  if (cars[loopIndex].position == 1) {
                     leaderIndex = (byte)loopIndex;
                  }

                  // A 1-in-5 draw adds 0..99 to speed and otherwise subtracts 0..99, so speed
                  // drifts down by about 30 per tick on average.
                  keyValue = randomInt(5);
                  if (keyValue == 1) {
                     cars[loopIndex].speed += randomInt(100);
                  } else {
                     cars[loopIndex].speed -= randomInt(100);
                  }

                  // The code treats a return of 1 from advance as a completed lap; for the player
                  // that updates the lap history, the lap label and the lap-end warnings.
                  tempValue = cars[loopIndex].advance();
                  if (tempValue == 1 && loopIndex == 0) {
                     this.lapTimes[2] = this.lapTimes[1];
                     this.lapTimes[1] = this.lapTimes[0];
                     this.lapTimes[0] = cars[0].lapScore;
                     lapText.delete(4, lapText.length());
                     lapText.append(cars[0].lapsCompleted);
                     lapText.append("/" + currentTrack.totalLaps);
                     // rowHeight is borrowed as a countdown over tyres 3 to 0; any tyre worn to
                     // 200 or below raises message 0 and starts the tyre flash.
                     rowHeight = 4;

                     while(--rowHeight >= 0) {
                        if (cars[0].tyreWear[rowHeight] <= 200) {
                           showMessage((byte)0);
                           tyresLow = 1;
                           flashTimer = 1;
                        }
                     }

                     if (cars[0].fuelLeft <= 20) {
                        showMessage((byte)1);
                        fuelLow = 1;
                     }

                     // Half distance uses integer division: 51 laps gives lap 25.
                     if (cars[0].lapsCompleted == currentTrack.totalLaps / 2) {
                        showMessage((byte)2);
                        damageFlash = 1;
                     }
                  }

                  ++loopIndex;
               }
            }
         default:
            break;
      }

   }

   /**
    * Draws the screen for currentState each frame. The small font is set first, so every state
    * draws with it unless it sets another.
    */
   protected void paint(Graphics graphics) {
      graphics.setFont(smallFont);
      switch(currentState) {
         case 1:
            // The splash is drawn only on the first frame and the screen is not cleared, so the
            // image stays under the blocks. Block i starts at 10 + i * (sliceWidth + 1): with
            // sliceWidth 22 the blocks start at 10, 33 and 56, one pixel apart.
            if (backgroundDrawn == 0) {
               graphics.drawImage(splashImage, 0, 0, 20);
               backgroundDrawn = 1;
            }

            for(loopIndex = 0; loopIndex < actionCount; ++loopIndex) {
               graphics.setColor(0xff0000);
               graphics.fillRect(10 + loopIndex * sliceWidth + loopIndex, screenHeight - 20, sliceWidth, 10);
            }
            break;
         case 3:
            this.clearScreen(graphics);
            MenuScreen.drawDriverMentality(graphics);
            break;
         case 4:
         case 27:
            this.clearScreen(graphics);
            graphics.drawImage(MenuScreen.menuBackground, 0, 22, 20);
            graphics.setColor(140, 10, 10);
            // The highlight band follows the selected skill row, 29 pixels per row from y 50.
            graphics.fillRect(0, 50 + skillIndex * 29, screenWidth, 28);
            MenuScreen.drawDriverSkills(graphics);
            graphics.drawString("Design Skills:", 48, 7, 20);
            // Points left are recomputed as 150 less the three levels, so levels 40, 50 and 60
            // leave 0 and the Continue key is offered. keyPressed reads this value, so each
            // frame's recomputation replaces the key handler's own counting.
            skillPoints = (byte)(150 - cars[0].skillLevels[0] - cars[0].skillLevels[1] - cars[0].skillLevels[2]);
            graphics.drawString("Driver Skill Points: " + skillPoints, centerX, 28, 17);
            cars[0].drawGauges(graphics);
            graphics.setColor(255, 255, 255);
            graphics.drawString("<", centerX - 20, screenHeight - 30, 17);
            graphics.drawString(">", centerX + 20, screenHeight - 30, 17);
            graphics.drawString("Skill", centerX, screenHeight - 30, 17);
            if (skillPoints == 0) {
               MenuScreen.drawSoftKeys(graphics, "Continue", null);
            } else {
               MenuScreen.drawSoftKeys(graphics, "Use all driver xp's to continue.", null);
            }
            break;
         case 6:
         case 24:
            this.clearScreen(graphics);
            graphics.drawImage(MenuScreen.menuBackground, 0, 22, 20);
            graphics.setColor(whiteColor[0], whiteColor[1], whiteColor[2]);
            textBuffer.delete(0, textBuffer.length());
            // State 24 shows only the team name; state 6 adds the outcome chosen by teamStatus.
            if (currentState != 24) {
               if (teamStatus <= 0) {
                  if (teamStatus == 0) {
                     textBuffer.append("Team " + cars[0].name + " " + "Created");
                  } else if (teamStatus == -1) {
                     textBuffer.append("Team " + cars[0].name + " " + "Loaded");
                  } else if (teamStatus == -2) {
                     textBuffer.append("Team " + cars[0].name + " " + "Saved");
                  }
               }
            } else {
               textBuffer.append("Team " + cars[0].name);
            }

            MenuScreen.drawHeader(graphics, textBuffer.toString());
            MenuScreen.drawDriverSkills(graphics);
            graphics.setColor(255, 255, 0);
            MenuScreen.drawSoftKeys(graphics, "Continue Game", null);
            cars[0].drawGauges(graphics);
            break;
         case 7:
            this.clearScreen(graphics);
            graphics.drawImage(MenuScreen.menuBackground, 0, 22, 20);
            graphics.drawImage(detailsImage, centerX, 24, 17);
            currentTrack.paint(graphics);
            MenuScreen.drawSoftKeys(graphics, "Continue", null);
            break;
         case 8:
            MenuScreen.drawSeasonStandings(graphics);
            break;
         case 9:
            BraroTiaMidlet.menuScreen.drawMenu(graphics);
            break;
         case 10:
            MenuScreen.drawQualifyingResult(graphics);
            break;
         case 11:
            MenuScreen.drawPausedScreen(graphics);
            break;
         case 13:
            // keep the player's row inside the visible window of the standings
            menuIndex = (byte)(cars[0].position - 3);
            if (menuIndex <= 0) {
               menuIndex = 1;
            }

            // The window shows positions menuIndex to menuIndex + 6 out of 18: P2 gives 1 to 7,
            // P10 gives 7 to 13, and P17 is held at 12 so that the last row is 18.
            if (menuIndex + visibleRows > 18) {
               menuIndex = 12;
            }

            this.clearScreen(graphics);
            graphics.setColor(255, 255, 255);
            graphics.fillRect(0, 0, screenWidth, 90);
            graphics.drawImage(helmetImage, centerX, 0, 17);
            drawSeparatorLine(graphics, 90);
            graphics.setColor(205, 10, 10);
            graphics.fillRect(0, 90, screenWidth, 13);
            drawSeparatorLine(graphics, 103);
            graphics.setColor(whiteColor[0], whiteColor[1], whiteColor[2]);
            graphics.drawString("P", columnX[0], rowY[0], 20);
            graphics.drawString("Team", columnX[1], 91, 20);
            graphics.drawString("#S", columnX[2] - 4, rowY[0], 20);
            graphics.drawString("Laps", columnX[3] - 3, rowY[0], 20);
            graphics.drawString("LapTime", columnX[4] + 5, rowY[0], 20);

            loopIndex = menuIndex;
            // Row labels: innerIndex picks the screen row while loopIndex holds the position
            // number drawn in it.
            for(innerIndex = 1; loopIndex < menuIndex + visibleRows; ++innerIndex) {
               setLapText(Integer.toString(loopIndex));
               graphics.drawString(textBuffer.toString(), 0, rowY[innerIndex], 20);
               ++loopIndex;
            }

            innerIndex = menuIndex;

            // For each visible position, the car holding it is found by scanning cars; the
            // player's row is drawn in red.
            for(keyValue = 1; innerIndex < menuIndex + visibleRows; ++keyValue) {
               for(loopIndex = 0; loopIndex < cars.length; ++loopIndex) {
                  if (cars[loopIndex].position == innerIndex) {
                     if (loopIndex == 0) {
                        graphics.setColor(255, 0, 0);
                     } else {
                        graphics.setColor(whiteColor[0], whiteColor[1], whiteColor[2]);
                     }

                     graphics.drawString(cars[loopIndex].name, columnX[1], rowY[keyValue], 20);
                     break;
                  }
               }

               ++innerIndex;
            }

            // Key 9 can set tacticIndex to 2, which hides the stats columns and their red panel.
            if (tacticIndex == 0 || tacticIndex == 1) {
               graphics.setColor(100, 0, 0);
               graphics.fillRect(columnX[2] - 2, 104, screenWidth - columnX[2] + 2, screenHeight - 104);
               graphics.setColor(whiteColor[0], whiteColor[1], whiteColor[2]);
               innerIndex = menuIndex;

               for(keyValue = 1; innerIndex < menuIndex + visibleRows; ++keyValue) {
                  for(loopIndex = 0; loopIndex < cars.length; ++loopIndex) {
                     if (cars[loopIndex].position == innerIndex) {
                        if (loopIndex == 0) {
                           graphics.setColor(255, 0, 0);
                        } else {
                           graphics.setColor(whiteColor[0], whiteColor[1], whiteColor[2]);
                        }

                        cars[loopIndex].drawStats(graphics, columnX, rowY[keyValue]);
                        break;
                     }
                  }

                  ++innerIndex;
               }
            }

            drawBottomBar(graphics);
            graphics.setColor(whiteColor[0], whiteColor[1], whiteColor[2]);
            MenuScreen.drawSoftKeys(graphics, "Driver Tactics", "Back");
            drawMessageBanner(graphics);
            break;
         case 14:
            this.clearScreen(graphics);
            graphics.setColor(255, 255, 255);
            graphics.fillRect(0, 0, screenWidth, 90);
            graphics.drawImage(helmetImage, centerX, 0, 17);
            graphics.setColor(zeroColor[0], zeroColor[1], zeroColor[2]);
            graphics.fillRect(0, 90, screenWidth, screenHeight - 90);
            drawSeparatorLine(graphics, 90);
            graphics.setColor(205, 10, 10);
            graphics.fillRect(0, 91, screenWidth, 13);
            drawSeparatorLine(graphics, 103);
            graphics.setColor(whiteColor[0], whiteColor[1], whiteColor[2]);
            graphics.drawString("Driver Mentality", columnX[1], 92, 20);
            graphics.setColor(255, 255, 0);
            graphics.drawString("<", 40, 134, 20);
            graphics.drawString(">", 136, 134, 20);
            // The third mentality name is drawn 10 pixels further left than the others.
            if (cars[0].strategy == 2) {
               graphics.drawString(MenuScreen.MENTALITY_NAMES[cars[0].strategy], 57, 134, 20);
            } else {
               graphics.drawString(MenuScreen.MENTALITY_NAMES[cars[0].strategy], 67, 134, 20);
            }

            drawBottomBar(graphics);
            graphics.setColor(unlockColor[0], unlockColor[1], unlockColor[2]);
            MenuScreen.drawSoftKeys(graphics, "Select", null);
            break;
         case 15:
            MenuScreen.drawPitStats(graphics);
            break;
         case 16:
            this.clearScreen(graphics);
            // During the countdown the scene is drawn with mode 0 and the lamps on top; afterwards
            // with mode 1.
            if (countdownTicks > 0) {
               BraroTiaMidlet.menuScreen.drawRaceScene(graphics, (byte)0);
               drawCountdown(graphics);
            } else {
               BraroTiaMidlet.menuScreen.drawRaceScene(graphics, (byte)1);
            }

            graphics.setColor(37, 142, 191);
            graphics.fillRect(0, 0, screenWidth, 30);
            graphics.setColor(whiteColor[0], whiteColor[1], whiteColor[2]);
            graphics.drawString("Fuel", 2, 2, 20);
            graphics.drawString(lapText.toString(), screenWidth - 2, 2, 24);
            graphics.drawString("Pos: " + cars[0].position, 2, 17, 20);
            // The leader shows its own time; every other car shows detailText, the gap built in
            // the race tick.
            if (cars[0].position == 1) {
               graphics.drawString("Time: " + cars[0].scoreText.toString(), screenWidth - 2, 17, 24);
            } else {
               graphics.drawString("Time: " + cars[0].detailText.toString(), screenWidth - 2, 17, 24);
            }

            // Fuel gauge: halfFuel strips on a 60 pixel horizontal track, whose colour follows
            // MenuScreen.predictedFuelOk as drawGauge describes.
            drawGauge(graphics, 30, 4, (byte)1, (byte)8, cars[0].halfFuel, 60, MenuScreen.predictedFuelOk);
            drawBottomBar(graphics);
            graphics.setColor(unlockColor[0], unlockColor[1], unlockColor[2]);
            // The tyre warning bar fills the left half and the damageFlash bar the right half.
            // Each counts its own frames and clears after flashPeriod, so a flash started at 1
            // shows for four frames.
            if (flashTimer > 0) {
               graphics.setColor(200, 0, 0);
               graphics.fillRect(0, screenHeight - 12, centerX, 12);
               graphics.setColor(unlockColor[0], unlockColor[1], unlockColor[2]);
               ++flashTimer;
               if (flashTimer > flashPeriod) {
                  flashTimer = 0;
               }
            }

            if (damageFlash > 0) {
               graphics.setColor(200, 0, 0);
               graphics.fillRect(centerX, screenHeight - 12, centerX, 12);
               graphics.setColor(unlockColor[0], unlockColor[1], unlockColor[2]);
               ++damageFlash;
               if (damageFlash > flashPeriod) {
                  damageFlash = 0;
               }
            }

            MenuScreen.drawSoftKeys(graphics, "Pit Monitors", "Race Stats");
            // A retired player gets an Exit label; keyPressed handles it through the select key in
            // state 16.
            if (cars[0].retired == 1) {
               graphics.drawString("Exit", 2, 197, 20);
            }

            // Messages appear only after the countdown and until the player finishes; after that
            // the continue button replaces them.
            if (countdownTicks == 0 && raceFinished == 0) {
               drawMessageBanner(graphics);
            }

            if (raceFinished > 0) {
               drawContinueButton(graphics);
            }
            break;
         case 17:
            // Pit screen: textY steps down the labels and layoutY the tyre gauges, 16 pixels a row
            // with small gaps between pairs. Each tyre gauge shows tyreWear / 20 strips on a 50
            // pixel track, so a wear of 1000 fills it.
            int textY = 3;
            rowHeight = 16;
            graphics.setColor(134, 129, 126);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            MenuScreen.drawPitScene(graphics);
            graphics.setColor(255, 255, 0);
            graphics.fillRect(0, 0, screenWidth, 17);
            graphics.fillRect(0, 33, 49, 12);
            graphics.fillRect(0, 53, 54, rowHeight * 5 + 2);
            graphics.setColor(0, 0, 0);
            graphics.drawString("Fuel", 2, textY, 20);
            textY += 15;
            graphics.drawString("Keys", 1, textY, 20);
            textY += rowHeight;
            graphics.drawString("Fuel: *", 1, textY, 20);
            graphics.setColor(0, 0, 0);
            textY += rowHeight + 5;
            graphics.drawString("Tyres:", 1, textY, 20);
            textY += rowHeight;
            layoutY = textY - 1;
            drawGauge(graphics, 1, layoutY, (byte)1, (byte)13, cars[0].tyreWear[0] / 20, 50, MenuScreen.tyreWarnings[0]);
            layoutY += rowHeight;
            drawGauge(graphics, 1, layoutY, (byte)1, (byte)13, cars[0].tyreWear[1] / 20, 50, MenuScreen.tyreWarnings[1]);
            layoutY = layoutY + rowHeight + 1;
            drawGauge(graphics, 1, layoutY, (byte)1, (byte)13, cars[0].tyreWear[2] / 20, 50, MenuScreen.tyreWarnings[2]);
            layoutY += rowHeight;
            drawGauge(graphics, 1, layoutY, (byte)1, (byte)13, cars[0].tyreWear[3] / 20, 50, MenuScreen.tyreWarnings[3]);
            // codeTable rows 1 to 4 are printed beside FL, FR, RL and RR; rows 0 and 5 are not
            // shown.
            graphics.setColor(0, 0, 0);
            graphics.drawString("FL:", 1, textY, 20);
            drawCodeNumbers(graphics, (byte)1, (byte)18, textY);
            textY += rowHeight;
            graphics.drawString("FR:", 1, textY, 20);
            drawCodeNumbers(graphics, (byte)2, (byte)18, textY);
            textY = textY + rowHeight + 2;
            graphics.drawString("RL:", 1, textY, 20);
            drawCodeNumbers(graphics, (byte)3, (byte)18, textY);
            textY += rowHeight;
            graphics.drawString("RR:", 1, textY, 20);
            drawCodeNumbers(graphics, (byte)4, (byte)18, textY);
            drawBottomBar(graphics);
            graphics.setColor(255, 255, 0);
            MenuScreen.drawSoftKeys(graphics, "Exit Pit", null);
            // Shows the digits typed so far of the row being matched, taken from its codeTable
            // entry.
            if (selectedCode != -1) {
               for(innerIndex = 0; innerIndex < codeTries; ++innerIndex) {
                  graphics.drawString(Integer.toString(codeTable[selectedCode][innerIndex]), 1 + 7 * innerIndex, screenHeight - 25, 20);
               }
            }

            drawGauge(graphics, 26, 5, (byte)1, (byte)7, cars[0].halfFuel, 60, MenuScreen.predictedFuelOk);
            MenuScreen.drawTimer(graphics);
            break;
         case 18:
            graphics.drawImage(MenuScreen.menuBackground, 0, 22, 20);
            drawHeaderBar(graphics);
            drawBottomBar(graphics);
            graphics.setColor(255, 255, 255);
            MenuScreen.drawHeader(graphics, "Qualifying");
            // Qualifying animation: a block moves 4 pixels per frame from centerX / 2 - 10 until
            // it reaches 1.5 times centerX, then state 10 opens. With centerX 88 it runs from 34
            // to 132, about 25 frames, and its start position is restored for the next run.
            MenuScreen.goingOnlineX += 4;
            if (MenuScreen.goingOnlineX >= centerX + centerX / 2) {
               currentState = 10;
               MenuScreen.goingOnlineX = centerX / 2 - 10;
            }

            graphics.fillRect(MenuScreen.goingOnlineX, centerY + 10, 10, 15);
            break;
         case 21:
            BraroTiaMidlet.menuScreen.drawOnlineStandings(graphics);
            break;
         case 23:
            MenuScreen.drawSeasonFinished(graphics);
            break;
         case 25:
            MenuScreen.drawOnlineResult(graphics);
            break;
         case 26:
         case 29:
            MenuScreen.drawOnlineStatus(graphics);
            break;
         case 28:
            this.clearScreen(graphics);
            BraroTiaMidlet.menuScreen.drawRaceScene(graphics, (byte)0);
            graphics.setColor(37, 142, 191);
            graphics.fillRect(0, 0, screenWidth, 30);
            graphics.setColor(whiteColor[0], whiteColor[1], whiteColor[2]);
            graphics.drawString("Finishing Position: " + cars[0].position, centerX, 2, 17);
            graphics.drawString(MenuScreen.totalRaceTimeText.toString(), centerX, 17, 17);
            drawContinueButton(graphics);
            break;
         case 30:
            MenuScreen.drawAbout(graphics);
      }

   }

   /**
    * Advances the start countdown one tick per call. Lamps light one at a time at ticks 5, 10, 15,
    * 20 and 25, all five turn green from tick 30, and after tick 35 the counter returns to 0,
    * which lets the race tick run. The length is counted in frames, not in time.
    */
   public static void drawCountdown(Graphics graphics) {
      if (countdownTicks > 0) {
         graphics.setColor(0, 0, 0);
         graphics.fillRoundRect(38, 32, 100, 20, 5, 5);
         graphics.setColor(150, 150, 150);

         for(int light = 0; light < 5; ++light) {
            graphics.fillArc(50 + light * 16, 35, 14, 14, 0, 360);
         }

         graphics.setColor(255, 0, 0);
         ++countdownTicks;
         if (countdownTicks > 35) {
            countdownTicks = 0;
            countdownLights = 0;
         } else if (countdownTicks == 25 || countdownTicks == 20 || countdownTicks == 15 || countdownTicks == 10 || countdownTicks == 5) {
            ++countdownLights;
         }

         if (countdownTicks >= 30 || countdownTicks == 0) {
            graphics.setColor(0, 255, 0);
         }

         for(int light = 0; light < countdownLights; ++light) {
            graphics.fillArc(50 + light * 16, 35, 14, 14, 0, 360);
         }
      }

   }

   /**
    * Drawn over the finished race: the flag image, the bottom bar and the Continue soft key.
    */
   public static void drawContinueButton(Graphics graphics) {
      graphics.drawImage(flagImage, centerX, 50, 17);
      drawBottomBar(graphics);
      graphics.setColor(255, 255, 255);
      MenuScreen.drawSoftKeys(graphics, "Continue", null);
   }

   public static void drawHeaderBar(Graphics graphics) {
      graphics.setColor(0, 0, 0);
      graphics.fillRect(0, 0, screenWidth, 22);
      drawSeparatorLine(graphics, 22);
   }

   public static void drawSeparatorLine(Graphics graphics, int y) {
      graphics.setColor(135, 130, 127);
      graphics.drawLine(0, y, screenWidth, y);
   }

   /**
    * Queues banner message id for drawMessageBanner. For id 6 the text is the message followed by
    * elapsedMs with a point before the last three digits, so 7345 shows as 7.345, and the rating
    * line is chosen for under 6000 ms, under 10000 ms, or slower. While message 6 is still
    * showing, any other id is ignored, so the pit result is not overwritten.
    */
   public static void showMessage(byte id) {
      if (id == 6) {
         messageBuffer.delete(0, messageBuffer.length());
         messageBuffer.append(MenuScreen.pitstopMessages[id]).append(" ").append(elapsedMs);
         messageBuffer.insert(messageBuffer.length() - 3, '.');
         if (elapsedMs < 6000) {
            pitRatingId = 9;
         } else if (elapsedMs < 10000) {
            pitRatingId = 7;
         } else {
            pitRatingId = 8;
         }
      } else if (id != 6 && messageId == 6 && messageTimer > 0) {
         return;
      }

      messageId = id;
      messageTimer = 1;
   }

   /**
    * Draws the current message beside boardImage during the race and drops it after 20 frames. The
    * box sits left of the board with 5 pixel padding, and anchor 24 (right, top) ends the text at
    * messageX. With screen 176, board 40 and text 60 wide: messageX 131, box from 66, 70 wide.
    */
   public static void drawMessageBanner(Graphics graphics) {
      if (currentState == 16 && messageTimer > 0) {
         ++messageTimer;
         if (messageTimer > 20) {
            messageTimer = 0;
            messageId = -1;
         }

         if (messageId < 0) {
            return;
         }

         graphics.setColor(35, 130, 50);
         int padding = 5;
         // Message 6 has two lines, so the box is sized for the wider of the pit time and the
         // rating.
         if (messageId == 6) {
            boardWidth = boardImage.getWidth();
            if (smallFont.stringWidth(messageBuffer.toString()) > smallFont.stringWidth(MenuScreen.pitstopMessages[pitRatingId])) {
               messageWidth = smallFont.stringWidth(messageBuffer.toString());
            } else {
               messageWidth = smallFont.stringWidth(MenuScreen.pitstopMessages[pitRatingId]);
            }

            messageBoxWidth = messageWidth + padding + padding;
            messageX = screenWidth - boardWidth - padding;
            messageBoxX = screenWidth - boardWidth - padding - messageWidth - padding;
            graphics.drawImage(boardImage, screenWidth, 40, 24);
            graphics.fillRect(messageBoxX, 52, messageBoxWidth, 44);
            graphics.setColor(whiteColor[0], whiteColor[1], whiteColor[2]);
            graphics.drawString(messageBuffer.toString(), messageX, 61, 24);
            graphics.drawString(MenuScreen.pitstopMessages[pitRatingId], messageX, 75, 24);
         } else {
            messageWidth = smallFont.stringWidth(MenuScreen.pitstopMessages[messageId]);
            messageBoxWidth = messageWidth + padding + padding;
            messageX = screenWidth - boardWidth - padding;
            messageBoxX = screenWidth - boardWidth - padding - messageWidth - padding;
            graphics.drawImage(boardImage, screenWidth, 40, 24);
            graphics.fillRect(messageBoxX, 52, messageBoxWidth, 44);
            graphics.setColor(whiteColor[0], whiteColor[1], whiteColor[2]);
            graphics.drawString(MenuScreen.pitstopMessages[messageId], messageX, 68, 24);
         }
      }

      // The crash banner is drawn whenever the player's car has retired, whatever the message
      // timer says.
      if (cars[0].retired == 1) {
         drawCrashBanner(graphics);
      }

   }

   /**
    * The bar starts at y 195 under a separator at 194; a fill height of screenHeight runs past the
    * bottom edge and is clipped there.
    */
   public static void drawBottomBar(Graphics graphics) {
      drawSeparatorLine(graphics, 194);
      graphics.setColor(blackColor[0], blackColor[1], blackColor[2]);
      graphics.fillRect(0, 195, screenWidth, screenHeight);
   }

   public static void drawCrashBanner(Graphics graphics) {
      graphics.setColor(blackColor[0], blackColor[1], blackColor[2]);
      graphics.fillRect(0, 0, screenWidth, 14);
      graphics.fillRect(0, 195, screenWidth, screenHeight);
      graphics.setColor(unlockColor[0], unlockColor[1], unlockColor[2]);
      graphics.drawString("Your Car Crashed", 36, 1, 20);
      MenuScreen.drawSoftKeys(graphics, "Exit", null);
   }

   /**
    * Prepares for the next race: the countdown is armed at 1 and the finish and message flags are
    * cleared.
    */
   public void resetPitFlags() {
      countdownTicks = 1;
      tacticIndex = 1;
      finishShown = 0;
      raceFinished = 0;
      messageTimer = 0;
   }

   /**
    * Stores the key and its game action, then acts by currentState. States 14 and 15 break out of
    * the switch and reach the code at the end, where the pause key and back return to the race;
    * every other case returns.
    */
   public void keyPressed(int keyCode) {
      lastKey = keyCode;
      int gameAction = this.getGameAction(keyCode);
      switch(currentState) {
         case 3:
            // Back from driver mentality returns to the track info screen (7).
            if (isBackPressed()) {
               currentState = 7;
            }

            // Select or fire goes on to the skill screen in state 27; left and right change the
            // mentality.
            if (!isSelectPressed() && gameAction != FIRE) {
               switch(gameAction) {
                  case LEFT:
                     MenuScreen.changeDriverMentality((byte)-1);
                     return;
                  case RIGHT:
                     MenuScreen.changeDriverMentality((byte)1);
                  default:
                     return;
               }
            }

            currentState = 27;
            return;
         case 4:
         case 27:
            if (isBackPressed() && currentState == 27) {
               currentState = 3;
            }

            if (isSelectPressed()) {
               if (currentState == 27) {
                  if (skillPoints != 0) {
                     return;
                  }

                  // With every point spent, the team is saved, the race is set up and the grid is
                  // drawn at random, then qualifying (18) starts. From state 4, select only leads
                  // to state 6.
                  RecordStoreManager.saveRecordStore("BraroTia_TeamRS", cars[0]);
                  this.startRace((byte)0);
                  // The player starts at a random position from 1 to 17; the others are cleared to
                  // 0 so the search below sees only taken positions.
                  layoutY = 1 + randomInt(17);
                  cars[0].position = (byte)layoutY;

                  for(loopIndex = 1; loopIndex < cars.length; ++loopIndex) {
                     cars[loopIndex].position = 0;
                  }

                  // give every other car a distinct random grid position
                  for(loopIndex = 1; loopIndex < cars.length; ++loopIndex) {
                     // Draws 1 to 18 until no car holds the value. With the player on one of 18
                     // places, the 17 other cars fill the remaining 17 exactly. Each car starts 50
                     // distance units back per position, so position 5 starts at -250.
                     innerIndex = 0;

                     while(innerIndex == 0) {
                        keyValue = (byte)(randomInt(18) + 1);
                        innerIndex = 1;

                        for(layoutY = 0; layoutY < cars.length; ++layoutY) {
                           if (cars[layoutY].position == keyValue) {
                              innerIndex = 0;
                           }
                        }
                     }

                     cars[loopIndex].position = (byte)keyValue;
                     cars[loopIndex].distance = -keyValue * 50;
                  }

                  MenuScreen.goingOnlineX = centerX / 2 - 10;
                  currentState = 18;
                  return;
               }

               currentState = 6;
               return;
            }

            switch(gameAction) {
               case UP:
                  // Up and down wrap the selected skill row within 0 to 2.
                  --skillIndex;
                  if (skillIndex < 0) {
                     skillIndex = 2;
                  }
                  return;
               case LEFT:
                  // Lowering a level refunds a point only if the level was above 0; raising spends
                  // one only while points remain and the level is below 100.
                  --cars[0].skillLevels[skillIndex];
                  if (cars[0].skillLevels[skillIndex] < 0) {
                     cars[0].skillLevels[skillIndex] = 0;
                     return;
                  }

                  ++skillPoints;
                  return;
               case RIGHT:
                  if (skillPoints <= 0) {
                     return;
                  }

                  if (cars[0].skillLevels[skillIndex] < 100) {
                     --skillPoints;
                     ++cars[0].skillLevels[skillIndex];
                     if (cars[0].skillLevels[skillIndex] > 100) {
                        cars[0].skillLevels[skillIndex] = 100;
                        return;
                     }
                  }
                  break;
               case DOWN:
                  ++skillIndex;
                  if (skillIndex > 2) {
                     skillIndex = 0;
                  }
               default:
                  return;
            }

            return;
         case 6:
            // Select saves the team and opens the main menu with menu 1.
            if (isSelectPressed()) {
               currentState = 9;
               MenuScreen.setMenu((byte)1);
               RecordStoreManager.saveRecordStore("BraroTia_TeamRS", cars[0]);
            }

            return;
         case 7:
            if (isSelectPressed()) {
               currentState = 3;
            }

            if (isBackPressed()) {
               currentState = 9;
            }

            return;
         case 8:
         case 23:
            if (isSelectPressed()) {
               currentState = 9;
               return;
            }

            // Scrolls the season standings; with 18 cars, menuIndex stays within 0 to 8.
            switch(gameAction) {
               case UP:
                  --menuIndex;
                  if (menuIndex < 0) {
                     menuIndex = 0;
                  }

                  return;
               case DOWN:
                  ++menuIndex;
                  if (menuIndex > cars.length - 10) {
                     menuIndex = (byte)(cars.length - 10);
                     return;
                  }
               default:
                  return;
            }
         case 9:
            if (isSelectPressed()) {
               BraroTiaMidlet.menuScreen.handleKey((byte)0);
               return;
            }

            if (isBackPressed()) {
               BraroTiaMidlet.menuScreen.handleKey((byte)1);
               return;
            }

            switch(gameAction) {
               case UP:
                  --MenuScreen.selectedItem;
                  if (MenuScreen.selectedItem < 0) {
                     // selectedItem wraps between 0 and lastMenuItem[menuType], both inclusive.
                     MenuScreen.selectedItem = MenuScreen.lastMenuItem[MenuScreen.menuType];
                  }

                  return;
               case DOWN:
                  ++MenuScreen.selectedItem;
                  if (MenuScreen.selectedItem > MenuScreen.lastMenuItem[MenuScreen.menuType]) {
                     MenuScreen.selectedItem = 0;
                  }

                  return;
               case FIRE:
                  BraroTiaMidlet.menuScreen.handleKey((byte)0);
               default:
                  return;
            }
         case 10:
            if (isSelectPressed()) {
               // Select on the qualifying result arms the countdown and enters the race.
               countdownTicks = 1;
               tacticIndex = 1;
               finishShown = 0;
               currentState = 16;
            }

            return;
         case 11:
            // Select leaves to the main menu; any other key returns to the state that was paused.
            if (isSelectPressed()) {
               currentState = 9;
               return;
            }

            currentState = previousState;
            return;
         case 13:
            this.pausePressed();
            // Key 9 cycles tacticIndex through 0, 1 and 2; back returns to the race and select
            // opens driver mentality.
            if (lastKey == KEY_NUM9) {
               ++tacticIndex;
               if (tacticIndex > 2) {
                  tacticIndex = 0;
               }
            }

            if (isBackPressed()) {
               currentState = 16;
            }

            if (isSelectPressed()) {
               currentState = 14;
            }

            return;
         case 14:
            this.pausePressed();
            if (isSelectPressed()) {
               // menuIndex is reset here, though state 13 recomputes it from the player's position
               // each frame.
               menuIndex = 0;
               currentState = 13;
            }

            switch(gameAction) {
               case LEFT:
                  MenuScreen.changeDriverMentality((byte)-1);
                  break;
               case RIGHT:
                  MenuScreen.changeDriverMentality((byte)1);
            }
            break;
         case 15:
            break;
         case 16:
            this.pausePressed();
            // A retired player leaves with select, and that select is consumed here, so it does
            // not also open the pit stats. Otherwise back opens the standings and select opens the
            // pit stats (15).
            if (cars[0].retired == 1 && isSelectPressed()) {
               this.resetPitFlags();
               currentState = 9;
            }

            if (isBackPressed()) {
               currentState = 13;
            }

            if (isSelectPressed()) {
               currentState = 15;
            }

            return;
         case 17:
            // Leaving the pit needs all four pitStopTimers at zero, fuel above the strategy's
            // fuelPerLap, and every tyre wear above 100. Otherwise the select press is ignored.
            if (isSelectPressed()) {
               for(keyValue = 0; keyValue < 4; ++keyValue) {
                  if (MenuScreen.pitStopTimers[keyValue] > 0) {
                     return;
                  }
               }

               if (cars[0].fuelLeft <= Team.fuelPerLap[cars[0].strategy]) {
                  return;
               }

               for(keyValue = 0; keyValue < 4; ++keyValue) {
                  if (cars[0].tyreWear[keyValue] <= 100) {
                     return;
                  }
               }

               // On a valid exit the warnings clear, the stop time since lapStartMs becomes the
               // player's pendingBonus and the banner text, and raceStartMs goes back to 0 for the
               // next stop.
               tyresLow = 0;
               fuelLow = 0;
               flashTimer = 0;
               cars[0].pitState = 0;
               elapsedMs = (int)(System.currentTimeMillis() - lapStartMs);
               cars[0].pendingBonus = elapsedMs;
               showMessage((byte)6);
               raceStartMs = 0L;
               currentState = 16;
               return;
            }

            switch(lastKey) {
               // State 17 never calls pausePressed, so here '*' adds 20
               // fuel, capped at fuelCapacity, instead of pausing.
               case KEY_STAR:
                  cars[0].fuelLeft += 20;
                  if (cars[0].fuelLeft > cars[0].fuelCapacity) {
                     cars[0].fuelLeft = cars[0].fuelCapacity;
                  }

                  cars[0].halfFuel = cars[0].fuelLeft / 2;
                  break;
               // The code table only holds 0 to 8,
               // so key 9 never matches and resets any entry in progress.
               case KEY_NUM0:
                  keyValue = 0;
                  checkPitUpgrade();
                  break;
               case KEY_NUM1:
                  keyValue = 1;
                  checkPitUpgrade();
                  break;
               case KEY_NUM2:
                  keyValue = 2;
                  checkPitUpgrade();
                  break;
               case KEY_NUM3:
                  keyValue = 3;
                  checkPitUpgrade();
                  break;
               case KEY_NUM4:
                  keyValue = 4;
                  checkPitUpgrade();
                  break;
               case KEY_NUM5:
                  keyValue = 5;
                  checkPitUpgrade();
                  break;
               case KEY_NUM6:
                  keyValue = 6;
                  checkPitUpgrade();
                  break;
               case KEY_NUM7:
                  keyValue = 7;
                  checkPitUpgrade();
                  break;
               case KEY_NUM8:
                  keyValue = 8;
                  checkPitUpgrade();
                  break;
               case KEY_NUM9:
                  keyValue = 9;
                  checkPitUpgrade();
            }

            return;
         case 21:
            if (isSelectPressed() || isBackPressed()) {
               currentState = 9;
            }

            switch(gameAction) {
               case UP:
                  --menuIndex;
                  if (menuIndex < 0) {
                     menuIndex = 0;
                  }

                  return;
               case DOWN:
                  // Clamping to teamNames.length - 6 happens only when there are at least six
                  // names and the raised index is above both that limit and 6.
                  if (MenuScreen.teamNames.length < 6 || ++menuIndex <= MenuScreen.teamNames.length - 6 || menuIndex - 6 <= 0) {
                     return;
                  }

                  menuIndex = (byte)(MenuScreen.teamNames.length - 6);
                  return;
               default:
                  return;
            }
         case 24:
            if (isBackPressed()) {
               currentState = 9;
            }

            return;
         case 25:
            if (isBackPressed()) {
               currentState = 9;
            }

            return;
         case 26:
            if (isSelectPressed()) {
               // Select sets MenuScreen.onlineErrorFlag to 1 and restarts the request given by
               // retryRequest.
               MenuScreen.onlineErrorFlag = 1;
               BraroTiaMidlet.scoreHandler.startRequest(retryRequest);
            }

            if (isBackPressed()) {
               currentState = 9;
            }

            return;
         case 28:
            if (isSelectPressed()) {
               // Continue after a race: online play hands over to score request 1. Offline, points
               // are added and the next track is chosen, then the season standings (8) or the
               // season end (23) show, with carOrder rebuilt and the season saved.
               this.resetPitFlags();
               if (MenuScreen.onlineFlag == 1) {
                  BraroTiaMidlet.scoreHandler.startRequest((byte)1);
                  return;
               }

               if (advanceSeason() == 0) {
                  currentState = 8;
               } else {
                  currentState = 23;
               }

               menuIndex = 0;
               computeRaceOrder();
               RecordStoreManager.saveRecordStore("BraroTia_SeasonRS", cars[0]);
            }

            return;
         case 29:
            if (isBackPressed()) {
               // Back clears ScoreHandler.busy and returns to the main menu.
               ScoreHandler.busy = 0;
               currentState = 9;
            }

            return;
         case 30:
            currentState = 9;
            return;
         default:
            return;
      }

      // Reached only from states 14 and 15.
      this.pausePressed();
      if (isBackPressed()) {
         currentState = 16;
      }

   }

   /**
    * Points 10, 8, 6, 5, 4, 3, 2 and 1 for positions 1 to 8 go into seasonPoints, but only while
    * seasonActive is 1. Returns 0 with the next track selected, or 1 once raceIndex reaches
    * totalRaces, which also ends the season.
    */
   public static byte advanceSeason() {
      // award championship points for the top eight positions
      for(byte carIndex = 0; carIndex < cars.length; ++carIndex) {
         if (seasonActive == 1) {
            switch(cars[carIndex].position) {
               case 1:
                  cars[carIndex].seasonPoints += 10;
                  break;
               case 2:
                  cars[carIndex].seasonPoints += 8;
                  break;
               case 3:
                  cars[carIndex].seasonPoints += 6;
                  break;
               case 4:
                  cars[carIndex].seasonPoints += 5;
                  break;
               case 5:
                  cars[carIndex].seasonPoints += 4;
                  break;
               case 6:
                  cars[carIndex].seasonPoints += 3;
                  break;
               case 7:
                  cars[carIndex].seasonPoints += 2;
                  break;
               case 8:
                  ++cars[carIndex].seasonPoints;
            }
         }
      }

      ++raceIndex;
      if (raceIndex < totalRaces) {
         currentTrack = MenuScreen.tracks[raceIndex];
         return 0;
      } else {
         seasonActive = 0;
         return 1;
      }
   }

   /**
    * The star key opens the pause screen (11), remembering the state to return to.
    */
   public void pausePressed() {
      if (isMenuPressed()) {
         previousState = currentState;
         currentState = 11;
      }

   }

   public static boolean isSelectPressed() {
      return consumeKey(-6);
   }

   public static boolean isMenuPressed() {
      return consumeKey(KEY_STAR);
   }

   public static boolean isBackPressed() {
      return consumeKey(-7);
   }

   /**
    * Compares against the stored key and clears it on a match, so each press is used once; -6 and
    * -7 are the raw codes tested as select and back.
    */
   private static boolean consumeKey(int keyCode) {
      if (lastKey == keyCode) {
         lastKey = 0;
         return true;
      } else {
         return false;
      }
   }

   /**
    * Fills codeTable with digits 0 to 8 so that no digit repeats within a column. The check scans
    * all six rows, including rows not yet rewritten, so a digit still held there by the previous
    * table is also avoided; at most six of nine values are blocked, so the loop always ends.
    * Distinct digits in the first column let checkPitUpgrade find at most one row per key.
    */
   public static void initCodeTable() {
      int unique = 0;
      byte digit = 0;

      for(byte row = 0; row < 6; ++row) {
         for(byte column = 0; column < 3; ++column) {
            // pick a digit not yet used in this column
            while(unique == 0) {
               unique = 1;
               digit = (byte)randomInt(9);

               for(byte other = 0; other < 6; ++other) {
                  if (digit == codeTable[other][column]) {
                     unique = 0;
                  }
               }
            }

            codeTable[row][column] = digit;
            unique = 0;
         }
      }

   }

   /**
    * Feeds the digit in keyValue into code entry. With no row selected, it looks for the row whose
    * first digit matches. Otherwise a match moves on, and the third match runs the row's action:
    * row 0 adds 20 fuel up to capacity, rows 1 to 4 start an idle pitStopTimer, row 5 does
    * nothing. A wrong digit drops the entry without starting a new one. If row 2 is 3,7,1, keys 3,
    * 7, 1 start timer 2. Returns 1 only when an action ran.
    */
   private static byte checkPitUpgrade() {
      if (selectedCode == -1) {
         codeTries = 0;

         for(selectedCode = 0; selectedCode < 6; ++selectedCode) {
            if (matchesCode() == 1) {
               ++codeTries;
               break;
            }
         }

         // The search loop leaves selectedCode at 6 when no row matched.
         if (selectedCode >= 6) {
            selectedCode = -1;
         }

         return 0;
      } else {
         if (matchesCode() != 1) {
            selectedCode = -1;
            codeTries = 0;
            return 0;
         } else {
            if (codeTries >= 2) {
               sounds.play(1, (byte)1);
               switch(selectedCode) {
                  case 0:
                     cars[0].fuelLeft += 20;
                     if (cars[0].fuelLeft > cars[0].fuelCapacity) {
                        cars[0].fuelLeft = cars[0].fuelCapacity;
                     }

                     cars[0].halfFuel = cars[0].fuelLeft / 2;
                     break;
                  case 1:
                     if (MenuScreen.pitStopTimers[0] == 0) {
                        MenuScreen.pitStopTimers[0] = 1;
                     }
                     break;
                  case 2:
                     if (MenuScreen.pitStopTimers[2] == 0) {
                        MenuScreen.pitStopTimers[2] = 1;
                     }
                     break;
                  case 3:
                     if (MenuScreen.pitStopTimers[1] == 0) {
                        MenuScreen.pitStopTimers[1] = 1;
                     }
                     break;
                  case 4:
                     if (MenuScreen.pitStopTimers[3] == 0) {
                        MenuScreen.pitStopTimers[3] = 1;
                     }
               }

               selectedCode = -1;
               codeTries = 0;
               return 1;
            } else {
               ++codeTries;
               return 0;
            }
         }
      }
   }

   /**
    * Needs selectedCode within 0 to 5 and codeTries within 0 to 2; compares keyValue with that
    * row's next digit.
    */
   private static byte matchesCode() {
      return (byte)(keyValue == codeTable[selectedCode][codeTries] ? 1 : 0);
   }

   /**
    * Prints a row as three comma-separated digits at x, y.
    */
   private static void drawCodeNumbers(Graphics graphics, byte row, byte x, int y) {
      graphics.drawString(codeTable[row][0] + "," + codeTable[row][1] + "," + codeTable[row][2], x, y, 20);
   }

   /**
    * Writes a millisecond count as hours, minutes and seconds after the first start characters of
    * buffer, reusing keyValue as the counter. 83456 gives 1'23.456, 5000 gives 05.000 and 3723000
    * gives 1:2'03.000. A time of 0 only truncates the buffer.
    */
   public static void formatLapTime(StringBuffer buffer, int time, byte start) {
      buffer.delete(start, buffer.length());
      if (time != 0) {
         for(keyValue = 0; time - 3600000 >= 0; ++keyValue) {
            time -= 3600000;
         }

         if (keyValue != 0) {
            buffer.append(keyValue);
            buffer.append(':');
         }

         for(keyValue = 0; time - 60000 >= 0; ++keyValue) {
            time -= 60000;
         }

         if (keyValue != 0) {
            buffer.append(keyValue);
            buffer.append('\'');
         }

         // Seconds and milliseconds are padded to five digits so that two digits always stand
         // before the point.
         if (time < 10) {
            buffer.append("0000");
         } else if (time < 100) {
            buffer.append("000");
         } else if (time < 1000) {
            buffer.append("00");
         } else if (time < 10000) {
            buffer.append("0");
         }

         buffer.append(time);
         buffer.insert(buffer.length() - 3, '.');
      }

   }

   private static void setLapText(String text) {
      textBuffer.delete(0, textBuffer.length());
      textBuffer.append(text);
   }

   /**
    * Fills level one-pixel strips over a grey track length pixels long, horizontal when
    * orientation is 1 and otherwise upward from y. The track turns red while warning is 1 and
    * MenuScreen.warningTick is below 2. length must exceed 1.
    */
   public static void drawGauge(Graphics graphics, int x, int y, byte orientation, byte thickness, int level, int length, byte warning) {
      graphics.setColor(150, 150, 150);
      if (warning == 1 && MenuScreen.warningTick < 2) {
         graphics.setColor(255, 0, 0);
      }

      if (orientation == 1) {
         graphics.fillRect(x, y, length, thickness);
      } else {
         graphics.fillRect(x, y - length, thickness, length);
      }

      // fade from red through yellow to green along the gauge
      gaugeGreen = 0;
      // For length 60 the step is 510 / 59 = 8: green climbs 8 per strip and caps at 255 on strip
      // 32, after which red drops 8 per strip, reaching 23 on strip 60.
      gaugeStep = 510 / (length - 1);
      gaugeRed = 255;

      for(gaugeIndex = 0; gaugeIndex < level; ++gaugeIndex) {
         gaugeGreen += gaugeStep;
         if (gaugeGreen >= 255) {
            gaugeGreen = 255;
            gaugeRed -= gaugeStep;
            if (gaugeRed < 0) {
               gaugeRed = 0;
            }
         }

         graphics.setColor(gaugeRed, gaugeGreen, 0);
         if (orientation == 1) {
            graphics.fillRect(x + gaugeIndex, y, 1, thickness);
         } else {
            graphics.fillRect(x, y - gaugeIndex, thickness, 1);
         }
      }

   }

   /**
    * Resets the lap label and starts every car from the same timestamp on the current track,
    * passing mode through to each car.
    */
   public void startRace(byte mode) {
      lapText.delete(4, lapText.length());
      lapText.append(cars[0].lapsCompleted);
      lapText.append("/" + currentTrack.totalLaps);
      crashFlag = 0;
      menuIndex = 1;
      long now = System.currentTimeMillis();

      for(int carIndex = cars.length; --carIndex >= 0; ) {
         cars[carIndex].startRace(now, 220000, currentTrack.lapLength, mode);
      }

   }

   /**
    * Exchanges the two cars' positions through tempValue; only first is checked for becoming the
    * leader.
    */
   public void swapPositions(byte first, byte second) {
      tempValue = cars[first].position;
      cars[first].position = cars[second].position;
      cars[second].position = (byte)tempValue;
      if (cars[first].position == 1) {
         leaderIndex = first;
      }

   }

   /**
    * Orders carOrder by seasonPoints, highest first, by repeated selection. The first slot takes the
    * lowest index among the top score. Each later slot takes the highest unplaced index among
    * equal scores, so [5, 5, 5] gives 0, 2, 1, and [10, 0, 8] also gives 0, 2, 1. carOrder must be
    * at least as long as cars.
    */
   public static void computeRaceOrder() {
      menuIndex = 0;
      int spare = 0;
      int extra = 0;
      int bestIndex = 0;
      int reserve = 0;

      for(int orderIndex = 0; orderIndex < carOrder.length; ++orderIndex) {
         carOrder[orderIndex] = -1;
      }

      int bestPoints = 0;
      int leftover = 0;

      // A strict comparison keeps the first car with the top score; if every car has 0 points, car
      // 0 goes first.
      for(int carIndex = 0; carIndex < cars.length; ++carIndex) {
         if (cars[carIndex].seasonPoints > bestPoints) {
            bestPoints = cars[carIndex].seasonPoints;
            bestIndex = carIndex;
         }
      }

      carOrder[0] = (byte)bestIndex;
      int previousPoints = cars[bestIndex].seasonPoints;
      boolean found = false;

      // each following slot takes the highest score not above the previous one that is not yet placed
      for(int slot = 1; slot < cars.length; ++slot) {
         int candidatePoints = 0;

         // found tells whether the car is already placed; it is cleared after each skipped car, so
         // every check starts from false.
         for(int carIndex = 0; carIndex < cars.length; ++carIndex) {
            if (cars[carIndex].seasonPoints >= candidatePoints && cars[carIndex].seasonPoints <= previousPoints) {
               for(byte orderIndex = 0; orderIndex < carOrder.length; ++orderIndex) {
                  if (carOrder[orderIndex] == carIndex) {
                     found = true;
                  }
               }

               if (!found) {
                  candidatePoints = cars[carIndex].seasonPoints;
                  bestIndex = carIndex;
               } else {
                  found = false;
               }
            }
         }

         carOrder[slot] = (byte)bestIndex;
         previousPoints = cars[bestIndex].seasonPoints;
      }

   }

   public static void clearScreen(Graphics graphics) {
      graphics.setColor(0, 0, 0);
      graphics.fillRect(0, 0, screenWidth, screenHeight);
   }

   /**
    * Debug output to standard out.
    */
   public static void logMessage(String message) {
      System.out.print(message + "\n");
   }

   /**
    * Loads a resource from the root of the application archive by prefixing "/". On IOException it
    * calls BraroTiaMidlet.exitApp, prints the name and returns null.
    */
   public static Image loadImage(String name) {
      Image image = null;

      try {
         image = Image.createImage("/" + name);
      } catch (IOException e) {
         BraroTiaMidlet.exitApp();
         System.out.print("\n" + name + " = null\n");
      }

      return image;
   }

   /**
    * Shifting left and then unsigned right clears the sign bit, so the remainder lies within 0 to
    * bound - 1; -1 becomes 2147483647 before the remainder is taken.
    */
   static int randomInt(int bound) {
      return ((random.nextInt() << 1) >>> 1) % bound;
   }

   /**
    * Synchronized with stopThread, so a start and a stop cannot interleave on gameThread.
    */
   public synchronized void startThread() {
      if (this.gameThread == null) {
         this.gameThread = new Thread(this);
         this.gameThread.start();
      }

   }

   /**
    * The loop in run ends after its current pass; the thread is not interrupted.
    */
   public synchronized void stopThread() {
      this.gameThread = null;
   }

   /**
    * Requests a garbage collection, then asks the midlet to exit.
    */
   public void shutdown() {
      System.gc();
      BraroTiaMidlet.exitApp();
   }
}
