/*
 * Receives a date picked in DateHelper.showDatePicker, with zero-based month.
 */
package de.jallavex.suite.ui;

import android.view.View;

public interface DateDialog
{
	public void onSetDate(int dayOfMonth, int monthOfYear, int year, View v);
}
