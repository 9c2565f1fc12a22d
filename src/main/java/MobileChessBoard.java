//==========================================================
//== Class declaration (board class)
//== The chess position and its rules. The board is a 12x12
//== array with the playable squares at columns and rows 2-9,
//== row 2 being white's back rank and column 2 the a-file.
//==========================================================
class MobileChessBoard {
    //== The position: piece value plus side (0 = white, 1 = black), or EMPTY / BORDER.
    public int[] A;
    
    //== The plies played, the moves played and the piece each one captured.
    //== Castling rights and the en passant square follow from this history.
    public int Moves;
    public int[] OldMove;
    public int[] UndoInf;
    
    //== Status of the side to move: 1 check, 0 checkmate, 2 draw, -1 none.
    public int Status;
    
    //== Piece values
    private static final int PAWN = 2;
    private static final int ROOK = 6;
    private static final int KNIGHT = 8;
    private static final int BISHOP = 10;
    private static final int QUEEN = 12;
    private static final int KING = 14;
    private static final int EMPTY = -1;
    private static final int BORDER = -2;
    
    //== Move kinds, kept in a move above its two squares
    private static final int NORMAL = 0;
    private static final int ENPASSANT = 1;
    private static final int CASTLE = 2;
    private static final int PROMOTION = 3;
    
    private static final int[] BACKRANK = { ROOK, KNIGHT, BISHOP, QUEEN, KING, BISHOP, KNIGHT, ROOK };
    /**
     * These are steps at 12 squares per row: 10 and 14 are one row and two columns, 23 and 25 are
     * two rows and one column.
     */
    private static final int[] KNIGHTSTEPS = { 10, 14, 23, 25, -10, -14, -23, -25 };
    //== The first four are the rook's directions, the last four the bishop's.
    private static final int[] KINGSTEPS = { 1, -1, 12, -12, 11, 13, -11, -13 };
    
//======================
//== Constructor
//======================
    public MobileChessBoard() {
        Setup();
    }
    
//================================
//== Set up the starting position, white to move
//================================
    public void Setup() {
        // There are two rows and columns of BORDER on each side, so a knight step of up to 25 from
        // any playable square still lands inside the array, on BORDER.
        A = new int[144];
        for (int i = 0; i < 144; i++) {
            int col = i % 12;
            int row = i / 12;
            if (col < 2 || col > 9 || row < 2 || row > 9) A[i] = BORDER;
            else if (row == 2) A[i] = BACKRANK[col - 2];
            else if (row == 3) A[i] = PAWN;
            else if (row == 8) A[i] = PAWN + 1;
            else if (row == 9) A[i] = BACKRANK[col - 2] + 1;
            else A[i] = EMPTY;
        }
        Moves = 0;
        OldMove = new int[64];
        UndoInf = new int[64];
        Status = -1;
    }
    
//================================
//== Piece value and side on a square; the side to move
//================================
    public int GetPiece(int pos) {
        // The & 14 drops the side bit, so a black rook 7 gives 6. EMPTY and BORDER give 0, which
        // matches no piece.
        return A[pos] < 0 ? 0 : A[pos] & 14;
    }
    
    public int GetSide(int pos) {
        return A[pos] < 0 ? -1 : A[pos] & 1;
    }
    
    public int GetSide() {
        return Moves & 1;
    }
    
    /**
     * A move is from + 256 * to + 65536 * kind, so e2-e4 is 42 + 256 * 66 = 16938.
     */
    public static int MoveFrom(int move) {
        return move & 255;
    }
    
    public static int MoveTo(int move) {
        return (move >> 8) & 255;
    }
    
//================================
//== The to-square of the last move, or -1
//================================
    public int GetPrevCursorPos() {
        if (Moves == 0) return -1;
        return MoveTo(OldMove[Moves - 1]);
    }
    
//===========================================================
//== ListOfMoves()
//== Purpose: The legal moves of the side to move, the count in [0]
//===========================================================
    public int[] ListOfMoves() {
        // 256 entries are more than any chess position has legal moves; list[0] is the count.
        int[] list = new int[256];
        int side = GetSide();
        int dir = side == 0 ? 12 : -12;
        int passed = EnPassant();
        for (int from = 26; from < 118; from++) {
            if (GetSide(from) != side) continue;
            switch (GetPiece(from)) {
                case PAWN: {
                    int kind = (from + dir) / 12 == (side == 0 ? 9 : 2) ? PROMOTION : NORMAL;
                    if (A[from + dir] == EMPTY) {
                        Add(list, from, from + dir, kind);
                        // The double step is allowed only from the starting row with both squares
                        // empty, and it can never promote.
                        if (from / 12 == (side == 0 ? 3 : 8) && A[from + 2 * dir] == EMPTY)
                            Add(list, from, from + 2 * dir, NORMAL);
                    }
                    // The en passant square is always empty, so only the else branch can add it;
                    // passed is -1 when there is none.
                    for (int to = from + dir - 1; to <= from + dir + 1; to += 2) {
                        if (GetSide(to) == 1 - side) Add(list, from, to, kind);
                        else if (to == passed) Add(list, from, to, ENPASSANT);
                    }
                    break;
                }
                case KNIGHT: { Steps(list, from, KNIGHTSTEPS, 0, 8, false); break; }
                case BISHOP: { Steps(list, from, KINGSTEPS, 4, 8, true); break; }
                case ROOK: { Steps(list, from, KINGSTEPS, 0, 4, true); break; }
                case QUEEN: { Steps(list, from, KINGSTEPS, 0, 8, true); break; }
                case KING: {
                    Steps(list, from, KINGSTEPS, 0, 8, false);
                    //== Castling: king and rook unmoved, the squares between empty,
                    //== the king not in check nor passing an attacked square.
                    if (from != (side == 0 ? 30 : 114) || Attacked(from, 1 - side)) break;
                    if (CanCastle(from, from + 3) && A[from + 1] == EMPTY && A[from + 2] == EMPTY &&
                            !Attacked(from + 1, 1 - side))
                        Add(list, from, from + 2, CASTLE);
                    if (CanCastle(from, from - 4) && A[from - 1] == EMPTY && A[from - 2] == EMPTY &&
                            A[from - 3] == EMPTY && !Attacked(from - 1, 1 - side))
                        Add(list, from, from - 2, CASTLE);
                    break;
                }
            }
        }
        return list;
    }
    
//================================
//== Moves of a knight, king or slider in the given directions
//================================
    private void Steps(int[] list, int from, int[] steps, int first, int last, boolean slide) {
        for (int i = first; i < last; i++) {
            int to = from;
            do {
                to += steps[i];
                // The walk stops before the border or an own piece. A capture is added and then
                // ends the slide, because its square is not EMPTY.
                if (A[to] == BORDER || GetSide(to) == GetSide(from)) break;
                Add(list, from, to, NORMAL);
            } while (slide && A[to] == EMPTY);
        }
    }
    
//================================
//== Add a move to the list if it leaves its own king safe
//================================
    private void Add(int[] list, int from, int to, int kind) {
        int move = from + 256 * to + 65536 * kind;
        // The side is read before DoMove, which flips the side to move.
        int side = GetSide();
        DoMove(move);
        if (!InCheck(side)) list[++list[0]] = move;
        UndoMove();
    }
    
//================================
//== Whether the king of a side is attacked
//================================
    private boolean InCheck(int side) {
        // Each side's king must be on the board, because this scan has no other stop.
        int king = 26;
        while (A[king] != KING + side) king++;
        return Attacked(king, 1 - side);
    }
    
//================================
//== Whether the side 'by' attacks a square
//================================
    private boolean Attacked(int pos, int by) {
        int dir = by == 0 ? -12 : 12;
        // A white pawn attacks e4 from d3 or f3, one row lower, hence dir -12 for white.
        if (A[pos + dir - 1] == PAWN + by || A[pos + dir + 1] == PAWN + by) return true;
        for (int i = 0; i < 8; i++) {
            if (A[pos + KNIGHTSTEPS[i]] == KNIGHT + by || A[pos + KINGSTEPS[i]] == KING + by) return true;
            int to = pos + KINGSTEPS[i];
            while (A[to] == EMPTY) to += KINGSTEPS[i];
            // Directions 0-3 are rook lines and 4-7 bishop lines; the queen counts on both.
            if (A[to] == QUEEN + by || A[to] == (i < 4 ? ROOK : BISHOP) + by) return true;
        }
        return false;
    }
    
//================================
//== King and rook of the side to move on their squares, and neither moved
//================================
    private boolean CanCastle(int king, int rook) {
        // The rights come from the history: any move from or to the king's or the rook's square
        // ends them, including a capture of the rook.
        if (A[king] != KING + GetSide() || A[rook] != ROOK + GetSide()) return false;
        for (int i = 0; i < Moves; i++) {
            int from = MoveFrom(OldMove[i]);
            int to = MoveTo(OldMove[i]);
            if (from == king || to == king || from == rook || to == rook) return false;
        }
        return true;
    }
    
//================================
//== The square a pawn passed with its double step in the last move, or -1
//================================
    private int EnPassant() {
        if (Moves == 0) return -1;
        int from = MoveFrom(OldMove[Moves - 1]);
        int to = MoveTo(OldMove[Moves - 1]);
        // Only a pawn that moved two rows (24 squares) in the last ply counts. For d7-d5, the
        // passed square (from + to) / 2 is d6.
        if (GetPiece(to) != PAWN || (to - from != 24 && from - to != 24)) return -1;
        return (from + to) / 2;
    }
    
//===========================================================
//== DoMove() / UndoMove()
//== Purpose: Play a move and take back the last one, for the search
//===========================================================
    private void DoMove(int move) {
        int from = MoveFrom(move);
        int to = MoveTo(move);
        int kind = move >> 16;
        if (Moves == OldMove.length) {
            int[] old = new int[Moves * 2];
            int[] inf = new int[Moves * 2];
            System.arraycopy(OldMove, 0, old, 0, Moves);
            System.arraycopy(UndoInf, 0, inf, 0, Moves);
            OldMove = old;
            UndoInf = inf;
        }
        OldMove[Moves] = move;
        // This is the captured piece, or EMPTY, so that UndoMove can restore the target square.
        UndoInf[Moves] = A[to];
        Moves++;
        // Promotion is always to a queen of the pawn's side.
        A[to] = kind == PROMOTION ? QUEEN + (A[from] & 1) : A[from];
        A[from] = EMPTY;
        // The pawn taken stands on the from row and the to column.
        if (kind == ENPASSANT) A[from - from % 12 + to % 12] = EMPTY;
        if (kind == CASTLE) {
            // The rook on the h-file (from + 3) or the a-file (from - 4) lands on the square the
            // king passed: e1-g1 puts the h1 rook on f1.
            int rook = to > from ? from + 3 : from - 4;
            A[(from + to) / 2] = A[rook];
            A[rook] = EMPTY;
        }
    }
    
    public void UndoMove() {
        // UndoMove reverses only the latest DoMove, so calls must pair last in, first out.
        Moves--;
        int from = MoveFrom(OldMove[Moves]);
        int to = MoveTo(OldMove[Moves]);
        int kind = OldMove[Moves] >> 16;
        A[from] = kind == PROMOTION ? PAWN + (A[to] & 1) : A[to];
        A[to] = UndoInf[Moves];
        // The pawn taken en passant belongs to the other side: a white pawn back on from restores
        // a black pawn, 3.
        if (kind == ENPASSANT) A[from - from % 12 + to % 12] = PAWN + 1 - (A[from] & 1);
        if (kind == CASTLE) {
            int rook = to > from ? from + 3 : from - 4;
            A[rook] = A[(from + to) / 2];
            A[(from + to) / 2] = EMPTY;
        }
    }
    
//===========================================================
//== VisualDoMove()
//== Purpose: Play a move and set the status of the side now to move
//===========================================================
    public void VisualDoMove(int move) {
        DoMove(move);
        SetStatus();
    }
    
//===========================================================
//== VisualUndoMove()
//== Purpose: Take back the last two plies; -2 if there are fewer
//===========================================================
    public int VisualUndoMove() {
        // Taking back two plies brings back the same side to move. -2 means nothing was undone,
        // unlike the -1 that GetPrevCursorPos gives when no ply is left.
        if (Moves < 2) return -2;
        UndoMove();
        UndoMove();
        SetStatus();
        return GetPrevCursorPos();
    }
    
    private void SetStatus() {
        boolean check = InCheck(GetSide());
        // Stalemate is the only way to a draw here.
        if (ListOfMoves()[0] == 0)
            Status = check ? 0 : 2;
        else
            Status = check ? 1 : -1;
    }
}
