/*
 * Runs the race weekend and the pit stop for a new team started from New Season, with setup
 * leaving the race at green lights in state 16. The first test walks the in-race screens reached
 * with BACK, SELECT and star. The second ticks until the pit call, then steps through refuelling,
 * one tyre change and the pit exit.
 */
package BraroTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Jobs 4 and 5: the race weekend and the pit stop. */
public class RaceJobsTest {

    @Before
    public void teamOnTheGrid() throws Exception {
        Game.start();
        Game.newTeam("Rapid");
        Game.startRace(0);
    }

    @Test
    public void raceWeekendRunsFromTrackDetailsToTheRaceAndItsScreens() {
        assertEquals(16, RaceScreen.currentState);
        assertEquals(0, RaceScreen.countdownTicks);
        // Only the range 1 to 17 is checked for the grid slot.
        int grid = RaceScreen.cars[0].position;
        assertTrue(grid >= 1 && grid <= 17);
        for (int i = 0; i < 40; i++) {
            Game.tick();
        }
        assertTrue(RaceScreen.cars[0].lapsCompleted > 0);
        // The lap text shows the laps completed over the race total, 58 here.
        assertEquals("Lap " + RaceScreen.cars[0].lapsCompleted + "/58", RaceScreen.lapText.toString());

        Game.key(Game.BACK);
        assertEquals(13, RaceScreen.currentState);
        // On the state-13 screen, key 9 picks tactic index 2.
        Game.key('9');
        assertEquals(2, RaceScreen.tacticIndex);
        Game.key(Game.SELECT);
        assertEquals(14, RaceScreen.currentState);
        byte strategy = RaceScreen.cars[0].strategy;
        Game.right();
        // Right steps the strategy through three values, so 2 wraps to 0.
        assertEquals((strategy + 1) % 3, RaceScreen.cars[0].strategy);
        Game.key(Game.SELECT);
        Game.key(Game.BACK);
        assertEquals(16, RaceScreen.currentState);

        Game.key(Game.SELECT);
        assertEquals(15, RaceScreen.currentState);
        Game.key(Game.BACK);
        assertEquals(16, RaceScreen.currentState);

        // Star opens state 11, and key 5 returns to the race; star again and then SELECT leave for
        // the main menu, state 9.
        Game.key(Game.STAR);
        assertEquals(11, RaceScreen.currentState);
        Game.key('5');
        assertEquals(16, RaceScreen.currentState);
        Game.key(Game.STAR);
        Game.key(Game.SELECT);
        assertEquals(9, RaceScreen.currentState);
    }

    @Test
    public void pitStopNeedsFuelAndFinishedCrewsThenShowsThePitTime() {
        Game.raceUntil(17);
        Team car = RaceScreen.cars[0];
        // pitState 1 is a called stop, and SELECT is refused while nothing has been done yet.
        assertEquals(1, car.pitState);
        assertTrue(car.fuelLeft <= Team.fuelPerLap[car.strategy]);
        Game.key(Game.SELECT);
        assertEquals(17, RaceScreen.currentState);

        int fuel = car.fuelLeft;
        Game.key(Game.STAR);
        // One star adds 20 fuel.
        assertEquals(fuel + 20, car.fuelLeft);

        // Wear is set to 50 so the change shows: row 1's code starts crew timer 0, 25 frames run
        // it down to 0, and the tyre is back at 1000.
        car.tyreWear[0] = 50;
        Game.keys(Game.code(1));
        assertTrue(MenuScreen.pitStopTimers[0] > 0);
        Game.key(Game.SELECT);
        assertEquals(17, RaceScreen.currentState);
        for (int i = 0; i < 25; i++) {
            Game.paint();
        }
        assertEquals(0, MenuScreen.pitStopTimers[0]);
        assertEquals(1000, car.tyreWear[0]);

        Game.key(Game.SELECT);
        assertEquals(16, RaceScreen.currentState);
        assertEquals(0, car.pitState);
        assertEquals(6, RaceScreen.messageId);
        assertTrue(RaceScreen.messageBuffer.toString().startsWith("Pitstop Time "));
        // The pit time is kept as the car's pendingBonus, equal to elapsedMs.
        assertEquals(RaceScreen.elapsedMs, car.pendingBonus);
    }
}
