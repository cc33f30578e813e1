package com.torvevio.eventoride;

import android.app.Application;

import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.torvevio.eventoride.Utilities.FlurryConstants;

/**
 * One-time set-up before any screen: the image loader every list and banner uses, and the Flurry
 * session the FlurryConstants events are logged into.
 */
public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        new FlurryAgent.Builder()
                .withLogEnabled(false)
                .build(this, FlurryConstants.FLURRY_KEY);
    }
}
