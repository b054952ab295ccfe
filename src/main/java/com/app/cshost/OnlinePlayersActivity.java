/*
 * Shows the players currently on one game server and lets the user pick a kick or ban command for
 * a tapped player. onCreate reads a saved token from shared preferences and a server id from the
 * launching intent, then getPlayersList fetches the list with Volley and refills arrayListPlayers,
 * which the adapter displays. Tapping a row opens a dialog whose radio buttons fill the command
 * fields and call sendCommandPlayer, which sends the command and then reloads the list. A token
 * failure reply from either request clears the stored token and opens the authorization screen.
 */
package com.app.cshost;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.cshost.adapter.PlayersAdapter;
import com.app.cshost.pojo.Player;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlinePlayersActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    private ListView listView;
    /**
     * Shared with playersAdapter by reference: both response handlers clear and refill this same
     * instance and then call notifyDataSetChanged, so assigning a new list here would leave the
     * adapter showing the old one.
     */
    private ArrayList<Player> arrayListPlayers;
    private PlayersAdapter playersAdapter;

    private final String TAG = "myLogs";
    /**
     * Stays empty when no token was saved, and is then still sent as an empty token parameter.
     */
    private String mToken = "";
    /**
     * Falls back to 0 when the launching intent has no "server" extra.
     */
    private int mServerId = 0;

    /**
     * Written by the radio listener and read right after by sendCommandPlayer; they keep their
     * values between dialogs, and the default branch leaves them unchanged.
     */
    String mTypeCommand = "", mParameterName = "", mParameterValue = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_players);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Игроки онлайн");

        listView = (ListView) findViewById(R.id.listView);
        arrayListPlayers = new ArrayList<>();
        // The adapter gets the list object itself, not a copy, which is what lets later clear and
        // add calls show up after a notify.
        playersAdapter = new PlayersAdapter(OnlinePlayersActivity.this, arrayListPlayers);
        listView.setAdapter(playersAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the position is passed; the player is looked up when a radio button is
                // checked, so it reads whatever the list holds at that moment.
                showCommandDialog(position);
            }
        });

        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.pref_name), Context.MODE_PRIVATE);
        // Must be read before getPlayersList below, because the request URL is built from mToken
        // at call time.
        mToken = sharedPreferences.getString(getString(R.string.pref_token), "");
        mServerId = getIntent().getIntExtra("server", 0);
        getPlayersList();
    }

    /**
     * The dialog cannot be closed by back or an outside touch, only by Cancel or by checking a
     * radio button, which sends the command at once without a confirm step.
     */
    private void showCommandDialog(final int mPosition) {
        final AlertDialog alertDialog = new AlertDialog.Builder(OnlinePlayersActivity.this).create();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        // Inflated with a null parent because the AlertDialog supplies the container when setView
        // attaches it.
        LinearLayout view = (LinearLayout)getLayoutInflater().inflate(R.layout.set_player_command_dialog, null);
        alertDialog.setView(view);
        RadioGroup radioGroup = (RadioGroup)view.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radioButtonKickId:
                        mTypeCommand = "kickid";
                        mParameterName = "userid";
                        // The numeric user id is sent as decimal text, for example 12 becomes
                        // "12".
                        mParameterValue = String.valueOf(arrayListPlayers.get(mPosition).getUserId());
                        break;
                    case R.id.radioButtonKickNick:
                        mTypeCommand = "kicknick";
                        mParameterName = "nick";
                        mParameterValue = arrayListPlayers.get(mPosition).getName();
                        break;
                    case R.id.radioButtonBanIp:
                        mTypeCommand = "banip";
                        mParameterName = "ipban";
                        mParameterValue = arrayListPlayers.get(mPosition).getAdr();
                        mParameterValue = mParameterValue.split(":")[0];
                        break;
                    case R.id.radioButtonBanNet:
                        mTypeCommand = "bannet";
                        mParameterName = "netban";
                        mParameterValue = arrayListPlayers.get(mPosition).getAdr();
                        mParameterValue = mParameterValue.split(":")[0];
                        // Expects a dotted four-part address. Without one, such as for a bot,
                        // nothing is sent.
                        String[] mArrayIpNet24 = mParameterValue.split("\\.");
                        if (mArrayIpNet24.length != 4) {
                            Toast.makeText(OnlinePlayersActivity.this, "У игрока нет IPv4-адреса", Toast.LENGTH_SHORT).show();
                            alertDialog.dismiss();
                            return;
                        }
                        mArrayIpNet24[3] = "0";
                        mParameterValue = "";
                        for (int i = 0; i < mArrayIpNet24.length; i++){
                            mParameterValue += mArrayIpNet24[i] + ".";
                        }
                        // Drops the dot the loop leaves after the last part.
                        mParameterValue = removeLastChar(mParameterValue);
                        break;
                    case R.id.radioButtonBanNet1:
                        mTypeCommand = "bannet1";
                        mParameterName = "netban1";
                        mParameterValue = arrayListPlayers.get(mPosition).getAdr();
                        mParameterValue = mParameterValue.split(":")[0];
                        String[] mArrayIpNet16 = mParameterValue.split("\\.");
                        // Same guard as the /24 case: anything that does not split into exactly
                        // four dot parts shows a notice and sends nothing.
                        if (mArrayIpNet16.length != 4) {
                            Toast.makeText(OnlinePlayersActivity.this, "У игрока нет IPv4-адреса", Toast.LENGTH_SHORT).show();
                            alertDialog.dismiss();
                            return;
                        }
                        mArrayIpNet16[3] = "0";
                        mArrayIpNet16[2] = "0";
                        mParameterValue = "";
                        for (int i = 0; i < mArrayIpNet16.length; i++){
                            mParameterValue += mArrayIpNet16[i] + ".";
                        }
                        mParameterValue = removeLastChar(mParameterValue);
                        break;
                    case R.id.radioButtonBansBan:
                        mTypeCommand = "bansban";
                        mParameterName = "banbans";
                        // The three bans cases send the bare host with no octets zeroed and no
                        // four-part check.
                        mParameterValue = arrayListPlayers.get(mPosition).getAdr();
                        mParameterValue = mParameterValue.split(":")[0];
                        break;
                    case R.id.radioButtonBansBan2:
                        mTypeCommand = "bansban2";
                        mParameterName = "banbans2";
                        mParameterValue = arrayListPlayers.get(mPosition).getAdr();
                        mParameterValue = mParameterValue.split(":")[0];
                        break;
                    case R.id.radioButtonBansBan3:
                        mTypeCommand = "bansban3";
                        mParameterName = "banbans3";
                        mParameterValue = arrayListPlayers.get(mPosition).getAdr();
                        mParameterValue = mParameterValue.split(":")[0];
                        break;

                    default:
                        break;
                }

                // Reached after every branch except the two early returns, so each other selection
                // sends exactly one request with whatever the three fields hold.
                sendCommandPlayer(mTypeCommand, mParameterName, mParameterValue);
                // Closing the dialog does not cancel the request, which runs independently of it.
                alertDialog.dismiss();
            }
        });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Отмена",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    /**
     * Requires a non-empty string, since substring(0, -1) throws on ""; the callers only pass
     * strings the loops end with a dot, so the length is at least one.
     */
    private static String removeLastChar(String str) {
        return str.substring(0, str.length() - 1);
    }

    /**
     * Shows a progress dialog, builds a GET URL carrying the command type and one named parameter,
     * and queues it through AppController; Volley delivers either listener on the main thread.
     */
    private void sendCommandPlayer(String mTypeCommand, String mParameterName, String mParameterValue) {
        final ProgressDialog pDialog = new ProgressDialog(OnlinePlayersActivity.this);
        pDialog.setMessage("Загрузка...");
        // Dismissed in both the success and the error listener, so each request closes its own
        // dialog.
        pDialog.show();

        String tag_json_obj = "json_obj_req_command_player";

        // Nicknames may contain characters that are not allowed in a query string
        String encodedValue = mParameterValue;
        if (mParameterValue != null) {
            try {
                // URLEncoder uses form encoding, so a space becomes "+", for example "a b" is sent
                // as "a+b"; if UTF-8 were unavailable the raw value would be sent.
                encodedValue = URLEncoder.encode(mParameterValue, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // The parameter name varies with the command, giving for example type=kickid&userid=12;
        // the token and the fixed names go in unencoded.
        final String url = "https://panel.example/api?action=sendPlayersCommand&token=" + mToken +
                "&serverid=" + mServerId +
                "&type=" + mTypeCommand + "&" + mParameterName + "=" + encodedValue;

        // Masks the token in the log; the empty case is skipped because replacing an empty string
        // would insert the mask between every character.
        Log.d(TAG, "Url: " + (mToken.isEmpty() ? url : url.replace(mToken, "***")));

        StringRequest strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Login Response: " + response.toString());
                JSONObject jObj = null;
                try {
                    // The reply to a command has the same shape as the player list. Its users
                    // replace the list here, then again after the refresh below.
                    jObj = new JSONObject(response);

                    // A missing status or malformed body throws JSONException, caught below, and
                    // the list is left as it was because clearing only happens in the OK branch.
                    String mStatus = jObj.getString("status");
                    if (mStatus.equalsIgnoreCase("OK")) {
                        JSONArray dataObj = jObj.getJSONArray("users");
                        // Cleared only on an OK status, so an ERROR reply leaves the current rows
                        // on screen.
                        arrayListPlayers.clear();

                        for (int i = 0; i < dataObj.length(); i++) {
                            JSONObject jsonObject = dataObj.getJSONObject(i);
                            // Every field is required: a missing key throws, ending the loop, and
                            // players parsed before it stay in the list while the rest are
                            // dropped.
                            String mName = jsonObject.getString("name");
                            int mUserId = jsonObject.getInt("userid");
                            String mUniqueId = jsonObject.getString("uniqueid");
                            int mFrag = jsonObject.getInt("frag");
                            String mTime = jsonObject.getString("time");
                            int mPing = jsonObject.getInt("ping");
                            int mLoss = jsonObject.getInt("loss");
                            String mAdr = jsonObject.getString("adr");
                            String mFlag = jsonObject.getString("flag");
                            String mCountry = jsonObject.getString("country");

                            Player player = new Player();
                            player.setName(mName);
                            player.setUserId(mUserId);
                            player.setUniqueId(mUniqueId);
                            player.setFrag(mFrag);
                            player.setTime(mTime);
                            player.setPing(mPing);
                            player.setLoss(mLoss);
                            player.setAdr(mAdr);
                            player.setFlag(mFlag);
                            player.setCountry(mCountry);
                            arrayListPlayers.add(player);
                        }
                    }

                    else if (mStatus.equalsIgnoreCase("ERROR")) {
                        String mMessage = jObj.getString("message");

                        // Only this exact message, ignoring case, logs the user out; any other
                        // error message is dropped without notice.
                        if (mMessage.equalsIgnoreCase("Error. Token fault.")) {
                            tokenFailed();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs after a parse failure too, so the view always matches the list's current
                // contents.
                playersAdapter.notifyDataSetChanged();
                pDialog.dismiss();

                // Reloads the list so kicked or banned players disappear. This is skipped on a
                // network error, which only dismisses the dialog.
                getPlayersList();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Login Error: " + error.getMessage());
                // No refresh follows here, so the list keeps showing its state from before the
                // command.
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


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.update_toolbar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // True marks the item as handled; only unmatched ids are passed to the superclass.
        boolean result = true;
        int id = item.getItemId();
        switch (id){
            case R.id.btnUpdate:
                // Manual refresh, using the same token and server id read in onCreate.
                getPlayersList();
                break;
            case android.R.id.home:
                // The toolbar up arrow behaves like the back button, closing this screen.
                onBackPressed();
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Fetches the player list for mServerId and refills arrayListPlayers; it runs on start, from
     * the refresh button and after each command reply.
     */
    private void getPlayersList() {
        final ProgressDialog pDialog = new ProgressDialog(OnlinePlayersActivity.this);
        pDialog.setMessage("Загрузка...");
        pDialog.show();

        String tag_json_obj = "json_obj_req_list_players";

        final String url = "https://panel.example/api?action=getServersStatus&token=" + mToken +
                "&serverid=" + mServerId;

        StringRequest strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Login Response: " + response.toString());
                // Cleared before parsing, so an ERROR status, a token failure or a malformed body
                // leaves the list empty, while a network error never reaches here and keeps the
                // old rows.
                arrayListPlayers.clear();
                JSONObject jObj = null;
                try {
                    jObj = new JSONObject(response);

                    String mStatus = jObj.getString("status");
                    if (mStatus.equalsIgnoreCase("OK")) {
                        // A reply with status OK must carry a users array; without it the
                        // exception leaves the just-cleared list empty.
                        JSONArray dataObj = jObj.getJSONArray("users");

                        for (int i = 0; i < dataObj.length(); i++) {
                            JSONObject jsonObject = dataObj.getJSONObject(i);
                            String mName = jsonObject.getString("name");
                            int mUserId = jsonObject.getInt("userid");
                            String mUniqueId = jsonObject.getString("uniqueid");
                            int mFrag = jsonObject.getInt("frag");
                            String mTime = jsonObject.getString("time");
                            int mPing = jsonObject.getInt("ping");
                            int mLoss = jsonObject.getInt("loss");
                            String mAdr = jsonObject.getString("adr");
                            String mFlag = jsonObject.getString("flag");
                            String mCountry = jsonObject.getString("country");

                            Player player = new Player();
                            player.setName(mName);
                            player.setUserId(mUserId);
                            player.setUniqueId(mUniqueId);
                            player.setFrag(mFrag);
                            player.setTime(mTime);
                            player.setPing(mPing);
                            player.setLoss(mLoss);
                            player.setAdr(mAdr);
                            player.setFlag(mFlag);
                            player.setCountry(mCountry);
                            arrayListPlayers.add(player);
                        }
                    }

                    else if (mStatus.equalsIgnoreCase("ERROR")) {
                        String mMessage = jObj.getString("message");

                        if (mMessage.equalsIgnoreCase("Error. Token fault.")) {
                            // tokenFailed starts the authorization screen but the code after it
                            // still runs, notifying the adapter and dismissing the dialog.
                            tokenFailed();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                playersAdapter.notifyDataSetChanged();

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
     * Blanks the stored token so later screens reading it see no session, then opens the
     * authorization screen; FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing
     * AuthorizationActivity in the task, including this one, or else starts a new one on top.
     */
    private void tokenFailed() {
        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.pref_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(getString(R.string.pref_token), "");
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the empty token is visible immediately to later reads.
        editor.apply();
        Intent intent = new Intent(OnlinePlayersActivity.this, AuthorizationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
