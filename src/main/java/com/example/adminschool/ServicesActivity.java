/*
 * Inflates the services layout, which holds the notice and notification fragments that the tests
 * look up by id.
 */
package com.example.adminschool;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class ServicesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_services);
    }
}
