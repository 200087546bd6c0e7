/*
 * Shows the signed-in user's curated lists from a server and lets the user open, share, rename,
 * delete or create a list. onCreate builds the adapter over the `lists` array and calls loadPage.
 * The load response replaces the array's contents, so the adapter, which holds the same array,
 * shows the change after notifyDataSetChanged. A long press stores selectedPosition and opens an
 * action mode whose menu shares, deletes or renames that row. Create and rename go through
 * saveList and delete through confirmDelete, and both post to deleteUrl. Every request is tagged
 * with the activity, so onDestroy can cancel the ones still queued.
 */
package com.dalsato.allevents;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsato.allevents.LoginTasks.LoginSession;
import com.dalsato.allevents.callbacks.NameCallback;
import com.dalsato.allevents.dialogs.ListNameDialog;
import com.dalsato.allevents.dialogs.LoadingDialog;
import com.dalsato.allevents.utill.AppLog;
import com.dalsato.allevents.utill.NetworkQueue;
import com.dalsato.allevents.utill.RequestManager;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CuratedListForEvents extends android.support.v7.app.AppCompatActivity {

  private final String TAG = AppLog.tagFor("CuratedListForEvents");

  private TextView emptyText;
  private ListView listView;
  private CuratedListAdapter adapter;
  private ArrayList<HashMap<String, String>> lists;
  private String userId;
  /**
   * Page number sent with each load. Nothing in this activity changes it, so every load and reload
   * asks for page 1.
   */
  private int page = 1;
  /**
   * Loading row under the list, removed by the first successful load response.
   */
  private View footerView;
  /**
   * Only dismissed, through finishLoading, after a successful list load.
   */
  private LoadingDialog loader;
  private String deleteUrl;

  private android.support.v7.view.ActionMode actionMode;
  private ActionModeCallback actionCallback;
  /**
   * Adapter position of the long-pressed row, or -1 while no action mode is open. The action
   * callbacks skip their work when it is -1.
   */
  private int selectedPosition = -1;

  /**
   * Both fields are written by shareTextFor on every tap or share.
   */
  private String shareText;
  private String curatorName;

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (getApplicationContext() != null) {
      // Drops queued requests tagged with this activity, so their callbacks do not touch views
      // after destroy.
      RequestManager.getInstance(this.getApplicationContext()).getRequestQueue().cancelAll(this);
    }
  }

  private void setupToolbar() {
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    if (toolbar != null) {
      toolbar.setTitle("Curated Lists");
      toolbar.setNavigationIcon(R.drawable.logo_back);
      setSupportActionBar(toolbar);
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setElevation(0.0F);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_curated_list);
    setupToolbar();

    loader = new LoadingDialog(this, null, false);
    // Endpoint used to create, rename and delete lists
    deleteUrl = new BuggyFile().composeString(47);
    String userIdReceived = getIntent().getStringExtra("user_id");
    AppLog.d(TAG, "User ID :" + userIdReceived);
    // The user id comes from the login session. The intent extra above is only logged.
    userId = LoginSession.getInstance(this).getUserId();

    actionCallback = new ActionModeCallback();
    listView = (ListView) findViewById(R.id.list_curated_listview);
    emptyText = (TextView) findViewById(R.id.list_alt_txt);
    lists = new ArrayList<>();

    ItemActionListener actionListener = new ItemActionListener() {

      @Override
      public void onItemLongClick(int position) {
        // The list stays disabled until onDestroyActionMode enables it again.
        listView.setEnabled(false);
        selectedPosition = position;
        // Only one action mode is started. A later long press while it is open would only move
        // selectedPosition.
        if (actionMode == null) {
          actionMode = startSupportActionMode(actionCallback);
          actionMode.setTitle("Select option");
          actionMode.invalidate();
        }
      }

      @Override
      public void onItemClick(int position) {
        try {
          Intent i = new Intent(getApplicationContext(), NewEventList.class);
          i.putExtra("email", getEmail());
          // Keys missing from the server data are absent from the map, so these extras can be
          // null.
          i.putExtra("list_id", lists.get(position).get("id"));
          i.putExtra("list_title", lists.get(position).get("title"));
          i.putExtra("is_following", lists.get(position).get("is_following"));
          // These fields are overwritten on each tap.
          shareText = shareTextFor(position);
          i.putExtra("share_list", shareText);
          startActivity(i);
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    };

    adapter = new CuratedListAdapter(this, lists, actionListener);
    // The footer is added before setAdapter, as ListView below API 19 requires.
    footerView = this.getLayoutInflater().inflate(R.layout.item_loading, listView, false);
    listView.addFooterView(footerView);
    listView.setAdapter(adapter);

    loadPage(page);
  }

  /**
   * Sets curatorName and returns the list's share text. A missing name part or url is left out.
   * With title "Jazz Nights" and curator "Ann Lee" this reads: Check out this list 'Jazz Nights'
   * curated by Ann Lee - followed by the list's url.
   */
  private String shareTextFor(int position) {
    String firstName = lists.get(position).get("first_name");
    String lastName = lists.get(position).get("last_name");
    String listUrl = lists.get(position).get("url");
    // trim drops the joining space when one part is missing: first "Ann" with no last name gives
    // "Ann". With both missing the name is empty and the text ends in "curated by ".
    curatorName =
        ((firstName != null ? firstName : "") + " " + (lastName != null ? lastName : "")).trim();
    // A missing title is concatenated as the text "null" inside the quotes.
    return "Check out this list "
        + "'"
        + lists.get(position).get("title")
        + "'"
        + " curated by "
        + curatorName
        + (listUrl != null ? " - " + listUrl : "");
  }

  private void shareList(int position) {
    String shareText = shareTextFor(position);
    Intent i = new Intent(android.content.Intent.ACTION_SEND);
    i.setType("text/plain");
    i.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
    try {
      // From API 19 the bare send intent is started. Below that it is wrapped in a chooser titled
      // "Share using". If no app handles the intent, the exception is caught and a toast is shown.
      if (Build.VERSION.SDK_INT >= 19) {
        startActivity(i);
      } else {
        startActivity(Intent.createChooser(i, "Share using"));
      }
    } catch (Exception ex) {
      Toast.makeText(this, "try again later.", Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Asks for confirmation, then removes the row at once and posts the delete. The row goes back in
   * place if the request fails. The position is a parameter, so it stays valid after the action
   * mode resets selectedPosition.
   */
  private void confirmDelete(final int position) {
    android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(this);

    dialogBuilder.setTitle("Remove List");
    dialogBuilder.setMessage("Are You Sure?");

    dialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
      public void onClick(final DialogInterface dialog, int which) {

        try {

          JSONObject json = new JSONObject();

          json.put("email", getEmail());
          json.put("list_id", lists.get(position).get("id"));
          json.put("title", lists.get(position).get("title"));

          if (getToken() != null) {
            json.put("ae_token", getToken());
          }

          // The row is removed before the server answers, so it disappears at once. The removed
          // map is kept so the error handler can restore it.
          final HashMap<String, String> removed = lists.remove(position);
          adapter.notifyDataSetChanged();

          // The flag is 1 here and 0 in saveList, which posts to the same endpoint.
          json.put("delete", 1);

          // Method 1 is Volley's POST.
          JsonObjectRequest request = new JsonObjectRequest(
              1,
              deleteUrl,
              json,
              new Response.Listener<JSONObject>() {
                @Override public void onResponse(JSONObject result) {

                  // The empty message appears only when the last row has been deleted.
                  if (lists.size() == 0) {
                    emptyText.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                  }
                }
              }, new Response.ErrorListener() {
            @Override public void onErrorResponse(com.android.volley.VolleyError volleyError) {
              // Math.min keeps the index in range if the list shrank meanwhile. For example,
              // position 4 with only 3 rows left reinserts the row at index 3, the end, instead of
              // throwing.
              lists.add(Math.min(position, lists.size()), removed);
              adapter.notifyDataSetChanged();
              Toast.makeText(CuratedListForEvents.this, "try again later.", Toast.LENGTH_LONG).show();
            }
          });
          // Arguments are a 50000 ms initial timeout, up to 3 retries and a backoff multiplier of
          // 1.0.
          request.setRetryPolicy(new DefaultRetryPolicy(50000, 3, 1.0f));
          request.setShouldCache(true);
          // The tag lets onDestroy cancel this request.
          request.setTag(CuratedListForEvents.this);
          RequestManager.getInstance(getApplicationContext()).addToRequestQueue(request);
        } catch (final Exception ex) {
          ex.printStackTrace();
        }
        // The dialog closes even when building the request threw.
        if (dialog != null) {
          dialog.cancel();
        }
      }
    });

    dialogBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
      public void onClick(final DialogInterface dialog, int which) {
        dialog.cancel();
      }
    });

    android.support.v7.app.AlertDialog alert = dialogBuilder.create();
    alert.show();
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {

    switch (item.getItemId()) {

      case android.R.id.home:
        onBackPressed();
        break;

      case R.id.top_bar_create:
        // Creation sends list id "0" to saveList. saveList runs 300 ms after the name is entered.
        new ListNameDialog(this, null, false, new NameCallback() {
          @Override public void onNameEntered(boolean create, final String listName) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
              public void run() {
                saveList(listName, "0", "Created!");
              }
            }, 300);
          }
        });
        break;

      default:
        return super.onOptionsItemSelected(item);
    }

    return true;
  }

  /**
   * Caches each row's child views so recycled rows skip the findViewById lookups.
   */
  public class ViewHolder {

    public TextView title;
    public ImageView arrow;

    public ViewHolder(View view) {
      title = (TextView) view.findViewById(R.id.curated_list);
      arrow = (ImageView) view.findViewById(R.id.arrow_go);
    }
  }

  /**
   * Binds each map's "title" to a row and forwards taps and long presses to the
   * ItemActionListener. Both are ignored while a selection is active.
   */
  private class CuratedListAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    private final ArrayList<HashMap<String, String>> lists;
    private ItemActionListener listener;
    /**
     * Set by the first long press. While true it blocks clicks and further long presses, until
     * clearSelection runs from onDestroyActionMode.
     */
    private boolean selectionActive = false;

    public CuratedListAdapter(Context context, ArrayList<HashMap<String, String>> list,
        ItemActionListener itemListener) {
      this.context = context;
      lists = list;
      inflater = LayoutInflater.from(context);
      listener = itemListener;
    }

    @Override public int getCount() {
      return lists.size();
    }

    @Override public Object getItem(int position) {
      return lists.get(position);
    }

    @Override public long getItemId(int position) {
      // The position serves as the id, so ids are not stable across changes to the list.
      return position;
    }

    public void clearSelection() {
      selectionActive = false;
      notifyDataSetChanged();
    }

    @Override public View getView(final int position, View convertView, ViewGroup parent) {

      ViewHolder holder;
      // The map at this position may lack "title". setText then receives null.
      HashMap<String, String> hashMap = lists.get(position);

      if (convertView == null) {
        // With a null parent, the layout params of the XML root are not applied.
        convertView = inflater.inflate(R.layout.list_activity_curated_list, null);
        holder = new ViewHolder(convertView);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }

      holder.title.setText(hashMap.get("title"));

      // Listeners are set on every bind because a recycled view would otherwise keep the position
      // of the row it showed before.
      convertView.setOnLongClickListener(new View.OnLongClickListener() {
        @Override public boolean onLongClick(View v) {
          if (!selectionActive) {
            v.setSelected(true);
            selectionActive = true;
            listener.onItemLongClick(position);
          }
          // Returning true consumes the long press, so no click fires after it.
          return true;
        }
      });

      convertView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          if (!selectionActive) {
            listener.onItemClick(position);
          }
        }
      });

      return convertView;
    }
  }

  public interface ItemActionListener {
    void onItemLongClick(int position);

    void onItemClick(int position);
  }

  /**
   * Handles the share, delete and rename menu for the row in selectedPosition. Every handled item
   * finishes the mode.
   */
  private class ActionModeCallback implements android.support.v7.view.ActionMode.Callback {

    @Override public boolean onCreateActionMode(android.support.v7.view.ActionMode mode, Menu menu) {
      mode.getMenuInflater().inflate(R.menu.menu_curatedlist_action_mode, menu);
      return true;
    }

    @Override public boolean onPrepareActionMode(android.support.v7.view.ActionMode mode, Menu menu) {
      // Returning false reports that the menu was not changed.
      return false;
    }

    @Override public boolean onActionItemClicked(android.support.v7.view.ActionMode mode, MenuItem item) {

      switch (item.getItemId()) {
        case R.id.action_share:
          if (selectedPosition != -1) {
            shareList(selectedPosition);
          }
          // finish runs onDestroyActionMode, which resets selectedPosition to -1. Each branch
          // therefore reads the position before finishing.
          mode.finish();
          return true;
        case R.id.action_delete:

          if (selectedPosition != -1) {
            confirmDelete(selectedPosition);
          }
          mode.finish();
          return true;
        case R.id.action_rename:

          if (selectedPosition != -1) {
            try {
              // The id and title are read now, because selectedPosition is already -1 when the
              // dialog callback runs.
              final String listId = lists.get(selectedPosition).get("id");
              new ListNameDialog(CuratedListForEvents.this,
                  lists.get(selectedPosition).get("title"), true, new NameCallback() {
                @Override public void onNameEntered(boolean create, final String listName) {

                  Handler handler = new Handler();
                  handler.postDelayed(new Runnable() {
                    public void run() {
                      saveList(listName, listId, "Updated!");
                    }
                  }, 300);
                }
              });
            } catch (final Exception ex) {
              ex.printStackTrace();
            }
          }
          mode.finish();
          return true;
        default:
          return false;
      }
    }

    @Override public void onDestroyActionMode(android.support.v7.view.ActionMode mode) {
      // Undoes what the long press set up: clears the mode and position, enables the list again
      // and clears the adapter's selection flag.
      actionMode = null;
      selectedPosition = -1;
      listView.setEnabled(true);
      adapter.clearSelection();

      // The redraw is posted, so it runs after the list has handled the data change.
      listView.post(new Runnable() {
        @Override public void run() {
          listView.postInvalidate();
        }
      });
    }
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    try {
      getMenuInflater().inflate(R.menu.menu_curated_list, menu);
    } catch (Resources.NotFoundException e) {
      e.printStackTrace();
    }
    return super.onCreateOptionsMenu(menu);
  }

  @Override protected void onResume() {
    super.onResume();
  }

  /**
   * Posts user id, email, page and, when present, token. A successful response replaces `lists`
   * with the parsed "data" array, or shows the empty message. The loading footer is removed and
   * the loader dismissed. saveList also calls this to refresh after a save.
   */
  public void loadPage(int page) {

    // Endpoint returning the user's curated lists
    String url = new BuggyFile().composeString(48);

    HashMap<String, String> map = new HashMap<>();
    map.put("user_id", userId);
    map.put("email", getEmail());
    map.put("page", "" + page);

    if (getToken() != null) {
      map.put("ae_token", getToken());
    }

    JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(map),
        new Response.Listener<JSONObject>() {
          // Stays null when "data" is missing or is not an array. That case shows the same message
          // as an empty result.
          ArrayList<HashMap<String, String>> results = null;

          @Override public void onResponse(JSONObject response) {

            try {
              results = parseLists(response.getJSONArray("data"));
            } catch (JSONException e) {
              e.printStackTrace();
            }

            if (results != null) {
              if (results.size() > 0) {
                listView.setVisibility(View.VISIBLE);
                // The contents are replaced, not the reference, because the adapter holds this
                // same list object.
                lists.clear();
                lists.addAll(results);
                AppLog.d(TAG, "Result Size is : " + results.size());
                adapter.notifyDataSetChanged();
                emptyText.setVisibility(View.GONE);
              } else if (results.size() == 0) {
                emptyText.setText("No lists curated.");
                AppLog.d(TAG, "Result Size is : " + results.size());
                emptyText.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
              }
            } else {
              emptyText.setText("No lists curated.");
              emptyText.setVisibility(View.VISIBLE);
              listView.setVisibility(View.GONE);
            }

            // The footer is removed only on a successful response. The error path leaves it in
            // place.
            if (listView.getFooterViewsCount() > 0) {
              listView.removeFooterView(footerView);
            }

            finishLoading();
          }
        }, new Response.ErrorListener() {
      // Shows the connection message and hides the list. A later successful load makes the list
      // visible again only when it returns rows.
      @Override public void onErrorResponse(com.android.volley.VolleyError error) {
        emptyText.setVisibility(View.VISIBLE);
        emptyText.setText("Can't connect to the Internet.");
        listView.setVisibility(View.GONE);
      }
    });

    request.setRetryPolicy(new DefaultRetryPolicy(50000, 3, 1.0f));
    request.setTag(this);
    RequestManager.getInstance(this).addToRequestQueue(request);
  }

  /**
   * Any exception from dismiss is swallowed, for example when the dialog's window is already gone.
   */
  private void finishLoading() {
    try {
      if (loader != null) {
        loader.dismiss();
      }
    } catch (Exception ex) {
    }
  }

  /**
   * Turns each array element into a map holding only the keys that are present and not JSON null.
   * Readers therefore get null for missing fields. getString converts numbers, so an id of 42 is
   * stored as "42". An element that is not an object is printed and skipped, and array order is
   * kept.
   */
  private ArrayList<HashMap<String, String>> parseLists(JSONArray jsonArray) {

    ArrayList<HashMap<String, String>> results = new ArrayList<>();

    for (int i = 0; i < jsonArray.length(); i++) {

      HashMap<String, String> hashMap = new HashMap<>();
      JSONObject jsonObject;

      try {
        jsonObject = jsonArray.getJSONObject(i);

        if (!jsonObject.isNull("id")) {
          hashMap.put("id", jsonObject.getString("id"));
        }

        if (!jsonObject.isNull("title")) {
          hashMap.put("title", jsonObject.getString("title"));
        }

        if (!jsonObject.isNull("url")) {
          hashMap.put("url", jsonObject.getString("url"));
        }

        if (!jsonObject.isNull("first_name")) {
          hashMap.put("first_name", jsonObject.getString("first_name"));
        }

        if (!jsonObject.isNull("last_name")) {
          hashMap.put("last_name", jsonObject.getString("last_name"));
        }

        if (!jsonObject.isNull("is_following")) {
          hashMap.put("is_following", jsonObject.getString("is_following"));
        }

        results.add(hashMap);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    return results;
  }

  private String getEmail() {
    return LoginSession.getInstance(this).getEmail();
  }

  /**
   * Creates a list when listId is "0" and renames the list with that id otherwise. A
   * non-cancelable progress dialog is shown while the request runs. On success, after 300 ms, it
   * shows the message with the confirm button hidden. After another 1500 ms it closes and the
   * lists are reloaded. On error it closes and a toast is shown.
   */
  private void saveList(final String title, final String listId, final String message) {
    try {
      final cn.pedant.SweetAlert.SweetAlertDialog dialog = new cn.pedant.SweetAlert.SweetAlertDialog(this, 5);
      dialog.setTitleText("Loading");
      dialog.getProgressHelper().setBarColor(android.support.v4.content.ContextCompat.getColor(this, R.color.success_stroke_color));
      dialog.show();
      // Non-cancelable, so the dialog cannot be dismissed while the request is pending.
      dialog.setCancelable(false);

      JSONObject json = new JSONObject();
      json.put("email", getEmail());
      json.put("list_id", listId);
      json.put("title", title);
      json.put("delete", 0);

      if (getToken() != null) {
        json.put("ae_token", getToken());
      }

      JsonObjectRequest request = new JsonObjectRequest(
          1,
          deleteUrl,
          json,
          new Response.Listener<JSONObject>() {
            @Override public void onResponse(JSONObject result) {

              try {
                if (dialog != null) {
                  Handler handler = new Handler();
                  handler.postDelayed(new Runnable() {
                    public void run() {
                      dialog.setTitleText(message).setConfirmText("OK").changeAlertType(2);
                      dialog.findViewById(R.id.confirm_button).setVisibility(View.GONE);

                      new Handler().postDelayed(new Runnable() {
                        public void run() {
                          if (dialog != null) {
                            dialog.dismiss();
                          }
                          // The reload makes the created or renamed list appear with the server's
                          // data.
                          loadPage(page);
                        }
                      }, 1500);
                    }
                  }, 300);
                }
              } catch (Exception ex) {
                ex.printStackTrace();
              }
            }
          }, new Response.ErrorListener() {
        @Override public void onErrorResponse(com.android.volley.VolleyError volleyError) {
          // The loader is dismissed as well as the progress dialog before the toast.
          finishLoading();
          dialog.dismiss();
          Toast.makeText(CuratedListForEvents.this, "try again later.", Toast.LENGTH_LONG).show();
        }
      });
      request.setRetryPolicy(new DefaultRetryPolicy(50000, 3, 1.0f));
      request.setShouldCache(true);
      request.setTag(this);
      RequestManager.getInstance(getApplicationContext()).addToRequestQueue(request);
    } catch (final Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Returns the session token. When it is null, every request here leaves out "ae_token".
   */
  private String getToken() {
    return LoginSession.getInstance(this).getToken();
  }
}
