/*
 * Starts the game and checks the main menu it reaches: menu 0, 17 races, 18 cars, Albert Park as
 * the current track, and one frame that paints.
 */
package BraroTia;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

    @Test
    public void startReachesMainMenuWithTracksAndCarsLoaded() throws Exception {
        Game.start();
        assertEquals(9, RaceScreen.currentState);
        assertEquals(0, MenuScreen.menuType);
        assertEquals(17, RaceScreen.totalRaces);
        assertEquals(18, RaceScreen.cars.length);
        assertEquals("Albert Park", RaceScreen.currentTrack.trackName);
        Game.paint();
    }
}
