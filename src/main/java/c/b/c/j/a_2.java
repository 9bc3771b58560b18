package c.b.c.j;

/**
 * Immutable name and version pair; the constructor rejects null for either, so equals, hashCode
 * and toString never meet a null field.
 */
public final class a_2 extends e {

  // library name
  public final String a;
  // library version
  public final String b;

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof e) {
      a_2 that = (a_2) o;
      return this.a.equals(that.a)
              && this.b.equals(that.b);
    }
    return false;
  }

  public a_2(String libraryName, String version) {
    if (libraryName == null) {
      throw new NullPointerException("Null libraryName");
    }
    this.a = libraryName;
    if (version == null) {
      throw new NullPointerException("Null version");
    } else {
      this.b = version;

    }
  }

  @Override
  public int hashCode() {
    // Multiply-then-xor: h is 1000003 before the name's hash is mixed in, then multiplied again
    // before the version's.
    int h = 1;
    h *= 1000003;
    h ^= this.a.hashCode();
    h *= 1000003;
    h ^= this.b.hashCode();
    return h;
  }

  @Override
  public String toString() {
    return "LibraryVersion{"
            + "libraryName=" + a + ", "
            + "version=" + b
            + "}";
  }

}
