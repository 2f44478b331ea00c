/*
 * Loads the image named by the intent's options on a background thread, shows it in a
 * CropImageView, and on save decodes the chosen region and writes it out, returning the saved URI
 * or an error as the activity result. Loading runs through loadSubscription, which is started on
 * resume and cancelled on pause. Saving is handed to an ObservableCache under the key "save_image"
 * as a deferred factory. The cache lives in a retained HolderFragment, and onResume re-subscribes
 * saveObserver whenever that key is still present. Both observers store the value from onNext and
 * act on it only in onCompleted.
 */
package com.elvavo.elvavo.ui.crop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.dialog.ElvavoProgressDialog;
import com.welvetra.wispiapp.R;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func0;
import rx.schedulers.Schedulers;
import android.graphics.Bitmap;
import rx.functions.Func1;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;

public class CropImageActivity extends AppCompatActivity {

    /**
     * Chooses the layout in onCreate. It stays REGULAR unless the intent carries
     * "VIEW_MODE_EXTRA".
     */
    private ViewMode viewMode = ViewMode.REGULAR;
    private CropImageView cropView;
    private Subscription loadSubscription = null;
    private Subscription saveSubscription = null;
    /**
     * Set only by applyHolder once a load completes. saveImage reads its sampleSize, and
     * cropView.hasBitmap is only true after applyHolder has called setBitmap.
     */
    private Utils.CropBitmapHolder bitmapHolder = null;
    private CropOptions cropOptions = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        if (intent.hasExtra("VIEW_MODE_EXTRA")) {

            Bundle extras = intent.getExtras();
            // Enum.valueOf throws if the extra is null or does not exactly match a constant name.
            viewMode = ViewMode.valueOf(extras.getString("VIEW_MODE_EXTRA"));
        }

        // CHANNEL and PROFILE share the profile layout, and everything else falls back to the
        // regular one.
        switch (viewMode) {
            case CHANNEL:
            case PROFILE:
                setContentView(R.layout.crop_profile_page);
                break;
            case REGULAR:
            default:
                setContentView(R.layout.activity_crop_image);
                break;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();

        // Adds the fragment only when the tag is absent, so a recreated activity keeps using the
        // retained instance and the save entry in its cache.
        if (fragmentManager.findFragmentByTag("HolderFragment") == null) {
            fragmentManager.beginTransaction()
                    .add(new HolderFragment(), "HolderFragment")
                    .commit();
        }

        cropView = (CropImageView) findViewById(R.id.image);

        // The aspect ratio and shape are stored before any bitmap arrives; updateLayout uses them
        // once both a bitmap and a size exist.
        cropOptions = CropOptions.fromIntent(getIntent());
        cropView.setAspectRatio(cropOptions.getAspectX(), cropOptions.getAspectY());
        cropView.setOverlayShape(cropOptions.getOverlayShape());

        Toolbar toolbar = (Toolbar) findViewById(R.id.actionbar_toolbar);

        // Some layouts may lack the toolbar, in which case no action bar is set up.
        if (toolbar != null) {
            setSupportActionBar(toolbar);

            ActionBar actionBar = getSupportActionBar();

            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_left_white_24dp);
            actionBar.setTitle(R.string.crop_image);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onPause nulls loadSubscription, so every resume decodes the image again, and applyHolder
        // then re-centres it.
        startLoad();

        ObservableCache cache = getObservableCache();

        // A save started before a pause or recreation is still keyed in the cache, so the progress
        // dialog is reshown and the observer reattached.
        if (cache.contains("save_image")) {
            showProgress();
            saveSubscription = cache.subscribe("save_image", saveObserver, true);
        } else {
            hideProgress();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Unsubscribing stops callbacks into this activity while it is paused. The cache entry is
        // left in place so onResume can pick up a running save.
        cancelLoad();
        cancelSave();
        hideProgress();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.crop_image_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // 1001 is treated exactly like the save menu item.
            case 1001:
            case R.id.save:
                saveImage();
                return true;
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called after a load. setScale clamps initialScale into the range computed by setBitmap's
     * layout pass, then centerCrop centres the image over the crop rectangle.
     */
    void applyHolder(Utils.CropBitmapHolder holder) {
        bitmapHolder = holder;
        cropView.setBitmap(bitmapHolder.bitmap, bitmapHolder.rotation);
        cropView.setScale(cropView.getInitialScale());
        cropView.centerCrop();
    }

    void finishWithError(Throwable e) {
        setErrorResult(e);
        finish();
    }

    void finishWithUri(Uri uri) {
        setResultUri(uri);
        finish();
    }

    /**
     * Errors during saving do not finish the activity right away. The result is set only when a
     * dialog button is tapped.
     */
    void showErrorDialog(final Throwable e) {
        ElvavoDialogFactory.getInstance().buildFromResIdsWithListener(
                this,
                R.string.ERROR,
                R.string.CHATROOM_UNSUPPORTED_FILE,
                new ErrorDialogClickListener(this, e))
                .show();
    }

    private void setResultUri(Uri uri) {
        // The URI is returned both as the intent data and as the "output" extra.
        setResult(Activity.RESULT_OK, new Intent().setData(uri).putExtra("output", uri));
    }

    final void setErrorResult(Throwable error) {
        // Result code 2 marks failure. The Throwable travels as a Serializable extra under
        // "error".
        setResult(2, new Intent().putExtra("error", error));
    }

    final void cancelLoad() {
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
            loadSubscription = null;
        }
    }

    final void cancelSave() {
        if (saveSubscription != null) {
            saveSubscription.unsubscribe();
            saveSubscription = null;
        }
    }

    private void showProgress() {
        // createProgressDialog may return null, in which case no dialog is shown.
        ElvavoProgressDialog dialog = ElvavoDialogFactory.createProgressDialog(this);

        if (dialog != null) {
            dialog.setMessageResId(R.string.PLEASE_WAIT);
            dialog.showDialog();
        }
    }

    final void hideProgress() {
        ElvavoProgressDialog.forceDismiss(getSupportFragmentManager());
    }

    private void saveImage() {
        // Blocks a second save while one is subscribed, and blocks saving before a bitmap has been
        // loaded.
        if (saveSubscription == null && true == cropView.hasBitmap()) {
            showProgress();
            Func0<Observable<Uri>> action = createSaveAction(
                    this,
                    cropOptions,
                    bitmapHolder,
                    cropView.getScaledCropRect(bitmapHolder.sampleSize)
            );
            ObservableCache cache = getObservableCache();
            // Registers the save under the same key that onResume and SaveObserver check, so the
            // save can be reattached after a pause and is dropped when it ends.
            saveSubscription = cache.subscribeOrCreate("save_image", action, saveObserver, true);
        }
    }

    private void startLoad() {
        if (loadSubscription == null) {
            // subscribeOn in createLoadObservable puts the decode on an io thread. observeOn
            // brings the results back to the main thread because applyHolder touches views.
            loadSubscription = createLoadObservable(this, cropOptions.getSourceUri())
                     .observeOn(AndroidSchedulers.mainThread())
                     .subscribe(loadObserver);
        }
    }
    /**
     * Built once per activity instance by the field initializers, before onCreate runs.
     */
    private Observer<Utils.CropBitmapHolder> loadObserver = new LoadObserver(this);
    private Observer<Uri> saveObserver = new SaveObserver(this);

    private Func0<Observable<Uri>> createSaveAction(final Context context,
                                                    final CropOptions options,
                                                    final Utils.CropBitmapHolder holder,
                                                    final Rect rect) {

        return new SaveObservableFactory(this, context, options, holder, rect);
    }

    private Observable<Utils.CropBitmapHolder> createLoadObservable(final Context context, final Uri uri) {

        // just(null) emits one item, so the map runs exactly once on the io thread and its result
        // or exception becomes the single event.
        return Observable.just((Void)null)
                .subscribeOn(Schedulers.io())
                .map(new LoadBitmapFunction(this, context, uri));
    }

    final Observable<Uri> createSaveObservable(final Context context,
                                                      final CropOptions options,
                                                      final Utils.CropBitmapHolder holder,
                                                      final Rect rect) {
        // Crop, then save, in one chain. An exception in either map reaches SaveObserver.onError.
        // The switch back to the main thread is added by SaveObservableFactory.
        return Observable.just((Void)null)
                .subscribeOn(Schedulers.io())
                .map(new CropBitmapFunction(this, context, options, holder, rect))
                .map(new SaveBitmapFunction(this, context, options));
    }

    final ObservableCache getObservableCache() {
        // Assumes the fragment added in onCreate can be found by its tag; a null lookup would
        // throw here.
        return ((HolderFragment)getSupportFragmentManager().findFragmentByTag("HolderFragment")).getCache();
    }

    /**
     * Raw Func1: call casts its argument and delegates to the typed method.
     */
    static class CropBitmapFunction implements Func1 {
        final CropImageActivity activity;
        final Context context;
        final CropOptions options;
        final Utils.CropBitmapHolder holder;
        final Rect rect;

        CropBitmapFunction(CropImageActivity activity, Context context, CropOptions options, Utils.CropBitmapHolder holder, Rect rect) {
            this.activity = activity;
            this.context = context;
            this.options = options;
            this.holder = holder;
            this.rect = rect;
        }

        @Override
        public Object call(Object o) {
            return cropBitmap((Void)o);
        }

        /**
         * First save step. rect is in source pixels, from getScaledCropRect(holder.sampleSize). The
         * rotation found at load time is applied while decoding.
         */
        public Bitmap cropBitmap(Void aVoid) {
            return Utils.decodeCropped(context, options.getSourceUri(), holder.rotation, rect, options);
        }
    }

    /**
     * Any button finishes the activity with result code 2 and the error that triggered the dialog.
     */
    static class ErrorDialogClickListener implements DialogInterface.OnClickListener {
        final CropImageActivity activity;
        final Throwable error;

        ErrorDialogClickListener(CropImageActivity activity, Throwable error) {
            this.activity = activity;
            this.error = error;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            activity.setErrorResult(error);
            activity.finish();
        }
    }

    /**
     * setRetainInstance keeps this fragment, and so its cache, alive across configuration-change
     * recreation of the activity.
     */
    public static final class HolderFragment extends Fragment {
        private ObservableCache cache = new ObservableCache();

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            setRetainInstance(true);
        }

        public ObservableCache getCache() {
            return cache;
        }
    }

    static class LoadBitmapFunction implements Func1 {
        final CropImageActivity activity;
        final Context context;
        final Uri uri;

        LoadBitmapFunction(CropImageActivity activity, Context context, Uri uri) {
            this.activity = activity;
            this.context = context;
            this.uri = uri;
        }

        @Override
        public Object call(Object o) {
            return loadHolder((Void) o);
        }

        public Utils.CropBitmapHolder loadHolder(Void aVoid) {
            try {
                return Utils.loadCropBitmap(context, uri);
            } catch (Throwable throwable) {
                // Checked failures are wrapped so the map operator can report them through
                // onError, which makes LoadObserver finish the activity with an error result.
                throw new RuntimeException(throwable);
            }
        }
    }

    /**
     * Because the load observable emits one item, onNext stores the holder before onCompleted
     * applies it, unless onError fires instead.
     */
    static class LoadObserver implements Observer {
        final CropImageActivity activity;
        private Utils.CropBitmapHolder holder = null;

        LoadObserver(CropImageActivity activity) {
            this.activity = activity;
        }

        public void setHolder(Utils.CropBitmapHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onCompleted() {
            // Clearing the subscription first lets a later startLoad run again.
            activity.cancelLoad();
            activity.applyHolder(holder);
        }

        @Override
        public void onError(Throwable e) {
            activity.cancelLoad();
            activity.finishWithError(e);
        }

        @Override
        public void onNext(Object cropBitmapHolder) {
            setHolder((Utils.CropBitmapHolder) cropBitmapHolder);
        }
    }

    static class SaveBitmapFunction implements Func1 {
        final CropImageActivity activity;
        final Context context;
        final CropOptions options;

        SaveBitmapFunction(CropImageActivity activity, Context context, CropOptions options) {
            this.activity = activity;
            this.context = context;
            this.options = options;
        }

        @Override
        public Object call(Object o) {
            return saveBitmap((Bitmap) o);
        }

        public Uri saveBitmap(Bitmap bitmap) {
            try {
                return Utils.saveCroppedImage(
                        context,
                        options.getSourceUri(),
                        options.getOutputUri(),
                        bitmap,
                        options.getAsPng()
                );
            } catch (Throwable throwable) {
                // Wrapped for the same reason as the load: the map turns it into
                // SaveObserver.onError, which shows the dialog.
                throw new RuntimeException(throwable);
            }
        }
    }

    /**
     * Defers building the save chain until call(), so the cache decides when an observable is
     * created.
     */
    static class SaveObservableFactory implements Func0 {
        final CropImageActivity activity;
        final Context context;
        final CropOptions options;
        final Utils.CropBitmapHolder holder;
        final Rect rect;

        SaveObservableFactory(CropImageActivity activity, Context context, CropOptions options, Utils.CropBitmapHolder holder, Rect rect) {
            this.activity = activity;
            this.context = context;
            this.options = options;
            this.holder = holder;
            this.rect = rect;
        }

        @Override
        public Observable<Uri> call() {
            return getSaveObservable();
        }

        public Observable<Uri> getSaveObservable() {
            // SaveObserver updates the UI and finishes the activity, so events are moved to the
            // main thread.
            return activity.createSaveObservable(context, options, holder, rect)
                    .observeOn(AndroidSchedulers.mainThread());
        }
    }

    static class SaveObserver implements Observer {
        final CropImageActivity activity;
        private Uri uri = null;

        SaveObserver(CropImageActivity activity) {
            this.activity = activity;
        }

        public void setUri(Uri uri) {
            this.uri = uri;
        }

        @Override
        public void onCompleted() {
            // The key is removed first so a later onResume does not reattach to a finished save.
            activity.getObservableCache().remove("save_image");
            activity.cancelSave();
            activity.finishWithUri(uri);
            activity.hideProgress();
        }

        @Override
        public void onError(Throwable e) {
            // Unlike success, the activity stays open here until the error dialog is dismissed.
            activity.getObservableCache().remove("save_image");
            activity.cancelSave();
            activity.hideProgress();
            activity.showErrorDialog(e);
        }

        @Override
        public void onNext(Object savedUri) {
            setUri((Uri) savedUri);
        }
    }

    /**
     * Picks the layout in onCreate. PROFILE and CHANNEL behave the same in this file.
     */
    public enum ViewMode {
        REGULAR,
        PROFILE,
        CHANNEL
    }
}
