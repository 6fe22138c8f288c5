/*
 * Runs a Facebook sign-in screen whose confirm or invite button depends on the ACTION extra: JOIN
 * returns the user's account id to the caller, ACCEPT registers an invite acceptance with the
 * server, INVITE and RECOMMEND publish a feed story through a web dialog. onCreate copies the
 * launching intent's extras into static fields, wires the buttons and hands session handling to
 * UiLifecycleHelper, whose status callback drives onSessionStateChange and updateUi. Publishing
 * goes through performPendingAction, which records a PendingAction, asks for publish permission if
 * needed, and leaves handlePendingAction to run it once permission or user info arrives. The
 * friend and place pickers are fragments that hide the main container until the back stack
 * empties. Picking a friend opens the feed dialog addressed to that friend, and a posted INVITE
 * story is then registered with the server before the screen closes.
 */
package com.vellario.android.famy.global;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.AppEventsLogger;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphPlace;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.FriendPickerFragment;
import com.facebook.widget.LoginButton;
import com.facebook.widget.PickerFragment;
import com.facebook.widget.PlacePickerFragment;
import com.facebook.widget.ProfilePictureView;
import com.facebook.widget.WebDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class FacebookShareStatus extends FragmentActivity {
	
    /**
     * Typed view over a Graph response, used by showPostResult to read the id of a newly created
     * post through GraphObject.cast.
     */
    private interface GraphUserInfo extends GraphObject {
        String getId();
    }

    /**
     * Assigned the newest instance in onCreate; being static, it is shared by every instance of
     * this activity.
     */
    private static Activity currentActivity;
    
    /**
     * Copied from the launching intent in onCreate and overwritten on every onCreate. groupSn
     * falls back to 0 when GROUP_SN is absent; the string fields are null when their extra is
     * absent.
     */
    private static int groupSn;
    private static String groupName; 
    /**
     * Selects both the button updateUi shows and the work the confirm button does. JOIN, ACCEPT,
     * INVITE and RECOMMEND are handled; any other value hides both buttons.
     */
    private static String action; 
    private static String message; 
    private static String link; 
    private static String caption;
    
    
    /**
     * Filled by onFriendsPicked with the last picked friend and cleared in onCreate.
     * publishFeedDialog addresses the story to friendId, and a posted INVITE story registers this
     * pair with the server.
     */
    private static String friendId;
    private static String friendName;

    
    /**
     * A publish step waiting on a permission grant or on user info; handlePendingAction dispatches
     * it.
     */
    private enum PendingAction {
        NONE,
        POST_PHOTO,
        POST_STATUS_UPDATE
    }

    

    /**
     * Bundle key under which onSaveInstanceState stores the pending action's enum name for
     * onCreate to restore.
     */
    private final String pendingActionKey = "com.vellario.android.famy.global:PendingAction";

    private ProfilePictureView profilePictureView;
    private TextView greetingView;
    private Button postStatusUpdateButton;
    private Button postPhotoButton;
    private Button pickFriendsButton;
    private Button pickPlaceButton;
    private Button sendRequestButton;
    private LoginButton loginButton;
    private ViewGroup mainUiContainer;
    private Button confirmButton;
    private Button inviteFamilyButton;
    private Button cancelButton;
    
    /**
     * Set by the login button once user info is fetched and null until then; confirm and
     * acceptInvite refuse to proceed while it is null.
     */
    private GraphUser currentUser;
    private GraphPlace selectedPlace;
    private List<GraphUser> selectedFriends;

    /**
     * First request id taken from an incoming deep-link URI. onSessionStateChange consumes it once
     * the session opens, then clears it.
     */
    private String pendingRequestId;

    /**
     * Computed at the end of onCreate. postStatusUpdate passes it as allowNoSession, so status
     * updates can run without a session when a share dialog can be presented.
     */
    private boolean canShareDialog;
    private PendingAction pendingAction;
    private WebDialog pendingDialog;
    private String pendingTitle;
    private Bundle pendingParams;
    private UiLifecycleHelper uiHelper;
    
    private Session.StatusCallback sessionCallback;
    /**
     * Receives results of native FacebookDialog calls, which reach it through
     * uiHelper.onActivityResult; it only logs them.
     */
    private FacebookDialog.Callback dialogCallback = new FacebookDialog.Callback() {
        @Override
        public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
            Log.d("fami", "Success!");
        }

        @Override
        public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
            Log.d("fami", String.format("Error: %s", error.toString()));
        }
    };
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding lets the SDK finish login and permission flows started from this activity and
        // route dialog results to dialogCallback.
        uiHelper.onActivityResult(requestCode, resultCode, data, dialogCallback);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        AppUtil.setStrictMode();
        

        // Every session transition reported by the helper is funnelled into onSessionStateChange;
        // the callback must exist before the helper is built below.
        sessionCallback = new Session.StatusCallback() {
            @Override
            public void call(Session session, SessionState state, Exception exception) {
                onSessionStateChange(session, state, exception);
            }
        };

        uiHelper = new UiLifecycleHelper(this, sessionCallback);
        // Given the saved bundle so the helper can restore the session state saved by
        // onSaveInstanceState.
        uiHelper.onCreate(savedInstanceState);
        
        // A recreated activity resumes the publish step it was waiting on; valueOf maps the saved
        // name, e.g. "POST_PHOTO", back to the constant. A fresh start waits on nothing.
        if (savedInstanceState != null) {
            String name = savedInstanceState.getString(pendingActionKey);
            pendingAction = PendingAction.valueOf(name);
        } else {
            pendingAction = PendingAction.NONE;
        }

        // Must precede the findViewById calls below, which look up views in this layout.
        setContentView(R.layout.facebook_share_status);

        Intent serviceIntent = getIntent();
        currentActivity = this;
        action = serviceIntent.getStringExtra("ACTION");
        message = serviceIntent.getStringExtra("MESSAGE");
        link = serviceIntent.getStringExtra("LINK");
        caption = serviceIntent.getStringExtra("CAPTION");
        groupSn = serviceIntent.getIntExtra("GROUP_SN", 0);
        groupName = serviceIntent.getStringExtra("GROUP_NAME");
        friendId = null;
        friendName = null;

        // A deep link may carry several comma-separated request ids; for request_ids "111,222"
        // only "111" is kept.
        Uri intentUri = getIntent().getData();
        if (intentUri != null) {
            String requestId = intentUri.getQueryParameter("request_ids");
            if (requestId != null) {
                String[] requestIds = requestId.split(",");
                pendingRequestId = requestIds[0];
                Log.d("fami", "Request id: " + pendingRequestId);
            }
        }

        loginButton = (LoginButton) findViewById(R.id.login_button);

        // Fires after login when profile data arrives. The greeting and the confirm checks need
        // currentUser, so the UI is refreshed before any waiting publish step is retried.
        loginButton.setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {
            @Override
            public void onUserInfoFetched(GraphUser user) {
                currentUser = user;
                updateUi();
                // It's possible that we were waiting for this.user to be populated in order to post a
                // status update.
                handlePendingAction();
            }
        });

        profilePictureView = (ProfilePictureView) findViewById(R.id.profilePicture);
        greetingView = (TextView) findViewById(R.id.greeting);

        postStatusUpdateButton = (Button) findViewById(R.id.postStatusUpdateButton);
        postStatusUpdateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                postStatusUpdate();
            }
        });

        postPhotoButton = (Button) findViewById(R.id.postPhotoButton);
        postPhotoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                postPhotoClick();
            }
        });

        pickFriendsButton = (Button) findViewById(R.id.pickFriendsButton);
        pickFriendsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onClickPickFriends();
            }
        });

        pickPlaceButton = (Button) findViewById(R.id.pickPlaceButton);
        pickPlaceButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onClickPickPlace();
            }
        });

        sendRequestButton = (Button) findViewById(R.id.sendRequestButton);
        sendRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickSendRequest();
            }
        });
        
        inviteFamilyButton = (Button) findViewById(R.id.inviteFamilyButton);
        inviteFamilyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	onClickInviteFamily();
            }
        });

        confirmButton = (Button) findViewById(R.id.confirmButton);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	
            	// Without fetched profile data there is no account id to act on, so the user is
            	// alerted and OK closes the screen.
            	if(currentUser == null) {
            		new AlertDialog.Builder(FacebookShareStatus.this)
                    .setTitle(FacebookShareStatus.this.getString(R.string.Common_Alert))
                    .setMessage(FacebookShareStatus.this.getString(R.string.ProfileUpdate_5)) 
                    .setPositiveButton(FacebookShareStatus.this.getString(R.string.Common_OK), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        	FacebookShareStatus.this.finish();
                        }
                    })
                    .show();
            		return;
            	}

            	// JOIN hands the account id back to the caller with an empty TOKEN and closes.
            	// RECOMMEND opens the feed dialog, ACCEPT registers the acceptance, and other
            	// actions do nothing here.
            	if(action.equals("JOIN")) {
            		Intent resultIntent = new Intent();
            		resultIntent.putExtra("ACCOUNT", currentUser.getId());
            		resultIntent.putExtra("TOKEN", "");
					setResult(RESULT_OK, resultIntent);
					finish();
            	}
            	else if(action.equals("RECOMMEND")) {
            		recommendFriends();
            	}
            	else if(action.equals("ACCEPT")) {
            		acceptInvite();
            	}
            }
        });
        
        cancelButton = (Button) findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
				finish();
            }
        });
        
        mainUiContainer = (ViewGroup) findViewById(R.id.main_ui_container);

        // After recreation the manager may already hold a picker fragment, whose done listeners
        // must be attached again before it is used.
        final FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_container);

        if (fragment != null) {
            // If we're being re-created and have a fragment, we need to a) hide the main UI in
            // this Activity and b) hook up its listeners again.
            mainUiContainer.setVisibility(View.GONE);
            if (fragment instanceof FriendPickerFragment) {
                setupFriendPicker((FriendPickerFragment) fragment);
            } else if (fragment instanceof PlacePickerFragment) {
                setupPlacePicker((PlacePickerFragment) fragment);
            }
        }

        // Listen for changes in the back stack so we know if a fragment got popped off because the
        // user clicked the back button.
        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (fragmentManager.getBackStackEntryCount() == 0) {
                    // We need to re-show our UI.
                    mainUiContainer.setVisibility(View.VISIBLE);
                }
            }
        });

        // Checked once per creation; the result gates status updates without a session in
        // postStatusUpdate.
        canShareDialog = FacebookDialog.canPresentShareDialog(FacebookShareStatus.this,
                FacebookDialog.ShareDialogFeature.SHARE_DIALOG);
    }

    @Override
    public void onPause() {
        super.onPause();
        uiHelper.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        uiHelper.onResume();
        // Records an app activation event with the SDK's event logger on each resume.
        AppEventsLogger.activateApp(this);
           
        // The session may have changed while paused, so button visibility and greeting are
        // refreshed.
        updateUi();
    }
 
    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
        // Stored as the enum name so the valueOf call in onCreate can rebuild it.
        outState.putString(pendingActionKey, pendingAction.name());
    }

    
    /**
     * An incoming request is shown only once, after the session opens, because the id is cleared.
     * A cancelled or refused permission request drops the waiting action with an alert.
     * OPENED_TOKEN_UPDATED, which follows a granted permission request, runs the waiting action.
     * The UI is refreshed in every case.
     */
    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
        if (state.isOpened() && pendingRequestId != null) {
            AppUtil.setToastMessage(this, "Incoming request");
            showRequestInfo(pendingRequestId);
            pendingRequestId = null;
        }
    	
    	if(pendingAction != PendingAction.NONE && (exception instanceof FacebookOperationCanceledException || exception instanceof FacebookAuthorizationException)) {
    		new AlertDialog.Builder(this).setTitle(R.string.facebook_cancelled)
    			.setMessage(R.string.facebook_permission_not_granted)
    			.setPositiveButton(R.string.facebook_ok, null)
    			.show();
            pendingAction = PendingAction.NONE;
    	}
        else if (state == SessionState.OPENED_TOKEN_UPDATED) {
            handlePendingAction();
        }
        updateUi();
    }
 
    /**
     * With an open session the confirm button is shown, labelled per action, for JOIN, ACCEPT and
     * RECOMMEND, and the invite button is shown for INVITE. Without one, both are hidden. The
     * greeting is visible either way, and the name and picture appear only when currentUser is
     * also known.
     */
    private void updateUi() {
        Session session = Session.getActiveSession();
        boolean enableButtons = (session != null && session.isOpened());
        
        if(enableButtons) {
            greetingView.setVisibility(View.VISIBLE);

        	if(action.equals("JOIN")) {
        		confirmButton.setText(getString(R.string.Common_OK));
        		confirmButton.setVisibility(View.VISIBLE);
        		inviteFamilyButton.setVisibility(View.GONE);
        	}
        	else if (action.equals("ACCEPT")) {
            	confirmButton.setText(getString(R.string.SnsInvite_3));
            	confirmButton.setVisibility(View.VISIBLE);
            	inviteFamilyButton.setVisibility(View.GONE);
        	}
        	else if (action.equals("INVITE")) {
        		confirmButton.setVisibility(View.GONE);
        		inviteFamilyButton.setVisibility(View.VISIBLE);
        	}
        	else if(action.equals("RECOMMEND")) {
        		confirmButton.setText(getString(R.string.SnsInvite_6));
        		confirmButton.setVisibility(View.VISIBLE);
        		inviteFamilyButton.setVisibility(View.GONE);
        	}
        	else {
        		confirmButton.setVisibility(View.GONE);       
        		inviteFamilyButton.setVisibility(View.GONE);
        	}
        	
        } else {
            greetingView.setVisibility(View.VISIBLE);
        	confirmButton.setVisibility(View.GONE);
        	inviteFamilyButton.setVisibility(View.GONE);
        }

        if (enableButtons && currentUser != null) {
            profilePictureView.setProfileId(currentUser.getId());
            greetingView.setText(getString(R.string.facebook_hello_user, currentUser.getFirstName()));
        } else {
            profilePictureView.setProfileId(null);
            greetingView.setText("Please log in");
        }
    }

    /**
     * The field is reset before dispatch so that a step which still lacks permission can set it
     * again; postPhoto does this. A status update opens the feed dialog instead of sending a Graph
     * request.
     */
    private void handlePendingAction() {
        PendingAction previouslyPendingAction = pendingAction;
        // These actions may re-set pendingAction if they are still pending, but we assume they
        // will succeed.
        pendingAction = PendingAction.NONE;

        switch (previouslyPendingAction) {
            case POST_PHOTO:
                postPhoto();
                break;
            case POST_STATUS_UPDATE:
            	publishFeedDialog();
                break;
            default:
            	break;
        }
    }

    /**
     * Trace: an active session with publish_actions runs the step now. An open session without it
     * requests the permission and waits for OPENED_TOKEN_UPDATED. A missing session, or an
     * unopened one without allowNoSession, runs nothing now; an unopened session still leaves the
     * step recorded, so a later user info fetch or token update can run it.
     */
    private void performPendingAction(PendingAction action, boolean allowNoSession) {
        Session session = Session.getActiveSession();
        if (session != null) {
            pendingAction = action;
            if (hasPublishPermission()) {
                // We can do the action right away.
                handlePendingAction();
                return;
            } else if (session.isOpened()) {
                // We need to get new permissions, then complete the action when we get called back.
                session.requestNewPublishPermissions(new Session.NewPermissionsRequest(this, "publish_actions"));
                return;
            }
        }

        if (allowNoSession) {
            pendingAction = action;
            handlePendingAction();
        }
    }

    //-----------------------------------------------------------------------------------
    // Application Request Handling
    //-----------------------------------------------------------------------------------

    private void showRequestInfo(String requestId) {
        // Reads the app request object by id with a Graph GET. A data property is parsed as a JSON
        // string holding the two fields sendAppRequest puts there, and the sender's name is read
        // from the from property. A JSON failure, or an error without data, gives the error text.
        // A null graph object keeps the default text.
        Request.executeBatchAsync(new Request(Session.getActiveSession(),
                requestId, null, HttpMethod.GET,
                new Request.Callback() {
                    @Override
                    public void onCompleted(Response response) {
                        GraphObject graphObject = response.getGraphObject();
                        FacebookRequestError error = response.getError();
                        String message = "Incoming request";
                        if (graphObject != null) {
                            if (graphObject.getProperty("data") != null) {
                            	message = "Error getting request info";
                            	
                            	try {
                                    JSONObject parsedData = 
                                        new JSONObject((String)graphObject.getProperty("data"));
                                    
                                    String badge = parsedData.getString("badge_of_awesomeness");
                                    String karma = parsedData.getString("social_karma");
                                    
                                    JSONObject fromObj = (JSONObject)graphObject.getProperty("from");
                                    String fromName = fromObj.getString("name") + " sent to : ";
                                    String greeting = fromName + "\n\nBadge: " + badge + " Karma: " + karma;
                                    
                                    
                                    message = greeting;
                                    
                            	} catch(JSONException e) {
                                    message = "Error getting request info";                            		
                            	}
                            } else if (error != null) {
                                message = "Error getting request info";
                            }
                        }

                        AppUtil.setToastMessage(com.vellario.android.famy.global.FacebookShareStatus.this, 
                        		message);
                    }
                }));
    }
    
    /**
     * Builds parameters for the Requests web dialog. The data payload carries the badge and karma
     * fields that showRequestInfo reads back.
     */
    private void sendAppRequest() {

        JSONObject from = new JSONObject();
        try {
            from.put("id", "100000000000000");
            from.put("name", "Sample User");
        } catch (JSONException e) {

        }
        
        String appId = "YOUR_FACEBOOK_APP_ID";

        Bundle params = new Bundle();

        params.putString("app_id", appId);

        params.putString("from", from.toString());
        params.putString("title", "famy 가족초대");
        params.putString("message", "famy에서 초대장이 도착하였습니다.");

        params.putString("data", "{\"badge_of_awesomeness\":\"1\",\"social_karma\":\"5\"}");
        
        
        // A cancel exception toasts a cancel message and any other error a network message. On
        // success a returned request id is looked up and toasted with the recipient. No request id
        // means the dialog closed without sending.
        WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(this, Session.getActiveSession(), params))
            .setOnCompleteListener(new WebDialog.OnCompleteListener() {

                @Override
                public void onComplete(Bundle values, FacebookException error) {
                    if (error != null) {
                        if (error instanceof FacebookOperationCanceledException) {
                            AppUtil.setToastMessage(com.vellario.android.famy.global.FacebookShareStatus.this,
                                    "Request cancelled");
                        } else {
                            AppUtil.setToastMessage(com.vellario.android.famy.global.FacebookShareStatus.this,
                                    "Network Error");
                        }
                    } else {
                        final String requestId = values.getString("request");
                        final String recipientId = values.getString("to");
                        if (requestId != null) {
                            showRequestInfo(requestId);
                        	AppUtil.setToastMessage(com.vellario.android.famy.global.FacebookShareStatus.this, 
                                    "Request sent [" + recipientId + "]");
                        } else {
                            AppUtil.setToastMessage(com.vellario.android.famy.global.FacebookShareStatus.this,
                                    "Request cancelled");
                        }
                    }
                }

            })
            .build();
        requestsDialog.show();
        
    }

    
    private void postStatusUpdate() {

        // Passing canShareDialog lets a status update run even when there is no session.
        performPendingAction(PendingAction.POST_STATUS_UPDATE, canShareDialog);
    }

    /**
     * Does nothing without an active session. INVITE links to one campaign page and every other
     * action to the recommend page. The caption and description come from the intent's CAPTION and
     * MESSAGE extras.
     */
    private void publishFeedDialog() {

    	Session session = Session.getActiveSession();
    	if (session != null) {
    		String theLink;

    		if(action.equals("INVITE")) {
    			theLink = "http://app.example/gate.php?utm_medium=invite&utm_source=facebook&utm_campaign=apps";
    		}
    		else {
        		theLink = "http://app.example/recommend.php?utm_medium=recommend&utm_source=facebook&utm_campaign=apps";
    		}
    		
    		Bundle params = new Bundle();
    		params.putString("name", getString(R.string.FacebookShareStatus_4));
    		params.putString("link", theLink);
    		params.putString("caption", caption);
    		params.putString("description", message);
  		
    		new WebDialog.FeedDialogBuilder(this, session, params)
    		.setTo(friendId)
    		.setOnCompleteListener(new WebDialog.OnCompleteListener() {

    			@Override
    			public void onComplete(Bundle values, FacebookException error) {
    				// The screen closes only once a post_id comes back. For INVITE the friend is
    				// first registered with the server under the "F@" plus friend id key, together
    				// with the group and the user's session details. A dismissed dialog or an
    				// error leaves the screen open.
    				if (error == null) {
    					// Once the story is posted, register the invite if needed and close.
    					final String postId = values.getString("post_id");
    					if (postId != null) {
    						if(action.equals("INVITE")) {
    	    	    			String invitePhone = "F@" + friendId;

    	    					ServerApi.requestSnsInvite(FacebookShareStatus.this, invitePhone, friendName, 
    	    					        groupSn, UserSession.getUsn(FacebookShareStatus.this), 
    	    					        UserSession.getName(FacebookShareStatus.this));
    	    		    		
    	    					AppUtil.setToastMessage(FacebookShareStatus.this, 
    	    							FacebookShareStatus.this.getString(R.string.FacebookShareStatus_1));
    	        		}
    						
    						finish();
    					}
    				} else if (error instanceof FacebookOperationCanceledException) {
    					// Publishing was cancelled; nothing to do.
    				}
    			}

    		})
    		.build()
    		.show();

    	}

    }
    
    /**
     * Popping the picker empties the back stack, which makes the back-stack listener show the main
     * UI again. The selection is stored even when null, and the alert names it or says none was
     * chosen.
     */
    private void onPlacePicked(PlacePickerFragment placePicker) {
        getSupportFragmentManager().popBackStack();
        GraphPlace selection = placePicker.getSelection();
        String result;
        if (selection != null) {
            result = selection.getName();
        } else {
            result = getString(R.string.facebook_no_place_selected);
        }
        selectedPlace = selection;
        showAlert(getString(R.string.facebook_you_picked), result);
    }
    
    private void postPhotoClick() {
        // Photos need a session, so allowNoSession is false.
        performPendingAction(PendingAction.POST_PHOTO, false);
    }
    
    /**
     * Uploads the bundled app icon. Without permission it re-records POST_PHOTO, so the next token
     * update or user info fetch retries it through handlePendingAction.
     */
    private void postPhoto() {
        if (hasPublishPermission()) {
            Bitmap image = BitmapFactory.decodeResource(this.getResources(), R.drawable.famy_icon);

            Request request = Request.newUploadPhotoRequest(Session.getActiveSession(), image, new Request.Callback() {
                @Override
                public void onCompleted(Response response) {
                    showPostResult(getString(R.string.facebook_photo_post), response.getGraphObject(), response.getError());
                }
            });
            request.executeAsync();
        } else {
            pendingAction = PendingAction.POST_PHOTO;
        }
    }
    
    /**
     * Used for new pickers and for pickers restored in onCreate, so Done always routes to
     * onFriendsPicked.
     */
    private void setupFriendPicker(final FriendPickerFragment friendPicker) {
        friendPicker.setOnDoneButtonClickedListener(new PickerFragment.OnDoneButtonClickedListener() {
            @Override
            public void onDoneButtonClicked(PickerFragment<?> fragment) {
                onFriendsPicked(friendPicker);
            }
        });
    }

    /**
     * Done and a non-null selection change both complete picking, so a single tap on a place
     * finishes without pressing Done.
     */
    private void setupPlacePicker(final PlacePickerFragment placePicker) {
        placePicker.setOnDoneButtonClickedListener(new PickerFragment.OnDoneButtonClickedListener() {
            @Override
            public void onDoneButtonClicked(PickerFragment<?> fragment) {
                onPlacePicked(placePicker);
            }
        });
        placePicker.setOnSelectionChangedListener(new PickerFragment.OnSelectionChangedListener() {
            @Override
            public void onSelectionChanged(PickerFragment<?> fragment) {
                if (placePicker.getSelection() != null) {
                    onPlacePicked(placePicker);
                }
            }
        });
    }
 
    /**
     * friendId is cleared first, so a picker closed with nothing selected cannot reuse the
     * previous friend; friendName is not cleared. The loop leaves the last selected user's id and
     * name. An empty or missing id gives an alert; otherwise the feed dialog opens addressed to
     * that friend.
     */
    private void onFriendsPicked(FriendPickerFragment friendPicker) {
        getSupportFragmentManager().popBackStack();
        
        friendId = null;
        selectedFriends = friendPicker.getSelection();
        
        if (selectedFriends != null && selectedFriends.size() > 0) {
            ArrayList<String> names = new ArrayList<String>();
            
            for (GraphUser user : selectedFriends) {
                names.add(user.getId() + "/" + user.getUsername() + "/" + user.getName());
                
                friendId = user.getId();
                friendName = user.getName();
            }
            
            TextUtils.join(", ", names);
        } 
        else {
        	getString(R.string.facebook_no_friends_selected);
        }
        
        if(friendId == null || friendId.equals("")) {
        	showAlert(getString(R.string.Common_Alert), 
        		getString(R.string.FacebookShareStatus_0));
        }
        else {
        	publishFeedDialog();
        }
        
    }

    private void onClickSendRequest() {
    	sendAppRequest();
    }
    
    private void onClickPickFriends() {
        // Single selection, so the feed story targets one friend.
        FriendPickerFragment friendPicker = new FriendPickerFragment();
        friendPicker.setMultiSelect(false);
        friendPicker.setMenuVisibility(true);

        setupFriendPicker(friendPicker);
        showFragment(friendPicker);
    }

    private void onClickPickPlace() {
        // Centres the place search on the device's current location as reported by AppUtil.
        Location currentLocation = AppUtil.getCurrentLocation(this);
                
        PlacePickerFragment placePicker = new PlacePickerFragment();
        placePicker.setLocation(currentLocation);
        placePicker.setTitleText(getString(R.string.facebook_pick_seattle_place));
 
        setupPlacePicker(placePicker);
        showFragment(placePicker);
    }
    
    private void onClickInviteFamily() {
    	// The invite flow is: pick a friend, publish a story to them, then register the invite
    	// with the server once the story is posted.
    	onClickPickFriends();
    }
    
    /**
     * Any picker load error is toasted. The fragment replaces the container's content and goes on
     * the back stack, so Back pops it and the listener restores the main UI. Pending transactions
     * are executed first so the fragment exists before loadData runs.
     */
    private void showFragment(PickerFragment<?> fragment) {
        fragment.setOnErrorListener(new PickerFragment.OnErrorListener() {
            @Override
            public void onError(PickerFragment<?> fragment, FacebookException error) {
                String text = getString(R.string.facebook_exception, error.getMessage());
                AppUtil.setToastMessage(com.vellario.android.famy.global.FacebookShareStatus.this, text);
            }
        });

        FragmentManager fragmentManager = getSupportFragmentManager();
        
        fragmentManager.beginTransaction()
            .replace(R.id.fragment_container, fragment)
            .addToBackStack(null)
            .commit();
 
        mainUiContainer.setVisibility(View.GONE);
 
        // We want the fragment fully created so we can use it immediately.
        fragmentManager.executePendingTransactions();

        fragment.loadData(false);
    }

    private boolean hasPublishPermission() {
        Session session = Session.getActiveSession();
        // Checks the active session's granted permissions for publish_actions; false when there is
        // no session.
        return session != null && session.getPermissions().contains("publish_actions");
    }
    
    /**
     * On success the result is cast to GraphUserInfo to put the new object's id into the message;
     * on failure the SDK's error text is shown.
     */
    private void showPostResult(String action, GraphObject result, FacebookRequestError error) {
        String title = null;
        String alertMessage = null;
        if (error == null) {
            title = getString(R.string.facebook_success);
            GraphUserInfo properties = result.cast(GraphUserInfo.class);
            String id = properties.getId();
            alertMessage = getString(R.string.facebook_successfully_posted_post, action, id);
        } else {
            title = getString(R.string.facebook_error);
            alertMessage = error.getErrorMessage();
        }

        new AlertDialog.Builder(this).setTitle(title).setMessage(alertMessage)
                .setPositiveButton(R.string.facebook_ok, null).show();
    }

    private void showAlert(String title, String message) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton(R.string.facebook_ok, null).show();
    }
 
    /**
     * Needs the fetched user, like the confirm button. The server call is synchronous and sends
     * the "F@" plus user id key, the session details, the group limit and the user's maximum group
     * count. On IsOk, code "NO" picks a fixed message and any other code is formatted into a
     * second message. Otherwise the server's own message is shown. OK closes the screen.
     */
    private void acceptInvite() {
    	
    	if(currentUser == null) {
    		new AlertDialog.Builder(FacebookShareStatus.this)
                .setTitle(FacebookShareStatus.this.getString(R.string.Common_Alert))
                .setMessage(FacebookShareStatus.this.getString(R.string.ProfileUpdate_5)) 
                .setPositiveButton(FacebookShareStatus.this.getString(R.string.Common_OK), 
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	FacebookShareStatus.this.finish();
                    }
                })
                .show();
    		return;
    	}
    	
        int group_limit = ServerApi.getGroupVaildCount();
        int groupCnt = UserSession.getMyItem(this).maxGroupCount;

        ApiResult res = ServerApi.responseSnsInviteAccept(FacebookShareStatus.this, 
        		"facebook", "F@"+currentUser.getId(), UserSession.getUsn(FacebookShareStatus.this), 
        		UserSession.getName(FacebookShareStatus.this), group_limit, groupCnt); 
       
        if(res.IsOk) {
        	if(res.Code.equals("NO")) {
        		res.Message = FacebookShareStatus.this.getString(R.string.FacebookShareStatus_2);
        	}
        	else {
        		res.Message = FacebookShareStatus.this.getString(R.string.FacebookShareStatus_3, res.Code);
        	}
        }
        
        new AlertDialog.Builder(FacebookShareStatus.this)
                .setTitle(FacebookShareStatus.this.getString(R.string.Common_Alert))
                .setMessage(res.Message) 
                .setPositiveButton(FacebookShareStatus.this.getString(R.string.Common_OK), 
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	FacebookShareStatus.this.finish();
                    }
                })
                .show();
    	
    }
    

    
    /**
     * Opens the feed dialog directly. friendId is null from onCreate unless a friend was picked
     * earlier, so the story is not addressed to anyone chosen here.
     */
    private void recommendFriends() {
    	publishFeedDialog();
    }
}
