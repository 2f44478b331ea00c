package com.elvavo.elvavo.utils.usecase;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Use case scheduling on Android: the work on the given executor, the view updates on the main
 * thread.
 */
public class AndroidSchedulers implements Interactor.Schedulers {

    private final Executor background;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AndroidSchedulers(Executor background) {
        this.background = background;
    }

    @Override
    public void runInBackground(Runnable work) {
        background.execute(work);
    }

    @Override
    public void runOnMain(Runnable update) {
        mainHandler.post(update);
    }
}
