/*
 * Lists the user's game servers and opens the status screen of a tapped one. onCreateView makes a
 * fresh arrayListServers, binds the adapter to it and reads the saved token. onResume then fetches
 * the list, so it reloads each time the fragment comes back into view, and the update button
 * reloads it too. getListServers refills the list in place from the JSON reply and notifies the
 * adapter. A token fault goes to tokenFailed, which blanks the stored token and opens the
 * authorization screen.
 */
package com.app.cshost;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.cshost.adapter.ServersAdapter;
import com.app.cshost.pojo.Server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListServersFragment extends Fragment {
    private static final String TAG = "myLogs";
    private String mToken = "";
    private ServersAdapter serversAdapter;
    private ListView listView;

    /**
     * The field is static, so one list is shared by every instance of this fragment. Each
     * onCreateView replaces it with a new empty list before building the adapter.
     */
    public static ArrayList<Server> arrayListServers;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This lets onOptionsItemSelected below receive the toolbar's item clicks.
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_list_servers, container, false);

        arrayListServers = new ArrayList<Server>();

        listView = (ListView) rootView.findViewById(R.id.listView);
        serversAdapter = new ServersAdapter(getActivity(), arrayListServers);
        listView.setAdapter(serversAdapter);

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(
                getString(R.string.pref_name), Context.MODE_PRIVATE);
        mToken = sharedPreferences.getString(getString(R.string.pref_token),
                "");

        // Logs only whether a token exists, never its value.
        Log.d(TAG, "Current token loaded: " + !mToken.isEmpty());

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), StatusServerActivity.class);
                // Only the server id is passed on, under the key "server".
                intent.putExtra("server", arrayListServers.get(position).getId());
                startActivity(intent);
            }
        });

        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Loading here rather than in onCreateView also refreshes the list after returning from
        // the status screen.
        getListServers();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home hands back navigation to the activity and returns false. Update refreshes both the
        // server list and the user info; the user info goes through the host cast to MainActivity,
        // so the host must be a MainActivity. Every other item is reported as handled.
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                result = false;
                break;
            case R.id.btnUpdate:
                getListServers();
                ((MainActivity) getActivity()).getInfoUser();
                break;



            default:
        }

        return result;

    }

    private void getListServers()
    {

        final ProgressDialog pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Загрузка...");
        pDialog.show();
        String tag_json_obj = "json_obj_req_list_server";
        String url = "https://hosting.example/api?action=getServersList&token=" + mToken;

        StringRequest strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Login Response: " + response.toString());
                try {

                    JSONObject jObj = new JSONObject(response);
                    String mStatusQuery = jObj.getString("status");
                    if(mStatusQuery.equalsIgnoreCase("OK")) {
                        // The list is cleared only once the status is OK, so an ERROR reply or a
                        // network failure keeps the servers already shown. A JSONException partway
                        // through leaves only the servers parsed before it.
                        arrayListServers.clear();

                        // With status OK, "message" holds the server array. With ERROR, it holds
                        // the text checked below.
                        JSONArray dataObj = jObj.getJSONArray("message");

                        for(int i = 0; i < dataObj.length(); i++) {

                            JSONObject jsonObject = dataObj.getJSONObject(i);
                            int mId = jsonObject.getInt("serverid");
                            String mIcon = jsonObject.getString("icon");
                            String mName = jsonObject.getString("name");
                            String mIp = jsonObject.getString("ip");
                            int mPort = jsonObject.getInt("port");
                            String mStatus = jsonObject.getString("status");
                            String mMap = jsonObject.getString("map");
                            String mGame = jsonObject.getString("game");
                            // getBoolean accepts true or false, or those words as strings. Any
                            // other value throws and ends the parse.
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
                    } else if (mStatusQuery.equalsIgnoreCase("ERROR")){
                        String mMessage = jObj.getString("message");

                        if(mMessage.equalsIgnoreCase("Error. Token fault.")) {
                            tokenFailed();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This runs after every response, even one that failed to parse, so the view
                // always matches the list's current contents.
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

        AppController.getInstance().addToRequestQueue(strReq, tag_json_obj);
    }

    /**
     * Blanks the stored token with apply() and starts AuthorizationActivity with
     * FLAG_ACTIVITY_CLEAR_TOP. It uses getActivity(), so the fragment has to still be attached
     * when the response arrives.
     */
    private void tokenFailed() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(
                getString(R.string.pref_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(getString(R.string.pref_token), "");
        editor.apply();

        Intent intent = new Intent(getActivity(), AuthorizationActivity.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

}
