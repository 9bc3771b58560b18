/*
 * Immutable value pairing a library name with a version string, both required non-null by the
 * constructor, which throws NullPointerException otherwise. Equality and hashing use both fields.
 */
package c.b.c.j;

public final class SimpleLibraryVersion extends LibraryVersion {

  // library name
  public final String libraryName;
  // library version
  public final String version;

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof LibraryVersion) {
      SimpleLibraryVersion that = (SimpleLibraryVersion) o;
      return this.libraryName.equals(that.libraryName)
              && this.version.equals(that.version);
    }
    return false;
  }

  public SimpleLibraryVersion(String libraryName, String version) {
    if (libraryName == null) {
      throw new NullPointerException("Null libraryName");
    }
    this.libraryName = libraryName;
    if (version == null) {
      throw new NullPointerException("Null version");
    } else {
      this.version = version;

    }
  }

  @Override
  public int hashCode() {
    // Multiply-then-XOR with 1000003 mixes both field hashes: h = ((1000003 ^ nameHash) * 1000003)
    // ^ versionHash, overflow wrapping as int arithmetic.
    int h = 1;
    h *= 1000003;
    h ^= this.libraryName.hashCode();
    h *= 1000003;
    h ^= this.version.hashCode();
    return h;
  }

  @Override
  public String toString() {
    // Produces, for example, LibraryVersion{libraryName=x, version=y}.
    return "LibraryVersion{"
            + "libraryName=" + libraryName + ", "
            + "version=" + version
            + "}";
  }

}
