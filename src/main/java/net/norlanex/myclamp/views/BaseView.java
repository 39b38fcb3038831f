package net.norlanex.myclamp.views;

/**
 * A view driven by a presenter.
 */
public interface BaseView<P> {

    void setPresenter(P presenter);

    void showMessage(String message);

    void showProgressBar(boolean shouldShow);

    void showList(boolean shouldShow);
}
