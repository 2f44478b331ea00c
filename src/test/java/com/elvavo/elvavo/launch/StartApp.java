package com.elvavo.elvavo.launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvavo.elvavo.testsupport.DevicePlayServices;
import com.elvavo.elvavo.testsupport.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

/**
 * The host's part, as a device would do it: starts the stand-in server, then the app through the manifest's
 * launcher intent, follows the activities it starts, and shows the screen it reaches (the texts of the visible
 * views, and a PNG screenshot in target/start-screen.png). Run by the README's start command; not a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The stand-in server on the ports that the manifest's meta-data name.
        StandInServer server = StandIn.startServer(5222, 8080, 9443);
        // -Dstart.account=+85291234567 starts as a device where that number has signed up.
        String account = System.getProperty("start.account");
        try {
            if (account != null) {
                StandIn.signUp(server, account, "Me", "HK");
            }
            // Google Play services, as a phone has them.
            DevicePlayServices.install();
            Activity activity = StandIn.launch();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            show(activity);
            if (account != null) {
                boolean online = StandIn.waitFor(() -> StandIn.client().isConnected(), 20_000);
                System.out.println(online ? "Connected and logged in to the stand-in server as " + account
                        : "Not connected to the stand-in server");
            }
        } finally {
            server.stop();
        }
    }

    static void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        StringBuilder out = new StringBuilder("Screen: " + activity.getClass().getName() + "\n");
        for (String text : texts) {
            out.append("  ").append(text).append('\n');
        }
        File png = new File("target/start-screen.png");
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream stream = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        out.append("Screenshot: ").append(png.getAbsolutePath()).append('\n');
        System.out.print(out);
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
