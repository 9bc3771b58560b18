package c.b.c.j;

/**
 * Empty base type; c_2 casts each element of its sets to a_2.
 */
public abstract class e {

}
