/*
 * Starts MainActivity under Robolectric against the backend replacement, gives it a country as a
 * geo-IP answer and dumps what the screen then shows. start() builds the activity through its
 * whole lifecycle and waits for the first loads. It then looks up the offers fragment so the
 * country handler can report to it, and waits again. Finally print walks the decor view tree to
 * standard output and saveScreenshot renders the same tree to a PNG. The backend is set up before
 * the activity is built.
 */
package com.belmetor.money.make.cash;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belmetor.money.make.cash.activity.MainActivity;
import com.belmetor.money.make.cash.fragment.OffersFragment;
import com.belmetor.money.make.cash.network.NetworkManager;
import com.belmetor.money.make.cash.network.Request;
import com.belmetor.money.make.cash.network.request.get.RequestGetCountryFromFreeGeoIp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start command (README): runs the backend replacement, launches MainActivity as the launcher
 * would, lets the first loads finish and prints the texts of the visible views. The geo-IP host is
 * not reached here, so its answer (the country) is handed to the app's own handler, as the network
 * would, with the offers screen listening as it does on a refresh.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() {
        TestSupport.backend();
        // setup() runs create, start, resume and visible, so the fragments are attached by the
        // time the loop below reads the fragment manager.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.settle(2000);
        MainActivity activity = controller.get();
        OffersFragment offers = null;
        // Keeps the last OffersFragment found; if none is attached, offers stays null and is
        // passed on as the listener as it is.
        for (android.support.v4.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof OffersFragment) {
                offers = (OffersFragment) fragment;
            }
        }
        RequestGetCountryFromFreeGeoIp geoIp = new RequestGetCountryFromFreeGeoIp();
        Request request = geoIp.createRequest(activity, NetworkManager.RequestId.GetCountryFromFreeGeoIp, geoIp.new Data());
        // Goes straight to the success path with a body holding only country_code, so no request
        // is sent; the offers fragment receives the result as listener.
        geoIp.new ResponseHandler(activity, request, offers).onRequestSuccess("{\"country_code\":\"US\"}");
        // The second wait lets any reloads started by the new country finish before the dump.
        TestSupport.settle(2000);
        System.out.println("=== MainActivity ===");
        View screen = controller.get().getWindow().getDecorView();
        print(screen, "");
        saveScreenshot(screen, "target/start.png");
    }

    private static void saveScreenshot(View screen, String path) {
        // The bitmap takes the decor view's laid-out width and height, with full colour and alpha.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // try-with-resources closes the stream; a failed write is only printed, so the test does
        // not fail over the file.
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            System.out.println("screenshot: " + path);
        } catch (IOException e) {
            System.out.println("no screenshot: " + e.getMessage());
        }
    }

    private static void print(View view, String indent) {
        // A view that is not VISIBLE prunes its whole subtree, so texts inside a hidden container
        // are never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit texts are TextView subclasses, so their texts print too; empty texts
        // are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Each level adds two spaces, so indentation follows nesting depth, although
                // levels without text print nothing.
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
