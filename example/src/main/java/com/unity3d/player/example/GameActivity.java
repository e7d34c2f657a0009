package com.unity3d.player.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.unity3d.player.Utils;

import brasaria.android.pay.Brasaria_Entry;

/**
 * The game's activity, doing for the SDK what Unity's player activity does: it hands itself to Utils (every
 * BrasariaGameSDK call reads it there) and forwards its lifecycle, results, new intents, keys, touches, back and
 * permission results to Brasaria_Entry.
 */
public class GameActivity extends Activity {

	/**
	 * Looked up on every callback rather than held in a field.
	 */
	private Brasaria_Entry entry() {
		return Brasaria_Entry.getInstance(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.SetActivity(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		entry().Brasaria_onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		entry().Brasaria_onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set again on every resume as well as in onCreate, so the instance now in front is the
		// one Utils holds.
		Utils.SetActivity(this);
		entry().Brasaria_onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		entry().Brasaria_onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		entry().Brasaria_onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		entry().Brasaria_onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		entry().Brasaria_onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		entry().Brasaria_onNewIntent(intent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		entry().Brasaria_onConfigurationChanged(newConfig);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		entry().onSaveInstanceState(outState);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		entry().Brasaria_onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The entry sees each key first; the activity dispatches the key itself only when the
		// entry returns false.
		return entry().Brasaria_dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Same order as for keys: a touch the entry consumes never reaches the activity's views.
		return entry().Brasaria_dispatchTouchEvent(event) || super.dispatchTouchEvent(event);
	}

	/** Unity hands back to the game's script instead of finishing the activity. */
	@Override
	public void onBackPressed() {
		// super.onBackPressed() is never called, so back never finishes the activity by itself.
		entry().Brasaria_onBackPressed();
	}
}
