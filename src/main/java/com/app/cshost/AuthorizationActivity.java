/*
 * Opens MainActivity at once when the shared preferences hold a non-empty token, and finishes
 * without ever inflating a layout. Otherwise it shows a login form. The button checks both fields
 * on the device, and then login posts them through AppController's shared queue. An OK reply
 * stores the returned token and takes the same openMain path. An ERROR reply shows the server's
 * message in a toast and leaves the user on the form.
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's start. A saved token opens MainActivity at once; without one the user signs in with
 * login and password, and the token that the panel gives is saved under pref_token.
 */
public class AuthorizationActivity extends AppCompatActivity {
    private final String TAG = "myLogs";
    private Toolbar mToolbar;
    private EditText editLogin;
    private EditText editPassword;
    private Button btnLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.pref_name), Context.MODE_PRIVATE);
        // The empty-string default means that a missing key and a token cleared to "" by the other
        // screens both lead to the form.
        if (!sharedPreferences.getString(getString(R.string.pref_token), "").isEmpty()) {
            openMain();
            // Returning here is required: the layout was never set, so the findViewById calls
            // below would find no views.
            return;
        }

        setContentView(R.layout.activity_authorization);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("Авторизация");

        editLogin = (EditText) findViewById(R.id.editLogin);
        editPassword = (EditText) findViewById(R.id.editPassword);
        btnLogin = (Button) findViewById(R.id.btnLogin);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mLogin = editLogin.getText().toString();
                String mPassword = editPassword.getText().toString();
                // TextUtils.isEmpty is true for null and "", but text made only of spaces passes.
                // For example, login "demo" with an empty password only shows the toast and sends
                // nothing.
                if (TextUtils.isEmpty(mLogin) || TextUtils.isEmpty(mPassword)) {
                    Toast.makeText(AuthorizationActivity.this, "Введите логин и пароль", Toast.LENGTH_SHORT).show();
                } else {
                    login(mLogin, mPassword);
                }
            }
        });
    }

    /**
     * Shows a progress dialog, then sends a POST whose form body comes from getParams. Both the
     * success listener and the error listener dismiss the dialog.
     */
    private void login(final String mLogin, final String mPassword) {
        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage("Загрузка...");
        pDialog.show();
        String tag_json_obj = "json_obj_req_auth";

        String url = "https://hosting.example/api?action=auth";

        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Login Response: " + response.toString());
                // The dialog is dismissed before parsing, so a malformed reply still clears it.
                pDialog.dismiss();
                try {
                    JSONObject jObj = new JSONObject(response);
                    String mStatus = jObj.getString("status");
                    // The status is compared ignoring case. Any status other than OK or ERROR
                    // leaves the screen unchanged with no message.
                    if (mStatus.equalsIgnoreCase("OK")) {
                        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.pref_name), Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // apply updates the in-memory preferences at once, so MainActivity sees
                        // the token when it reads it in onCreate.
                        editor.putString(getString(R.string.pref_token), jObj.getString("token"));
                        editor.apply();

                        openMain();
                    } else if (mStatus.equalsIgnoreCase("ERROR")) {
                        Toast.makeText(AuthorizationActivity.this, jObj.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A reply without "status" or "token" only prints a stack trace, and the user
                    // stays on the form.
                    e.printStackTrace();
                }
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
                params.put("login", mLogin);
                params.put("password", mPassword);
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(strReq, tag_json_obj);
    }

    private void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing takes this screen off the back stack, so Back from MainActivity does not
        // return to the form.
        finish();
    }
}
