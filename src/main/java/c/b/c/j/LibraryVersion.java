package c.b.c.j;

/**
 * Empty base type; DefaultVersionPublisher casts each element of its sets to SimpleLibraryVersion.
 */
public abstract class LibraryVersion {

}
