/*
 * Handler called with a single value of the type it is declared for.
 */
package p.sunmes.les.callback;

public interface EventHandler<T> {
    void handle(T t);
}
