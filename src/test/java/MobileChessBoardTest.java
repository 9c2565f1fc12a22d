/*
 * Checks the board's move generation, check status, castling, en passant, promotion and take-back
 * without any display. The helpers turn algebraic squares into 12x12 indices and build positions
 * on an otherwise empty board. Moves are played only if ListOfMoves offers them, so each played
 * move is first checked for legality, and VisualDoMove then sets Status for the assertions.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

//==========================================================
//== The chess rules of MobileChessBoard
//==========================================================
public class MobileChessBoardTest {
    //== Board index of a square such as "e2"
    static int Sq(String square) {
        // Files a-h map to columns 2-9 and ranks 1-8 to rows 2-9; e2 gives 4 + 2 + 12 * 3 = 42,
        // and e1 gives 30, the king square ListOfMoves needs for castling.
        return square.charAt(0) - 'a' + 2 + 12 * (square.charAt(1) - '1' + 2);
    }
    
    //== An empty board with the given square, piece code pairs
    static int[] Position(int... pieces) {
        int[] a = new MobileChessBoard().A;
        for (int i = 0; i < 144; i++)
            if (a[i] >= 0) a[i] = -1;
        for (int i = 0; i < pieces.length; i += 2)
            a[pieces[i]] = pieces[i + 1];
        return a;
    }
    
    static MobileChessBoard Board(int... pieces) {
        // A fresh board has Moves 0, so white moves first and there is no castling history.
        MobileChessBoard board = new MobileChessBoard();
        board.A = Position(pieces);
        return board;
    }
    
    //== The legal move between two squares, or 0
    static int Find(MobileChessBoard board, String from, String to) {
        int[] list = board.ListOfMoves();
        for (int i = 1; i <= list[0]; i++)
            if (MobileChessBoard.MoveFrom(list[i]) == Sq(from) && MobileChessBoard.MoveTo(list[i]) == Sq(to))
                return list[i];
        // 0 cannot be a real move, since every from-square is at least 26.
        return 0;
    }
    
    static void Play(MobileChessBoard board, String... moves) {
        for (int i = 0; i < moves.length; i += 2) {
            int move = Find(board, moves[i], moves[i + 1]);
            assertTrue(moves[i] + moves[i + 1], move != 0);
            board.VisualDoMove(move);
        }
    }
    
    @Test
    public void OpeningHasTwentyMovesForWhite() {
        MobileChessBoard board = new MobileChessBoard();
        assertEquals(0, board.GetSide());
        // Sixteen pawn moves and four knight moves.
        assertEquals(20, board.ListOfMoves()[0]);
    }
    
    @Test
    public void CheckCheckmateAndStalemate() {
        // Ra8 checks the h8 king, which can still escape to h7; with a black pawn on h7 as well it
        // is mate, and below the queen on c7 leaves the a8 king neither a move nor a check.
        MobileChessBoard board = Board(Sq("e1"), 14, Sq("a1"), 6, Sq("h8"), 15, Sq("g7"), 3);
        Play(board, "a1", "a8");
        assertEquals(1, board.Status);
        board = Board(Sq("e1"), 14, Sq("a1"), 6, Sq("h8"), 15, Sq("g7"), 3, Sq("h7"), 3);
        Play(board, "a1", "a8");
        assertEquals(0, board.Status);
        assertEquals(0, board.ListOfMoves()[0]);
        board = Board(Sq("b6"), 14, Sq("c2"), 12, Sq("a8"), 15);
        Play(board, "c2", "c7");
        assertEquals(2, board.Status);
    }
    
    @Test
    public void MovesLeavingTheKingInCheckAreLeftOut() {
        //== The bishop is pinned by one rook, the king may not step into the other's file
        MobileChessBoard board = Board(Sq("e1"), 14, Sq("e2"), 10, Sq("e8"), 7, Sq("f8"), 7, Sq("h8"), 15);
        assertEquals(0, Find(board, "e2", "d3"));
        assertEquals(0, Find(board, "e1", "f1"));
        assertTrue(Find(board, "e1", "d1") != 0);
    }
    
    @Test
    public void CastlingMovesTheRookAndIsRefusedThroughCheck() {
        MobileChessBoard board = Board(Sq("e1"), 14, Sq("h1"), 6, Sq("e8"), 15);
        Play(board, "e1", "g1");
        assertEquals(6, board.A[Sq("f1")]);
        assertEquals(-1, board.A[Sq("h1")]);
        board = Board(Sq("e1"), 14, Sq("h1"), 6, Sq("e8"), 15, Sq("f8"), 7);
        // The black rook on f8 attacks f1, the square the king passes.
        assertEquals(0, Find(board, "e1", "g1"));
        //== A king that has moved may not castle
        board = Board(Sq("e1"), 14, Sq("h1"), 6, Sq("e8"), 15);
        Play(board, "e1", "f1", "e8", "d8", "f1", "e1", "d8", "e8");
        assertEquals(0, Find(board, "e1", "g1"));
    }
    
    @Test
    public void EnPassantCapturesThePassedPawnAndUndoRestoresIt() {
        MobileChessBoard board = new MobileChessBoard();
        Play(board, "e2", "e4", "a7", "a6", "e4", "e5", "d7", "d5");
        int[] before = board.A.clone();
        Play(board, "e5", "d6");
        assertEquals(-1, board.A[Sq("d5")]);
        assertEquals(2, board.A[Sq("d6")]);
        Play(board, "a6", "a5");
        // Undoing a5 and the en passant capture leaves d7-d5 as the last move, so d5 is returned.
        assertEquals(Sq("d5"), board.VisualUndoMove());
        assertArrayEquals(before, board.A);
        //== Only right after the double step
        Play(board, "h2", "h3", "h7", "h6");
        assertEquals(0, Find(board, "e5", "d6"));
    }
    
    @Test
    public void PawnReachingTheLastRankBecomesAQueen() {
        MobileChessBoard board = Board(Sq("e1"), 14, Sq("a7"), 2, Sq("h6"), 15);
        Play(board, "a7", "a8");
        assertEquals(12, board.A[Sq("a8")]);
    }
    
    @Test
    public void UndoTakesBackTwoPlies() {
        MobileChessBoard board = new MobileChessBoard();
        int[] start = board.A.clone();
        // With fewer than two plies played, nothing is taken back.
        assertEquals(-2, board.VisualUndoMove());
        Play(board, "e2", "e4");
        assertEquals(-2, board.VisualUndoMove());
        assertEquals(1, board.Moves);
        Play(board, "e7", "e5");
        // With no move left, GetPrevCursorPos gives -1.
        assertEquals(-1, board.VisualUndoMove());
        assertArrayEquals(start, board.A);
        assertEquals(0, board.GetSide());
        Play(board, "e2", "e4", "e7", "e5", "d1", "h5", "b8", "c6", "h5", "f7");
        assertEquals(1, board.Status);
        // Qh5 becomes the last move, and white, now to move, is not in check.
        assertEquals(Sq("h5"), board.VisualUndoMove());
        assertEquals(-1, board.Status);
    }
}
