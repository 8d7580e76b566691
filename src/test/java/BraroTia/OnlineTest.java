/*
 * Runs the online score jobs against a ScoreServer started on a free port before each test and
 * stopped after it. The http proxy properties point at that server, so the game's requests reach
 * it. State 29 is the wait while a request is open; await polls until the game leaves it, then
 * checks where it landed: 25 after a posted score, 21 for the standings, 26 for the retry prompt.
 */
package BraroTia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import scoreserver.ScoreServer;

/** Job 12: the online race posts its time to the score server and Online Standings lists them. */
public class OnlineTest {

    private HttpServer server;

    @Before
    public void serverOnAFreePort() throws Exception {
        Game.start();
        // Port 0 lets the system pick the port, which is then read back from the server's address.
        server = ScoreServer.start(0);
        proxy(server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static void proxy(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(port));
    }

    /**
     * Waits up to 500 × 10 ms while the state is 29; a request still open after that fails the
     * assert with 29.
     */
    private static void await(int state) throws InterruptedException {
        for (int i = 0; i < 500 && RaceScreen.currentState == 29; i++) {
            Thread.sleep(10);
        }
        assertEquals(state, RaceScreen.currentState);
    }

    @Test
    public void finishedOnlineRacePostsItsTimeAndStandingsListIt() throws Exception {
        Game.newTeam("Rapid");
        Game.startRace(2);
        // Season item 2, Online Season, must race the track held in nextTrack.
        assertEquals(MenuScreen.nextTrack, RaceScreen.currentTrack);
        Game.raceUntil(28);
        Game.key(Game.SELECT);
        await(25);
        assertEquals(1, BraroTiaMidlet.onlinePosition);
        Game.paint();

        Game.key(Game.BACK);
        Game.menu(1);
        await(21);
        assertArrayEquals(new String[] {"Rapid"}, MenuScreen.teamNames);
        StringBuffer time = new StringBuffer();
        // The standings row must match the player's total score formatted with no prefix kept.
        RaceScreen.formatLapTime(time, (int) RaceScreen.cars[0].totalScore, (byte) 0);
        assertEquals(time.toString(), MenuScreen.scoreTexts[0].toString());
        Game.paint();
    }

    @Test
    public void anErrorReplyOffersARetryThatPostsAgain() throws Exception {
        RaceScreen.cars[0].name = "Slow";
        RaceScreen.cars[0].totalScore = 99000;
        BraroTiaMidlet.scoreHandler.startRequest((byte) 1);
        await(25);
        // A reply of "3\n" fed in by hand sets position 3 and leaves the result screen in state
        // 25.
        BraroTiaMidlet.scoreHandler.onResponse("3\n");
        assertEquals(25, RaceScreen.currentState);
        assertEquals(3, BraroTiaMidlet.onlinePosition);
        RaceScreen.currentState = 29;
        // This post with only a name must end at the retry prompt, and SELECT there posts again,
        // with the reply setting position 2.
        BraroTiaMidlet.scoreHandler.sendRequest(BraroTiaMidlet.ADD_SCORE_URL, "&NN=Slow");
        await(26);
        Game.key(Game.SELECT);
        await(25);
        assertEquals(2, BraroTiaMidlet.onlinePosition);
    }

    @Test
    public void anUnreachableServerOrAnUnopenableUrlOffersARetry() throws Exception {
        RaceScreen.currentState = 29;
        BraroTiaMidlet.scoreHandler.sendRequest("scores.example/mobile/viewScores.php", "sending query");
        await(26);

        // With the server stopped, the standings request from menu 4 must fail to the retry
        // prompt; a new, empty server then answers the retry with no teams.
        server.stop(0);
        Game.onMenu(4);
        Game.menu(1);
        await(26);
        Game.paint();

        server = ScoreServer.start(0);
        proxy(server.getAddress().getPort());
        Game.key(Game.SELECT);
        await(21);
        assertEquals(0, MenuScreen.teamNames.length);
    }
}
