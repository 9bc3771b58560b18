package c.b.c.j;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

public class c_2 implements f {

  public final String a;
  public final d b;

  public c_2(Set<e> libraries, d registry) {
    this.a = b(libraries);
    this.b = registry;
  }

  /**
   * Each element must be an a_2; an empty set yields an empty string, and no separator trails the
   * last entry.
   */
  public static String b(Set<e> libraries) {
    // Describes the libraries as a space-separated list:
    // "libraryOne/libraryVersion libraryTwo/libraryVersion"
    StringBuilder sb = new StringBuilder();
    for (Iterator<e> iterator = libraries.iterator(); iterator.hasNext(); ) {
      a_2 lib = (a_2) iterator.next();
      sb.append(lib.a).append('/').append(lib.b);
      if (iterator.hasNext()) {
        sb.append(' ');
      }
    }
    return sb.toString();
  }

  @Override
  public String a() {
    Set<e> libraries;
    synchronized (this.b.a) {
      libraries = Collections.unmodifiableSet(this.b.a);
    }
    // Registry entries are appended after the fixed list, with one space between, only when there
    // are any.
    if (libraries.isEmpty()) {
      return this.a;
    } else {
      Set<e> current;
      synchronized (this.b.a) {
        current = Collections.unmodifiableSet(this.b.a);
      }
      return this.a + ' ' + b(current);
    }
  }

}
