/*
 * Builds a space-separated name/version string from two sources: the libraries handed to the
 * constructor, formatted once and kept in versionList, and the shared registry's set, formatted
 * anew on each getVersionList call. The registry's entries follow the fixed ones, and
 * getVersionList takes the registry set's lock each time it wraps that set.
 */
package c.b.c.j;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

public class DefaultVersionPublisher implements VersionPublisher {

  public final String versionList;
  public final LibraryVersionRegistry registry;

  public DefaultVersionPublisher(Set<LibraryVersion> libraries, LibraryVersionRegistry registry) {
    this.versionList = toVersionList(libraries);
    this.registry = registry;
  }

  /**
   * Each element must be a SimpleLibraryVersion; an empty set yields an empty string, and no
   * separator trails the last entry.
   */
  public static String toVersionList(Set<LibraryVersion> libraries) {
    // Describes the libraries as a space-separated list:
    // "libraryOne/libraryVersion libraryTwo/libraryVersion"
    StringBuilder sb = new StringBuilder();
    for (Iterator<LibraryVersion> iterator = libraries.iterator(); iterator.hasNext(); ) {
      SimpleLibraryVersion lib = (SimpleLibraryVersion) iterator.next();
      sb.append(lib.libraryName).append('/').append(lib.version);
      if (iterator.hasNext()) {
        sb.append(' ');
      }
    }
    return sb.toString();
  }

  @Override
  public String getVersionList() {
    Set<LibraryVersion> libraries;
    synchronized (this.registry.versions) {
      libraries = Collections.unmodifiableSet(this.registry.versions);
    }
    // With an empty registry the result is the fixed list alone, so no trailing space appears; for
    // example, fixed "a/1" plus a registry holding c/3 gives "a/1 c/3".
    if (libraries.isEmpty()) {
      return this.versionList;
    } else {
      Set<LibraryVersion> current;
      synchronized (this.registry.versions) {
        current = Collections.unmodifiableSet(this.registry.versions);
      }
      return this.versionList + ' ' + toVersionList(current);
    }
  }

}
