package com.elvavo.elvavo.main.base;

/**
 * Used only while the fragment's presenter is still null.
 */
public interface PresenterFactory<T extends Presenter> {

    /**
     * Create an instance of presenter
     *
     * @return a {@link Presenter}
     */
    T create();
}
