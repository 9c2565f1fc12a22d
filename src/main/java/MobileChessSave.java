/*
 * Turns a game into one byte record of the MIDP record store and reads it back into public fields.
 * The constructor opens the store or creates it. Save writes two mode bytes, two ints and three
 * length-prefixed int arrays as record 1. Load reads them back in the same order into the fields,
 * so the fields hold a saved game only after Load has returned true.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

//==========================================================
//== Class declaration (save class)
//== Keeps the game in progress as one record in the phone's
//== record store, so that it outlasts the program.
//==========================================================
class MobileChessSave {
    //== The saved game, filled by Load()
    public byte MenuMode;
    public byte LevelMode;
    public int Moves;
    public int Status;
    public int[] A;
    public int[] OldMove;
    public int[] UndoInf;
    
    /**
     * Stays null if opening fails; Save and Load then throw inside their try blocks, so nothing is
     * saved and Load returns false.
     */
    private RecordStore Store;
    
//======================
//== Constructor
//======================
    public MobileChessSave() {
        try {
            Store = RecordStore.openRecordStore("MobileChess", true);
        }
        catch (RecordStoreException e) {  }
    }
    
//================================
//== Save the game, replacing the one saved before
//================================
    public void Save(byte _menuMode, byte _levelMode, int _moves, int _status, int[] _a, int[] _oldMove, int[] _undoInf) {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buf);
            out.writeByte(_menuMode);
            out.writeByte(_levelMode);
            out.writeInt(_moves);
            out.writeInt(_status);
            WriteArray(out, _a);
            WriteArray(out, _oldMove);
            WriteArray(out, _undoInf);
            byte[] data = buf.toByteArray();
            // The first record added to a store gets ID 1, so adding when the store is empty and
            // replacing record 1 otherwise keeps a single record. Example: a 144-square board and
            // two 64-entry histories make 2 + 8 + 580 + 260 + 260 = 1110 bytes.
            if (Store.getNumRecords() == 0)
                Store.addRecord(data, 0, data.length);
            else
                Store.setRecord(1, data, 0, data.length);
        }
        catch (Exception e) {  }
    }
    
//================================
//== Load the saved game; false if there is none
//================================
    public boolean Load() {
        try {
            if (Store.getNumRecords() == 0) return false;
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(Store.getRecord(1)));
            MenuMode = in.readByte();
            LevelMode = in.readByte();
            Moves = in.readInt();
            Status = in.readInt();
            A = ReadArray(in);
            OldMove = ReadArray(in);
            UndoInf = ReadArray(in);
            return true;
        }
        catch (Exception e) {
            // A short or corrupted record fails partway, and any fields read before the failure
            // keep their new values.
            return false;
        }
    }
    
    private static void WriteArray(DataOutputStream out, int[] a) throws IOException {
        out.writeInt(a.length);
        for (int i = 0; i < a.length; i++)
            out.writeInt(a[i]);
    }
    
    private static int[] ReadArray(DataInputStream in) throws IOException {
        int[] a = new int[in.readInt()];
        for (int i = 0; i < a.length; i++)
            a[i] = in.readInt();
        return a;
    }
}
