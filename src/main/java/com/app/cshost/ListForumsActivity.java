/*
 * Shows forum categories with their forums as a two-level expandable list, and opens the topic
 * list of a tapped forum. onCreate sets up the toolbar and the click handler, reads the saved
 * token, then runs getItemsForumList; the update button runs that load again. Each load rebuilds
 * arrayListCategory from the JSON reply and binds a new adapter over it. A token fault reported by
 * the server goes to tokenFailed, which blanks the stored token and opens the authorization
 * screen.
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
import android.widget.ExpandableListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.cshost.adapter.ListForumsAdapter;
import com.app.cshost.pojo.CategoryForum;
import com.app.cshost.pojo.ItemForum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListForumsActivity extends AppCompatActivity {
    private final String TAG = "myLogs";
    private Toolbar mToolbar;
    private String mToken = "";
    ExpandableListView expandableListView;
    ListForumsAdapter adapterListForums;
    /**
     * These are the expandable list's groups, and each CategoryForum holds its forums as children.
     * Click positions index straight into this list, so group 1, child 0 is the first forum of the
     * second category.
     */
    ArrayList<CategoryForum> arrayListCategory;
    private CategoryForum categoryForum;
    private ItemForum itemForum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_list_forums);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Список форумов");

        arrayListCategory = new ArrayList<CategoryForum>();

        expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition,
                                        long id) {

                // The id and name go out under the keys "forum" and "title", which
                // ListTopicsActivity reads for its request and its toolbar title.
                int mId = arrayListCategory.get(groupPosition).getItemList().get(childPosition).getId();
                String mTitle = arrayListCategory.get(groupPosition).getItemList().get(childPosition).getName();

                Intent intent = new Intent(ListForumsActivity.this, ListTopicsActivity.class);
                intent.putExtra("forum", mId);
                intent.putExtra("title", mTitle);
                startActivity(intent);


                return true;
            }
        });


        // The token has to be loaded before the first fetch because getItemsForumList puts mToken
        // into the URL. With nothing saved it stays the empty string.
        SharedPreferences sharedPreferences = getSharedPreferences(
                getString(R.string.pref_name), Context.MODE_PRIVATE);
        mToken = sharedPreferences.getString(getString(R.string.pref_token),
                "");

        getItemsForumList();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.update_toolbar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home goes back and the update button reloads. Any other item goes to the default
        // handler, and its result is returned.
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.btnUpdate:
                getItemsForumList();
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }


    private void getItemsForumList()
    {

        // Both callbacks capture this dialog. If update is pressed twice, two dialogs show, and
        // each closes with its own request.
        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage("Загрузка...");
        pDialog.show();
        String tag_json_obj = "json_obj_req_list_players";

        String url = "https://hosting.example/api?action=forum&subaction=forumlist&token=" + mToken;
        StringRequest strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Login Response: " + response.toString());
                // The list is emptied before parsing. An ERROR reply, an unknown status or
                // malformed JSON therefore leaves no forums shown rather than the old ones.
                arrayListCategory.clear();
                try {

                    JSONObject jObj = new JSONObject(response);
                    String mStatus = jObj.getString("status");
                    // The status check ignores case. For
                    // {"status":"OK","categories":[{"id":1,"name":"A","forums":[f1,f2]}]} the
                    // result is one group with two children.
                    if(mStatus.equalsIgnoreCase("OK")) {
                        JSONArray dataObj = jObj.getJSONArray("categories");

                        for(int i = 0; i < dataObj.length(); i++) {

                            JSONObject jsonObject = dataObj.getJSONObject(i);
                            int mId = jsonObject.getInt("id");
                            String mName = jsonObject.getString("name");



                                CategoryForum categoryForum = new CategoryForum(mId, mName);

                                    // A forum missing any of id, info, name, access or icon makes
                                    // its strict getter throw JSONException, which ends the whole
                                    // parse.
                                    JSONArray forumsDataObj = jsonObject.getJSONArray("forums");

                                    for (int j = 0; j < forumsDataObj.length(); j++) {
                                        JSONObject forumsJsonObject = forumsDataObj.getJSONObject(j);

                                        int mIdForum = forumsJsonObject.getInt("id");
                                        String mInfoForum = forumsJsonObject.getString("info");
                                        String mNameForum = forumsJsonObject.getString("name");
                                        int mAccessForum = forumsJsonObject.getInt("access");
                                        String mIconForum = forumsJsonObject.getString("icon");

                                        ItemForum itemForum = new ItemForum();

                                        itemForum.setId(mIdForum);
                                        itemForum.setInfo(mInfoForum);
                                        itemForum.setName(mNameForum);
                                        itemForum.setAccess(mAccessForum);
                                        itemForum.setIcon(mIconForum);

                                        categoryForum.addItem(itemForum);

                                    }
                                    // A category is added only after all its forums parse. If
                                    // parsing fails inside a category, that category is dropped
                                    // and the earlier ones stay.
                                    arrayListCategory.add(categoryForum);

                        }
                    } else if (mStatus.equalsIgnoreCase("ERROR")){
                        String mMessage = jObj.getString("message");

                        // Only this message, compared ignoring case, triggers re-authorization.
                        if(mMessage.equalsIgnoreCase("Error. Token fault.")) {
                            tokenFailed();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A new adapter is bound after every response, including ones that failed to
                // parse.
                adapterListForums = new ListForumsAdapter(arrayListCategory, ListForumsActivity.this);

                expandableListView.setAdapter(adapterListForums);

                pDialog.dismiss();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP failure, only the dialog closes and the list keeps its
                // contents.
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
     * Writes an empty token with apply() and then starts AuthorizationActivity.
     * FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing instance of it in the
     * task.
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
