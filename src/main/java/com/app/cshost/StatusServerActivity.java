/*
 * Shows the status of one hosted game server and lets the user start it, stop it and change its
 * map. The activity reads a saved token and the server id passed in the launching intent, and
 * every API call puts both into a GET query string. Most calls go through the shared Volley queue,
 * but starting the server runs on an AsyncTask with an Apache HTTP client. Each reply is JSON with
 * a "status" field: on OK the screen is updated, and on ERROR with the token-fault message the
 * saved token is cleared and the authorization screen is opened. Every API request shows its own
 * progress dialog until its reply or error is handled.
 */
package com.app.cshost;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.cshost.adapter.MapsAdapter;
import com.app.cshost.pojo.MapCs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatusServerActivity extends AppCompatActivity {

    /**
     * Log tag for every Log call in the activity except the image download, which logs under
     * "Error".
     */
    private static final String TAG = "myLogs";

    /**
     * Session token sent with every request; it stays an empty string when nothing is stored under
     * the token key, and that empty value is still placed in the URLs.
     */
    private String mToken = "";
    /**
     * Server id taken from the "server" intent extra, 0 when the extra is absent; the same key is
     * used to pass it on to the console and online-players screens.
     */
    private int mServerId = 0;

    private Toolbar mToolbar;
    private ImageView imageView;
    private TextView textName;
    private TextView textStatus;
    private TextView textMap;
    private TextView textAddress;
    private TextView textPlayers;
    private TextView textLocation;
    private TextView textTariff;
    private TextView textType;
    private TextView textDateBlock;
    private TextView textDaysBlock;
    private TextView textTimestump;

    private Button btnOn;
    private Button btnOff;

    /**
     * Backs the maps dialog: replaced on each opening, filled by getMapsList and read by position
     * in the item click handler, so its order must match the adapter's rows.
     */
    ArrayList<MapCs> arrayListMaps;
    MapsAdapter mapsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status_server);

        // The home-as-up button enabled here arrives in onOptionsItemSelected as
        // android.R.id.home.
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Статус сервера");

        // Initialization views
        this.imageView = (ImageView) findViewById( R.id.imageView);
        this.textName = (TextView) findViewById( R.id.textName);
        this.textStatus = (TextView) findViewById( R.id.textStatus);
        this.textMap = (TextView) findViewById( R.id.textMap);
        this.textAddress = (TextView) findViewById( R.id.textAddress);
        this.textPlayers = (TextView) findViewById( R.id.textPlayers);
        this.textLocation = (TextView) findViewById( R.id.textLocation);
        this.textTariff = (TextView) findViewById( R.id.textTariff);
        this.textType = (TextView) findViewById( R.id.textType);
        this.textDateBlock = (TextView) findViewById( R.id.textDateBlock);
        this.textDaysBlock = (TextView) findViewById( R.id.textDaysBlock);
        this.textTimestump = (TextView) findViewById( R.id.textTimestump);

        this.btnOn = (Button) findViewById(R.id.btnOn);
        this.btnOff = (Button) findViewById(R.id.btnOff);

        // The preferences name and token key both come from string resources, and tokenFailed
        // writes through the same pair, so both places must keep using them.
        SharedPreferences mPrefs = this.getSharedPreferences(this.getString(R.string.pref_name), Context.MODE_PRIVATE);
        // Must run before the getServerStatus call below, which builds its URL from mToken and
        // mServerId at call time.
        this.mToken = mPrefs.getString(this.getString(R.string.pref_token),"");

        // Intent
        this.mServerId = this.getIntent().getIntExtra("server",0);

        // Start Get Status
        this.getServerStatus();

        // Listeners are attached after the first status request is queued; that request is
        // asynchronous, so the buttons can be pressed before any status has arrived.
        this.btnOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enableServer();
            }
        });

        this.btnOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableServer();
            }
        });

        // Tapping the server image is the only way into the map picker.
        this.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMapsDialog();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toolbar_status_server_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handled items return true after the switch; unknown ids fall through to the superclass
        // result.
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                break;

            // Refresh reruns the same request as onCreate, with a new progress dialog.
            case R.id.btnUpdate:
                getServerStatus();
                break;

            // The console and online-players screens get the server id under the same "server" key
            // this activity reads.
            case R.id.btnConsole:
                Intent intent = new Intent(this, ConsoleActivity.class);
                intent.putExtra("server", this.mServerId);
                this.startActivity(intent);
                break;

            case R.id.btnOnlinePlayers:
                Intent intentOnlinePlayers = new Intent(this, OnlinePlayersActivity.class);
                intentOnlinePlayers.putExtra("server", this.mServerId);
                this.startActivity(intentOnlinePlayers);
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Builds a dialog that back-press and outside taps cannot close, so only Cancel or picking a
     * map dismisses it. A new list and adapter are made on every call, so maps from an earlier
     * opening never pile up.
     */
    private void showMapsDialog() {

        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);

        final LinearLayout view = (LinearLayout)getLayoutInflater().inflate(R.layout.choose_map_dialog, null);
        alertDialog.setView(view);

        // These two fields must be assigned before getMapsList runs, because its reply handler
        // appends to arrayListMaps and notifies mapsAdapter through the fields, not through local
        // copies.
        this.arrayListMaps = new ArrayList<MapCs>();
        this.mapsAdapter = new MapsAdapter(this, this.arrayListMaps);

        ListView listView = (ListView)view.findViewById(R.id.listView);
        listView.setAdapter(mapsAdapter);

        // Only queues the request; the list view stays empty until the reply arrives and the
        // adapter is notified.
        getMapsList();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes arrayListMaps directly, which works because getMapsList
                // adds only the rows it shows. changeMap only queues its request, so the dialog
                // closes at once and the change proceeds under its own progress dialog.
                changeMap (arrayListMaps.get(position).getTitle());
                alertDialog.dismiss();
            }
        });

        // Cancel just closes the dialog; no request is sent.
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Отмена", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * Asks the server to switch to the chosen map title. On OK the server's message is shown as a
     * toast and the status is reloaded so the map line catches up; an ERROR other than the token
     * fault changes nothing on screen.
     */
    private void changeMap(final String mTitle) {

        // Captured by both listeners; each path dismisses it, the success path even after a parse
        // failure.
        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage("Загрузка...");
        pDialog.show();

        String tag_json_obj = "json_obj_req_change_map";

        String url="https://panel.servers.example/api?action=getServerChangelevel"
                +"&token="+this.mToken
                +"&serverid="+this.mServerId
                +"&map="+mTitle;

        // The request is queued without a retry or timeout setting here, so whatever the queue
        // defaults to applies.
        StringRequest strReq = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "Login Response: " + response.toString());

                        try {
                            JSONObject jObj = new JSONObject(response);

                            String mStatus = jObj.getString("status");

                            // Comparison ignores case, so a status of "ok" or "Ok" counts as
                            // success too.
                            if (mStatus.equalsIgnoreCase("OK")) {
                                String mMessage = jObj.getString("message");
                                Toast.makeText(StatusServerActivity.this, mMessage, Toast.LENGTH_LONG).show();
                                getServerStatus();
                            }
                            else if (mStatus.equalsIgnoreCase("ERROR")) {

                                String message = jObj.getString("message");

                                // Only this exact message, in any letter case, logs the user out;
                                // other error texts are dropped.
                                if(message.equalsIgnoreCase("Error. Token fault.")){
                                    tokenFailed();
                                }

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // This sits after the try/catch, so the dialog is dismissed even when the
                        // reply cannot be parsed.
                        pDialog.dismiss();

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP failure is only logged and the dialog closed; the user gets no
                // message.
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

    /**
     * Fills the maps dialog. For each entry of the "maps" array both "map" and "icon" are read,
     * and entries whose map name is empty are skipped: three entries with the second named "" give
     * two rows, at positions 0 and 1.
     */
    private void getMapsList() {

        final ProgressDialog pDialog = new ProgressDialog(StatusServerActivity.this);
        pDialog.setMessage("Загрузка...");
        pDialog.show();

        String tag_json_obj = "json_obj_req_list_maps";

        String url="https://panel.servers.example/api?action=getServerMap"
                +"&token="+this.mToken
                +"&serverid="+String.valueOf(this.mServerId);

        StringRequest strReq = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "Login Response: " + response.toString());

                        try {
                            JSONObject jObj = new JSONObject(response);

                            String mStatus = jObj.getString("status");

                            if (mStatus.equalsIgnoreCase("OK")) {

                                // A missing "maps" array throws JSONException into the catch
                                // below, leaving the list empty.
                                JSONArray dataObj = jObj.getJSONArray("maps");

                                for (int i = 0; i < dataObj.length(); i++) {
                                    JSONObject jsonObject = dataObj.getJSONObject(i);

                                    String mTitle = jsonObject.getString("map");
                                    // A missing "icon" also throws and stops the loop at that
                                    // entry; maps added before it stay in the list.
                                    String mIcon = jsonObject.getString("icon");

                                    Log.d(TAG, "mTitle Maps: "+mTitle);

                                    if (!mTitle.equals("")) {
                                        MapCs mapCs = new MapCs(mTitle, mIcon);
                                        arrayListMaps.add(mapCs);
                                    }

                                }

                            }
                            else if (mStatus.equalsIgnoreCase("ERROR")) {

                                String message = jObj.getString("message");

                                if(message.equalsIgnoreCase("Error. Token fault.")){
                                    tokenFailed();
                                }

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Notify data
                        mapsAdapter.notifyDataSetChanged();

                        // Notification happens after the catch, so any maps parsed before an error
                        // are still shown; the dialog is then closed.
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

    /**
     * Stops the server. On OK the server's message replaces the whole status line, label included,
     * and unlike starting the server or changing the map, no status reload follows.
     */
    private void disableServer() {

        final ProgressDialog pDialog = new ProgressDialog(StatusServerActivity.this);
        pDialog.setMessage("Загрузка...");
        pDialog.show();

        String tag_json_obj = "json_obj_req_status_disable";

        String url="https://panel.servers.example/api?action=getServerOff"
                +"&token="+this.mToken
                +"&serverid="+String.valueOf(this.mServerId);

        StringRequest strReq = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "Login Response: " + response.toString());

                        try {
                            JSONObject jObj = new JSONObject(response);

                            String mStatus = jObj.getString("status");

                            if (mStatus.equalsIgnoreCase("OK")) {
                                String mMessage = jObj.getString("message");
                                textStatus.setText(mMessage);
                            }
                            else if (mStatus.equalsIgnoreCase("ERROR")) {

                                String message = jObj.getString("message");

                                if(message.equalsIgnoreCase("Error. Token fault.")){
                                    tokenFailed();
                                }

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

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

    /**
     * Same query shape as the other calls, but sent through RequestTask on an AsyncTask instead of
     * the Volley queue; the reply is handled in RequestTask.onPostExecute.
     */
    private void enableServer() {
        String url="https://panel.servers.example/api?action=getServerOn"
                +"&token="+this.mToken
                +"&serverid="+String.valueOf(this.mServerId);
        new RequestTask().execute(url);
    }

    /**
     * Inner, non-static task, which is how it reaches textStatus, getServerStatus and tokenFailed
     * of the activity. Its progress dialog is made when the task is constructed and shown in
     * onPreExecute on the UI thread.
     */
    class RequestTask extends AsyncTask<String, String, String> {

        final ProgressDialog pDialog = new ProgressDialog(StatusServerActivity.this);

        @Override
        protected void onPreExecute() {
            pDialog.setMessage("Загрузка...");
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... uri) {

            // A new client is created for each execution; nothing is shared between calls.
            HttpClient httpclient = new DefaultHttpClient();

            HttpResponse response;

            String responseString = null;

            try {
                // Only the first URL passed to execute is fetched.
                response = httpclient.execute(new HttpGet(uri[0]));
                StatusLine statusLine = response.getStatusLine();
                // Only a 200 reply has its body read. Any other status closes the content stream
                // and throws IOException, which the catch below absorbs, so the result stays null.
                if(statusLine.getStatusCode() == HttpStatus.SC_OK){
                    // The body is converted with ByteArrayOutputStream.toString(), which uses the
                    // platform default charset.
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    responseString = out.toString();
                    out.close();
                } else{
                    //Closes the connection.
                    response.getEntity().getContent().close();
                    throw new IOException(statusLine.getReasonPhrase());
                }
            } catch (ClientProtocolException e) {
            } catch (IOException e) {
            }
            // Null here means a non-200 status or a transport failure; onPostExecute treats it as
            // no reply.
            return responseString;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Dismissed before parsing, so it disappears even when the result is null or cannot be
            // parsed.
            pDialog.dismiss();

            // No response when the request failed
            if (result == null) {
                // Returns with nothing shown to the user; the dialog is already gone.
                return;
            }

            try {
                JSONObject jObj = new JSONObject(result);

                String mStatus = jObj.getString("status");

                // Shows the server's message at once, then reloads the status, whose reply
                // overwrites the same text view with the labelled status.
                if (mStatus.equalsIgnoreCase("OK")) {
                    String mMessage = jObj.getString("message");
                    textStatus.setText(mMessage);
                    getServerStatus();
                }
                else if (mStatus.equalsIgnoreCase("ERROR")) {

                    String message = jObj.getString("message");

                    if(message.equalsIgnoreCase("Error. Token fault.")){
                        tokenFailed();
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Loads the full server status and fills every text view. All fields are read before any view
     * is set, so one missing key throws and leaves the screen with its previous values. The online
     * and slot counts use getInt, so they must be numbers or numeric strings: 5 and 20 give a
     * players line ending in "5/20".
     */
    private void getServerStatus() {

        final ProgressDialog pDialog = new ProgressDialog(StatusServerActivity.this);
        pDialog.setMessage("Загрузка...");
        pDialog.show();

        String tag_json_obj = "json_obj_req_status_server";

        String url="https://panel.servers.example/api?action=getServersStatus"
                +"&token="+this.mToken
                +"&serverid="+String.valueOf(this.mServerId);

        StringRequest strReq = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "Login Response: " + response.toString());

                        try {
                            JSONObject jObj = new JSONObject(response);

                            String mStatus = jObj.getString("status");

                            if (mStatus.equalsIgnoreCase("OK")) {

                                String mServerStatus = jObj.getString("server_status");
                                String mMap = jObj.getString("server_maps");
                                String mIcon = jObj.getString("icon");
                                String mName = jObj.getString("server_name");
                                String mAddress = jObj.getString("server_address");
                                int mMaxOnline = jObj.getInt("server_maxonline");
                                int mMaxSlots = jObj.getInt("server_maxslots");
                                String mLocation = jObj.getString("server_location");
                                String mTariff = jObj.getString("server_tariff");
                                String mType = jObj.getString("server_type");
                                String mDateBlock = jObj.getString("server_dateblock");
                                String mDaysToBlock = jObj.getString("server_daystoblock");
                                String mTimestump = jObj.getString("server_timestump");

                                textName.setText(mName);
                                textStatus.setText("Статус: "+mServerStatus);
                                textMap.setText("Карта: "+mMap);
                                textAddress.setText("Адресс: "+mAddress);
                                textPlayers.setText("Игроки: "+mMaxOnline+"/"+mMaxSlots);
                                textLocation.setText("Локация: "+mLocation);
                                textTariff.setText("Тариф: "+mTariff);
                                textType.setText("Тип: "+mType);
                                textDateBlock.setText("DateBlock: "+mDateBlock);
                                textDaysBlock.setText("Days to Block: "+mDaysToBlock);
                                textTimestump.setText("Timestump: "+mTimestump);

                                // The icon URL is fetched on a separate task after the text is
                                // set; each refresh starts a new download into the same view.
                                new DownloadImageTask(imageView)
                                        .execute(mIcon);

                            }
                            else if (mStatus.equalsIgnoreCase("ERROR")) {

                                String message = jObj.getString("message");

                                if(message.equalsIgnoreCase("Error. Token fault.")){
                                    tokenFailed();
                                }

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Reached after parsing whether it succeeded or not, so the dialog never
                        // outlives the reply.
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

    /**
     * Fetches an image by URL off the UI thread and places it in the view given to the
     * constructor. Any exception is logged and the task returns null, and that null is passed to
     * setImageBitmap as it is.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap bitmap = null;
            try {
                // openStream follows the URL's own protocol; no token or headers are added here.
                InputStream in = new URL(urldisplay).openStream();
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return bitmap;
        }

        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
        }
    }

    /**
     * Logs the user out: the token is overwritten with an empty string under the same key onCreate
     * reads, apply() stores it in the background, and AuthorizationActivity is started. With
     * FLAG_ACTIVITY_CLEAR_TOP, if that activity is already in the task, every activity above it,
     * this one included, is finished and it comes to the front.
     */
    private void tokenFailed(){

        SharedPreferences mPrefs = getSharedPreferences(StatusServerActivity.this.getString(R.string.pref_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(StatusServerActivity.this.getString(R.string.pref_token), "");
        editor.apply();

        Intent intent = new Intent(StatusServerActivity.this, AuthorizationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        StatusServerActivity.this.startActivity(intent);

    }

}
