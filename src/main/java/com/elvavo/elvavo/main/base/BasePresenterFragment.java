/*
 * Ties a presenter's lifecycle to the fragment's. A presenter is built once from the subclass's
 * factory and given the view in onCreate, then again in onViewCreated. It is then handed to
 * onPresenterReady and started. Resume, pause, destroyView and destroy calls are forwarded as the
 * fragment reaches each stage.
 */
package com.elvavo.elvavo.main.base;

import android.os.Bundle;
import android.view.View;

import com.elvavo.Log;
import com.elvavo.elvavo.mediaplayer.ui.MediaPlayerSupportFragment;

public abstract class BasePresenterFragment<P extends Presenter<V>, V> extends MediaPlayerSupportFragment {

    private P presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.info("onCreate");

        // Only builds a presenter when none is held, so a repeated onCreate on the same instance
        // reuses it.
        if (presenter == null) {
            presenter = createPresenterFactory().create();
        }

        presenter.attachView(getPresenterView());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.info("onActivityCreated");
        presenter.attachView(getPresenterView());
        onPresenterReady(presenter);
        presenter.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.pause();
    }

    @Override
    public void onDestroyView() {
        presenter.destroyView();
        super.onDestroyView();
        Log.info("onStop");
    }

    @Override
    public void onDestroy() {
        presenter.destroy();
        super.onDestroy();
        Log.info("onDestroy");
    }

    protected abstract PresenterFactory<P> createPresenterFactory();

    protected abstract void onPresenterReady(P presenter);

    /**
     * Defaults to the fragment itself, so a subclass either implements V or overrides this.
     */
    protected V getPresenterView() {
        return (V) this;
    }

}
