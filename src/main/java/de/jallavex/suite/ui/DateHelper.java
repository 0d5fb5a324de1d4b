/*
 * Converts between Unix seconds, formatted date strings and calendar fields, turns second counts
 * into hour and minute text, and opens date and time pickers. Every method is static and each call
 * builds its own Calendar or SimpleDateFormat, so the default time zone and locale apply except
 * where GMT is set. Unix values are whole seconds: they are multiplied by 1000 going into a Date
 * and divided by 1000 coming out. getCurrentDate and getCurrentDateTime chain getCurrentUnixTime
 * into the formatters, and showDatePicker splits a Unix time into fields with the getXFromUnixtime
 * methods.
 */
package de.jallavex.suite.ui;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.view.View;
import android.widget.DatePicker;

import de.jallavex.suite.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateHelper
{
	public static long getCurrentUnixTime()
	{
		Calendar cal = Calendar.getInstance();
		// The GMT zone only affects field reads; getTime() gives the same instant either way, so
		// the result is plain seconds since the epoch.
		cal.setTimeZone(TimeZone.getTimeZone("GMT"));
		cal.setTime(new Date());

		Date date = cal.getTime();
		return date.getTime() / 1000;

	}

	public static long getFirstDayofYear()
	{
		Calendar calendar = Calendar.getInstance();
		// Gives local midnight at the start of January 1 of the current year; the year is not set,
		// so it stays the current one.
		calendar.set(Calendar.DATE, 1);
		calendar.set(Calendar.MONTH, Calendar.JANUARY);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		Date date = calendar.getTime();
		return date.getTime() / 1000;
	}

	public static long getFirstDayofMonth()
	{
		Calendar calendar = Calendar.getInstance();
		// Year and month stay those of now; only the day moves to 1 and the clock is cleared to
		// local midnight.
		calendar.set(Calendar.DATE, 1);

		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		Date date = calendar.getTime();
		return date.getTime() / 1000;
	}

	public static long getToday()
	{

		Calendar calendar = Calendar.getInstance();

		// Only the clock fields are cleared, giving local midnight of the current day.
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		Date date = calendar.getTime();
		return date.getTime() / 1000;
	}

	public static long getLastDayofMonth()
	{
		Calendar calendar = Calendar.getInstance();
		// getActualMaximum follows the current month's length, e.g. 30 in a 30-day month; the time
		// 23:59:59 makes the value mark the end of that day.
		int lastDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		calendar.set(Calendar.DAY_OF_MONTH, lastDay);

		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		calendar.set(Calendar.MILLISECOND, 0);

		Date date = calendar.getTime();
		return date.getTime() / 1000;

	}

	public static String getCurrentDateTime()
	{
		return (unixTimeToDateTime(getCurrentUnixTime()));
	}

	public static String getCurrentDate()
	{
		return (unixTimeToDate(getCurrentUnixTime()));
	}

	public static long dateToUnixTime(String date)
	{
		// Input must match this pattern with month names in the default locale, as written by
		// unixTimeToDate; on a ParseException date_obj stays null and the return line throws
		// NullPointerException.
		SimpleDateFormat sdf = new SimpleDateFormat("d. MMM yyyy");
		Date date_obj = null;

		try
		{
			date_obj = sdf.parse(date);
		} catch (ParseException e)
		{
			e.printStackTrace();
		}

		return date_obj.getTime() / 1000;
	}

	public static long dateToUnixTimeYYYYMMDD(String date)
	{
		// A string not in yyyy-MM-dd form takes the same path as in dateToUnixTime: date_obj stays
		// null before the division.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date_obj = null;

		try
		{
			date_obj = sdf.parse(date);
		} catch (ParseException e)
		{
			e.printStackTrace();
		}

		return date_obj.getTime() / 1000;
	}

	public static long dateTimeToUnixTime(String date)
	{
		// Reads back what unixTimeToDateTime writes, in the default zone; unparsable input fails
		// as in dateToUnixTime.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date_obj = null;

		try
		{
			date_obj = sdf.parse(date);
		} catch (ParseException e)
		{
			e.printStackTrace();
		}

		return date_obj.getTime() / 1000;
	}

	public static long timeToUnixTime(String time)
	{

		// A time-only pattern yields that time on the epoch day in the default zone, so the result
		// is seconds since midnight minus the zone offset; a parse failure returns 0.
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");

		Date date;
		try
		{
			date = format.parse(time);
			return (date.getTime() / 1000);
		} catch (ParseException e)
		{
			e.printStackTrace();
			return 0;
		}

	}

	public static long timeToUnixTimeGMT(String time)
	{
		Date date;

		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		// With GMT there is no offset, so the result is seconds since midnight, e.g. "01:30:00"
		// gives 5400; 0 is both the failure value and the value for "00:00:00".
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

		try
		{
			date = sdf.parse(time);
			return (date.getTime() / 1000);
		} catch (ParseException e)
		{

			e.printStackTrace();
		}
		return 0;

	}

	public static String unixTimeToDate(long ut)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("d. MMM yyyy");
		return sdf.format(new Date(ut * 1000));

	}

	public static String unixTimeToyyyyMMdd(long ut)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(new Date(ut * 1000));

	}

	public static String unixTimeToMontYear(long ut)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("MMM yyyy");
		return sdf.format(new Date(ut * 1000));
	}

	public static String unixTimeToYear(long ut)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
		return sdf.format(new Date(ut * 1000));
	}

	public static Date getDateDayMonthYear(int year, int month, int day)
	{

		// Month is zero-based as in Calendar.MONTH (0 is January); the clock fields are zeroed so
		// the Date is local midnight of that day.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.DAY_OF_MONTH, day);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		return cal.getTime();
	}

	public static String dayMonthYearToDate(int d, int m, int y)
	{
		// Arguments arrive as day, month, year and are handed on reordered as year, month, day.
		SimpleDateFormat sdf = new SimpleDateFormat("d. MMM yyyy");

		return sdf.format(getDateDayMonthYear(y, m, d));
	}

	public static int getDayFromUnixtime(long ut)
	{

		Calendar cal = Calendar.getInstance();
		// The field is read in the default zone, so a Unix time near midnight GMT can land on a
		// neighbouring day here.
		cal.setTime(new Date(ut * 1000));
		return (cal.get(Calendar.DAY_OF_MONTH));
	}

	public static int getMonthFromUnixtime(long ut)
	{

		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date(ut * 1000));
		// Calendar.MONTH is zero-based, which is what DatePickerDialog and getDateDayMonthYear
		// expect.
		return (cal.get(Calendar.MONTH));
	}

	public static int getYearFromUnixtime(long ut)
	{

		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date(ut * 1000));
		return (cal.get(Calendar.YEAR));
	}

	public static String unixTimeToDateTime(long ut)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(new Date(ut * 1000));

	}

	public static String unixTimeToddMM(long ut)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.");
		return sdf.format(new Date(ut * 1000));

	}

	public static long unixTimeAddOneYear(long ut)
	{

		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date(ut * 1000));
		// Calendar.add clamps an invalid day, e.g. February 29 plus one year becomes February 28.
		cal.add(Calendar.YEAR, 1);

		Date date = cal.getTime();
		return date.getTime() / 1000;

	}

	public static long unixTimeAddOneMonth(long ut)
	{

		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date(ut * 1000));
		// A day past the next month's length is clamped, e.g. the 31st plus one month becomes the
		// 30th of a 30-day month.
		cal.add(Calendar.MONTH, 1);

		Date date = cal.getTime();
		return date.getTime() / 1000;
	}

	public static long unixTimeAddOneDay(long ut)
	{

		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date(ut * 1000));
		// Adding to DAY_OF_YEAR still carries into the next year, and the local clock time is kept
		// across a daylight-saving change, so the step can differ from 86400 seconds.
		cal.add(Calendar.DAY_OF_YEAR, 1);

		Date date = cal.getTime();
		return date.getTime() / 1000;
	}

	public static void showDatePicker(final DateDialog dd, final View v, long current_date)
	{

		int year = 0;
		int month = 0;
		int day = 0;

		// -1 means no preset date and opens the picker on today; any other value is split into
		// year, zero-based month and day.
		if (current_date != -1)
		{

			year = getYearFromUnixtime(current_date);
			month = getMonthFromUnixtime(current_date);
			day = getDayFromUnixtime(current_date);

		} else
		{
			Calendar c = Calendar.getInstance();

			year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH);
			day = c.get(Calendar.DAY_OF_MONTH);
		}

		DatePickerDialog dpd = new DatePickerDialog(v.getContext(), new DatePickerDialog.OnDateSetListener()
		{
			@Override
			public void onDateSet(DatePicker dp, int y, int m, int d)
			{
				// The platform listener gives year, month, day; DateDialog takes day, month, year
				// plus the view, so the order is swapped here.
				dd.onSetDate(d, m, y, v);
			}
		}, year, month, day);

		// Relabels the positive button with R.string.done; passing dpd as its click listener keeps
		// the dialog's own handling, which is what fires onDateSet.
		dpd.setButton(TimePickerDialog.BUTTON_POSITIVE, v.getContext().getResources().getString(R.string.done), dpd);

		dpd.show();

	}

	public static void showTimePicker(View v, TimePickerDialog.OnTimeSetListener otsl)
	{

		// The picker opens at 00:00 in 24-hour mode and the chosen time goes straight to otsl.
		TimePickerDialog tpd = new TimePickerDialog(v.getContext(), otsl, 0, 0, true);

		tpd.show();
	}

	public static String periodToHms(long period)
	{

		String s_s;
		String h_h;
		String m_m;

		// Example: 3725 gives s = 5, h = 1, m = (3725 - 3600) / 60 = 2, so "01h 02m 05s". Hours do
		// not wrap at 24, so 90000 gives "25h 00m 00s"; padding adds a zero only below 10.
		long s = period % 60;

		if (s < 10)
			s_s = "0" + String.valueOf(s) + "s";
		else
			s_s = String.valueOf(s) + "s";

		long h = period / (3600);

		if (h < 10)
			h_h = "0" + String.valueOf(h) + "h";
		else
			h_h = String.valueOf(h) + "h";

		long m = (period - (h * 3600)) / 60;
		if (m < 10)
			m_m = "0" + String.valueOf(m) + "m";
		else
			m_m = String.valueOf(m) + "m";

		return (h_h + " " + m_m + " " + s_s);
	}

	public static String periodToHm(long period)
	{

		String h_h;
		String m_m;

		// Seconds are dropped by integer division, e.g. 3725 gives "01h 02m".
		long h = period / (3600);

		if (h < 10)
			h_h = "0" + String.valueOf(h) + "h";
		else
			h_h = String.valueOf(h) + "h";

		long m = (period - (h * 3600)) / 60;
		if (m < 10)
			m_m = "0" + String.valueOf(m) + "m";
		else
			m_m = String.valueOf(m) + "m";

		return (h_h + " " + m_m);
	}

	public static String periodToHmNoLetters(long period)
	{

		String h_h;
		String m_m;

		// Same numbers as periodToHm without letters, e.g. 3725 gives "01:02"; periodToTime gives
		// identical output.
		long h = period / (3600);

		if (h < 10)
			h_h = "0" + String.valueOf(h);
		else
			h_h = String.valueOf(h);
		long m = (period - (h * 3600)) / 60;
		if (m < 10)
			m_m = "0" + String.valueOf(m);
		else
			m_m = String.valueOf(m);

		return (h_h + ":" + m_m);
	}

	public static String periodToHmNoZeros(long period)
	{

		String h_h;
		String m_m;

		long h = period / (3600);

		// No padding, e.g. 3725 gives "1h 2m" and 300 gives "0h 5m".
		h_h = String.valueOf(h) + "h";

		long m = (period - (h * 3600)) / 60;

		m_m = String.valueOf(m) + "m";

		return (h_h + " " + m_m);
	}

	public static long countPeriodMinutes(long period)
	{

		// Total minutes, not the remainder: 3725 gives 62, whereas periodToMinutes gives 2.
		return (period / 60);

	}

	public static String periodToTime(long period)
	{

		String h_h;
		String m_m;

		long h = period / (3600);

		if (h < 10)
			h_h = "0" + String.valueOf(h);
		else
			h_h = String.valueOf(h);

		long m = (period - (h * 3600)) / 60;
		if (m < 10)
			m_m = "0" + String.valueOf(m);
		else
			m_m = String.valueOf(m);

		return (h_h + ":" + m_m);
	}

	public static long periodToHours(long period)
	{
		String h_h;
		String m_m;
		String s_s;

		long s = period % 60;

		if (s < 10)
			s_s = "0" + String.valueOf(s) + "s";
		else
			s_s = String.valueOf(s) + "s";

		long h = period / (3600);

		if (h < 10)
			h_h = "0" + String.valueOf(h) + "h";
		else
			h_h = String.valueOf(h) + "h";

		long m = (period - (h * 3600)) / 60;
		if (m < 10)
			m_m = "0" + String.valueOf(m) + "m";
		else
			m_m = String.valueOf(m) + "m";

		// Whole hours only, e.g. 3725 gives 1.
		return (h);

	}

	public static long periodToMinutes(long period)
	{
		String h_h;
		String m_m;
		String s_s;

		long s = period % 60;

		if (s < 10)
			s_s = "0" + String.valueOf(s) + "s";
		else
			s_s = String.valueOf(s) + "s";

		long h = period / (3600);

		if (h < 10)
			h_h = "0" + String.valueOf(h) + "h";
		else
			h_h = String.valueOf(h) + "h";

		long m = (period - (h * 3600)) / 60;
		if (m < 10)
			m_m = "0" + String.valueOf(m) + "m";
		else
			m_m = String.valueOf(m) + "m";

		// Minutes left after whole hours, e.g. 3725 gives 2.
		return (m);

	}

}
