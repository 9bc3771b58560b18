/*
 * Component factory that builds a DefaultVersionPublisher from every LibraryVersion the container
 * provides, paired with one registry shared by all publishers it creates.
 */
package c.b.c.j;

import java.util.Set;

public final class VersionPublisherFactory implements com.google.firebase.components.ComponentFactory {

  public static final VersionPublisherFactory INSTANCE = new VersionPublisherFactory();

  @Override
  public Object create(com.google.firebase.components.ComponentContainer container) {
    Set<LibraryVersion> libs = container.setOf(LibraryVersion.class);
    // lazily create the shared registry
    LibraryVersionRegistry registry = LibraryVersionRegistry.instance;
    // The second check under the class lock keeps two racing threads from each installing a
    // registry.
    if (registry == null) {
      synchronized (LibraryVersionRegistry.class) {
        registry = LibraryVersionRegistry.instance;
        if (registry == null) {
          registry = new LibraryVersionRegistry();
          LibraryVersionRegistry.instance = registry;
        }
      }
    }
    return new DefaultVersionPublisher(libs, registry);
  }

}
