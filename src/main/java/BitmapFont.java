/*
 * A font whose glyphs are cut from one image, in the order of the characters string.
 * BaseGameCanvas builds two of them; nothing draws with them yet.
 */
import javax.microedition.lcdui.Image;

public class BitmapFont {
    private final Image image;
    private final String characters;
    private final int spacing;

    public BitmapFont(Image image, String characters, int spacing) {
        this.image = image;
        this.characters = characters;
        this.spacing = spacing;
    }
}
