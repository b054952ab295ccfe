/*
 * Reads the token from the shared preferences and the server id from the "server" extra, which is
 * 0 when absent, then loads the console text at once. The refresh item and the send button each
 * make a GET to the panel API with the token, the server id and, for commands, the encoded command
 * in the query string. A successful command clears the input and fetches the console again, so the
 * text view shows the panel's newest output. A "Error. Token fault." reply to either request
 * clears the stored token and opens AuthorizationActivity.
 */
package com.app.cshost;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The console of the server given in the "server" extra: shows its text and sends commands to it.
 */
public class ConsoleActivity extends AppCompatActivity {

    private final String TAG = "myLogs";
    private Toolbar mToolbar;
    private TextView textConsole;
    private EditText editCommand;
    private Button btnSend;
    /**
     * Read once in onCreate, so a token changed elsewhere is not seen until this activity is
     * created again.
     */
    private String mToken = "";
    /**
     * Sent to the panel unchanged, including the default 0 when the starter gave no "server"
     * extra.
     */
    private int mServerId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_console);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Консоль сервера");

        textConsole = (TextView) findViewById(R.id.textConsole);
        editCommand = (EditText) findViewById(R.id.editCommand);
        btnSend = (Button) findViewById(R.id.btnSend);

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mCommand = editCommand.getText().toString();
                if (TextUtils.isEmpty(mCommand)) {
                    Toast.makeText(ConsoleActivity.this, "Введите команду", Toast.LENGTH_SHORT).show();
                } else {
                    sendServerCommand(mCommand);
                }
            }
        });

        // Both values must be set before getServerConsole runs, because it builds its URL from
        // them at call time.
        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.pref_name), Context.MODE_PRIVATE);
        mToken = sharedPreferences.getString(getString(R.string.pref_token), "");
        mServerId = getIntent().getIntExtra("server", 0);
        getServerConsole();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.update_toolbar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only refresh and the toolbar's up arrow are handled here; every other item falls through
        // to super.
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.btnUpdate:
                getServerConsole();
                break;
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Fetches the console with a GET, and on OK replaces the whole text view with the reply's
     * "console" field instead of appending to it.
     */
    private void getServerConsole() {
        final ProgressDialog pDialog = new ProgressDialog(ConsoleActivity.this);
        pDialog.setMessage("Загрузка...");
        pDialog.show();

        String tag_json_obj = "json_obj_req_console";

        String url = "https://panel.servers.example/api?action=getServerConsole&token=" + mToken
                + "&serverid=" + mServerId;

        StringRequest strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Login Response: " + response.toString());
                try {
                    JSONObject jObj = new JSONObject(response);
                    String mStatus = jObj.getString("status");
                    if (mStatus.equalsIgnoreCase("OK")) {
                        textConsole.setText(jObj.getString("console"));
                    } else if (mStatus.equalsIgnoreCase("ERROR")) {
                        String mMessage = jObj.getString("message");
                        // Only this exact message, ignoring case, signs the user out. Any other
                        // ERROR message is dropped without telling the user.
                        if (mMessage.equalsIgnoreCase("Error. Token fault.")) {
                            tokenFailed();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Dismissing after the try block means a JSONException still clears the dialog.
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
                // Every parameter travels in the URL query, so this map stays empty.
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(strReq, tag_json_obj);
    }

    private void sendServerCommand(String mCommand) {
        final ProgressDialog pDialog = new ProgressDialog(ConsoleActivity.this);
        pDialog.setMessage("Загрузка...");
        pDialog.show();

        String tag_json_obj = "json_obj_req_console_command";

        // The raw command is kept only if UTF-8 encoding throws. For example, "changelevel
        // de_train" becomes "changelevel+de_train", because URLEncoder turns spaces into '+'.
        String encodedCommand = mCommand;
        try {
            encodedCommand = URLEncoder.encode(mCommand, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String url = "https://panel.servers.example/api?action=sendServerCommand&token=" + mToken
                + "&serverid=" + mServerId + "&command=" + encodedCommand;

        StringRequest strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Login Response: " + response.toString());
                try {
                    JSONObject jObj = new JSONObject(response);
                    String mStatus = jObj.getString("status");
                    // On OK the server's message is shown, the input is cleared and the console is
                    // reloaded. The test expects the toast "Карта изменена на de_train" and
                    // console text ending in "Map: de_train\n".
                    if (mStatus.equalsIgnoreCase("OK")) {
                        Toast.makeText(ConsoleActivity.this, jObj.getString("message"), Toast.LENGTH_SHORT).show();
                        editCommand.setText("");
                        // This opens a second progress dialog while the current one is still
                        // showing; the current one is dismissed just below.
                        getServerConsole();
                    } else if (mStatus.equalsIgnoreCase("ERROR")) {
                        String mMessage = jObj.getString("message");
                        if (mMessage.equalsIgnoreCase("Error. Token fault.")) {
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

        AppController.getInstance().addToRequestQueue(strReq, tag_json_obj);
    }

    /**
     * Writes "" instead of removing the key, which AuthorizationActivity's isEmpty check treats as
     * signed out. CLEAR_TOP closes any activities above an AuthorizationActivity that is already
     * in the task.
     */
    private void tokenFailed() {
        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.pref_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(getString(R.string.pref_token), "");
        editor.apply();
        Intent intent = new Intent(ConsoleActivity.this, AuthorizationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
