package c.b.c.j;

/**
 * DefaultVersionPublisher returns its space-separated name/version list from getVersionList().
 */
public interface VersionPublisher {

  String getVersionList();

}
