/*
 * Shows a transparent-window menu of five image buttons for shutdown, reboot, recovery reboot,
 * suspend and a timer, and carries out the chosen action through RootCommands. onCreate hides the
 * buttons and wires their click and touch listeners, onResume flips them into view, and
 * onClick(View) records the pressed id in selectedButtonId before acting. Shutdown and reboot may
 * first go through a confirmation dialog, whose positive button lands in onClick(DialogInterface,
 * int); that handler reads the same id. A broadcast named DIALOG_ACTIVITY_CLOSED closes the menu
 * from outside while the receiver is registered, which is between onCreate and onDestroy.
 */
package com.privono.jvshutdownmenu;

import android.animation.Animator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

public class DialogActivity extends Activity
        implements DialogInterface.OnClickListener, View.OnClickListener
        {
        ImageView suspendButton;
        ImageView shutdownButton;
        ImageView rebootButton;
        ImageView recoveryButton;
        ImageView timerButton;

        /**
         * Points at this instance once onCreate runs. The close receiver goes through it and does
         * nothing while it is null.
         */
        DialogActivity activity = null;

        /**
         * Static, so the value survives between the view click that sets it and the later
         * confirmation callback that reads it. It is shared by every instance of this activity.
         */
        public static int selectedButtonId = 0;
        /**
         * Finishes the current menu when the DIALOG_ACTIVITY_CLOSED broadcast arrives, so other
         * components can dismiss it.
         */
        public final BroadcastReceiver closeReceiver = new BroadcastReceiver()
        {
        @Override
        public void onReceive(Context context, Intent intent)
            {
            if (activity != null)
                activity.finish();
            }
        };

        /**
         * Logs the exception text and shows it as a short toast. Every caller still goes on to
         * finish the activity afterwards.
         */
        private void showError(Exception e)
            {
            System.out.println("ERROR: " + e.toString());
            Toast.makeText(this, "ERROR: " + e.toString(), Toast.LENGTH_SHORT).show();
            }

        /**
         * Shrinks a button to 75% while it is pressed and restores full size on release. Returning
         * false leaves the event unconsumed, so the click listener still receives the tap.
         */
        View.OnTouchListener touchListener = new View.OnTouchListener()
        {
        @Override
        public boolean onTouch(View v, MotionEvent event)
            {
            if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                v.setScaleX(0.75f);
                v.setScaleY(0.75f);
                }
            else if (event.getAction() == MotionEvent.ACTION_UP)
                {
                v.setScaleX(1.0f);
                v.setScaleY(1.0f);
                }

            return false;
            }
        };

        /**
         * Confirmation callback. Only the positive button acts: it runs shutdown or reboot
         * according to the id stored by the earlier view click. Any other button, or any other
         * stored id, just closes the menu. A failed command shows its error, and the menu closes
         * in every case.
         */
        @Override
        public void onClick(DialogInterface di, int i)
            {
            if (i == DialogInterface.BUTTON_POSITIVE)
                {
                switch (selectedButtonId)
                    {
                    case R.id.shutdownButton:
                        {
                        try
                            {
                            RootCommands.shutdown();
                            }
                        catch (Exception e)
                            {
                            showError(e);
                            }
                        break;
                        }
                    case R.id.rebootButton:
                        {
                        try
                            {
                            RootCommands.reboot();
                            }
                        catch (Exception e)
                            {
                            showError(e);
                            }
                        break;
                        }
                    }
                }
            finish();
            }

        @Override
        public void onClick(final View v)
            {
            YoYo.with(Techniques.Tada)
                    .duration(500)
                    .delay(5)
                    .playOn(v);
            // Stored before the switch so that the confirmation callback can tell whether shutdown
            // or reboot was asked for.
            selectedButtonId = v.getId();
            switch (selectedButtonId)
                {
                // The timer dialog needs the menu to stay open, so this returns before finish().
                case R.id.timerButton:
                    {
                    DialogHelper.showTimerDialog(this);
                    return;
                    }
                // If the recovery reboot throws, the error is shown and the menu still closes.
                case R.id.recoveryButton:
                    {
                    try
                        {
                        RootCommands.rebootRecovery();
                        }
                    catch (Exception e)
                        {
                        showError(e);
                        }
                    break;
                    }
                case R.id.suspendButton:
                    {
                    // Suspend calls dimScreen with this activity and then goes on to finish(),
                    // with no confirmation.
                    RootCommands.dimScreen(this);
                    break;
                    }
                case R.id.shutdownButton:
                    {
                    try
                        {

                        // A true result means a confirmation dialog is up and the shutdown waits
                        // for its positive button, so the menu must stay open. On false the
                        // command runs here without asking.
                        if (!DialogHelper.showConfirmDialog(this, this))
                            {
                            RootCommands.shutdown();
                            }
                        else return;
                        }
                    catch (Exception e)
                        {
                        showError(e);
                        }
                    break;
                    }
                case R.id.rebootButton:
                    {
                    try
                        {
                        // Same confirmation rule as for shutdown. The positive button later
                        // reaches the reboot case of the dialog callback.
                        if (!DialogHelper.showConfirmDialog(this, this))
                            {
                            RootCommands.reboot();
                            }
                        else return;
                        }
                    catch (Exception e)
                        {
                        showError(e);
                        }
                    break;
                    }

                }
            // Reached after recovery, suspend, an immediate shutdown or reboot, an error, or an id
            // that matches no case.
            finish();
            }

        /**
         * Each button starts invisible and is shown only when its flip-in animation starts in
         * onResume. All five share this activity as click listener and the same press-scaling
         * touch listener.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState)
            {
            super.onCreate(savedInstanceState);
            activity = this;
            setContentView(R.layout.activity_dialog);

            // A transparent window background lets whatever is behind the activity show around the
            // buttons.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            suspendButton = findViewById(R.id.suspendButton);
            suspendButton.setOnClickListener(this);
            suspendButton.setVisibility(View.INVISIBLE);
            suspendButton.setOnTouchListener(touchListener);

            shutdownButton = findViewById(R.id.shutdownButton);
            shutdownButton.setOnClickListener(this);
            shutdownButton.setVisibility(View.INVISIBLE);
            shutdownButton.setOnTouchListener(touchListener);

            rebootButton = findViewById(R.id.rebootButton);
            rebootButton.setOnClickListener(this);
            rebootButton.setVisibility(View.INVISIBLE);
            rebootButton.setOnTouchListener(touchListener);

            recoveryButton = findViewById(R.id.recoveryButton);
            recoveryButton.setOnClickListener(this);
            recoveryButton.setVisibility(View.INVISIBLE);
            recoveryButton.setOnTouchListener(touchListener);

            timerButton = findViewById(R.id.timerButton);
            timerButton.setOnClickListener(this);
            timerButton.setVisibility(View.INVISIBLE);
            timerButton.setOnTouchListener(touchListener);

            // Registered last, after the buttons exist, and paired with the unregister call in
            // onDestroy.
            registerReceiver(closeReceiver, new IntentFilter("DIALOG_ACTIVITY_CLOSED"));
            }

        @Override
        protected void onDestroy()
            {
            super.onDestroy();
            if (closeReceiver != null)
                unregisterReceiver(closeReceiver);
            }

        /**
         * Waits about 20 ms on a background thread, then posts the flip-in animations to the UI
         * thread, because views may only be touched there. This runs on every resume, so the
         * buttons flip in again each time the menu returns to the foreground.
         */
        @Override
        protected void onResume()
            {
            super.onResume();

            new Thread(new Runnable()
            {
            @Override
            public void run()
                {
                // An interruption only prints the stack trace; the animations are still posted
                // afterwards.
                try
                    {
                    Thread.sleep(20);
                    }
                catch (InterruptedException e)
                    {
                    e.printStackTrace();
                    }
                runOnUiThread(new Runnable()
                {
                @Override
                public void run()
                    {
                    // Each button gets the same 1200 ms flip with a 20 ms delay, so all five start
                    // together. Visibility is switched on in onStart, so a button appears at the
                    // moment its animation begins rather than before.
                    YoYo.with(Techniques.FlipInX)
                            .duration(1200)
                            .delay(20)
                            .onStart(new YoYo.AnimatorCallback()
                            {
                            @Override
                            public void call(Animator animator)
                                {
                                shutdownButton.setVisibility(View.VISIBLE);
                                }
                            })
                            .playOn(shutdownButton);
                    YoYo.with(Techniques.FlipInX)
                            .duration(1200)
                            .delay(20)
                            .onStart(new YoYo.AnimatorCallback()
                            {
                            @Override
                            public void call(Animator animator)
                                {
                                recoveryButton.setVisibility(View.VISIBLE);
                                }
                            })
                            .playOn(recoveryButton);
                    YoYo.with(Techniques.FlipInX)
                            .duration(1200)
                            .delay(20)
                            .onStart(new YoYo.AnimatorCallback()
                            {
                            @Override
                            public void call(Animator animator)
                                {
                                suspendButton.setVisibility(View.VISIBLE);
                                }
                            })
                            .playOn(suspendButton);
                    YoYo.with(Techniques.FlipInX)
                            .duration(1200)
                            .delay(20)
                            .onStart(new YoYo.AnimatorCallback()
                            {
                            @Override
                            public void call(Animator animator)
                                {
                                timerButton.setVisibility(View.VISIBLE);
                                }
                            })
                            .playOn(timerButton);
                    YoYo.with(Techniques.FlipInX)
                            .duration(1200)
                            .delay(20)
                            .onStart(new YoYo.AnimatorCallback()
                            {
                            @Override
                            public void call(Animator animator)
                                {
                                rebootButton.setVisibility(View.VISIBLE);
                                }
                            })
                            .playOn(rebootButton);
                    }
                });
                }
            }).start();
            }
        }
