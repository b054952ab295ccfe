/*
 * Lets the user pick which server a home-screen widget instance tracks. onCreate reads the widget
 * id from the launching intent, pre-sets a cancelled result and calls getListServers, which
 * fetches the account's servers with the saved token into the static list shown through
 * ServersAdapter. Tapping a row runs onClickItem, which stores the server id under a key built
 * from the widget id, draws the widget once through MyWidget.updateWidget and returns RESULT_OK.
 * MyWidget reads that same key on every refresh and removes it when the widget is deleted.
 */
package com.app.cshost.widget;

import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.cshost.AppController;
import com.app.cshost.R;
import com.app.cshost.adapter.ServersAdapter;
import com.app.cshost.pojo.Server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Конфигурации виджета
 */

public class ConfigWidgetActivity extends AppCompatActivity {

	/**
	 * Stays INVALID_APPWIDGET_ID unless the launching intent carries one; onCreate finishes at
	 * once in that case, so later code can rely on a real id.
	 */
	int widgetID = AppWidgetManager.INVALID_APPWIDGET_ID;
	Intent resultValue;
	private static final String TAG = "myLogs";
	final String LOG_TAG = "myLogs";

	/**
	 * Preference file and key prefix shared with MyWidget; the full key is the prefix plus the
	 * widget id, so widget 17 maps to widget_id_server_17.
	 */
	public static final String WIDGET_PREF = "widget_pref";
	public static final String WIDGET_ID_SERVER = "widget_id_server_";

	private ServersAdapter serversAdapter;

	/**
	 * The adapter wraps this exact list object, so it is cleared and refilled in place, and the
	 * click listener indexes into it by row position.
	 */
	public static ArrayList<Server> arrayListServers;
	private ListView listView;

	private String mToken = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate config");

		// извлекаем ID конфигурируемого виджета
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			widgetID = extras.getInt( AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		// и проверяем его корректность
		if (widgetID == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
			return;
		}

		// формируем intent ответа
		resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);

		// отрицательный ответ
		setResult(RESULT_CANCELED, resultValue);

		setContentView(R.layout.activity_widget_config);

		arrayListServers = new ArrayList<>();

		listView = (ListView) findViewById(R.id.listView);
		serversAdapter = new ServersAdapter(this, arrayListServers);
		listView.setAdapter(serversAdapter);

		// получение сохраненных данных
		SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.pref_name), MODE_PRIVATE);
		mToken = sharedPreferences.getString(getString(R.string.pref_token), "");

		Log.d(TAG, "Current token loaded");

		getListServers();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onClickItem( arrayListServers.get(position).getId() );
			}
		});

	}

	/**
	 * Needs widgetID and resultValue from onCreate. apply() writes to disk in the background but
	 * updates the in-memory preferences at once, so updateWidget right after already sees the new
	 * server id. The widget is drawn here because the host sends no first update of its own when a
	 * configuration activity is used.
	 */
	public void onClickItem(int mServerId) {
		// записываем значение
		SharedPreferences sp = getSharedPreferences(WIDGET_PREF, MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(WIDGET_ID_SERVER + widgetID, mServerId);
		editor.apply();

		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
		MyWidget.updateWidget(this,  appWidgetManager, sp, widgetID);

		// положительный ответ
		setResult(RESULT_OK, resultValue);
		Log.d(TAG, "finish config "+widgetID);
		finish();
	}

	/**
	 * Получаем список серверов
	 */
	private void getListServers() {
		// The dialog is dismissed in both the success and the error listener.
		final ProgressDialog pDialog = new ProgressDialog(this);
		pDialog.setMessage("Загрузка...");
		pDialog.show();

		// tag used to cancel the request
		String tag_json_obj = "json_obj_req_list_server";

		String url = "https://gamehosting.example/api?action=getServersList&token=" + mToken;

		StringRequest strReq = new StringRequest(Request.Method.GET,
				url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Log.d(TAG, "Login Response: " + response.toString());

				try {

					JSONObject jObj = new JSONObject(response);
					String mStatusQuery = jObj.getString("status");

					if (mStatusQuery.equalsIgnoreCase("OK")) {
						arrayListServers.clear();

						JSONArray dataObj = jObj.getJSONArray("message");

						for (int i=0; i < dataObj.length(); i++) {

							JSONObject jsonObject = dataObj.getJSONObject(i);

							// Each getX throws JSONException on a missing or mistyped key; the
							// catch then ends the loop, keeping the servers added before the bad
							// entry.
							int mId = jsonObject.getInt("serverid");
							String mIcon = jsonObject.getString("icon");
							String mName = jsonObject.getString("name");
							String mIp = jsonObject.getString("ip");
							int mPort = jsonObject.getInt("port");
							String mStatus = jsonObject.getString("status");
							String mMap = jsonObject.getString("map");
							String mGame = jsonObject.getString("game");
							boolean mExpired = jsonObject.getBoolean("expired");
							String mExpireTime = jsonObject.getString("expire_time");

							Server server = new Server();
							server.setId(mId);
							server.setIcon(mIcon);
							server.setName(mName);
							server.setIp(mIp);
							server.setPort(mPort);
							server.setStatus(mStatus);
							server.setMap(mMap);
							server.setGame(mGame);
							server.setExpired(mExpired);
							server.setExpireTime(mExpireTime);

							arrayListServers.add(server);
						}

					} else if (mStatusQuery.equalsIgnoreCase("ERROR")) {
						// Error in query
						String mMessage = jObj.getString("message");

						// Only this exact text, case ignored, shows the sign-in toast; any other
						// error message is passed over silently.
						if (mMessage.equalsIgnoreCase("Error. Token fault.")) {
							// Error. Token fault.
							Toast.makeText(ConfigWidgetActivity.this, "Необходимо авторизоваться", Toast.LENGTH_SHORT).show();
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Reached after success and after a parse failure alike, so the list is redrawn
				// and the dialog closed whatever the JSON held.
				serversAdapter.notifyDataSetChanged();
				pDialog.dismiss();
			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(TAG, "Login Error: " + error.getMessage());
				pDialog.dismiss();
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

}
