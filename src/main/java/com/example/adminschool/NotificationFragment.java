/*
 * Loads the notice list from the server into a ListView and prepares a system notification.
 * onCreateView inflates the layout, shows a cancellable progress dialog and queues a POST to
 * noticelist.php with a notice_to field. The response callback builds one ModelNotice per entry,
 * hands the list to AdapterNotice and dismisses the dialog only on success; on failure the dialog
 * stays up showing an error message. Before the response arrives, the method builds a Notification
 * and, on Android 8.0 and later, registers a high-importance channel for it.
 */
package com.example.adminschool;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.adminschool.notice.AdapterNotice;
import com.example.adminschool.notice.ModelNotice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Notice
 */
public class NotificationFragment extends Fragment {
    /**
     * Assigned during inflation and given its adapter only by the success callback.
     */
    private ListView lv;
    private static final int NOTIFICATION_ID=100;
    /**
     * Used both as the channel id and as the notification's channel, so both must match for the
     * notification to belong to a registered channel on Android 8.0 and later.
     */
    private static final String CHANNEL_ID="My Chanel";
    /**
     * Dismissed only on a successful response; on errors it stays open showing the failure text.
     */
    public ProgressDialog pDialog;
    public StringRequest stringRequest;
    /**
     * Static and overwritten for each entry, so after parsing it holds the last notice's URL. Each
     * ModelNotice gets the value current at its construction.
     */
    private static String fullUrl;
    public NotificationFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_notification, container, false);
        lv=view.findViewById(R.id.lv);
        String listApi=Server.server+"api/notice/noticelist.php";
        pDialog = new ProgressDialog(getContext());
        pDialog.setMessage("Seaching Notifications .....");
        pDialog.setIndeterminate(false);
        // Cancellable so the user can close it, since failure paths never dismiss it.
        pDialog.setCancelable(true);
        pDialog.show();
        // A new list on each onCreateView, so recreating the view fetches the notices again from
        // scratch.
        ArrayList<ModelNotice> modelNoticeArrayList=new ArrayList<>();
        stringRequest=new StringRequest(StringRequest.Method.POST,listApi, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try
                {
                    JSONObject obj=new JSONObject(response);
                    // A false success leaves the list without an adapter and the dialog showing
                    // "Data not found!".
                    if(obj.getBoolean("success"))
                    {
                        JSONArray noticesArray=obj.getJSONArray("notices");

                        // Entries are added in the order the server returns them.
                        for(int i=0;i<noticesArray.length();i++)
                        {
                            JSONObject jsonObject=noticesArray.getJSONObject(i);
                            // image_path is appended directly to the server base; for example
                            // "uploads/n1.jpg" becomes Server.server followed by "uploads/n1.jpg".
                            fullUrl=Server.server+jsonObject.getString("image_path");
                            ModelNotice modelNotice=new ModelNotice(jsonObject.getString("id"),
                                    jsonObject.getString("notice_date_bs"),
                                    jsonObject.getString("subject"),
                                    jsonObject.getString("description"),
                                    fullUrl);
                            modelNoticeArrayList.add(modelNotice);
                        }
                        // The adapter is created only after the loop, so the list appears all at
                        // once.
                        AdapterNotice adapterNotice=new AdapterNotice(getContext(),R.layout.noticetable,modelNoticeArrayList);
                        lv.setAdapter(adapterNotice);
                        pDialog.dismiss();
                    }
                    else
                    {
                        pDialog.setMessage("Data not found!");
                    }
                }


                catch (JSONException jsonException)
                {

                    jsonException.printStackTrace();
                    // A missing key in any entry aborts the whole list. Entries parsed before it
                    // are not shown, because the adapter is set only after the loop.
                    pDialog.setMessage("Oops something is wrong ith API !");
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server errors only change the dialog text; no list is shown.
                pDialog.setMessage("Server API 1 is not connected!");
            }
        })
        {
            @Nullable
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // Sent as a URL-encoded form body; the notice_to value is the same on every
                // request.
                Map<String,String> params=new HashMap<String, String>();
                params.put("notice_to","2");
                return params;
            }
        };
        // Volley's default timeout, retry count and backoff.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request runs asynchronously; the notification code below runs before any response.
        MySingleton.getInstance(getContext()).addToRequestQueue(stringRequest);








        // The cast requires R.drawable.notification to load as a BitmapDrawable; any other
        // drawable type would throw ClassCastException here.
        Bitmap notificationLargeIcon = ((BitmapDrawable) ResourcesCompat.getDrawable(getResources(),R.drawable.notification,null)).getBitmap();
        NotificationManager notificationManager=(NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels and setChannelId exist only from API 26, so older versions take
        // the else branch.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            Notification notification=new Notification.Builder(getContext())
                .setLargeIcon(notificationLargeIcon)
                .setSmallIcon(R.drawable.notification)
                .setContentText("Notification Title")
                .setSubText("Notification Details goes here.")
                .setChannelId(CHANNEL_ID)
                .build();
            // Runs on every onCreateView; creating a channel with an existing id does not add a
            // second channel.
            NotificationChannel notificationChannel= new NotificationChannel(CHANNEL_ID,"SCHOOL PLUS", NotificationManager.IMPORTANCE_HIGH

            );
            notificationManager.createNotificationChannel(notificationChannel);

        }
        else
        {
            // Before API 26 the notification is built without a channel.
            Notification notification=new Notification.Builder(getContext())
                    .setLargeIcon(notificationLargeIcon)
                    .setSmallIcon(R.drawable.notification)
                    .setContentText("Notification Title")
                    .setSubText("Notification Details goes here.")
                    .build();
        }

        // Returned while the notice request may still be pending; the list fills in when the
        // response arrives.
        return view;
    }
}
