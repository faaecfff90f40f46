/*
 * Holds one string that summarises a set of LibraryVersion entries, formatted once in the
 * constructor, together with a DelegatingHandler stored as given.
 */
package libraries;

import java.util.Iterator;
import java.util.Set;

public final class LibraryVersionList {
  public final String libraries;

  public final DelegatingHandler networkStatus;

  public LibraryVersionList(Set libraries, DelegatingHandler networkStatus) {
    this.libraries = formatLibraries(libraries);
    this.networkStatus = networkStatus;
  }

  /**
   * Joins entries as name/version separated by single spaces, in the set's iteration order; e.g. a
   * 1 and b 2 give "a/1 b/2", an empty set gives "", and a non-LibraryVersion element throws
   * ClassCastException.
   */
  public static String formatLibraries(Set libraries) {
    StringBuilder joiner = new StringBuilder();
    for (Iterator it = libraries.iterator(); it.hasNext(); ) {
      LibraryVersion library = (LibraryVersion) it.next();
      joiner.append(library.libraryName);
      joiner.append('/');
      joiner.append(library.version);
      if (it.hasNext()) {
        joiner.append(' ');
      }
    }
    return joiner.toString();
  }
}
