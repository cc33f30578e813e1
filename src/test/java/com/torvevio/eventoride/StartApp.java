package com.torvevio.eventoride;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.torvevio.eventoride.Utilities.ApisList;
import com.torvevio.eventoride.Utilities.Network.CommonPostData;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The start command (not a test: surefire's name patterns skip it):
 * mvn -B test -Dtest=StartApp -Dlat=LAT -Dlng=LNG -Devents=FILE
 * It starts the backend, points both app hosts at it, posts each event of FILE (a JSON array of
 * create-event forms) to it, then plays the device: permissions granted, a network fix at LAT,
 * LNG, sensors present. It launches SplashActivity, runs the main looper until the main screen
 * is up, and writes a PNG of each screen reached to target/screens/: the splash, the main
 * screen's AR view and, after its list icon, the list.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppHarness {

    @Test
    public void start() throws Exception {
        double fixLat = Double.parseDouble(System.getProperty("lat", "52.5200"));
        double fixLng = Double.parseDouble(System.getProperty("lng", "13.4050"));
        String events = System.getProperty("events");
        if (events != null) {
            JSONArray forms = new JSONArray(new String(Files.readAllBytes(new File(events).toPath()), StandardCharsets.UTF_8));
            for (int i = 0; i < forms.length(); i++) {
                JSONObject event = forms.getJSONObject(i);
                List<NameValuePair> form = new ArrayList<>();
                for (Iterator<String> keys = event.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    form.add(new BasicNameValuePair(key, event.getString(key)));
                }
                System.out.println("backend: " + CommonPostData.getResponse(ApisList.addEventApi, form));
            }
        }
        System.out.println("backend at " + backend.url());

        grantLocation();
        networkFix(fixLat, fixLng);
        addSensors();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(4000);
        screenshot(splash, "1-splash");
        Intent main = nextStarted(splash);
        EventFragmentActivity mainScreen = Robolectric.buildActivity(EventFragmentActivity.class, main).setup().get();
        waitUntil("the main screen", () -> mainScreen.findViewById(R.id.card_recycler_view) != null);
        idle(1500);
        screenshot(mainScreen, "2-main");
        mainScreen.findViewById(R.id.menu_list).performClick();
        idle(1000);
        screenshot(mainScreen, "3-list");
        System.out.println("main screen up with " + DrawSurfaceView.props.size() + " events this week");
    }

    static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/screens/" + name + ".png");
    }
}
