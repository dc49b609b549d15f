package galvario.whatthefish.model;

/**
 * Position of a star or an enemy fish in the play field, in whole pixels.
 */
public class Position {

    /**
     * A new item starts above and left of the screen, a little more than its size away, so that
     * nothing is hit on the first tick and it enters from the right edge once changePos moves it.
     */
    private static final int START = -100;

    private int x = START;
    private int y = START;

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }
}
