/*
 * Shows the activity_order_multi layout and has no logic of its own.
 */
package com.obbedor.onlineshop.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.obbedor.onlineshop.R;

public class OrderMultiActivity extends AppCompatActivity {

  @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_multi);
    }
}
