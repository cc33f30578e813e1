/*
 * Draws a location radar and, over it, AR-style event markers for the events in the static props
 * list, then opens an event's detail screen when one of those markers is tapped. onDraw rebuilds
 * the static positions list on every frame, one hit box per marker it draws, and onTouchEvent
 * tests taps against the boxes from the last frame. Each event's distance and bearing from the
 * user's point decide its blip on the radar and where its marker goes on screen. The heading set
 * through setOffset turns both the radar and the marker band. Icons and colours come from the
 * static idBitmaps table, which each full constructor refills.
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

import java.util.ArrayList;

@SuppressLint({ "DrawAllocation", "ClickableViewAccessibility" }) public class DrawSurfaceViewBU extends View {
	// Events to show, shared by every instance and filled from outside this view; onDraw reads it
	// in index order, and that index also staggers the markers vertically.
	public static ArrayList<Point> props = new ArrayList<Point>();
	// Hit boxes from the most recent onDraw, cleared at the start of each frame, so a tap is
	// checked only against what was last drawn.
	public static ArrayList<Position> positions = new ArrayList<Position>();
	// The user's own point, built from EventCompass's coordinates when the view is constructed;
	// every distance and bearing, and the clat/clong extras sent on a tap, are measured from it.
	Point me = new Point(EventCompass.latitude, EventCompass.longitude, "Me","", "", "","","", null, "");

	Paint mPaint = new Paint();
	Paint paint_bg = new Paint();
	Paint paint_logo_bg = new Paint();
	private Bitmap mRadar, blip ;
	// Heading in degrees taken off every bearing, so the radar and the markers turn with the
	// device.
	private double OFFSET = 0;
	// Both fields start at 0 (the first by default) until onSizeChanged supplies the view's real
	// size.
	private double screenWidth, screenHeight = 0;
	Context cont;

	// Stores only the context; the paints and bitmaps are set up by the other two constructors.
	public DrawSurfaceViewBU(Context context, Paint paint) {
		super(context);
		cont = context;
	}

	// Text size here is 30 against 36 in the XML constructor, and paint_logo_bg keeps its default
	// colour.
	public DrawSurfaceViewBU(Context context) {
		super(context);
		cont = context;
		
		mPaint.setColor(Color.WHITE);
		mPaint.setTextSize(30);
		mPaint.setStrokeWidth(DpiUtils.getPxFromDpi(getContext(),2));
		mPaint.setAntiAlias(true);
		
		paint_bg.setColor(Color.parseColor("#88000000"));
		paint_bg.setStyle(Paint.Style.FILL_AND_STROKE);
		paint_bg.setStrokeWidth(1);
				
		arBitmaps(context);
		
		mRadar = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.radar);
		blip = BitmapFactory
				.decodeResource(context.getResources(), R.drawable.blip);

	}

	public DrawSurfaceViewBU(Context context, AttributeSet attrSet) {
		super(context, attrSet);
		cont = context;
		mPaint.setColor(Color.WHITE);
		mPaint.setTextSize(36);
		mPaint.setLinearText(true);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setStrokeWidth(DpiUtils.getPxFromDpi(getContext(),2));
		mPaint.setAntiAlias(true);
		
		paint_bg.setColor(Color.parseColor("#88000000"));
		paint_bg.setStyle(Paint.Style.FILL);
		paint_bg.setStrokeWidth(0);
		
		// paint_logo_bg is only the paint passed when drawing category icons onto a marker tile.
		paint_logo_bg.setColor(Color.parseColor("#2797ff"));
		paint_logo_bg.setStyle(Paint.Style.FILL);
		paint_logo_bg.setStrokeWidth(0);
		
		arBitmaps(context);
		
		mRadar = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.radar);
		blip = BitmapFactory
				.decodeResource(context.getResources(), R.drawable.blip);

	}
	
	private Bitmap ar_eventOride, ar_business, ar_comedy, ar_concerts, ar_cooking, ar_drinks, ar_fashion, ar_health, ar_photography, ar_wellness;
	// Turns each category's vector drawable into a bitmap once at construction, so onDraw only
	// blits ready bitmaps, then rebuilds the shared id table from them.
	private void arBitmaps(Context context) {
		
		ar_eventOride  = getBitmapFromVectorDrawable(context, R.drawable.ar_eventoride);
		ar_business  = getBitmapFromVectorDrawable(context, R.drawable.ar_business);
		ar_comedy  = getBitmapFromVectorDrawable(context, R.drawable.ar_comedy);
		ar_concerts  = getBitmapFromVectorDrawable(context, R.drawable.ar_concerts);
		ar_cooking  = getBitmapFromVectorDrawable(context, R.drawable.ar_cooking);
		ar_drinks  = getBitmapFromVectorDrawable(context, R.drawable.ar_drinks);
		ar_fashion  = getBitmapFromVectorDrawable(context, R.drawable.ar_fashion);
		ar_health  = getBitmapFromVectorDrawable(context, R.drawable.ar_health);
		ar_photography  = getBitmapFromVectorDrawable(context, R.drawable.ar_photography);
		ar_wellness  = getBitmapFromVectorDrawable(context, R.drawable.ar_wellness);
		
		// Category id -> icon and background colour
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
		
		// These extra ids reuse icons already loaded above, so several category ids map to the
		// same icon.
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
	
	
	
	// The width recorded here sets both the radar scale and the horizontal marker band used in
	// onDraw.
	@Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		screenWidth = w;
		screenHeight = h;
		
	}

	// Static, so each construction refills it with its own entries, and the lookups below return
	// the most recently built view's bitmaps.
	public static ArrayList<CategoryIcon> idBitmaps = new ArrayList<CategoryIcon>();
	
	// For each event within the chosen radius, places a blip on the radar and, depending on its
	// label, a detail card or an icon tile on the screen, and records a hit box for each marker it
	// draws. Only "Today", "Tomorrow" and "This Week" labels ever get a marker.
	@Override protected void onDraw(Canvas canvas) {
		
		// If anything inside throws, the exception is printed and the frame stops there, so
		// positions holds only the hit boxes added before the failure.
		try {
			int temp_count = 0;
			canvas.drawBitmap(mRadar, 0, 0, mPaint);
			int radarCentreX = (mRadar.getWidth()/2);
			int radarCentreY = (mRadar.getHeight()/2);
			positions.clear();
			// temp_count counts the markers drawn so far in this frame, Today and Tomorrow
			// included; in show-all mode "This Week" markers are drawn only while it is below 10.
			for (int i = 0; i < props.size(); i++) {
				Point u = (Point) props.get(i);
				double dist = distInMetres(me, u);
				double distance = dist;
				// Convert radius in km to metres
				double radius = 1000 * Double.parseDouble(EventFragmentActivity.radiusString);
				if (dist <= radius) {
					// Scale down according to screen width
					dist = dist / (int) (screenWidth / 180);
					
					// dist has been scaled by the whole-number part of screenWidth/180: on a 1080
					// px wide view the divisor is 6, so 600 m becomes 100 px from the radar's
					// centre.
					if (blip != null) {
						// Limit blip movement to edge of radar (if user is out
						// of range)
						if (dist > radarCentreX - 20) {
							dist = radarCentreX - 20;
						}
// Remove offset, then bring negative angles back into 0..360
						double angle = bearing(me, u) - OFFSET;
						// Location.bearingTo gives -180..180, so after the offset a negative angle
						// is wrapped: a bearing of -30 with an offset of 20 gives -50, then 310.
						if (angle < 0) {
							angle = (360 + angle) % 360;
						}
						
						
//	Calc new position for circle with basic trigonometry 
						double xPos = dist * Math.sin(Math.toRadians(angle));
						// yPosAbs equals |dist·cos(angle)|, and the sign flip below restores the
						// cosine's sign, so the blip lands at (dist·sin, dist·cos) with north at
						// the top of the radar.
						double yPosAbs = Math.sqrt(Math.pow(dist, 2)
								- Math.pow(xPos, 2));
						
						double yPos = yPosAbs;
						if (angle > 90 && angle < 270) {
							yPos *= -1;
						}
						
						// Maps the angle onto a wide virtual strip at screenWidth/90 px per
						// degree: 30° on a 1080 px view gives 360 px.
						double posInPx = (angle * (screenWidth / 90));

//	Add in offset required to center image at x y
						int blipCentreX = (blip.getWidth() / 2);
						int blipCentreY = (blip.getHeight() / 2);

						
						// Moving left by half the blip width and raising yPos by half its height,
						// which is then subtracted from the centre, makes the drawn bitmap centred
						// on the computed point.
						xPos = xPos - blipCentreX;
						yPos = yPos + blipCentreY;		
						
// Paint radar							
						if (!(u.label.equalsIgnoreCase("This Week")) || !(EventFragmentActivity.showingAll)) {
							canvas.drawBitmap(blip, (int) xPos+radarCentreX, radarCentreY-(int) yPos, mPaint);}
					
// Position of the event marker on screen
						int spotCentreX = 200, spotCentreY = 60; 
						
						// With 360 px this gives 160, and for angle ≤ 45 on a 1080 px view u.x =
						// 540 + 160 = 700.
						double xPos_temp = (double) posInPx - spotCentreX;
						
						// Farther events sit lower: a scaled distance of 100 px adds 600 px.
						spotCentreY += 6d*dist;
		                
						// Only events within 45° either side of the heading land on screen; the
						// rest go to nine screen widths to the right, out of view.
						if (angle <= 45) {
		                   u.x = (float) (((screenWidth)/2) +  xPos_temp);
		                } else if (angle >= 315) {
		                   // Angles near 360 wrap to the left half: 330° gives posInPx 3960 and
		                   // xPos_temp 3760, so u.x = 540 - (4320 - 3760) = -20 on a 1080 px view.
		                   u.x = (float) (((screenWidth)/2) -  (((screenWidth)*4) - xPos_temp));
		                } else {
		                   u.x = (float) ((screenWidth)*9);
		                }
						
		                // With a 1920 px tall view and a scaled distance of 100, u.y = 320 + 660 =
		                // 980.
		                u.y = (float) screenHeight/6 + spotCentreY;
		                
		                // Each event is lifted by 120 px per list index so markers at similar
		                // distances do not stack; at index 3 the 980 above becomes 620.
		                float temp_y = u.y-i*120;
		                // A lift that would push the marker above 250 px is dropped, and the
		                // unshifted u.y is used.
		                if(temp_y < 250){
		                	temp_y = u.y;
		                }
		                
		                // A marker that would sit within 180 px of the bottom is moved to the
		                // vertical middle plus its distance offset.
		                if(temp_y > (float) (screenHeight-180)){
		                	temp_y = (float) (screenHeight/2) + spotCentreY;
		                }
		                
		                String s = u.event_name;
						try {
							// Names longer than 22 characters are cut to their first 20, trimmed,
							// plus "..."; the catch keeps the full name if that step throws.
							if (s.length() > 22) {
								s = u.event_name.substring(0, 20).trim() + "...";
							}
							
						} catch (Exception e) {
							s = u.event_name;
						}
						// The name may hold HTML markup or entities; only its plain text is drawn.
						Spanned content = Html.fromHtml(s);
						// Only a marker that is drawn below gets a hit box.
						boolean drawn = u.label.equalsIgnoreCase("Today") || u.label.equalsIgnoreCase("Tomorrow")
								|| (u.label.equalsIgnoreCase("This Week") && (!EventFragmentActivity.showingAll || temp_count < 10));
		                
						// Icon with details
						if (((float) distance / 1000) < 10) {
							
							// Under 10 km a 450×120 card is drawn: a 90 px coloured strip with the
							// category icon, then name, distance in km with two decimals, and
							// label stacked from x = 100.
							if(!u.label.equalsIgnoreCase("Today") && !u.label.equalsIgnoreCase("Tomorrow")){
								if (u.label.equalsIgnoreCase("This Week") && !(EventFragmentActivity.showingAll)){
									// A fresh bitmap is allocated for every marker on every frame.
									Bitmap bitmap = Bitmap.createBitmap(450, 120, Bitmap.Config.ARGB_8888); // this creates a MUTABLE bitmap
									Canvas c = new Canvas(bitmap);
									c.drawRect(0, 0, 450, 120, paint_bg); 
									c.drawRect(0, 0, 90, 120, getSuitablePaint(u)); 
									
					                // w and h are the spare space around the icon in the 90×120
					                // strip; half of each centres it.
					                int w = 90 - getSuitableBitmap(u).getWidth();
					                int h = 120 - getSuitableBitmap(u).getHeight();
					                
					                c.drawBitmap(getSuitableBitmap(u), w/2, h/2, paint_logo_bg);
					                c.drawText(content.toString(), 100, 30, mPaint);
					                
									String dis = String.format("%.2f", ((float)distance / 1000) ) + "Km";
									c.drawText(dis, 100, 30+mPaint.getFontSpacing(), mPaint);
									c.drawText(u.label, 100, 30+mPaint.getFontSpacing()*2, mPaint);
									
									canvas.drawBitmap(bitmap, u.x, temp_y, mPaint);
								}
								else if(u.label.equalsIgnoreCase("This Week") && EventFragmentActivity.showingAll && (temp_count<10)){
									Bitmap bitmap = Bitmap.createBitmap(450, 120, Bitmap.Config.ARGB_8888); // this creates a MUTABLE bitmap
									Canvas c = new Canvas(bitmap);
									c.drawRect(0, 0, 450, 120, paint_bg); 
									c.drawRect(0, 0, 90, 120, getSuitablePaint(u)); 
									
					                int w = 90 - getSuitableBitmap(u).getWidth();
					                int h = 120 - getSuitableBitmap(u).getHeight();
					                
					                c.drawBitmap(getSuitableBitmap(u), w/2, h/2, paint_logo_bg);
									c.drawText(content.toString(), 100, 30, mPaint);
									String dis = String.format("%.2f", ((float)distance / 1000) ) + "Km";
									c.drawText(dis, 100, 30+mPaint.getFontSpacing(), mPaint);
									c.drawText(u.label, 100, 30+mPaint.getFontSpacing()*2, mPaint);

									canvas.drawBitmap(bitmap, u.x, temp_y, mPaint);
									// In show-all mode the blip for this event is drawn here,
									// paired with its card.
									canvas.drawBitmap(blip, (int) xPos+radarCentreX, radarCentreY-(int) yPos, mPaint);
									// Counted only in show-all mode; in the branch above "This
									// Week" markers are not counted.
									temp_count++;
								}
								
							}
							else{
								// "Today" and "Tomorrow" markers are always drawn and always
								// counted toward the cap of 10.
								Bitmap bitmap = Bitmap.createBitmap(450, 120, Bitmap.Config.ARGB_8888); // this creates a MUTABLE bitmap
								Canvas c = new Canvas(bitmap);
								c.drawRect(0, 0, 450, 120, paint_bg); 
								c.drawRect(0, 0, 90, 120, getSuitablePaint(u)); 
								
				                int w = 90 - getSuitableBitmap(u).getWidth();
				                int h = 120 - getSuitableBitmap(u).getHeight();
				                
				                c.drawBitmap(getSuitableBitmap(u), w/2, h/2, paint_logo_bg);
				                c.drawText(content.toString(), 100, 30, mPaint);
				                
								String dis = String.format("%.2f", ((float)distance / 1000) ) + "Km";
								c.drawText(dis, 100, 30+mPaint.getFontSpacing(), mPaint);
								c.drawText(u.label, 100, 30+mPaint.getFontSpacing()*2, mPaint);
								
								canvas.drawBitmap(bitmap, u.x, temp_y, mPaint);
								temp_count++;
							}
						}
						// Only Icon
						else{
							
							if(!u.label.equalsIgnoreCase("Today") && !u.label.equalsIgnoreCase("Tomorrow")){
								if (u.label.equalsIgnoreCase("This Week") && !(EventFragmentActivity.showingAll)){
									// At 10 km or more only the 90×120 icon tile is drawn, with
									// the same label rules and counting as the card case.
									Bitmap bitmap = Bitmap.createBitmap(90, 120, Bitmap.Config.ARGB_8888); // this creates a MUTABLE bitmap
									Canvas c = new Canvas(bitmap);
									c.drawRect(0, 0, 90, 120, getSuitablePaint(u)); 
									
					                int w = 90 - getSuitableBitmap(u).getWidth();
					                int h = 120 - getSuitableBitmap(u).getHeight();
					                
					                c.drawBitmap(getSuitableBitmap(u), w/2, h/2, paint_logo_bg);
									
									canvas.drawBitmap(bitmap, u.x, temp_y, mPaint);
								}
								else if(u.label.equalsIgnoreCase("This Week") && EventFragmentActivity.showingAll && (temp_count<10) ){
									Bitmap bitmap = Bitmap.createBitmap(90, 120, Bitmap.Config.ARGB_8888); // this creates a MUTABLE bitmap
									Canvas c = new Canvas(bitmap);
									
									c.drawRect(0, 0, 90, 120, getSuitablePaint(u)); 
									
					                int w = 90 - getSuitableBitmap(u).getWidth();
					                int h = 120 - getSuitableBitmap(u).getHeight();
					                
					                c.drawBitmap(getSuitableBitmap(u), w/2, h/2, paint_logo_bg);

									canvas.drawBitmap(bitmap, u.x, temp_y, mPaint);
									
									canvas.drawBitmap(blip, (int) xPos+radarCentreX, radarCentreY-(int) yPos, mPaint);
									
									temp_count++;
								}
								
							}
							else{
								
								Bitmap bitmap = Bitmap.createBitmap(90, 120, Bitmap.Config.ARGB_8888); // this creates a MUTABLE bitmap
								Canvas c = new Canvas(bitmap);
								c.drawRect(0, 0, 90, 120, getSuitablePaint(u)); 
								
				                int w = 90 - getSuitableBitmap(u).getWidth();
				                int h = 120 - getSuitableBitmap(u).getHeight();
				                
				                c.drawBitmap(getSuitableBitmap(u), w/2, h/2, paint_logo_bg);
								
								canvas.drawBitmap(bitmap, u.x, temp_y, mPaint);
								
								temp_count++;
								
							}
							
							
						}
		                
						// The hit box starts 40 px right of and below the marker's top-left
						// corner; touches are tested against this point.
						Position position = new Position(u.latitude, u.longitude, u.x + 40 , 40 + temp_y, u.event_name, u.start_time_display, u.address,u.thumb_url, u.label,u.description, u.event_id);
						
						// Events with any other label are placed and built here but get no hit
						// box, so taps never reach them.
						if (drawn) {
							positions.add(position);
						}
						
					}
					
					
					
				}
				
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		

	}

	// On a finger-down, finds the first hit box in positions, in the order onDraw added them, that
	// holds the touch point, and opens AddressActivity for that event. Returns true for every
	// event, so this view takes the whole gesture.
	@Override public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			float positionX = event.getX();
			float positionY = event.getY();
			
			//Text Width
			float bitmapWidth = 300;
			//Text Height
			float bitmapHeight = 90;
			// The box is 300×90 from each position's corner: a position at (740, 660) accepts a
			// touch at (800, 700) but not one at (1050, 700).
			for (int i = 0; i< positions.size(); ++i) {
				Position pos = positions.get(i);
				float bitmapXPosition = pos.x;
				float bitmapYPosition = pos.y;
				if (positionX > bitmapXPosition
						&& positionX < bitmapXPosition + bitmapWidth) {
					if (positionY > bitmapYPosition
							&& positionY < bitmapYPosition + bitmapHeight) {
						
						// The view's context must be an Activity, because it is cast to one for
						// the transition animation after the start.
						Intent intent = new Intent();
						intent.setClass(cont, AddressActivity.class);
						
						intent.putExtra("clat", me.latitude);
						intent.putExtra("clong", me.longitude);
						intent.putExtra("lat", pos.latitude);
						intent.putExtra("long", pos.longitude);
						intent.putExtra("title", pos.event_name);
						intent.putExtra("thumb_url", pos.thumb_url);
						intent.putExtra("address", pos.address);
						
						intent.putExtra("start_time_display", pos.start_time_display);
						intent.putExtra("description", pos.description);
						
						intent.putExtra("event_id", pos.event_id);
						cont.startActivity(intent);
						((Activity) cont).overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
						// This break leaves only the for loop, so at most one activity starts per
						// touch before the redraw below.
						break;
						
					}
				}
			}
			invalidate();
			break;
		}
		return true;
	}

	

	// Takes effect on the next onDraw; nothing here asks for a redraw.
	public void setOffset(float offset) {
		OFFSET = offset;
	}

	// Location.distanceTo gives the distance in metres along the WGS84 ellipsoid.
	protected double distInMetres(Point me, Point u) {
		Location locationA = new Location("locationA");
		locationA.setLatitude(me.latitude);
		locationA.setLongitude(me.longitude);
		Location locationB = new Location("locationA");
		locationB.setLatitude(u.latitude);
		locationB.setLongitude(u.longitude);

		double distance = locationA.distanceTo(locationB);
		return distance;
	}

	// Gives the initial bearing in degrees east of true north, in -180..180, which onDraw wraps
	// into 0..360.
	protected double bearing(Point me, Point u) {
		Location locationA = new Location("locationA");
		locationA.setLatitude(me.latitude);
		locationA.setLongitude(me.longitude);
		Location locationB = new Location("locationA");
		locationB.setLatitude(u.latitude);
		locationB.setLongitude(u.longitude);

		double bearing = locationA.bearingTo(locationB);
		return bearing;
	}

	// Initial great-circle bearing from the first point to the second, worked out with the
	// spherical formula instead of Location.
	protected static double bearing(double lat1, double lon1, double lat2,
			double lon2) {

		double longDiff = Math.toRadians(lon2 - lon1);
		double la1 = Math.toRadians(lat1);
		double la2 = Math.toRadians(lat2);
		double y = Math.sin(longDiff) * Math.cos(la2);
		double x = Math.cos(la1) * Math.sin(la2) - Math.sin(la1) * Math.cos(la2)
				* Math.cos(longDiff);

		double result = Math.toDegrees(Math.atan2(y, x));
		// atan2 gives -180..180, so adding 360 and taking the remainder maps it to 0..360: -90
		// becomes 270.
		return (result + 360.0) % 360.0;
	}
	
	
	// Draws a vector or other drawable into a new ARGB bitmap at the drawable's intrinsic size, so
	// the drawable must report a positive width and height.
	public static Bitmap getBitmapFromVectorDrawable(Context context, int drawableId) {
	    Drawable drawable = AppCompatDrawableManager.get().getDrawable(context, drawableId);

	    // Before Lollipop the drawable is wrapped through DrawableCompat and mutated before it is
	    // drawn.
	    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
	        drawable = (DrawableCompat.wrap(drawable)).mutate();
	    }

	    Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(bitmap);
	    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
	    drawable.draw(canvas);

	    return bitmap;
	}
	
	// Inner, non-static class: each entry holds a reference to the view that built it; color must
	// be a string Color.parseColor accepts, as used in getSuitablePaint.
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
	
	private Bitmap getSuitableBitmap(Point u){
		// Falls back to the default icon when no category matches
	    Bitmap lm = null;
	    // Every entry is tested, so when an event matches several ids the last matching entry in
	    // the table wins.
	    for(CategoryIcon icon : idBitmaps){
	        if(u.event_categories.contains(icon.id)){
	        	lm = icon.bitmap;
	        	
	        }
	    }
	    if(lm == null){
	    	lm = ar_eventOride;
	    }
	    return lm;
    }
	
	private Paint getSuitablePaint(Point u){
		// Falls back to the default colour when no category matches
	    Paint lp = null;
	    for(CategoryIcon icon : idBitmaps){
	        if(u.event_categories.contains(icon.id)){
	        	// A new Paint is made for each match and each call, and this runs for every marker
	        	// drawn in every frame.
	        	lp = new Paint();
	        	lp.setColor(Color.parseColor(icon.color));
	        	lp.setStyle(Paint.Style.FILL);
	        	lp.setStrokeWidth(0);
	        }
	    }
	    if(lp == null){
	    	lp = new Paint();
	    	lp.setColor(Color.parseColor("#2797ff"));
	    	lp.setStyle(Paint.Style.FILL);
	    	lp.setStrokeWidth(0);
	    }
	    return lp;
    }
	
}
