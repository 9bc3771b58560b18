package c.b.c.j;

import java.util.HashSet;
import java.util.Set;

public class LibraryVersionRegistry {

  public static volatile LibraryVersionRegistry instance;

  /**
   * Callers lock this set itself before reading it, as DefaultVersionPublisher does.
   */
  public final Set<LibraryVersion> versions = new HashSet<>();

}
