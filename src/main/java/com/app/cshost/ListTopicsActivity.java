/*
 * Shows the topics of one forum and opens the messages of a tapped topic. The forum id and title
 * arrive as the "forum" and "title" extras set by ListForumsActivity. onCreate shows the title,
 * binds an adapter to arrayListTopicForum, reads the saved token and loads the topics; the update
 * button reloads them. getTopicsForum clears and refills that list from the JSON reply and
 * notifies the adapter. A token fault goes to tokenFailed, which blanks the token and opens the
 * authorization screen.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.cshost.adapter.TopicsForumAdapter;
import com.app.cshost.pojo.TopicForum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListTopicsActivity extends AppCompatActivity {
    private final String TAG = "myLogs";
    private Toolbar mToolbar;
    private String mToken = "";
    /**
     * This is the forum whose topics are requested. It stays 0 if the launching intent has no
     * "forum" extra, and that 0 is then sent as the id.
     */
    private int mForumId = 0;
    private ArrayList<TopicForum> arrayListTopicForum;
    private ListView listView;
    private TopicsForumAdapter topicsForumAdapter;
    private String mTitle = "";

    private static final String LOG_TAG = "myLogs";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_list_topics);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        arrayListTopicForum = new ArrayList<TopicForum>();

        Intent intent = getIntent();
        mForumId = intent.getIntExtra("forum", 0);
        mTitle = intent.getStringExtra("title");

        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(mTitle);

        listView = (ListView) findViewById(R.id.listView);
        topicsForumAdapter = new TopicsForumAdapter(this, arrayListTopicForum);
        listView.setAdapter(topicsForumAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ListTopicsActivity.this, MessageForumActivity.class);
                // MessageForumActivity gets the topic's thread number rather than its id, along
                // with the topic title.
                intent.putExtra("thread", arrayListTopicForum.get(position).getThread());
                intent.putExtra("title", arrayListTopicForum.get(position).getTitle());

                startActivity(intent);
            }
        });

        SharedPreferences sharedPreferences = getSharedPreferences(
                getString(R.string.pref_name), Context.MODE_PRIVATE);
        // The token is read before getTopicsForum because it becomes part of the request URL.
        mToken = sharedPreferences.getString(getString(R.string.pref_token),
                "");

        getTopicsForum();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.update_toolbar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home goes back, update reloads, and any other item goes to the default handler.
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.btnUpdate:
                getTopicsForum();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }


    private void getTopicsForum()
    {

        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage("Загрузка...");
        pDialog.show();
        String tag_json_obj = "json_obj_req_list_players";

        // The forum is named by mForumId. For example, forum 7 gives subaction=topiclist&id=7,
        // followed by the token.
        String url = "https://hosting.example/api?action=forum"+ "&subaction=topiclist&id=" + mForumId + "&token=" + mToken;

        Log.d(TAG, "URl: topiclist, forum id " + mForumId);
        StringRequest strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Login Response: " + response.toString());
                // Clearing before parsing means any reply that is not a parsable OK leaves the
                // list empty.
                arrayListTopicForum.clear();
                try {

                    JSONObject jObj = new JSONObject(response);
                    String mStatus = jObj.getString("status");
                    if(mStatus.equalsIgnoreCase("OK")) {
                        JSONArray dataObj = jObj.getJSONArray("topics");

                        for(int i = 0; i < dataObj.length(); i++) {

                            JSONObject jsonObject = dataObj.getJSONObject(i);
                            int mId = jsonObject.getInt("id");
                            int mFor = jsonObject.getInt("for");
                            // This local mTitle shadows the field of the same name, so parsing
                            // never changes the toolbar title set in onCreate.
                            String mTitle = jsonObject.getString("title");
                            // Each topic's own integer "status" is stored as statusMessage. It is
                            // separate from the reply-level status string checked above.
                            int mStatusMessage = jsonObject.getInt("status");
                            int mView = jsonObject.getInt("view");
                            int mFpost = jsonObject.getInt("fpost");
                            int mClosed = jsonObject.getInt("closed");
                            String mDescription = jsonObject.getString("description");
                            String mIcon = jsonObject.getString("icon");
                            int mThread = jsonObject.getInt("thread");
                            String mText = jsonObject.getString("text");
                            String mTime = jsonObject.getString("time");
                            int mUserId = jsonObject.getInt("user_id");
                            // All fourteen keys are read with strict getters. A topic missing any
                            // one of them throws JSONException, and the topics added before it
                            // stay in the list.
                            String mIp = jsonObject.getString("ip");

                            TopicForum topicForum = new TopicForum();
                            topicForum.setId(mId);
                            topicForum.setFor(mFor);
                            topicForum.setTitle(mTitle);
                            topicForum.setStatusMessage(mStatusMessage);
                            topicForum.setView(mView);
                            topicForum.setFpost(mFpost);
                            topicForum.setClosed(mClosed);
                            topicForum.setDescription(mDescription);
                            topicForum.setIcon(mIcon);
                            topicForum.setThread(mThread);
                            topicForum.setText(mText);
                            topicForum.setTime(mTime);
                            topicForum.setUserId(mUserId);
                            topicForum.setIp(mIp);

                            arrayListTopicForum.add(topicForum);


                        }
                    } else if (mStatus.equalsIgnoreCase("ERROR")){
                        String mMessage = jObj.getString("message");

                        // Only this message, compared ignoring case, sends the user to
                        // re-authorize. Any other error just leaves the list empty.
                        if(mMessage.equalsIgnoreCase("Error. Token fault.")) {
                            tokenFailed();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The list is refilled in place and never reassigned, so the adapter built over it
                // in onCreate is notified rather than replaced. This also runs after a failed
                // parse.
                topicsForumAdapter.notifyDataSetChanged();

                pDialog.dismiss();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP failure, the topics already shown stay, and only the dialog
                // closes.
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
     * Writes an empty token with apply(), so screens that read it later find an empty string. It
     * then starts AuthorizationActivity with FLAG_ACTIVITY_CLEAR_TOP, which finishes any
     * activities above an existing instance of it in the task.
     */
    private void tokenFailed() {

        SharedPreferences sharedPreferences = getSharedPreferences(
                getString(R.string.pref_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(getString(R.string.pref_token), "");
        editor.apply();

        Intent intent = new Intent(this, AuthorizationActivity.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

    }
}
