package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Playlist management and persistence. 
 */
public final class Playlist {
	/**
	 * Runtime storage.
	 */
	private Vector titles, urls;
	/**
	 * An index of -1 means no station is selected. The volume starts at 50.
	 */
	public int index, volume;
	public MenuCanvas listener;
	/** Main midlet instance. */
	private MIDlet midlet;
	public String language;

	/**
	 * Constructor.
	 * 
	 * @param midlet active midlet.
	 */
	public Playlist(MIDlet midlet) {
		this.midlet = midlet;
		
		volume = 50;
		index = -1;
		listener = null;
		// titles and urls are parallel vectors. Every add, remove or replace must change both at
		// the same position, or titles stop matching their URLs.
		titles = new Vector();
		urls = new Vector();
		//Since the default implementation is used,
		//the vector grows up incrementally.
	}

	/**
	 * Loading entries.
	 */
	public final void load() {
		// MIDP returns null when this MIDlet has no record stores yet, and that is taken as the
		// first run.
		String[] strings = RecordStore.listRecordStores();

		if (!titles.isEmpty()) {
			titles.removeAllElements();
			urls.removeAllElements();
		}
		if (strings == null) { //first start
			loadDefaults();
		} else {
			loadSettings();
			loadPlaylist();
		}

		// The index is reset to 0 only when entries exist. With an empty playlist it keeps its
		// previous value.
		if (titles.size() > 0) {
			index = 0;
		}
		
		notifyListener();
	}

	/**
	 * Saving playlist of entries.
	 */
	public final void save() {
		saveSettings();
		savePlaylist();
	}

	/**
	 * Exchange entry.
	 * @param i the index to put the specified element at.
	 * @param entry the element to put.
	 */
	public final void replaceEntry(int i, Station entry) {
		urls.setElementAt(entry.url, i);
		titles.setElementAt(entry.title, i);
		notifyListener();
	}

	/**
	 * Retrives entry from storage using index.
	 * @param index the entry index to lookup.
	 * @return the <code>Station</code> instance found by index, or
	 * <code>null</code> if no station was found.
	 */
	public final Station getEntry(int index) {
		if (index > -1 && index < urls.size()) {
			return new Station(
				(String)urls.elementAt(index),
				(String)titles.elementAt(index)
			);
		}
		return null;
	}

	/**
	 * Retrives entry from storage using URL.
	 * @param url the entry URL to lookup.
	 * @return the <code>Station</code> instance found by URL, or
	 * <code>null</code> if no station was found.
	 */
	public final Station getEntryByUrl(String url) {
		return getEntry(urls.indexOf(url));
	}

	/**
	 * Add entry to storage.
	 * @param entry the element to be added.
	 */
	public final void addEntry(Station entry) {
		urls.addElement(entry.url);
		titles.addElement(entry.title);
		notifyListener();
	}

	/**
	 * Remove entry from storage.
	 * @param index removes the element at the specified position in this Vector.
	 */
	public final void removeEntry(int index) {
		urls.removeElementAt(index);
		titles.removeElementAt(index);
		notifyListener();
	}

	/**
	 * Set the current index.
	 * @param current the entry index.
	 * @throws IndexOutOfBoundsException if an invalid index was given.
	 */
	public final void setIndex(int current) throws IndexOutOfBoundsException	{
		// Any value from -1 up to size() inclusive is accepted, so with 3 entries an index of 3 is
		// allowed even though getEntry(3) returns null.
		if(current <= titles.size() && current >= -1)
		{
			this.index = current;
			return;
		}
		throw new IndexOutOfBoundsException();
	}

	/**
	 * Retrieve list of station titles.
	 * @return enumeration of entry names in storage.
	 */
	public final Enumeration getTitles() {
		return titles.elements();
	}

	/**
	 * @return count of elements in storage.
	 */
	public final int size() {
		return titles.size();
	}

	private void notifyListener() {
		if (listener != null) {
			listener.setItems(titles.elements(), titles.size());
		}
	}

	/**
	 * Defaults load from JAD attributes.
	 */
	private void loadDefaults() {
		// Reads RadioURL-1 up to RadioURL-99 in order and stops at the first missing or empty URL,
		// so a gap in the numbering ends the list. A missing title falls back to the URL.
		for (int i = 1; i < 100; i++) {
			String url = midlet.getAppProperty("RadioURL-" + i);

			if (url == null || url.length() == 0) {
				break;
			}

			String title = midlet.getAppProperty("RadioTitle-" + i);

			if (title == null || title.length() == 0) {
				title = url;
			}
			
			titles.addElement(title);
			urls.addElement(url);
		}

		String locale = midlet.getAppProperty("Locale");
		language = (locale != null) ? locale : "ru";
	}

	/**
	 * Loads saved playlist from RMS.
	 */
	private void loadPlaylist() {
		RecordStore rs = null;
		ByteArrayInputStream input;

		try {
			rs = RecordStore.openRecordStore("EvleToPlayList", false);
		
			// Each record holds the URL and then the title as two UTF strings, read in ascending
			// record ID order, which is the playlist order.
			for (int id = nextRecordId(rs, 0); id != 0; id = nextRecordId(rs, id)) {
				input = new ByteArrayInputStream(rs.getRecord(id));
				DataInputStream dis = new DataInputStream(input);

				//First load URL, then title
				try {
					urls.addElement(dis.readUTF());
					titles.addElement(dis.readUTF());
				} catch (IOException ioe) {
				}
			}

			rs.closeRecordStore();
			rs = null;
		} catch (RecordStoreFullException e) {
		} catch (RecordStoreNotFoundException e) {
		} catch (RecordStoreException e) {
		}
	}

	/**
	 * Loads basic settings from RMS.
	 */
	private void loadSettings() {
		RecordStore rs = null;
		ByteArrayInputStream input;

		try {
			rs = RecordStore.openRecordStore("EvleToSettings", false);
			// Settings are a single UTF string in record 1. If it cannot be read, language keeps
			// its current value.
			input = new ByteArrayInputStream(rs.getRecord(1));
			DataInputStream dis = new DataInputStream(input);
			try {
				language = dis.readUTF();
			} catch (IOException ioe) {
			}
			rs.closeRecordStore();
			rs = null;
		} catch (RecordStoreFullException e) {
		} catch (RecordStoreNotFoundException e) {
		} catch (RecordStoreException e) {
		}
	}

	/**
	 * Saves playlist to RMS.
	 */
	private void savePlaylist() {
		RecordStore rs = null;
		
		ByteArrayOutputStream output; 
		DataOutputStream dos;
		
		Enumeration u = urls.elements();
		Enumeration t = titles.elements();

		try {
			rs = RecordStore.openRecordStore("EvleToPlayList", true);

			// Existing records are overwritten in ascending ID order. Then the extra entries are
			// appended, or the leftover records are deleted, so ID order keeps matching list
			// order. For example, with 5 stored records and 3 entries, the first three IDs are
			// rewritten and the last two are deleted.
			int id = nextRecordId(rs, 0);
			
			//First replaces records that exist
			while(id != 0 && u.hasMoreElements()) {
				output = new ByteArrayOutputStream();
				dos = new DataOutputStream(output);
				
				try {
					//First save URL, then title
					dos.writeUTF((String) u.nextElement());
					dos.writeUTF((String) t.nextElement());
					dos.close();
					
					byte data[] = output.toByteArray();
					
					//All methods deleting and overwriting a record
					//take the record number.
					rs.setRecord(id, data, 0, data.length);
				} catch (IOException ioe) {
				}
				id = nextRecordId(rs, id);
			}

			//If the playlist has been lengthened
			if(u.hasMoreElements()) {
				while(u.hasMoreElements()) {
					output = new ByteArrayOutputStream();
					dos = new DataOutputStream(output);
				
					try {
						//First save URL, then title
						dos.writeUTF((String) u.nextElement());
						dos.writeUTF((String) t.nextElement());
						dos.close();
						
						byte data[] = output.toByteArray();
						
						rs.addRecord(data, 0, data.length);
					} catch (IOException ioe) {
					}
				}

			//If the playlist has been shortened
			} else if(id != 0) {
				while(id != 0) {
					rs.deleteRecord(id);
					// The scan continues above the ID just deleted, so removing it does not
					// disturb the search.
					id = nextRecordId(rs, id);
				}
			}

			rs.closeRecordStore();
			rs = null;
		} catch (RecordStoreFullException e) {
		} catch (RecordStoreNotFoundException e) {
		} catch (RecordStoreException e) {
		} catch (NullPointerException e) {
		}
	}

	/**
	 * Records are visited in the order of their IDs, which is the playlist's order:
	 * MIDP leaves the order of an enumeration open (MicroEmulator gives the newest first).
	 * @return the smallest record ID above <code>id</code>, or 0 if there is none.
	 */
	private static int nextRecordId(RecordStore rs, int id) throws RecordStoreException {
		// getNextRecordID is one past the highest ID ever issued. Deleted IDs below it throw
		// InvalidRecordIDException and are skipped. Record IDs start at 1, so 0 is free to mean
		// that no record was found.
		while (++id < rs.getNextRecordID()) {
			try {
				rs.getRecordSize(id);
				return id;
			} catch (InvalidRecordIDException e) {
			}
		}
		return 0;
	}

	/**
	 * Saves basic settings to RMS.
	 */
	private void saveSettings() {
		RecordStore rs = null;
		ByteArrayOutputStream output;
		DataOutputStream dos;

		try {
			rs = RecordStore.openRecordStore("EvleToSettings", true);
			try {
				output = new ByteArrayOutputStream();
				dos = new DataOutputStream(output);
				// A null language makes writeUTF throw NullPointerException. The outer handler
				// catches it, so nothing is saved and the store is not closed.
				dos.writeUTF(language);
				
				byte data[] = output.toByteArray();
				
				// The settings store holds one record. The first save adds it, which is ID 1 in a
				// fresh store, and later saves overwrite ID 1.
				if (rs.getNumRecords() == 0) {
					//if there is no such record, we must add it
					//otherwise, only overwrite the corresponding one
					rs.addRecord(data, 0, data.length);
				} else {
					rs.setRecord(1, data, 0, data.length);
				}
				
				output.close();
			} catch (IOException ioe) {
			}
			rs.closeRecordStore();
			rs = null;
		} catch (RecordStoreFullException e) {
		} catch (RecordStoreNotFoundException e) {
		} catch (RecordStoreException e) {
		} catch (NullPointerException e) {
		}
	}

	/**
	 * @param url url to find
	 * @return <code>true</code> if the playlist contains the URL.
	 */
	public final boolean containsUrl(String url) {
		return urls.contains(url);
	}

	/**
	 * @param string the new language.
	 */
	public final void setLanguage(String string) {
		language = string;
		notifyListener();
	}

}
