import java.util.Timer;
import java.util.TimerTask;

//==========================================================
//== Class declaration (animation class)
//== Slides a piece's sprite from one square to another on
//== its own timer, then lets the canvas complete the move.
//==========================================================
class MobileChessAnimation extends TimerTask {
    //== The sprite's current top-left position and its piece code
    public int X1;
    public int Y1;
    public int Piece;
    
    private final MobileChessCanvas Canvas;
    private final Timer AnimationTimer;
    private final int StartX;
    private final int StartY;
    private final int EndX;
    private final int EndY;
    private int Step;
    
    /**
     * Eight steps of 40 ms make a slide last 320 ms.
     */
    private static final int STEPS = 8;
    private static final int STEPTIME = 40;
    
//======================
//== Constructor
//======================
    MobileChessAnimation(MobileChessCanvas _canvas, int _x1, int _y1, int _x2, int _y2, int _piece) {
        Canvas = _canvas;
        StartX = X1 = _x1;
        StartY = Y1 = _y1;
        EndX = _x2;
        EndY = _y2;
        Piece = _piece;
        //== The first step comes after the caller has set up the animation.
        AnimationTimer = new Timer();
        AnimationTimer.schedule(this, STEPTIME, STEPTIME);
    }
    
//================================
//== Timer run method: one step of the slide
//================================
    public void run() {
        // This is the same lock as the agent's hand-off, so a step and a move never interleave.
        synchronized (Canvas) {
            Step++;
            // From 10 to 50, step 3 gives 10 + 40 * 3 / 8 = 25. Multiplying before dividing lands
            // step 8 exactly on the end.
            X1 = StartX + (EndX - StartX) * Step / STEPS;
            Y1 = StartY + (EndY - StartY) * Step / STEPS;
            if (Step < STEPS) {
                Canvas.DrawScreen();
                Canvas.repaint();
            }
            else {
                // The last step is not drawn here: the timer stops first, then the canvas
                // completes the move.
                AnimationTimer.cancel();
                Canvas.EndPieceAnimation();
            }
        }
    }
}
