package c.b.c.j;

/**
 * c_2 returns its space-separated name/version list from a().
 */
public interface f {

  String a();

}
