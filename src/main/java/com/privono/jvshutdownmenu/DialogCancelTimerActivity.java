/*
 * Asks whether to cancel a running timer. The yes button sends TimerService a start request
 * carrying the boolean extra stop set to true, and the no button only closes the activity. A click
 * on either button finishes the activity.
 */
package com.privono.jvshutdownmenu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class DialogCancelTimerActivity extends Activity implements View.OnClickListener
        {

        @Override
        public void onClick(View v)
            {
            switch (v.getId())
                {
                // No case handles the no button, so its click goes straight to finish().
                case R.id.dialog_kill_yes_button:
                    {
                    Intent stopIntent = new Intent(getApplicationContext(), TimerService.class);
                    stopIntent.putExtra("stop", true);
                    startService(stopIntent);
                    break;
                    }
                }
            finish();
            }

        @Override
        protected void onCreate(Bundle savedInstanceState)
            {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_dialog_cancel_timer);
            Button btn = findViewById(R.id.dialog_kill_yes_button);
            btn.setOnClickListener(this);
            btn = findViewById(R.id.dialog_kill_no_button);
            btn.setOnClickListener(this);
            }
        }
