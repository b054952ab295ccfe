/*
 * Reads the token once in onCreate and calls getInfoUser. That method fetches the user's name and
 * the newest forum topics with a GET and fills the list shown through LastForumAdapter. The
 * adapter is built over the same ArrayList instance, so each refresh clears and refills that list
 * and then calls notifyDataSetChanged. The forum menu item opens ListForumsActivity. A "Error.
 * Token fault." reply clears the stored token and opens AuthorizationActivity.
 */
package com.app.cshost;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.cshost.adapter.LastForumAdapter;
import com.app.cshost.pojo.LastForum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The main screen: ListServersFragment with the user's servers, the user's name and the newest
 * forum topics, and the way into the forum.
 */
public class MainActivity extends AppCompatActivity {
    private final String TAG = "myLogs";
    private Toolbar mToolbar;
    /**
     * Empty until onCreate reads the preferences; getInfoUser must not run before that.
     */
    private String mToken = "";
    private TextView textUserName;
    private ListView listViewForum;
    /**
     * Shared with lastForumAdapter, so it is only cleared and refilled. Assigning a new list would
     * leave the adapter showing the old one.
     */
    private ArrayList<LastForum> arrayListLastForum;
    private LastForumAdapter lastForumAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("Мои серверы");

        textUserName = (TextView) findViewById(R.id.textUserName);
        listViewForum = (ListView) findViewById(R.id.listViewForum);
        arrayListLastForum = new ArrayList<LastForum>();
        lastForumAdapter = new LastForumAdapter(this, arrayListLastForum);
        listViewForum.setAdapter(lastForumAdapter);

        // Read after the adapter is wired and before getInfoUser, whose URL needs the token.
        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.pref_name), Context.MODE_PRIVATE);
        mToken = sharedPreferences.getString(getString(R.string.pref_token), "");

        getInfoUser();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // btnUpdate is left to ListServersFragment, which reloads the servers and calls
        // getInfoUser.
        if (item.getItemId() == R.id.btnForum) {
            startActivity(new Intent(this, ListForumsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the user's name and the newest forum topics.
     */
    public void getInfoUser() {
        // Public, so it can be called from outside this activity. The dialog stays up until one of
        // the two listeners dismisses it.
        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage("Загрузка...");
        pDialog.show();
        String tag_json_obj = "json_obj_req_user_info";

        String url = "https://hosting.example/api?action=getUserInfo&token=" + mToken;

        StringRequest strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Login Response: " + response.toString());
                try {
                    JSONObject jObj = new JSONObject(response);
                    String mStatus = jObj.getString("status");
                    if (mStatus.equalsIgnoreCase("OK")) {
                        textUserName.setText("Пользователь: " + jObj.getString("user_name"));
                        // The list is cleared only on OK, so an ERROR reply or a network failure
                        // keeps the topics already on screen.
                        arrayListLastForum.clear();

                        JSONArray dataObj = jObj.getJSONArray("last_forum");
                        // Each element needs "title" and "time". If, say, the third of three
                        // elements lacks "time", getString throws and the list keeps the first
                        // two.
                        for (int i = 0; i < dataObj.length(); i++) {
                            JSONObject jsonObject = dataObj.getJSONObject(i);

                            LastForum lastForum = new LastForum();
                            lastForum.setTitle(jsonObject.getString("title"));
                            lastForum.setTime(jsonObject.getString("time"));
                            arrayListLastForum.add(lastForum);
                        }
                    } else if (mStatus.equalsIgnoreCase("ERROR")) {
                        String mMessage = jObj.getString("message");
                        if (mMessage.equalsIgnoreCase("Error. Token fault.")) {
                            tokenFailed();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after every reply that reaches this listener, including an ERROR or a JSON
                // failure, so a partly filled list is still drawn.
                lastForumAdapter.notifyDataSetChanged();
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

        AppController.getInstance().addToRequestQueue(strReq, tag_json_obj);
    }

    /**
     * Clears the stored token, so the next start shows the login form, then opens
     * AuthorizationActivity with CLEAR_TOP.
     */
    private void tokenFailed() {
        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.pref_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(getString(R.string.pref_token), "");
        editor.apply();

        Intent intent = new Intent(this, AuthorizationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
