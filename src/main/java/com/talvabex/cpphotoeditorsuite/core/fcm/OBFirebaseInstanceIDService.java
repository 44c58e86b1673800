/*
 * Sends the device's refreshed Firebase instance ID token to the app's register-device endpoint.
 * When Firebase calls onTokenRefresh, the current token is read and handed to
 * sendRegistrationToServer. That method puts the token in a UserDeviceRegistration, has
 * DeviceUtils gather device details with getAllInfo and copy them in, serializes the object with
 * Gson and queues a non-cached Volley POST. The request runs asynchronously, so the method returns
 * before the server replies.
 */
package com.talvabex.cpphotoeditorsuite.core.fcm;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.gson.Gson;
import com.optimumbrew.library.core.volley.GsonRequest;
import com.optimumbrew.library.core.volley.MyVolley;
import com.optimumbrew.library.core.volley.ResponseStatus;
import com.talvabex.cpphotoeditorsuite.core.constants.Constants;
import com.talvabex.cpphotoeditorsuite.core.utils.DeviceUtils;

public class OBFirebaseInstanceIDService extends FirebaseInstanceIdService {

  private static final String TAG = "OBFirebaseIDService";

  @Override
  public void onTokenRefresh() {
    // The token read here is passed on as is, with no null or empty check.
    String refreshedToken = FirebaseInstanceId.getInstance().getToken();
    sendRegistrationToServer(refreshedToken);
  }

  private void sendRegistrationToServer(String token) {
    //sending the token to our server together with the device info

    UserDeviceRegistration fcmRegistrationRequest = new UserDeviceRegistration();
    DeviceUtils deviceInfo = new DeviceUtils(this);
    deviceInfo.getAllInfo();
    fcmRegistrationRequest.setDeviceRegId(token);
    deviceInfo.setDeviceInfoInRequest(fcmRegistrationRequest);
    Gson gson = new Gson();
    String requestJSON = gson.toJson(fcmRegistrationRequest, UserDeviceRegistration.class);

    GsonRequest<ResponseStatus> registrationResponseGsonRequest = new GsonRequest<>(
        Method.POST,
        Constants.API_REGISTER_DEVICE,
        requestJSON, ResponseStatus.class, null,
        new Response.Listener<ResponseStatus>() {
          @Override
          public void onResponse(ResponseStatus gcmRegistrationResponse) {
            String responseMsg = "Response: Device Id: " + gcmRegistrationResponse.getMessage();
          }
        }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        String errorMsg = "Response:" + error.getMessage();
      }
    });
    // With caching off, Volley neither stores nor reuses a response, so every token refresh
    // reaches the server.
    registrationResponseGsonRequest.setShouldCache(false);
    MyVolley.getInstance(this)
        .addToRequestQueue(registrationResponseGsonRequest);
  }



}
