/*
 * Turns a latitude and longitude into place names. getAddressFromLocation does the lookup with the
 * platform Geocoder on a new thread. It reports back to the caller's Handler as one Message whose
 * data Bundle has city, state, country and street keys. The Message's what is 1 when the lookup
 * completed and 0 when it threw. getAddressFromLatLong instead reads the geocoding JSON returned
 * by CommonPostData and returns the first result's formatted address.
 */
package com.torvevio.eventoride.Event;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.torvevio.eventoride.Utilities.Network.CommonPostData;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationAddress {
	private final String TAG = "LocationAddress";

	/**
	 * Returns at once, and the answer arrives later on the thread of the handler's Looper.
	 * Out-of-range coordinates make getFromLocation throw, which lands in the generic catch and
	 * sends what = 0.
	 */
	public void getAddressFromLocation(final double latitude, final double longitude, 
	  final Context context, final Handler handler){
		Thread thread = new Thread(){

			@Override
			public void run() {
				Geocoder geocoder = new Geocoder(context,Locale.getDefault());
			    String result = "";
			    // Each call keeps its own bundle, so overlapping calls never send each other's data.
			    Bundle bundle = null;
				try {
					// Asks for at most one match, and only that first Address is read.
					List<Address> list = geocoder.getFromLocation(latitude, longitude, 1);
					if(list != null && list.size() > 0){
			            Address address = list.get(0);
			            // Any of these getters can return null for a sparse address. The null is
			            // stored as is, so receivers must check each key even when what is 1.
			            String city = address.getLocality();
			            String state = address.getAdminArea();
			            String country = address.getCountryName();
			            String street = address.getSubLocality();
			            bundle = new Bundle();
			            bundle.putString("city", city);
			            bundle.putString("state", state);
			            bundle.putString("country", country);
			            bundle.putString("street", street);
			        }else {
			        	// An empty or null list is not treated as a failure: what stays 1 and
			        	// every key holds the literal "n/a". Receivers can tell this "no place
			        	// found" case from a lookup that threw, which sends what = 0 and no
			        	// bundle.
			        	bundle = new Bundle();
			            bundle.putString("city", "n/a");
			            bundle.putString("state", "n/a");
			            bundle.putString("country", "n/a");
			            bundle.putString("street", "n/a");
					}
				} catch (IOException e) {
					if(TextUtils.isEmpty(result)){
						
					}
					result = null;
				} catch(Exception e){
					result = null;
				}
				finally{
					// Runs after success, IOException or any other exception, so the handler
					// always gets exactly one message per call. If getFromLocation threw, bundle
					// is still null.
					Message message = Message.obtain();
					// The handler must be non-null, because sendToTarget delivers through this
					// target and would fail on this worker thread otherwise.
					message.setTarget(handler);
					// result is set to null only when the lookup threw, which sends what = 0.
					if(result != null){
						message.what = 1;
						message.setData(bundle);
					}else {
						message.what = 0;
						message.setData(bundle);
					}
					message.sendToTarget();
				}
			}
		};
		thread.start();
	}
	
	/**
	 * Returns "" when the response is empty, when results holds no entries, or when parsing fails
	 * before formatted_address is read. Once formatted_address is set, a later JSONException still
	 * returns it.
	 */
	private String getAddressFromLatLong(String latitude, String longitude, boolean dismiss, Context context) {
		String address = "";
        String url = "http://maps.googleapis.com/maps/api/geocode/json?latlng=" + latitude + "," + longitude;
        String response = CommonPostData.getResponseGet(url);
        try
        {
            if(!TextUtils.isEmpty(response))
            {
            	JSONObject jsonObject = new JSONObject(response);

                JSONArray jar = (JSONArray)jsonObject.get("results");
                if(jar.length()>0) {
                    JSONObject address1 = jar.getJSONObject(0);
                    address = address1.getString("formatted_address");
                    JSONArray jar2=address1.getJSONArray("address_components");

                    for(int h=0;h<jar2.length();h++)
                    {
                        JSONObject job=(JSONObject)jar2.get(h);


                        String types2="";
                        String types="";
                        try
                        {
                            JSONArray job1=job.getJSONArray("types");

                            types=job1.getString(0);
                            types2=job1.getString(1);
                        }
                        catch(Exception e)
                        {
                            types=job.getString("types");
                        }
                        if(types.equalsIgnoreCase("country")||types2.equalsIgnoreCase("country"))
                        {
                            String short_name = job.getString("short_name");

                        }


                    }
                }
            }

        }
        catch(JSONException e)
        {
        }
        
		return address;
	}
}
