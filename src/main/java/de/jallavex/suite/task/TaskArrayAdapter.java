/*
 * Fills list rows for tasks, reusing a recycled row when the list offers one and otherwise
 * inflating the layout given at construction.
 */
package de.jallavex.suite.task;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.jallavex.suite.R;

import java.util.List;

/**
 * Lists tasks in a row: the name, and the description below it.
 */
public class TaskArrayAdapter extends ArrayAdapter<Task> {

	int layoutResourceId;

	public TaskArrayAdapter(Context context, int layoutResourceId, List<Task> data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			// The context must be an Activity, since the inflater comes from it through this cast.
			row = ((Activity) getContext()).getLayoutInflater().inflate(layoutResourceId, parent, false);
		}
		// Both text views are set on every call, so a recycled row never keeps a previous task's
		// text.
		Task task = getItem(position);
		((TextView) row.findViewById(R.id.cat)).setText(task.getName());
		((TextView) row.findViewById(R.id.cat2)).setText(task.getDescription());
		return row;
	}
}
