/*
 * Lets an activity sign in to Facebook and post to the user's feed through the old Facebook SDK
 * object. The access token and its expiry are kept in the default shared preferences under
 * "access_token" and "access_expires". publish loads them back into the Facebook object and calls
 * authorize when the session is still not valid. Both methods first check for a connected WIFI or
 * MOBILE network and show a toast when there is none. On an SDK error, the error callbacks in both
 * methods and the cancel callback in authorize remove the stored keys, so the next publish asks
 * for authorization again.
 */
package com.drabetia.dictionary.chinese.french;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

public class FacebookConnector {

	private String appId = "YOUR_FACEBOOK_APP_ID";
	public Facebook facebook;
	private SharedPreferences sharedPrefs;
	private Context c;
	
	public FacebookConnector(Context context){
		c = context;
		
		facebook = new Facebook(appId);
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	public void authorize(final Activity activity){
		
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// connected becomes true if any network reported as WIFI or MOBILE is connected; other
		// network types are ignored.
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		boolean connected = false;
		 
		for (NetworkInfo ni : netInfo) {
		    if (ni.getTypeName().equalsIgnoreCase("WIFI"))
		        if (ni.isConnected())
		            connected = true;
		    if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
		        if (ni.isConnected())
		            connected = true;
		}
		 
		if(connected){
			try{
			// Requests the "publish_stream" permission, with BravoDict.FB_SHARE as the request
			// code. Any exception thrown here is swallowed by the empty catch below.
			facebook.authorize(activity, new String[]{"publish_stream"}, BravoDict.FB_SHARE, 
					new Facebook.DialogListener() {
						
						@Override
						public void onComplete(Bundle values) {
							// On success the new token and expiry are saved for later publish
							// calls.
							SharedPreferences.Editor editor = sharedPrefs.edit();
							editor.putString("access_token", facebook.getAccessToken());
							editor.putLong("access_expires", facebook.getAccessExpires());
							editor.commit();
						}
						
						@Override
						public void onFacebookError(FacebookError error) {
							
							Log.i("ec-dict","FacebookError "+error.getErrorType()+" "+error.getMessage());
							
							//clear the stored session
							Toast.makeText(activity, R.string.fb_error, Toast.LENGTH_SHORT).show();
							
							SharedPreferences.Editor editor = sharedPrefs.edit();
							editor.remove("access_token");
							editor.remove("access_expires");
							editor.commit();
						}
						
						@Override
						public void onError(DialogError e) {
							Log.i("ec-dict","error"+e.getMessage());
							
							//clear the stored session
							Toast.makeText(activity, R.string.fb_error, Toast.LENGTH_SHORT).show();
							
							SharedPreferences.Editor editor = sharedPrefs.edit();
							editor.remove("access_token");
							editor.remove("access_expires");
							editor.commit();
						}
						
						@Override
						public void onCancel() {
							//clear the stored session
							
							SharedPreferences.Editor editor = sharedPrefs.edit();
							editor.remove("access_token");
							editor.remove("access_expires");
							editor.commit();
						}
					});
			}catch(Exception e){
				
			}
		}else{
			Toast.makeText(activity, R.string.error_internet, Toast.LENGTH_SHORT).show();
		}
	}
	
	public void publish(final Activity activity, Bundle post){
		String access_token = sharedPrefs.getString("access_token", null);
		// -1 marks a missing expiry; only positive stored values are applied to the session.
		long expires = sharedPrefs.getLong("access_expires", -1);
		Log.i("ec-dict","fb get "+expires);
		
		if(access_token != null){
			facebook.setAccessToken(access_token);
		}
		
		if(expires > 0){
			facebook.setAccessExpires(expires);
		}
		
		// When the restored token is missing or expired, control goes to authorize, which does not
		// receive the post bundle.
		if(facebook.isSessionValid()){
			ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo[] netInfo = cm.getAllNetworkInfo();
			boolean connected = false;
			 
			for (NetworkInfo ni : netInfo) {
			    if (ni.getTypeName().equalsIgnoreCase("WIFI"))
			        if (ni.isConnected())
			            connected = true;
			    if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
			        if (ni.isConnected())
			            connected = true;
			}
			 
			if(connected){
				try{
				// Opens the "feed" dialog filled from the given post bundle.
				facebook.dialog(activity, "feed", post, new Facebook.DialogListener() {
					
					@Override
					public void onComplete(Bundle values) {
					}
					
					
					@Override
					public void onFacebookError(FacebookError error) {
						Log.i("ec-dict","FacebookError "+error.getErrorType()+" "+error.getMessage());
						
						//clear the stored session
						Toast.makeText(activity, R.string.fb_error, Toast.LENGTH_SHORT).show();
						
						SharedPreferences.Editor editor = sharedPrefs.edit();
						editor.remove("access_token");
						editor.remove("access_expires");
						editor.commit();
					}
					
					@Override
					public void onError(DialogError e) {
						Log.i("ec-dict","error"+e.getMessage());
						
						//clear the stored session
						Toast.makeText(activity, R.string.fb_error, Toast.LENGTH_SHORT).show();
						
						SharedPreferences.Editor editor = sharedPrefs.edit();
						editor.remove("access_token");
						editor.remove("access_expires");
						editor.commit();
					}
					
					@Override
					public void onCancel() {
					}
				});
				}catch(Exception e){
					
				}
			}else{
				Toast.makeText(activity, R.string.error_internet, Toast.LENGTH_SHORT).show();
			}
		}else{
			authorize(activity);
		}
	}
	
	public void extendToken(){
		try{
			// Uses the context given to the constructor and no listener; any exception is ignored.
			facebook.extendAccessTokenIfNeeded(c, null);
		}catch(Exception e){
			
		}
	}
}
