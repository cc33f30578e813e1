/*
 * Draws an event radar: a radar bitmap with one blip per nearby event, plus a category card for
 * each event spread across the screen by its compass direction, and opens an event detail screen
 * when a card is tapped. Events come in through the static props list. onDraw measures each one
 * against the viewer's point me and places its blip by distance and by bearing relative to the
 * heading set through setOffset. It writes the card's screen position back into the Point and
 * records touch targets in the static positions list. onTouchEvent hit-tests those positions from
 * the last frame, and card icons and colours come from the static idBitmaps table that arBitmaps
 * rebuilds.
 */
package com.torvevio.eventoride;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatDrawableManager;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.torvevio.eventoride.Event.AddressActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressLint({"DrawAllocation", "ClickableViewAccessibility"})
public class DrawSurfaceView extends View {
    // Events to show, shared by every instance; onDraw reads each one and writes its card's screen
    // x and y back into it.
    public static ArrayList<Point> props = new ArrayList<Point>();
    // Touch targets rebuilt on every onDraw and read by onTouchEvent; it holds one entry per card
    // drawn in the last frame.
    public static ArrayList<Position> positions = new ArrayList();
    // Category id to icon and colour table, filled by arBitmaps and scanned in order by
    // getSuitableBitmap and getSuitablePaint.
    public static ArrayList<CategoryIcon> idBitmaps = new ArrayList();
    // The viewer's point, built once per instance from EventCompass.latitude and longitude; every
    // distance and bearing in onDraw, and the location extras in onTouchEvent, are measured from
    // it.
    Point me = new Point(EventCompass.latitude, EventCompass.longitude,
            "Me", "", "", "", "", "", null, "");

    // White, anti-aliased paint used for the radar, blips, card bitmaps and card text.
    Paint mPaint = new Paint();
    // Semi-transparent black fill (alpha 0x88) behind each full card.
    Paint paint_bg = new Paint();
    Paint paint_logo_bg = new Paint();

    // mRadar and blip are decoded from resources; the ar_ bitmaps are rasterised vector icons, one
    // per category, plus ar_eventOride as the default icon.
    private Bitmap mRadar, blip, ar_eventOride,
            ar_business,
            ar_comedy,
            ar_concerts,
            ar_cooking,
            ar_drinks,
            ar_fashion,
            ar_health,
            ar_photography,
            ar_wellness;

    // Compass heading in degrees, subtracted from every bearing so that 0 afterwards means
    // straight ahead; set through setOffset.
    private double OFFSET = 0.0;
    // Set in onSizeChanged; it scales both the radar distance and the horizontal card spread, and
    // is 0 until the first layout.
    private double screenWidth;
    private double screenHeight = 0.0;

    Context cont;

    // Only stores the context; the paint argument is not used, and no paints or bitmaps are set up
    // here.
    public DrawSurfaceView(Context context, Paint paint) {
        super(context);
        cont = context;
    }

    // Programmatic constructor: 30 px text and a FILL_AND_STROKE card background; paint_logo_bg
    // keeps its default settings.
    public DrawSurfaceView(Context context) {
        super(context);
        cont = context;

        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(30);
        mPaint.setStrokeWidth(DpiUtils.getPxFromDpi(getContext(), 2));
        mPaint.setAntiAlias(true);

        paint_bg.setColor(Color.parseColor("#88000000"));
        paint_bg.setStyle(Paint.Style.FILL_AND_STROKE);
        paint_bg.setStrokeWidth(1);

        arBitmaps(context);

        mRadar = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.radar);
        blip = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.blip);
    }

    // Inflation constructor: 36 px text, a fill-only card background and a blue paint_logo_bg;
    // both full constructors load the same bitmaps and rebuild idBitmaps.
    public DrawSurfaceView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        cont = ctx;

        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(36);
        mPaint.setLinearText(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(DpiUtils.getPxFromDpi(getContext(), 2));
        mPaint.setAntiAlias(true);

        paint_bg.setColor(Color.parseColor("#88000000"));
        paint_bg.setStyle(Paint.Style.FILL);
        paint_bg.setStrokeWidth(0);

        paint_logo_bg.setColor(Color.parseColor("#2797ff"));
        paint_logo_bg.setStyle(Paint.Style.FILL);
        paint_logo_bg.setStrokeWidth(0);

        arBitmaps(ctx);

        mRadar = BitmapFactory.decodeResource(ctx.getResources(),
                R.drawable.radar);
        blip = BitmapFactory.decodeResource(ctx.getResources(),
                R.drawable.blip);
    }

    // Rasterises every category icon once, then maps category ids to them. Several ids share an
    // icon; for example "3", "15" and "31" all use ar_drinks.
    private void arBitmaps(Context ctx) {
        ar_eventOride = getBitmapFromVectorDrawable(ctx, R.drawable.ar_eventoride);
        ar_business = getBitmapFromVectorDrawable(ctx, R.drawable.ar_business);
        ar_comedy = getBitmapFromVectorDrawable(ctx, R.drawable.ar_comedy);
        ar_concerts = getBitmapFromVectorDrawable(ctx, R.drawable.ar_concerts);
        ar_cooking = getBitmapFromVectorDrawable(ctx, R.drawable.ar_cooking);
        ar_drinks = getBitmapFromVectorDrawable(ctx, R.drawable.ar_drinks);
        ar_fashion = getBitmapFromVectorDrawable(ctx, R.drawable.ar_fashion);
        ar_health = getBitmapFromVectorDrawable(ctx, R.drawable.ar_health);
        ar_photography = getBitmapFromVectorDrawable(ctx, R.drawable.ar_photography);
        ar_wellness = getBitmapFromVectorDrawable(ctx, R.drawable.ar_wellness);

        // idBitmaps is static, so it is refilled, not appended to, by each view built through a
        // constructor that calls arBitmaps. Entries are scanned in insertion order.
        idBitmaps.clear();
        idBitmaps.add(new CategoryIcon("1", ar_business, "#EC575D"));
        idBitmaps.add(new CategoryIcon("26", ar_comedy, "#3FB6AF"));
        idBitmaps.add(new CategoryIcon("2", ar_concerts, "#FFA000"));
        idBitmaps.add(new CategoryIcon("25", ar_cooking, "#C1A174"));
        idBitmaps.add(new CategoryIcon("15", ar_drinks, "#4680B1"));
        idBitmaps.add(new CategoryIcon("19", ar_fashion, "#0000FF"));
        idBitmaps.add(new CategoryIcon("16", ar_health, "#F486F4"));
        idBitmaps.add(new CategoryIcon("24", ar_photography, "#1C7600"));
        idBitmaps.add(new CategoryIcon("17", ar_wellness, "#68C3FF"));

        // These ids reuse the icons above; "4" keeps the wellness icon but takes the drinks colour
        // #4680B1 instead of #68C3FF.
        idBitmaps.add(new CategoryIcon("5", ar_comedy, "#3FB6AF"));
        idBitmaps.add(new CategoryIcon("14", ar_cooking, "#C1A174"));
        idBitmaps.add(new CategoryIcon("3", ar_drinks, "#4680B1"));
        idBitmaps.add(new CategoryIcon("31", ar_drinks, "#4680B1"));
        idBitmaps.add(new CategoryIcon("4", ar_wellness, "#4680B1"));
        idBitmaps.add(new CategoryIcon("20", ar_fashion, "#0000FF"));
        idBitmaps.add(new CategoryIcon("18", ar_photography, "#1C7600"));
        idBitmaps.add(new CategoryIcon("9", ar_photography, "#1C7600"));
        idBitmaps.add(new CategoryIcon("21", ar_photography, "#1C7600"));
    }

    // Stores the view size in pixels for onDraw's distance scale and card placement.
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
        screenWidth = w;
        screenHeight = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            int temp_count = 0;
            // The radar is drawn at the top-left corner, and its centre is the origin for every
            // blip.
            canvas.drawBitmap(mRadar, 0, 0, mPaint);

            int xPosCentre = mRadar.getWidth() / 2;
            int yPosCentre = mRadar.getHeight() / 2;

            // Cleared first so that taps never hit a card from an earlier frame.
            positions.clear();

            for (int i = 0; i < props.size(); i++) {
                Point u = props.get(i);

                double distance = distInMetres(me, u);
                // radiusString is in kilometres; multiplying by 1000 gives metres to compare with
                // distInMetres, e.g. "5" gives 5000.
                double radius = Double.parseDouble(EventFragmentActivity.radiusString) * 1000;
                if(distance <= radius) {
                    if (blip != null) {
                        // Pixels per metre come from the screen width: at 1080 px wide the divisor
                        // is 6, so an event 600 m away sits 100 px from the centre.
                        double scale = distance / (int) (screenWidth / 180);
                        // Clamped so that far events sit at the radar rim with a 20 px margin
                        // instead of leaving it; with a 400 px radar the limit is 180 px.
                        if (scale > xPosCentre - 20) {
                            scale = xPosCentre - 20;
                        }

                        // bearingTo gives -180 to 180 degrees. Subtracting the heading and
                        // wrapping negatives gives the angle from where the device points, e.g.
                        // bearing 10 with OFFSET 100 gives -90, then 270.
                        double bearing = bearing(me, u);
                        bearing -= OFFSET;
                        if (bearing < 0)
                            bearing = (360 + bearing) % 360;

                        // Polar to screen offsets: xPos is scale times sin(bearing) and yPos the
                        // matching vertical leg, taken positive and then flipped for bearings
                        // between 90 and 270, so events behind fall below the centre.
                        double xPos = scale * Math.sin(Math.toRadians(bearing));
                        double yPos = Math.sqrt(Math.pow(scale, 2) - Math.pow(xPos, 2));
                        if (bearing > 90 && bearing < 270) {
                            yPos *= -1;
                        }

                        // a full turn spans four screen widths
                        double xPos_trancp = bearing * (screenWidth / 90);

                        int blipCentreX = blip.getWidth() / 2;
                        int blipCentreY = blip.getHeight() / 2;
                        // The 200 px shift moves the card's left edge left of the direction point,
                        // which places a 450 px card close to centred on it.
                        xPos_trancp -= 200;
                        int yPos_tranp = 60;

                        // Moves from the blip's centre to its top-left corner, since drawBitmap
                        // positions by corner; yPos is added because it is later subtracted from
                        // yPosCentre.
                        xPos -= blipCentreX;
                        yPos += blipCentreY;
                        // Farther events get lower cards, 6 px per radar pixel, e.g. scale 100
                        // gives 60 + 600 = 660.
                        yPos_tranp = (int) (yPos_tranp + 6.0 * scale);

                        // A This Week event in show-all mode gets its blip only together with its
                        // card further down, so in that mode its blip appears only if the card is
                        // under the 12-card limit.
                        if (!u.label.equalsIgnoreCase("This Week") || !EventFragmentActivity.showingAll) {
                            canvas.drawBitmap(blip, (int) xPos + xPosCentre, yPosCentre - (int) yPos, mPaint);
                        }

                        // Only events within 45 degrees either side of the heading land on screen.
                        // At 1080 px wide, bearing 0 gives x 540 - 200 = 340, and bearing 315 is
                        // treated as -45, giving 540 - (4320 - 3580) = -200. Every other bearing
                        // goes to 9 screen widths, off screen.
                        if (bearing <= 45) {
                            u.x = (float) ((screenWidth / 2) + xPos_trancp);
                        } else if (bearing >= 315) {
                            u.x = (float) ((screenWidth / 2) - ((4 * screenWidth) - xPos_trancp));
                        } else {
                            u.x = (float) (9 * (screenWidth));
                        }

                        // The card top starts one sixth of the way down plus the distance term,
                        // e.g. 1920 px tall with yPos_tranp 660 gives 980.
                        u.y = ((float) screenHeight / 6) + yPos_tranp;

                        // Cards are staggered by their index in props, 120 px (one card height)
                        // each, to reduce overlap; if that lifts a card above y 200 it is instead
                        // pushed down by yPos_tranp again.
                        float temp_y = u.y - (i*120);
                        if(temp_y < 200){
                            temp_y = u.y + (yPos_tranp);
                        }

                        // A card that would reach into the bottom 120 px is restacked up from the
                        // bottom edge, 50 px per index, with the same fallback below 200.
                        if(temp_y > (float) (screenHeight - 120)){
                            temp_y = (float) (screenHeight - (i*50));
                            if(temp_y < 200){
                                temp_y = u.y + (yPos_tranp);
                            }
                        }

                        // Names over 22 characters are cut to 20, trimmed and given "...".
                        String s = u.event_name;
                        try {
                            if (s.length() > 22) {
                                s = u.event_name.substring(0, 20).trim() + "...";
                            }
                        } catch (Exception e) {
                            s = u.event_name;
                        }

                        // Parsed as HTML so that entities and tags in the name come out as plain
                        // text through toString.
                        Spanned text = Html.fromHtml(s);
                        // Only an event whose card is drawn below gets a touch target.
                        boolean drawn = u.label.equalsIgnoreCase("Today") || u.label.equalsIgnoreCase("Tomorrow")
                                || (u.label.equalsIgnoreCase("This Week") && (!EventFragmentActivity.showingAll || temp_count < 12));
                        // Within 10 km an event gets a full 450x120 card with name, distance and a
                        // third line; farther events get only the 90x120 icon strip.
                        if((float) distance/1000 < 10){
                            // Today and Tomorrow cards are always drawn, show the label as the
                            // third line, and count toward the 12-card limit used in show-all
                            // mode.
                            if(u.label.equalsIgnoreCase("Today") || u.label.equalsIgnoreCase("Tomorrow")){
                                Bitmap bmp = Bitmap.createBitmap(450, 120, Bitmap.Config.ARGB_8888);
                                Canvas c = new Canvas(bmp);
                                c.drawRect(0, 0, 450, 120, paint_bg);
                                c.drawRect(0, 0, 90, 120, getSuitablePaint(u));
                                // Offsets that centre the icon in the 90x120 coloured strip.
                                int w = 90 - getSuitableBitmap(u).getWidth();
                                int h = 120 - getSuitableBitmap(u).getHeight();
                                c.drawBitmap(getSuitableBitmap(u), w/2, h/2, paint_logo_bg);
                                c.drawText(text.toString(), 100, 30, mPaint);
                                // Distance in kilometres to two decimals, e.g. 1234 m becomes
                                // "1.23Km".
                                String dist_text = String.format("%.2f", ((float)distance/1000)) + "Km";
                                c.drawText(dist_text, 100, 30 + mPaint.getFontSpacing(), mPaint);
                                c.drawText(u.label, 100, 30 + mPaint.getFontSpacing()*2, mPaint);
                                canvas.drawBitmap(bmp, u.x, temp_y, mPaint);
                                temp_count++;
                            }else {
                                // This Week cards show the start date instead of the label;
                                // outside show-all mode they are not counted toward the limit.
                                if(u.label.equalsIgnoreCase("This Week")){
                                    if(!EventFragmentActivity.showingAll){
                                        Bitmap bmp = Bitmap.createBitmap(450, 120, Bitmap.Config.ARGB_8888);
                                        Canvas c = new Canvas(bmp);
                                        c.drawRect(0, 0, 450, 120, paint_bg);
                                        c.drawRect(0, 0, 90, 120, getSuitablePaint(u));
                                        int w = 90 - getSuitableBitmap(u).getWidth();
                                        int h = 120 - getSuitableBitmap(u).getHeight();
                                        c.drawBitmap(getSuitableBitmap(u), w/2, h/2, paint_logo_bg);
                                        c.drawText(text.toString(), 100, 30, mPaint);
                                        String dist_text = String.format("%.2f", ((float)distance/1000)) + "Km";
                                        c.drawText(dist_text, 100, 30 + mPaint.getFontSpacing(), mPaint);
                                        // start_time_display is parsed with a time zone and shown
                                        // again as abbreviated month and two-digit day; if it does
                                        // not parse, the label is drawn instead.
                                        SimpleDateFormat format1 = new SimpleDateFormat(
                                                "yyyy-MM-dd HH:mm:ss z");

                                        String currentDateandTime = u.label;
                                        try {
                                            Date formattedDate = format1.parse(u.start_time_display);
                                            SimpleDateFormat format2 = new SimpleDateFormat("MMM dd");
                                            currentDateandTime = format2.format(formattedDate);
                                            c.drawText(currentDateandTime, 100, 30 + mPaint.getFontSpacing()*2, mPaint);
                                        } catch (ParseException e) {
                                            c.drawText(currentDateandTime, 100, 30 + mPaint.getFontSpacing()*2, mPaint);
                                        }
                                        canvas.drawBitmap(bmp, u.x, temp_y, mPaint);
                                    }else {
                                        // In show-all mode, This Week cards and their blips are
                                        // drawn only while fewer than 12 cards have been counted
                                        // in this frame.
                                        if(temp_count < 12) {
                                            Bitmap bmp = Bitmap.createBitmap(450, 120, Bitmap.Config.ARGB_8888);
                                            Canvas c = new Canvas(bmp);
                                            c.drawRect(0, 0, 450, 120, paint_bg);
                                            c.drawRect(0, 0, 90, 120, getSuitablePaint(u));
                                            int w = 90 - getSuitableBitmap(u).getWidth();
                                            int h = 120 - getSuitableBitmap(u).getHeight();
                                            c.drawBitmap(getSuitableBitmap(u), w / 2, h / 2, paint_logo_bg);
                                            c.drawText(text.toString(), 100, 30, mPaint);
                                            String dist_text = String.format("%.2f", ((float) distance / 1000)) + "Km";
                                            c.drawText(dist_text, 100, 30 + mPaint.getFontSpacing(), mPaint);
                                            SimpleDateFormat format1 = new SimpleDateFormat(
                                                    "yyyy-MM-dd HH:mm:ss z");
                                            String currentDateandTime = u.label;
                                            try {
                                                Date formattedDate = format1.parse(u.start_time_display);
                                                SimpleDateFormat format2 = new SimpleDateFormat("MMM dd");
                                                currentDateandTime = format2.format(formattedDate);
                                                c.drawText(currentDateandTime, 100, 30 + mPaint.getFontSpacing()*2, mPaint);
                                            } catch (ParseException e) {
                                                c.drawText(currentDateandTime, 100, 30 + mPaint.getFontSpacing()*2, mPaint);
                                            }
                                            canvas.drawBitmap(bmp, u.x, temp_y, mPaint);
                                            canvas.drawBitmap(blip, (int) xPos + xPosCentre, yPosCentre - (int) yPos, mPaint);
                                            temp_count++;
                                        }
                                    }
                                }
                            }
                        }else {
                            // Beyond 10 km the same label rules apply, but only the coloured icon
                            // strip is drawn.
                            if(u.label.equalsIgnoreCase("Today") || u.label.equalsIgnoreCase("Tomorrow")){
                                Bitmap bmp = Bitmap.createBitmap(90, 120, Bitmap.Config.ARGB_8888);
                                Canvas c = new Canvas(bmp);
                                c.drawRect(0, 0, 90, 120, getSuitablePaint(u));
                                int w = 90 - getSuitableBitmap(u).getWidth();
                                int h = 120 - getSuitableBitmap(u).getHeight();
                                c.drawBitmap(getSuitableBitmap(u), w/2, h/2, paint_logo_bg);
                                canvas.drawBitmap(bmp, u.x, temp_y, mPaint);
                                temp_count++;
                            }else {
                                if(u.label.equalsIgnoreCase("This Week")){
                                    if(!EventFragmentActivity.showingAll){
                                        Bitmap bmp = Bitmap.createBitmap(90, 120, Bitmap.Config.ARGB_8888);
                                        Canvas c = new Canvas(bmp);
                                        c.drawRect(0, 0, 90, 120, getSuitablePaint(u));
                                        int w = 90 - getSuitableBitmap(u).getWidth();
                                        int h = 120 - getSuitableBitmap(u).getHeight();
                                        c.drawBitmap(getSuitableBitmap(u), w/2, h/2, paint_logo_bg);
                                        canvas.drawBitmap(bmp, u.x, temp_y, mPaint);
                                    }else {
                                        if(temp_count < 12) {
                                            Bitmap bmp = Bitmap.createBitmap(90, 120, Bitmap.Config.ARGB_8888);
                                            Canvas c = new Canvas(bmp);
                                            c.drawRect(0, 0, 90, 120, getSuitablePaint(u));
                                            int w = 90 - getSuitableBitmap(u).getWidth();
                                            int h = 120 - getSuitableBitmap(u).getHeight();
                                            c.drawBitmap(getSuitableBitmap(u), w / 2, h / 2, paint_logo_bg);
                                            canvas.drawBitmap(bmp, u.x, temp_y, mPaint);
                                            canvas.drawBitmap(blip, (int) xPos + xPosCentre, yPosCentre - (int) yPos, mPaint);
                                            temp_count++;
                                        }
                                    }
                                }
                            }
                        }
                        // The stored corner is shifted 40 px into the card, and onTouchEvent tests
                        // a 300x90 box from there. A Position is recorded only for an event whose
                        // card was drawn above.
                        Position position = new Position(u.latitude, u.longitude, u.x + 40, temp_y + 40,
                                u.event_name, u.start_time_display, u.address, u.thumb_url, u.label,
                                u.description, u.event_id);

                        if (drawn) {
                            positions.add(position);
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // Each card calls this three times, for the two centring offsets and the draw, and each call
    // rescans the whole of idBitmaps.
    private Bitmap getSuitableBitmap(Point u){
        Bitmap bitmap = null;
        for (CategoryIcon idBitmap : idBitmaps){
            // event_categories is a Set, so contains() matches whole ids: "1" does not match "15".
            // The loop never breaks, so for an event in several categories the last matching
            // entry in idBitmaps order wins. With no match it falls back to the default icon.
            if(u.event_categories.contains(idBitmap.id)){
                bitmap = idBitmap.bitmap;
            }
        }
        if(bitmap == null){
            bitmap = ar_eventOride;
        }
        return bitmap;
    }

    // A new Paint is built on every match and every call, so no Paint is shared between cards.
    private Paint getSuitablePaint(Point u){
        Paint paint_logo_bg = null;
        for (CategoryIcon idBitmap : idBitmaps){
            // Uses the same whole-id match and last-match-wins rule as getSuitableBitmap, so an
            // event's colour and icon come from the same CategoryIcon entry. With no match the
            // colour falls back to #2797ff.
            if(u.event_categories.contains(idBitmap.id)){
                paint_logo_bg = new Paint();
                paint_logo_bg.setColor(Color.parseColor(idBitmap.color));
                paint_logo_bg.setStyle(Paint.Style.FILL);
                paint_logo_bg.setStrokeWidth(0);
            }
        }

        if(paint_logo_bg == null){
            paint_logo_bg = new Paint();
            paint_logo_bg.setColor(Color.parseColor("#2797ff"));
            paint_logo_bg.setStyle(Paint.Style.FILL);
            paint_logo_bg.setStrokeWidth(0);
        }

        return paint_logo_bg;
    }

    // One row of the category table: id is compared against a Point's event_categories, and color
    // is a hex string for Color.parseColor, which throws IllegalArgumentException on a malformed
    // value.
    public class CategoryIcon{
        public String id;
        public Bitmap bitmap = null;
        public String color;

        public CategoryIcon(String id, Bitmap bitmap, String color){
            this.id = id;
            this.bitmap = bitmap;
            this.color = color;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN: {
                float mx = event.getX();
                float my = event.getY();
                // Hit box measured from the stored corner: 300 px wide and 90 px high, inside the
                // 450x120 card.
                float bx = 300;
                float by = 90 ;

                // Targets are tested in drawing order and the first hit wins; the break leaves
                // this loop, so one tap opens at most one screen.
                for (int j = 0; j < positions.size(); j++) {
                    Position pos = positions.get(j);
                    float x_pos = pos.x;
                    float y_pos = pos.y;

                    if ((mx > x_pos) && (mx < (x_pos + bx))) {
                        if ((my > y_pos) && (my < (y_pos + by))) {
                            // Passes the viewer's coordinates and the tapped event's details to
                            // AddressActivity as extras.
                            Intent showContent = new Intent();
                            showContent.setClass(cont, AddressActivity.class);
                            showContent.putExtra("clat", me.latitude);
                            showContent.putExtra("clong", me.longitude);
                            showContent.putExtra("lat", pos.latitude);
                            showContent.putExtra("long", pos.longitude);
                            showContent.putExtra("title", pos.event_name);
                            showContent.putExtra("thumb_url", pos.thumb_url);
                            showContent.putExtra("address", pos.address);
                            showContent.putExtra("start_time_display", pos.start_time_display);
                            showContent.putExtra("description", pos.description);
                            showContent.putExtra("event_id", pos.event_id);

                            cont.startActivity(showContent);
                            ((Activity) cont).overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                            break;
                        }
                    }
                }

                // Requests a redraw after every touch-down, whether or not a card was hit.
                invalidate();

                break;
            }
        }
        return true;
    }

    // o is the compass heading in degrees; the new value takes effect at the next onDraw, which
    // this method does not request.
    public void setOffset(float o) {
        OFFSET = o;
    }

    // Location.distanceTo gives metres over the WGS84 ellipsoid as a float, widened here to
    // double; the provider names only label the Location objects.
    protected double distInMetres(Point in1, Point in2) {
        Location locationA = new Location("locationA");

        locationA.setLatitude(in1.latitude);

        locationA.setLongitude(in1.longitude);

        Location locationB = new Location("locationA");

        locationB.setLatitude(in2.latitude);

        locationB.setLongitude(in2.longitude);

        return locationA.distanceTo(locationB);
    }

    // Location.bearingTo gives the initial bearing from in1 to in2 in degrees east of true north,
    // between -180 and 180; onDraw wraps negatives itself.
    protected double bearing(Point in1, Point in2) {
        Location locationA = new Location("locationA");

        locationA.setLatitude(in1.latitude);

        locationA.setLongitude(in1.longitude);

        Location locationB = new Location("locationA");

        locationB.setLatitude(in2.latitude);

        locationB.setLongitude(in2.longitude);

        return locationA.bearingTo(locationB);
    }

    // Great-circle initial bearing from the first point to the second, computed directly and
    // mapped into 0 up to 360. From 0,0 to 0,1, y is sin(1°) and x is 0, so atan2 gives 90, due
    // east.
    protected static double bearing(double lat1, double lon1, double lat2,
                                    double lon2) {
        double longDiff = Math.toRadians(lon2 - lon1);
        double la1 = Math.toRadians(lat1);
        double la2 = Math.toRadians(lat2);
        double y = Math.sin(longDiff) * Math.cos(la2);
        double x = Math.cos(la1) * Math.sin(la2) - Math.sin(la1) * Math.cos(la2)
                * Math.cos(longDiff);

        double result = Math.toDegrees(Math.atan2(y, x));
        return (result + 360.0) % 360.0;
    }

    // Loads the drawable through AppCompat so that vector resources work on older APIs, then draws
    // it onto a bitmap of its intrinsic size. Below Lollipop it is wrapped and mutated so that
    // changes to it do not reach other users of the same drawable. A drawable without an intrinsic
    // size reports -1, and createBitmap then throws.
    public static Bitmap getBitmapFromVectorDrawable(Context context, int drawableId) {
        Drawable drawable = AppCompatDrawableManager.get().getDrawable(context, drawableId);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            drawable = DrawableCompat.wrap(drawable).mutate();
        }

        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
