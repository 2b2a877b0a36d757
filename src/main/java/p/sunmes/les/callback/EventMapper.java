/*
 * Handler called with two values, of types A and B, returning nothing.
 */
package p.sunmes.les.callback;

public interface EventMapper<A, B> {
    void apply(A a, B b);
}
