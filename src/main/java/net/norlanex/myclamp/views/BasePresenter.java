package net.norlanex.myclamp.views;

/**
 * A presenter attached to its context and view.
 */
public interface BasePresenter<C, V> {

    void attach(C context, V view);
}
