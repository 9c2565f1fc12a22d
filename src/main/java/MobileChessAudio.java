import com.samsung.util.AudioClip;

//==========================================================
//== Class declaration (sound class)
//== Plays a SMAF (.mmf) resource once on the phone's player.
//==========================================================
class MobileChessAudio {
    
//======================
//== Constructor
//======================
    public MobileChessAudio(String _name) {
        //== A sound that cannot play never stops the game
        try {
            // Each sound makes a new clip and no reference is kept, so a sound cannot be stopped
            // once started.
            new AudioClip(AudioClip.TYPE_MMF, _name).play(1, 5);
        }
        catch (Exception e) {  }
    }
}
