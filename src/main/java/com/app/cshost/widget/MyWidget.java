/*
 * Draws and refreshes home-screen widgets that each show one server's status. updateWidget reads
 * the server id saved for the widget, paints an updating placeholder with a refresh button and
 * calls getServerStatus, which requests the status with the saved token and, on an OK reply,
 * repaints name, players, map, time and a status color, then loads the icon on a background thread
 * and repaints again. onUpdate, the refresh button and the update_info broadcast all lead into
 * updateWidget; onDeleted drops each deleted widget's saved server id.
 */
package com.app.cshost.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.cshost.AppController;
import com.app.cshost.R;

import java.io.InputStream;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyWidget extends AppWidgetProvider {

	private static final String LOG_TAG = "myLogs";
	/**
	 * Handled in onReceive; it expects a single id in EXTRA_APPWIDGET_ID, unlike the standard
	 * update, which carries an id array.
	 */
	private static final String ACTION_CHANGE = "update_info";
	private static final String TAG = "myLogs";

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		Log.d(TAG, "onEnabled");
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		Log.d(TAG, "onUpdate "+ Arrays.toString(appWidgetIds));

		SharedPreferences sp = context.getSharedPreferences(ConfigWidgetActivity.WIDGET_PREF, Context.MODE_PRIVATE);

		for (int id : appWidgetIds) {
			updateWidget(context, appWidgetManager, sp, id);
		}
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);		
		Log.d(TAG, "onDeleted "+ Arrays.toString(appWidgetIds));

		SharedPreferences sp = context.getSharedPreferences(ConfigWidgetActivity.WIDGET_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Removes the key ConfigWidgetActivity wrote, so preferences keep no entries for widgets
		// that no longer exist.
		for (int widgetID : appWidgetIds) {
			editor.remove(ConfigWidgetActivity.WIDGET_ID_SERVER + widgetID);
		}
		editor.apply();
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		Log.d(TAG, "onDisabled");
	}

	/**
	 * Shows the updating state and returns before any reply arrives; the real content comes later
	 * from getServerStatus. A widget with no saved server reads 0, and that 0 is still sent as
	 * serverid.
	 */
	static void updateWidget(Context context, AppWidgetManager appWidgetManager,
							 SharedPreferences sp, int widgetID) {

		Log.d(TAG, "updateWidget " + widgetID);
		int mServerId = sp.getInt(ConfigWidgetActivity.WIDGET_ID_SERVER + widgetID, 0);
		RemoteViews widgetView = new RemoteViews(context.getPackageName(),
				R.layout.widget);

		// Кнопка обновления
		Intent updateIntent = new Intent(context, MyWidget.class);
		// The button re-sends the standard update broadcast for this widget alone;
		// AppWidgetProvider.onReceive routes it to onUpdate with a one-element id array.
		updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
				new int[] { widgetID });

		// The widget id is the request code so each widget gets its own PendingIntent; intents
		// differing only in extras would otherwise match, and with flags 0 the existing one,
		// carrying another widget's id, would be reused.
		PendingIntent pIntent = PendingIntent.getBroadcast(context,
				widgetID, updateIntent, 0);
		widgetView.setOnClickPendingIntent(R.id.btnUpdate, pIntent);

		widgetView.setTextViewText(R.id.textTimeUpdate, "Обновляется...");

		// обновляем виджет
		appWidgetManager.updateAppWidget(widgetID, widgetView);

		getServerStatus(context, mServerId, appWidgetManager, widgetID);

	}

	/**
	 * Only queues the request and returns. On a non-OK status, a JSON error or a network error
	 * nothing is repainted, so the widget keeps its updating text.
	 */
	static void getServerStatus(final Context context, int mServerId, final AppWidgetManager appWidgetManager, final int widgetID) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.pref_name), Context.MODE_PRIVATE);
		final String mToken = sharedPreferences.getString(context.getString(R.string.pref_token), "");

		// tag used to cancel the request
		String tag_json_obj = "json_obj_req_status_server";

		String url = "https://gamehosting.example/api?action=getServersStatus&token=" + mToken + "&serverid="+mServerId;

		StringRequest strReq = new StringRequest(Request.Method.GET,
				url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Log.d(TAG, "Login Response: " + response.toString());

				try {
					JSONObject jObj = new JSONObject(response);
					String mStatus = jObj.getString("status");

					if (mStatus.equalsIgnoreCase("OK")) {
						// Final so the icon task below applies its bitmap to this same views
						// object and pushes it again.
						final RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.widget);

						String mServerStatus	= jObj.getString("server_status");
						String mMap		= jObj.getString("server_maps");
						final String mIcon	= jObj.getString("icon");
						String mName 		= jObj.getString("server_name");
						String mAddress		= jObj.getString("server_address");
						// Read as ints; a missing or non-numeric value throws and the whole
						// repaint is skipped through the catch.
						int mMaxOnline		= jObj.getInt("server_maxonline");
						int mMaxSlots		= jObj.getInt("server_maxslots");
						String mLocation	= jObj.getString("server_location");
						String mTariff		= jObj.getString("server_tariff");
						String mType		= jObj.getString("server_type");
						String mDateblock	= jObj.getString("server_dateblock");
						String mDaystoblock	= jObj.getString("server_daystoblock");
						String mTimestump	= jObj.getString("server_timestump");

						widgetView.setTextViewText(R.id.textName, mName);
						widgetView.setTextViewText(R.id.textPlayersMap, mMaxOnline + "/" + mMaxSlots + " " + mMap);

						// Started after the texts are set; onPostExecute runs on the main thread
						// once this handler has returned, so its push carries texts, time and
						// color together with the icon.
						new AsyncTask<String, Void, Bitmap>() {
							@Override
							protected Bitmap doInBackground(String... urls) {

								Log.d(LOG_TAG, "doInBackground widget");

								Bitmap bitmap = null;
								try {

									BitmapFactory.Options o = new BitmapFactory.Options();
									o.inJustDecodeBounds = false;
									o.inScaled           = true;

									InputStream in = new URL(mIcon).openStream();
									bitmap = BitmapFactory.decodeStream(in, null, o);
									in.close();

								} catch (Exception e) {
									Log.e("Error", e.getMessage());
									e.printStackTrace();
								}

								return bitmap;
							}
							protected void onPostExecute(Bitmap result) {

								Log.d(LOG_TAG, "onPostExecute widget");

								// иконку загрузить не удалось
								if (result == null) {
									return;
								}

								int inWidth = result.getWidth();
								int inHeight = result.getHeight();

								int resultWidth = 0;
								int resultHeight = 0;
								// The longer side becomes 400 and the other keeps the ratio by
								// integer division: 800x600 gives 400x300, 300x900 gives 133x400,
								// and equal sides take the else branch for 400x400.
								if(inWidth>inHeight){
									resultWidth = 400;
									resultHeight = (inHeight*400)/inWidth;
								}else{
									resultHeight = 400;
									resultWidth = (inWidth*400)/inHeight;
								}

								Bitmap resizedBitmap = Bitmap
										.createScaledBitmap(
												result, resultWidth, resultHeight, true);

								Log.d(LOG_TAG, "Width: " + resizedBitmap.getWidth() + " height: "+ resizedBitmap.getHeight());
								widgetView.setImageViewBitmap(R.id.imageView, resizedBitmap);
								appWidgetManager.updateAppWidget(widgetID, widgetView);
							}
						}.execute();

						// время обновления
						DateFormat dateFormat = new SimpleDateFormat("HH:mm");
						Calendar cal = Calendar.getInstance();
						widgetView.setTextViewText(R.id.textTimeUpdate, "Обновлено в " + dateFormat.format(cal.getTime()));


						// Kept when the status matches none of the literal strings below; matching
						// ignores case, and several statuses share one color.
						String mColor = "#ffffff";
						if (mServerStatus.equalsIgnoreCase("Включен")) {
							mColor = "#27D205";
						} else if (mServerStatus.equalsIgnoreCase("Отключен")) {
							mColor = "#FF0000";
						} else if (mServerStatus.equalsIgnoreCase("Установка")) {
							mColor = "#0000FF";
						} else if (mServerStatus.equalsIgnoreCase("Обновление")) {
							mColor = "#0000FF";
						} else if (mServerStatus.equalsIgnoreCase("Переустановка")) {
							mColor = "#0000FF";
						} else if (mServerStatus.equalsIgnoreCase("Не оплачен")){
							mColor = "#FFFFFF";
						} else if (mServerStatus.equalsIgnoreCase("Заблокирован")){
							mColor = "#FFFFFF";
						}

						// setInt calls setBackgroundColor on the remote view with the int that
						// Color.parseColor makes from the hex string.
						widgetView.setInt(R.id.viewStatus, "setBackgroundColor", Color.parseColor(mColor));

						Log.d(TAG, "Update widget");
						// First push with texts, time and color; the icon, if it loads, comes in a
						// later push from the task above.
						appWidgetManager.updateAppWidget(widgetID, widgetView);

					} else if (mStatus.equalsIgnoreCase("ERROR")) {
						// Error in query
						String mMessage = jObj.getString("message");

						if (mMessage.equalsIgnoreCase("Error. Token fault.")) {
							// Error. Token fault.
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(TAG, "Login Error: " + error.getMessage());
			}
		}) {

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();

				return params;
			}

		};

		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(strReq, tag_json_obj);

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Called first so standard broadcasts, including the refresh button's update, still reach
		// onUpdate, onDeleted and the other callbacks.
		super.onReceive(context, intent);

		if (intent.getAction().equalsIgnoreCase(ACTION_CHANGE)) {
			int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
			Bundle extras = intent.getExtras();
			if (extras != null) {
				mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			}

			// An intent without a valid single widget id is ignored.
			if (mAppWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
				SharedPreferences sp = context.getSharedPreferences(ConfigWidgetActivity.WIDGET_PREF, Context.MODE_PRIVATE);

				AppWidgetManager appWidgetManager =
						AppWidgetManager.getInstance(context);
				updateWidget(context, appWidgetManager, sp, mAppWidgetId);
			}

		}
	}

}
