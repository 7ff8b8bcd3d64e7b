/*
 * Full-screen start menu that ignores the back button and sends the player either to character
 * creation or to character selection, each with a fade transition; this screen is not finished, so
 * it stays beneath the one it opens.
 */
package com.selmenia.firegate;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

public class StartGameController extends Helper {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.start_game_controller);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onBackPressed(){}

    public void onStartGameClick(View view){
        Intent intent = new Intent(this, CreateCharController.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    public void onContinueGameClick(View view){
        Intent intent = new Intent(this, SelectCharController.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
