import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

//==========================================================
//== The game, run in MicroEmulator's headless launcher
//== and driven with keys as the phone does
//==========================================================
public class MobileChessTest {
    /**
     * The key that selects on every screen; MENU and PLAY are the GameMode values the tests expect
     * for the menu and the board.
     */
    private static final int FIRE = Canvas.KEY_NUM5;
    private static final int MENU = 1;
    private static final int PLAY = 4;
    private MobileChessCanvas Game;
    
    //== Start MobileChess; the canvas once the display has switched
    private void Start() throws Exception {
        // Starts the MIDlet by class name; the canvas becomes current only after startApp, hence
        // the wait.
        Headless.main(new String[] { "--usesystemclassloader", "MobileChess" });
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        WaitUntil(() -> Display.getDisplay(midlet).getCurrent() instanceof MobileChessCanvas);
        Game = (MobileChessCanvas) Display.getDisplay(midlet).getCurrent();
    }
    
    private void StartMenu() throws Exception {
        Start();
        WaitUntil(() -> Get("GameMode") == MENU);
    }
    
    //== Start, then the given items of the mode and level screens
    private void StartGame(int... keys) throws Exception {
        StartMenu();
        Keys(FIRE);
        Keys(keys);
        assertEquals(PLAY, Get("GameMode"));
    }
    
    private static void WaitUntil(BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times at 50 ms, about 10 seconds, then asserts the condition once more,
        // so a timeout fails the test.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++)
            Thread.sleep(50);
        assertTrue(done.getAsBoolean());
    }
    
    private Object Field(String name) {
        try {
            Field field = MobileChessCanvas.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(Game);
        }
        catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
    
    private int Get(String name) {
        Object value = Field(name);
        // Booleans become 1 or 0 and other numbers ints, so every field can be compared as an int.
        return value instanceof Boolean ? ((Boolean) value ? 1 : 0) : ((Number) value).intValue();
    }
    
    private MobileChessBoard Board() {
        return (MobileChessBoard) Field("McBoard");
    }
    
    private void Keys(int... keys) {
        for (int i = 0; i < keys.length; i++)
            Game.keyPressed(keys[i]);
    }
    
    //== What the device stand-ins print while the keys are pressed
    private String Output(int... keys) {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Redirected only while the keys run; finally restores the real stream even if a key
        // handler throws.
        System.setOut(new PrintStream(buf, true));
        try {
            Keys(keys);
        }
        finally {
            System.setOut(out);
        }
        return buf.toString().trim();
    }
    
    private void CursorTo(String square) {
        int to = MobileChessBoardTest.Sq(square);
        // Fourteen presses cover seven rows and seven columns. Rows are fixed first with 2 and 8,
        // then columns with 6 and 4, and the final assert fails if a key did not move the cursor
        // one square. Example: from e2 (42) to e4 (66) the rows differ and 66 > 42, so 2 is
        // pressed twice.
        for (int i = 0; i < 14 && Get("CursorPos") != to; i++) {
            int pos = Get("CursorPos");
            if (to / 12 != pos / 12)
                Keys(to > pos ? Canvas.KEY_NUM2 : Canvas.KEY_NUM8);
            else
                Keys(to > pos ? Canvas.KEY_NUM6 : Canvas.KEY_NUM4);
        }
        assertEquals(to, Get("CursorPos"));
    }
    
    //== Grab, drop and wait for the piece to land
    private void Move(String from, String to) throws Exception {
        CursorTo(from);
        Keys(FIRE);
        CursorTo(to);
        Keys(FIRE);
        // The next Move starts only once the piece has landed.
        WaitUntil(() -> Get("AnimationMode") == MobileChessCanvas.MODE_ANIOFF);
    }
    
    //== The player's move, then the computer's reply with white to move again
    private void MoveAgainstComputer(String from, String to) throws Exception {
        int moves = Board().Moves;
        Move(from, to);
        // Two more plies, the player's and the computer's, with the computer's animation also
        // finished.
        WaitUntil(() -> Board().Moves == moves + 2 && Get("AnimationMode") == MobileChessCanvas.MODE_ANIOFF);
        assertEquals(0, Board().GetSide());
    }
    
    @Test
    public void StartShowsTheTitleThenTheMenu() throws Exception {
        Start();
        assertEquals(0, Get("GameMode"));
        Keys(FIRE);
        // The title ignores the key and gives way to the menu with no key pressed.
        assertEquals(0, Get("GameMode"));
        WaitUntil(() -> Get("GameMode") == MENU);
        assertEquals(1, Get("CurrentMenuNum"));
    }
    
    @Test
    public void MenuHelpOptionModeAndLevelScreens() throws Exception {
        StartMenu();
        // Moving in the menu plays the select sound while sound is on.
        assertEquals("play /select.mmf", Output(Canvas.KEY_NUM8));
        Keys(Canvas.KEY_NUM8, FIRE);
        assertEquals(17, Get("GameMode"));
        Keys(Canvas.KEY_NUM1);
        assertEquals(MENU, Get("GameMode"));
        //== Up from the first item wraps to Option
        Keys(Canvas.KEY_NUM2, FIRE);
        assertEquals(2, Get("GameMode"));
        assertEquals("play /button.mmf", Output(FIRE));
        assertEquals(0, Get("StateSound"));
        // With sound now off, neither the move nor the choice prints anything.
        assertEquals("", Output(Canvas.KEY_NUM8, FIRE));
        assertEquals(1, Get("StateVibration"));
        Keys(Canvas.KEY_NUM8, FIRE);
        assertEquals(MENU, Get("GameMode"));
        Keys(FIRE);
        assertEquals(31, Get("GameMode"));
        Keys(FIRE);
        assertEquals(3, Get("GameMode"));
        Keys(MobileChessCanvas.KEY_CANCEL, MobileChessCanvas.KEY_CANCEL);
        assertEquals(MENU, Get("GameMode"));
    }
    
    @Test
    public void TwoPlayersMoveTakeBackAndMate() throws Exception {
        StartGame(Canvas.KEY_NUM8, FIRE);
        CursorTo("f2");
        Keys(FIRE);
        // Grabbing the f2 pawn marks exactly its two target squares.
        boolean[] marked = (boolean[]) Field("PathList");
        for (int i = 0; i < 144; i++)
            assertEquals(i == MobileChessBoardTest.Sq("f3") || i == MobileChessBoardTest.Sq("f4"), marked[i]);
        CursorTo("f3");
        Keys(FIRE);
        WaitUntil(() -> Get("AnimationMode") == MobileChessCanvas.MODE_ANIOFF);
        Move("e7", "e5");
        Keys(Canvas.KEY_STAR);
        assertArrayEquals(new MobileChessBoard().A, Board().A);
        // 41 is 5 + 12 * 3, which Sq maps to d2.
        assertEquals(41, Get("CursorPos"));
        // Fool's mate: f3, e5, g4, Qh4.
        Move("f2", "f3");
        Move("e7", "e5");
        Move("g2", "g4");
        Move("d8", "h4");
        assertEquals(MobileChessCanvas.MODE_MESSAGECMATE, Get("MessageMode"));
        Keys(FIRE);
        // Dismissing the mate message goes back to GameMode 0 with a new board.
        assertEquals(0, Get("GameMode"));
        assertEquals(0, Board().Moves);
    }
    
    @Test
    public void ContinueBringsBackTheSavedGame() throws Exception {
        StartGame(Canvas.KEY_NUM8, FIRE);
        Move("e2", "e4");
        Move("d7", "d5");
        int[] position = Board().A.clone();
        // The canvas saved the game as record 1 during play; it is copied so it can be put into
        // the store of the next start.
        byte[] saved = RecordStore.openRecordStore("MobileChess", false).getRecord(1);
        //== A new start; the record store is the phone's, kept between starts
        StartMenu();
        // Opened with create set and the record added, so that Continue, one item down, has a game
        // to load.
        RecordStore.openRecordStore("MobileChess", true).addRecord(saved, 0, saved.length);
        Keys(Canvas.KEY_NUM8, FIRE);
        assertEquals(PLAY, Get("GameMode"));
        assertEquals(7, Get("MenuMode"));
        assertArrayEquals(position, Board().A);
        // The cursor returns to the to-square of the last saved move.
        assertEquals(MobileChessBoardTest.Sq("d5"), Get("CursorPos"));
        Move("e4", "d5");
        assertEquals(1, Board().GetSide());
    }
    
    @Test
    public void ContinueWithNothingSavedStaysInTheMenu() throws Exception {
        StartMenu();
        Keys(Canvas.KEY_NUM8, FIRE);
        assertEquals(MENU, Get("GameMode"));
    }
    
    @Test
    public void ComputerRepliesWithALegalMove() throws Exception {
        StartGame(FIRE, FIRE);
        // The first level item gives the easy level, a one-ply search.
        assertEquals(MobileChessCanvas.MODE_EASY, Get("LevelMode"));
        MoveAgainstComputer("e2", "e4");
        MobileChessBoard board = new MobileChessBoard();
        MobileChessBoardTest.Play(board, "e2", "e4");
        int[] list = board.ListOfMoves();
        boolean legal = false;
        for (int i = 1; i <= list[0]; i++)
            legal |= list[i] == Board().OldMove[1];
        assertTrue(legal);
    }
    
    @Test
    public void HardComputerTakesAHangingQueenKeepsItsOwnAndMatesInOne() throws Exception {
        StartGame(FIRE, Canvas.KEY_NUM8, Canvas.KEY_NUM8, FIRE);
        // Replacing A keeps Moves and its history, with white still to move; Qd5 puts the queen on
        // the a5 rook's rank.
        Board().A = MobileChessBoardTest.Position(MobileChessBoardTest.Sq("e1"), 14, MobileChessBoardTest.Sq("d1"), 12,
                MobileChessBoardTest.Sq("a5"), 7, MobileChessBoardTest.Sq("e8"), 15);
        MoveAgainstComputer("d1", "d5");
        assertEquals(7, Board().A[MobileChessBoardTest.Sq("d5")]);
        //== Hard sees that taking the pawn loses the queen
        Board().A = MobileChessBoardTest.Position(MobileChessBoardTest.Sq("e1"), 14, MobileChessBoardTest.Sq("e3"), 2,
                MobileChessBoardTest.Sq("d4"), 2, MobileChessBoardTest.Sq("d8"), 13, MobileChessBoardTest.Sq("h8"), 15);
        // Qxd4 would be retaken by the e3 pawn, so the hard search leaves d4 alone.
        MoveAgainstComputer("e1", "f2");
        assertEquals(2, Board().A[MobileChessBoardTest.Sq("d4")]);
        Board().A = MobileChessBoardTest.Position(MobileChessBoardTest.Sq("h1"), 14, MobileChessBoardTest.Sq("g2"), 2,
                MobileChessBoardTest.Sq("h2"), 2, MobileChessBoardTest.Sq("c2"), 2, MobileChessBoardTest.Sq("a8"), 7,
                MobileChessBoardTest.Sq("g8"), 15);
        // White's king is boxed in by its own g2 and h2 pawns, so Ra1 is mate in one.
        MoveAgainstComputer("c2", "c3");
        assertEquals(0, Board().Status);
        assertEquals(MobileChessCanvas.MODE_MESSAGECMATE, Get("MessageMode"));
    }
}
