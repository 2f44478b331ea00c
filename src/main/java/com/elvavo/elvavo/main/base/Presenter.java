/*
 * Lifecycle callbacks that BasePresenterFragment drives in fragment order.
 */
package com.elvavo.elvavo.main.base;

public interface Presenter<V> {

    void attachView(V view);

    void start();

    void resume();

    void pause();

    void destroyView();

    void destroy();

}
