/*
 * Runs a full-screen MIDP game shell: a language chooser, two splash screens, a main menu, help,
 * settings, about and exit screens around a play state whose actual game is supplied by subclasses
 * through abstract hooks. The constructor probes which language files exist, loads images and
 * starts a thread that runs run(), while the int field state decides what paint() draws and how
 * pointerPressed and keyPressed react. Menu rows 1 to 5 equal the state numbers STATE_PLAY to
 * STATE_EXIT, so picking a row simply assigns the selection to state. During play, run() advances
 * and draws a frame only while pendingFrames is positive; the flags paused, suspended,
 * confirmQuit, gameOver and continueOffered choose the overlay and the valid taps and keys. Setting
 * drawStep to 0 asks the next play paint to restart the background music.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Subclasses provide the game itself: update and drawGame per frame, startTimer and stopTimer
 * around play, the on* key callbacks (called only in play while not suspended), resetGame,
 * settleLane, startMusic and exitGame.
 */
public abstract class BaseGameCanvas extends GameCanvas implements Runnable {
    public BaseGameCanvas() {
        // Passing false keeps ordinary key events flowing to keyPressed, keyReleased and
        // keyRepeated, which all input handling below depends on.
        super(false);
        setFullScreenMode(true);
        screenGraphics = getGraphics();

        // Width and height are cached once; text wrapping, the score box and the settings and
        // language layouts use these cached values, while other code asks getWidth()/getHeight()
        // each time.
        screenWidth = getWidth();
        screenHeight = getHeight();
        // Field initializers have already run at this point, so langIndexes and langCount start
        // clean; the probe must come before the state choice below because that choice reads
        // langCount.
        probeLanguages();

        try {
			// If either image is missing, the message is printed and the field stays null; later
			// drawImage calls on a null image then throw inside their own try blocks.
			playImage =  Image.createImage("/play.png");
			homeImage =  Image.createImage("/Home.png");
		} catch (Exception e) {
			System.out.println("image not found");
		} 
		
		// With exactly one language its strings were already loaded by the probe, so the language
		// menu is skipped; with zero or several languages the menu is shown. run() makes the same
		// choice again when the thread starts.
		if(langCount == 1){
			state =  STATE_SPLASH;
		}else{
		    state =  STATE_LANG_MENU;
		}
        
        
        startLevel = 1;

        try {
            volOffImage = Image.createImage("/vol0.png");
            volOnImage = Image.createImage("/vol1.png");


        } catch (Exception ex) {
        	ex.printStackTrace();
        }

        // startMusic is a subclass hook and is called here while the constructor is still running.
        startMusic();


        try {
            BitmapFont font_small = new BitmapFont(Image.createImage("/lan/font_small.png"),
                    "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789:-/\";\'!\\.#*()",
                    0
            );

            BitmapFont font_big = new BitmapFont(Image.createImage("/lan/font_big1.png"),
                    "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890!\"#$%&\'()*+,-.^:;<>=?@[]\\/`_{}~|",
                    0
            );
        } catch (Exception e) {
        }
        // Menu selection is 1-based: 1 highlights the first row, which maps to STATE_PLAY.
        menuSelection = 1;

        // The thread is started last so that run() sees every field above already initialized.
        Thread thread = new Thread(this);
        thread.start();

    }

   

    /**
     * Reads exactly labels.length strings in file order with readUTF into the static labels array,
     * so a language change affects every instance. If the file is missing or holds fewer entries,
     * reading stops at the failure and the remaining slots keep their previous values, which are
     * null before any load.
     */
    private void loadStrings(String strFile) {

        try {
            InputStream inStream = getClass().getResourceAsStream(strFile);
            DataInputStream dis = new DataInputStream(inStream);
            for (int i = 0; i < labels.length; i++) {
                labels[i] = dis.readUTF();
            }
            dis.close();

        } catch (Exception ex) {

        }
    }

    public Image homeImage = null;
    /**
     * The order of these paths matches the order of the display names in drawLanguageMenu, so a
     * path index also selects the name.
     */
    private static String[] langPaths= {
        "/lan/lang.en",
        "/lan/lang.de",
        "/lan/lang.es",
        "/lan/lang.it",
        "/lan/lang.fr",
        "/lan/lang.pt"
    };
    /**
     * Compacted list of found languages: entry k holds the langPaths index of the k-th file that
     * exists. For example, if only the English and Spanish files exist the array becomes {0, 2,
     * -1, -1, -1, -1} and langCount is 2.
     */
    private int[] langIndexes = {-1, -1, -1, -1, -1, -1}; // invalid default values
    private int langCount = 0; // number of lang files found

    /**
     * Index use in this class: 1, 2, 4, 5 and 6 fill the menu rows; 2, 4 and 5 are also the help,
     * settings and about titles; 3 labels the score box and end screen; 7 is the quit prompt, 8
     * the pause text, 10 and 11 the help and about bodies, 12 and 13 the soft-key captions.
     */
    protected final static String[] labels = new String[18];

	/**
	 * The values 1 to 5 double as menu row numbers, so STATE_MENU uses 8 to stay outside that
	 * range.
	 */
	public static final byte STATE_MENU = 8,
                             STATE_PLAY = 1,
                             STATE_HELP = 2,
                             STATE_SETTINGS = 3,
                             STATE_ABOUT = 4,
                             STATE_EXIT = 5,
                             STATE_END = 6,
                             STATE_SPLASH = 7,
	                      STATE_SPLASH2 = 9,
                             STATE_LANG_MENU = 11,
                             STATE_LEVEL = 122;
                             
	/**
	 * Set to 1 when coins are spent to continue, by touch or the pound key.
	 */
	public int continueUsed=0;

    public volatile int state;

   
    private Image playImage = null;

    
    Graphics screenGraphics;
	/**
	 * Reduced by 10 on each continue; the shown code never checks its lower bound.
	 */
	public int energy;

    
    /**
     * Probes every language path in order and records the ones that open, filling langIndexes from
     * slot 0 upward.
     */
    private void probeLanguages() {
        int index = 0;
        for (int i = 0; i < langPaths.length; i++) {
            try {
                InputStream is = getClass().getResourceAsStream(langPaths[i]);
                // getResourceAsStream returns null for a missing resource, so read() throws and
                // the catch skips that language; only files that exist reach the slot assignment
                // below.
                is.read(); // read first byte
                is.close();
            } catch (Exception e) {
                continue; // skip this language
            }

            langIndexes[index] = i;
            index++;
        }

        langCount = index; // number of valid languages

        // A single language is loaded right away because the menu will not be shown to pick it.
        if (langCount == 1) {
        this.loadStrings(langPaths[langIndexes[0]]);
        }
    }
   
    
    private int langSelect;
    /**
     * Draws one row per found language, 31 px apart starting at a quarter of the height, with the
     * text left-anchored just right of a third plus a tenth of the width and its icon
     * right-anchored 5 px further left. Any exception, such as a missing icon, abandons the rest
     * of the drawing.
     */
    private void drawLanguageMenu(Graphics g) {
        try{

            String[] languageNames = {
                    "English",
                    "Deutsch",
                    "Español",
                    "Italiano",
                    "Français",
                    "Português"
            };

        g.setColor(0x8B8B);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        g.setColor(0xFFFFFF);
        for (int i = 0; i <langCount; i++) {
            // The label and the icon come from langIndexes[i], so rows show only languages that
            // exist.
            g.drawString(languageNames[langIndexes[i]], screenWidth/3+screenWidth/10-5, getHeight()/4+ i * 31, g.LEFT | g.TOP);
            g.drawImage(Image.createImage("/langIcons/icon"+langIndexes[i]+".png"),screenWidth/3+screenWidth/10-10, getHeight()/4+ i * 31 , g.TOP | g.RIGHT);

        }
        g.setColor(0xffff00);
        // The selected row is drawn a second time in yellow on top of the white text to mark the
        // selection.
        g.drawString(languageNames[langIndexes[langSelect]], screenWidth/3+screenWidth/10-5,getHeight()/4 + langSelect * 31, g.LEFT | g.TOP);
        }catch(Exception e){

        }
    }

    /**
     * Cleared when volume reaches 0 and set again when volume is raised; when false the music
     * helpers stop rather than start their players.
     */
    private boolean soundEnabled = true;
    /**
     * Volume steps run from 0 to 5; each step becomes a VolumeControl level of volume * 20, giving
     * 0 to 100.
     */
    private int volume = 5;
    private VolumeControl bgmVolume;
    private Player bgmPlayer = null;
    private VolumeControl effectVolume;
    private Player effectPlayer = null;
    /**
     * Builds a MIDI player from /sound/<fileName> and sets it to repeat, but does not start it;
     * restartBackgroundMusic decides whether to start or stop it.
     */
    public final void playLoopingMusic(String fileName) {
        InputStream is;
        is = this.getClass().getResourceAsStream("/sound/" + fileName);
        try {
            bgmPlayer = Manager.createPlayer(is, "audio/midi");
            bgmPlayer.realize();
            // A loop count of -1 makes the player repeat indefinitely once started.
            bgmPlayer.setLoopCount(-1);
            bgmVolume = (VolumeControl) bgmPlayer.getControl("VolumeControl");
            bgmVolume.setLevel(volume * 20);
        } catch (MediaException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Play a song one time
    public final void playEffectMusic(String fileName) {
        InputStream is;
        is = this.getClass().getResourceAsStream("/sound/" + fileName);
        try {
            effectPlayer = Manager.createPlayer(is, "audio/midi");
            // Only realized here; playGameOverMusic starts or stops it according to soundEnabled.
            effectPlayer.realize();

            effectVolume = (VolumeControl) effectPlayer.getControl("VolumeControl");
            effectVolume.setLevel(volume * 20);
        } catch (MediaException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Result of the latest wrap, kept so the scroll handlers can compare scrollOffset with
     * lineCount and linesPerPage.
     */
    private String[] wrappedLines;
    private int lineCount;
    /**
     * Scroll position in whole lines from the top of the wrapped text; touch and keys keep it
     * between 0 and lineCount - linesPerPage.
     */
    private int scrollOffset;
    private int linesPerPage;

    /**
     * Splits text into lines by greedy word wrap, with '&' forcing a break, stores them in
     * wrappedLines, and draws them shifted up by scrollOffset lines. Lines are always drawn at x
     * 10 starting at y 50 and clipped to the band between y 50 and screenHeight - 50.
     */
    private void drawWrappedText(Graphics g, String text, Font font, int x, int y, int horizontalBorderPadding, int color, int anchor) {

        int endOfLastTag = 0;
        int nextSpace = 0;
        int nextSpace_ = 0;
        int nextTag = 0;
        final char chTag = '&';
        final char chSpace = ' ';
        boolean forceLineWrap = false;
        // With a 240 px wide screen each line may be up to 210 px wide.
        final int lineWidth = screenWidth - 30;
        final int length = text.length();
        // Initial capacity guess: three slots per line-width of text, at least 5. A 1000 px string
        // on a 210 px line gives 1000 / 210 = 4, times 3 = 12 slots.
        int resizeAmount = font.stringWidth(text);
        resizeAmount /= lineWidth;
        resizeAmount *= 3;
        if (resizeAmount < 5) {
            resizeAmount = 5;
        }
        String[] tempArray = new String[resizeAmount];
        int lineCounter = 0;
        // charIndex tracks the next '&'; when none is left it becomes length, so reaching the end
        // of the text is treated like a final tag and forces the last line out.
        int charIndex = text.indexOf(chTag);
        if (-1 == charIndex) {
            charIndex = length;
        }
        do {
            // nextSpace is the space that ends the current word; nextSpace_ below is the end of
            // the following word, or an earlier '&', used to test whether that word would still
            // fit.
            nextSpace = text.indexOf(chSpace, 1 + nextSpace);
            if (-1 == nextSpace) {
                nextSpace = length;
            } else {
                nextSpace_ = text.indexOf(chSpace, 1 + nextSpace);
                if (-1 == nextSpace_) {
                    nextSpace_ = length;
                }
                // Tags are only searched for while a tag is still pending, so text without any '&'
                // skips this search.
                if (charIndex != length) {
                    nextTag = text.indexOf(chTag, 1 + nextSpace);

                    if (nextTag < nextSpace_) {
                        nextSpace_ = nextTag;
                    }
                }
            }
            // A tag at or before the current word end cuts the line at the tag and advances
            // charIndex to the next tag.
            if (charIndex <= nextSpace) {
                forceLineWrap = true;
                nextSpace = charIndex;
                charIndex = text.indexOf(chTag, 1 + charIndex);
                if (-1 == charIndex) {
                    charIndex = length;
                }
            }

            // A line is emitted when a break is forced or when adding the next word would exceed
            // the width; the line ends at nextSpace, before that next word.
            if ((true == forceLineWrap) || (lineWidth < font.substringWidth(text, endOfLastTag, nextSpace_ - endOfLastTag))) {
                    forceLineWrap = false;
                // A word wider than the whole line is cut and hyphenated.
                if (lineWidth < font.substringWidth(text, endOfLastTag, nextSpace - endOfLastTag)) {
                    // The cut point moves left until the piece fits within 10 px less than the
                    // width, leaving room for the appended hyphen.
                    while ((lineWidth-10) < font.substringWidth(text, endOfLastTag, nextSpace - endOfLastTag)) {
                        --nextSpace;
                    }
                    tempArray[lineCounter] = text.substring(endOfLastTag, nextSpace);
                    tempArray[lineCounter] += "-";
                    --nextSpace; // Next line starts at the cut character.
                } else {
                    tempArray[lineCounter] = text.substring(endOfLastTag, nextSpace);
                }
                ++lineCounter;
                // The array doubles when full, so any number of lines fits; e.g. 5 slots grow to
                // 10, then 20.
                if (lineCounter >= resizeAmount) {
                    // double the size of the array
                    String[] oldArray = tempArray;
                    resizeAmount *= 2;
                    tempArray = new String[resizeAmount];
                    System.arraycopy(oldArray, 0, tempArray, 0, oldArray.length);
                }
                ++nextSpace; // Skip the separator.
                endOfLastTag = nextSpace; // Set next index;
            }

        } while (nextSpace < length);
        // Copies only the used slots so lineCount equals the real number of lines.
        String[] lines = new String[lineCounter];
        System.arraycopy(tempArray, 0, lines, 0, lineCounter);
        // Store the wrapped lines for scrolling
        wrappedLines = lines;
        lineCount = wrappedLines.length;
        // For example, a 320 px screen with a 14 px font gives (320 - 100) / 14 = 15 lines per
        // page.
        linesPerPage = (screenHeight - (50+50)) / font.getHeight(); // 50 is for the arrow
        int lineheight = font.getHeight() + 1;
        // Each scroll step moves the text up by one line height (font height plus 1); scrollOffset
        // 3 with a 14 px font lifts it by 45 px.
        int currentHeight = scrollOffset * lineheight;
        g.setFont(font);
        g.setColor(0xffffff);
        drawLines(g, 50, screenHeight-50, font, wrappedLines, 10, 50 - currentHeight, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Draws the lines top to bottom, skipping any whose top y falls outside [firstDrawnY,
     * lastDrawnY) while still advancing y, so scrolled text keeps its spacing; returns the y just
     * below the last line.
     */
    private static int drawLines(
            Graphics g,
            int firstDrawnY,
            int lastDrawnY,
            Font font,
            String[] lines,
            int x,
            int y,
            int anchor) {
        int lineheight = font.getHeight() + 1;

        g.setFont(font);
        for (int i = 0; i < lines.length; i++) {
            if (firstDrawnY <= y && y < lastDrawnY) {
                g.drawString(lines[i] + "", x, y, anchor);
            }
            y += lineheight;
        }

        return y;
    }

    /**
     * Shows the up arrow at the top centre while scrolled down and the down arrow at the bottom
     * centre while more lines remain below; only scrollOffset, lineCount and linesPerPage decide
     * this.
     */
    private void drawScrollArrows(Graphics g, int anchorY0, int startPos, int oldEndPos, int itemCount) {
        try {
            if (scrollOffset > 0) {
                g.drawImage(Image.createImage("/up.png"), getWidth()/2, 50, g.BOTTOM | g.HCENTER);
            }
            // With 20 lines and 15 per page the down arrow stays visible while scrollOffset is
            // below 5.
            if (scrollOffset < lineCount - linesPerPage) {
                g.drawImage(Image.createImage("/down.png"), getWidth()/2, getHeight(), g.BOTTOM | g.HCENTER);
            }
        } catch (Exception e) {
        }
    }

    Timer timer;
    TimerTask timerTask;
    /**
     * A frame runs in run() only while this is positive; run() sets it back to 0 after one update,
     * so several pending frames still produce a single update and draw.
     */
    volatile int pendingFrames;
    
    /**
     * Cleared by quitGame, which ends the loop in run().
     */
    private volatile boolean running = true;


    public int hitPaints = 0;
	public int score = 0;

 
   /**
    * 0 asks the next play paint to restart the background music; after restarting it, paint sets
    * it to 1. The stop helpers reset it to 0, so music comes back after a pause.
    */
   int drawStep;
   /**
    * Releases the previous background player and creates a fresh looping one on every call, then
    * starts it when sound is enabled or stops it when disabled.
    */
   private void restartBackgroundMusic() {
       try {
           stopBackgroundMusic();
           playLoopingMusic("bg.mid");
           if (!soundEnabled) {
               if (bgmPlayer != null) {
                   bgmPlayer.stop();
               }
               return;
           }
           if (bgmPlayer == null) {
               return;
           }
           bgmPlayer.start();
       } catch (MediaException ez) {
           ez.printStackTrace();
       } catch (Exception ez) {
       	ez.printStackTrace();
       }
   }
   
   
   
   /**
    * Same pattern as restartBackgroundMusic for the one-shot game-over tune on the effect player.
    */
   public final void playGameOverMusic() {
       try {
           playEffectMusic("GameOver.mid");
           if (!soundEnabled) {
               if (effectPlayer != null) {
                   effectPlayer.stop();
               }
               return;
           }
           if (effectPlayer == null) {
               return;
           }
           effectPlayer.start();
       } catch (MediaException ez) {
           System.out.println("************2**************"+ez);
           ez.printStackTrace();
       } catch (Exception ez) {
       	ez.printStackTrace();
       }
   }

   /**
    * Stops and releases the background player and clears the reference so the volume handlers skip
    * it; resetting drawStep lets the next play paint start music again.
    */
   public final void stopBackgroundMusic() {
       try {
           if (bgmPlayer != null) {
               bgmPlayer.stop();
               bgmPlayer.deallocate();
               bgmPlayer = null;
           }
       } catch (MediaException ez) {
           ez.printStackTrace();
       } catch (Exception ez) {
       	ez.printStackTrace();
       }
       drawStep=0;
   }
   public final void stopEffectMusic() {
       try {
           if (effectPlayer != null) {
               effectPlayer.stop();
               effectPlayer.deallocate();
               effectPlayer = null;
           }
       } catch (MediaException ez) {
           ez.printStackTrace();
       } catch (Exception ez) {
       	ez.printStackTrace();
       }
       drawStep=0;
   }
   
   abstract   public void resetGame(); 
   abstract   public void settleLane();

    
    
   /**
    * Draws the screen selected by state. The running game itself is drawn by run() through
    * drawGame into the off-screen buffer and shown by flushGraphics, which repaints through this
    * method; in STATE_PLAY it draws that buffer, restarts music and draws the pause and quit
    * overlays on top.
    */
   public void paint(Graphics g) {
       switch (state) {
       // The splash screens are only drawn here; run() waits 2 seconds on each and then moves to
       // the next state.
       case STATE_SPLASH: {
           g.setColor(0xff, 0xff, 0xff);
           g.fillRect(0, 0, getWidth(), getHeight());


           try {
           g.drawImage(Image.createImage("/logo.png"), getWidth()/2,getHeight()/2, g.HCENTER | g.VCENTER);

           }catch (Exception e){
               e.printStackTrace();
           }
           break;
       }

       case STATE_SPLASH2: {
           g.setColor(0xff, 0xff, 0xff);
           g.fillRect(0, 0, getWidth(), getHeight());


           try {
               g.drawImage(Image.createImage("/SplashB.png"), 0,0, g.TOP | g.LEFT);

           }catch (Exception e){
        	   e.printStackTrace();
           }
           drawStep=0;
           break;
       }

       case STATE_MENU: {
           try {
               g.setColor(0xc70505);
               g.fillRect(0, 0, getWidth(), getHeight());
               // Row order must match the state numbers: row 1 is labels[1] for STATE_PLAY, row 2
               // help, row 3 settings, row 4 about, row 5 exit.
               String[] menuLabels = {
                       labels[1],
                       labels[2],
                       labels[4],
                       labels[5],
                       labels[6]
               };
               g.fillRect(0, 0, getWidth(), getHeight());
               g.drawImage(Image.createImage("/menu_bg.png"), getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
               // menuCount is only set here, so key wrapping in the menu depends on the menu
               // having been painted at least once.
               menuCount = menuLabels.length;
               g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
               // Rows are stacked from the bottom with two rows of margin; a 320 px screen with 5
               // rows of 25 px gives 320 - 125 - 50 = 145. pointerPressed hit-tests against this
               // value, so it must be recomputed before touches make sense.
               menuTop = getHeight() - menuLabels.length * menuItemHeight - 2 * menuItemHeight;
               g.setColor(0xc70505);
               for (int i = 0; i < menuLabels.length; i++) {
                   g.drawString("" + menuLabels[i], 10, menuTop + menuItemHeight * i, Graphics.LEFT | Graphics.TOP);
               }
               g.setColor(0xf39001);
               // The selected row is overdrawn in orange to mark the selection.
               g.drawString("" + menuLabels[menuSelection - 1], 10, menuTop + menuItemHeight * (menuSelection - 1), Graphics.LEFT | Graphics.TOP);

               g.setColor(0xc70505);
               g.setFont(font);
               // The score label sits right-aligned just above a yellow box of the same width and
               // one font-height tall, which holds the score and gets a dotted red border.
               g.drawString(labels[3], screenWidth-2,screenHeight-font.getHeight()-5, g.RIGHT | g.BOTTOM);
               g.setColor(0xe5f37b);
               g.fillRect(screenWidth-2-font.stringWidth(labels[3]), screenHeight-font.getHeight()-5,
            		   font.stringWidth(labels[3]), font.getHeight());
              
              

               g.setColor(0x1800ff);
              
               // The right anchor is the box centre plus half the score width, which centres the
               // score in the box; with the box spanning 178 to 238 (centre 208) and a 24 px
               // score, the text ends at 220 and starts at 196.
               g.drawString(score+"", screenWidth-2-font.stringWidth(labels[3])/2
            		   +font.stringWidth(Integer.toString(score))/2, screenHeight-5, g.RIGHT | g.BOTTOM);
               g.setColor(0xff0000);
               g.setStrokeStyle(g.DOTTED);
               g.drawRect(screenWidth-2-font.stringWidth(labels[3]), screenHeight-font.getHeight()-5,
            		   font.stringWidth(labels[3]), font.getHeight());

           } catch (Exception e) {
        	   e.printStackTrace();
           }

           if(drawStep==0){
        	   drawStep=1;
              
           }
           break;
       }

       case STATE_PLAY: {
           // The off-screen buffer that drawGame filled goes first, under the overlays.
           super.paint(g);
           // While suspended, over or offering a continue, music is not restarted; otherwise a
           // drawStep of 0 swaps the effect tune for the background music once.
           if (suspended || gameOver || continueOffered) {

           } else if (drawStep==0) {
        	   stopEffectMusic();
        	   restartBackgroundMusic();
        	   drawStep=1;
            
           }
           // The pause overlay shows labels[8] with a play icon bottom left and a home icon bottom
           // right, matching the 50 px corner tap zones in pointerPressed.
           if (paused && suspended && !confirmQuit && !gameOver) {
        	   // Stopping here also resets drawStep to 0, so the music restarts on the first play
        	   // paint after resuming.
        	   stopBackgroundMusic();
               g.setFont(font);
               g.setColor(0xffffff);
               try {

                   g.drawImage(Image.createImage("/bg.png"), getWidth() / 2,getHeight() / 2, g.HCENTER | g.VCENTER);

                   g.drawString("" + labels[8], getWidth() / 2, getHeight() / 2- font.getHeight()/2, g.HCENTER | g.TOP);
                   g.drawImage(playImage, 0, getHeight(), g.LEFT | g.BOTTOM);
                   g.drawImage(homeImage, getWidth(), getHeight(), g.RIGHT | g.BOTTOM);

               } catch (Exception ex) {
                   return;
           }}
            
           // The quit prompt shows labels[7] with labels[13] at bottom left and labels[12] at
           // bottom right, the captions for the resume and exit corners or the star and pound
           // keys.
           if (confirmQuit) {
               try {
                   g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                   g.setColor(0xffff00);
                   g.drawImage(Image.createImage("/bg.png"), getWidth() / 2, getHeight() / 2, g.HCENTER | g.VCENTER);
                   g.drawString("" + labels[7], getWidth() / 2, getHeight() / 2- font.getHeight()/2, g.HCENTER | g.TOP);
                   g.drawString("" + labels[12], getWidth()-5, getHeight() - 10, g.RIGHT | g.BOTTOM);
                   g.drawString("" + labels[13], 8, getHeight() - 10, g.LEFT | g.BOTTOM);
               } catch (Exception ex) {
               	ex.printStackTrace();
           }
       }
           break;
       }

       case STATE_HELP: {
           g.setColor(0x8B8B);
           g.fillRect(0, 0, getWidth(), getHeight());
           g.setFont(smallFont);
           g.setColor(0x000000);
           // Re-wraps the help text on every paint, which also refreshes lineCount and
           // linesPerPage for the scroll handlers.
           drawWrappedText(g, labels[10], smallFont, 10, 50, 30, 0xffffff, Graphics.TOP | Graphics.LEFT);
           drawScrollArrows(g, screenHeight - 100, linesPerPage * scrollOffset, linesPerPage * scrollOffset + linesPerPage - 1, lineCount);

           g.setColor(0xFFFFFF);
           g.drawString(labels[2], screenWidth/2 , 2, g.HCENTER | g.TOP);
           g.drawImage(homeImage, getWidth(), getHeight(), g.RIGHT | g.BOTTOM);

           break;
       }

       case STATE_SETTINGS: {
           g.setColor(0x8B8B);
           g.fillRect(0, 0, getWidth(), getHeight());
           try {
               g.setColor(0xFFFFFF);
               g.setFont(font);
               g.setColor(0xFFFFFF);
               g.drawString(labels[4], screenWidth/2 , 2, g.HCENTER | g.TOP);
               // The left and right arrow images mark the volume-down and volume-up tap bands at
               // the screen edges.
               g.drawImage(Image.createImage("/left.png"), 2, getHeight() / 2 - (Image.createImage("/left.png").getHeight() / 2), g.TOP | g.LEFT);
               g.drawImage(Image.createImage("/right.png"), getWidth()-2, getHeight() / 2 - (Image.createImage("/left.png").getHeight() / 2), g.TOP | g.RIGHT);
               g.drawImage(homeImage, getWidth(), getHeight(), g.RIGHT | g.BOTTOM);
               g.drawImage(Image.createImage("/vol.png"), getWidth() / 2 - (volOffImage.getWidth() / 2), getHeight() / 2, g.HCENTER | g.VCENTER);
               g.drawImage(volOffImage, getWidth() / 2 + (volOffImage.getWidth() / 3), getHeight() / 2, g.HCENTER | g.VCENTER);
               // The clip width grows by 16 px per volume step, so the filled image is revealed in
               // proportion: volume 0 shows none of it, volume 5 shows 80 px.
               g.setClip(getWidth() / 2 - (volOffImage.getWidth() / 5), getHeight() / 2 - 25, 16 * volume, 55);
               g.drawImage(volOnImage, getWidth() / 2 + (volOffImage.getWidth() / 3), getHeight() / 2, g.HCENTER | g.VCENTER);

               // Requesting a repaint from inside paint keeps the settings screen redrawing
               // continually while it is shown.
               repaint();
           } catch (Exception ex) {       	   ex.printStackTrace();
           }

           break;
      }

      case STATE_ABOUT: {
          g.setColor(0x8B8B);
          g.fillRect(0, 0, getWidth(), getHeight());
          g.setColor(0);
          g.setFont(font);
          g.setColor(0xFFFFFF);
          g.drawString(labels[5], screenWidth/2 , 2, g.HCENTER | g.TOP);

          g.setFont(smallFont);
          drawWrappedText(g, labels[11], smallFont, 10, 50, 30, 0xffffff, Graphics.TOP | Graphics.LEFT);
          drawScrollArrows(g, screenHeight - 100, linesPerPage * scrollOffset, linesPerPage * scrollOffset + linesPerPage - 1, lineCount);
       g.drawImage(homeImage, getWidth(), getHeight(), g.RIGHT | g.BOTTOM);
          break;
      }

      case STATE_LANG_MENU:{
    	  drawLanguageMenu(g);
    	  break;
      }
         
      case STATE_EXIT: {
          // Painting the exit state stops the game loop and calls exitGame.
          quitGame();
          break;
      }
         
      case STATE_END: {
          g.setColor(0x000000);
          g.fillRect(0, 0, getWidth(), getHeight());
          g.setColor(0xFFFFFF);
          g.setFont(font);
          g.drawString(labels[3], screenWidth/2 , 2, g.HCENTER | g.TOP);
          g.setFont(font);

          g.setColor(255, 0, 0);
          // The end screen shows the score under the labels[3] title, as the menu's score box does.
          g.drawString(""+score, screenWidth/2 , screenHeight/2, g.HCENTER | g.TOP);
       
          break;
      }

      case STATE_LEVEL: {

          break;
      }

      // When still suspended, clears every pause flag, restarts the timer and returns to
      // STATE_PLAY with drawStep 0 so music restarts.
      case 1111: {
          if (suspended) {
        	  drawStep=0;
              confirmQuit = false;
              paused = false;
              suspended = false;
              startTimer();
              state = STATE_PLAY;
          }
          break;
      } }
   }

   
   

   /**
    * Advances one game frame; run() calls it only in STATE_PLAY while not suspended and
    * pendingFrames is positive.
    */
   abstract void update();
    
   abstract void startTimer();
      
   abstract void startMusic();
   
   abstract void stopTimer();
 
   /**
    * Draws the game into the GameCanvas graphics; run() calls flushGraphics right after to show
    * it.
    */
   abstract void drawGame(Graphics g);
    
    /**
     * Raises maxLevel to startLevel, which widens the range STATE_LEVEL will accept, then stops
     * the timer, ends the run() loop and calls exitGame.
     */
    private void quitGame() {
        
        if (maxLevel < startLevel) {
            maxLevel = startLevel;
        }
        try {
            stopTimer();
            running = false;
        } catch (Exception e) {
        	e.printStackTrace();
        }
        exitGame();
    }

    
    abstract void exitGame();
    int menuSelection;
    /**
     * Starting value used before the first menu paint computes the real top.
     */
    private int menuTop = 140;
    private int menuItemHeight = 25;
    /**
     * Stops all sound whenever the canvas is hidden; during play it also sets suspended and
     * confirmQuit and stops the timer, so on return the quit prompt is shown and run() skips
     * frames until the player resumes or exits.
     */
    public void hideNotify() {
        try {
            stopBackgroundMusic();
            stopEffectMusic();
            if (state == STATE_PLAY) {
                suspended = true;
                confirmQuit = true;
                stopTimer();
            }
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
    }

    int startLevel;
    /**
     * Set by the pause action; paused together with suspended shows the pause overlay.
     */
    boolean paused;
    /**
     * While true, run() skips frames and the on* key callbacks are not forwarded.
     */
    volatile boolean suspended;
    /**
     * Set by hideNotify; while true the quit prompt owns input and the pause overlay is not drawn.
     */
    private boolean confirmQuit;
    /**
     * Both are read and written alongside suspended to gate continue, pause and retry actions; in
     * play, continueOffered makes the bottom corners continue or set gameOver instead of pausing
     * or leaving.
     */
    public boolean gameOver = false;
    public boolean continueOffered = false;
    /**
     * Touch handling is keyed on state, then in play on the flags in a fixed order: paused,
     * confirmQuit, gameOver at hitPaints 5, bottom-left corner, bottom-right corner, then left or
     * right half taps. Earlier branches win, so a paused game never reaches the lane taps.
     */
    public void pointerPressed(int px, int py) {
        
		if (state == STATE_LANG_MENU && py < getHeight() / 4 + langCount * 31) {
			// Row bands match drawLanguageMenu: 31 px tall from a quarter of the height; on a 320
			// px screen row 0 covers y 81 to 110, since both bounds are strict. Row k loads
			// langIndexes[k]; taps below the last found language are ignored.
			if (px > screenWidth / 3 + screenWidth / 10 - 31 && px < getWidth() - getWidth() / 5
					&& py > getHeight() / 4 && py < getHeight() / 4 + 31) {
				langSelect = 0;
				this.loadStrings(langPaths[langIndexes[langSelect]]);
				state = STATE_SPLASH;
				System.out.println("lang 11111111111");
				repaint();

			} else if (px > screenWidth / 3 + screenWidth / 10 - 31 && px < getWidth() - getWidth() / 5
					&& py > getHeight() / 4 + 31 && py < getHeight() / 4 + 62) {
				langSelect = 1;
				this.loadStrings(langPaths[langIndexes[langSelect]]);
				state = STATE_SPLASH;
				System.out.println("lang 222");
				repaint();

			} else if (px > screenWidth / 3 + screenWidth / 10 - 31 && px < getWidth() - getWidth() / 5
					&& py > getHeight() / 4 + 62 && py < getHeight() / 4 + 93) {
				langSelect = 2;
				this.loadStrings(langPaths[langIndexes[langSelect]]);
				state = STATE_SPLASH;
				System.out.println("lang 333");
				repaint();

			} else if (px > screenWidth / 3 + screenWidth / 10 - 31 && px < getWidth() - getWidth() / 5
					&& py > getHeight() / 4 + 93 && py < getHeight() / 4 + 124) {
				langSelect = 3;
				this.loadStrings(langPaths[langIndexes[langSelect]]);
				state = STATE_SPLASH;
				System.out.println("lang 444");
				repaint();

			} else if (px > screenWidth / 3 + screenWidth / 10 - 31 && px < getWidth() - getWidth() / 5
					&& py > getHeight() / 4 + 124 && py < getHeight() / 4 + 155) {
				langSelect = 4;
				this.loadStrings(langPaths[langIndexes[langSelect]]);
				state = STATE_SPLASH;
				System.out.println("lang 555");
				repaint();

			} else if (px > screenWidth / 3 + screenWidth / 10 - 31 && px < getWidth() - getWidth() / 5
					&& py > getHeight() / 4 + 155 && py < getHeight() / 4 + 186) {
				langSelect = 5;
				this.loadStrings(langPaths[langIndexes[langSelect]]);
				state = STATE_SPLASH;
				System.out.println("lang 666");
				repaint();

			}

		}
        if (state == STATE_MENU) {
            boolean rowTouched=false;
            // Rows are hit only left of the centre and right of x 10, each menuItemHeight tall
            // starting at menuTop as computed by the last paint.
            if (px < getWidth() / 2 && px > 10 && py > menuTop + 0 && py < menuTop + menuItemHeight) {
                menuSelection = 1;
                rowTouched=true;
            } else if (px < getWidth() / 2 && px > 10 && py > menuTop + menuItemHeight && py < menuTop + menuItemHeight * 2) {
                menuSelection = 2;
                rowTouched=true;
            } else if (px < getWidth() / 2 && px > 10 && py > menuTop + menuItemHeight * 2 && py < menuTop + menuItemHeight * 3) {
                menuSelection = 3;
                rowTouched=true;
            } else if (px < getWidth() / 2 && px > 10 && py > menuTop + menuItemHeight * 3 && py < menuTop + menuItemHeight * 4) {
                menuSelection = 4;
                rowTouched=true;
            } else if (px < getWidth() / 2 && px > 10 && py > menuTop + menuItemHeight * 4 && py < menuTop + menuItemHeight * 5) {
                menuSelection = 5;
                rowTouched=true;
            }

           // The row number becomes the state directly; entering play also clears suspended,
           // restarts the timer and resets the game, and the drawStep of 0 lets the next paint
           // start the background music.
           if(rowTouched){ state = menuSelection;
            if (state == STATE_PLAY) {
                suspended = false;
                stopEffectMusic();
                drawStep=0;
                startTimer();
                resetGame();


            }
            repaint();}
            return;
        } else if (state == STATE_ABOUT) {
            // The bottom-right 40 px square returns to the menu and resets the scroll position.
            if (px > getWidth() - 40 && py > getHeight() - 40) {
                scrollOffset = 0;
                state = STATE_MENU;
                repaint();
            }
            // A 40 px wide band at the bottom centre scrolls down one line while more text
            // remains; the same band above y 50 scrolls up while scrollOffset is positive.
            if (px > getWidth() / 2 - 20 && px < getWidth() / 2 + 20 && py > getHeight() - 40
                    && scrollOffset < lineCount - linesPerPage) {
                scrollOffset++;
                repaint();
                return;
            }
            if (px > getWidth() / 2 - 20 && px < getWidth() / 2 + 20 && py < 50
                    && scrollOffset * linesPerPage > 0) {
                scrollOffset--;
                repaint();
                return;
            }
        } else if (state == STATE_HELP) {
            if (px > getWidth() - 40 && py > getHeight() - 40) {
                scrollOffset = 0;
                state = STATE_MENU;
                repaint();
                return;
            }
        } else if (state == STATE_SETTINGS) {
            // A 60 px band on the left edge, within 50 px of the vertical centre, lowers the
            // volume and updates any live players; reaching 0 turns sound off.
            if (px < 60 && py > getHeight() / 2 - 50 && py < getHeight() / 2 + 50) {
                if (volume > 0) {
                    volume--;
                    if (bgmPlayer != null) {
                        bgmVolume.setLevel(volume * 20);
                    }
                    if (effectPlayer != null) {
                        effectVolume.setLevel(volume * 20);
                    }
                }
                if (volume == 0) {
                    soundEnabled = false;
                }
                state = STATE_SETTINGS;
                drawStep=0;
                repaint();
                return;
            } else if (px > getWidth() - 60 && py > getHeight() / 2 - 50 && py < getHeight() / 2 + 50) {
                if (volume < 5) {
                    soundEnabled = true;
                    volume++;
                    if (bgmPlayer != null) {
                        bgmVolume.setLevel(volume * 20);
                    }
                    if (effectPlayer != null) {
                        effectVolume.setLevel(volume * 20);
                    }
                }
                state = STATE_SETTINGS;
                drawStep=0;
                repaint();
                return;
            } else if (px > getWidth() - 40 && py > getHeight() - 40) {
                state = STATE_MENU;
                repaint();
                return;
            }
        } else if (state == STATE_PLAY) {
            // Paused play: bottom-left resumes with the timer, bottom-right stops everything and
            // returns to the menu.
            if (paused && state == STATE_PLAY && !gameOver && !confirmQuit) {
                if (px < 50 && py > getHeight() - 50) {
                    startTimer();

                    paused = false;
                   suspended=false;
                    repaint();
                    return;
                } else if (px > getWidth() - 50 && py > getHeight() - 50) {
                    try {
                        if (state == STATE_PLAY) {
                            paused = false;
                            gameOver = false;
                        	stopTimer();
                            stopBackgroundMusic();
                            stopEffectMusic();
                        }
                        drawStep=0;
                        state = STATE_MENU;
                        repaint();
                        return;
                    } catch (Exception ex) {
                        return;
                    }
                }
            } else if (confirmQuit) {
                if (state == STATE_PLAY && suspended) {
                    if (px < 50 && py > getHeight() - 50) {
                       
                        startTimer();
                        drawStep=0;
                          suspended= false;
                        paused = false;
                        confirmQuit = false;
                        repaint();
                        return;
                    } else if (px > getWidth() - 50 && py > getHeight() - 50) {
                       quitGame();
                        repaint();
                        return;
                    }
                }
            } else if (state == STATE_PLAY && gameOver && hitPaints==5 &&!confirmQuit) {
                if (px < 50 && py > getHeight() - 50) {
                    try {
                        gameOver = false;
                        paused = false;
                        confirmQuit = false;
                        suspended = false;
                        resetGame();
                        drawStep=0;
                        stopEffectMusic();
                        state = STATE_PLAY;
                        repaint();
                        return;
                    } catch (Exception ex) {
                        return;
                    }

                } else if (px > getWidth() - 50 && py > getHeight() - 50) {
                    try {
                        stopTimer();
                        gameOver = false;
                        stopBackgroundMusic();
                        stopEffectMusic();
                        drawStep=0;
                        state = STATE_MENU;
                        repaint();
                        return;
                    } catch (Exception ex) {
                        return;
                    }

                }
            } else if (px < 50 && py > getHeight() - 50) {
                if (!suspended && !paused && state == STATE_PLAY && !gameOver && !continueOffered) {
                	System.out.println("pause");
                    paused = true;
                    suspended = true;

                    stopEffectMusic();
                    stopBackgroundMusic();
                    stopTimer();
                
                	
                    repaint();
                    return;
                }else if (!suspended && !paused &&  !gameOver && continueOffered) {
                	 continueOffered = false;
                     gameOver = true;

             
                   	
                       repaint();
                       return;
                   }
            } else if (px < getWidth() && py < getHeight()) {
                // Bottom-right corner leaves to the menu; while a continue is offered it continues,
                // setting continueUsed to 1 and continueBlink, and costs 10 energy.
                if (px > getWidth() - 50 && py > getHeight() - 50) {
                    if (!continueOffered) {
                        try {
                        	this.continueBlink=false;
                            gameOver = false;
                            stopTimer();
                            stopBackgroundMusic();
                            stopEffectMusic();
                            drawStep=0;
                            state = STATE_MENU;
                            repaint();

                            return;
                        } catch (Exception ex) {
                            return;
                        }
                    } else if (continueOffered ) {
                    	continueUsed = 1;
                        continueOffered = false;
                        gameOver = false;
                         drawStep=0;
                    	
                        continueBlink=true;
                        this.energy = this.energy - 10;
                        repaint();
                       
                        return;
                    }
                }
                else if (!gameOver && !suspended && !continueOffered)  {
                	 // Taps on the left or right half call settleLane first, then request a move
                	 // only when no hop is rising or falling and the current direction allows
                	 // it: a left tap needs direction right or mid, a right tap needs left or mid.
                	 // Both comparisons are evaluated because of the single |.
                	 if (px < getWidth() / 2) {
                		 settleLane();
                		 if (!hopRising && !hopFalling && (direction.equals("right") | direction.equals("mid"))) {
                      	 	  leftTapped =true;
                           	  hopRising = true;
                        }
                   }else if (px > getWidth() / 2) {
                	   settleLane();
                		if (!hopRising && !hopFalling && (direction.equals("left") | direction.equals("mid"))) {
                          	 rightTapped = true;
                          	 hopRising = true;
                       }
                   }
                     
                   drawStep=0;
                }
            }
        }
    }
    /**
     * Set by a lane tap together with leftTapped or rightTapped; a new tap is ignored while it is
     * still true.
     */
    public boolean hopRising = false;
    public boolean hopFalling = false;
    /**
     * Compared with "left", "right" and "mid" to decide which lane taps are accepted.
     */
    public String direction="mid";
    public boolean rightTapped = false;
    public boolean leftTapped = false;
    public int tickCount = 0;
    public boolean continueBlink = false;
    /**
     * Handles the language menu first, then the quit prompt (which always returns), then a
     * star/pound chain for play, and finally a per-state switch. The chain may change state, so
     * the switch sees the new state; pound in play moves to the menu, where pound is not a select
     * key and the menu case just breaks.
     */
    public void keyPressed(int key) {
        int action = getGameAction(key);

        try {
            if (state == STATE_LANG_MENU) {

                if (action == Canvas.DOWN) {
                    System.out.println("count:::" + langSelect);
                    // DOWN wraps from the last language to the first: with 3 languages, selection
                    // 2 is greater than 1 and goes back to 0. UP wraps from 0 to langCount - 1.
                    if (langSelect > langCount - 2) {
                        langSelect = 0;
                    } else {
                        langSelect++;
                    }
                }
                if (action == Canvas.UP) {
                    langSelect--;
                    if (langSelect < 0) {
                        langSelect = langCount - 1;
                    }
                }
                if (action == Canvas.FIRE) {
                    this.loadStrings(langPaths[langIndexes[langSelect]]);
                    state = STATE_SPLASH;
                }
                repaint();
            }
            if (confirmQuit) {
                // Star resumes the suspended game; pound leaves through quitGame. Any other
                // key only repaints.
                if (state == STATE_PLAY && key == KEY_STAR && suspended) {
                    startTimer();
                    
                    drawStep=0;
                    suspended = false;
                    paused = false;
                    confirmQuit = false;
                    
                }else if( key == KEY_POUND){
            		 quitGame();
            	 }
                repaint();
                return;
            }

            // Only the first matching branch applies: star pauses, star while continueOffered sets
            // gameOver, pound while continueOffered continues, star while paused resumes, and pound
            // otherwise returns to the menu.
            if (!suspended && !paused && state == STATE_PLAY && key == KEY_STAR && !gameOver && !continueOffered) {
                paused = true;
                suspended = true;
                stopBackgroundMusic();
                stopTimer();
                repaint();
            } else if (!suspended && !paused && state==STATE_PLAY && !gameOver && continueOffered &&  key == KEY_STAR ) {
            	continueOffered = false;
                gameOver = true;
       
                repaint();
            }

            else if (key == KEY_POUND && state == STATE_PLAY && continueOffered ) {
            	continueUsed = 1;
                continueOffered = false;
                gameOver = false;
                drawStep =0;
                continueBlink=true;
                this.energy = this.energy - 10;
                repaint();
            } else if (paused && key == KEY_STAR && state == STATE_PLAY) {
                startTimer();
                paused = false;
                 suspended=false;
                drawStep=0;
                repaint();

            } else if (key == KEY_POUND && state == STATE_PLAY) {
                System.out.println("pound pressed start");
                try {
                    if (state == STATE_PLAY) {
                        stopBackgroundMusic();
                        stopEffectMusic();
                        gameOver = false;
                        paused = false;
                        stopTimer();
                        System.out.println("state ==state_play pound pressed");
                    }
                    // Unlike the touch path, this menu return sets drawStep to 1 rather than 0.
                    drawStep=1;
                    state = STATE_MENU;
                    repaint();
                } catch (Exception ex) {
                	
                }
            }
           
            switch (state) {

                case STATE_PLAY:
                    if (!suspended) {
                        // Game keys reach the subclass only while not suspended.
                        onKeyPressed(key);

                    }

                    if (gameOver && hitPaints==5) {
                        // At hitPaints 5 after a game over, the handler waits 500 ms before
                        // checking whether 5 or FIRE was pressed to restart.
                        sleepMs(500);
                        if (key == KEY_NUM5 || action == Canvas.FIRE) {
                            suspended = false;
                            stopBackgroundMusic();
                            stopEffectMusic(); 
                            resetGame();
                            gameOver = false;
                        }
                    }
                    repaint();
                    break;

                case STATE_HELP:
                    if (action == Canvas.FIRE || key == KEY_NUM5 || key == KEY_POUND) {
                        scrollOffset = 0;
                        state = STATE_MENU;
                        drawStep=0;
                        repaint();
                    }

                    if (action == Canvas.UP) {

                        // linesPerPage * scrollOffset is positive only when scrollOffset is above
                        // 0, assuming at least one line per page, so UP stops at the top.
                        if (linesPerPage * scrollOffset > 0) {
                            scrollOffset--;
                        }

                    } else if (action == Canvas.DOWN) {
                        if (scrollOffset < lineCount - linesPerPage) {
                            scrollOffset++;
                        }

                    }
                    repaint();
                    break;
                case STATE_SETTINGS:
                    if (action == Canvas.FIRE || key == KEY_POUND) {
                        state = STATE_MENU;
                        drawStep=0;

                        repaint();
                    }
                    if (action == Canvas.LEFT) {
                        if (volume > 0) {
                            volume--;
                            if (bgmPlayer != null) {
                                bgmVolume.setLevel(volume * 20);
                            }
                            if (effectPlayer != null) {
                                effectVolume.setLevel(volume * 20);
                            }
                        }
                        if (volume == 0) {
                            soundEnabled = false;
                        }
                        state = STATE_SETTINGS;
                        drawStep=0;
                        repaint();
                        return;

                    } else if (action == Canvas.RIGHT) {
                        if (volume < 5) {
                            soundEnabled = true;
                            volume++;
                            if (bgmPlayer != null) {
                                bgmVolume.setLevel(volume * 20);
                            }
                            if (effectPlayer != null) {
                                effectVolume.setLevel(volume * 20);
                            }
                        }

                        state = STATE_SETTINGS;
                        repaint();
                        return;
                    }
                    break;

                case STATE_ABOUT:
                    if (action == Canvas.FIRE || key == KEY_NUM5 || key == KEY_POUND) {
                        scrollOffset = 0;
                        state = STATE_MENU;
                        drawStep=0;
                        repaint();
                    }
                    if (action == Canvas.UP) {

                        if (linesPerPage * scrollOffset > 0) {
                            scrollOffset--;
                        }

                    } else if (action == Canvas.DOWN) {
                        if (scrollOffset < lineCount - linesPerPage) {
                            scrollOffset++;
                        }

                    }
                    repaint();
                    break;
                case STATE_MENU:

                    if (action == Canvas.DOWN || key == KEY_NUM8) {

                        // DOWN wraps from the last row to row 1, e.g. with 5 rows selection 5
                        // becomes 1; UP wraps from 1 to menuCount.
                        if (menuSelection > menuCount - 1) {
                            menuSelection = 1;
                        } else {
                            menuSelection++;
                        }
                        repaint();
                        
                    }
                    if (action == Canvas.UP || key == KEY_NUM2) {
                        menuSelection--;
                        if (menuSelection <= 0) {
                            menuSelection = menuCount;
                        }
                        repaint();                        
                    }

                    if (action != Canvas.FIRE && key != KEY_NUM5) {
                        break;
                    }

                    // Only FIRE or 5 get here; the selected row number becomes the state, and
                    // entering play also starts the timer and resets the game, and the drawStep of
                    // 0 lets the next paint start the background music.
                    state = menuSelection;

                    if (state == STATE_PLAY) {
                        suspended = false;
                        stopEffectMusic();
                        drawStep=0;
                        startTimer();
                        resetGame();

                    }
                    repaint();
                    return;
                case STATE_EXIT:

                    break;

                case STATE_END:
                    if (action == Canvas.FIRE || key == KEY_NUM5 || key == KEY_POUND) {

                        state = STATE_MENU;
                        drawStep=0;
                        repaint();
                    }

                    break;

                case STATE_LEVEL:
                    if (key == KEY_POUND) {

                        state = STATE_MENU;
                        drawStep=0;
                    }

                    if (action == Canvas.RIGHT || key == KEY_NUM6) {
                        // Level choice cycles through 1 to 12 in both directions, e.g. RIGHT on 12
                        // gives 1 and LEFT on 1 gives 12.
                        if (levelSelect < 12) {
                            levelSelect++;
                        } else {
                            levelSelect = 1;
                        }
                    } else if (action == Canvas.LEFT || key == KEY_NUM4) {
                        if (levelSelect > 1) {
                            levelSelect--;
                        } else {
                            levelSelect = 12;
                        }
                    }

                    if (action == Canvas.FIRE || key == KEY_NUM5) {

                        // Levels above maxLevel are refused; maxLevel starts at 1 and is raised to
                        // startLevel on exit.
                        if (levelSelect <= maxLevel) {
                            startLevel = levelSelect;
                            if (suspended) {
                                suspended = false;
                            }

                            startTimer();
                            resetGame();
                            System.out.println("inside init method");
                            drawStep=0;
                            state = STATE_PLAY;
                        }
                    }
                    repaint();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
           

           e.printStackTrace();
        }
    }
    
    abstract void onKeyPressed(int key);
    
    private int menuCount = 0;
    private int maxLevel = 1;
    private int levelSelect;
    
    /**
     * Blocks the calling thread for the given milliseconds; an interruption only prints a stack
     * trace and returns early.
     */
    private static void sleepMs(int ms) {
    	try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    	
    }
    
    /**
     * Main loop on the background thread: splash for 2 seconds, second splash for 2 seconds, then
     * the menu. Menu and level screens are repainted each pass, and in play one update and draw
     * runs whenever pendingFrames is positive. The loop ends only when running is cleared.
     */
    public void run() {
   
      	   Graphics g = getGraphics();
     	
         // Repeats the constructor's language choice, so a one-language build starts on the splash
         // screen.
         if(langCount == 1){
        	 state = STATE_SPLASH;
       	}else{
       	    state =  STATE_LANG_MENU;
       	}
         
         while (running) {
            
             if (!suspended) {
            	 if (state == STATE_SPLASH) {
                      sleepMs(2000);
                       state = STATE_SPLASH2;
                       repaint();
                       continue;
                   }
                 if (state == STATE_SPLASH2) {
                      sleepMs(2000);
                       state = STATE_MENU;
                       repaint();
                       continue;
                    }
            	 // The continue skips the frame step, so only repaint requests are issued on the
            	 // menu and level screens.
            	 if (state == STATE_MENU) {
                       repaint();
                       continue;
                    }
                 if (state ==  STATE_LEVEL) {
                       repaint();
                       continue;
                 }
                 // The frame is drawn directly to the offscreen graphics and pushed with
                 // flushGraphics, outside paint().
                 if (state == STATE_PLAY && !suspended && pendingFrames > 0) {
                   	update();
                    pendingFrames=0;
                    drawGame(g);
                    flushGraphics();
                 }
               }
           
         }
         
    }
    abstract void onKeyRepeated(int key);
    /**
     * Forwards key releases to the subclass only in unsuspended play.
     */
    protected void keyReleased(int key) {


        if (state == STATE_PLAY) {
            if (!suspended) {
                onKeyReleased(key);
            }

        }
    }

    abstract void onKeyReleased(int key);
	
	/**
	 * Forwards auto-repeat key events to the subclass only in unsuspended play.
	 */
	protected void keyRepeated(int keyCode) {
       

        if(state == STATE_PLAY){

            if(!suspended ){
            	onKeyRepeated(keyCode);
           
            }

        }
    }
	    
    public int screenWidth;
    public int screenHeight;
    private Image volOffImage;
    private Image volOnImage;
    
    /**
     * Bold medium system font for menus, titles and the score box; smallFont is used for the
     * wrapped help and about text.
     */
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    private Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    
}
