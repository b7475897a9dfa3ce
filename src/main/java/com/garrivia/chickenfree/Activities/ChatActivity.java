/*
 * Shows the chat layout with an up arrow in the action bar, then builds a BaseValues from this
 * activity with no trackers and keeps no reference to it.
 */
package com.garrivia.chickenfree.Activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.R;

public class ChatActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		new BaseValues(this,null,null);
	}
}
