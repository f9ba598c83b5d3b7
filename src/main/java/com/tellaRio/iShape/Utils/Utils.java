/*
 * Static helpers for an Android app: dot-separated day strings and Date conversions, locale
 * switching, pixel and body-measurement unit conversions, a calorie baseline (BMR), NumberPicker
 * typing support, one-time tutorial overlays and Java-serialization byte round trips. The class
 * holds no mutable state, so its methods can be called in any order. A few methods depend on each
 * other: fixImmediateNumberPickerChanges uses findInput to reach the picker's text field and
 * canParseEditText to screen what is typed. The day-string formatters and createDate(String) all
 * use a dot-separated day.month.year layout.
 */
package com.tellaRio.iShape.Utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.tellaRio.iShape.Enums.Gender;
import com.tellaRio.iShape.Enums.WeightPreference;
import com.tellaRio.iShape.Fragments.SetupFragments.WeightFragment;
import com.tellaRio.iShape.Fragments.WaterFragment;
import com.tellaRio.iShape.Managers.SharedPreferencesHelper;
import com.tellaRio.iShape.Other.ContextWrapper;
import com.tellaRio.iShape.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Utils
{
    // region String Formats

    public static String getWorkingDayDateFormatted(Date date)
    {
        // The unpadded pattern plus the slash-to-dot replace turns day 5 of month 3 into
        // "5.3.yyyy"; the result is a per-day key, with no time part.
        SimpleDateFormat dateFormat = new SimpleDateFormat("d/M/yyyy");
        String dateStr = dateFormat.format(date).replace("/",".");
        LogUtils.d("From calories manager", dateStr);
        return dateStr;
    }

    public static String getTodaysDateFormatted() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("d/M/yyyy");
        String dateStr = dateFormat.format(new Date()).replace("/",".");
        LogUtils.d("From calories manager",dateStr);
        return dateStr;
    }

    // endregion

    //region Resources

    public static void setupResourcesLanguages(Context context, String langCode){
        Resources res = context.getResources();
        // Locale.setDefault changes the JVM-wide default, so later Locale-dependent formatting
        // without an explicit locale follows langCode too.
        Locale myLocale = new Locale(langCode);
        Locale.setDefault(myLocale);
        // A fresh Configuration carries only the locale, which is then pushed into the shared
        // Resources with the current display metrics.
        Configuration conf = new Configuration();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            conf.setLocale(myLocale);
        else
            conf.locale = myLocale;
        res.updateConfiguration(conf, res.getDisplayMetrics());
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static ContextWrapper changeLanguage(Context context, Locale locale) {
        // The Configuration is taken from the context's Resources and changed in place before the
        // new context is built from it.
        Configuration configuration = context.getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocale(locale);
            LocaleList localeList = new LocaleList(locale);
            LocaleList.setDefault(localeList);
            configuration.setLocales(localeList);
            context = context.createConfigurationContext(configuration);
        }
        // On API levels below N the original context is wrapped unchanged, so the locale switch
        // has no effect there.
        return new ContextWrapper(context);
    }

    //endregion

    //region Dimensions

    @SuppressWarnings("deprecation")
    public static int getWidth(Context context) {
        // Returns the width in physical pixels of the default display, read from its
        // DisplayMetrics.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics size = new DisplayMetrics();
        display.getMetrics(size);
        return size.widthPixels;
    }

    public static float dp2px(Resources resources, float dp)
    {
        final float scale = resources.getDisplayMetrics().density;
        // The extra 0.5 makes a later cast to int round to nearest, e.g. 10dp at density 2.0 gives
        // 20.5, which casts to 20.
        return  dp * scale + 0.5f;
    }

    public static float sp2px(Resources resources, float sp){
        // scaledDensity also includes the user's font-size setting, and unlike dp2px no rounding
        // offset is added.
        final float scale = resources.getDisplayMetrics().scaledDensity;
        return sp * scale;
    }

    //endregion

    //region Dates

    public static boolean isDatesDayToday(Date date)
    {
        Calendar calendar = Calendar.getInstance();
        Calendar now = Calendar.getInstance();

        calendar.setTime(date);
        now.setTime(new Date());

        // Matching day-of-year and year, both read in the default time zone, means any time on the
        // current calendar day counts as today.
        return calendar.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR) &&
                calendar.get(Calendar.YEAR) == now.get(Calendar.YEAR);
    }

    public static boolean isDatesDayTomorrow(Date date)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.setTime(new Date());
        // Calendar is lenient by default, so day 31 plus one rolls into the first of the next
        // month, and a year-end date rolls into the next year.
        tomorrow.set(Calendar.DAY_OF_MONTH, tomorrow.get(Calendar.DAY_OF_MONTH) + 1);

        return calendar.get(Calendar.DAY_OF_YEAR) == tomorrow.get(Calendar.DAY_OF_YEAR) &&
                calendar.get(Calendar.YEAR) == tomorrow.get(Calendar.YEAR);
    }


    /**
     * Parses the dot-separated day form used by the formatters above; on a ParseException the
     * trace is printed and null is returned, so callers must handle null.
     */
    public static Date createDate(String stringDate){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.M.yyyy");
        Date newDate = null;
        try {
            newDate = simpleDateFormat.parse(stringDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return newDate;
    }

    public static Date createDate(int day, int month, int year){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/M/yyyy");
        Date newDate = null;
        try {
            // The int parts are joined with slashes to fit the pattern; as with the string
            // overload, a parse failure yields null.
            newDate = simpleDateFormat.parse(day + "/" + month + "/" + year);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return newDate;
    }

    public static String formatToDatePickerButton(Date date, Context context){
        // The weekday and month names follow the language code stored in shared preferences, not
        // the device default.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE, MMM dd, yyyy",
                new Locale(SharedPreferencesHelper.getCurrentLanguage(context)));
        return simpleDateFormat.format(date);
    }

    //endregion

    public static void hideKeyboard(EditText editText){
        // Sending the Done editor action lets the field's IME handling close the keyboard; no
        // InputMethodManager call is made.
        editText.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    public static boolean canParseEditText(String value){
        // Only the empty string and a lone "." or "-" are rejected, which are inputs that
        // isNumeric's pattern still accepts; other text is not checked.
        return !value.isEmpty() && !value.equals(".") && !value.equals("-");
    }

    public static double calculateBMR(Gender gender, int age, double weight, int height,
                                      WeightPreference weightPreference) {
        // Weight in pounds is converted to kilograms first, because the formula expects kg and cm.
        if(weightPreference.equals(WeightPreference.lbs)) {
            weight = weight * WeightFragment.LBS_TO_KG;
        }
        // For example, a 30-year-old male weighing 70 kg at 175 cm gets 700 + 1093.75 - 150 + 5 =
        // 1648.75, and a female with the same figures gets 1482.75.
        return gender.equals(Gender.Male) ? (10 * weight) + (6.25 * height) - (5 * age) + 5 :
                (10 * weight) + (6.25 * height) - (5 * age) - 161;
    }

    public static String convertCentimetersToFootInch(Context context, int cm) {
        // Convert centimeters into feet and inches
        int feet = 0;
        int inches = 0;

        if (String.valueOf(cm) != null && String.valueOf(cm).trim().length() != 0) {
            // Rounding to whole inches happens before the split, e.g. 180 cm is 70.87 in, which
            // rounds to 71, giving 5 ft 11 in.
            int totalInches = (int) Math.round(cm / 2.54);
            feet = totalInches / 12;
            inches = totalInches % 12;
        }

        return context.getResources().getString(R.string.footInchFormat, feet, inches);
    }

    // convert between milliliters and fluid ounces
    public static int convertMlToFloz(int ml)
    {
        float flozConversion = WaterFragment.FLUID_OUNCE;
        // The ml amount is divided by WaterFragment.FLUID_OUNCE and rounded to the nearest whole
        // ounce; convertFlozToMl multiplies by the same constant.
        return Math.round((float) ml / flozConversion);
    }
    public static int convertFlozToMl(int floz)
    {
        float flozConversion = WaterFragment.FLUID_OUNCE;
        return Math.round(floz * flozConversion);
    }

    public static int convertFootInchToCentimeters(int foot, int inches) {
        // The cast truncates, so 5 ft 11 in gives 152.4 + 27.94 = 180.34, stored as 180; a round
        // trip through convertCentimetersToFootInch can therefore drift by a centimetre.
        float cm = foot * 30.48f + inches * 2.54f;
        return (int) cm;
    }


    /**
     * Updates the picker's value on every keystroke instead of waiting for the field to lose
     * focus; does nothing if no EditText is found inside the picker.
     */
    public static void fixImmediateNumberPickerChanges(NumberPicker numberPicker) {
        EditText inputNumberPicker = findInput(numberPicker);
        if (inputNumberPicker == null)
            return;
        inputNumberPicker.setInputType(InputType.TYPE_CLASS_NUMBER);
        inputNumberPicker.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(canParseEditText(s.toString())) {
                    int value = Integer.parseInt(s.toString());
                    // Typed values below the picker's minimum are ignored, so partial entries such
                    // as "1" while typing "15" with a minimum of 10 leave the value unchanged.
                    if (value >= numberPicker.getMinValue())
                        numberPicker.setValue(value);
                }
            }
        });
    }

    /**
     * Depth-first search over child views that returns the first EditText found, descending into
     * nested ViewGroups before trying later siblings, or null if there is none.
     */
    public static EditText findInput(ViewGroup np) {
        int childCount = np.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = np.getChildAt(i);
            if (child instanceof ViewGroup) {
                EditText nested = findInput((ViewGroup) child);
                if (nested != null)
                    return nested;
            }
            else if (child instanceof EditText)
                return (EditText) child;
        }
        return null;
    }

    public static boolean isNumeric(String number) {
        if (number != null) {
            // Every part of the pattern is optional, so "", "." and "-" all match along with "12",
            // "-3.5" and ".5".
            String pattern = "[-+]?\\d*\\.?\\d*";
            return number.matches(pattern);
        }
        return false;
    }

    public static int getHourOfDay() {
        // Hour on the 24-hour clock, 0 to 23, in the device's default time zone.
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    public static final String SHARED_PREFS_NAME = "SharedPrefs";


    public static ShowcaseView createShowCase(int id, Activity activity, long shotId, String title, String resourcesDescription, OnShowcaseEventListener listener) {
        return new ShowcaseView.Builder(activity)
                .setTarget(new ViewTarget(id, activity))
                .withMaterialShowcase()
                .setContentTitle(title)
                .setContentText(resourcesDescription)
                .setStyle(R.style.ShowcaseViewStyle)
                .hideOnTouchOutside()
                .setShowcaseEventListener(listener)
                .singleShot(shotId)
                .build();
    }

    public static byte[] toByteArray(Object obj) throws IOException
    {
        byte[] bytes = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        // Standard Java serialization, so obj and everything it references must be Serializable or
        // writeObject throws; fromByteArray reverses it.
        oos.writeObject(obj);
        bytes = bos.toByteArray();
        return bytes;
    }

    public static Object fromByteArray(byte[] bytes) throws IOException, ClassNotFoundException
    {
        Object obj = null;
        ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
        ObjectInputStream ois = new ObjectInputStream(bis);
        // The caller must cast the result, and ClassNotFoundException surfaces if the class that
        // was written cannot be loaded.
        obj = ois.readObject();
        return obj;
    }

    public static int getDayCountBetween(long from, long to)
    {
        // Reversed or equal instants return 0 instead of a negative count.
        if(to <= from) {
            return 0;
        }

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(to);
        int toYear = c.get(Calendar.YEAR);
        int toDay = c.get(Calendar.DAY_OF_YEAR);

        c.setTimeInMillis(from);
        // The day-of-year difference can go negative across years, and each loop pass then adds
        // the full length of the year being crossed; e.g. from day 364 of a 365-day year to day 2
        // of the next, -362 + 365 = 3.
        int daysBetween = toDay - c.get(Calendar.DAY_OF_YEAR);
        while (c.get(Calendar.YEAR) < toYear) {
            daysBetween += c.getActualMaximum(Calendar.DAY_OF_YEAR);
            c.add(Calendar.YEAR, 1);
        }
        return daysBetween;
    }


    // makeshift helper for parsing decimals using the correct format.
    public static DecimalFormat getLocaleSafeFormat(int numberOfDecimalPlaces)
    {
        String pattern = "#";
        // Builds "#" followed by one "#" per decimal place after a point, e.g. 2 gives "#.##",
        // which drops trailing zeros; 0 gives "#" with no fraction.
        if(numberOfDecimalPlaces != 0) {
             StringBuilder patternPlaces = new StringBuilder("#.");
            for(int i = 0; i < numberOfDecimalPlaces; ++i) {
                patternPlaces.append("#");
            }
             pattern = patternPlaces.toString();
        }

        // US-based symbols with '.' as the decimal separator keep parsing and formatting
        // independent of the device locale's comma convention.
        Locale locale = Locale.US;
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(locale);
        symbols.setDecimalSeparator('.');
        symbols.setGroupingSeparator('.');


        return new DecimalFormat(pattern, symbols);
    }

}
