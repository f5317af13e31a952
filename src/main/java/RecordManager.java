/*
 * Wraps one RMS record store: open must run first, since the other methods use the store it sets.
 * Strings go in and come out as bytes in the platform's default encoding, and each method prints
 * any exception instead of throwing it.
 */
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * Keeps string records in a named record store, in the order they were added.
 */
public class RecordManager {
	private RecordStore rs = null;

	public RecordManager() {
	}

	public void open(String name) {
		try {
			rs = RecordStore.openRecordStore(name, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Vector readAll() {
		Vector values = new Vector();
		try {
			// Record IDs start at 1 and getNextRecordID is one past the last ID given, so after
			// two adds the loop reads IDs 1 and 2.
			for (int id = 1; id < rs.getNextRecordID(); id++) {
				values.addElement(new String(rs.getRecord(id)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return values;
	}

	public void add(String value) {
		try {
			byte[] data = value.getBytes();
			rs.addRecord(data, 0, data.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void close() {
		try {
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
