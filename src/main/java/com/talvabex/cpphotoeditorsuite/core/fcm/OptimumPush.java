/*
 * Offers the same device registration as the instance ID service, but as a callable singleton that
 * takes its Context from the caller. getInstance creates the single OptimumPush on first use and
 * returns that object afterwards. sendRegistrationToServer wraps the given token and the device
 * details gathered by DeviceUtils in a UserDeviceRegistration. It then serializes the payload with
 * Gson and queues an uncached Volley POST through MyVolley, returning before the server answers.
 */
package com.talvabex.cpphotoeditorsuite.core.fcm;

import android.content.Context;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.optimumbrew.library.core.volley.GsonRequest;
import com.optimumbrew.library.core.volley.MyVolley;
import com.optimumbrew.library.core.volley.ResponseStatus;
import com.talvabex.cpphotoeditorsuite.core.constants.Constants;
import com.talvabex.cpphotoeditorsuite.core.utils.DeviceUtils;

public class OptimumPush {

  private static final String TAG = "OptimumPush";
  private static OptimumPush optimumPush;
  public final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
  private Context mContext;

  /**
   * sendRegistrationToServer works only from its arguments, not instance fields, so all callers
   * can share this one object.
   */
  public static OptimumPush getInstance() {
    if (optimumPush == null) {
      optimumPush = new OptimumPush();
    }
    return optimumPush;
  }

  public void sendRegistrationToServer(Context context, String token) {
    UserDeviceRegistration userDeviceRegistration = new UserDeviceRegistration();
    // The caller's context is used both to gather device details here and to reach the Volley
    // queue below.
    DeviceUtils deviceInfo = new DeviceUtils(context);
    deviceInfo.getAllInfo();
    userDeviceRegistration.setDeviceRegId(token);
    deviceInfo.setDeviceInfoInRequest(userDeviceRegistration);
    Gson gson = new Gson();
    String requestJSON = gson.toJson(userDeviceRegistration, UserDeviceRegistration.class);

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
    // As in the instance ID service, caching is off so each call reaches the server.
    registrationResponseGsonRequest.setShouldCache(false);
    MyVolley.getInstance(context)
        .addToRequestQueue(registrationResponseGsonRequest);
  }

}
