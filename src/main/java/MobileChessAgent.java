//==========================================================
//== Class declaration (computer player class)
//== Searches a copy of the board in its own thread, so the
//== board on screen stays as it is, and hands the best move
//== to the canvas.
//==========================================================
class MobileChessAgent implements Runnable {
    //== The move chosen, as ListOfMoves gives it
    public int BestMove;
    
    private final MobileChessCanvas Canvas;
    private final MobileChessBoard Board;
    private final int Depth;
    
    //== Material values indexed by piece code / 2
    private static final int[] VALUE = { 0, 100, 0, 500, 300, 300, 900, 0 };
    private static final int MATE = 100000;
    
//======================
//== Constructor
//======================
    public MobileChessAgent(MobileChessBoard _board, MobileChessCanvas _canvas) {
        Canvas = _canvas;
        // The search plays and takes back moves on these copies, so the board on screen never
        // changes while it thinks. Moves is copied so that the side to move and the history match.
        Board = new MobileChessBoard();
        Board.A = Copy(_board.A);
        Board.Moves = _board.Moves;
        Board.OldMove = Copy(_board.OldMove);
        Board.UndoInf = Copy(_board.UndoInf);
        //== Plies searched for each level
        if (_canvas.LevelMode == MobileChessCanvas.MODE_EASY) Depth = 1;
        else if (_canvas.LevelMode == MobileChessCanvas.MODE_NORMAL) Depth = 2;
        else Depth = 3;
        // The search runs in the background, and the constructor returns at once.
        new Thread(this).start();
    }
    
//================================
//== Thread run method: think, then move once the canvas is free
//================================
    public void run() {
        Search(Depth, -2 * MATE, 2 * MATE);
        // The animation timer takes the same lock, so this hand-off never meets a running step.
        synchronized (Canvas) {
            Canvas.TurnAgent();
        }
    }
    
//================================
//== Alpha-beta search on material, for the side to move
//================================
    private int Search(int depth, int alpha, int beta) {
        int[] list = Board.ListOfMoves();
        for (int i = 1; i <= list[0] && alpha < beta; i++) {
            int value;
            Board.VisualDoMove(list[i]);
            // Status 0 means the side now to move is mated. Adding depth scores sooner mates
            // higher: at Depth 3 a mate on the first ply gives 100003, and one on the third ply
            // gives 100001.
            if (Board.Status == 0) value = MATE + depth;
            else if (Board.Status == 2) value = 0;
            else if (depth == 1) value = -Evaluate();
            else value = -Search(depth - 1, -beta, -alpha);
            Board.UndoMove();
            if (value > alpha) {
                alpha = value;
                // Only the root records its move, and the strict > keeps the first of several
                // equal moves.
                if (depth == Depth) BestMove = list[i];
            }
        }
        return alpha;
    }
    
//================================
//== Material of the side to move less the other side's
//================================
    private int Evaluate() {
        int value = 0;
        for (int i = 26; i < 118; i++) {
            // Squares 26-117 run from a1 to h8, and border and empty squares have side -1. A black
            // queen, 13, counts VALUE[6] = 900.
            if (Board.GetSide(i) == Board.GetSide()) value += VALUE[Board.A[i] >> 1];
            else if (Board.GetSide(i) >= 0) value -= VALUE[Board.A[i] >> 1];
        }
        return value;
    }
    
    private static int[] Copy(int[] a) {
        int[] b = new int[a.length];
        System.arraycopy(a, 0, b, 0, a.length);
        return b;
    }
}
