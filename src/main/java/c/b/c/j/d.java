package c.b.c.j;

import java.util.HashSet;
import java.util.Set;

public class d {

  public static volatile d b;

  /**
   * Callers lock this set itself before reading it, as c_2 does.
   */
  public final Set<e> a = new HashSet<>();

}
