/*
 * Shows the messages of one forum thread and lets the user post a new one, talking to a remote
 * forum API through Volley requests handed to AppController's queue. onCreate reads the thread id
 * and title from the launching Intent and the saved token from shared preferences, then loads the
 * list; a successful post reloads it. Both requests build their URL from the shared thread and
 * token fields, and the list refill writes into the same list the adapter displays. A server error
 * reporting a token fault clears the stored token and opens the authorization screen.
 */
package com.app.cshost;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.cshost.adapter.MessagesForumAdapter;
import com.app.cshost.pojo.MessageForum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageForumActivity extends AppCompatActivity {
    private final String TAG = "myLogs";
    private Toolbar mToolbar;
    private String mToken = "";
    /**
     * Shared with the adapter as the same object, so it is refilled in place and the screen only
     * changes after notifyDataSetChanged.
     */
    private ArrayList<MessageForum> arrayListItemsForum;
    private ListView listView;
    private MessagesForumAdapter messagesForumAdapter;
    private Button btnAddMessage;
    private String mTitle = "";
    /**
     * Thread id taken from the Intent, 0 when the extra is absent; goes into both request URLs.
     */
    private int mThread = 0;
    /**
     * Last text accepted by the send button; addMessage receives it as a parameter of the same
     * name, which shadows this field.
     */
    String mMessage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_forum);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        arrayListItemsForum = new ArrayList<>();

        Intent intent = getIntent();
        mThread = intent.getIntExtra("thread", 0);
        mTitle = intent.getStringExtra("title");

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(mTitle);

        listView = (ListView) findViewById(R.id.listView);
        // The adapter keeps a reference to arrayListItemsForum rather than a snapshot, which is
        // why getItemsForumList can clear and refill it.
        messagesForumAdapter = new MessagesForumAdapter(MessageForumActivity.this, arrayListItemsForum);
        listView.setAdapter(messagesForumAdapter);

        btnAddMessage = (Button) findViewById(R.id.btnAddMessage);

        btnAddMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddMessageDialog();
            }
        });

        // The token must be read before getItemsForumList runs, because that call puts it into the
        // URL; an empty string is used when none has been saved.
        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.pref_name), Context.MODE_PRIVATE);
        mToken = sharedPreferences.getString(getString(R.string.pref_token), "");

        getItemsForumList();
    }

    /**
     * Builds a dialog that cannot be dismissed by back or an outside touch, so it closes only
     * through its two buttons.
     */
    private void showAddMessageDialog() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();

        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);

        // Inflated with no parent, so the dialog supplies the layout parameters when it receives
        // the view.
        final LinearLayout view = (LinearLayout)getLayoutInflater().inflate(R.layout.add_message_dialog, null);
        alertDialog.setView(view);
        final EditText editMessage = (EditText) view.findViewById(R.id.editMessage);

        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Отмена", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });

        // Replaced after show() so the dialog stays open on empty input
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Отправить", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        // Keeps the soft keyboard hidden when the dialog first appears.
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        alertDialog.show();

        // The button exists only once the dialog has been shown, so this lookup has to follow
        // show(); a View listener set here replaces the dialog's own click handling, which would
        // otherwise dismiss it.
        Button btnSend = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMessage = editMessage.getText().toString();
                // TextUtils.isEmpty treats only a zero-length string as empty, so text of three
                // spaces passes and is sent as a message.
                if(!TextUtils.isEmpty(mMessage)) {
                    alertDialog.dismiss();
                    addMessage(mMessage);
                } else Toast.makeText(MessageForumActivity.this, "Введите сообщение", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Posts the text as form field "m", while the thread id and token travel in the query string.
     */
    private void addMessage(final String mMessage) {
        final ProgressDialog pDialog = new ProgressDialog(MessageForumActivity.this);
        pDialog.setMessage("Загрузка...");
        pDialog.show();
        String tag_json_obj = "json_obj_req_add_message";

        String url = "https://forum-api.example/api?action=forum&subaction=addpost&t="
                + mThread + "&token=" + mToken;

        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Forum Response: " + response.toString());

                try {
                    JSONObject jObj = new JSONObject(response);
                    // A response without "status" throws here. The catch below handles it, and the
                    // progress dialog is still dismissed.
                    String mStatus = jObj.getString("status");
                    // Comparison ignores case, so a status of "ok" or "Ok" also counts as success.
                    if (mStatus.equalsIgnoreCase("OK")) {
                        Toast.makeText(MessageForumActivity.this, "Сообщение отправлено", Toast.LENGTH_SHORT).show();
                        // Reloading after a successful post shows the new message; that call opens
                        // its own progress dialog.
                        getItemsForumList();
                    } else if (mStatus.equalsIgnoreCase("ERROR")) {
                        String error = jObj.getString("message");
                        if(error.equalsIgnoreCase("Error. Token fault."))
                            tokenFailed();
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
                // Volley sends this map as the form-encoded body of the POST; the message text is
                // captured from the enclosing parameter.
                Map<String, String> params = new HashMap<String, String>();
                params.put("m", mMessage);
                return params;
            }
        };

        // Requests are added under a tag string, which lets AppController tell this kind of
        // request apart.
        AppController.getInstance().addToRequestQueue(strReq, tag_json_obj);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu supplies the item with id btnUpdate that the handler below uses to
        // reload.
        getMenuInflater().inflate(R.menu.update_toolbar,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // Home goes back, the update item reloads the thread, and anything else falls through to
        // the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            case R.id.btnUpdate:
                getItemsForumList();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * Fetches the thread's messages with a GET and replaces the list contents with the reply.
     */
    private void getItemsForumList() {
        final ProgressDialog pDialog = new ProgressDialog(MessageForumActivity.this);
        pDialog.setMessage("Загрузка...");
        pDialog.show();
        String tag_json_obj = "json_obj_req_list_players";
        String url = "https://forum-api.example/api?action=forum&subaction=messagelist&id="
                + mThread + "&token=" + mToken;

        StringRequest strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Login Response: " + response.toString());
                // Clearing before parsing means that a failed status or a parse error leaves the
                // list empty rather than showing stale messages.
                arrayListItemsForum.clear();
                try {
                    JSONObject jObj = new JSONObject(response);
                    String mStatus = jObj.getString("status");
                    if (mStatus.equalsIgnoreCase("OK")) {
                        JSONArray dataObj = jObj.getJSONArray("messages");
                        // Each field is read with a throwing getter, so one missing field ends the
                        // loop: if the third message lacks "avatar", only the first two are kept
                        // and shown.
                        for(int i = 0; i < dataObj.length(); i++) {
                            JSONObject jsonObject = dataObj.getJSONObject(i);
                            int mId = jsonObject.getInt("id");
                            // This local shadows the mThread field, so the thread stored on each
                            // message never changes the id used for requests.
                            int mThread = jsonObject.getInt("thread");
                            String mText = jsonObject.getString("text");
                            String mTime = jsonObject.getString("time");
                            int mUserId = jsonObject.getInt("user_id");
                            String mIp = jsonObject.getString("ip");
                            String mUserName = jsonObject.getString("user_name");
                            String mAvatar = jsonObject.getString("avatar");

                            MessageForum messageForum = new MessageForum();
                            messageForum.setId(mId);
                            messageForum.setThread(mThread);
                            messageForum.setText(mText);
                            messageForum.setTime(mTime);
                            messageForum.setUserId(mUserId);
                            messageForum.setIp(mIp);
                            messageForum.setUserName(mUserName);
                            messageForum.setAvatar(mAvatar);

                            arrayListItemsForum.add(messageForum);

                        }

                    } else if (mStatus.equalsIgnoreCase("ERROR")) {
                        // A local named like the mMessage field; it holds the server's error text,
                        // not user input.
                        String mMessage = jObj.getString("message");
                        if(mMessage.equalsIgnoreCase("Error. Token fault."))
                            tokenFailed();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after the catch, so the adapter refreshes with whatever was parsed, even
                // when parsing stopped partway.
                messagesForumAdapter.notifyDataSetChanged();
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
                // Returns an empty map because everything this request needs is already in the
                // URL.
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(strReq, tag_json_obj);
    }

    /**
     * Clears the saved token to the same empty default onCreate reads, then starts the
     * authorization screen; this activity itself is not finished here.
     */
    private void tokenFailed() {
        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.pref_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(getString(R.string.pref_token), "");
        editor.apply();

        Intent intent = new Intent(MessageForumActivity.this, AuthorizationActivity.class);
        // CLEAR_TOP removes the activities above an existing AuthorizationActivity in the task
        // instead of stacking a second copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

}
