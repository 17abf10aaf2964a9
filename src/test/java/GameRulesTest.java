/*
 * Checks the limits behind the game's features with the same Phone helpers and emulator. It covers
 * selections that wrap, scroll offsets held between zero and the last full page, volume held
 * between 0 and 5, lane moves refused at the edge, the conditions for the continue offer, a best
 * score that a shorter run leaves alone, and a tick task that adds nothing while paused or outside
 * play.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The rules the jobs rest on: bounds, wrapping, refusals and what a run may or may not change. */
class GameRulesTest {
    /**
     * Shares GameJobsTest's menu geometry, so taps land on the same rows.
     */
    static final int MENU_TOP = GameJobsTest.MENU_TOP, ROW = GameJobsTest.ROW;

    @Test
    void languageSelectionWrapsBothWaysAndATapLoadsTheTappedRow() {
        GameScreen g = Phone.restart();
        // UP from the first of six languages wraps to the last, index 5.
        Phone.press(g, Canvas.UP);
        assertEquals(5, Phone.get(g, "langSelect"));
        Phone.press(g, Canvas.DOWN);
        assertEquals(0, Phone.get(g, "langSelect"));
        // Row 2 is tapped at y 80 + 62 + 15 = 157; it must load that language's strings and go
        // straight to the first splash.
        g.pointerPressed(120, 320 / 4 + 2 * 31 + 15);
        assertEquals("Jugar", BaseGameCanvas.labels[1]);
        assertEquals(BaseGameCanvas.STATE_SPLASH, g.state);
    }

    @Test
    void menuSelectionWrapsAtBothEnds() {
        GameScreen g = Phone.select(Phone.toMenu(Phone.screen()), 1);
        // Key 2 moves up from row 1 and wraps to row 5.
        g.keyPressed(Canvas.KEY_NUM2);
        assertEquals(5, g.menuSelection);
        g.keyPressed(Canvas.KEY_NUM8);
        assertEquals(1, g.menuSelection);
    }

    /**
     * Opens a text screen, then presses DOWN more often than there are
     * lines and UP as often, checking both ends.
     */
    static void scrollToBothEnds(GameScreen g, int row) {
        GameJobsTest.openText(g, row);
        assertEquals(0, Phone.get(g, "scrollOffset"));
        int lines = (Integer) Phone.get(g, "lineCount");
        // Pressing one more time than there are lines is sure to reach the bottom.
        for (int i = 0; i <= lines; i++) {
            Phone.press(g, Canvas.DOWN);
        }
        // The last offset leaves a full page in view; for example, 30 lines with 12 per page stop
        // at offset 18.
        int last = lines - (Integer) Phone.get(g, "linesPerPage");
        // A text that fits on one page would make both checks pass without testing anything.
        assertTrue(last > 0);
        assertEquals(last, Phone.get(g, "scrollOffset"));
        for (int i = 0; i <= lines; i++) {
            Phone.press(g, Canvas.UP);
        }
        assertEquals(0, Phone.get(g, "scrollOffset"));
        Phone.press(g, Canvas.DOWN);
        // FIRE returns to the menu from a scrolled page, not only from the top.
        Phone.press(g, Canvas.FIRE);
        assertEquals(BaseGameCanvas.STATE_MENU, g.state);
    }

    @Test
    void helpAndAboutScrollNoFurtherThanTheirTextAndOpenAtTheTop() {
        GameScreen g = Phone.toMenu(Phone.screen());
        scrollToBothEnds(g, BaseGameCanvas.STATE_HELP);
        scrollToBothEnds(g, BaseGameCanvas.STATE_ABOUT);
    }

    @Test
    void volumeStaysBetweenZeroAndFiveAndZeroKeepsPlaySilent() {
        GameScreen g = Phone.toMenu(Phone.screen());
        g.pointerPressed(50, MENU_TOP + ROW * 2 + 12);
        Phone.press(g, Canvas.RIGHT);
        assertEquals(5, Phone.get(g, "volume"));
        // Six presses from 5 go one step past zero, which must hold at 0.
        for (int i = 0; i < 6; i++) {
            Phone.press(g, Canvas.LEFT);
        }
        assertEquals(0, Phone.get(g, "volume"));
        Phone.play(g);
        // At volume 0 the background player is still created but is never started.
        assertNotEquals(Player.STARTED, ((Player) Phone.get(g, "bgmPlayer")).getState());
        assertEquals(0, Phone.startedPlayers());
        Phone.toMenu(g);
        g.pointerPressed(50, MENU_TOP + ROW * 2 + 12);
        for (int i = 0; i < 6; i++) {
            g.pointerPressed(220, 160);
        }
        assertEquals(5, Phone.get(g, "volume"));
        // Raising the volume from 0 turns sound back on.
        assertEquals(Boolean.TRUE, Phone.get(g, "soundEnabled"));
        // Pound leaves the settings.
        g.keyPressed(Phone.POUND);
    }

    @Test
    void aLaneKeyOrTapIsRefusedInTheOuterLane() {
        GameScreen g = Phone.play(Phone.screen());
        Sprite car = GameJobsTest.sprite(g, "carSprite");
        Phone.press(g, Canvas.RIGHT);
        Phone.waitUntil(() -> g.direction.equals("right") && !g.hopFalling, 1000);
        int right = car.getX();
        g.keyPressed(Canvas.KEY_NUM6);
        // In the right lane, neither key 6 nor a tap on the right half may start a hop.
        g.pointerPressed(180, 150);
        assertFalse(g.rightTapped || g.hopRising);
        Phone.ticks(g, 1);
        assertEquals(right, car.getX());
        g.keyPressed(Canvas.KEY_NUM4);
        Phone.waitUntil(() -> g.direction.equals("mid") && !g.hopFalling, 1000);
        g.keyPressed(Canvas.KEY_NUM4);
        Phone.waitUntil(() -> g.direction.equals("left") && !g.hopFalling, 1000);
        Phone.press(g, Canvas.LEFT);
        // In the left lane, LEFT is refused the same way.
        assertFalse(g.leftTapped || g.hopRising);
    }

    @Test
    void continueIsOfferedOnlyWithTenCoinsAndOnlyOnceARun() {
        GameScreen g = Phone.play(Phone.screen());
        g.energy = 9;
        GameJobsTest.waitForTheFirstHit(g);
        // Nine coins end the run without an offer.
        assertFalse(g.continueOffered);
        Phone.waitUntil(() -> g.hitPaints == 5, 1000);
        // FIRE restarts after game over, with a new run and a new chance to continue.
        Phone.press(g, Canvas.FIRE);
        g.energy = 10;
        GameJobsTest.waitForTheFirstHit(g);
        assertTrue(g.continueOffered);
        g.keyPressed(Phone.STAR);
        // STAR declines the offer and turns it into game over.
        assertTrue(g.gameOver && !g.continueOffered);
        Phone.waitUntil(() -> g.hitPaints == 5, 1000);
        // A tap in the bottom-left corner restarts the run.
        g.pointerPressed(10, 310);
        g.energy = 10;
        GameJobsTest.waitForTheFirstHit(g);
        // During an offer the bottom-right corner pays instead of returning to the menu.
        g.pointerPressed(230, 310);
        assertEquals(0, g.energy);
        Phone.waitUntil(() -> !g.continueBlink, 3000);
        g.energy = 10;
        GameJobsTest.dropOnCar(g, "bombSprite");
        GameJobsTest.waitForTheFirstHit(g);
        // A second hit in the same run ends it even with 10 coins.
        assertTrue(g.gameOver && !g.continueOffered);
    }

    @Test
    void aShorterRunLeavesTheBestScoreAsItWas() throws Exception {
        GameScreen g = Phone.play(Phone.screen());
        g.score = 1000;
        // The first hit comes long before 1000 ticks.
        GameJobsTest.waitForTheFirstHit(g);
        assertEquals(1000, g.score);
        RecordStore store = RecordStore.openRecordStore("BestScore", false);
        // The store must still hold 1000 afterwards, so the shorter distance was not written.
        assertEquals("1000", new String(store.getRecord(1)));
        store.closeRecordStore();
    }

    @Test
    void pauseFreezesTheTicksAndTheNextRunGoesAfterLeavingThePause() {
        GameScreen g = Phone.play(Phone.screen());
        g.keyPressed(Phone.STAR);
        int distance = g.tickCount;
        Phone.sleep(300);
        // No tick is counted during 300 ms of pause.
        assertEquals(distance, g.tickCount);
        g.keyPressed(Phone.POUND);
        assertEquals(BaseGameCanvas.STATE_MENU, g.state);
        Phone.play(g);
        // The new run must tick, so leaving through the pause left no pause behind.
        Phone.ticks(g, 2);
    }

    @Test
    void theTickTaskCountsNothingOutsidePlayOrWhilePaused() {
        GameScreen g = Phone.toMenu(Phone.screen());
        // The task is built directly on the screen and run by hand, apart from the game's timer.
        GameTickTask task = new GameTickTask(g);
        int frames = g.pendingFrames;
        task.run();
        assertEquals(frames, g.pendingFrames);
        Phone.play(g);
        g.keyPressed(Phone.STAR);
        frames = g.pendingFrames;
        // While play is paused, the task still adds nothing.
        task.run();
        assertEquals(frames, g.pendingFrames);
        g.keyPressed(Phone.STAR);
        // Unpauses, then leaves for the menu.
        g.keyPressed(Phone.POUND);
    }
}
