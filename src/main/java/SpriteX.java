import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The class SpriteX allows the developer to easily use a Sprite and handles the
 * loading of the image files.
 */
public class SpriteX {
    /**
     * Resources are read from the root of the JAR: "a.png" becomes "/a.png".
     */
    private final static String path = "/"; // Where files are located.
    private int row; // number of SubSprites in a row.
    private int col; // number of SubSprites in a col.
    private Sprite sprite; // Sprite.
    private Image image; // Loaded frames image.
    private int sprX, sprY; // Sprite coordinates.
    private int loop = 0; // Loop value for animation.
    private int delay = 0; // number of paints to wait between frames.
    private int delayCount; // paints since last frame change.
    private int frame; // actual frame of animation.
    private int sprW, sprH; // Sprite dimensions.
    private int sprW2, sprH2; // Sprite dimensions devide by 2.

    public SpriteX(String source, int row, int col) {
        // delay stays 0, so the frame advances on every paintAnimation.
        createSprite(source, row, col);
    }

    public SpriteX(String source, int row, int col, int delay) {
        createSprite(source, row, col);
        this.delay = delay;
        frame = delayCount = 0;
    } // -----------------------constructor-----------------------------

    /**
     * Creates a sprite and splits it.
     * 
     * @param source
     *            String with the filename.
     * @param row
     *            the number of subsprites in a row to split.
     * @param col
     *            the number of subsprites in a column to split.
     */
    private void createSprite(String source, int row, int col) {
        // Saves the config values.
        this.row = row;
        this.col = col;
        try {
            image = Image.createImage(path + source);
            // row splits the width and col the height: a 120x40 image with row 4 and col 1 gives
            // 30x40 frames. Remainder pixels are dropped.
            sprW = image.getWidth() / row;
            sprH = image.getHeight() / col;
            sprW2 = sprW >> 1;
            sprH2 = sprH >> 1;
            // MIDP rejects frame sizes that do not divide the image exactly. That, a missing file,
            // or row or col of 0 is caught below and leaves sprite null, so later calls throw
            // NullPointerException.
            sprite = new Sprite(image, sprW, sprH);
            // The Sprite keeps its own reference; this only drops the field.
            image = null; // Unallocate the image.
            System.gc(); // Activates the garbage collector.
        } catch (Exception e) {
            System.out.println("Error loading sprite :" + source);
        }
    } // ------------------------createSprite---------------------------------

    /**
     * Sets the position of sprite to draw.
     * 
     * @param x
     *            [in] coordinate.
     * @param y
     *            [in] coordinate.
     */
    public void setPosition(int x, int y) {
        sprite.setPosition(x, y);
    }

    /**
     * Change the frame to show.
     * 
     * @param frame
     *            [in] number of frame to show.
     */
    public void setFrame(int frame) {
        sprite.setFrame(frame);
    }

    /**
     * Draw the sprite in actual frame.
     * 
     * @param g
     *            [in] object to paint.
     */
    public void paint(Graphics g) {
        sprite.paint(g);
    }

    /**
     * Sets how many times must be played the animation.
     * 
     * @param loop
     *            Number of loops to run the animation. If -1 it runs infinite
     *            times.
     */
    public void setLoop(int loop) {
        this.loop = loop;
    }

    /**
     * Get the actual loop value.
     * 
     * @return the loop value.
     */
    public int getLoop() {
        return loop;
    }

    /**
     * Check if animation is alive.
     * 
     * @return true if is animated, false otherwise
     */
    public boolean isAnimated() {
        return (loop != 0);
    }

    /**
     * Paints the animation in the graphic handler.
     * 
     * @param g
     *            [in] Graphics handle to paint.
     */
    public void paintAnimation(Graphics g) {
        setFrame(frame); // Change to the actual frame.
        paint(g); // Paint it.
        // loop defaults to 0, so nothing advances until setLoop is called. Negative values other
        // than -1 never advance either.
        if ((loop == -1) || (loop > 0)) {
            // Each frame is shown for delay+1 paints: with delay 2, for three.
            if (delayCount < delay)
                delayCount++;
            else {
                frame++; // Then change to the next frame.
                // Only frames 0 to row-1 are cycled. A finished loop leaves frame 0 showing.
                if (frame == row) { // Check if is to go to 0 again.
                    frame = 0; // Then check if there are more loops.
                    if (loop != -1) // If loop is infinite dont decrement it.
                        loop--; // Down the loop value.
                }
                delayCount = 0; // Reset the delay count.
            }
        }
    } // --------------------paintAnimation-----------------------------------------

    public int getWidth() {
        return sprW;
    }

    public int getHeight() {
        return sprH;
    }
} // ---------------END SPRITE----------------------------------------------------
