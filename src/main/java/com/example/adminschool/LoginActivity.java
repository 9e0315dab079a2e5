/*
 * Logs a student in, either from a typed admission id and password or from a scanned code that
 * holds both, then stores the returned profile in the "loginDetails" preferences and opens
 * ServicesActivity. onCreate first queues a POST that caches school details and the academic year
 * into those same preferences. It then wires three buttons: a guest skip, a typed login that goes
 * through checkCredentials, and a scan that launches the barcode contract. Both login paths send a
 * GET to the same adminfo.php URL and join the name parts that are not "null" into one display
 * name. On a refused login, unparseable JSON or a network error, both show a PopupDialog.
 */
package com.example.adminschool;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.adminschool.popup_message_dialog.PopupDialog;
import com.example.adminschool.popup_message_dialog.Styles;
import com.example.adminschool.popup_message_dialog.listener.OnDialogButtonClickListener;
import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanOptions;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    /**
     * Endpoint for the current academic year; only getAcadYear posts to it.
     */
    private static String apiFY= Server.server+"api/AcadYear/getCurAcadYear.php";
    /**
     * Endpoint for school details, posted by loadOrgInfo with an org_id form field.
     */
    private static String apiOrg= Server.server+"api/Org/getSchoolInfo.php";
    /**
     * Created anew on each Login tap and null until the first one, so the loadOrgInfo callbacks,
     * which can run before any tap, check it for null.
     */
    private ProgressDialog pDialog;
    /**
     * Filled by getAcadYear's success callback and mirrored into preferences under the same key.
     */
    public String gAcadYear;
    EditText editUsername, editPassword;
    Button btnLogin,btnScanToLogin,btnSkip1;
    /**
     * Raw field text as read, untrimmed, so a username of only spaces counts as entered.
     */
    String tmpUsername,tmpPassword;
    /**
     * Collects the validation message; it is reset to "" on every check so old errors do not carry
     * over.
     */
    private String resp="";
    private RequestQueue requestQueue;
    /**
     * Each login overwrites request, so it refers only to the most recently queued login call.
     */
    private StringRequest request,sr;
    /**
     * Shared by school info from loadOrgInfo and login data; each writer overwrites only its own
     * keys.
     */
    SharedPreferences pref;
    /**
     * Last built login URL; the password travels URL-encoded in its query string.
     */
    private String loginapi;
    private PopupDialog popupDialog;
    private String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Assigned before loadOrgInfo is queued because that request's success callback writes
        // through pref.
        pref = getSharedPreferences("loginDetails", MODE_PRIVATE);
        // The organisation id is fixed at 1 and sent as the org_id form field.
        loadOrgInfo(1);
        btnSkip1 = findViewById(R.id.btnSkip1);
        btnLogin = findViewById(R.id.btnLogin);
        btnScanToLogin= findViewById(R.id.btnScanToLogin);
        btnSkip1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 // The guest path overwrites only admId ("0") and studentName; classId, className
                 // and the other keys keep whatever an earlier login stored.
                 SharedPreferences.Editor editor = pref.edit();
                        editor.putString("admId", "0");
                        editor.putString("studentName", "Guest");
                        editor.commit();
                        Intent i = new Intent(LoginActivity.this, ServicesActivity.class);
                        startActivity(i);
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh dialog per tap. It is shown before validation, so a validation failure
                // in checkCredentials dismisses it again at once.
                pDialog = new ProgressDialog(LoginActivity.this);

                pDialog.setTitle("Checking Login info...");
                pDialog.setMessage("Please ... Wait !!!");
                pDialog.show();


                // checkCredentials dismisses the dialog on every exit: validation failure, server
                // response and network error.
                checkCredentials();
            }
        });

        //-------Scan Code CallBack
        btnScanToLogin.setOnClickListener(view -> scanCode());
    }
    //--------------SCAN CODE TO LOGIN
  ActivityResultLauncher<ScanOptions> barLuncher=registerForActivityResult(new ScanContract(),result->{
      // A null result means the scanner was closed or read nothing, so no request is made and
      // nothing is shown.
      if (result.getContents()!=null){
          String tmpStr=result.getContents();
          // scanned code is "admissionId/password"
          String tmp[]=tmpStr.split("/");
          // The scanned text is split on "/". "1234/abc" gives id "1234" and password "abc". A
          // code without "/" gives one part and an empty password. In "1234/a/b" only "a" is used.
          // Uri.encode escapes reserved characters, so a "&" in the password cannot start a new
          // query parameter.
          loginapi=Server.server+"androidApi/adm/adminfo.php?adm_id="+Uri.encode(tmp[0])+"&pass="+Uri.encode(tmp.length > 1 ? tmp[1] : "");
          // Uses the app-wide queue from MySingleton rather than creating one per request.
          requestQueue = MySingleton.getInstance(this).getRequestQueue();
          request = new StringRequest(Request.Method.GET,loginapi, new Response.Listener<String>() {
              @Override
              public void onResponse(String response) {
                  try {
                      JSONObject obj = new JSONObject(response);

                      // getBoolean throws JSONException if "success" is missing, which falls to
                      // the catch and its generic popup.
                      if (obj.getBoolean("success") )
                      {
                          JSONArray st = obj.getJSONArray("studentinfo");
                          // A successful reply with an empty studentinfo array does nothing: no
                          // navigation and no popup. The scan path has no progress dialog to
                          // dismiss.
                          if (st.length()> 0)
                          {
                              JSONObject stu=st.getJSONObject(0);
                              String tmpStudentName="";

                              // org.json returns the text "null" for JSON null fields, so those
                              // parts are skipped. First "A", middle null, last "C" gives "A C".
                              // Only middle "B" gives "B". All three null gives "".
                              if(!stu.getString("first_name").equals("null"))
                              {
                                  tmpStudentName=stu.getString("first_name");
                              }
                              if(!stu.getString("middle_name").equals("null"))
                              {
                                  if (tmpStudentName .equals(""))
                                  {
                                      tmpStudentName=stu.getString("middle_name");
                                  }
                                  else {
                                      tmpStudentName =tmpStudentName +  " "  + stu.getString("middle_name");
                                  }
                              }
                              if(!stu.getString("last_name").equals("null"))
                              {
                                  if (tmpStudentName .equals(""))
                                  {
                                      tmpStudentName=stu.getString("last_name");
                                  }
                                  else {
                                      tmpStudentName =tmpStudentName +  " " + stu.getString("last_name");
                                  }
                              }
                              // The scan path stores only admId, classId and studentName.
                              // className, rollNo, section and image_url keep any values from an
                              // earlier typed login.
                              SharedPreferences.Editor editor = pref.edit();
                              editor.putString("admId",stu.getString("id") );
                              editor.putString("classId","" + obj.getString("classId"));
                              editor.putString("studentName", tmpStudentName);
                              // commit writes synchronously, so the values are saved before
                              // ServicesActivity is started below.
                              editor.commit();

                              // LoginActivity is not finished, so Back from the next screen
                              // returns here.
                              Intent i = new Intent(LoginActivity.this,ServicesActivity.class);
                              startActivity(i);
                          }
                      }
                      else
                      {
                          // The server's respMsg is shown as is. If respMsg is missing, getString
                          // throws inside this branch and the catch below shows the generic
                          // message instead.
                          PopupDialog.getInstance(LoginActivity.this)
                                  .setStyle(Styles.FAILED)
                                  .setHeading("Warning")
                                  .setDescription(obj.getString("respMsg") )
                                  .setCancelable(false)
                                  .showDialog(new OnDialogButtonClickListener() {
                                      @Override
                                      public void onDismissClicked(Dialog dialog) {
                                          super.onDismissClicked(dialog);
                                      }
                                  });

                      }
                  } catch (JSONException e) {
                      // Reached on a malformed body or any missing key, including the name fields
                      // and id read above.
                      PopupDialog.getInstance(LoginActivity.this)
                              .setStyle(Styles.FAILED)
                              .setHeading("Message")
                              .setDescription("Server Data can not be reached!")
                              .setCancelable(false)
                              .showDialog(new OnDialogButtonClickListener() {
                                  @Override
                                  public void onDismissClicked(Dialog dialog) {
                                      super.onDismissClicked(dialog);
                                  }
                              });

                      e.printStackTrace();
                  }
              }
          }, new Response.ErrorListener() {
              @Override
              public void onErrorResponse(VolleyError error) {
                  // VolleyError.toString includes the error class name, for example a timeout, so
                  // the popup text names the failure type.
                  PopupDialog.getInstance(LoginActivity.this)
                          .setStyle(Styles.FAILED)
                          .setHeading("Message")
                          .setDescription(error.toString() )
                          .setCancelable(false)
                          .showDialog(new OnDialogButtonClickListener() {
                              @Override
                              public void onDismissClicked(Dialog dialog) {
                                  super.onDismissClicked(dialog);
                              }
                          });

              }
          }
          );
          // The starting timeout is Volley's default, with the default retry count and backoff
          // multiplier; each retry multiplies the current timeout by the backoff.
          int socketTimeout = DefaultRetryPolicy.DEFAULT_TIMEOUT_MS;//2.5 seconds
          RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
          request.setRetryPolicy(policy);
          requestQueue.add(request);
      }
  });

  /**
   * barLuncher is registered as a field initializer during construction, which the Activity Result
   * API requires before the activity starts. This method only builds the options and launches the
   * scanner.
   */
  private void scanCode(){
            ScanOptions options=new ScanOptions();
            options.setPrompt("Volume up to flash on");
            options.setBeepEnabled(true);
            options.setOrientationLocked(true);
            // Scanning runs in CaptureAct with orientation locked and a beep on each read; the
            // prompt text is shown on the scanner screen.
            options.setCaptureActivity(CaptureAct.class);
            barLuncher.launch(options);
    }

    //--------------TRADITIONAL CHECK CREDENTIAL
    private void checkCredentials() {
        // The views are looked up again on each call, so the current text is always read at tap
        // time.
        editUsername = findViewById(R.id.editUsername);
        editPassword = findViewById(R.id.editPassword);

        tmpUsername = (editUsername.getText()).toString();
        tmpPassword = (editPassword.getText()).toString();
        resp="";
        // Both fields are checked before returning a message. Both empty gives "Username not
        // Entered. and Password not Entered."; only the password empty gives "Password not
        // Entered".
        if (tmpUsername.length() == 0) {
            resp="Username not Entered.";
        }
        if (tmpPassword.length() == 0) {
            if (resp.equals("")) {
             resp="Password not Entered";
            } else {
                resp += " and Password not Entered.";
            }
      }

        // A non-empty message means validation failed: the dialog closes, a toast shows the
        // message and no request is sent.
        if (resp.length() > 0) {
            pDialog.dismiss();
            Toast.makeText(LoginActivity.this,resp,Toast.LENGTH_LONG).show();
         }
        else
        {
            // Same URL shape as the scan path, built from the typed values after URL encoding.
            loginapi=Server.server+"androidApi/adm/adminfo.php?adm_id="+Uri.encode(tmpUsername)+"&pass="+Uri.encode(tmpPassword);
            requestQueue = MySingleton.getInstance(this).getRequestQueue();
            request = new StringRequest(Request.Method.GET,loginapi, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Dismissed first so the dialog closes whichever branch the response takes.
                    pDialog.dismiss();
                    try {
                            JSONObject obj = new JSONObject(response);

                            if (obj.getBoolean("success") )
                            {

                                JSONArray st = obj.getJSONArray("studentinfo");
                                if (st.length()> 0)
                                {
                                    JSONObject stu=st.getJSONObject(0);
                                    String tmpStudentName="";

                                    if(!stu.getString("first_name").equals("null"))
                                    {
                                        tmpStudentName=stu.getString("first_name");
                                    }
                                    if(!stu.getString("middle_name").equals("null"))
                                    {
                                        if (tmpStudentName .equals(""))
                                        {
                                            tmpStudentName=stu.getString("middle_name");
                                        }
                                        else {
                                            tmpStudentName =tmpStudentName +  " "  + stu.getString("middle_name");
                                        }
                                    }
                                    if(!stu.getString("last_name").equals("null"))
                                    {
                                        if (tmpStudentName .equals(""))
                                        {
                                            tmpStudentName=stu.getString("last_name");
                                        }
                                        else {
                                            tmpStudentName =tmpStudentName +  " " + stu.getString("last_name");
                                        }
                                    }
                                    // The typed path stores more than the scan path. classId,
                                    // class_name, rollNo, section and image_url come from the
                                    // top-level response object, not from the studentinfo entry.
                                    SharedPreferences.Editor editor = pref.edit();
                                    editor.putString("admId",stu.getString("id") );
                                    editor.putString("classId","" + obj.getString("classId"));
                                    editor.putString("className","" + obj.getString("class_name"));
                                    editor.putString("rollNo","" +obj.getString("rollNo"));
                                    editor.putString("section","" +obj.getString("section"));
                                    editor.putString("studentName", tmpStudentName);
                                    // A missing image_url throws here, before commit, so none of
                                    // these keys are saved and the catch popup is shown.
                                    editor.putString("image_url",obj.getString("image_url"));
                                    editor.commit();

                                    Intent i = new Intent(LoginActivity.this,ServicesActivity.class);
                                    startActivity(i);
                                }
                            }
                            else
                            {
                                PopupDialog.getInstance(LoginActivity.this)
                                        .setStyle(Styles.FAILED)
                                        .setHeading("Warning")
                                        .setDescription(obj.getString("respMsg") )
                                        .setCancelable(false)
                                        .showDialog(new OnDialogButtonClickListener() {
                                            @Override
                                            public void onDismissClicked(Dialog dialog) {
                                                super.onDismissClicked(dialog);
                                            }
                                        });

                            }
                    } catch (JSONException e) {
                        PopupDialog.getInstance(LoginActivity.this)
                                .setStyle(Styles.FAILED)
                                .setHeading("Message")
                                .setDescription("Server Data can not be reached!")
                                .setCancelable(false)
                                .showDialog(new OnDialogButtonClickListener() {
                                    @Override
                                    public void onDismissClicked(Dialog dialog) {
                                        super.onDismissClicked(dialog);
                                    }
                                });

                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    pDialog.dismiss();
                    PopupDialog.getInstance(LoginActivity.this)
                            .setStyle(Styles.FAILED)
                            .setHeading("Message")
                            .setDescription(error.toString() )
                            .setCancelable(false)
                            .showDialog(new OnDialogButtonClickListener() {
                                @Override
                                public void onDismissClicked(Dialog dialog) {
                                    super.onDismissClicked(dialog);
                                }
                            });

                }
            }
            );
            int socketTimeout = DefaultRetryPolicy.DEFAULT_TIMEOUT_MS;//2.5 seconds
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            request.setRetryPolicy(policy);
            requestQueue.add(request);



      }
    }
    /**
     * Posts the org id, then copies the first org entry's id, name, address and telephone, plus
     * the top-level acad_year, into preferences. It gives no visible feedback unless a progress
     * dialog already exists.
     */
    private void loadOrgInfo(Integer orgID) {
        StringRequest request = new StringRequest(Request.Method.POST, apiOrg, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);

                    if (obj.getBoolean("success") )
                    {
                        JSONArray orgsArray = obj.getJSONArray("orgs");
                        // An empty orgs array makes getJSONObject(0) throw, which leads to the
                        // catch.
                        JSONObject jsonObject=orgsArray.getJSONObject(0);
                        String orgId=jsonObject.getString("id");
                        String orgName=jsonObject.getString("orgName");
                        String orgAddress=jsonObject.getString("address");
                        String orgContactNo=jsonObject.getString("telephoneNo");
                        String orgEmail=jsonObject.getString("email");
                        String regdNo=jsonObject.getString("regdNo");
                        // All fields are read before any are written, so one missing key aborts
                        // the whole save and nothing partial is stored.
                        String estd=jsonObject.getString("estd");

                        String acadYear=obj.getString("acad_year");
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString("orgId",orgId);
                        editor.putString("orgName",orgName);
                        editor.putString("orgAddress",orgAddress);
                        editor.putString("orgContactNo",orgContactNo);
                        // Uses the same gAcadYear key as getAcadYear, so whichever response
                        // arrives last sets the stored value.
                        editor.putString("gAcadYear",acadYear);
                        editor.commit();
                   } else {
                        // Failure text goes only into an existing progress dialog; with no login
                        // attempt yet it is silent.
                        if (pDialog != null) {
                            pDialog.setMessage("Network  Failed!");
                        }
                    }
                } catch (JSONException e) {
                    if (pDialog != null) {
                        pDialog.setMessage( "Server Data can not be reached!");
                    }
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (pDialog != null) {
                    pDialog.setMessage(  "Server is not connected!");
                }

            }
        }
        ) {
            // Volley sends these params as a URL-encoded form body for a POST.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("org_id", orgID.toString());
                return params;
            }
        };
        int socketTimeout = DefaultRetryPolicy.DEFAULT_TIMEOUT_MS;//2.5 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(policy);
        // Queued through MySingleton's helper; it shares the queue with the login requests.
        MySingleton.getInstance(this).addToRequestQueue(request);

    }

    /**
     * Posts with no params and stores the returned acadyear both in gAcadYear and in preferences.
     */
    private void getAcadYear() {
        request = new StringRequest(Request.Method.POST, apiFY, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);

                    if (obj.getBoolean("success") )
                    {
                        gAcadYear=obj.getString("acadyear");
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString("gAcadYear",gAcadYear);
                        editor.commit();
                   } else {
                        // Failure text is written to the Login button's progress dialog.
                        pDialog.setMessage("Acad. Year Not Found");
                    }
                } catch (JSONException e) {
                    pDialog.setMessage( "Server Data can not be reached!");
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.setMessage(  "Server is not connected!");

            }
        }
        );
        // The starting timeout is 500 ms rather than the default. With Volley's default single
        // retry and a 1x backoff, the retry waits 500 + 500 × 1 = 1000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(500,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance(this).addToRequestQueue(request);
    }
}
