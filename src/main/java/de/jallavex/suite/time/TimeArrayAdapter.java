/*
 * Fills one list row per Time with its duration, its comment and, unless MAIN_TYPE holds, its
 * start day and month. A project header with the project name, reported time and money appears
 * above a row whose project id differs from the previous row's. Headers therefore group rows only
 * when the list is ordered by project id, as ByProjectComparator does. Each row's child views are
 * kept in a CategoryHolder stored in the row's tag.
 */
package de.jallavex.suite.time;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.jallavex.suite.R;
import de.jallavex.suite.ui.DateHelper;

import java.util.List;

/**
 * ArrayAdapter for Times.
 */
@SuppressWarnings("ConstantConditions")
public class TimeArrayAdapter extends ArrayAdapter<Time> {

	public static final int DAY_TYPE = 0;
	public static final int MAIN_TYPE = 1;
	List<Time> data = null;
	int layoutResourceId;
	Context context;
	private int type = DAY_TYPE; // MAIN_TYPE shows the period only, otherwise date and period

	public TimeArrayAdapter(Context context, int layoutResourceId, List<Time> data, int t) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
		this.type = t;
		String date = "";
		// If any two items start on different days, compared by day and month only, the type
		// becomes DAY_TYPE whatever t was passed, so each row shows its date.
		for (Time t1 : data) {
			if (date.equals("")) {
				date = DateHelper.unixTimeToddMM(t1.getStartdate());
			}
			if (!DateHelper.unixTimeToddMM(t1.getStartdate()).equals(date)) {
				this.type = DAY_TYPE;
				break;
			}
		}
	}

	@SuppressWarnings("ConstantConditions")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		CategoryHolder holder;
		if (row == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new CategoryHolder();
			holder.txtTitle = (TextView) row.findViewById(R.id.cat);
			holder.txtTitle2 = (TextView) row.findViewById(R.id.cat2);
			holder.prcont = row.findViewById(R.id.project_cont);
			holder.prrate = (TextView) row.findViewById(R.id.project_rate);
			holder.prname = (TextView) row.findViewById(R.id.project_name);

			row.setTag(holder);
		} else {
			holder = (CategoryHolder) row.getTag();
		}
		Time task = data.get(position);
		Time task0 = null;
		// At position 0, get(-1) throws and task0 stays null; the header check below tests the
		// position first, so task0 is not used then.
		try{
			task0 = data.get(position-1);
		}
		catch (Exception e){
			task0 = null;
		}

		// the project header is shown only when the project changes
		if (position != 0 && task0.getProjectId() == task.getProjectId()) {
			holder.prcont.setVisibility(View.GONE);
		} else {


			holder.prcont.setVisibility(View.VISIBLE);
			// A failure while filling the header leaves it empty, not with a recycled row's texts.
			try {
				holder.prname.setText(task.getProject().getName());

				// Multiplying by 60 turns the report minutes into seconds, the unit used by
				// periodToHmNoZeros and by the rate division below. For example, 90 minutes gives
				// 5400 s, and a rate of 30 gives 5400 * 30 / 3600 = 45.00 €.
				long period = task.getProject().getReportMinutes()*60L;
				String sl = "", sum = "";
				// A rate of exactly 0.0 shows a red question mark instead of a zero sum;
				// Html.fromHtml below parses that markup.
				if (task.getProject().getRate() == 0.0) {
					sum = "<font color='red'>?\u00a0\u20ac</font>";
				} else {
					sum = String.format("%.2f", (period * (task.getProject().getRate() / 3600))) + "\u00a0\u20ac";
				}
				sl += DateHelper.periodToHmNoZeros(period) + " / " + sum;
				holder.prrate.setText(Html.fromHtml(sl), TextView.BufferType.SPANNABLE);
			} catch (Exception e) {
				holder.prname.setText("");
				holder.prrate.setText("");
			}
		}
		// Only MAIN_TYPE drops the date, and the constructor keeps MAIN_TYPE only when every item
		// shares one day and month.
		if (this.type == MAIN_TYPE) {
			holder.txtTitle.setText(" " + DateHelper.periodToHm(task.getPeriod()));
		} else {
			holder.txtTitle.setText(" " + DateHelper.unixTimeToddMM(task.getStartdate()) + " " + DateHelper.periodToHm(task.getPeriod()));
		}
		// An empty comment hides and clears the second line, so a reused row never shows another
		// item's comment.
		if (!task.getComment().equals("")) {
			holder.txtTitle2.setText(task.getComment());
			holder.txtTitle2.setVisibility(View.VISIBLE);
		} else {
			holder.txtTitle2.setVisibility(View.GONE);
			holder.txtTitle2.setText("");
		}
		holder.txtTitle.setTag(position);
		return row;

	}

	/**
	 * Holds the child views found once when a row is inflated, so reused rows skip findViewById.
	 */
	static class CategoryHolder {
		TextView txtTitle;
		TextView txtTitle2;
		View prcont;
		TextView prname;
		TextView prrate;

	}
}
