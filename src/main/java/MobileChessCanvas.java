import com.samsung.util.Vibration;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//==========================================================
//== Class declaration (Canvas class)
//== Automatically set to full screen mode.
//== You may change it and use partial screen if you like.
//==========================================================
class MobileChessCanvas extends Canvas {
    //== Variable initialization
    private MobileChess McMidlet;
    private MobileChessBoard McBoard;
    private MobileChessSave McSave;
    private MobileChessAgent McAgent;
    private MobileChessMessage McMessage;
    private MobileChessAnykey McAnykey;
    private MobileChessAnimation McAnimation;
    private MobileChessAudio McAudio;
    
    //== These variables define the various game modes.
    private byte GameMode;
    private byte MenuMode;
    public byte LevelMode;
    private byte PlayMode;
    private byte PlayerMode;
    public byte MessageMode;
    private byte AnimationMode;
    
    //== Double buffering objects
    private Image BackBuf;
    private Graphics BackG;
    
    //== Stores the canvas width/height.
    private int CanvasWidth;
    private int CanvasHeight;
    
    //== This is for polling the current keypress. KeyCode holds the game action,
    //== KeyCode2 the raw key code (e.g. 2 instead of up on the keypad).
    private int KeyCode;
    private int KeyCode2;
    
    //== Specifies the current menu item.
    private byte CurrentMenuNum;
    
    //== Storage variable for options
    private boolean StateVibration;
    private boolean StateSound;
    
    //== This variable stores the cursor position as an offset index into the 12x12 board array.
    //== Initial cursor pos is 41. Note the playable board occupies columns and rows 2-9.
    private int CursorPos;
    private int CursorPosPrev;
    
    //== This array stores the possible moves after a piece is grabbed
    private int[] MoveList;
    
    //== This marks the possible paths of a piece after a piece is grabbed
    private boolean[] PathList;
    
    //== Timer used for the title screen delay and for clearing the check message.
    private Timer MessageTimer;
    
    //== Animation variables
    private int PieceMove;
    private int PieceMovePos;
    
    //==============================================================
    //== The following variables are used to store the game images.
    //==============================================================
    private Image ImageTitle;
    private Image ImageBoard;
    private Image ImageMenu;
    private Image ImageMode;
    private Image ImageLevel;
    private Image ImageOption;
    private Image ImageHelp;
    private Image ImageOnStart;
    private Image ImageOn1vs2;
    private Image ImageOn1vsCom;
    private Image ImageOnContinue;
    private Image ImageOnHelp;
    private Image ImageOnOption;
    private Image ImageOnEasy;
    private Image ImageOnNormal;
    private Image ImageOnHard;
    private Image ImageOnOk;
    private Image ImageOnSound;
    private Image ImageOnVibration;
    private Image ImageOffSound;
    private Image ImageOffVibration;
    private Image ImageWK;
    private Image ImageWQ;
    private Image ImageWR;
    private Image ImageWB;
    private Image ImageWN;
    private Image ImageWP;
    private Image ImageBK;
    private Image ImageBQ;
    private Image ImageBR;
    private Image ImageBB;
    private Image ImageBN;
    private Image ImageBP;
    private Image ImageBalloon;
    private Image ImageBalloon2;
    private Image ImageMBishop;
    private Image ImageMKing;
    private Image ImageMKnight;
    private Image ImageMNothing;
    private Image ImageMPawn;
    private Image ImageMQueen;
    private Image ImageMRook;
    private Image ImageSCheck;
    private Image ImageSCMate;
    private Image ImageSDraw;
    private Image ImageSThinking;

    //==============================================================
    //== Following variables are flags to indicate game mode.
    //==============================================================
    private static final byte MODE_LOGO = 28;
    private static final byte MODE_TITLE = 0;
    private static final byte MODE_MENU = 1;
    private static final byte MODE_MODE = 31;
    private static final byte MODE_OPTION = 2;
    private static final byte MODE_LEVEL = 3;
    private static final byte MODE_PLAY = 4;
    private static final byte MODE_END = 5;
    private static final byte MODE_START = 32;
    private static final byte MODE_1PVSCOM = 6;
    private static final byte MODE_1PVS2P = 7;
    private static final byte MODE_CONTINUE = 8;
    private static final byte MODE_HELP = 17;
    public static final byte MODE_HARD = 9;
    public static final byte MODE_NORMAL = 10;
    public static final byte MODE_EASY = 11;
    private static final byte MODE_TURNPLAYER = 12;
    private static final byte MODE_TURNAGENT = 13;
    private static final byte MODE_PLAYINIT = 14;
    private static final byte MODE_PLAYERGRAPPIECE = 15;
    private static final byte MODE_PLAYERRELEASEPIECE = 16;
    public static final byte MODE_MESSAGENONE = 17;
    public static final byte MODE_MESSAGECHECK = 20;
    public static final byte MODE_MESSAGECMATE = 21;
    public static final byte MODE_MESSAGEDRAW = 22;
    public static final byte MODE_MESSAGETHINK = 23;
    public static final byte MODE_ANION = 24;
    public static final byte MODE_ANIOFF = 25;
    public static final byte MODE_ANYKEYON = 26;
    public static final byte MODE_ANYKEYOFF = 27;
    public static final byte MODE_LOGOON = 29;
    public static final byte MODE_LOGOOFF = 30;
    
    //==============================================================
    //== Following variables are constants used in the program.
    //==============================================================
    private static final int STARTCURSORPOS = 41;
    private static final int BOARDX = 4;  //== X position of the chessboard (top left corner)
    private static final int BOARDY = 35; //== Y position of the chessboard (top left corner)
    
    private static final byte[][] BOARDPOSX = { //== X positions of each square on the chessboard
        { 9, 22, 34, 47, 60, 73, 86, 98, 112},
        { 8, 21, 34, 47, 60, 73, 86, 99, 112},
        { 7, 21, 33, 47, 60, 73, 87, 99, 113},
        { 6, 20, 33, 46, 60, 74, 87, 100, 114},
        { 5, 19, 32, 46, 60, 74, 88, 101, 115},
        { 4, 18, 32, 46, 60, 74, 88, 102, 116},
        { 2, 17, 31, 46, 60, 74, 89, 103, 118},
        { 1, 16, 31, 45, 60, 75, 89, 104, 119},
        { 0, 15, 30, 45, 60, 75, 90, 105, 120} };
    
    private static final byte[] BOARDPOSY = { //== Y positions of each square on the chessboard
        0, 11, 22, 34, 46, 59, 72, 86, 100};
    
    //== Key Code Constants
    public static final int KEY_CANCEL = -8;
    
//======================
//== Constructor
//======================
    public MobileChessCanvas(MobileChess _mcMidlet) {
        // Keeps the owning MIDlet; the canvas does not call it in this class.
        McMidlet = _mcMidlet; //== save a ptr to the Midlet
        
        //== Create board
        McBoard = new MobileChessBoard();
        
        //== Create or load saved game
        McSave = new MobileChessSave();
        
        //== Full screen mode and reset variables before running main loop
        setFullScreenMode(true);  //== Change to false if you want partial screen mode
        // Key presses before the title timer fires just redraw the title.
        GameMode = MODE_TITLE;
        // -999 is the "no key" marker; every screen handler treats it as nothing pressed.
        KeyCode = -999;
        KeyCode2 = -999;
        StateVibration = false;
        StateSound = true;
        CursorPos = STARTCURSORPOS;
        // Play starts in PLAYINIT so the first PlayLoop swaps the menu images for the board
        // images.
        PlayMode = MODE_PLAYINIT;
        PlayerMode = MODE_PLAYERGRAPPIECE;
        MessageMode = MODE_MESSAGENONE; //== This will hide the prompt screen initially.
        AnimationMode = MODE_ANIOFF;
        MoveList = null;
        // One flag per cell of the 12x12 board array (12 * 12 = 144), indexed like CursorPos.
        PathList = new boolean[144];
        
        //== Fixed canvas size.
        CanvasWidth = 128;
        CanvasHeight = 160;
        
        //== Create back screen buffer
        BackBuf = Image.createImage(CanvasWidth, CanvasHeight);
        BackG = BackBuf.getGraphics();
        
        //==== Load menu images before running main loop
        LoadMenuImage();
        
        //==== Create timer and initial message screen
        MessageTimer = new Timer();
        // Leaves the title for the menu after 4 s whether or not a key is pressed; the task
        // cancels its own timer in run().
        McAnykey = new MobileChessAnykey(this);
        MessageTimer.schedule(McAnykey, 4000, 4000);
        ShowTitle();
        
        //== Play title sound
        if (StateSound)
            McAudio = new MobileChessAudio("/title.mmf");
        
        //==== Run initial game start setting
        GameLoop();
    }
    
//================================
//== Not used.
//================================
    public void DestroyGame() {
    }
    
//================================
//== Handle keys received.
//================================
    public synchronized void keyPressed(int keyCode) {
        //== Get the game action from the key
        KeyCode = getGameAction(keyCode);
        // The raw code is kept as well because the number keys and the cancel key have no distinct
        // game action.
        KeyCode2 = keyCode;
        //== Continue with the rest of the default game loop.
        GameLoop();
    }
    
//======================================
//== Paint backbuffer image to canvas
//======================================
    public void paint(Graphics g) {
        g.drawImage(BackBuf, 0, 0, Graphics.TOP | Graphics.LEFT);
    }
    
//============================
//== Load menu images
//============================
    public void LoadMenuImage() {
        //== Free any other loaded images first
        ImageBoard = null;
        ImageWK = null;
        ImageWQ = null;
        ImageWR = null;
        ImageWB = null;
        ImageWN = null;
        ImageWP = null;
        ImageBK = null;
        ImageBQ = null;
        ImageBR = null;
        ImageBB = null;
        ImageBN = null;
        ImageBP = null;
        ImageBalloon = null;
        ImageBalloon2 = null;
        ImageMBishop = null;
        ImageMKing = null;
        ImageMKnight = null;
        ImageMNothing = null;
        ImageMPawn = null;
        ImageMQueen = null;
        ImageMRook = null;
        ImageSCheck = null;
        ImageSCMate = null;
        ImageSDraw = null;
        ImageSThinking = null;
        
        //== Collect garbage
        System.gc();
        
        //== Load errors are ignored; images after a failing one stay unloaded.
        try {
            ImageTitle = Image.createImage("/title.png");
            
            ImageMenu = Image.createImage("/menu.png");
            ImageMode = Image.createImage("/mode.png");
            ImageLevel = Image.createImage("/level.png");
            ImageOption = Image.createImage("/option.png");
            ImageHelp = Image.createImage("/help.png");
            
            ImageOnStart = Image.createImage("/on_start.png");
            ImageOn1vs2 = Image.createImage("/on_1vs2.png");
            ImageOn1vsCom = Image.createImage("/on_1vsc.png");
            ImageOnContinue = Image.createImage("/on_cont.png");
            ImageOnHelp = Image.createImage("/on_help.png");
            ImageOnOption = Image.createImage("/on_option.png");
            
            ImageOnEasy = Image.createImage("/on_easy.png");
            ImageOnNormal = Image.createImage("/on_normal.png");
            ImageOnHard = Image.createImage("/on_hard.png");
            
            ImageOnOk = Image.createImage("/on_ok.png");
            ImageOnSound = Image.createImage("/on_sound.png");
            ImageOnVibration = Image.createImage("/on_vibration.png");
            ImageOffSound = Image.createImage("/off_sound.png");
            ImageOffVibration = Image.createImage("/off_vibration.png");
        }
        catch (Exception e) {  }
    }
    
//============================
//== Load play images
//============================
    public void LoadPlayImage() {
        //== Free any other loaded images first
        ImageTitle = null;
        ImageMenu = null;
        ImageMode = null;
        ImageLevel = null;
        ImageOption = null;
        ImageHelp = null;
        ImageOnStart = null;
        ImageOn1vs2 = null;
        ImageOn1vsCom = null;
        ImageOnContinue = null;
        ImageOnHelp = null;
        ImageOnOption = null;
        ImageOnEasy = null;
        ImageOnNormal = null;
        ImageOnHard = null;
        ImageOnOk = null;
        ImageOnSound = null;
        ImageOnVibration = null;
        ImageOffSound = null;
        ImageOffVibration = null;

        //== Collect garbage
        System.gc();
        
        try {
            ImageBoard = Image.createImage("/board.png");
            ImageWK = Image.createImage("/wk.png");
            ImageWQ = Image.createImage("/wq.png");
            ImageWR = Image.createImage("/wr.png");
            ImageWB = Image.createImage("/wb.png");
            ImageWN = Image.createImage("/wn.png");
            ImageWP = Image.createImage("/wp.png");
            ImageBK = Image.createImage("/bk.png");
            ImageBQ = Image.createImage("/bq.png");
            ImageBR = Image.createImage("/br.png");
            ImageBB = Image.createImage("/bb.png");
            ImageBN = Image.createImage("/bn.png");
            ImageBP = Image.createImage("/bp.png");
            
            ImageBalloon = Image.createImage("/balloon.png");
            ImageBalloon2 = Image.createImage("/balloon2.png");
            ImageMBishop = Image.createImage("/m_bishop.png");
            ImageMKing = Image.createImage("/m_king.png");
            ImageMKnight = Image.createImage("/m_knight.png");
            ImageMNothing = Image.createImage("/m_nothing.png");
            ImageMPawn = Image.createImage("/m_pawn.png");
            ImageMQueen = Image.createImage("/m_queen.png");
            ImageMRook = Image.createImage("/m_rook.png");
            ImageSCheck = Image.createImage("/s_check.png");
            ImageSCMate = Image.createImage("/s_cmate.png");
            ImageSDraw = Image.createImage("/s_draw.png");
            ImageSThinking = Image.createImage("/s_thinking.png");
        }
        catch (Exception e) {  }
    }
    
//================================================
//== Main loop (Game states)
//================================================
    public void GameLoop() {
        // GameMode values that are not listed here draw nothing new; the last back-buffer frame is
        // shown again.
        switch (GameMode) {
            //== Title screen
            case MODE_TITLE: { ShowTitle(); break; }
            case MODE_MENU: { ShowMenu(); break; }
            case MODE_OPTION: { ShowOption(); break; }
            case MODE_HELP: { ShowHelp(); break; }
            case MODE_MODE: { ShowMode(); break; }
            case MODE_LEVEL: { ShowLevel(); break; }
            case MODE_PLAY: { PlayLoop(); break; }
        }
        //== Swap buffers: paint at the end of the game loop.
        repaint();
        
        //== This is to clear the keyed value to be polled in the next frame.
        KeyCode = -999;
        KeyCode2 = -999;
    }
    
//===========================================================
//== ShowTitle()
//== Purpose: Display the title screen
//===========================================================
    public void ShowTitle() {
        //== Update cached image and display
        BackG.drawImage(ImageTitle, 0, 0, Graphics.TOP | Graphics.LEFT);
    }
    
//=========================================================================
//== ShowMenu()
//== Purpose: Display the main menu screen and handle keypress
//=========================================================================
    public void ShowMenu() {
        //== Update the menu screen: display the background
        BackG.drawImage(ImageTitle, 0, 0, Graphics.TOP | Graphics.LEFT);
        //== Draw menu image
        BackG.drawImage(ImageMenu, 14, 41, Graphics.TOP | Graphics.LEFT);
        
        //== Handle keypresses
        if ((KeyCode == Canvas.UP) || (KeyCode2 == Canvas.KEY_NUM2)) {
            //== move up. This assumes you have 4 menu items. Change if you have otherwise.
            CurrentMenuNum--;
            if (CurrentMenuNum < 1) CurrentMenuNum = 4;
            if (StateSound) McAudio = new MobileChessAudio("/select.mmf");
        }
        else if ((KeyCode == Canvas.DOWN) || (KeyCode2 == Canvas.KEY_NUM8)) {
            //== move down. This assumes you have 4 menu items. Change if you have otherwise.
            CurrentMenuNum++;
            if (CurrentMenuNum > 4) CurrentMenuNum = 1;
            if (StateSound) McAudio = new MobileChessAudio("/select.mmf");
        }
        else if ((KeyCode == Canvas.FIRE) || (KeyCode2 == Canvas.KEY_NUM5)) {
            // The sound object is replaced each time; only the latest one is referenced.
            if (StateSound) McAudio = new MobileChessAudio("/button.mmf");
            switch (CurrentMenuNum) {
                case 1: {
                    //== New game: choose the game mode.
                    GameMode = MODE_MODE;
                    CurrentMenuNum = 1;
                    KeyCode = -999;
                    KeyCode2 = -999;
                    ShowMode();
                    return;
                }
                case 2: {
                    //== Continue game. Load saved game
                    if (McSave.Load()) {
                        //== Assume game has been loaded. Set variables to play the game.
                        MenuMode = McSave.MenuMode;
                        LevelMode = McSave.LevelMode;
                        McBoard.Moves = McSave.Moves;
                        McBoard.Status = McSave.Status;
                        McBoard.A = McSave.A;
                        McBoard.OldMove = McSave.OldMove;
                        McBoard.UndoInf = McSave.UndoInf;
                        GameMode = MODE_PLAY;
                        PlayMode = MODE_PLAYINIT;
                        KeyCode = -999;
                        KeyCode2 = -999;
                        //== Get the cursor position
                        CursorPos = McBoard.GetPrevCursorPos();
                        if (CursorPos == -1) CursorPos = STARTCURSORPOS;
                        //== Restore messages (0 = checkmate, 2 = draw)
                        if (McBoard.Status == 0)
                            MessageMode = MODE_MESSAGECMATE;
                        else if (McBoard.Status == 2)
                            MessageMode = MODE_MESSAGEDRAW;
                        PlayLoop();
                        return;
                    }
                    else {
                        //== No saved game: stay in the menu
                        break;
                    }
                }
                case 3: {
                    GameMode = MODE_HELP;
                    CurrentMenuNum = 1;
                    KeyCode = -999;
                    KeyCode2 = -999;
                    ShowHelp();
                    return;
                }
                case 4: {
                    GameMode = MODE_OPTION;
                    CurrentMenuNum = 1;
                    KeyCode = -999;
                    KeyCode2 = -999;
                    ShowOption();
                    return;
                }
            }
        }
        //== Depending on the current menuitemnum, display the image and text respectively.
        //== This compares dynamically the current menunum (set above) with the image.
        //== I only used integers but you can use strings or text if you want.
        if (CurrentMenuNum == 1) BackG.drawImage(ImageOnStart, 32, 64, Graphics.TOP | Graphics.LEFT);
        if (CurrentMenuNum == 2) BackG.drawImage(ImageOnContinue, 32, 80, Graphics.TOP | Graphics.LEFT);
        if (CurrentMenuNum == 3) BackG.drawImage(ImageOnHelp, 32, 96, Graphics.TOP | Graphics.LEFT);
        if (CurrentMenuNum == 4) BackG.drawImage(ImageOnOption, 32, 112, Graphics.TOP | Graphics.LEFT);
    }
    
//============================================================
//== ShowOption()
//== Purpose: Display the option screen and handle keypress
//============================================================
    public void ShowOption() {
        //== Update the menu screen: display the background
        BackG.drawImage(ImageTitle, 0, 0, Graphics.TOP | Graphics.LEFT);
        //== Draw menu image
        BackG.drawImage(ImageOption, 14, 41, Graphics.TOP | Graphics.LEFT);
        
        //== Handle keypresses
        if ((KeyCode == Canvas.UP) || (KeyCode2 == Canvas.KEY_NUM2)) {
            //== move up. This assumes you have 3 menu items. Change if you have otherwise.
            CurrentMenuNum--;
            if (CurrentMenuNum < 1) CurrentMenuNum = 3;
            if (StateSound) McAudio = new MobileChessAudio("/select.mmf");
        }
        else if ((KeyCode == Canvas.DOWN) || (KeyCode2 == Canvas.KEY_NUM8)) {
            //== move down. This assumes you have 3 menu items. Change if you have otherwise.
            CurrentMenuNum++;
            if (CurrentMenuNum > 3) CurrentMenuNum = 1;
            if (StateSound) McAudio = new MobileChessAudio("/select.mmf");
        }
        else if ((KeyCode == Canvas.FIRE) || (KeyCode2 == Canvas.KEY_NUM5)) {
            if (StateSound) McAudio = new MobileChessAudio("/button.mmf");
            switch (CurrentMenuNum) {
                case 1: {
                    // Sound and vibration are mutually exclusive: turning one on turns the other
                    // off, while turning one off leaves the other unchanged.
                    StateSound = !StateSound;
                    if (StateSound) StateVibration = false;
                    break;
                }
                case 2: {
                    StateVibration = !StateVibration;
                    if (StateVibration) StateSound = false;
                    break;
                }
                case 3: {
                    GameMode = MODE_MENU;
                    CurrentMenuNum = 1;
                    KeyCode = -999;
                    KeyCode2 = -999;
                    ShowMenu();
                    return;
                }
            }
        }
        else if (KeyCode2 == KEY_CANCEL) {
            if (StateSound) McAudio = new MobileChessAudio("/button.mmf");
            //== Go back to the menu.
            GameMode = MODE_MENU;
            CurrentMenuNum = 1;
            KeyCode = -999;
            KeyCode2 = -999;
            ShowMenu();
            return;
        }
        //== Depending on the current menuitemnum, display the image and text respectively.
        //== This compares dynamically the current menunum (set above) with the image.
        //== I only used integers but you can use strings or text if you want.
        if (CurrentMenuNum == 1) BackG.drawImage(ImageOnSound, 39, 56, Graphics.TOP | Graphics.LEFT);
        if (CurrentMenuNum == 2) BackG.drawImage(ImageOnVibration, 39, 85, Graphics.TOP | Graphics.LEFT);
        if (CurrentMenuNum == 3) BackG.drawImage(ImageOnOk, 39, 119, Graphics.TOP | Graphics.LEFT);
        //== Image To Allow On/Off sound / vibration
        if (!StateSound) BackG.drawImage(ImageOffSound, 55, 70, Graphics.TOP | Graphics.LEFT);
        if (!StateVibration) BackG.drawImage(ImageOffVibration, 55, 99, Graphics.TOP | Graphics.LEFT);
    }
    
//============================================================
//== ShowHelp()
//== Purpose: Display the 'help' screen
//============================================================
    public void ShowHelp() {
        //== Update the menu screen: display the background
        BackG.drawImage(ImageTitle, 0, 0, Graphics.TOP | Graphics.LEFT);
        //== Draw menu image
        BackG.drawImage(ImageHelp, 4, 13, Graphics.TOP | Graphics.LEFT);
        
        //== If any key is pressed, return to the main menu.
        if (KeyCode != -999 || KeyCode2 != -999) {
            GameMode = MODE_MENU;
            CurrentMenuNum = 1;
            KeyCode = -999;
            KeyCode2 = -999;
            ShowMenu();
            //== Play button sound
            if (StateSound) McAudio = new MobileChessAudio("/button.mmf");
        }
    }
    
//============================================================
//== ShowMode()
//== Purpose: Display the game mode screen and handle keypress
//============================================================
    public void ShowMode() {
        //== Set background
        BackG.setColor(0xFFFFFF);
        BackG.fillRect(0, 0, CanvasWidth, CanvasHeight);
        //== Update the menu screen: display the background
        BackG.drawImage(ImageTitle, 0, 0, Graphics.TOP | Graphics.LEFT);
        //== Draw menu image
        BackG.drawImage(ImageMode, 14, 41, Graphics.TOP | Graphics.LEFT);
        
        //== Handle keypresses
        if ((KeyCode == Canvas.UP) || (KeyCode2 == Canvas.KEY_NUM2)) {
            //== move up
            CurrentMenuNum--;
            if (CurrentMenuNum < 1) CurrentMenuNum = 2;
            if (StateSound) McAudio = new MobileChessAudio("/select.mmf");
        }
        else if ((KeyCode == Canvas.DOWN) || (KeyCode2 == Canvas.KEY_NUM8)) {
            //== move down
            CurrentMenuNum++;
            if (CurrentMenuNum > 2) CurrentMenuNum = 1;
            if (StateSound) McAudio = new MobileChessAudio("/select.mmf");
        }
        else if ((KeyCode == Canvas.FIRE) || (KeyCode2 == Canvas.KEY_NUM5)) {
            
            if (StateSound) McAudio = new MobileChessAudio("/button.mmf");
            switch (CurrentMenuNum) {
                case 1: {
                    MenuMode = MODE_1PVSCOM;
                    GameMode = MODE_LEVEL;
                    CurrentMenuNum = 1;
                    KeyCode = -999;
                    KeyCode2 = -999;
                    ShowLevel();
                    return;
                }
                case 2: {
                    // Two-player mode skips the level screen; LevelMode keeps whatever value it
                    // already had.
                    MenuMode = MODE_1PVS2P;
                    GameMode = MODE_PLAY;
                    KeyCode = -999;
                    KeyCode2 = -999;
                    PlayLoop();
                    return;
                }
            }
        }
        else if (KeyCode2 == KEY_CANCEL) {
            if (StateSound) McAudio = new MobileChessAudio("/button.mmf");
            //== Go back to the menu.
            GameMode = MODE_MENU;
            CurrentMenuNum = 1;
            KeyCode = -999;
            KeyCode2 = -999;
            ShowMenu();
            return;
        }
        //== Depending on the current menuitemnum, display the image and text respectively.
        //== This compares dynamically the current menunum (set above) with the image.
        //== I only used integers but you can use strings or text if you want.
        if (CurrentMenuNum == 1) BackG.drawImage(ImageOn1vsCom, 40, 76, Graphics.TOP | Graphics.LEFT);
        if (CurrentMenuNum == 2) BackG.drawImage(ImageOn1vs2, 40, 98, Graphics.TOP | Graphics.LEFT);
    }
    
//============================================================
//== ShowLevel()
//== Purpose: Display the level screen and handle selection
//============================================================
    public void ShowLevel() {
        //== Set background
        BackG.setColor(0xFFFFFF);
        BackG.fillRect(0, 0, CanvasWidth, CanvasHeight);
        //== Update the menu screen: display the background
        BackG.drawImage(ImageTitle, 0, 0, Graphics.TOP | Graphics.LEFT);
        //== Draw menu image
        BackG.drawImage(ImageLevel, 14, 41, Graphics.TOP | Graphics.LEFT);
        
        //== Handle keypresses
        if ((KeyCode == Canvas.UP) || (KeyCode2 == Canvas.KEY_NUM2)) {
            //== move up
            CurrentMenuNum--;
            if (CurrentMenuNum < 1) CurrentMenuNum = 3;
            if (StateSound) McAudio = new MobileChessAudio("/select.mmf");
        }
        else if ((KeyCode == Canvas.DOWN) || (KeyCode2 == Canvas.KEY_NUM8)) {
            //== move down
            CurrentMenuNum++;
            if (CurrentMenuNum > 3) CurrentMenuNum = 1;
            if (StateSound) McAudio = new MobileChessAudio("/select.mmf");
        }
        else if ((KeyCode == Canvas.FIRE) || (KeyCode2 == Canvas.KEY_NUM5)) {
            if (StateSound) McAudio = new MobileChessAudio("/button.mmf");
            // All three choices start play; only LevelMode differs.
            switch (CurrentMenuNum) {
                case 1: {
                    LevelMode = MODE_EASY;
                    break;
                }
                case 2: {
                    LevelMode = MODE_NORMAL;
                    break;
                }
                case 3: {
                    LevelMode = MODE_HARD;
                    break;
                }
            }
            GameMode = MODE_PLAY;
            KeyCode = -999;
            KeyCode2 = -999;
            PlayLoop();
            return;
        }
        else if (KeyCode2 == KEY_CANCEL) {
            if (StateSound) McAudio = new MobileChessAudio("/button.mmf");
            //== Go back to the mode screen.
            GameMode = MODE_MODE;
            CurrentMenuNum = 1;
            KeyCode = -999;
            KeyCode2 = -999;
            ShowMode();
            return;
        }
        //== Depending on the current menuitemnum, display the image and text respectively.
        //== This compares dynamically the current menunum (set above) with the image.
        //== I only used integers but you can use strings or text if you want.
        if (CurrentMenuNum == 1) BackG.drawImage(ImageOnEasy, 38, 68, Graphics.TOP | Graphics.LEFT);
        if (CurrentMenuNum == 2) BackG.drawImage(ImageOnNormal, 38, 87, Graphics.TOP | Graphics.LEFT);
        if (CurrentMenuNum == 3) BackG.drawImage(ImageOnHard, 38, 106, Graphics.TOP | Graphics.LEFT);
    }
    
// ============================================================
// PlayLoop()
// Purpose: This prepares the chessboard for battle.
// ============================================================
    public void PlayLoop() {
        // PlayInit only loads images and switches to TURNPLAYER; TURNAGENT does nothing here
        // because the agent's move arrives through TurnAgent().
        switch (PlayMode) {
            case MODE_PLAYINIT: { PlayInit(); break; }
            case MODE_TURNPLAYER: { TurnPlayer(); break; }
        }
        // Skipped when TurnPlayer has just returned to the title, so the board does not overwrite
        // the title frame.
        if (GameMode == MODE_PLAY) DrawScreen();
    }
    
// ============================================================
// PlayInit()
// Purpose: Initialization prior showing the chessboard
// ============================================================
    public void PlayInit() {
        //== Free the menu images and load the play images
        LoadPlayImage();
        
        PlayMode = MODE_TURNPLAYER;
    }
    
// ============================================================
// TurnPlayer()
// Purpose: Player makes his move.
// ============================================================
    public void TurnPlayer() {
        boolean ValidMove;
        
        //== If there is an ongoing animation, don't do anything
        if (AnimationMode != MODE_ANIOFF) return;
        
        //== If # or cancel is pressed, or the game has ended, go back to the title
        if ((KeyCode2 == Canvas.KEY_POUND) || (KeyCode2 == KEY_CANCEL) || (MessageMode == MODE_MESSAGECMATE) ||
                (MessageMode == MODE_MESSAGEDRAW)) {
            if (StateSound) McAudio = new MobileChessAudio("/button.mmf");
            //== Go back to the title.
            GameMode = MODE_TITLE;
            KeyCode = -999;
            KeyCode2 = -999;
            
            CursorPos = STARTCURSORPOS;
            PlayMode = MODE_PLAYINIT;
            PlayerMode = MODE_PLAYERGRAPPIECE;
            MessageMode = MODE_MESSAGENONE; //== This will hide the prompt screen initially.
            MoveList = null;
            McAgent = null;
            // A fresh array also clears any highlighted squares left from the game that just
            // ended.
            PathList = new boolean[144];
            McBoard.Setup();
            
            //== Re-run title initialization. Initialize menu screen
            LoadMenuImage();
            //== Create timer and initial message screen
            MessageTimer.cancel();
            MessageTimer = new Timer();
            McAnykey = new MobileChessAnykey(this);
            MessageTimer.schedule(McAnykey, 4000, 4000);
            ShowTitle();
            
            //== Play title sound
            if (StateSound) McAudio = new MobileChessAudio("/title.mmf");
            
            return;
        }
        
        // While check or "thinking" is shown, the cursor is frozen until the message timer clears
        // it.
        if (MessageMode != MODE_MESSAGENONE) return;
        
        //== Handle keypresses
        if (((KeyCode == Canvas.UP) || (KeyCode2 == Canvas.KEY_NUM2)) && CursorPos < 106) {
            CursorPos = CursorPos + 12;
        }
        else if (((KeyCode == Canvas.DOWN) || (KeyCode2 == Canvas.KEY_NUM8)) && CursorPos > 33) {
            CursorPos = CursorPos - 12;
        }
        else if (((KeyCode == Canvas.LEFT) || (KeyCode2 == Canvas.KEY_NUM4)) && CursorPos % 12 > 2) {
            CursorPos--;
        }
        else if (((KeyCode == Canvas.RIGHT) || (KeyCode2 == Canvas.KEY_NUM6)) && CursorPos % 12 < 9) {
            CursorPos++;
        }
        else if (KeyCode2 == Canvas.KEY_NUM1 && CursorPos < 106 && CursorPos % 12 > 2) {
            CursorPos = CursorPos + 11;
        }
        else if (KeyCode2 == Canvas.KEY_NUM3 && CursorPos < 106 && CursorPos % 12 < 9) {
            CursorPos = CursorPos + 13;
        }
        else if (KeyCode2 == Canvas.KEY_NUM7 && CursorPos > 33 && CursorPos % 12 > 2) {
            CursorPos = CursorPos - 13;
        }
        else if (KeyCode2 == Canvas.KEY_NUM9 && CursorPos > 33 && CursorPos % 12 < 9) {
            CursorPos = CursorPos - 11;
        }
        
        //== If a player's piece has been grabbed:
        if (((KeyCode == Canvas.FIRE) || (KeyCode2 == Canvas.KEY_NUM5)) && (PlayerMode == MODE_PLAYERGRAPPIECE)) {
            if (StateSound) McAudio = new MobileChessAudio("/pgrab.mmf");
            // Only a piece of the side to move can be grabbed; on an empty or enemy square FIRE
            // only plays the grab sound.
            if (McBoard.GetSide(CursorPos) == McBoard.GetSide()) {
                //== Check as well if the selected piece is the player's. Retrieve moves for this piece.
                if (MoveList == null)
                    MoveList = McBoard.ListOfMoves();
                //== Since the piece is grabbed, then likewise mark the square in the pathlist.
                CursorPosPrev = CursorPos;
                for (int i = 0; i < 144; i++)
                    PathList[i] = false;
                //== We search the maximum number of moves possible with this piece
                ValidMove = false;
                for (int i = MoveList[0]; i > 0; i--) {
                    if (MobileChessBoard.MoveFrom(MoveList[i]) == CursorPos) {
                        ValidMove = true;
                        //== Trace the pathlist to the allowable moves and mark the square.
                        PathList[MobileChessBoard.MoveTo(MoveList[i])] = true;
                    }
                }
                // A piece with no legal move stays ungrabbed, so the player can pick another
                // piece.
                if (ValidMove == true) PlayerMode = MODE_PLAYERRELEASEPIECE;
            }
        }
        //== If a player tries to drop a piece:
        else if (((KeyCode == Canvas.FIRE) || (KeyCode2 == Canvas.KEY_NUM5)) && (PlayerMode == MODE_PLAYERRELEASEPIECE)) {
            // Only squares marked for the grabbed piece accept the drop; any other square cancels
            // the grab.
            if (PathList[CursorPos]) {
                //== Check that the move is valid by searching the movelist
                for (int i = MoveList[0]; i > 0; i--) {
                    //== If found in moves list, this piece could be moved there. Process player's move.
                    if (MobileChessBoard.MoveFrom(MoveList[i]) == CursorPosPrev && MobileChessBoard.MoveTo(MoveList[i]) == CursorPos) {
                        StartPieceAnimation(MobileChessBoard.MoveFrom(MoveList[i]), MobileChessBoard.MoveTo(MoveList[i]));
                        // The board is not changed here; EndPieceAnimation applies the move when
                        // the animation finishes.
                        AnimationMode = MODE_ANION;
                        PieceMove = McBoard.A[MobileChessBoard.MoveFrom(MoveList[i])];
                        // The source square is emptied so that DrawScreen draws only the moving
                        // sprite; EndPieceAnimation puts PieceMove back before it calls
                        // VisualDoMove.
                        McBoard.A[MobileChessBoard.MoveFrom(MoveList[i])] = -1;
                        PieceMovePos = MoveList[i];
                        break;
                    }
                }
                //== Reset variables
                MoveList = null;
            }
            else {
                //== Invalid square to drop, just put the piece back.
                PlayerMode = MODE_PLAYERGRAPPIECE;
            }
            //== Reset pathlist array
            for (int i = 0; i < 144; i++)
                PathList[i] = false;
        }
        //== Undo the last move by pressing NUM*
        if (KeyCode2 == Canvas.KEY_STAR) {
            if (StateSound) McAudio = new MobileChessAudio("/button.mmf");
            // VisualUndoMove returns -1 when the cursor should reset to the start square, -2 when
            // it should stay where it is, and otherwise the square to put it on.
            int k = McBoard.VisualUndoMove();
            if (k == -1)
                CursorPos = STARTCURSORPOS;
            else if (k != -2)
                CursorPos = k;
            //== Reset move list and drop any grabbed piece
            MoveList = null;
            PlayerMode = MODE_PLAYERGRAPPIECE;
            //== Reset pathlist array
            for (int i = 0; i < 144; i++)
                PathList[i] = false;
        }
    }
    
// ============================================================
// TurnAgent()
// Purpose: Computer makes its move
// ============================================================
    public void TurnAgent() {
        //== The game the agent was thinking for has been left
        if (McAgent == null) return;
        //== Pass the best move to visual screen
        StartPieceAnimation(MobileChessBoard.MoveFrom(McAgent.BestMove),
                MobileChessBoard.MoveTo(McAgent.BestMove));
        AnimationMode = MODE_ANION;
        PieceMove = McBoard.A[MobileChessBoard.MoveFrom(McAgent.BestMove)];
        McBoard.A[MobileChessBoard.MoveFrom(McAgent.BestMove)] = -1;
        PieceMovePos = McAgent.BestMove;
        
        //== Reset message variable
        MessageMode = MODE_MESSAGENONE;
        
        //== Reset agent object
        McAgent = null;
    }
    
// ============================================================
// DrawScreen()
// Purpose: Draws the chess screen onto the back buffer
// ============================================================
    public void DrawScreen() {
        //== Draw the board image, etc.
        int x;
        int y;
        int pos;
        
        // Layers are drawn in order: board, move highlights, cursor, piece preview, pieces,
        // message balloon, then the moving piece on top.
        BackG.drawImage(ImageBoard, 0, 0, Graphics.TOP | Graphics.LEFT);
        if (PlayerMode == MODE_PLAYERRELEASEPIECE) {
            for (int i = 0; i < 144; i++) {
                if (PathList[i]) {
                    // These convert a board index to a playable column and row 0..7; for example
                    // 41 becomes x = 3, y = 1.
                    x = i % 12 - 2;
                    y = i / 12 - 2;
                    DrawSquare(x, y);
                }
            }
            // The grabbed piece's own square is outlined along with its targets.
            x = CursorPosPrev % 12 - 2;
            y = CursorPosPrev / 12 - 2;
            DrawSquare(x, y);
        }
        if (PlayMode == MODE_TURNPLAYER) {
            if (MessageMode == MODE_MESSAGENONE) {
                x = CursorPos % 12 - 2;
                y = CursorPos / 12 - 2;
                DrawFillSquare(x, y);
            }
        }
        if (PlayMode == MODE_TURNPLAYER) {
            x = CursorPos % 12 - 2;
            y = CursorPos / 12 - 2;
            //== Piece codes: piece value plus side (0 = white, 1 = black)
            switch (McBoard.GetPiece(x + 2 + 12 * (y + 2)) +
                    McBoard.GetSide(x + 2 + 12 * (y + 2))) {
                case 14:
                case 15: {
                    // The preview at (73, 7) shows the type of piece under the cursor.
                    BackG.drawImage(ImageMKing, 73, 7, Graphics.TOP | Graphics.LEFT);
                    break;
                }
                case 12:
                case 13: {
                    BackG.drawImage(ImageMQueen, 73, 7, Graphics.TOP | Graphics.LEFT);
                    break;
                }
                case 6:
                case 7: {
                    BackG.drawImage(ImageMRook, 73, 7, Graphics.TOP | Graphics.LEFT);
                    break;
                }
                case 10:
                case 11: {
                    BackG.drawImage(ImageMBishop, 73, 7, Graphics.TOP | Graphics.LEFT);
                    break;
                }
                case 8:
                case 9: {
                    BackG.drawImage(ImageMKnight, 73, 7, Graphics.TOP | Graphics.LEFT);
                    break;
                }
                case 2:
                case 3: {
                    BackG.drawImage(ImageMPawn, 73, 7, Graphics.TOP | Graphics.LEFT);
                    break;
                }
                default: {
                    BackG.drawImage(ImageMNothing, 73, 7, Graphics.TOP | Graphics.LEFT);
                    break;
                }
            }
        }
        for (x = 0; x < 8; x++) {
            // Rows are drawn from y = 7 down to 0 so that pieces lower on the screen overlap the
            // ones behind them.
            for (y = 7; y >= 0; y--) {
                pos = x + 2 + 12 * (y + 2);
                // A value matching no case (an empty square, or -1 during animation) draws
                // nothing.
                switch (McBoard.GetPiece(pos) + McBoard.GetSide(pos)) {
                    case 14: { //== White king
                        // The grid is drawn in perspective, so each row of lines has its own x
                        // values; BOARDPOSX row 7-y+1 is the square's lower edge. The sprite is
                        // centred on that edge (-7) and raised 20 px. Example x=0, y=0: 4 + 0 +
                        // (15-0)/2 - 7 = 4, and 35 + 86 + (100-86)/2 - 20 = 108.
                        BackG.drawImage(ImageWK, BOARDX + BOARDPOSX[7-y+1][x] + (BOARDPOSX[7-y+1][x+1] - BOARDPOSX[7-y+1][x]) / 2 - 7,
                                BOARDY + BOARDPOSY[7-y] + (BOARDPOSY[7-y+1] - BOARDPOSY[7-y]) / 2 - 20,
                                Graphics.TOP | Graphics.LEFT);
                        break;
                    }
                    case 12: { //== White queen
                        BackG.drawImage(ImageWQ, BOARDX + BOARDPOSX[7-y+1][x] + (BOARDPOSX[7-y+1][x+1] - BOARDPOSX[7-y+1][x]) / 2 - 7,
                                BOARDY + BOARDPOSY[7-y] + (BOARDPOSY[7-y+1] - BOARDPOSY[7-y]) / 2 - 20,
                                Graphics.TOP | Graphics.LEFT);
                        break;
                    }
                    case 6: { //== White rook
                        BackG.drawImage(ImageWR, BOARDX + BOARDPOSX[7-y+1][x] + (BOARDPOSX[7-y+1][x+1] - BOARDPOSX[7-y+1][x]) / 2 - 7,
                                BOARDY + BOARDPOSY[7-y] + (BOARDPOSY[7-y+1] - BOARDPOSY[7-y]) / 2 - 20,
                                Graphics.TOP | Graphics.LEFT);
                        break;
                    }
                    case 10: { //== White bishop
                        BackG.drawImage(ImageWB, BOARDX + BOARDPOSX[7-y+1][x] + (BOARDPOSX[7-y+1][x+1] - BOARDPOSX[7-y+1][x]) / 2 - 7,
                                BOARDY + BOARDPOSY[7-y] + (BOARDPOSY[7-y+1] - BOARDPOSY[7-y]) / 2 - 20,
                                Graphics.TOP | Graphics.LEFT);
                        break;
                    }
                    case 8: { //== White knight
                        BackG.drawImage(ImageWN, BOARDX + BOARDPOSX[7-y+1][x] + (BOARDPOSX[7-y+1][x+1] - BOARDPOSX[7-y+1][x]) / 2 - 7,
                                BOARDY + BOARDPOSY[7-y] + (BOARDPOSY[7-y+1] - BOARDPOSY[7-y]) / 2 - 20,
                                Graphics.TOP | Graphics.LEFT);
                        break;
                    }
                    case 2: { //== White pawn
                        BackG.drawImage(ImageWP, BOARDX + BOARDPOSX[7-y+1][x] + (BOARDPOSX[7-y+1][x+1] - BOARDPOSX[7-y+1][x]) / 2 - 7,
                                BOARDY + BOARDPOSY[7-y] + (BOARDPOSY[7-y+1] - BOARDPOSY[7-y]) / 2 - 20,
                                Graphics.TOP | Graphics.LEFT);
                        break;
                    }
                    case 15: { //== Black king
                        BackG.drawImage(ImageBK, BOARDX + BOARDPOSX[7-y+1][x] + (BOARDPOSX[7-y+1][x+1] - BOARDPOSX[7-y+1][x]) / 2 - 7,
                                BOARDY + BOARDPOSY[7-y] + (BOARDPOSY[7-y+1] - BOARDPOSY[7-y]) / 2 - 20,
                                Graphics.TOP | Graphics.LEFT);
                        break;
                    }
                    case 13: { //== Black queen
                        BackG.drawImage(ImageBQ, BOARDX + BOARDPOSX[7-y+1][x] + (BOARDPOSX[7-y+1][x+1] - BOARDPOSX[7-y+1][x]) / 2 - 7,
                                BOARDY + BOARDPOSY[7-y] + (BOARDPOSY[7-y+1] - BOARDPOSY[7-y]) / 2 - 20,
                                Graphics.TOP | Graphics.LEFT);
                        break;
                    }
                    case 7: { //== Black rook
                        BackG.drawImage(ImageBR, BOARDX + BOARDPOSX[7-y+1][x] + (BOARDPOSX[7-y+1][x+1] - BOARDPOSX[7-y+1][x]) / 2 - 7,
                                BOARDY + BOARDPOSY[7-y] + (BOARDPOSY[7-y+1] - BOARDPOSY[7-y]) / 2 - 20,
                                Graphics.TOP | Graphics.LEFT);
                        break;
                    }
                    case 11: { //== Black bishop
                        BackG.drawImage(ImageBB, BOARDX + BOARDPOSX[7-y+1][x] + (BOARDPOSX[7-y+1][x+1] - BOARDPOSX[7-y+1][x]) / 2 - 7,
                                BOARDY + BOARDPOSY[7-y] + (BOARDPOSY[7-y+1] - BOARDPOSY[7-y]) / 2 - 20,
                                Graphics.TOP | Graphics.LEFT);
                        break;
                    }
                    case 9: { //== Black knight
                        BackG.drawImage(ImageBN, BOARDX + BOARDPOSX[7-y+1][x] + (BOARDPOSX[7-y+1][x+1] - BOARDPOSX[7-y+1][x]) / 2 - 7,
                                BOARDY + BOARDPOSY[7-y] + (BOARDPOSY[7-y+1] - BOARDPOSY[7-y]) / 2 - 20,
                                Graphics.TOP | Graphics.LEFT);
                        break;
                    }
                    case 3: { //== Black pawn
                        BackG.drawImage(ImageBP, BOARDX + BOARDPOSX[7-y+1][x] + (BOARDPOSX[7-y+1][x+1] - BOARDPOSX[7-y+1][x]) / 2 - 7,
                                BOARDY + BOARDPOSY[7-y] + (BOARDPOSY[7-y+1] - BOARDPOSY[7-y]) / 2 - 20,
                                Graphics.TOP | Graphics.LEFT);
                        break;
                    }
                }
            }
        }
        
        if (MessageMode != MODE_MESSAGENONE) {
            //== Side 0 is white, side 1 is black
            if (McBoard.GetSide() == 0 && MessageMode == MODE_MESSAGETHINK)
                BackG.drawImage(ImageBalloon, 28, 69, Graphics.TOP | Graphics.LEFT);
            else if (McBoard.GetSide() == 1 && MessageMode == MODE_MESSAGETHINK)
                BackG.drawImage(ImageBalloon2, 28, 62, Graphics.TOP | Graphics.LEFT);
            else if (McBoard.GetSide() == 0 && MessageMode != MODE_MESSAGETHINK)
                BackG.drawImage(ImageBalloon2, 28, 62, Graphics.TOP | Graphics.LEFT);
            else if (McBoard.GetSide() == 1 && MessageMode != MODE_MESSAGETHINK)
                BackG.drawImage(ImageBalloon, 28, 69, Graphics.TOP | Graphics.LEFT);
            switch (MessageMode) {
                case MODE_MESSAGECHECK: {
                    BackG.drawImage(ImageSCheck, 37, 74, Graphics.TOP | Graphics.LEFT);
                    break;
                }
                case MODE_MESSAGECMATE: {
                    BackG.drawImage(ImageSCMate, 37, 74, Graphics.TOP | Graphics.LEFT);
                    break;
                }
                case MODE_MESSAGEDRAW: {
                    BackG.drawImage(ImageSDraw, 37, 74, Graphics.TOP | Graphics.LEFT);
                    break;
                }
                case MODE_MESSAGETHINK: {
                    BackG.drawImage(ImageSThinking, 37, 74, Graphics.TOP | Graphics.LEFT);
                    break;
                }
            }
        }
        
        if (AnimationMode == MODE_ANION) {
            // McAnimation.X1/Y1 are the sprite's current position, measured from the same top-left
            // point used for the static pieces.
            switch (McAnimation.Piece) {
                case 14: {
                    BackG.drawImage(ImageWK, McAnimation.X1, McAnimation.Y1, Graphics.TOP | Graphics.LEFT);
                    break;
                }
                case 12: {
                    BackG.drawImage(ImageWQ, McAnimation.X1, McAnimation.Y1, Graphics.TOP | Graphics.LEFT);
                    break;
                }
                case 6: {
                    BackG.drawImage(ImageWR, McAnimation.X1, McAnimation.Y1, Graphics.TOP | Graphics.LEFT);
                    break;
                }
                case 10: {
                    BackG.drawImage(ImageWB, McAnimation.X1, McAnimation.Y1, Graphics.TOP | Graphics.LEFT);
                    break;
                }
                case 8: {
                    BackG.drawImage(ImageWN, McAnimation.X1, McAnimation.Y1, Graphics.TOP | Graphics.LEFT);
                    break;
                }
                case 2: {
                    BackG.drawImage(ImageWP, McAnimation.X1, McAnimation.Y1, Graphics.TOP | Graphics.LEFT);
                    break;
                }
                case 15: {
                    BackG.drawImage(ImageBK, McAnimation.X1, McAnimation.Y1, Graphics.TOP | Graphics.LEFT);
                    break;
                }
                case 13: {
                    BackG.drawImage(ImageBQ, McAnimation.X1, McAnimation.Y1, Graphics.TOP | Graphics.LEFT);
                    break;
                }
                case 7: {
                    BackG.drawImage(ImageBR, McAnimation.X1, McAnimation.Y1, Graphics.TOP | Graphics.LEFT);
                    break;
                }
                case 11: {
                    BackG.drawImage(ImageBB, McAnimation.X1, McAnimation.Y1, Graphics.TOP | Graphics.LEFT);
                    break;
                }
                case 9: {
                    BackG.drawImage(ImageBN, McAnimation.X1, McAnimation.Y1, Graphics.TOP | Graphics.LEFT);
                    break;
                }
                case 3: {
                    BackG.drawImage(ImageBP, McAnimation.X1, McAnimation.Y1, Graphics.TOP | Graphics.LEFT);
                    break;
                }
            }
        }
    }
    
// ============================================================
// DrawSquare()
// Purpose: Draw a square at the chessboard
// ============================================================
    public void DrawSquare(int x, int y) {
        //== Draw a colored square at the specified position
        if (McBoard.GetSide() == 0)
            BackG.setColor(0x99CCFF);
        else
            BackG.setColor(0xFF6666);
        // The top edge uses grid line 7-y and the bottom edge uses line 7-y+1; their x values
        // differ because of the perspective, so the outline is a trapezoid drawn with four lines
        // instead of drawRect.
        BackG.drawLine(BOARDX + BOARDPOSX[7-y][x], BOARDY + BOARDPOSY[7-y],
                BOARDX + BOARDPOSX[7-y][x+1] - 1, BOARDY + BOARDPOSY[7-y]);
        BackG.drawLine(BOARDX + BOARDPOSX[7-y+1][x], BOARDY + BOARDPOSY[7-y+1] - 1,
                BOARDX + BOARDPOSX[7-y+1][x+1] - 1, BOARDY + BOARDPOSY[7-y+1] - 1);
        BackG.drawLine(BOARDX + BOARDPOSX[7-y][x], BOARDY + BOARDPOSY[7-y],
                BOARDX + BOARDPOSX[7-y+1][x], BOARDY + BOARDPOSY[7-y+1] - 1);
        BackG.drawLine(BOARDX + BOARDPOSX[7-y][x+1] - 1, BOARDY + BOARDPOSY[7-y],
                BOARDX + BOARDPOSX[7-y+1][x+1] - 1, BOARDY + BOARDPOSY[7-y+1] - 1);
        return;
    }
    
// ============================================================
// DrawFillSquare()
// Purpose: Draw a filled square at the chessboard
// ============================================================
    public void DrawFillSquare(int x, int y) {
        int sx;
        int sy;
        
        //== Draw a colored square at the specified position
        if (McBoard.GetSide() == 0)
            BackG.setColor(0x99CCFF);
        else
            BackG.setColor(0xFF6666);
        
        // A 14x14 block centred on the square: x comes from the lower edge's midpoint, y from the
        // square's vertical midpoint. Example x=0, y=0: sx = 4 + 0 + 7 - 7 = 4, sy = 35 + 86 + 7 -
        // 7 = 121.
        sx = BOARDX + BOARDPOSX[7-y+1][x] + (BOARDPOSX[7-y+1][x+1] - BOARDPOSX[7-y+1][x]) / 2 - 7;
        sy = BOARDY + BOARDPOSY[7-y] + (BOARDPOSY[7-y+1] - BOARDPOSY[7-y]) / 2 - 7;
        BackG.fillRect(sx, sy, 14, 14);
        
        return;
    }
    
//===========================================================
//== StartPieceAnimation()
//== Purpose: Draw the piece with animation
//===========================================================
    public void StartPieceAnimation(int _moveFrom, int _moveTo) {
        int x1, y1, x2, y2, Piece;
        
        //== Convert the board indices to column/row; the playable area starts at offset 2
        //== in the 12x12 board array.
        x1 = _moveFrom % 12 - 2;
        y1 = _moveFrom / 12 - 2;
        x2 = _moveTo % 12 - 2;
        y2 = _moveTo / 12 - 2;
        // The same sprite anchoring as in DrawScreen, so the animation starts and ends exactly
        // where the static piece is drawn.
        x1 = BOARDX + BOARDPOSX[7-y1+1][x1] + (BOARDPOSX[7-y1+1][x1+1] - BOARDPOSX[7-y1+1][x1]) / 2 - 7;
        y1 = BOARDY + BOARDPOSY[7-y1] + (BOARDPOSY[7-y1+1] - BOARDPOSY[7-y1]) / 2 - 20;
        x2 = BOARDX + BOARDPOSX[7-y2+1][x2] + (BOARDPOSX[7-y2+1][x2+1] - BOARDPOSX[7-y2+1][x2]) / 2 - 7;
        y2 = BOARDY + BOARDPOSY[7-y2] + (BOARDPOSY[7-y2+1] - BOARDPOSY[7-y2]) / 2 - 20;
        //== Set animation variables
        Piece = McBoard.GetPiece(_moveFrom) + McBoard.GetSide(_moveFrom);
        //== Create pieceanimation class
        McAnimation = new MobileChessAnimation(this, x1, y1, x2, y2, Piece);
    }
    
//===========================================================
//== EndPieceAnimation()
//== Purpose: Complete the animation of the piece
//===========================================================
    public void EndPieceAnimation() {
        //== Clear piecemove animation variables
        McAnimation = null;
        if (StateSound)
            McAudio = new MobileChessAudio("/prelease.mmf");
        //== Capture: the target square is not empty
        if (McBoard.A[MobileChessBoard.MoveTo(PieceMovePos)] != -1) {
            if (StateVibration)
                Vibration.start(1, 1);
        }
        //== Move piece
        McBoard.A[MobileChessBoard.MoveFrom(PieceMovePos)] = PieceMove;
        McBoard.VisualDoMove(PieceMovePos);
        CursorPos = MobileChessBoard.MoveTo(PieceMovePos);
        
        //== Check for check/mate/draw mode (1 = check, 0 = checkmate, 2 = draw)
        if (McBoard.Status == 1) {
            if (StateSound)
                McAudio = new MobileChessAudio("/check.mmf");
            MessageMode = MODE_MESSAGECHECK;
            //== Create message timer for message
            MessageTimer.cancel();
            MessageTimer = new Timer();
            McMessage = new MobileChessMessage(this);
            MessageTimer.schedule(McMessage, 2000, 2000);
        }
        else if (McBoard.Status == 0) {
            if (StateSound)
                McAudio = new MobileChessAudio("/cmate.mmf");
            MessageMode = MODE_MESSAGECMATE;
        }
        else if (McBoard.Status == 2) {
            if (StateSound)
                McAudio = new MobileChessAudio("/draw.mmf");
            MessageMode = MODE_MESSAGEDRAW;
        }
        if (MenuMode == MODE_1PVS2P) {
            PlayerMode = MODE_PLAYERGRAPPIECE;
        }
        else if (MenuMode == MODE_1PVSCOM) {
            //== If its the player's turn and no draw/mate, enter computer turn.
            PlayerMode = MODE_PLAYERGRAPPIECE;
            // After the player's move the agent is created unless the game is over. During check
            // the check message stays up and the timer later turns it into "thinking".
            if (PlayMode == MODE_TURNPLAYER && (McBoard.Status != 0 && McBoard.Status != 2)) {
                McAgent = new MobileChessAgent(McBoard, this);
                PlayMode = MODE_TURNAGENT;
                if (McBoard.Status != 1)
                    MessageMode = MODE_MESSAGETHINK;
            }
            else if (PlayMode == MODE_TURNAGENT) {
                PlayMode = MODE_TURNPLAYER;
                // This leaves a check message in place on the player's turn, for its timer to
                // clear.
                if (McBoard.Status != 0 && McBoard.Status != 2 &&
                        McBoard.Status != 1)
                    MessageMode = MODE_MESSAGENONE;
            }
        }
        AnimationMode = MODE_ANIOFF;
        DrawScreen();
        repaint();
        
        //== Save current game when it is white's turn and nothing is pending
        if (McAgent == null && McAnimation == null && McBoard.GetSide() == 0)
            McSave.Save(MenuMode, LevelMode, McBoard.Moves, McBoard.Status, McBoard.A, McBoard.OldMove, McBoard.UndoInf);
    }
    
//====================================
//== THIS TIMER CLASS is used to
//== clear the "check" message
//====================================
    static class MobileChessMessage extends TimerTask {
        private final MobileChessCanvas Canvas;
        
//======================
//== Constructor
//======================
        MobileChessMessage(MobileChessCanvas _canvas) {
            //== This defers to the main gamestate variables in the GameCanvas
            Canvas = _canvas;
        }
        
//================================
//== Timer run method
//================================
        public void run() {
            synchronized (Canvas) {
                //== Display the next message
                if (Canvas.MessageMode == MODE_MESSAGECHECK) {
                    // After check during the computer's turn the message becomes "thinking" instead of
                    // disappearing.
                    if (Canvas.PlayMode == MODE_TURNAGENT)
                        Canvas.MessageMode = MODE_MESSAGETHINK;
                    else
                        Canvas.MessageMode = MODE_MESSAGENONE;
                }
            
                //== Update screen, repaint and reset timers
                Canvas.DrawScreen();
                Canvas.repaint();
                // The task runs only once: both the timer and the task are cancelled after the first
                // run.
                Canvas.MessageTimer.cancel();
                Canvas.McMessage.cancel();
            }
        }
    }
    
//====================================
//== THIS TIMER CLASS is used to
//== leave the title screen for the menu
//====================================
    static class MobileChessAnykey extends TimerTask {
        private final MobileChessCanvas Canvas;
        
//======================
//== Constructor
//======================
        MobileChessAnykey(MobileChessCanvas _canvas) {
            //== This defers to the main gamestate variables in the GameCanvas
            Canvas = _canvas;
        }
        
//================================
//== Timer run method
//================================
        public void run() {
            synchronized (Canvas) {
                //== Go back to the menu.
                Canvas.GameMode = MODE_MENU;
                Canvas.CurrentMenuNum = 1;
                Canvas.KeyCode = -999;
                Canvas.KeyCode2 = -999;
                //== Update screen, repaint and reset timers
                Canvas.MessageTimer.cancel();
                Canvas.McAnykey.cancel();
                Canvas.ShowMenu();
                Canvas.repaint();
            }
        }
    }
}
