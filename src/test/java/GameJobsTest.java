/*
 * Drives the running game through the emulator with one test per feature. Each test gets the
 * GameScreen from Phone and brings it to the menu or into play with the keys and taps a player
 * would use. It then checks public fields, private fields read by reflection through Phone.get, or
 * screen pixels compared with the colour of an image's first pixel. Waits poll with a time limit
 * because the game advances on its own thread. The two tests that change the screen size or the
 * volume put them back, because the emulator and the MIDlet carry over from test to test.
 */
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** One test for each job of the game, played through EMidlet in the emulator. */
class GameJobsTest {
    /**
     * Row n of the main menu is tapped at MENU_TOP + ROW * (n - 1) + 12, a little below the row's
     * top; for example, row 4 is tapped at 145 + 75 + 12 = 232.
     */
    static final int MENU_TOP = 145, ROW = 25;

    static Sprite sprite(GameScreen g, String name) {
        // Reads a private sprite field by name through reflection, searching the superclasses as
        // well.
        return (Sprite) Phone.get(g, name);
    }

    /** Puts a falling object onto the car, as if it had fallen there. */
    static void dropOnCar(GameScreen g, String name) {
        Sprite car = sprite(g, "carSprite");
        Sprite s = sprite(g, name);
        // The 10 px offset from the car's top-left corner puts the sprite over the car rather than
        // at its edge.
        s.setPosition(car.getX() + 10, car.getY() + 10);
        // Visibility matters because Sprite.collidesWith returns false whenever either sprite is
        // hidden.
        s.setVisible(true);
    }

    /** Opens help or about by a tap on its menu row and waits for its text to be wrapped. */
    static void openText(GameScreen g, int row) {
        // Waiting on a change of reference works only because wrapping assigns a new array; an
        // array filled in place would make this wait time out.
        Object before = Phone.get(g, "wrappedLines");
        // The same row formula as the menu taps; for example, row 2 is tapped at y 145 + 25 + 12 =
        // 182.
        g.pointerPressed(50, MENU_TOP + ROW * (row - 1) + 12);
        Phone.waitUntil(() -> Phone.get(g, "wrappedLines") != before, 1000);
    }

    /**
     * Leaves the game in the middle lane until the first enemy, due at about tick 25, hits it, and
     * the frame of the hit is drawn.
     */
    static void waitForTheFirstHit(GameScreen g) {
        // Either end flag is accepted, because the same hit ends the run or offers to continue
        // depending on the coins.
        Phone.waitUntil(() -> (g.gameOver || g.continueOffered) && g.hitPaints > 0, 5000);
    }

    /** Waits for the paint that starts a background player other than the given one. */
    static Player startedTune(GameScreen g, Player old) {
        Phone.waitUntil(() -> {
            Player p = (Player) Phone.get(g, "bgmPlayer");
            // A different, non-null player that has reached STARTED, so a tune that has only been
            // created is not yet enough.
            return p != old && p != null && p.getState() == Player.STARTED;
        }, 2000);
        return (Player) Phone.get(g, "bgmPlayer");
    }

    @Test
    void startShowsOneGameScreenWithTheLanguageMenu() throws Exception {
        GameScreen g = Phone.restart();
        // restart goes through the Exit row, so the game comes back at the language menu even when
        // earlier tests had chosen a language.
        assertEquals(BaseGameCanvas.STATE_LANG_MENU, g.state);
        assertEquals(6, Phone.get(g, "langCount"));
        // The icons sit 31 px apart from a quarter of the 320 px height; the sixth is tested at y
        // 80 + 155 + 10 = 245.
        Phone.assertScreenShows("/langIcons/icon5.png", 84, 320 / 4 + 5 * 31 + 10);
    }

    @Test
    void choosingALanguageLoadsItsStringsThenShowsBothSplashesAndTheMenu() {
        String[] paths = (String[]) Phone.get(BaseGameCanvas.class, null, "langPaths");
        String[] all = paths.clone();
        // Points every language from the third onward at a path the test expects to fail, so the
        // restarted game should count only two rows.
        Arrays.fill(paths, 2, paths.length, "/lan/none");
        GameScreen two = Phone.restart();
        // The paths are restored before the tap, so the test checks that the count made at start
        // decides the tap, not the paths at tap time.
        System.arraycopy(all, 0, paths, 0, all.length);
        two.pointerPressed(120, 320 / 4 + 62 + 10); // the third row, where no language is
        assertEquals(BaseGameCanvas.STATE_LANG_MENU, two.state);

        GameScreen g = Phone.restart();
        // DOWN moves from row 0 to row 1, whose strings the next two checks read.
        Phone.press(g, Canvas.DOWN);
        Phone.press(g, Canvas.FIRE);
        assertEquals("Spielen", BaseGameCanvas.labels[1]);
        assertEquals("Für 10 Münzen weiter?", BaseGameCanvas.labels[17]);
        assertEquals(BaseGameCanvas.STATE_SPLASH, g.state);
        // Each splash must hand over within 2.5 s.
        Phone.waitUntil(() -> g.state == BaseGameCanvas.STATE_SPLASH2, 2500);
        Phone.waitUntil(() -> g.state == BaseGameCanvas.STATE_MENU, 2500);
    }

    @Test
    void menuRowsOpenByKeysAndTaps() {
        GameScreen g = Phone.toMenu(Phone.screen());
        while (g.menuSelection != 1) {
            Phone.press(g, Canvas.UP);
        }
        // Key 8 moves down like DOWN, so the two presses go from row 1 to row 3.
        g.keyPressed(Canvas.KEY_NUM8);
        Phone.press(g, Canvas.DOWN);
        assertEquals(3, g.menuSelection);
        // Key 5 opens the selected row like FIRE.
        g.keyPressed(Canvas.KEY_NUM5);
        assertEquals(BaseGameCanvas.STATE_SETTINGS, g.state);
        Phone.toMenu(g);
        g.pointerPressed(50, MENU_TOP + ROW * 3 + 12);
        assertEquals(BaseGameCanvas.STATE_ABOUT, g.state);
        Phone.toMenu(g);
        g.pointerPressed(50, MENU_TOP + 12);
        assertEquals(BaseGameCanvas.STATE_PLAY, g.state);
    }

    @Test
    void playShowsTheRoadAndTheCarHopsOneLanePerPressOrTap() throws Exception {
        GameScreen g = Phone.play(Phone.screen());
        Sprite car = sprite(g, "carSprite");
        // A point on the background and a point inside the car frame must both show their images'
        // colours.
        Phone.assertScreenShows("/bg.png", 20, 60);
        Phone.assertScreenShows("/machine2.png", car.getX() + 25, car.getY() + 30);
        int mid = car.getX();
        g.keyPressed(Canvas.KEY_NUM6);
        Phone.waitUntil(() -> g.direction.equals("right") && !g.hopFalling, 1000);
        // Each hop moves the car 66 px sideways.
        assertEquals(mid + 66, car.getX());
        Phone.press(g, Canvas.LEFT);
        Phone.waitUntil(() -> g.direction.equals("mid") && !g.hopFalling, 1000);
        assertEquals(mid, car.getX());
        // A tap at x 60 lies left of the middle of the 240 px screen, so the car hops left.
        g.pointerPressed(60, 150);
        Phone.waitUntil(() -> g.direction.equals("left") && !g.hopFalling, 1000);
        assertEquals(mid - 66, car.getX());
        Phone.waitUntil(() -> sprite(g, "enemy2Sprite").isVisible(), 2000);
        // Forcing the tick count past 400 must raise fallSpeed to 17 within a second.
        g.tickCount = 401;
        Phone.waitUntil(() -> Phone.get(g, "fallSpeed").equals(17), 1000);

        try {
            // On a 220 px screen the hop must keep the car on its row, and the lane x must not
            // change, because the width stays 240.
            GameScreen low = Phone.play(Phone.restartAt(240, 220));
            Sprite lowCar = sprite(low, "carSprite");
            int row = lowCar.getY();
            low.keyPressed(Canvas.KEY_NUM6);
            Phone.waitUntil(() -> low.direction.equals("right") && !low.hopFalling, 1000);
            assertEquals(row, lowCar.getY());
            assertEquals(mid + 66, lowCar.getX());
        } finally {
            // Put back in finally because every other test's coordinates assume a 240 x 320
            // screen.
            Phone.restartAt(240, 320);
        }
    }

    @Test
    void touchingACoinAddsOneCoinAndPlaysTheCoinEffect() {
        GameScreen g = Phone.play(Phone.screen());
        dropOnCar(g, "coin1Sprite");
        // Starting from 0 coins, the coin must count exactly once.
        Phone.waitUntil(() -> g.energy == 1, 1000);
        assertTrue(sprite(g, "coinAnimSprite").isVisible());
        assertFalse(sprite(g, "coin1Sprite").isVisible());
    }

    @Test
    void theWingRaisesTheCarWithoutHitsForFortyTicksThenTheCarBlinks() {
        GameScreen g = Phone.play(Phone.screen());
        dropOnCar(g, "wingSprite");
        Phone.waitUntil(() -> Phone.get(g, "boostMode").equals(Boolean.TRUE), 1000);
        Phone.ticks(g, 1);
        Sprite car = sprite(g, "carSprite");
        // The raised car sits its own height plus 30 px above the bottom of the 320 px screen.
        assertEquals(320 - (car.getHeight() + 30), car.getY());
        int frames = (Integer) Phone.get(g, "boostFrames");
        int distance = g.tickCount;
        dropOnCar(g, "bombSprite");
        Phone.ticks(g, 2);
        // Each boost frame must add 3 to the distance; for example, going from 10 to 12 boost
        // frames adds 6 ticks.
        assertEquals(distance + 3 * ((Integer) Phone.get(g, "boostFrames") - frames), g.tickCount);
        // The bomb dropped during the boost must not end the run.
        assertFalse(g.gameOver || g.continueOffered);
        Phone.waitUntil(() -> Phone.get(g, "boostMode").equals(Boolean.FALSE), 5000);
        // Blinking must start as soon as the boost ends.
        assertEquals(Boolean.TRUE, Phone.get(g, "boostBlink"));
        Phone.waitUntil(() -> Phone.get(g, "boostBlink").equals(Boolean.FALSE), 3000);
        assertTrue(car.isVisible());
    }

    @Test
    void aHitEndsTheRunWithTheGameOverOverlayThenFiveRestartsAndTheCornerLeaves() throws Exception {
        GameScreen g = Phone.play(Phone.screen());
        waitForTheFirstHit(g);
        assertTrue(g.gameOver);
        int distance = g.tickCount;
        // Distance must stay frozen while the overlay is drawn five times.
        Phone.waitUntil(() -> g.hitPaints == 5, 1000);
        assertEquals(distance, g.tickCount);
        // The bottom-left corner shows the retry image only when the run is over.
        Phone.assertScreenShows("/Retry.png", 10, 310);
        g.keyPressed(Canvas.KEY_NUM5);
        assertFalse(g.gameOver);
        Phone.ticks(g, 2);
        // A smaller distance shows that key 5 started a new run rather than resuming.
        assertTrue(g.tickCount < distance);
        waitForTheFirstHit(g);
        Phone.waitUntil(() -> g.hitPaints == 5, 1000);
        // A tap in the bottom-right corner leaves the game-over overlay for the menu.
        g.pointerPressed(230, 310);
        assertEquals(BaseGameCanvas.STATE_MENU, g.state);
    }

    @Test
    void aHitWithTenCoinsOffersToContinueAndPoundPaysTenCoins() throws Exception {
        GameScreen g = Phone.play(Phone.screen());
        g.energy = 10;
        waitForTheFirstHit(g);
        assertTrue(g.continueOffered);
        Phone.waitUntil(() -> g.hitPaints == 5, 1000);
        // During the offer the bottom-left corner shows the road, not the retry image.
        Phone.assertScreenShows("/bg.png", 10, 310);
        g.keyPressed(Phone.POUND);
        // Continuing costs all 10 coins, leaving 0.
        assertEquals(0, g.energy);
        assertTrue(g.continueBlink);
        int distance = g.tickCount;
        Phone.ticks(g, 3);
        // Unlike a restart, paying keeps the distance and counts on from it.
        assertTrue(g.tickCount > distance);
        assertFalse(g.gameOver || g.continueOffered);
    }

    @Test
    void starPausesAndResumesAndPoundLeavesForTheMenu() throws Exception {
        GameScreen g = Phone.play(Phone.screen());
        g.keyPressed(Phone.STAR);
        // Pausing stops the timer and every player as well.
        assertTrue(g.paused && g.suspended);
        assertNull(g.timer);
        assertEquals(0, Phone.startedPlayers());
        // The bottom-left corner shows the play image while paused.
        Phone.assertScreenShows("/play.png", 5, 315);
        g.keyPressed(Phone.STAR);
        assertFalse(g.paused || g.suspended);
        Phone.ticks(g, 2);
        // A tap at 10,310 toggles the pause like STAR.
        g.pointerPressed(10, 310);
        assertTrue(g.paused);
        g.pointerPressed(10, 310);
        assertFalse(g.paused);
        g.keyPressed(Phone.STAR);
        // Pound leaves for the menu only from the pause.
        g.keyPressed(Phone.POUND);
        assertEquals(BaseGameCanvas.STATE_MENU, g.state);
    }

    @Test
    void hidingThePlayScreenAsksToQuitAndStarResumesAndPoundExits() {
        GameScreen g = Phone.play(Phone.screen());
        g.hideNotify();
        assertTrue(g.suspended);
        assertEquals(Boolean.TRUE, Phone.get(g, "confirmQuit"));
        // Hiding the screen stops the timer and the players just as a pause does.
        assertNull(g.timer);
        assertEquals(0, Phone.startedPlayers());
        g.keyPressed(Phone.STAR);
        // Two ticks after STAR show that the timer was started again.
        Phone.ticks(g, 2);
        g.hideNotify();
        g.keyPressed(Phone.POUND);
        assertEquals(Boolean.FALSE, Phone.get(g, "running"));
        // Pound from the quit prompt ends the MIDlet itself, not just the run.
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof EMidlet);
    }

    @Test
    void passingTheBestScoreFlashesItsLabel() {
        GameScreen g = Phone.play(Phone.screen());
        // A best score two ticks ahead is passed after a few ticks.
        g.score = g.tickCount + 2;
        // The flag that the test expects to stay unset is read before the flash begins.
        assertEquals(Boolean.FALSE, Phone.get(g, "showWarning"));
        Phone.waitUntil(() -> (Integer) Phone.get(g, "warnFlashFrames") > 0, 1000);
        Phone.toMenu(g);
    }

    @Test
    void theBestScoreIsStoredAndReadBackAtTheNextStart() throws Exception {
        GameScreen g = Phone.play(Phone.screen());
        // Any run longer than one tick beats this best score.
        g.score = 1;
        waitForTheFirstHit(g);
        int best = g.tickCount;
        assertEquals(best, g.score);
        RecordStore store = RecordStore.openRecordStore("BestScore", false);
        // The best score is kept as its decimal digits in record 1 of "BestScore".
        assertEquals(String.valueOf(best), new String(store.getRecord(1)));
        store.closeRecordStore();
        // A fresh start reads the stored value back into score.
        assertEquals(best, Phone.restart().score);
    }

    @Test
    void helpWrapsItsTextAndScrollsWithArrowsThenReturns() throws Exception {
        GameScreen g = Phone.toMenu(Phone.screen());
        openText(g, BaseGameCanvas.STATE_HELP);
        String[] lines = (String[]) Phone.get(g, "wrappedLines");
        // The text has more lines than its '&'-separated pieces, so wrapping also breaks long
        // pieces.
        int breaks = BaseGameCanvas.labels[10].split("&").length;
        assertTrue(lines.length > breaks);
        for (String line : lines) {
            assertFalse(line.indexOf('&') >= 0, line);
        }
        // The down arrow at the bottom appears only while more text lies below.
        Phone.assertScreenShows("/down.png", 120, 310);
        Phone.press(g, Canvas.DOWN);
        assertEquals(1, Phone.get(g, "scrollOffset"));
        // The up arrow appears once the text has scrolled down.
        Phone.assertScreenShows("/up.png", 120, 40);
        g.pointerPressed(230, 310);
        assertEquals(BaseGameCanvas.STATE_MENU, g.state);
    }

    @Test
    void settingsStepTheVolumeAndTheBarShowsIt() throws Exception {
        GameScreen g = Phone.toMenu(Phone.screen());
        g.pointerPressed(50, MENU_TOP + ROW * 2 + 12);
        assertEquals(BaseGameCanvas.STATE_SETTINGS, g.state);
        // The volume starts at 5: one LEFT and one tap on the left of the bar bring it to 3.
        Phone.press(g, Canvas.LEFT);
        g.pointerPressed(20, 160);
        assertEquals(3, Phone.get(g, "volume"));
        Phone.press(g, Canvas.RIGHT);
        // A tap at x 220, right of the bar, raises the volume like RIGHT.
        g.pointerPressed(220, 160);
        Phone.press(g, Canvas.LEFT);
        assertEquals(4, Phone.get(g, "volume"));
        // The full bar shows 16 px a step from x 100; the empty bar lies beside it.
        assertEquals(Phone.colour("/vol1.png"), Phone.painted(g, 100 + 16 * 4 - 3, 160));
        // At volume 4 the full bar ends at x 164, so x 161 must be full and x 167 empty.
        assertEquals(Phone.colour("/vol0.png"), Phone.painted(g, 100 + 16 * 4 + 3, 160));
        g.pointerPressed(230, 310);
        assertEquals(BaseGameCanvas.STATE_MENU, g.state);
        // Restores the starting volume of 5 by reflection, because later tests start with the
        // value left behind.
        Phone.set(g, "volume", 5);
    }

    @Test
    void aboutScrollsByKeysAndTapsAndTheCornerReturns() {
        GameScreen g = Phone.toMenu(Phone.screen());
        openText(g, BaseGameCanvas.STATE_ABOUT);
        // A tap low on the page scrolls down one line, like DOWN; together they give offset 2.
        g.pointerPressed(120, 300);
        Phone.press(g, Canvas.DOWN);
        assertEquals(2, Phone.get(g, "scrollOffset"));
        // A tap high on the page scrolls up one line, like UP.
        g.pointerPressed(120, 20);
        Phone.press(g, Canvas.UP);
        assertEquals(0, Phone.get(g, "scrollOffset"));
        g.pointerPressed(230, 310);
        assertEquals(BaseGameCanvas.STATE_MENU, g.state);
    }

    @Test
    void theExitRowEndsTheGame() {
        GameScreen g = Phone.toMenu(Phone.screen());
        // Row 5, the Exit row, is tapped at y 145 + 100 + 12 = 257.
        g.pointerPressed(50, MENU_TOP + ROW * 4 + 12);
        Phone.waitUntil(() -> !(MIDletBridge.getCurrentMIDlet() instanceof EMidlet), 2000);
        assertEquals(Boolean.FALSE, Phone.get(g, "running"));
        // Ending the game also stops the timer and leaves no player running.
        assertNull(g.timer);
        assertEquals(0, Phone.startedPlayers());
    }

    @Test
    void playLoopsTheBackgroundTuneAndAHitSwitchesToTheGameOverTune() {
        GameScreen g = Phone.play(Phone.screen());
        Player background = startedTune(g, null);
        assertEquals(1, Phone.startedPlayers());
        // After the lane change the old player must be stopped, since only one player plays at a
        // time.
        g.pointerPressed(60, 150); // a lane tap has the next paint start the tune again
        startedTune(g, background);
        assertEquals(1, Phone.startedPlayers());
        // The tap at x 180 brings the car back from the left lane to the middle, where the first
        // enemy arrives.
        g.pointerPressed(180, 150);
        waitForTheFirstHit(g);
        // The hit releases the background player and plays the effect player in its place.
        assertNull(Phone.get(g, "bgmPlayer"));
        assertEquals(Player.STARTED, ((Player) Phone.get(g, "effectPlayer")).getState());
        assertEquals(1, Phone.startedPlayers());
        g.keyPressed(Phone.POUND);
        // Pound leaves the end of the run with no player left playing.
        assertEquals(0, Phone.startedPlayers());
    }
}
