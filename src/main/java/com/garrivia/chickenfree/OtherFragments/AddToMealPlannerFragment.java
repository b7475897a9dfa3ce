package com.garrivia.chickenfree.OtherFragments;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.Data.mealplanner_SqlOperations;
import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.garrivia.chickenfree.NotificationPublisher;
import com.garrivia.chickenfree.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class AddToMealPlannerFragment extends Fragment implements TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener {
    mealplanner_SqlOperations mealPlannerDb;
    String selectedTime = "", selectedDate = "", eventTitle = "";
    ImageView mealImage;
    Recipe recipe;
    Calendar calendar;
    BaseValues baseValues;

    public AddToMealPlannerFragment() {
        super();
    }

    /**
     * Builds the reminder that opens MainActivity on the meal-plan deeplink. Returns null below
     * API 16.
     */
    private Notification buildNotification(String contentBody, String title_of_notification) {
        NotificationCompat.Builder builder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            Intent deeplinkIntent = new Intent(getActivity(), MainActivity.class);
            deeplinkIntent.putExtra("deeplinkURL", "mealapp.example/mealplan");
            // Only the hour of the planned time goes into the message, e.g. "Lunch Time: 13".
            String deeplinkMessage = title_of_notification + " Time: " + calendar.get(Calendar.HOUR_OF_DAY);
            deeplinkIntent.putExtra("message", deeplinkMessage);
            deeplinkIntent.putExtra("tag", title_of_notification);
            int notifyID = 0xc0;
            deeplinkIntent.putExtra("notifyID", notifyID);
            // Request code 0 with FLAG_UPDATE_CURRENT means every notification built here shares
            // one content PendingIntent. A later build overwrites the extras of an earlier one.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(
                    getActivity(),
                    0,
                    deeplinkIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT
            );

            // Build the notification using NotificationCompat.Builder
            builder = new NotificationCompat.Builder(getActivity(), "Others");

            builder.setSmallIcon(R.drawable.ic_notify);
            builder.setContentTitle(title_of_notification);
            builder.setContentText(contentBody);
            builder.setAutoCancel(true);

            builder.setLargeIcon(
                    BitmapFactory.decodeResource(getResources(), R.mipmap.icon)
            );

            builder.setContentIntent(resultPendingIntent);
            return builder.build();
        }
        return null;
    }

    private void scheduleNotification(Notification notification, int delay, int delayHours) {
        try {
            Intent notificationIntent = new Intent(getActivity(), NotificationPublisher.class);
            notificationIntent.putExtra("notification-id", 1);
            notificationIntent.putExtra("notification", notification);

            //Get the Alarm Service
            int requestID = (int) System.currentTimeMillis();
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), requestID,
                    notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            // The delay argument feeds only futureInMillis; the alarm time comes from the planned
            // calendar shifted by delayHours.
            long futureInMillis = SystemClock.elapsedRealtime() + delay;
            AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);

            // Offset a copy so that each reminder is relative to the planned time
            Calendar alarmTime = (Calendar) calendar.clone();
            alarmTime.add(Calendar.HOUR_OF_DAY, delayHours);
            Log.e("my_cal", "" + alarmTime.getTimeInMillis());
            // RTC_WAKEUP takes wall-clock millis. Planned 19:05 on 05/03/25 with delayHours -24
            // fires at 19:05 on 04/03/25. An alarm time already in the past fires right away.
            alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), pendingIntent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy", Locale.ENGLISH);
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);

            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            // Date is stored as dd/MM/yy, e.g. 5 March 2025 gives "05/03/25".
            selectedDate = dateFormat.format(calendar.getTime());

            // display time picker dialog
            Calendar currentTime = Calendar.getInstance();
            int hour = currentTime.get(Calendar.HOUR_OF_DAY);
            int minute = currentTime.get(Calendar.MINUTE);

            // Opens the time picker straight after the date, so one tap on selectDateTime covers
            // both. The false flag gives a 12-hour picker.
            TimePickerDialog.newInstance(
                    AddToMealPlannerFragment.this,
                    hour,
                    minute,
                    false
            ).show(requireActivity().getSupportFragmentManager(), "Datepickerdialog");


            // The icon is picked by substring match on the lowercased title. The first matching
            // group wins, so "birthday dinner" shows the birthday icon. With no keyword match this
            // falls back to the breakfast icon.
            if (eventTitle.contains("birthday") || eventTitle.contains("anniversary") || eventTitle.contains("wedding") || eventTitle.contains("get together")) {
                mealImage.setImageResource(R.drawable.ic_birthday);

            } else if (eventTitle.contains("party") || eventTitle.contains("bbq") || eventTitle.contains("barbecue") || eventTitle.contains("barbeque") || eventTitle.contains("fun")) {
                mealImage.setImageResource(R.drawable.ic_party);

            } else if (eventTitle.contains("morning") || eventTitle.contains("wake up") || eventTitle.contains("early") || eventTitle.contains("breakfast") || eventTitle.contains("starter")) {
                mealImage.setImageResource(R.drawable.ic_breakfast);

            } else if (eventTitle.contains("dinner") || eventTitle.contains("supper") || eventTitle.contains("date")) {
                mealImage.setImageResource(R.drawable.ic_dinner);
            } else if (eventTitle.contains("lunch") || eventTitle.contains("meal") || eventTitle.contains("family")) {
                mealImage.setImageResource(R.drawable.ic_lunch);
            } else {
                mealImage.setImageResource(R.drawable.ic_breakfast);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onTimeSet(TimePickerDialog view, int hour, int minute, int second) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy", Locale.ENGLISH);
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);

            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);

            // Time is stored in 24-hour form, e.g. 7:05 PM gives "19:05".
            selectedTime = timeFormat.format(calendar.getTime());

            if (eventTitle.contains("birthday") || eventTitle.contains("anniversary") || eventTitle.contains("wedding") || eventTitle.contains("get together")) {
                mealImage.setImageResource(R.drawable.ic_birthday);

            } else if (eventTitle.contains("party") || eventTitle.contains("bbq") || eventTitle.contains("barbecue") || eventTitle.contains("barbeque") || eventTitle.contains("fun")) {
                mealImage.setImageResource(R.drawable.ic_party);

            } else if (eventTitle.contains("morning") || eventTitle.contains("wake up") || eventTitle.contains("early") || eventTitle.contains("breakfast") || eventTitle.contains("starter")) {
                mealImage.setImageResource(R.drawable.ic_breakfast);

            } else if (eventTitle.contains("dinner") || eventTitle.contains("supper") || eventTitle.contains("date")) {
                mealImage.setImageResource(R.drawable.ic_dinner);

            } else if (eventTitle.contains("lunch") || eventTitle.contains("meal") || eventTitle.contains("family")) {
                mealImage.setImageResource(R.drawable.ic_lunch);

            } else {
                // With no keyword match the icon follows the chosen hour: before 11 breakfast, 11
                // to 15 lunch, 16 and later dinner.
                if (hour >= 11) {
                    if (hour < 16) {
                        mealImage.setImageResource(R.drawable.ic_lunch);

                    } else if (hour >= 16) {
                        mealImage.setImageResource(R.drawable.ic_dinner);
                    }
                } else {
                    mealImage.setImageResource(R.drawable.ic_breakfast);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Back presses on this screen go to MainActivity.handleBack instead of the
            // default handling.
            OnBackPressedCallback callback = new OnBackPressedCallback(true /* enabled by default */) {
                @Override
                public void handleOnBackPressed() {
                    try {
                        ((MainActivity) getActivity()).handleBack();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
            try {
                // Tying the callback to this fragment removes it once the fragment is destroyed.
                requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_addtomealplanner, container, false);

    }

    @Override
    public void onPause() {
        super.onPause();
    }




    @Override
    public void onResume() {
        try {
            getActivity().setTitle(getString(R.string.none_title));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            ((MainActivity) getActivity()).appBarLayout.setExpanded(true, false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            ((MainActivity) getActivity()).setBarsHidden(true, false, true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            getActivity().setTitle(getString(R.string.none_title));

            try {
                // Expects a Recipe under the "recipe" argument. Without it, the save handler and
                // the page-loaded log hit a null recipe, and the exception is caught.
                this.recipe = (Recipe) getArguments().getSerializable("recipe");


                try {
                    // Falls back to a fresh BaseValues when the host activity is not MainActivity.
                    baseValues = ((MainActivity) getActivity()).baseValues;
                } catch (Exception ex) {
                    baseValues = new BaseValues(getActivity(), null, null);
                }

                mealPlannerDb = new mealplanner_SqlOperations(getActivity());

                final EditText plannerTitle = view.findViewById(R.id.meal_plannerTitle);
                final TextView selectedPlanName = view.findViewById(R.id.selected_plannerTitle);
                mealImage = view.findViewById(R.id.set_mealImagetoDisplay);
                final CardView saveMealPlan = view.findViewById(R.id.SaveMealPlan);
                final CardView selectDateTime = view.findViewById(R.id.selectDateTime);

                selectedPlanName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });


                final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy", Locale.ENGLISH);
                final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);

                // The calendar must exist before any picker callback or reminder uses it. It
                // starts at the current moment, so an unchanged field keeps today's value.
                calendar = Calendar.getInstance();
                int hour = calendar.get(Calendar.HOUR_OF_DAY);

                // The initial icon follows the current hour, using the same bands as onTimeSet.
                if (hour < 11) {
                    mealImage.setImageResource(R.drawable.ic_breakfast);

                } else {
                    if (hour < 16) {
                        mealImage.setImageResource(R.drawable.ic_lunch);

                    } else if (hour >= 16) {
                        mealImage.setImageResource(R.drawable.ic_dinner);
                    }
                }

                plannerTitle.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        selectedPlanName.setText(plannerTitle.getText().toString());
                        // Lowercasing makes the keyword checks case-insensitive. With no match the
                        // current icon is left as it is.
                        eventTitle = plannerTitle.getText().toString().toLowerCase();


                        if (eventTitle.contains("birthday") || eventTitle.contains("anniversary") || eventTitle.contains("wedding") || eventTitle.contains("get together")) {
                            mealImage.setImageResource(R.drawable.ic_birthday);

                        } else if (eventTitle.contains("party") || eventTitle.contains("bbq") || eventTitle.contains("barbecue") || eventTitle.contains("barbeque") || eventTitle.contains("fun")) {
                            mealImage.setImageResource(R.drawable.ic_party);

                        } else if (eventTitle.contains("morning") || eventTitle.contains("wake up") || eventTitle.contains("early") || eventTitle.contains("breakfast") || eventTitle.contains("starter")) {
                            mealImage.setImageResource(R.drawable.ic_breakfast);

                        } else if (eventTitle.contains("dinner") || eventTitle.contains("supper") || eventTitle.contains("date")) {
                            mealImage.setImageResource(R.drawable.ic_dinner);
                        } else if (eventTitle.contains("lunch") || eventTitle.contains("meal") || eventTitle.contains("family")) {
                            mealImage.setImageResource(R.drawable.ic_lunch);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });

                selectDateTime.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // display date picker dialog
                            Calendar currentDate = Calendar.getInstance();
                            int year = currentDate.get(Calendar.YEAR);
                            int month = currentDate.get(Calendar.MONTH);
                            int day = currentDate.get(Calendar.DAY_OF_MONTH);

                            DatePickerDialog.newInstance(
                                    AddToMealPlannerFragment.this,
                                    year,
                                    month,
                                    day
                            ).show(requireActivity().getSupportFragmentManager(), "Datepickerdialog");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });

                saveMealPlan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Apostrophes and commas are stripped for the empty check, the duplicate
                        // check and the insert. The notification receives the title as typed.
                        // A title made only of those characters counts as empty.
                        String plannerTitleString = plannerTitle.getText().toString().replace("'", "").replace(",", "");

                        // selectedDate is set as soon as a date is picked, and selectedTime only
                        // after the time picker, so both pickers must complete.
                        if (selectedDate == null || selectedDate.isEmpty() ||  selectedTime == null || selectedTime.isEmpty() ){ //If date is not set or Time is not set. Prompt user
                            Toast.makeText(getActivity(), "Please select a date and time", Toast.LENGTH_LONG).show();
                        }
                        else {
                            if (!plannerTitleString.equals("")) {
                                mealPlannerDb.open();
                                boolean alreadyExist = mealPlannerDb.checkPlannerExist(plannerTitleString);
                                if (!alreadyExist) {

                                    try {
                                        // Plain concatenation, e.g. "05/03/25" + "19:05" gives
                                        // "05/03/2519:05".
                                        String meal_datetime = selectedDate + selectedTime;
                                        Log.e("meal plan times", meal_datetime);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    mealPlannerDb.insert_mealplan(
                                            plannerTitleString, recipe.getRecipeName(), recipe.getShortCode(), selectedDate, selectedTime,
                                            recipe.getImgUrl()
                                    );
                                    mealPlannerDb.close();

                                    try {
                                        String contentBody = "Prepare for your planned meal";
                                        String title_of_notification = plannerTitle.getText().toString();
                                        // Two reminders are scheduled: one 24 hours and one 1 hour
                                        // before the planned time.
                                        Notification notification = buildNotification(contentBody, title_of_notification);
                                        int delay = 5000;
                                        scheduleNotification(notification, delay, -24);

                                        contentBody = "Your planned meal is coming up.";
                                        notification = buildNotification(contentBody, title_of_notification);
                                        delay = 5000;
                                        scheduleNotification(notification, delay, -1);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }

                                    baseValues.mealPlanCreated = true;

                                    HashMap<String, String> params = new HashMap<>();
                                    params.put("planner title", plannerTitle.getText().toString());

                                    //Now save mealplan online.
                                    try {
                                        byte[] data = Base64.decode("aHR0cHM6Ly9jb29rYm9va3JlY2lwZXMuaW4vc2VjdXJlLnBocD9zcmNsb2M9dXNhZ2VfZGF0YV91cmw=", Base64.DEFAULT);
                                        String hidden_url = new String(data);

                                        // Title and time are URL-encoded with the platform default
                                        // charset. The date goes in raw, including its slashes.
                                        String mealplan_url = hidden_url + "&mealplanner&event=" + URLEncoder.encode(plannerTitle.getText().toString()) + "&eventdate=" + selectedDate + "&eventtime=" + URLEncoder.encode(selectedTime) + "&code=" + recipe.getShortCode() + "&ingredients=1" + baseValues.append_UrlParameters();
                                        baseValues.sendMealPlannerData(mealplan_url);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }

                                    try {
                                        BaseValues.logAnalytics("MealPlanner", "New mealplan created", plannerTitle.getText().toString() + " #" + recipe.getShortCode(), false);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }

                                    try {
                                        // Leaves the screen only after a successful save. The
                                        // failure paths stay here and show a message.
                                        getActivity().onBackPressed();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                } else {
                                    mealPlannerDb.close();
                                    Snackbar.make(
                                            v,
                                            getString(R.string.plan_already_exists),
                                            Snackbar.LENGTH_LONG).show();
                                }
                            } else {
                                Snackbar.make(
                                        v,
                                        getString(R.string.enter_planner_name),
                                        Snackbar.LENGTH_LONG).show();
                            }
                        }
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                // Logs even when view setup failed above, as long as recipe was read.
                BaseValues.logAnalytics("MealPlanner", "Mealplanner page loaded", recipe.getRecipeName() + " #" + recipe.getShortCode(), true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
