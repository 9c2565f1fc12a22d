import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

//==========================================================
//== Class declaration (MIDlet class)
//== The start the phone calls: shows the game canvas.
//==========================================================
public class MobileChess extends MIDlet {
    private MobileChessCanvas McCanvas;
    
//================================
//== Create the canvas once and show it
//================================
    public void startApp() {
        // startApp runs again when the phone resumes the program; making the canvas only once
        // keeps the game in progress.
        if (McCanvas == null)
            McCanvas = new MobileChessCanvas(this);
        Display.getDisplay(this).setCurrent(McCanvas);
    }
    
    public void pauseApp() {
    }
    
    public void destroyApp(boolean unconditional) {
        // The phone may end the program before startApp has made the canvas.
        if (McCanvas != null)
            McCanvas.DestroyGame();
    }
}
