/*
 * Checks the season-menu jobs from menu 1, set before each test: new season, a full race to its
 * finish, continuing a saved season, and high scores. points sums every car's season points, so
 * resets and awards come down to one number. The season record store is written or deleted
 * directly to set up the continue cases.
 */
package BraroTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/** Jobs 3, 6, 7 and 8: new season, race finish, continue existing season, high scores. */
public class SeasonJobsTest {

    @Before
    public void seasonMenu() throws Exception {
        Game.start();
        Game.onMenu(1);
    }

    private static int points() {
        int sum = 0;
        for (int i = 0; i < RaceScreen.cars.length; i++) {
            sum += RaceScreen.cars[i].seasonPoints;
        }
        return sum;
    }

    @Test
    public void newSeasonOpensTheRaceMenuAtTheFirstTrackWithNoPoints() {
        // Progress set beforehand must be wiped: race index 0, no points, the first track, and the
        // race menu, type 2.
        RaceScreen.raceIndex = 5;
        RaceScreen.cars[3].seasonPoints = 12;
        Game.menu(0);
        assertEquals(9, RaceScreen.currentState);
        assertEquals(2, MenuScreen.menuType);
        assertEquals(0, RaceScreen.raceIndex);
        assertEquals(0, points());
        assertSame(MenuScreen.tracks[0], RaceScreen.currentTrack);
    }

    @Test
    public void raceFinishShowsTheTimeAwardsPointsAndSavesTheSeason() throws Exception {
        Game.newTeam("Rapid");
        Game.startRace(0);
        Game.raceUntil(28);
        assertEquals(28, RaceScreen.currentState);
        // The finish text keeps its 17-character prefix, "Total Race Time: ", followed by the
        // player's total.
        StringBuffer time = new StringBuffer("Total Race Time: ");
        RaceScreen.formatLapTime(time, (int) RaceScreen.cars[0].totalScore, (byte) 17);
        assertEquals(time.toString(), MenuScreen.totalRaceTimeText.toString());

        Game.key(Game.SELECT);
        assertEquals(8, RaceScreen.currentState);
        // Positions 1 to 8 share 39 points, whatever the finishing order.
        assertEquals(10 + 8 + 6 + 5 + 4 + 3 + 2 + 1, points());
        assertEquals(1, RaceScreen.raceIndex);
        assertSame(MenuScreen.tracks[1], RaceScreen.currentTrack);
        Game.key(Game.SELECT);
        assertEquals(9, RaceScreen.currentState);

        // Loading after updateScreenState must bring back race index 1 and all 39 points.
        RaceScreen.updateScreenState();
        RecordStoreManager.loadRecordStore("BraroTia_SeasonRS", RaceScreen.cars[0]);
        assertEquals(1, RaceScreen.raceIndex);
        assertEquals(39, points());
    }

    @Test
    public void continueExistingSeasonLoadsTheSavedSeasonUpToItsLastRace() {
        // A season saved at index 16, the last race, still continues, opening the race menu at
        // track 16 with its points in place.
        RaceScreen.raceIndex = 16;
        RaceScreen.cars[2].seasonPoints = 77;
        RecordStoreManager.saveRecordStore("BraroTia_SeasonRS", RaceScreen.cars[0]);
        RaceScreen.updateScreenState();

        Game.menu(1);
        assertEquals(2, MenuScreen.menuType);
        assertEquals(16, RaceScreen.raceIndex);
        assertEquals(77, RaceScreen.cars[2].seasonPoints);
        assertSame(MenuScreen.tracks[16], RaceScreen.currentTrack);
    }

    @Test
    public void continueExistingSeasonWithNothingSavedStaysOnTheMenu() throws Exception {
        // Deleting a store that does not exist throws, which is ignored; with no store, Continue
        // stays on the season menu.
        try {
            RecordStore.deleteRecordStore("BraroTia_SeasonRS");
        } catch (Exception noStore) {
            // nothing saved yet
        }
        Game.menu(1);
        assertEquals(1, MenuScreen.menuType);
        assertEquals(9, RaceScreen.currentState);
    }

    @Test
    public void highScoresShowTheSeasonStandingsInPointsOrder() {
        // Cars 7, 0 and 12 get 30, 20 and 10 points, and High Scores, main menu item 3, must list
        // them first in that order.
        RaceScreen.updateScreenState();
        RaceScreen.cars[7].seasonPoints = 30;
        RaceScreen.cars[0].seasonPoints = 20;
        RaceScreen.cars[12].seasonPoints = 10;
        MenuScreen.setMenu((byte) 0);
        Game.menu(3);
        assertEquals(8, RaceScreen.currentState);
        assertEquals(7, RaceScreen.carOrder[0]);
        assertEquals(0, RaceScreen.carOrder[1]);
        assertEquals(12, RaceScreen.carOrder[2]);
        Game.key(Game.SELECT);
        assertEquals(9, RaceScreen.currentState);
    }
}
