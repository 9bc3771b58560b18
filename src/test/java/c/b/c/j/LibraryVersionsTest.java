/*
 * Checks that the version publisher lists library versions from the Firebase component container,
 * then those in LibraryVersionRegistry. The runtime runs eager work on the calling thread and has
 * no registrars. It wires one version into a set, which the publisher's factory receives.
 */
package c.b.c.j;

import static org.junit.Assert.assertEquals;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;
import com.google.firebase.components.Dependency;

import java.util.Collections;

import org.junit.Test;

public class LibraryVersionsTest {

  @Test
  public void publisherListsContainerVersionsThenRegistryEntries() {
    ComponentRuntime runtime = new ComponentRuntime(Runnable::run, Collections.emptyList(),
        Component.intoSet(new SimpleLibraryVersion("app", "1.0"), LibraryVersion.class),
        Component.builder(VersionPublisher.class).add(Dependency.setOf(LibraryVersion.class))
            .factory(VersionPublisherFactory.INSTANCE).build());
    VersionPublisher publisher = runtime.get(VersionPublisher.class);
    // Each entry reads name/version, and entries are separated by a space.
    assertEquals("app/1.0", publisher.getVersionList());
    // The registry list is changed under its own lock, and the publisher sees the new entry on its
    // next call.
    synchronized (LibraryVersionRegistry.instance.versions) {
      LibraryVersionRegistry.instance.versions.add(new SimpleLibraryVersion("extra", "2.1"));
    }
    try {
      assertEquals("app/1.0 extra/2.1", publisher.getVersionList());
    } finally {
      // Clearing the static registry keeps the extra version from reaching other tests.
      LibraryVersionRegistry.instance.versions.clear();
    }
  }
}
