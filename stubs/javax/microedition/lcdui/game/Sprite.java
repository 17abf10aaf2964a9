/*
 * Stand-in for MicroEmulator's Sprite, placed ahead of the emulator's jars. The emulator's own
 * Sprite locates the frame of a pixel-level collidesWith by rows where columns are meant, so any
 * frame but 0 of a one-row strip throws IllegalArgumentException. Written from the MIDP 2.0
 * contract, with only the members this game calls.
 */
package javax.microedition.lcdui.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite extends Layer {
    private Image image;
    private int columns;
    private int frameCount;
    private int frame;
    private boolean collisionDefined;
    private int collisionX;
    private int collisionY;
    private int collisionWidth;
    private int collisionHeight;

    public Sprite(Image image) {
        this(image, image.getWidth(), image.getHeight());
    }

    /** Frames are numbered left to right, then top to bottom. */
    public Sprite(Image image, int frameWidth, int frameHeight) {
        super(0, 0, frameWidth, frameHeight, true);
        setImage(image, frameWidth, frameHeight);
    }

    /** Keeps the position; the frame goes back to 0 when the new image has fewer frames. */
    public void setImage(Image image, int frameWidth, int frameHeight) {
        int count = (image.getWidth() / frameWidth) * (image.getHeight() / frameHeight);
        if (count < frameCount) {
            frame = 0;
        }
        this.image = image;
        columns = image.getWidth() / frameWidth;
        frameCount = count;
        setSize(frameWidth, frameHeight);
    }

    public void setFrame(int frame) {
        this.frame = frame;
    }

    public final int getFrame() {
        return frame;
    }

    public void nextFrame() {
        frame = (frame + 1) % frameCount;
    }

    public void defineCollisionRectangle(int x, int y, int width, int height) {
        collisionDefined = true;
        collisionX = x;
        collisionY = y;
        collisionWidth = width;
        collisionHeight = height;
    }

    public final void paint(Graphics g) {
        if (isVisible()) {
            g.drawRegion(image, frameLeft(), frameTop(), getWidth(), getHeight(), 0, getX(), getY(),
                    Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * False unless both are visible; otherwise whether the collision rectangles, each clipped to
     * its frame, overlap and, with pixelLevel, whether one pixel of the overlap is not fully
     * transparent in both current frames.
     */
    public final boolean collidesWith(Sprite s, boolean pixelLevel) {
        if (!isVisible() || !s.isVisible()) {
            return false;
        }
        int[] mine = collisionBounds();
        int[] theirs = s.collisionBounds();
        int left = Math.max(mine[0], theirs[0]);
        int top = Math.max(mine[1], theirs[1]);
        int right = Math.min(mine[2], theirs[2]);
        int bottom = Math.min(mine[3], theirs[3]);
        if (left >= right || top >= bottom) {
            return false;
        }
        if (!pixelLevel) {
            return true;
        }
        int[] myPixels = framePixels(left - getX(), top - getY(), right - left, bottom - top);
        int[] theirPixels = s.framePixels(left - s.getX(), top - s.getY(), right - left, bottom - top);
        for (int i = 0; i < myPixels.length; i++) {
            if ((myPixels[i] >>> 24) != 0 && (theirPixels[i] >>> 24) != 0) {
                return true;
            }
        }
        return false;
    }

    private int frameLeft() {
        return (frame % columns) * getWidth();
    }

    private int frameTop() {
        return (frame / columns) * getHeight();
    }

    /** The collision rectangle on screen, clipped to the frame: left, top, right, bottom. */
    private int[] collisionBounds() {
        int x = collisionDefined ? collisionX : 0;
        int y = collisionDefined ? collisionY : 0;
        int right = collisionDefined ? Math.min(getWidth(), x + collisionWidth) : getWidth();
        int bottom = collisionDefined ? Math.min(getHeight(), y + collisionHeight) : getHeight();
        return new int[] {getX() + Math.max(0, x), getY() + Math.max(0, y), getX() + right, getY() + bottom};
    }

    private int[] framePixels(int x, int y, int width, int height) {
        int[] pixels = new int[width * height];
        image.getRGB(pixels, 0, width, frameLeft() + x, frameTop() + y, width, height);
        return pixels;
    }
}
