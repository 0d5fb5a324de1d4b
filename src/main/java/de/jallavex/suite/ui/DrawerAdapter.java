/*
 * Fills a navigation drawer: the constructor frames the caller's labels with an account row on top
 * and a login or logout row at the bottom, and getView draws each row with an icon chosen by
 * position. The selected index is kept in pos; that row gets the active_tab colours and the plain
 * icon, other rows get selector drawables. Both methods read the application-wide suite to pick
 * labels and the row-1 icon set.
 */
package de.jallavex.suite.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.jallavex.suite.R;
import de.jallavex.suite.SuiteApplication;

import java.util.ArrayList;

public class DrawerAdapter extends ArrayAdapter<String>
{
	Context context;
	/**
	 * Holds the same list object passed to the superclass, so getView's indexes match the
	 * adapter's rows.
	 */
	private ArrayList<String> TextValue = new ArrayList<String>();
	/**
	 * Index of the selected row, compared with each position in getView.
	 */
	private int pos = 0;

	public DrawerAdapter(Context context, ArrayList<String> TextValue, int selectedPosition)
	{
		super(context, R.layout.drawer_list_file, TextValue);

		this.context = context;

		// The passed list is changed in place: one label goes in at index 0 and one is appended,
		// so the caller's items shift down by one, and a second adapter built on the same list
		// adds both again. With a null suite the list stays as given.
		if (SuiteApplication.getSuiteApplication().suite != null)
		{
			// Online shows the user's login on top and a logout entry last; offline shows
			// no_account and a login entry.
			if (!SuiteApplication.getSuiteApplication().suite.isOffline())
			{
				TextValue.add(0, SuiteApplication.getSuiteApplication().suite.user.getLogin());
				TextValue.add(context.getString(R.string.logout));
			} else
			{
				TextValue.add(0, context.getString(R.string.no_account));
				TextValue.add(context.getString(R.string.login_b));
			}
		}

		this.TextValue = TextValue;
		this.pos = selectedPosition;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A new row is inflated on every call; convertView is not reused.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View rowView = inflater.inflate(R.layout.drawer_list_file, parent, false);

		TextView text1 = (TextView) rowView.findViewById(R.id.drawer_text1);

		text1.setText(TextValue.get(position));

		ImageView img1 = (ImageView) rowView.findViewById(R.id.drawer_img1);

		switch (position)
		{
			// Row 0 is the account header and ends up with ic00 and the border colour on text,
			// icon and row, unless pos is 0, when the check after the switch paints it active_tab.
			case 0:
				if (pos == 0)
				{
					img1.setImageDrawable(context.getResources().getDrawable(de.jallavex.suite.R.drawable.ic00));
				} else
				{
					img1.setImageDrawable(context.getResources().getDrawable(de.jallavex.suite.R.drawable.ic0_selector));
				}

				img1.setImageDrawable(context.getResources().getDrawable(de.jallavex.suite.R.drawable.ic00));

				text1.setTextColor(context.getResources().getColor(R.color.white));
				text1.setBackgroundColor(context.getResources().getColor(R.color.border));
				img1.setBackgroundColor(context.getResources().getColor(R.color.border));

				LinearLayout rl = (LinearLayout) rowView;
				rl.setBackgroundColor(context.getResources().getColor(R.color.border));

				break;
			case 1:

				// Row 1 switches to the _1 icon set while a suite exists and its currentTime is
				// non-null.
				if (SuiteApplication.getSuiteApplication().suite == null || SuiteApplication.getSuiteApplication().suite.currentTime == null)
				{
					if (pos == 1)
					{
						img1.setImageDrawable(context.getResources().getDrawable(de.jallavex.suite.R.drawable.ic11));
					} else
					{
						img1.setImageDrawable(context.getResources().getDrawable(de.jallavex.suite.R.drawable.ic1_selector));
					}
				} else
				{

					if (pos == 1)
					{
						img1.setImageDrawable(context.getResources().getDrawable(de.jallavex.suite.R.drawable.ic11_1));
					} else
					{
						img1.setImageDrawable(context.getResources().getDrawable(de.jallavex.suite.R.drawable.ic1_1_selector));
					}

				}

				break;
			case 2:
				if (pos == 2)
				{
					img1.setImageDrawable(context.getResources().getDrawable(de.jallavex.suite.R.drawable.ic22));
				} else
				{
					img1.setImageDrawable(context.getResources().getDrawable(de.jallavex.suite.R.drawable.ic2_selector));
				}

				break;
			case 3:
				if (pos == 3)
				{
					img1.setImageDrawable(context.getResources().getDrawable(de.jallavex.suite.R.drawable.ic33));
				} else
				{
					img1.setImageDrawable(context.getResources().getDrawable(de.jallavex.suite.R.drawable.ic3_selector));
				}

				break;
			// From row 4 on, icon numbers differ from the position: row 4 uses ic66, row 5 ic44,
			// row 6 ic55; positions above 6 get no icon here.
			case 4:
				if (pos == 4)
				{
					img1.setImageDrawable(context.getResources().getDrawable(de.jallavex.suite.R.drawable.ic66));
				} else
				{
					img1.setImageDrawable(context.getResources().getDrawable(de.jallavex.suite.R.drawable.ic6_selector));
				}

				break;

			case 5:
				if (pos == 5)
				{
					img1.setImageDrawable(context.getResources().getDrawable(de.jallavex.suite.R.drawable.ic44));
				} else
				{
					img1.setImageDrawable(context.getResources().getDrawable(de.jallavex.suite.R.drawable.ic4_selector));
				}
				break;

			case 6:
				if (pos == 6)
				{
					img1.setImageDrawable(context.getResources().getDrawable(de.jallavex.suite.R.drawable.ic55));
				} else
				{
					img1.setImageDrawable(context.getResources().getDrawable(de.jallavex.suite.R.drawable.ic5_selector));
				}
				break;

		}

		// Runs after the switch so the selected row's active_tab colours override row 0's header
		// colours.
		if (position == pos)
		{

			text1.setTextColor(context.getResources().getColor(R.color.white));
			text1.setBackgroundColor(context.getResources().getColor(R.color.active_tab));
			img1.setBackgroundColor(context.getResources().getColor(R.color.active_tab));
			rowView.setBackgroundColor(context.getResources().getColor(R.color.active_tab));

		}

		return rowView;
	}
}
