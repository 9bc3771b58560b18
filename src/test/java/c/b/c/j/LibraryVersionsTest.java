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
        Component.intoSet(new a_2("app", "1.0"), e.class),
        Component.builder(f.class).add(Dependency.setOf(e.class)).factory(b_2.a).build());
    f publisher = runtime.get(f.class);
    assertEquals("app/1.0", publisher.a());
    synchronized (d.b.a) {
      d.b.a.add(new a_2("extra", "2.1"));
    }
    try {
      assertEquals("app/1.0 extra/2.1", publisher.a());
    } finally {
      d.b.a.clear();
    }
  }
}
