/*
 * Runs a one-to-one chat screen with a single partner. It shows messages from the local database
 * first, replaces them with the server's copy, and sends new messages as Volley POST requests.
 * onCreate and onNewIntent both read the partner and conversation from the intent extras and ask
 * the server which action toward the partner is allowed. They then start a database load
 * (LoadMessagesTask, which onResume and matching broadcasts also rerun) and a server load
 * (loadMessages). Server results are written back through DbOperationTask on the serial executor,
 * so each clear runs before the insert that follows it. Broadcasts for other partners become
 * system notifications that reopen this activity.
 */
package com.dalsato.allevents.chat;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.PopupMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsato.allevents.BuggyFile;
import com.dalsato.allevents.R;
import com.dalsato.allevents.adapter.ChatAdapter;
import com.dalsato.allevents.detailview.ConfirmDialog;
import com.dalsato.allevents.detailview.ConfirmListener;
import com.dalsato.allevents.detailview.FollowTask;
import com.dalsato.allevents.detailview.FollowCallback;
import com.dalsato.allevents.user.ProfileActivityNew;
import com.dalsato.allevents.utill.AppLog;
import com.dalsato.allevents.utill.CalendarHelper;
import com.dalsato.allevents.utill.NetworkUtils;
import com.dalsato.allevents.utill.PrefKeys;
import com.dalsato.allevents.utill.RequestManager;
import com.dalsato.allevents.utill.NetworkUtils2;
import com.dalsato.allevents.LoginTasks.LoginSession;
import com.dalsato.allevents.preferences.PrefsHelper;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalChat extends android.support.v7.app.AppCompatActivity {
	
	private ListView messageList;
	/**
	 * Volley tag set on every loadMessages request; each send cancels all queued requests carrying
	 * it.
	 */
	private final String getMessageTag="get_message";
	private String partnerId;
	private Button sendButton;
	private EditText messageInput;
	private ChatAdapter chatAdapter;
	private String currentUserId;
	private CalendarHelper dbHelper;
	/**
	 * Sent as is_invite. It becomes "1" only when the button labelled Invite is pressed, and
	 * onNewIntent resets it to "0".
	 */
	private String inviteFlag="0";
	private String thumbUrl;
	private String partnerName;
	/**
	 * Backs the ChatAdapter. Every loader clears and refills this same instance, so the adapter
	 * keeps pointing at the shown data.
	 */
	private ArrayList<ChatMessage> messages=null;
	/**
	 * Stays "0" when the extras give no conversation id. After an accepted send it takes the id
	 * the server returns.
	 */
	private String conversationId="0";
	private boolean isNewMessage=false;
	private String boilerplateText;
	/**
	 * Computed once in onCreate; when true, onBackPressed calls finish before the default back
	 * handling.
	 */
	private boolean isAppInTasks=false;
	/**
	 * Set when the extras carry notification_id or action_message; in onCreate it triggers the
	 * socket factory switch.
	 */
	private boolean openedFromNotification=false;
	/**
	 * Last action string returned by fetchPartnerAction; null until the first response arrives.
	 */
	private String partnerAction;
	/**
	 * Footer holding the server's explanation while the partner action is "wait"; it is added to
	 * and removed from the list as the action changes.
	 */
	private View footerView;
	private TextView followMessageText;
	private final String logTag=AppLog.tagFor(PersonalChat.class);
	/**
	 * Captured in onCreateOptionsMenu; the loaders show it when messages exist and hide it
	 * otherwise.
	 */
	private MenuItem deleteMenuItem;
	/**
	 * When true, the first finished database load sends boilerplateText automatically and then
	 * clears the flag.
	 */
	private boolean implicitSend;
	private Toast toast;
	private BroadcastReceiver newMessageReceiver;
	private TextView emptyStateText;
	/**
	 * Sends started since the last reset. confirmedCount counts the ones the server accepted, and
	 * a server reload runs only when the two are equal.
	 */
	private int sentCount=0;
	private int confirmedCount=0;
	/**
	 * Size of the last database read; the loadMessages error handler uses it to decide whether to
	 * show an error.
	 */
	private int storedCount=0;
	/**
	 * True while LoadMessagesTask is reading the database.
	 */
	private boolean isLoadingMessages=false;

	/**
	 * The receiver is created once here so that onCreate and onDestroy register and unregister the
	 * same instance.
	 */
	public PersonalChat(){
		newMessageReceiver=new BroadcastReceiver() {
			@SuppressLint({ "SimpleDateFormat", "NewApi" })
			@Override
			public void onReceive(Context context, Intent intent) {
				try {
					// A broadcast about the partner on screen only reloads from the database; any
					// other sender gets a notification. A missing with_user_id extra makes equals
					// throw, and the outer catch absorbs that.
					if (intent.getStringExtra("with_user_id").equals(partnerId)) {
						
						new LoadMessagesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						
					}else{
						

							
						// Fallback id used when the sender id is not numeric. A numeric id such as
						// "42" gives notification id 42, the same id onResume cancels when that
						// chat is opened.
						int notificationId = 10;
						try {
							notificationId=Integer.parseInt(intent.getStringExtra("with_user_id"));
						} catch (Exception e) {
							e.printStackTrace();
						}

						// The extras mirror what onCreate reads. isNewMessage false keeps
						// loadMessages from forcing conversation_id "0", and the notification_id
						// key marks the new screen as opened from a notification.
						Intent notificationIntent = new Intent(context, PersonalChat.class);
						notificationIntent.putExtra("id", intent.getStringExtra("id"));
						notificationIntent.putExtra("message", intent.getStringExtra("message"));
						notificationIntent.putExtra("conversation_id", intent.getStringExtra("conversation_id"));
						notificationIntent.putExtra("with_user_id", intent.getStringExtra("with_user_id"));
						notificationIntent.putExtra("name", intent.getStringExtra("name"));
						notificationIntent.putExtra("isNewMessage",false);
						notificationIntent.putExtra("thumb_url", intent.getStringExtra("thumb_url"));
						notificationIntent.putExtra("notification_id", intent.getStringExtra("notification_id"));
						// The request code is the notification id, so each sender gets its own
						// PendingIntent. FLAG_CANCEL_CURRENT replaces an older one for the same
						// sender so it carries the fresh extras.
						PendingIntent pendingNotificationIntent = PendingIntent.getActivity(context, notificationId, notificationIntent,PendingIntent.FLAG_CANCEL_CURRENT);

						final NotificationManager mNotifyMgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
						
						final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
						mBuilder.setContentTitle(intent.getStringExtra("name"))//Set notification content title
						.setContentText(intent.getStringExtra("message"))  //Sets notification content
						.setSmallIcon(R.drawable.logo_noti_w) 
						.setColor(android.support.v4.content.ContextCompat.getColor(PersonalChat.this, R.color.app_theme_navigationbar))
						.setDefaults(5)
						.setLights(Color.BLUE, 1000, 300)
						.setContentIntent(pendingNotificationIntent)
						.setAutoCancel(true);
						
						final int shownId=notificationId;
						// The picture is fetched in the background and the notification is shown
						// once it arrives.
						new ThumbnailTask(context,intent.getStringExtra("thumb_url")){
							@Override
							protected void onPostExecute(Bitmap largeIcon) {
								// Null means the picture download failed, so the app's
								// notification drawable is decoded instead.
								if (largeIcon!=null) {
									mBuilder.setLargeIcon(largeIcon);
								} else {
									mBuilder.setLargeIcon(BitmapFactory.decodeResource(PersonalChat.this.getResources(),
											R.drawable.logo_noti_w)
											);
								}
								mNotifyMgr.notify(shownId, mBuilder.build());
							}
						}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}

				} catch (NullPointerException e) {
					e.printStackTrace();
				}

			}
		};
	}
	/**
	 * Reuses this activity, possibly for a different partner. It clears the list, rereads the
	 * extras, resets the send counters, input and footer, then asks for the partner action again
	 * and reloads from both the database and the server.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		AppLog.d(logTag, "onnew intent personal chat");
		// onNewIntent already runs on the main thread, so runOnUiThread runs this at once and the
		// old partner's messages are gone before the new loads start.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				messages.clear();
				chatAdapter.notifyDataSetChanged();
				
			}
		});
		Bundle extras=intent.getExtras();
		if (extras!=null) {
			if (extras.containsKey("with_user_id")) {
				partnerId=extras.getString("with_user_id");
				
			}
			
			// Unlike onCreate, a missing conversation_id resets the field to "0", so the previous
			// partner's conversation id is not reused.
			if (extras.containsKey("conversation_id")) {
				conversationId=extras.getString("conversation_id");			
			}else{
				conversationId="0";
			}
			if (extras.containsKey("name")){
				partnerName=extras.getString("name");
				AppLog.d(logTag, "extras name "+partnerName);
				
			}
			if (extras.containsKey("isNewMessage")){
				isNewMessage=extras.getBoolean("isNewMessage");
			}
			if (extras.containsKey("thumb_url")) {
				thumbUrl=extras.getString("thumb_url");
			}
			// An action_message extra cancels a fixed notification id and starts the SyncTask
			// database cleanup.
			if (extras.containsKey("action_message")) {
				openedFromNotification=true;
				NotificationManager nm=(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
				int notificationId=71;
				nm.cancel(notificationId);
				syncDatabase();
			}
		}
		
		
		getSupportActionBar().setBackgroundDrawable(android.support.v4.content.ContextCompat.getDrawable(this,
				R.color.app_theme_navigationbar));
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle(partnerName);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setElevation(0.0F);
		// The input stays disabled until the response from fetchPartnerAction decides what the
		// partner allows.
		inviteFlag="0";
		sentCount=0;
		confirmedCount=0;
		sendButton.setText("Send");
		sendButton.setEnabled(false);
		messageInput.setText("");
		messageInput.setEnabled(false);
		messageList.removeFooterView(footerView);
		fetchPartnerAction();
		new LoadMessagesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		
		loadMessages(partnerId,conversationId);
		
	}
	/**
	 * Posts the credentials and partner id, then configures the input area from the "action" the
	 * server returns in data. The "message" in data is shown for invite and wait. Network errors
	 * are ignored, which leaves the input disabled.
	 */
	private void fetchPartnerAction(){
		
		
		BuggyFile buggyFile=new BuggyFile();
		String url=buggyFile.composeString(85);
		JSONObject postParams=new JSONObject();
		try{
			postParams.put(PrefKeys.EMAIL, getEmail());
			postParams.put(PrefKeys.AE_TOKEN, getAuthToken());
			postParams.put("with_user_id", partnerId);
		}catch(JSONException e){
			e.printStackTrace();
		}
		JsonObjectRequest postReq=new JsonObjectRequest(Request.Method.POST,url,postParams,new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				
				try{
					// data is reparsed from its string form. A missing key throws JSONException,
					// which is caught below, so the controls stay as they were.
					partnerAction=new JSONObject(response.get("data").toString()).get("action").toString();
					String notAllowedMsg=new JSONObject(response.get("data").toString()).get("message").toString();
					switch (partnerAction) {
					case "follow":
						// For follow, the input is enabled as soon as FollowTask reports a result,
						// whatever its success value.
						FollowCallback fc=new FollowCallback() {
							
							@Override
							public void onResult(boolean success) {
							sendButton.setEnabled(true);
							messageInput.setEnabled(true);
							}
							
							@Override
							public void onComplete() {
							
							}
						};
						new FollowTask(PersonalChat.this,1,getEmail(),"Attendee",partnerId,false,fc).execute();
						break;
					case "invite":
						
						// The server text is placed in the disabled input so the click handler
						// sends it. The click handler checks the Invite label to set inviteFlag.
						sendButton.setText("Invite");
						sendButton.setEnabled(true);
						messageInput.setText(notAllowedMsg);
						messageInput.setEnabled(false);
						break;
					case "wait":
						
						// Shows the server's message in the list footer and keeps sending
						// disabled.
						messageList.addFooterView(footerView);
						followMessageText.setText(notAllowedMsg);
						sendButton.setEnabled(false);
						messageInput.setEnabled(false);
						sendButton.setText("Send");
						sendButton.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(PersonalChat.this,R.color.app_theme_background));
						break;
					// Any other action enables chatting and removes the footer.
					default:
						sendButton.setEnabled(true);
						messageInput.setEnabled(true);
						messageList.removeFooterView(footerView);
						break;
					}
					
				}catch(JSONException e){
					e.printStackTrace();
				}
			
			}
			
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(com.android.volley.VolleyError error) {
				
			}
		});
		// 50000 ms initial timeout, up to 3 retries, and a backoff multiplier of 1, so each retry
		// keeps the same timeout; the other requests use the same policy.
		postReq.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(50000, 3, 1.0F));
		RequestManager.getInstance(this).addToRequestQueue(postReq);
	}
	@Override
	protected void onStart() {
		super.onStart();

	}
	@SuppressLint("NewApi")
	@Override
 	protected void onCreate(Bundle savedInstanceState) {
		// Registered before super.onCreate and unregistered in onDestroy, so broadcasts reach the
		// activity for its whole life, including while it is stopped.
		android.support.v4.content.LocalBroadcastManager.getInstance(PersonalChat.this).registerReceiver(newMessageReceiver, new IntentFilter("new_message_received"));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_chat);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			toolbar.setNavigationIcon(R.drawable.logo_back);
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setElevation(0.0F);
		}
	
		currentUserId=LoginSession.getInstance(this).getUserId();
		// Inflated once and reused each time the footer is added.
		footerView=View.inflate(getApplicationContext(), R.layout.not_follow_msg, null);
		Bundle extras=getIntent().getExtras();
		if (extras!=null) {
			if (extras.containsKey("with_user_id")) {
				partnerId=extras.getString("with_user_id");
				
			}
			if (extras.containsKey("conversation_id")) {
				conversationId=extras.getString("conversation_id");
				
			}
			if (extras.containsKey("name")){
				partnerName=extras.getString("name");
				getSupportActionBar().setTitle(partnerName);
				
			}
			if (extras.containsKey("isNewMessage")) {
				isNewMessage=extras.getBoolean("isNewMessage");
			}
			if (extras.containsKey("thumb_url")) {
				thumbUrl=extras.getString("thumb_url");
			}
			// Only the presence of the key counts; its value may be null.
			if (extras.containsKey("notification_id")) {
				openedFromNotification=true;
			}
			if (extras.containsKey("boilerplate_text")) {
				boilerplateText=extras.getString("boilerplate_text");
			}
			if (extras.containsKey("implicitSend")) {
				implicitSend=extras.getBoolean("implicitSend");
			}
			if (extras.containsKey("action_message")) {
				openedFromNotification=true;
				NotificationManager nm=(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
				int notificationId=71;
				nm.cancel(notificationId);
				syncDatabase();
			}
		}

		fetchPartnerAction();


		// Installs NetworkUtils2.PinnedSocketFactory as the process-wide default factory for
		// HttpsURLConnection.
		if (openedFromNotification) {
			SSLSocketFactory socketFactory = new NetworkUtils2.PinnedSocketFactory();
	      
			HttpsURLConnection.setDefaultSSLSocketFactory(socketFactory);
		}
		// getAppTasks needs Lollipop; older versions inspect the running tasks instead.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			isAppInTasks=isAppInRecents(this);
		}else{
			isAppInTasks=isAppOnTop();
		}
		dbHelper=new CalendarHelper(this);
		messageList=(ListView)findViewById(R.id.personal_chat_list);
		sendButton=(Button)findViewById(R.id.personal_chat_send_paper);

		messageInput=(EditText) findViewById(R.id.personal_chat_send_box);
		followMessageText=(TextView)footerView.findViewById(R.id.follow_msg);
		emptyStateText=(TextView)findViewById(R.id.personal_chat_alt_txt);
		emptyStateText.setText("Loading Conversation..");
		emptyStateText.setVisibility(View.VISIBLE);
		sendButton.setText("Send");
		sendButton.setTextColor(android.support.v4.content.ContextCompat.getColor(this,R.color.white));
		sendButton.setEnabled(false);
		messageInput.setEnabled(false);
		
		followMessageText.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Tapping the footer opens the partner's profile only while the action is follow.
				if (partnerAction.equals("follow")) {
					Intent profileIntent=new Intent(getApplicationContext(),ProfileActivityNew.class);
					profileIntent.putExtra("user_id",partnerId);
					startActivity(profileIntent);
				}
			}
		});
		if (boilerplateText!=null) {
			messageInput.setText(boilerplateText);
		}
		messageInput.setHint("Type a message...");
		
		messageInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the IME send action is handled and consumed; other actions return false so
				// default editor handling runs. When offline, the typed text stays in place.
				if (actionId==EditorInfo.IME_ACTION_SEND) {
					if (NetworkUtils.isNetworkAvailable(PersonalChat.this)) {
						// Same steps as sendText, but without the Invite label check, so
						// inviteFlag is left as it is.
						String messageText = PersonalChat.this.messageInput.getText().toString().trim();

						if (messageText.length() > 0) {
							messageInput.setText("");
							
							
							
							sentCount++;
							ChatMessage message = new ChatMessage();
							message.setConversationId(conversationId);
							message.setHasSeen("1");
							message.setThumbUrl(thumbUrl);
							DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
							Calendar cal = Calendar.getInstance();
							message.setDisplayTime(dateFormat.format(cal.getTime()));
							message.setSentTime(dateFormat.format(cal.getTime()));
							message.setMessage(messageText);
							message.setWithUserId(partnerId);
							message.setSender("me");

							messages.add(message);
							chatAdapter.notifyDataSetChanged();
							// Cancelling the tagged fetches stops a response requested before this
							// send from replacing the list that now holds the local copy.
							RequestManager.getInstance(PersonalChat.this).getRequestQueue().cancelAll(getMessageTag);
							sendMessage(messageText, partnerId,message);
						}
					}else{
						showToast("Couldn't Connect to the network.");
					}
					return true;
				}else{
					return false;
				}
			}
		});
		AppLog.d(logTag, "innewmessage "+isNewMessage);
		sendButton.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void onClick(View v) {
				if (NetworkUtils.isNetworkAvailable(PersonalChat.this)) {
					// Pressing Invite disables the button and marks the send as an invite. The
					// text sent is the server message fetchPartnerAction placed in the input.
					if (sendButton.getText().toString().equals("Invite")) {
						sendButton.setEnabled(false);
						inviteFlag="1";
						sendButton.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(PersonalChat.this,R.color.app_theme_background));
					}
					String messageText = PersonalChat.this.messageInput.getText().toString().trim();

					// Blank or whitespace-only input sends nothing.
					if (messageText.length() > 0) {
						sendText(messageText);
					}
				}else{
					showToast("Couldn't Connect to the network.");
				}
			}
		});
		// Created after the listeners are set up but before loadMessages, whose response refills
		// it.
		messages = new ArrayList<ChatMessage>();
		chatAdapter = new ChatAdapter(messages, this);
		messageList.setAdapter(chatAdapter);
		
		loadMessages(partnerId,conversationId);
		
		messageList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(
					AdapterView<?> parent, View view, int position, long arg3) {
				try{
					// position counts from the top of the list, so a position past the messages
					// throws and is caught, and no menu appears. Returning false leaves the long
					// press unconsumed.
					final String text = messages.get(position).getMessage();
					showCopyMenu(view, text);
				}catch(Exception e){
					e.printStackTrace();
				}
				return false;

			}

		});
	}
	/**
	 * Keeps a reference to the delete item; a missing menu resource is logged and true is still
	 * returned.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try{
			// Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate(R.menu.personal_chat_menu, menu);
			deleteMenuItem = menu.findItem(R.id.personal_chat_delete);
	
	
		}catch(Resources.NotFoundException e){
			e.printStackTrace();
		}
		return true;
	}
@Override
public boolean onOptionsItemSelected(MenuItem item) {
	switch (item.getItemId()) {
	
	case android.R.id.home:
		onBackPressed();
		return true;
	case R.id.home:
		onBackPressed();
		return true;
	// Delete runs only with a network connection and a non-empty list, and always through the
	// confirmation dialog.
	case R.id.personal_chat_delete:
		if (NetworkUtils.isNetworkAvailable(this)) {
			try{
				if (messages.size()>0) {
					confirmDelete();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}else{
			showToast("Couldn't Connect to the network.");
		}
		return true;
		
	default:
		return super.onOptionsItemSelected(item);
	}
}
@Override
public void onBackPressed() {
	// When the app was found among the tasks at creation, finish is called first, then the default
	// back handling runs.
	if(isAppInTasks){
		finish();
	}
	super.onBackPressed();
}
/**
 * On Yes it queues local deletion of the current conversation, empties the list at once, then asks
 * the server to delete; on No nothing changes.
 */
@SuppressLint({ "InlinedApi", "NewApi" })
private void confirmDelete(){
	
	new ConfirmDialog(this, "Are you sure you want to delete this conversation?", "Delete Conversation", "Yes", new ConfirmListener() {
		
		@Override
		public void onResult(boolean confirmed) {
			if (confirmed) {
			
				new DbOperationTask(2,dbHelper).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				messages.clear();
				chatAdapter.notifyDataSetChanged();
				deleteConversation();
			}
		}
	});
}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@SuppressLint("NewApi")
	@Override
 	protected void onResume() {
		super.onResume();

		// Focuses the input for a new conversation unless the message will be sent automatically;
		// adjust-resize keeps the input above the keyboard.
		if (isNewMessage&&!implicitSend) {

			AppLog.d(logTag, "requesting edittext focus");
			if (messageInput.requestFocus()) {
				    getWindow().setSoftInputMode(
					          WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			}
		}
		// Set to true on every resume and to false in onDestroy.
		PrefsHelper.putBoolean(this, "isChatAlive", true);

		int notificationId;
		try {
			// Cancels the notification the receiver posted for this partner under the numeric
			// partner id; a non-numeric or null id is caught.
			notificationId = Integer.parseInt(partnerId);
			NotificationManager mNotifyMgr = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			mNotifyMgr.cancel(notificationId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Every resume reloads from the database.
		new LoadMessagesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate.
		android.support.v4.content.LocalBroadcastManager.getInstance(PersonalChat.this).unregisterReceiver(newMessageReceiver);
		super.onDestroy();
		PrefsHelper.putBoolean(this, "isChatAlive", false);
		if (toast!=null) {
			toast.cancel();
		}
	}
	private String getEmail(){
		return LoginSession.getInstance(this).getEmail();
	}
	private String getAuthToken(){
		return LoginSession.getInstance(this).getToken();
	}
	/**
	 * Posts the email, partner id, token and conversation id. A non-empty reply is reversed and
	 * replaces the shown list, the same way LoadMessagesTask handles database results. An empty
	 * reply shows the empty-state text and hides delete.
	 */
	public void loadMessages(String partnerId,String conversationId){
		BuggyFile buggyFile=new BuggyFile();
		String url=buggyFile.composeString(41);
		Map<String, String> messageParams=new HashMap<String, String>();
		messageParams.put("email",getEmail());
		messageParams.put("with_user_id",partnerId);
		if (getAuthToken()!=null) {
			messageParams.put("ae_token",getAuthToken());
		}
		// Only the local parameter is forced to "0"; the conversationId field keeps its value.
		if (isNewMessage) {
			conversationId="0";
		}
		messageParams.put("conversation_id",conversationId);
		JSONObject postParams=new JSONObject(messageParams);
		JsonObjectRequest postReq=new JsonObjectRequest(Request.Method.POST,url,postParams,new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				emptyStateText.setVisibility(View.GONE);
				JSONObject messagesData;
				try {
					messagesData = response.getJSONObject("data");
					// parseMessages also rewrites the stored copy of these messages as a side
					// effect.
					ArrayList<ChatMessage> messages = parseMessages(messagesData);
					if (messages.size() > 0) {
						PersonalChat.this.messages.clear();
						Collections.reverse(messages);
						PersonalChat.this.messages.addAll(messages);
						chatAdapter.notifyDataSetChanged();
						deleteMenuItem.setVisible(true);
					} else {
						emptyStateText.setVisibility(View.VISIBLE);
						if (deleteMenuItem.isVisible()) {
							deleteMenuItem.setVisible(false);
						}
					}

				} catch (JSONException | NullPointerException e) {
					e.printStackTrace();
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(com.android.volley.VolleyError error) {
				AppLog.e(logTag,"Volley error while fetching messages");
				// The error text is shown only when no database read is running and the last read
				// found nothing. For example, storedCount 3 keeps the local messages on screen and
				// hides the text.
				if (!isLoadingMessages&&storedCount==0) {
					emptyStateText.setText(NetworkUtils.getErrorMessage(error));
					emptyStateText.setVisibility(View.VISIBLE);
				}else{
					emptyStateText.setVisibility(View.GONE);
				}
			}
		});
		// request tag, used to cancel pending fetches when a message is sent
		postReq.setTag((Object) getMessageTag);
		postReq.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(50000, 3, 1.0F));
		RequestManager.getInstance(this).addToRequestQueue(postReq);
	}

	/**
	 * Posts the text with the is_invite flag. An accepted reply stores the local copy, refreshes
	 * the partner action after an invite, and reloads from the server once every pending send is
	 * confirmed. A rejection or network error takes the send back out of sentCount.
	 */
	@SuppressLint("NewApi")
	public void sendMessage(String message,String userId,final ChatMessage message2){
		
		BuggyFile buggyFile=new BuggyFile();
		String url=buggyFile.composeString(50);
	
		Map<String, String> postData=new HashMap<String, String>();
		postData.put("email",getEmail());
		postData.put("message",message);
		postData.put("to_user_id",userId);
		postData.put("is_invite", inviteFlag);
		if (getAuthToken()!=null) {
			postData.put("ae_token",getAuthToken());
		}

		JSONObject postParams=new JSONObject(postData);
		JsonObjectRequest postReq= new JsonObjectRequest(Request.Method.POST,url, postParams, new Response.Listener<JSONObject>() {


						@Override
						public void onResponse(final JSONObject response) {
							try{
								JSONObject responseData=response.getJSONObject("data");
								conversationId=responseData.getString("conversation_id");		
								// A send counts as accepted only with a conversation_id and error
								// "0". A missing key throws JSONException and skips the counters
								// entirely.
								if (conversationId!=null&&response.getString("error").equals("0")) {
									ArrayList<ChatMessage> messageToDb=new ArrayList<ChatMessage>();
									messageToDb.add(message2);
									// Stored once the server has accepted it.
									new DbOperationTask(1,dbHelper,messageToDb).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
									
									if (partnerAction!=null&&partnerAction.equals("invite")) {
										fetchPartnerAction();
									}
									// Example: two quick sends make sentCount 2. The first
									// acceptance makes confirmedCount 1 and waits; the second
									// makes it 2, and one reload runs with the returned id.
									confirmedCount++;
									if (sentCount==confirmedCount) {
										loadMessages(partnerId, conversationId);
									}
								}else{
									// The rejected send leaves sentCount so later acceptances can
									// still match it; its local copy stays in the list.
									sentCount--;
								}
								if (messages.size()>0) {
									deleteMenuItem.setVisible(true);
								}
							}catch(JSONException | SQLiteException e){
								e.printStackTrace();
							}
						}
					},
					new Response.ErrorListener() {

						@Override
						public void onErrorResponse(com.android.volley.VolleyError error) {
							Toast.makeText(PersonalChat.this, "Failed to send your message.",Toast.LENGTH_LONG).show();
							sentCount--;
						}
					}){
				// IMMEDIATE priority puts this request ahead of lower-priority requests waiting in
				// the Volley queue.
				@Override
				public Request.Priority getPriority() {
					return Request.Priority.IMMEDIATE;
				}};
		postReq.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(50000, 3, 1.0F));
		RequestManager.getInstance(this).addToRequestQueue(postReq);
	}
	/**
	 * Shows a popup with a copy item; every item click returns true.
	 */
	private void showCopyMenu(View v,final String text){
		PopupMenu popup=new PopupMenu(this,v);
		MenuInflater inflater=popup.getMenuInflater();
		inflater.inflate(R.menu.menu_event_copy_text,popup.getMenu());
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
					if (item.getItemId()==R.id.event_descp_copy) {
						copyToClipboard(text);
					}
				
				return true;
			}
		});
		popup.show();
		
		
	}
	/**
	 * Puts the text on the clipboard as a plain-text clip labelled Message; failures are only
	 * logged.
	 */
	private void copyToClipboard(String text){
		
		try {
			ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("Message",text);
			cm.setPrimaryClip(clip);
			Toast.makeText(this, "Message copied",Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sends the server delete for the current conversation and hides the delete item before the
	 * request goes out. Success shows the server's message; failure shows the network error text.
	 */
	public void deleteConversation(){
		BuggyFile buggyFile=new BuggyFile();
		String url =buggyFile.composeString(49);
		Map<String, String>deleteParams=new HashMap<String, String>();
		deleteParams.put("email",getEmail());
		deleteParams.put("with_user_id",partnerId);
		deleteParams.put("conversation_id",conversationId);
		if (getAuthToken()!=null) {
			deleteParams.put("ae_token",getAuthToken());
		}

		if (deleteMenuItem.isVisible()) {
			deleteMenuItem.setVisible(false);
		}
		JSONObject postParams=new JSONObject(deleteParams);
		JsonObjectRequest deleteRequest=new JsonObjectRequest(Request.Method.POST,url,postParams,new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try{
					if (response.getString("error").equals("0")) {
						Toast.makeText(PersonalChat.this,""+response.get("message").toString(),Toast.LENGTH_SHORT).show();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(com.android.volley.VolleyError error) {

				AppLog.e(logTag, "response delete volley error while deleting conversation "+error.getMessage());
				if (PersonalChat.this!=null) {
					Toast.makeText(PersonalChat.this,NetworkUtils.getErrorMessage(error), Toast.LENGTH_LONG).show();
				}
			}
		});
		deleteRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(50000, 3, 1.0F));
		RequestManager.getInstance(this).addToRequestQueue(deleteRequest);
	}
	/**
	 * data maps each conversation id key to an array of messages, and each entry becomes a
	 * ChatMessage. A refresh (operation 0) is queued when any key exists, then an insert of the
	 * parsed list. Both use the serial executor, so the clear runs first.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	ArrayList<ChatMessage> parseMessages(JSONObject response){
		ArrayList<ChatMessage> messages=new ArrayList<ChatMessage>();
		try {
			Iterator<String> ito=response.keys();
			// The stored messages are cleared only when the reply holds at least one conversation;
			// empty data leaves them untouched.
			if(ito.hasNext()){
				new DbOperationTask(0,dbHelper).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
			}
			while(ito.hasNext()){

				
				String key=ito.next();
				JSONArray valueSet=response.getJSONArray(key);
				JSONObject messageData=null;
				for(int i=0;i<valueSet.length();i++){
					messageData=valueSet.getJSONObject(i);
				
					String fromId=messageData.getString("from_user_id");
					String toId=messageData.getString("to_user_id");
					ChatMessage message=new ChatMessage();

					message.setId(messageData.getString("id"));
					message.setConversationId(key);
					// Example: with current user "7", an entry from "7" to "9" gives with-user "9"
					// and sender "me"; an entry from "9" gives with-user "9" and sender "other".
					if (fromId.equals(currentUserId)) {
						message.setWithUserId(toId);

						message.setSender("me");
					}else{
						message.setWithUserId(fromId);
						message.setSender("other");
					}
					message.setMessage(messageData.getString("message"));
					message.setSentTime(messageData.getString("sent_time"));
					message.setHasSeen(messageData.getString("has_seen"));
					message.setVisibleTo(messageData.getString("visible_to"));
					message.setDisplayTime(messageData.getString("sent_time"));
					message.setThumbUrl(thumbUrl);
					
					messages.add(message);
				}
			}
		} catch (JSONException | NullPointerException e) {
			e.printStackTrace();
		}
		// Runs even for an empty list, in which case nothing is inserted.
		new DbOperationTask(1,dbHelper,messages).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
		
		return messages;
	}
	/**
	 * Returns true when the top activity of the most recent running task belongs to the app's own
	 * package; getRunningTasks(1) limits the check to one task.
	 */
	public boolean isAppOnTop(){
		ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> app = mActivityManager.getRunningTasks(1);
		for (ActivityManager.RunningTaskInfo taskInfo : app) {
			if (taskInfo.topActivity.getPackageName().equals("com.dalsato.allevents")) {
				return true;
			}
		}
		return false;
	}
	@SuppressLint("NewApi") 
	public boolean isAppInRecents(Context context) {
		try {
		    ActivityManager activityManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
		    List<ActivityManager.AppTask> recentTasks = activityManager.getAppTasks();
		 
		    if(recentTasks.size() == 0){
		    	return false;
		    }
		    for (ActivityManager.AppTask appTask : recentTasks) {
		    	Intent baseIntent =  appTask.getTaskInfo().baseIntent;
		    	ComponentName component = baseIntent.getComponent();
		    	String mainActivityPackage = component.getPackageName();
		    	ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(mainActivityPackage, 128);
		    	String packageTitle=context.getPackageManager().getApplicationLabel(applicationInfo).toString();
		    	if (packageTitle.equals("All Events in City")) {
		    		return true;
		    	}
		    }
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	   
	    return false;
	}
	/**
	 * Cancels the previous toast so repeated messages replace it rather than queue up; the
	 * reference is kept so onDestroy can cancel it.
	 */
	private void showToast(String message){
		if (toast!=null) {
			toast.cancel();
		}
		toast=Toast.makeText(this, message,Toast.LENGTH_LONG);
		toast.show();
	 
	}
	
	/**
	 * Clears the input and counts the send. It then appends a local copy marked "me" with the
	 * current GMT time as both sent and display time, cancels pending fetches and posts the
	 * message.
	 */
	public void sendText(String messageText){
		
		messageInput.setText("");
		sentCount++;
		ChatMessage message = new ChatMessage();
		message.setConversationId(conversationId);
		message.setHasSeen("1");
		message.setThumbUrl(thumbUrl);
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		Calendar cal = Calendar.getInstance();
		message.setDisplayTime(dateFormat.format(cal.getTime()));
		message.setSentTime(dateFormat.format(cal.getTime()));
		message.setMessage(messageText);
		message.setWithUserId(partnerId);
		message.setSender("me");


		messages.add(message);
		chatAdapter.notifyDataSetChanged();
		RequestManager.getInstance(PersonalChat.this).getRequestQueue().cancelAll(getMessageTag);
		sendMessage(messageText, partnerId,message);
	}
	/**
	 * Reads the stored messages for the current conversation and partner off the main thread;
	 * onPostExecute replaces the shown list with them.
	 */
	private class LoadMessagesTask extends AsyncTask<String, Void, ArrayList<ChatMessage>> {
		/**
		 * Shadows the activity's list. It stays empty if the read fails, so onPostExecute receives
		 * an empty list.
		 */
		ArrayList<ChatMessage>messages=new ArrayList<ChatMessage>();
		@Override
		protected ArrayList<ChatMessage> doInBackground(String... params) {
			// This flag and storedCount are written on the background thread and read by the
			// loadMessages error handler.
			isLoadingMessages = true;
			try {
				messages = dbHelper.getMessages(conversationId,partnerId);
				storedCount = messages.size();
			} catch (SQLiteException | IllegalStateException e) {
				e.printStackTrace();
			}
			return messages;
		}

		@Override
		protected void onPostExecute(final ArrayList<ChatMessage> result) {
					
			super.onPostExecute(result);
			try{
				if (result.size()>0) {
					emptyStateText.setVisibility(View.GONE);

					PersonalChat.this.messages.clear();
					Collections.reverse(result);
					// Results are shown only when the first message after the reverse has a
					// conversation id; otherwise the list stays cleared and delete is hidden.
					if (result.get(0).getConversationId()!=null) {

						PersonalChat.this.messages.addAll(result);
						deleteMenuItem.setVisible(true);
					}else{
						if (deleteMenuItem.isVisible()) {
							deleteMenuItem.setVisible(false);
						}
					}
					chatAdapter.notifyDataSetChanged();
				} else {
					emptyStateText.setVisibility(View.VISIBLE);
				}
				// The boilerplate is sent once after the first load, whether or not messages were
				// found; clearing the flag stops later loads from resending it.
				if (implicitSend) {
					sendText(boilerplateText);
					implicitSend = false;
				}
			}catch(NullPointerException e){
				e.printStackTrace();
			}
			isLoadingMessages = false;

		}
	}
	/**
	 * Runs one database action off the main thread with its own helper reference. conversationId
	 * is read from the activity when the task runs, not when it is created.
	 */
	public class DbOperationTask extends AsyncTask<Void, Void, Void> {
		private CalendarHelper dbHelper;
		private int operation;
		private ArrayList<ChatMessage> messages;
		public DbOperationTask(int operation,CalendarHelper dbHelper) {
			this.dbHelper = dbHelper;
			this.operation = operation;
		}

		public DbOperationTask(int operation,CalendarHelper dbHelper, ArrayList<ChatMessage> messages) {
			this.dbHelper = dbHelper;
			this.operation = operation;
			this.messages = messages;
		}

		// 0 refreshes, 1 stores the given messages, 2 removes the conversation
		@Override
		protected Void doInBackground(Void... id) {
			switch (operation) {
			case 0:
				AppLog.d(logTag, "performing personal chat refresh");
				try {
					dbHelper.clearMessages(conversationId);
				} catch (SQLiteException | IllegalStateException e) {
					e.printStackTrace();
				}
				break;
			case 1:
				AppLog.d(logTag, "adding personal chat");
				// Each insert has its own try, so one failing message does not stop the rest.
				// Operation 1 needs the three-argument constructor, because the other one leaves
				// the list null.
				for (ChatMessage message : messages) {
					try {


						dbHelper.insertMessage(message);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				break;
			case 2:
				AppLog.d(logTag, "performing removal of personal chat");
				try {
					dbHelper.deleteConversation(conversationId);
				} catch (SQLiteException | IllegalStateException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}

			return null;
		}


	}
	/**
	 * Downloads a picture scaled to 200x200 with Picasso's blocking get, which must stay off the
	 * main thread. It returns null on IOException, and callers override onPostExecute to use the
	 * result.
	 */
	public class ThumbnailTask extends AsyncTask<Void, Void, Bitmap> {
		private Context context;
		private String thumbUrl;
		public ThumbnailTask(Context context,String thumbUrl){
			this.context=context;
			this.thumbUrl=thumbUrl;
					
		}
		@Override
		protected Bitmap doInBackground(Void... params) {
			Bitmap thumb=null;
			try {
				thumb=Picasso.with(context).load(thumbUrl).resize(200,200).placeholder(R.drawable.logo_noti_w).error(R.drawable.logo_noti_w).get();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return thumb;	
		}

	} 
	/**
	 * Starts SyncTask on the thread pool and returns immediately.
	 */
	public void syncDatabase() {
		new SyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Opens its own CalendarHelper for the cleanup and closes it afterwards, leaving the
	 * activity's dbHelper open.
	 */
	public class SyncTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... id) {
			CalendarHelper db = new CalendarHelper(PersonalChat.this);
			db.cleanUp();
			db.close();
			return null;
		}
	}
}
