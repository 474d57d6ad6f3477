/*
 * Base activity that calls s_2.a on itself and sets the navigation bar color from a ucrop color
 * resource, both before the superclass onCreate runs.
 */
package com.yalantis.ucrop;

import android.os.Bundle;

import androidx.activity.s_2;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        s_2.a(this);
        getWindow().setNavigationBarColor(ContextCompat.getColor(getApplicationContext(), R.color.ucrop_color_widget));
        super.onCreate(savedInstanceState);
    }
}
