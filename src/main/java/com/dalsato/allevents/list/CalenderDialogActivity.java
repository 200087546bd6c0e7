/*
 * Lets the user pick a start and an end date on two pager tabs and returns the range to the
 * calling activity. The pager's fragments are given this activity as their DateSelectionListener.
 * Picks arrive through onDateSet, which stores them via setDate and refreshes the summary label.
 * The submit button runs submitDateRange, which checks the order and finishes with the values as
 * result extras. An end of 0/0/0 marks that no end date has been picked yet, and both the label
 * and the submit logic test for it.
 */
package com.dalsato.allevents.list;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsato.allevents.Fragments.EndDateFragment;
import com.dalsato.allevents.Fragments.StartDateFragment;
import com.dalsato.allevents.R;
import com.dalsato.allevents.helper.DateSelectionListener;
import com.dalsato.allevents.helpers.WrapContentHeightViewPager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CalenderDialogActivity extends AppCompatActivity implements DateSelectionListener {

    /**
     * Becomes true once onDateSet receives a position other than 1. Until then, each position-1
     * pick moves the pager to the END page.
     */
    private boolean initialized;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_calender_dialog);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_calender);
        final DatePagerAdapter pagerAdapter = new DatePagerAdapter(getSupportFragmentManager(), this);
        calendarPager = (WrapContentHeightViewPager) findViewById(R.id.calender_pager);
        selectedDateText = (TextView) findViewById(R.id.selected_date);
        TextView btnSubmitDate = (TextView) findViewById(R.id.btn_calender_start_end_date);
        calendarPager.setAdapter(pagerAdapter);

        // Builds the START and END tabs from the adapter's page titles and keeps tab selection and
        // page selection in step.
        tabLayout.setupWithViewPager(calendarPager);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        btnSubmitDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitDateRange();
            }
        });
    }

    private void submitDateRange() {

        String startDate, endDate;

        try {
            // Fields are joined without padding, and the parser still accepts one-digit days and
            // months. An unset end gives 0/0/0, which the lenient parser turns into a date before
            // any real start, so that case reaches the else branch below.
            startDate = startDay + "/" + startMonth + "/" + startYear;
            endDate = endDay + "/" + endMonth + "/" + endYear;

            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            Date  date1 = sdf.parse(startDate);
            Date date2 = sdf.parse(endDate);

            int dateCompare = date1.compareTo(date2);

            if (dateCompare <= 0){

                Intent data = new Intent();
                data.putExtra("sDay", startDay);
                data.putExtra("sMonth", startMonth);
                data.putExtra("sYear", startYear);

                // A one-day range returns zeroed end fields, so the caller sees a single date. The
                // filter text keeps only the first six label characters, e.g. "05 Mar" from "05
                // Mar - 05 Mar". If the label is shorter than that, it falls back to the d/M/yyyy
                // string.
                if (dateCompare == 0){
                    data.putExtra("eDay", 0);
                    data.putExtra("eMonth", 0);
                    data.putExtra("eYear", 0);
                    if (selectedDateText.getText().length() > 5){
                        CharSequence date = selectedDateText.getText().subSequence(0, 6);
                        data.putExtra("filter_date", date);
                    }else {
                        data.putExtra("filter_date", startDate);
                    }
                }else {
                    data.putExtra("eDay", endDay);
                    data.putExtra("eMonth", endMonth);
                    data.putExtra("eYear", endYear);
                    data.putExtra("filter_date", selectedDateText.getText().toString().trim());
                }
                // -1 is the value of Activity.RESULT_OK.
                setResult(-1, data);
                finish();
            }else {
                // No end date has been selected yet
                if (endDay == 0 && endMonth == 0 && endYear == 0){
                    // Only the start is returned, and the zero end fields tell the caller that no
                    // end was chosen.
                    Intent data = new Intent();
                    data.putExtra("sDay", startDay);
                    data.putExtra("sMonth", startMonth);
                    data.putExtra("sYear", startYear);
                    data.putExtra("eDay", endDay);
                    data.putExtra("eMonth", endMonth);
                    data.putExtra("eYear", endYear);
                    data.putExtra("filter_date", selectedDateText.getText().toString().trim());
                    setResult(-1, data);
                    finish();
                }else {
                    // End before start: no result is set, so the dialog stays open for the user to
                    // correct it.
                    Toast.makeText(this, "End date must come after start sate", Toast.LENGTH_LONG).show();
                }
            }



            } catch(Exception e){
                // A parse failure is only logged; no result is set and the activity stays open.
                e.printStackTrace();
            }

    }

    /**
     * Fragment pager adapter for
     * handling the dates date selection pages
     */
    public class DatePagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Tab labels, indexed by page position through getPageTitle.
         */
        private CharSequence tabTitles[] = {"START", "END"};
        private DateSelectionListener dateListener;

        public DatePagerAdapter(FragmentManager fm, DateSelectionListener dateListener) {
            super(fm);
            this.dateListener = dateListener;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new StartDateFragment(dateListener);
                case 1:
                    return new EndDateFragment(dateListener);
                default:
                    return null;

            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public int getItemPosition(Object object){
            // Reporting every page as gone makes the pager rebuild its fragments whenever the
            // adapter is notified of a change.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }



    public int startYear;
    public int startMonth;
    public int startDay;

    /**
     * These stay zero until an end date is picked, and that zero triple is the no-end marker
     * tested throughout.
     */
    protected int endYear;
    protected int endMonth;
    protected int endDay;

    private WrapContentHeightViewPager calendarPager;
    private TextView selectedDateText;

    @Override
    public void onDateSet(int position, int year, int month, int dayOfMonth) {

        // Position 1 jumps to the END page only while initialized is false. Any other position
        // sets the flag, which stops later jumps.
        if (position == 1) {
            if (!initialized) {
                calendarPager.setCurrentItem(1, true);
            } else {
                initialized = true;
            }
        } else {
            initialized = true;
        }
        setDate(position, dayOfMonth, month, year);
    }

    private void setDate(int position, int dayOfMonth, int monthOfYear, int year) {
        Calendar cal = Calendar.getInstance();
        cal.set(year, monthOfYear, dayOfMonth);
        cal.add(Calendar.MONTH, 1);

        // Position 1 fills the start fields and position 2 the end fields. The month is stored
        // plus one, so a zero-based 0 becomes 1, matching the MM pattern used when parsing.
        switch (position) {
            case 1:
                startDay = dayOfMonth;
                startMonth = monthOfYear + 1;
                startYear = year;
                updateSelectedDateLabel();
                break;

            case 2:
                endDay = dayOfMonth;
                endMonth = monthOfYear + 1;
                endYear = year;
                updateSelectedDateLabel();
                break;

            default:
                break;
        }
    }

    private void updateSelectedDateLabel() {
        Date startD, endD;
        try {
            SimpleDateFormat display = new SimpleDateFormat("dd-MM");
            SimpleDateFormat output = new SimpleDateFormat("dd MMM");

            // Only day and month are parsed, so day 5 and month 3 give "5-3", which is shown as
            // "05 Mar". The year never appears in the label.
            startD = display.parse((startDay + "-" + startMonth));


            if (endDay == 0 && endMonth == 0 && endYear == 0){
                selectedDateText.setText(output.format(startD));
            }else {
                endD = display.parse((endDay + "-" + endMonth));
                selectedDateText.setText(output.format(startD) + " - " + output.format(endD));
            }


        }catch (Exception e){
            // Parse errors leave the label unchanged.
            e.getLocalizedMessage();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
