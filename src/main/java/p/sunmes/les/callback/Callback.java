/*
 * Action with no arguments and no result, used for click and toggle handlers.
 */
package p.sunmes.les.callback;

public interface Callback {
    void call();
}
