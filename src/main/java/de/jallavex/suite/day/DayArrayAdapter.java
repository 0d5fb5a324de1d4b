/*
 * Builds list rows for Day objects: each row shows the day's date and a line with worked time and
 * earned amount. When the day at position 0 has Time entries, that row also shows a project block
 * built from its first entry. Rows are inflated once and their child views cached in a
 * CategoryHolder stored as the row's tag, so recycled rows skip the lookups. Each amount is
 * seconds multiplied by the hourly rate divided by 3600, shown to two decimals, or a red question
 * mark when the rate is zero.
 */
package de.jallavex.suite.day;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;

import de.jallavex.suite.R;
import de.jallavex.suite.time.Time;
import de.jallavex.suite.ui.DateHelper;

import java.util.List;

public class DayArrayAdapter extends ArrayAdapter<Day>
{
    public static final int SELECT_TYPE = 0;
    public static final int MAIN_TYPE = 1;

    Context context;
    int layoutResourceId;
    List<Day> data = null;
    private int type = DayArrayAdapter.SELECT_TYPE;

    public DayArrayAdapter(Context context, int layoutResourceId, List<Day> data, int t)
    {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        this.type = t;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
        CategoryHolder holder = null;

        if(row == null)
        {
            // The cast requires the context passed to the constructor to be an Activity; any other
            // Context throws ClassCastException here.
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new CategoryHolder();
            holder.txtTitle = (TextView)row.findViewById(R.id.cat);
            holder.txtTitle2 = (TextView)row.findViewById(R.id.cat2);
            holder.prcont = row.findViewById(R.id.project_cont);
            holder.prrate = (TextView)row.findViewById(R.id.project_rate);
            holder.prname = (TextView)row.findViewById(R.id.project_name);

            row.setTag(holder);
        } else {
            holder = (CategoryHolder)row.getTag();
        }

        AQuery aq = new AQuery(context);
        Day day = data.get(position);

        holder.txtTitle.setText(day.getDayDate());
        String sl = "";
        // report minutes converted to seconds
        long period = day.getReportMinutes()*60L;
        if(day.times.size() > 0)
        {
            // Only the first row shows the project block; the other branches set it GONE because a
            // recycled row may still have it visible.
            if(position == 0)
            {
                holder.prcont.setVisibility(View.VISIBLE);
                try
                {
                    Time task = day.times.get(0);
                    String sl_ = "";
                    holder.prname.setText(task.getProject().getName());
                    long period_ = task.getProject().getReportMinutes()*60L;
                    String sum;
                    // The font tag only colours the text because the string goes through
                    // Html.fromHtml before being set.
                    if(task.getProject().getRate() == 0) sum = "<font color='red'>?\u00a0\u20ac</font>";
                    else sum = String.format("%.2f",period_*(task.getProject().getRate()/3600.0))+"\u00a0\u20ac";
                    sl_ += DateHelper.periodToHmNoZeros(period_) + " / " + sum;
                    holder.prrate.setText(Html.fromHtml(sl_), TextView.BufferType.SPANNABLE);
                }
                catch (Exception e) {}

            }
            else
            {
                holder.prcont.setVisibility(View.GONE);
            }
        }
        else
        {
            holder.prcont.setVisibility(View.GONE);
        }

        String sum;
        // The amount is seconds times rate divided by 3600. For example, 90 minutes is 5400 s, and
        // at 40.0 per hour that gives 5400 × 40 / 3600 = 60.00.
        if(day.getRate() == 0) sum = "<font color='red'>?\u00a0\u20ac</font>";
        else sum = String.format("%.2f",period*(day.getRate()/3600.0))+"\u00a0\u20ac";
        // The duration comes from the same seconds value used for the amount, so both reflect the
        // day's report minutes.
        sl += DateHelper.periodToHmNoZeros(period) + " / " + sum;
        holder.txtTitle2.setText(Html.fromHtml(sl), TextView.BufferType.SPANNABLE);

        holder.txtTitle.setTag(position);

        return row;
    }

    /**
     * Caches the row's child views so getView looks them up only when a row is first inflated.
     */
    static class CategoryHolder
    {
        TextView txtTitle;
        TextView txtTitle2;
        View prcont;
        TextView prrate;
        TextView prname;
    }
}
