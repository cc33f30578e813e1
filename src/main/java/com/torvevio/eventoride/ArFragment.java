/*
 * Drives a DrawSurfaceView from the device sensors and lets the user pick a radius on a SeekBar
 * that has a hand-drawn kilometre scale. onCreate looks up the sensors. onResume registers this
 * fragment for their events and as EventFragmentActivity's data listener, and onPause unregisters
 * the sensors. Each sensor event stores the newest reading in static arrays, and once all three
 * kinds have arrived a heading is computed and passed to the draw view as an offset. Slider moves
 * are snapped to steps of five and written to EventFragmentActivity.radiusString while a short
 * loading dialog is shown.
 */
package com.torvevio.eventoride;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.SeekBar;

import java.util.ArrayList;

public class ArFragment extends Fragment implements SensorEventListener,
        EventFragmentActivity.DataChangeListener {

    private DrawSurfaceView mDrawView;

    private SensorManager mSensorManager;

    /**
     * These fields are static, so the sensors and readings are shared by every instance of this
     * fragment; each reading stays null until the first event of its kind arrives.
     */
    public static Sensor orientationSensor, accelerometer, magnetometer;

    public static float[] mOrientation = null;

    public static float[] mAccelerometer = null;

    public static float[] mGeomagnetic = null;

    private SeekBar seekbar;
    private ProgressDialog pDialog;

    public ArFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once here and reused for every slider change, which shows the dialog and dismisses
        // it a second later.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);

        // onCreate runs before onResume, so the manager and sensors are set by the time onResume
        // registers for them.
        mSensorManager = (SensorManager) getActivity()
                .getSystemService(Context.SENSOR_SERVICE);

        orientationSensor = mSensorManager
                .getDefaultSensor(Sensor.TYPE_ORIENTATION);
        accelerometer = mSensorManager
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = mSensorManager
                .getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.ar_view, container, false);

        new DrawSurfaceView(getActivity());
        // The draw view comes from the inflated layout, and onSensorChanged checks it for null
        // before using it.
        mDrawView = (DrawSurfaceView) view.findViewById(R.id.drawSurfaceView);

        setSeekbar(view);
        return view;
    }

    public void onResume() {
        super.onResume();
        mSensorManager.registerListener(this, orientationSensor,
                SensorManager.SENSOR_DELAY_GAME);
        mSensorManager.registerListener(this, accelerometer,
                SensorManager.SENSOR_DELAY_GAME);
        mSensorManager.registerListener(this, magnetometer,
                SensorManager.SENSOR_DELAY_GAME);

        // Set on each resume so that EventFragmentActivity sends its data callbacks to this
        // fragment.
        EventFragmentActivity.dataChangeListener = this;
    }

    public void onPause() {
        super.onPause();
        // Stops sensor events while the fragment is paused; onResume registers them again.
        mSensorManager.unregisterListener(this, orientationSensor);
        mSensorManager.unregisterListener(this, accelerometer);
        mSensorManager.unregisterListener(this, magnetometer);

    }

    private void setSeekbar(View view) {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        android.graphics.Point displaysize = new android.graphics.Point();
        display.getSize(displaysize);
        int width = displaysize.x;
        int size;


        // Screen width is bucketed into three scale widths with matching label sizes; for example,
        // a display 1080 pixels wide gives a scale width of 1100 and 40-pixel text.
        if (width > 1000) {
            width = 1100;
            size = 40;
        } else if (width >= 700) {
            width = 825;
            size = 30;
        } else {
            width = 550;
            size = 25;
        }

        int seekbarmax = 55;
        // Integer division gives the pixels per slider step: 1100/55 = 20, 825/55 = 15 and 550/55
        // = 10.
        float seekbarpoints = width / seekbarmax;

        seekbar = (SeekBar) view.findViewById(R.id.seekBar);
        seekbar.setMax(seekbarmax);

        Paint paint_bg = new Paint();
        paint_bg.setColor(Color.parseColor("#00000000"));
        paint_bg.setStyle(Paint.Style.FILL);
        paint_bg.setStrokeWidth(1);

        Paint p = new Paint();
        p.setColor(Color.WHITE);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(2);

        Paint textp = new Paint(Paint.ANTI_ALIAS_FLAG);
        textp.setColor(Color.WHITE);
        textp.setTextSize(size);
        textp.setTypeface(Typeface.DEFAULT_BOLD);

        float point = 0;

        // The bitmap is 180 pixels high, with labels near the top and tick marks running from y
        // 140 to the bottom edge.
        Bitmap bitmap = Bitmap.createBitmap(width, 180, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        canvas.drawRect(0, 0, width - 1, 179, paint_bg);


        // Walks every step from 0 to 55, but only multiples of five strictly between the two ends
        // get a label and a tick; with width 1100, step 5 lands at x 100 and step 50 at x 1000.
        for (int i = 0; i <= seekbarmax; i++) {
            canvas.save();
            if (i != 0 && i < seekbarmax) {
                if (i % 5 == 0) {
                    // Rotating around the text anchor turns each number on its side, and restore
                    // undoes the rotation before the tick is drawn.
                    canvas.rotate(90, point - 5, 40);

                    canvas.drawText(Integer.toString(i), point - 5, 40, textp);
                    canvas.restore();
                }
                if (i % 5 == 0)
                    canvas.drawLine(point, 140, point, 180, p);
            }
            point += seekbarpoints;
        }
        canvas.save();
        // The unit label is also drawn on its side, placed in from the right edge by the text
        // size.
        canvas.rotate(90, width - size, 60);
        canvas.drawText("Kms", width - size, 60, textp);
        canvas.restore();

        Drawable drawable = new BitmapDrawable(getResources(), bitmap);
        // The drawn scale replaces the progress drawable, so the ticks and labels appear on the
        // bar itself.
        seekbar.setProgressDrawable(drawable);

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Values above 48 snap to 50. Other values are rounded down by integer division to
                // a multiple of five, so 23 becomes 20, and anything below 5 is raised to 5.
                if(progress>48){
                    progress=50;
                }
                progress = (int) (Math.floor(progress/5)*5);

                if (progress < 5) progress = 5;
                // Writing the snapped value back keeps the thumb on a step; a snapped value maps
                // to itself, so a repeated callback leaves it unchanged.
                seekBar.setProgress(progress);
                // The top step, 50, is reported as "100"; every other step is reported as its own
                // number.
                if (progress == 50) {
                    EventFragmentActivity.radiusString = "100";
                } else {
                    EventFragmentActivity.radiusString = progress + "";
                }

                // stopping progress dialog after delay
                pDialog.show();
                // The dialog stays up for 1000 ms, and the dismiss is posted to the looper of the
                // thread that is handling the slider callback.
                new Handler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                pDialog.dismiss();
                            }
                        }, 1000);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Starting the slider at the lowest step also runs the listener once, which sets
        // radiusString to "5" and briefly shows the dialog.
        seekbar.setProgress(5);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    // Updates the drawing offset from the sensor readings, depending on
    // whether the phone is held in landscape or portrait mode
    @Override
    public void onSensorChanged(SensorEvent event) {

        // Each event replaces only the array for its own sensor type, so the latest reading of
        // each kind is kept.
        if (event.sensor.getType() == Sensor.TYPE_ORIENTATION)
            mOrientation = event.values;
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
            mAccelerometer = event.values;
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
            mGeomagnetic = event.values;

        // Nothing is drawn until every kind of reading has arrived at least once.
        if (mOrientation != null && mAccelerometer != null
                && mGeomagnetic != null) {

            float R[] = new float[9];
            float I[] = new float[9];
            // Gravity and the magnetic field are combined into a rotation matrix; when
            // getRotationMatrix returns false, the event changes nothing.
            boolean success = SensorManager.getRotationMatrix(R, I,
                    mAccelerometer, mGeomagnetic);

            if (success) {
                float orientation[] = new float[3];
                SensorManager.getOrientation(R, orientation);

                // getOrientation returns radians, which are converted to degrees here; for
                // example, 0.5236 rad becomes about 30.
                double azimuth = orientation[0] * 180 / Math.PI;
                double pitch = orientation[1] * 180 / Math.PI;
                double roll = orientation[2] * 180 / Math.PI;

                Configuration config = getResources().getConfiguration();
                Display display = ((WindowManager) getActivity()
                        .getSystemService(Context.WINDOW_SERVICE))
                        .getDefaultDisplay();

                // Do the transformation based on how our device is being held
                if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {

                    // In portrait, the offset is the orientation sensor's first value rather than
                    // the azimuth computed above.
                    int offset = 0;
                    if (mDrawView != null) {
                        mDrawView.setOffset(offset + mOrientation[0]);
                        // Requests a redraw so that the new offset takes effect.
                        mDrawView.invalidate();
                    }

                } else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {

                    float temp = 0;

                    // In landscape, the computed azimuth is shifted by the screen rotation: an
                    // azimuth of 30 gives 120 with ROTATION_90 and -60 with ROTATION_270, and
                    // stays at 30 for any other rotation.
                    if (display.getRotation() == Surface.ROTATION_90) {
                        temp = 90;
                    } else if (display.getRotation() == Surface.ROTATION_270) {
                        temp = -90;
                    }

                    if (mDrawView != null) {
                        mDrawView.setOffset((float) azimuth + temp);
                        mDrawView.invalidate();
                    }

                }

            }
        }
    }

    @Override
    public void onDataChangeListener(ArrayList<Point> categories_data) {
    }
}
