/*
 * Checks the rules beneath the jobs directly on RaceScreen, MenuScreen and Team state: season
 * points and the track advance, standings order, the pit code table and its key entry, the tyre
 * check on exit, lap fuel, wear and timing, and lap time text. Setup resets through
 * updateScreenState and gives car i position i+1.
 */
package BraroTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The rules the jobs rest on: season points and order, pit codes and exit, laps, fuel and times. */
public class RulesTest {

    @Before
    public void started() throws Exception {
        Game.start();
        RaceScreen.updateScreenState();
        for (int i = 0; i < RaceScreen.cars.length; i++) {
            RaceScreen.cars[i].position = (byte) (i + 1);
        }
    }

    @Test
    public void seasonPointsGoToTheTopEightAndTheLastTrackEndsTheSeason() {
        // advanceSeason returns 0 while the season goes on; positions 1 to 8 get 10, 8, 6, 5, 4,
        // 3, 2 and 1, and car 8, in ninth, gets 0.
        assertEquals(0, RaceScreen.advanceSeason());
        int[] points = {10, 8, 6, 5, 4, 3, 2, 1, 0};
        for (int i = 0; i < points.length; i++) {
            assertEquals(points[i], RaceScreen.cars[i].seasonPoints);
        }
        assertEquals(1, RaceScreen.raceIndex);
        assertEquals(MenuScreen.tracks[1], RaceScreen.currentTrack);

        // raceIndex 16 is the last of 17 races: advancing returns 1 and clears seasonActive. A
        // further call awards nothing, so car 0 stays at 10+10=20.
        RaceScreen.raceIndex = 16;
        assertEquals(1, RaceScreen.advanceSeason());
        assertEquals(0, RaceScreen.seasonActive);
        assertEquals(20, RaceScreen.cars[0].seasonPoints);
        RaceScreen.advanceSeason();
        assertEquals(20, RaceScreen.cars[0].seasonPoints);

        // Loading a season that was just saved must return 0.
        RecordStoreManager.saveRecordStore("BraroTia_SeasonRS", RaceScreen.cars[0]);
        assertEquals(0, RecordStoreManager.loadRecordStore("BraroTia_SeasonRS", RaceScreen.cars[0]));
    }

    @Test
    public void standingsAreOrderedByPointsWithEveryCarOnce() {
        // Ties at 25, 3 and 0 check that each car appears exactly once; of the two cars on 25, car
        // 2 must come first.
        int[] points = {3, 0, 25, 3, 18, 0, 1, 25, 12, 0, 0, 7, 0, 3, 0, 0, 9, 0};
        for (int i = 0; i < points.length; i++) {
            RaceScreen.cars[i].seasonPoints = points[i];
        }
        RaceScreen.computeRaceOrder();
        boolean[] seen = new boolean[18];
        for (int slot = 0; slot < 18; slot++) {
            int car = RaceScreen.carOrder[slot];
            assertTrue(!seen[car]);
            seen[car] = true;
            if (slot > 0) {
                assertTrue(points[RaceScreen.carOrder[slot - 1]] >= points[car]);
            }
        }
        assertEquals(2, RaceScreen.carOrder[0]);
    }

    /**
     * Puts car 0 in a called stop with no code selected and no tries made, then builds a new code
     * table.
     */
    private static void inPit() {
        RaceScreen.currentState = 17;
        RaceScreen.selectedCode = -1;
        RaceScreen.codeTries = 0;
        RaceScreen.cars[0].pitState = 1;
        RaceScreen.initCodeTable();
    }

    @Test
    public void pitCodesAreDistinctPerColumnAndOnlyAWholeCodeCounts() {
        inPit();
        // Each of the 6 rows gives one digit per column from 0 to 8, and no digit repeats within a
        // column.
        for (int column = 0; column < 3; column++) {
            boolean[] used = new boolean[9];
            for (int row = 0; row < 6; row++) {
                int digit = RaceScreen.codeTable[row][column];
                assertTrue(digit >= 0 && digit < 9 && !used[digit]);
                used[digit] = true;
            }
        }

        // After row 2's first two digits, a 9 (never a table digit) or the third digit plus one
        // mod 9 (for example 8 becomes 0) leaves nothing selected and timer 2 idle; only the whole
        // code starts that crew.
        String tyre = Game.code(2);
        Game.keys(tyre.substring(0, 2));
        Game.key('9');
        assertEquals(-1, RaceScreen.selectedCode);
        Game.keys(tyre.substring(0, 2));
        Game.key('0' + (tyre.charAt(2) - '0' + 1) % 9);
        assertEquals(-1, RaceScreen.selectedCode);
        assertEquals(0, MenuScreen.pitStopTimers[2]);
        Game.keys(tyre);
        assertTrue(MenuScreen.pitStopTimers[2] > 0);

        // Entering the code again for a crew whose timer is at 7 adds time; the timer is then
        // cleared for the steps that follow.
        MenuScreen.pitStopTimers[0] = 7;
        Game.keys(Game.code(1));
        assertTrue(MenuScreen.pitStopTimers[0] > 7);
        MenuScreen.pitStopTimers[0] = 0;

        // Row 0 is the fuel code: from 110 it fills to 120, and star at 120 adds nothing.
        RaceScreen.cars[0].fuelLeft = 110;
        Game.keys(Game.code(0));
        assertEquals(120, RaceScreen.cars[0].fuelLeft);
        Game.key(Game.STAR);
        assertEquals(120, RaceScreen.cars[0].fuelLeft);
    }

    @Test
    public void exitPitIsRefusedWhileATyreIsWornOut() {
        inPit();
        // With every timer idle and fuel at 60, wear of 100 on one tyre keeps the car in state 17,
        // while 101 lets it leave for 16.
        for (int i = 0; i < 4; i++) {
            MenuScreen.pitStopTimers[i] = 0;
            RaceScreen.cars[0].tyreWear[i] = 800;
        }
        RaceScreen.cars[0].fuelLeft = 60;
        RaceScreen.cars[0].tyreWear[3] = 100;
        Game.key(Game.SELECT);
        assertEquals(17, RaceScreen.currentState);
        RaceScreen.cars[0].tyreWear[3] = 101;
        Game.key(Game.SELECT);
        assertEquals(16, RaceScreen.currentState);
    }

    @Test
    public void lapsUseFuelAndTyresAndAnEmptyTankCallsThePit() {
        // A new attack-strategy car starts with 120 fuel and a pit duration of 15.
        RaceScreen.currentTrack = MenuScreen.tracks[0];
        Team car = new Team((byte) 0, "Test", (byte) 5, (byte) 17, 0, 0, 0, 0, 0, 0);
        car.setStrategy(Team.STRATEGY_ATTACK);
        car.startRace(0L, 220000, RaceScreen.currentTrack.lapLength, (byte) 1);
        assertEquals(120, car.fuelLeft);
        assertEquals(15, car.pitDuration);

        int speed = car.speed;
        car.completeLap();
        // One lap uses 8 fuel, and each tyre loses 70 × its share / 100: tyre 0 at 40 loses 28 to
        // 972, tyre 1 loses 7 to 993, tyre 3 loses 35 to 965.
        assertEquals(112, car.fuelLeft);
        assertEquals(1, car.lapsCompleted);
        assertEquals(1000 - 70 * 40 / 100, car.tyreWear[0]);
        assertEquals(1000 - 70 * 10 / 100, car.tyreWear[1]);
        assertEquals(1000 - 70 * 50 / 100, car.tyreWear[3]);
        // Lap score is computed in integer steps from the speed held before the lap.
        assertEquals(100 * car.lapDistance * 10 / speed * 10, car.lapScore);
        assertEquals(car.lapScore, car.totalScore);

        // At 16 fuel, two laps' worth, the lap calls the pit: fuel and tyres are refilled, the
        // stop is counted, and advance returns 2 for pitDuration+2 ticks before pitState becomes
        // -1.
        car.fuelLeft = 16;
        car.completeLap();
        assertEquals(1, car.pitState);
        assertEquals(120, car.fuelLeft);
        assertEquals(1000, car.tyreWear[0]);
        assertEquals(1, car.pitStops);
        for (int tick = 0; tick < car.pitDuration + 2; tick++) {
            assertEquals(2, car.advance());
        }
        assertEquals(-1, car.pitState);
        speed = car.speed;
        car.completeLap();
        assertEquals(0, car.pitState);
        // The lap after the stop adds pitDuration × 100 to its score, which is 1500 here.
        assertEquals(100 * car.lapDistance * 10 / speed * 10 + car.pitDuration * 100, car.lapScore);

        // With the same low fuel, the player's car goes to the pit screen, state 17, and keeps one
        // lap of fuel.
        Team player = RaceScreen.cars[0];
        player.startRace(0L, 220000, RaceScreen.currentTrack.lapLength, (byte) 1);
        player.fuelLeft = Team.fuelPerLap[player.strategy] * 2;
        RaceScreen.currentState = 16;
        player.completeLap();
        assertEquals(17, RaceScreen.currentState);
        assertEquals(Team.fuelPerLap[player.strategy], player.fuelLeft);
    }

    @Test
    public void lapTimesAreFormattedAfterTheKeptPrefixAndShortTrackFiguresArePadded() {
        // The byte gives how many characters of the buffer to keep: 83456 ms after five kept reads
        // "Lap: 1'23.456"; 5000 pads to "05.000"; 3723456 ms is 1 h 2 min 3.456 s; 0 with two kept
        // leaves "1:".
        StringBuffer text = new StringBuffer("Lap: ");
        RaceScreen.formatLapTime(text, 83456, (byte) 5);
        assertEquals("Lap: 1'23.456", text.toString());
        RaceScreen.formatLapTime(text, 5000, (byte) 0);
        assertEquals("05.000", text.toString());
        RaceScreen.formatLapTime(text, 3723456, (byte) 0);
        assertEquals("1:2'03.456", text.toString());
        RaceScreen.formatLapTime(text, 0, (byte) 2);
        assertEquals("1:", text.toString());

        // Painting state 7 with this track must show its small figure zero-padded as ".005".
        RaceScreen.currentTrack = new TrackInfo("Test", (byte) 1, (byte) 1, 0, 50, 5, (byte) 0, (byte) 0, (byte) 0);
        RaceScreen.currentState = 7;
        Game.paint();
        assertEquals(".005", RaceScreen.textBuffer.toString());
    }
}
