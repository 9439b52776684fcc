/*
 * Runs the app's sign-in screen: a two-second splash, then either straight into the main screen
 * when a stored key_isLogin flag is set, or a login panel. From there the user can go to
 * forgot-password or registration, or to Facebook. One activity holds four panels. switchState
 * moves between them and records currentState, and onBackPressed reads currentState to undo forget
 * and register. Each server call posts form fields with a checksum of md5(username plus a fixed
 * suffix). When the JSON code is 200, the handler clears and rewrites the session keys in shared
 * preferences, then runs GCM registration. The GCM step stores a push id, sends it to the backend,
 * and opens the main screen for an existing user or RegisterInfo for a new one.
 */
package th.co.zenneren.acnezonefinder.base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.drivemode.android.typeface.TypefaceHelper;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sromku.simple.fb.Permission.Type;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.entities.Profile.Properties;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnProfileListener;
import com.sromku.simple.fb.utils.Attributes;
import com.sromku.simple.fb.utils.PictureAttributes;
import com.sromku.simple.fb.utils.PictureAttributes.PictureType;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import th.co.zenneren.acnezonefinder.Mobile.MobileActivity;
import th.co.zenneren.acnezonefinder.R;
import th.co.zenneren.acnezonefinder.Tablet.TabletActivity;
import th.co.zenneren.acnezonefinder.Utils.MyAlertDialog;
import th.co.zenneren.acnezonefinder.Utils.Utils;

public class LoginActivity extends ActionBarActivity {
	/**
	 * Panel states for currentState; the field starts at 0, which matches none of these, so
	 * onBackPressed ignores the back key during the splash delay.
	 */
	private static final int STATE_LOGIN_LOGIN = 1;
	private static final int STATE_LOGIN_FORGET = 2;
	private static final int STATE_LOGIN_REGIS = 3;
	private static final int STATE_LOGIN_WELCOME = 4;

	/**
	 * Written only by switchState and by the FORGET and REGIS cases of onBackPressed, and read by
	 * onBackPressed to choose between leaving the activity and returning to the login panel.
	 */
	private int currentState = 0;

	private ImageView bgSplashScreen;

	private EditText loginUsernameEdt;
	private EditText loginPasswordEdt;

	private EditText regisEmailAddressEdt;
	private EditText regisPasswordEdt;
	private EditText regisConfirmPasswordEdt;

	private EditText forgetPasswordEdt;

	/**
	 * The login endpoint is shared by connectLogin, connectLoginForFacebook, connectFromRegis and
	 * connectFromRegisFacebook, which differ only in the credentials and logintype they send and
	 * in what they store afterwards.
	 */
	private String urlLogin = "http://server.example/app/checkLogin.php";
	private String urlRegis = "http://server.example/app/saveRegister.php";
	private String urlForgetPassword = "http://server.example/app/forgotPassword.php";
	private String urlSaveNotification = "http://server.example/app/saveNotification.php";

	private SimpleFacebook mSimpleFacebook;
	private String facebookId, facebookProfile;
	/**
	 * Set true when a username login passes validation or a Facebook login starts; while true, the
	 * sign-in and Facebook buttons ignore taps. It is set back to false on the failure paths of
	 * connectLogin and on a non-200 code in connectLogin and connectFromRegis.
	 */
	private boolean isSelectLogin = false;

	/**
	 * Passed to gcm.register in registerInBackground as the sender for this app's push
	 * registration.
	 */
	String SENDER_ID = "YOUR_GCM_SENDER_ID";

	static final String TAG = "AcneZoneFinder";

	GoogleCloudMessaging gcm;
	AtomicInteger msgId = new AtomicInteger();
	SharedPreferences prefs;
	/**
	 * Assigned the application context by connectGCM and connectGCMNewUser; registerInBackground
	 * and storeRegistrationId read it later, so one of those two methods must run first.
	 */
	Context context;

	/**
	 * Shared-preference key under which storeRegistrationId saves the push id and
	 * getRegistrationId reads it back.
	 */
	public static final String PROPERTY_REG_ID = "registration_id";
	/**
	 * Used only as a shared-preference key; the value stored under it is the package versionCode,
	 * not this string.
	 */
	private static final String PROPERTY_APP_VERSION = "1";
	/**
	 * Request code handed to the Play Services error dialog in checkPlayServices.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	/**
	 * Written by connectGCM from the stored value and by the background registration, then read by
	 * onPostExecute and sendRegistrationIdToBackend, so it carries the id between those steps.
	 */
	public static String regid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		// Applies the font asset to this activity's views.
		TypefaceHelper.getInstance().setTypeface(LoginActivity.this,
				"fonts/DB Helvethaica X Li.ttf");

		Utils.sendEventToGoogleAnalytic(getApplicationContext(), "zenneren",
				"page", "first_page", null);

		// Gets the SimpleFacebook instance bound to this activity; onResume gets it again for the
		// resumed activity.
		mSimpleFacebook = SimpleFacebook.getInstance(this);

		bgSplashScreen = (ImageView) findViewById(R.id.bg_splash_screen);

		loginUsernameEdt = (EditText) findViewById(R.id.edittext_username);
		loginPasswordEdt = (EditText) findViewById(R.id.edittext_password);

		regisEmailAddressEdt = (EditText) findViewById(R.id.edittext_regis_username);
		regisPasswordEdt = (EditText) findViewById(R.id.edittext_regis_password);
		regisConfirmPasswordEdt = (EditText) findViewById(R.id.edittext_regis_confirm_password);

		forgetPasswordEdt = (EditText) findViewById(R.id.edittext_email_forget);

		// The Handler is created on the main thread, so the delayed runnable can change views
		// directly after the 2000 ms splash.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// key_isLogin is written true by every successful sign-in handler below, so a
				// session saved on an earlier launch skips the login panel entirely.
				if (Utils.getSharedPreferenceBoolean(
						getApplicationContext(), "key_isLogin")) {
					Toast.makeText(getApplicationContext(), "Login Success",
							Toast.LENGTH_SHORT).show();
					// The welcome state starts the main activity and finishes this one, so the
					// user never sees a welcome panel here.
					switchState(STATE_LOGIN_WELCOME);
				} else {
					switchState(STATE_LOGIN_LOGIN);

					// Orientation is set again here as well as in onCreate; if neither resource
					// flag is true, the orientation is left unchanged.
					if (getResources().getBoolean(R.bool.is_mobile)) {
						LoginActivity.this
								.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					} else if (getResources().getBoolean(R.bool.is_tablet)) {
						LoginActivity.this
								.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
				}
			}
		}, 2000);

		// is_mobile is tested first, so if both flags were true the portrait layout and phone
		// splash image would win.
		if (getResources().getBoolean(R.bool.is_mobile)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			Glide.with(this).load(R.mipmap.bg_splash_screen)
					.into(bgSplashScreen);
		} else if (getResources().getBoolean(R.bool.is_tablet)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			Glide.with(this).load(R.mipmap.bg_splash_screen_tablet)
					.into(bgSplashScreen);
		}

		findViewById(R.id.btn_connect_facebook).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Only this button checks connectivity itself; the other actions check it
						// inside their request methods.
						if (Utils.isNetworkConnected(LoginActivity.this)) {
							// Guards against a second Facebook login or a parallel username login
							// while one is in progress.
							if (isSelectLogin == false) {
								Utils.sendEventToGoogleAnalytic(
										getApplicationContext(), "zenneren",
										"click", "facebook_connect_click",
										null);
								setLoginFacebook();
							}
						} else {
							MyAlertDialog.show(LoginActivity.this,
									"No internet Connection.");
						}
					}
				});
		findViewById(R.id.btn_sign_in).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Skips the request while another login is running; the connectivity check happens
				// inside requestLogin.
				if (isSelectLogin == false) {
					Utils.hidenKeyboard(getApplicationContext(),
							loginPasswordEdt);
					requestLogin();
				}
			}
		});
		findViewById(R.id.btn_forget).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.sendEventToGoogleAnalytic(getApplicationContext(),
						"zenneren", "click", "forget_password_click", null);
				// Only switches panels; nothing is sent until the confirm button is pressed.
				switchState(STATE_LOGIN_FORGET);
			}
		});
		findViewById(R.id.btn_confirm_forget).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						requestForgetPassword();
					}
				});
		findViewById(R.id.btn_cancel_forget).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Reuses onBackPressed, whose FORGET case restores the login panel.
						onBackPressed();
					}
				});

		findViewById(R.id.btn_sign_up).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Utils.sendEventToGoogleAnalytic(getApplicationContext(),
								"zenneren", "click", "register_btn_click", null);
						Utils.sendEventToGoogleAnalytic(getApplicationContext(),
								"zenneren", "page",
								"register_page_1", null);
						// switchState's REGIS case hides only the login container, so this must be
						// reached from the login panel.
						switchState(STATE_LOGIN_REGIS);
					}
				});

		findViewById(R.id.btn_confirm_sign_up).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Utils.hidenKeyboard(getApplicationContext(),
								regisConfirmPasswordEdt);
						requestRegister();
					}
				});
		findViewById(R.id.btn_cancel_sign_up).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Reuses onBackPressed, whose REGIS case hides the registration form and
						// shows the login panel again.
						onBackPressed();
					}
				});

		findViewById(R.id.btn_enter).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				switchToBaseActivity();
			}
		});
		findViewById(R.id.btn_to_profile).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Utils.sendEventToGoogleAnalytic(LoginActivity.this, "zenneren", "click", "get_sample_click", null);
						// Opens the same main activity as btn_enter, but with the toProfile extra
						// set.
						switchToProfile();
					}
				});
	}

	/**
	 * Checks connectivity, then username, then password, and shows the first problem found.
	 * EditText.length counts untrimmed characters, so a field of only spaces passes here and is
	 * sent as an empty string after trim in connectLogin.
	 */
	private void requestLogin() {
		if (!Utils.isNetworkConnected(this)) {
			MyAlertDialog.show(this, "No internet Connection.");
		} else {
			if (loginUsernameEdt.length() == 0) {
				MyAlertDialog.show(this, "Please enter your username.");
			} else if (loginPasswordEdt.length() == 0) {
				MyAlertDialog.show(this, "Please enter your password.");
			} else {
				// Set before the request starts so repeated taps are ignored until a failure
				// handler clears it.
				isSelectLogin = true;
				connectLogin();
			}
		}
	}

	/**
	 * Validates in order: network, email, password, confirm password, then match. The comparison
	 * is on trimmed text, so "abc " and "abc" match and "abc" is what is sent. Unlike login, it
	 * does not set isSelectLogin.
	 */
	private void requestRegister() {
		if (!Utils.isNetworkConnected(this)) {
			MyAlertDialog.show(this, "No internet Connection.");
		} else {
			if (regisEmailAddressEdt.length() == 0) {
				MyAlertDialog.show(this, "Please enter your username.");
			} else if (regisPasswordEdt.length() == 0) {
				MyAlertDialog.show(this, "Please enter your password.");
			} else if (regisConfirmPasswordEdt.length() == 0) {
				MyAlertDialog.show(this, "Please enter your confirm password.");
			} else {
				if (regisPasswordEdt.getText().toString().trim()
						.equals(
								regisConfirmPasswordEdt.getText().toString()
										.trim())) {
					connectRegister();
				} else {
					MyAlertDialog.show(this, "Password not matching");
				}
			}
		}
	}

	/**
	 * Sends the request without checking that the email field is filled; an empty field is posted
	 * as an empty username.
	 */
	private void requestForgetPassword() {
		Utils.hidenKeyboard(this, forgetPasswordEdt);
		if (!Utils.isNetworkConnected(this)) {
			MyAlertDialog.show(this, "No internet Connection.");
		} else {
			connectForgetPassword();
		}
	}

	/**
	 * Facebook sign-in runs as a chain of callbacks: login, then onLogin requests the profile,
	 * then onComplete keeps the id and picture and calls connectRegisterForFacebook. Registration
	 * answers 200 for a new account or 202 for an existing one, and connectRegisterForFacebook
	 * picks the next call from that.
	 */
	private void setLoginFacebook() {
		isSelectLogin = true;
		PictureAttributes pictureAttributes = Attributes
				.createPictureAttributes();
		// Asks Facebook for a 200 by 200 square profile picture; its URL is later stored as
		// key_profilePic.
		pictureAttributes.setHeight(200);
		pictureAttributes.setWidth(200);
		pictureAttributes.setType(PictureType.SQUARE);

		final Properties properties = new Properties.Builder().add(Properties.ID)
				.add(Properties.EMAIL)
				.add(Properties.PICTURE, pictureAttributes).build();

		final OnProfileListener onProfileListener = new OnProfileListener() {

			@Override
			public void onComplete(Profile profile) {
				Log.e("Facebook", "My profile id = " + profile.getId());
				Log.e("Facebook", "My profile Email = " + profile.getEmail());
				Log.e("Facebook",
						"My profile profile = " + profile.getPicture());

				// The Facebook id is later sent as username, email and password alike, and the
				// picture is stored as the profile image instead of a server value.
				facebookId = profile.getId();
				facebookProfile = profile.getPicture();

				connectRegisterForFacebook();
			}
		};

		OnLoginListener onLoginListener = new OnLoginListener() {

			@Override
			public void onThinking() {
			}

			@Override
			public void onNotAcceptingPermissions(Type type) {
			}

			@Override
			public void onLogin() {
				// The profile is requested only after login succeeds, so the session exists when
				// getProfile runs.
				mSimpleFacebook.getProfile(properties, onProfileListener);
			}

			@Override
			public void onFail(String reason) {
			}

			@Override
			public void onException(Throwable throwable) {
			}
		};

		// Login and the profile request happen only when SimpleFacebook reports no active session.
		if (!mSimpleFacebook.isLogin()) {
			mSimpleFacebook.login(onLoginListener);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Gets the instance again so it is bound to the activity that is resuming.
		mSimpleFacebook = SimpleFacebook.getInstance(this);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Forwards the result so SimpleFacebook can finish the login started by
		// mSimpleFacebook.login, which then calls onLogin.
		mSimpleFacebook.onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// When Android delivers a configuration change here, the stored preferences are cleared
		// through Utils, including the key_isLogin flag that onCreate checks.
		Utils.clearSharePreference(getApplicationContext());
	}

	/**
	 * Records the new state and toggles panel visibility. FORGET and REGIS hide only the login
	 * container and show their own, so they assume the login panel is current. WELCOME hides
	 * everything and then leaves for the main activity.
	 */
	private void switchState(int state) {
		switch (state) {
		case STATE_LOGIN_LOGIN:
			currentState = STATE_LOGIN_LOGIN;

			findViewById(R.id.container_regis).setVisibility(View.GONE);
			findViewById(R.id.container_forget_password).setVisibility(
					View.GONE);
			// The logo is hidden once the splash delay ends and the login panel appears.
			findViewById(R.id.img_logo).setVisibility(View.GONE);
			findViewById(R.id.container_login).setVisibility(View.VISIBLE);
			break;
		case STATE_LOGIN_FORGET:
			currentState = STATE_LOGIN_FORGET;

			findViewById(R.id.container_login).setVisibility(View.GONE);
			findViewById(R.id.container_forget_password).setVisibility(
					View.VISIBLE);
			break;
		case STATE_LOGIN_REGIS:
			currentState = STATE_LOGIN_REGIS;

			findViewById(R.id.container_login).setVisibility(View.GONE);
			findViewById(R.id.container_regis).setVisibility(View.VISIBLE);
			break;
		case STATE_LOGIN_WELCOME:
			currentState = STATE_LOGIN_WELCOME;

			findViewById(R.id.img_logo).setVisibility(View.GONE);
			findViewById(R.id.container_login).setVisibility(View.GONE);
			findViewById(R.id.container_regis).setVisibility(View.GONE);
			findViewById(R.id.container_forget_password)
					.setVisibility(View.GONE);
			// Starts the main activity and finishes this one before showDataWelcomePage runs.
			switchToBaseActivity();
			showDataWelcomePage();
			break;
		}
	}

	/**
	 * LOGIN and WELCOME use the default back behaviour, which finishes the activity. FORGET and
	 * REGIS return to the login panel instead. State 0, during the splash, matches no case, so
	 * back does nothing then.
	 */
	@Override
	public void onBackPressed() {
		switch (currentState) {
		case STATE_LOGIN_LOGIN:
			super.onBackPressed();
			break;
		case STATE_LOGIN_FORGET:
			currentState = STATE_LOGIN_LOGIN;

			findViewById(R.id.container_forget_password).setVisibility(
					View.GONE);
			findViewById(R.id.container_login).setVisibility(View.VISIBLE);
			break;
		case STATE_LOGIN_REGIS:
			currentState = STATE_LOGIN_LOGIN;

			findViewById(R.id.container_regis).setVisibility(View.GONE);
			findViewById(R.id.container_login).setVisibility(View.VISIBLE);
			break;
		case STATE_LOGIN_WELCOME:
			super.onBackPressed();
			break;
		}
	}

	private void showDataWelcomePage() {

	}

	private void connectLogin() {
		RequestParams params = new RequestParams();
		params.add("username", loginUsernameEdt.getText().toString().trim());
		params.add("password", loginPasswordEdt.getText().toString().trim());
		params.add(
				"checksum",
				Utils.md5(loginUsernameEdt.getText().toString().trim()
						+ "YOUR_CHECKSUM_SALT"));
		params.add("logintype", "username");

		AsyncHttpClient client = new AsyncHttpClient();
		// Passing this activity as the context ties the request to it in the library.
		client.post(this, urlLogin, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				isSelectLogin = false;
				MyAlertDialog.show(LoginActivity.this, "Cannot connect to server.");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// Sends the JSON-body failure into the string overload, so both kinds of failure
				// clear isSelectLogin and show the alert.
				onFailure(statusCode, headers, (String) null, throwable);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// "code" is a field in the JSON body, separate from the HTTP status; a 2xx
					// reply whose code is not 200 is handled as a rejected login.
					if (response.getInt("code") == 200) {
						// Clears the stored preferences before writing, so no keys from an earlier
						// session are mixed with this user's.
						Utils.clearSharePreference(getApplicationContext());
						Utils.updateSharedPreference(getApplicationContext(),
								"key_userid", response.getString("user_id"));
						Utils.updateSharedPreference(getApplicationContext(),
								"key_username", response.getString("email"));
						Utils.updateSharedPreference(getApplicationContext(),
								"key_userDataJSON", response.toString());
						Utils.updateSharedPreference(getApplicationContext(),
								"key_logintype", "username");
						Utils.updateSharedPreference(getApplicationContext(),
								"key_isLogin", true);
						// key_email comes from the typed username, while key_username comes from
						// the server's email field.
						Utils.updateSharedPreference(getApplicationContext(),
								"key_email", loginUsernameEdt.getText()
										.toString().trim());
						Utils.updateSharedPreference(getApplicationContext(),
								"key_profilePic",
								response.getString("picture_profile"));
						Utils.updateSharedPreference(getApplicationContext(),
								"key_name", response.getString("firstname"));

						// GCM registration comes last; it reads key_username, key_userid and
						// key_logintype written just above.
						connectGCM();
					} else if (response.getInt("code") != 200) {
						isSelectLogin = false;
						MyAlertDialog.show(LoginActivity.this,
								response.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Reached only from connectRegisterForFacebook when the server answers 202. The Facebook id
	 * serves as both username and password, and the checksum is md5 of the id plus the suffix.
	 */
	private void connectLoginForFacebook() {
		RequestParams params = new RequestParams();
		params.add("username", facebookId);
		params.add("password", facebookId);
		params.add("checksum", Utils.md5(facebookId + "YOUR_CHECKSUM_SALT"));
		params.add("logintype", "facebook");

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(this, urlLogin, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.getInt("code") == 200) {
						Utils.clearSharePreference(getApplicationContext());
						Utils.updateSharedPreference(getApplicationContext(),
								"key_userid", response.getString("user_id"));
						Utils.updateSharedPreference(getApplicationContext(),
								"key_userDataJSON", response.toString());
						Utils.updateSharedPreference(getApplicationContext(),
								"key_logintype", "facebook");
						Utils.updateSharedPreference(getApplicationContext(),
								"key_isLogin", true);
						Utils.updateSharedPreference(getApplicationContext(),
								"key_username", facebookId);
						Utils.updateSharedPreference(getApplicationContext(),
								"key_email", response.getString("email"));
						// The picture comes from the Facebook profile fetched in setLoginFacebook
						// rather than from the server response.
						Utils.updateSharedPreference(getApplicationContext(),
								"key_profilePic", facebookProfile);
						Utils.updateSharedPreference(getApplicationContext(),
								"key_name", response.getString("firstname"));

						// Takes the existing-user path: a stored, still-valid push id is reused
						// and the main screen opens.
						connectGCM();
					} else if (response.getInt("code") != 200) {
						MyAlertDialog.show(LoginActivity.this,
								response.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * The email field is sent as both username and email, and gender and birthdate as the literal
	 * text "null". On code 200 it signs in at once with the same credentials through
	 * connectFromRegis.
	 */
	private void connectRegister() {
		RequestParams params = new RequestParams();
		params.add("username", regisEmailAddressEdt.getText().toString().trim());
		params.add("email", regisEmailAddressEdt.getText().toString().trim());
		params.add("password", regisPasswordEdt.getText().toString().trim());
		params.add(
				"checksum",
				Utils.md5(regisEmailAddressEdt.getText().toString().trim()
						+ "YOUR_CHECKSUM_SALT"));
		params.add("logintype", "username");
		params.add("gender", "null");
		params.add("birthdate", "null");

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(this, urlRegis, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.getInt("code") == 200) {
						Utils.clearSharePreference(getApplicationContext());
						Toast.makeText(getApplicationContext(),
								"Register Success", Toast.LENGTH_SHORT).show();
						// Reads the form fields again, so they must not be cleared between the
						// request and this reply.
						connectFromRegis(regisEmailAddressEdt.getText()
								.toString().trim(), regisPasswordEdt.getText()
								.toString().trim());
					} else if (response.getInt("code") != 200) {
						MyAlertDialog.show(LoginActivity.this,
								response.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Tries to create an account for the Facebook id first. Code 200 means a new account, which
	 * signs in through connectFromRegisFacebook and the new-user path. Code 202 means the account
	 * exists, so connectLoginForFacebook signs in as a returning user. Any other code shows the
	 * server message.
	 */
	private void connectRegisterForFacebook() {
		RequestParams params = new RequestParams();
		params.add("username", facebookId);
		params.add("email", facebookId);
		params.add("password", facebookId);
		params.add("checksum", Utils.md5(facebookId + "YOUR_CHECKSUM_SALT"));
		params.add("logintype", "facebook");
		params.add("gender", "null");
		params.add("birthdate", "null");

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(this, urlRegis, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.getInt("code") == 200) {
						Utils.clearSharePreference(getApplicationContext());
						Toast.makeText(getApplicationContext(),
								"Register Success", Toast.LENGTH_SHORT).show();
						connectFromRegisFacebook(facebookId);
					} else if (response.getInt("code") == 202) {
						connectLoginForFacebook();
					} else {
						MyAlertDialog.show(LoginActivity.this,
								response.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Shows a blocking progress dialog in onStart and hides it on both success and failure.
	 * Whatever code the server returns, its message is shown, so the server text tells the user
	 * the result.
	 */
	private void connectForgetPassword() {
		RequestParams params = new RequestParams();
		params.add("username", forgetPasswordEdt.getText().toString().trim());
		params.add("checksum", Utils.md5(forgetPasswordEdt.getText().toString()
				.trim()
				+ "YOUR_CHECKSUM_SALT"));
		params.add("logintype", "username");

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(this, urlForgetPassword, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						Utils.showProgressDialogBar(LoginActivity.this,
								"Please Wait", "Connect Server", false);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						Utils.hideProgressDialogBar();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						// Routes JSON-body failures into the string overload so the progress
						// dialog is hidden in that case too.
						onFailure(statusCode, headers, (String) null, throwable);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						Utils.hideProgressDialogBar();
						try {
							if (response.getInt("code") == 200) {
								MyAlertDialog.show(LoginActivity.this,
										response.getString("message"));
							} else if (response.getInt("code") != 200) {
								MyAlertDialog.show(LoginActivity.this,
										response.getString("message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Signs in right after username registration with the values connectRegister passed in. On
	 * code 200 it stores the session and continues with connectGCMNewUser, which leads to
	 * RegisterInfo rather than the main screen.
	 */
	private void connectFromRegis(final String username, final String password) {
		RequestParams params = new RequestParams();
		params.add("username", username);
		params.add("password", password);
		params.add("checksum", Utils.md5(username + "YOUR_CHECKSUM_SALT"));
		params.add("logintype", "username");

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(this, urlLogin, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.getInt("code") == 200) {
						Utils.clearSharePreference(getApplicationContext());
						Utils.updateSharedPreference(getApplicationContext(),
								"key_userid", response.getString("user_id"));
						Utils.updateSharedPreference(getApplicationContext(),
								"key_userDataJSON", response.toString());
						Utils.updateSharedPreference(getApplicationContext(),
								"key_logintype", "username");
						Utils.updateSharedPreference(getApplicationContext(),
								"key_isLogin", true);
						Utils.updateSharedPreference(getApplicationContext(),
								"key_email", regisEmailAddressEdt.getText()
										.toString().trim());
						// Both key_email and key_username are the typed address, because
						// registration sent that address as the username.
						Utils.updateSharedPreference(getApplicationContext(),
								"key_username", regisEmailAddressEdt.getText()
										.toString().trim());

						connectGCMNewUser();
					} else if (response.getInt("code") != 200) {
						isSelectLogin = false;
						MyAlertDialog.show(LoginActivity.this,
								response.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Signs in right after Facebook registration, with fbID as username and password. On success
	 * it stores the Facebook picture and goes through the new-user GCM path.
	 */
	private void connectFromRegisFacebook(final String fbID) {
		RequestParams params = new RequestParams();
		params.add("username", fbID);
		params.add("password", fbID);
		params.add("checksum", Utils.md5(fbID + "YOUR_CHECKSUM_SALT"));
		params.add("logintype", "facebook");

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(this, urlLogin, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.getInt("code") == 200) {
						Utils.clearSharePreference(getApplicationContext());
						Utils.updateSharedPreference(getApplicationContext(),
								"key_userid", response.getString("user_id"));
						Utils.updateSharedPreference(getApplicationContext(),
								"key_userDataJSON", response.toString());
						Utils.updateSharedPreference(getApplicationContext(),
								"key_logintype", "facebook");
						Utils.updateSharedPreference(getApplicationContext(),
								"key_isLogin", true);
						Utils.updateSharedPreference(getApplicationContext(),
								"key_username", fbID);
						Utils.updateSharedPreference(getApplicationContext(),
								"key_email", "");
						Utils.updateSharedPreference(getApplicationContext(),
								"key_profilePic", facebookProfile);

						connectGCMNewUser();
					} else if (response.getInt("code") != 200) {
						MyAlertDialog.show(LoginActivity.this,
								response.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * The new-user path always requests a fresh push id with factor 1 and does not look for a
	 * stored one. Without Play Services it opens RegisterInfo directly and finishes.
	 */
	private void connectGCMNewUser() {
		context = getApplicationContext();

		if (checkPlayServices()) {
			gcm = GoogleCloudMessaging.getInstance(LoginActivity.this);
			registerInBackground(1);

		} else {
			Log.i(TAG, "No valid Google Play Services APK found.");
			// checkPlayServices may already have shown an error dialog or finished the activity
			// before this runs.
			Intent i = new Intent(LoginActivity.this, RegisterInfo.class);
			startActivity(i);
			finish();
		}
	}

	/**
	 * The returning-user path reuses a stored id when getRegistrationId returns a non-empty value,
	 * which needs an id saved under the current versionCode. Otherwise it registers with factor 0.
	 * Every outcome ends in the welcome state.
	 */
	private void connectGCM() {
		context = getApplicationContext();

		// Check device for Play Services APK. If check succeeds, proceed with
		// GCM registration.
		if (checkPlayServices()) {
			gcm = GoogleCloudMessaging.getInstance(LoginActivity.this);
			regid = getRegistrationId(context);
			if (regid.isEmpty()) {
				registerInBackground(0);
			} else {
				switchState(STATE_LOGIN_WELCOME);
			}

		} else {
			Log.i(TAG, "No valid Google Play Services APK found.");
			switchState(STATE_LOGIN_WELCOME);
		}
	}

	/**
	 * Picks the phone or tablet main activity from resource flags. If neither flag is true,
	 * nothing starts and this activity stays open.
	 */
	private void switchToBaseActivity() {
		if (getResources().getBoolean(R.bool.is_mobile)) {
			Intent i = new Intent(this, MobileActivity.class);
			startActivity(i);
			finish();
		} else if (getResources().getBoolean(R.bool.is_tablet)) {
			Intent i = new Intent(this, TabletActivity.class);
			startActivity(i);
			finish();
		}
	}

	/**
	 * Same choice as switchToBaseActivity, adding the boolean extra toProfile so the main activity
	 * can open on the profile.
	 */
	private void switchToProfile() {
		if (getResources().getBoolean(R.bool.is_mobile)) {
			Intent i = new Intent(this, MobileActivity.class);
			i.putExtra("toProfile", true);
			startActivity(i);
			finish();
		} else if (getResources().getBoolean(R.bool.is_tablet)) {
			Intent i = new Intent(this, TabletActivity.class);
			i.putExtra("toProfile", true);
			startActivity(i);
			finish();
		}
	}

	/**
	 * Check the device to make sure it has the Google Play Services APK. If
	 * it doesn't, display a dialog that allows users to download the APK from
	 * the Google Play Store or enable it in the device's system settings.
	 */
	private boolean checkPlayServices() {
		// Returns false both when the user is shown a recovery dialog and when the device is
		// unsupported, in which case the activity is also finished. Callers take their
		// no-Play-Services branch in both cases.
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(LoginActivity.this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode,
						LoginActivity.this, PLAY_SERVICES_RESOLUTION_REQUEST)
						.show();
			} else {
				Log.i(TAG, "This device is not supported.");
				finish();
			}
			return false;
		}
		return true;
	}

	/**
	 * Gets the current registration ID for application on GCM service, if there
	 * is one.
	 * <p>
	 * If result is empty, the registration has failed.
	 * 
	 * @return registration ID, or empty string if there is no existing
	 *         registration ID.
	 */
	private String getRegistrationId(Context context) {
		// Reads through the application context; the context parameter is used only to look up the
		// current versionCode.
		final String registrationId = Utils.getSharedPreferenceString(
				getApplicationContext(), PROPERTY_REG_ID);
		
		if (registrationId.isEmpty()) {
			Log.i(TAG, "Registration not found.");
			return "";
		}
		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int registeredVersion = Utils.getSharedPreferenceInt(
				getApplicationContext(), PROPERTY_APP_VERSION);
		int currentVersion = getAppVersion(context);
		// Example: an id saved under versionCode 3 is discarded once the installed app reports 4,
		// so connectGCM registers again.
		if (registeredVersion != currentVersion) {
			Log.i(TAG, "App version changed.");
			return "";
		}
		return registrationId;
	}

	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private static int getAppVersion(Context context) {
		try {
			// Looks up this package's own info; versionCode is the integer stored alongside the
			// push id.
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * Registers the application with GCM servers asynchronously.
	 * <p>
	 * Stores the registration ID and the app versionCode in the application's
	 * shared preferences.
	 */
	private void registerInBackground(final int factor) {
		// factor selects where the flow ends: 0 for a returning sign-in, which goes to the welcome
		// state, and 1 for a new account, which goes to RegisterInfo. The blocking register call
		// runs in doInBackground off the main thread, and onPostExecute continues on the main
		// thread.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					// gcm is normally set by the connect methods; this fallback uses the stored
					// application context.
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(context);
					}
					regid = gcm.register(SENDER_ID);
					// onPostExecute ignores msg and decides from regid alone; after an IOException
					// regid keeps whatever value it held before.
					msg = "Registration ID :" + regid;

				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
				if (!TextUtils.isEmpty(regid)) {
					// The id is saved locally with the app version before the backend call, so a
					// later connectGCM can reuse it.
					storeRegistrationId(context, regid);
					
					sendRegistrationIdToBackend(factor);
				} else if (factor == 0) {
					// Signed in without a registration id, as without Play Services.
					switchState(STATE_LOGIN_WELCOME);
				} else {
					Intent i = new Intent(LoginActivity.this, RegisterInfo.class);
					startActivity(i);
					finish();
				}
			}
		}.execute(null, null, null);
	}

	/**
	 * Builds the request from the session keys that the sign-in handlers saved just before. regid
	 * is sent as both notification_key and udid. The checksum uses the stored key_username plus
	 * the suffix, matching the login requests.
	 */
	private void sendRegistrationIdToBackend(final int factor) {
		RequestParams params = new RequestParams();

		params.put("username", Utils.getSharedPreferenceString(
				getApplicationContext(), "key_username"));
		params.put("checksum", Utils.md5(Utils.getSharedPreferenceString(
				getApplicationContext(), "key_username") + "YOUR_CHECKSUM_SALT"));
		params.put("user_id", Utils.getSharedPreferenceString(
				getApplicationContext(), "key_userid"));
		params.put("logintype", Utils.getSharedPreferenceString(
				getApplicationContext(), "key_logintype"));
		params.put("notification_key", regid);
		params.put("udid", regid);
		params.put("os", "android");

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(this, urlSaveNotification, params,
				new JsonHttpResponseHandler() {
					public void onStart() {
						super.onStart();
					};

					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						// Same factor meaning as in registerInBackground: 0 opens the main screen
						// through the welcome state, 1 opens RegisterInfo.
						if(factor == 0){
							switchState(STATE_LOGIN_WELCOME);
						}else{
							Intent i = new Intent(LoginActivity.this, RegisterInfo.class);
							startActivity(i);
							finish();
						}
					};

					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
						// The user is signed in either way, so goes on as after a save; the key is
						// sent again at the next sign-in.
						onSuccess(statusCode, headers, (JSONObject) null);
					};

					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						// JSON-body failures go through the string overload and so also continue
						// the flow.
						onFailure(statusCode, headers, (String) null, throwable);
					};
				});

	}

	/**
	 * Stores the registration ID and the app versionCode in the application's
	 * {@code SharedPreferences}.
	 * 
	 * @param context
	 *            application's context.
	 * @param regId
	 *            registration ID
	 */
	private void storeRegistrationId(Context context, String regId) {
		// Pairs the id with the versionCode at save time so getRegistrationId can reject it after
		// an app update.
		final int appVersion = getAppVersion(context);
		Log.i(TAG, "Saving regId on app version " + appVersion);
		Utils.updateSharedPreference(getApplicationContext(), PROPERTY_REG_ID,
				regId);
		Utils.updateSharedPreference(getApplicationContext(),
				PROPERTY_APP_VERSION, appVersion);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Pairs with activityStart in onStart so the analytics tracker records when this activity
		// is visible.
		EasyTracker.getInstance(this).activityStop(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}
}
