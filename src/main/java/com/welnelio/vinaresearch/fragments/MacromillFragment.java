/*
 * Shows an opt-in page with accept and cancel buttons, and holds a static routine that reports the
 * device's advertising ID. updateAdsId reads the ID on a background thread, then on the main
 * thread posts it with the platform value android. When the server answers success true, it saves
 * today's date under adidUpdatedDate in preferences. Because updateAdsId is static and uses the
 * application context, its task holds no reference to a fragment.
 */
package com.welnelio.vinaresearch.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welnelio.vinaresearch.MyApplication;
import com.welnelio.vinaresearch.R;
import com.welnelio.vinaresearch.extras.Utils;
import com.welnelio.vinaresearch.requestors.JsonRequestCallback;
import com.welnelio.vinaresearch.requestors.Requestor;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tracking opt-in page: accept sends the advertising ID, cancel leaves it unsent.
 */
public class MacromillFragment extends Fragment
{

	TextView btnAccept;
	TextView btnCancel;
	TextView txtCookiePolicy;
	public MacromillFragment()
	{
		// Required empty public constructor
	}

	public static MacromillFragment newInstance()
	{
		return new MacromillFragment();
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		// Inflate the layout for this fragment
		View view = inflater.inflate( R.layout.fragment_macromill, container, false );
		btnAccept = view.findViewById( R.id.macromill_accept );
		btnCancel = view.findViewById( R.id.macromill_cancel );
		txtCookiePolicy = view.findViewById( R.id.macromill_text );
		// Accepting sends the advertising ID; either button closes the page.
		btnAccept.setOnClickListener( v -> { updateAdsId(); getFragmentManager().popBackStack(); } );
		btnCancel.setOnClickListener( v -> getFragmentManager().popBackStack() );
		return view;
	}

	/**
	 * Returns at once, with no result or callback for the caller. A failure to read the ID is
	 * logged, and a failed request is ignored.
	 */
	public static void updateAdsId()
	{
		new AsyncTask<Void, Void, String>()
		{
			@Override
			protected String doInBackground( Void... params )
			{
				String idfa = null;
				try
				{
					// The advertising ID lookup must not run on the main thread, which is why it
					// sits in doInBackground.
					idfa = AdvertisingIdClient.getAdvertisingIdInfo( MyApplication.getAppContext() ).getId();
				}
				catch( IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e )
				{
					e.printStackTrace();
					FirebaseCrashlytics.getInstance().recordException(e);
				}
				// Null when Play services were unavailable or the lookup failed, and onPostExecute
				// treats that as nothing to send.
				return idfa;
			}

			@Override
			protected void onPostExecute( String idfa )
			{
				super.onPostExecute( idfa );
				if( idfa != null )
				{
					HashMap<String, String> params = new HashMap<>();
					params.put( "ads_id", idfa );
					params.put( "from", "android" );
					Requestor.post( "https://panel.example/public/cookie-tracking/update-ads-id", params, MyApplication.getAppContext(), new JsonRequestCallback()
					{
						@Override
						public void onSuccess( JSONObject object )
						{
							if( Utils.contains( object, "success" ) )
							{
								try
								{
									if( object.getBoolean( "success" ) )
									{
										// Only the day is kept, formatted yyyy-MM-dd in the
										// default locale and time zone, so repeat updates on one
										// day store the same value.
										DateFormat df = new SimpleDateFormat( "yyyy-MM-dd" );
										Date today = Calendar.getInstance().getTime();
										String defaultDate = df.format( today );
										MyApplication.saveToPreferences( "adidUpdatedDate", defaultDate );
									}
								}
								catch( JSONException e )
								{
									e.printStackTrace();
									FirebaseCrashlytics.getInstance().recordException(e);
								}
							}
						}

						// A network failure writes nothing, so adidUpdatedDate keeps its previous
						// value.
						@Override
						public void onError( VolleyError error )
						{
						}
					} );

				}
			}
		}.execute();
	}


}
