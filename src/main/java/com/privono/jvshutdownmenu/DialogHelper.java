/*
 * Builds the app's dialogs. The timer dialog fills in the current time and offers shutdown or
 * reboot. Picking an action sends the time fields, the action index and a mode flag to
 * TimerService as intent extras. The two yes/no confirmation dialogs route both buttons to the
 * caller's listener, which tells them apart by the button id. Whether showConfirmDialog appears
 * depends on the "confirm_action" flag in the "setting" preferences, which MainActivity writes.
 */
package com.privono.jvshutdownmenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.Calendar;

public class DialogHelper {
    /**
     * There is no OK button: the service is started from the spinner's selection listener, so
     * choosing an action commits whatever the time fields hold at that moment.
     */
    public static void showTimerDialog(final Context context){
        LayoutInflater layoutInflater =LayoutInflater.from(context);
        final View dialogView= layoutInflater.inflate(R.layout.dialog_timer,null);
        AlertDialog.Builder builderDialog = new AlertDialog.Builder(context);
        builderDialog.setTitle(R.string.title_timer)
                .setView(dialogView);
        // The dialog is created before the listener is attached so that the listener can dismiss
        // it through the captured final reference.
        final AlertDialog alertDialog = builderDialog.create();
        //Расчитать текущее время
        Calendar calendar = Calendar.getInstance();
        // HOUR_OF_DAY is 0 to 23, so the fields hold 24-hour values, written without padding, for
        // example 9:05:07 becomes "9", "5" and "7".
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        int minutes = calendar.get(Calendar.MINUTE);
        int seconds = calendar.get(Calendar.SECOND);
        ((EditText) dialogView.findViewById(R.id.editHours)).setText(""+hours);
        ((EditText) dialogView.findViewById(R.id.editMinutes)).setText(""+minutes);
        ((EditText) dialogView.findViewById(R.id.editSeconds)).setText(""+seconds);
        //Формирование элемента выбора операции
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Position 0 is a placeholder entry. The listener ignores it, so the default selection
        // starts nothing. Positions 1 and 2 become the "type" extra, which TimerService maps to
        // shutdown and reboot.
        spinnerArrayAdapter.add(context.getString(R.string.no_select));
        spinnerArrayAdapter.add(context.getString(R.string.shutdown));
        spinnerArrayAdapter.add(context.getString(R.string.Reboot));
        Spinner spinner = dialogView.findViewById(R.id.action_select);
        spinner.setAdapter(spinnerArrayAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only index 1 (shutdown) or 2 (reboot) starts the timer.
                if (position <= 2&&position>=1) {
                    Intent intent = new Intent(context, TimerService.class);
                    //Get time values
                    String times[] = new String[3];
                    // The array order is seconds, minutes, hours, which is the order TimerService
                    // reads it in. An empty field becomes "0" so that each entry parses as a
                    // number.
                    times[0] = ((EditText) dialogView.findViewById(R.id.editSeconds)).getText().toString();
                    times[0] = times[0].isEmpty() ? "0" : times[0];
                    times[1] = ((EditText) dialogView.findViewById(R.id.editMinutes)).getText().toString();
                    times[1] = times[1].isEmpty() ? "0" : times[1];
                    times[2] = ((EditText) dialogView.findViewById(R.id.editHours)).getText().toString();
                    times[2] = times[2].isEmpty() ? "0" : times[2];
                    CheckBox checkBox = dialogView.findViewById(R.id.checkMode);
                    //intent
                    intent.putExtra("time", times);
                    intent.putExtra("type", position);
                    // A checked box sends 101, which TimerService counts as a delay from now.
                    // Unchecked sends 102, which it treats as a clock time of day.
                    intent.putExtra("mode",checkBox.isChecked()?101:102);
                    context.startService(intent);
                    // When the dialog is hosted by an activity, that activity is closed as well
                    // once the timer has been handed to the service.
                    alertDialog.dismiss();
                    //Завершить активность
                    if(context instanceof Activity){
                        ((Activity)context).finish();
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        alertDialog.show();
    }
    /**
     * Returns true when the dialog was shown and false when "confirm_action" is off (its default),
     * in which case the caller must act at once. When shown, both buttons call the same listener.
     */
    public static boolean showConfirmDialog(Context context, DialogInterface.OnClickListener listener){
        //Спросить о выполнении действия
        SharedPreferences preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);

        final boolean isShowConfirm = preferences.getBoolean("confirm_action", false);
        if (isShowConfirm) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getString(R.string.confirm_action))
                    .setMessage(context.getString(R.string.confirm_action_text))
                    .setNegativeButton(context.getString(R.string.confirm_no), listener)
                    .setPositiveButton(context.getString(R.string.confirm_yes), listener);
            AlertDialog dialog = builder.create();
            dialog.show();
            return true;
        }
        return false;
    }
    /**
     * Always shows the dialog, with the caller's title, and always returns true, whatever the
     * preference says.
     */
    public static boolean showTitledConfirmDialog(Context context, String title, DialogInterface.OnClickListener listener){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title)
                .setMessage(context.getString(R.string.confirm_action_text))
                .setNegativeButton(context.getString(R.string.confirm_no), listener)
                .setPositiveButton(context.getString(R.string.confirm_yes), listener);
        AlertDialog dialog = builder.create();
        dialog.show();
        return true;
    }
}
