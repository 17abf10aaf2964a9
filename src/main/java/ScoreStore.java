/*
 * Keeps the records of one named RMS record store: open creates the store when it is missing,
 * load returns every record in record order as a string, and close releases it so that the store
 * can be deleted. GameScreen keeps its best score in the store "BestScore".
 */
import java.util.Vector;

import javax.microedition.rms.RecordStore;

public class ScoreStore {
    public RecordStore recordStore;

    public void open(String name) {
        try {
            recordStore = RecordStore.openRecordStore(name, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Vector load() {
        Vector records = new Vector();
        try {
            // Record ids start at 1 and only addRecord fills this store, so they follow each other.
            for (int id = 1; id < recordStore.getNextRecordID(); id++) {
                records.addElement(new String(recordStore.getRecord(id)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return records;
    }

    public void close() {
        try {
            recordStore.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
