/*
 * Builds origin and destination parameters from two coordinate pairs, queries the public
 * Directions web service, and returns whatever string callWebService gives back.
 */
package com.bradeto.georest.json;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class JsonParamsHandler {
	
	public static String getEstimatedDistanceAndTime(String curLat,String curLng,String destLat,String destLng){
		
		
		List<NameValuePair> params=new ArrayList<>();
		// Each point is sent as "lat,lng", e.g. "12.97,77.59"; a null argument becomes the text
		// "null".
		params.add(new BasicNameValuePair("origin", curLat+","+curLng));
		params.add(new BasicNameValuePair("destination", destLat+","+destLng));
		
		JsonServiceHandler jsonServiceHandler=new JsonServiceHandler();
		return jsonServiceHandler.callWebService("https://maps.googleapis.com/maps/api/directions/json", params, 0);
		}

}
