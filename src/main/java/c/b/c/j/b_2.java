package c.b.c.j;

import java.util.Set;

public final class b_2 implements com.google.firebase.components.ComponentFactory {

  public static final b_2 a = new b_2();

  @Override
  public Object create(com.google.firebase.components.ComponentContainer container) {
    Set<e> libs = container.setOf(e.class);
    // lazily create the shared registry
    d registry = d.b;
    // Read again under the lock so two racing threads never install two different registries.
    if (registry == null) {
      synchronized (d.class) {
        registry = d.b;
        if (registry == null) {
          registry = new d();
          d.b = registry;
        }
      }
    }
    return new c_2(libs, registry);
  }

}
