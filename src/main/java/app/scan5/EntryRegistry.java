package app.scan5;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Fields are public and must be set before reload(); entryMap is required, extraEntries may be
 * null.
 */
public final class EntryRegistry implements Comparator {

	public ArrayList entries;

	public HashMap entryMap;

	public ArrayList extraEntries;

	public String[] names;

	public String[] keys;
	/** Run after the loader delivered its entries (e.g. to refresh a list on screen), or null. */
	public Runnable callback;


	/**
	 * Rebuilds both arrays in entry order, so index i in names and keys refers to the same entry.
	 */
	public void updateArrays() {
		ArrayList entries = this.entries;
		int tot = entries.size();

		String[] names = new String[tot];
		String[] keys = new String[entries.size()];

		for (int i = 0, n = tot; i < n; i++) {
			names[i] = ((LaunchableEntry) entries.get(i)).getName();
			keys[i] = ((LaunchableEntry) entries.get(i)).getKey();
		}

		this.names = names;
		this.keys = keys;
	}

	/** The loader found these entries: they become the extra entries. */
	public void onEntriesLoaded(ArrayList found) {
		synchronized (this) {
			extraEntries = found;
			reload();
		}
		final Runnable callback = this.callback;
		if (callback != null) {
			callback.run();
		}
	}

	public synchronized void reload() {
		entries.clear();
		// Map values come first, then the extras; duplicates between them are not removed.
		entries.addAll(entryMap.values());

		if (extraEntries != null) {
			entries.addAll(extraEntries);
		}
		// Sort before updateArrays so the arrays follow the sorted order.
		Collections.sort(entries, this);
		this.updateArrays();
	}


	/**
	 * Busca una entrada por clave.
	 * 
	 * @param key Clave de búsqueda (p.ej.: ActivityEntry.getKey()); con null no
	 * hay coincidencia.
	 * @return Una instancia de LaunchableEntry o null si no hay coincidencia.
	 */
	public synchronized LaunchableEntry findByKey(String key) {
		if (key != null) {
			Iterator i = entries.iterator();
			while (i.hasNext()) {
				LaunchableEntry e = (LaunchableEntry) i.next();
				if (e.getKey().equals(key)) {
					return e;
				}
			}
		}
		return null;
	}

	@Override
	public int compare(Object lhs, Object rhs) {
		LaunchableEntry a = (LaunchableEntry) lhs;
		LaunchableEntry b = (LaunchableEntry) rhs;

		boolean aIs = a instanceof ActivityEntry;
		boolean bIs = b instanceof ActivityEntry;

		// Non-activity entries come first; within a group, names compare case-sensitively, e.g.
		// "Zeta" before "alpha".
		return (aIs && !bIs) ? 1
				: ((!aIs && bIs) ? -1
						: a.getName().compareTo(b.getName()));
	}

	public static EntryRegistry instance;

}
