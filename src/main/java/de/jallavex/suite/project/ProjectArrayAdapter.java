/*
 * Builds each row of a project list: it reuses a recycled row when one is given, loads the project
 * logo, and sets the project name as the title. The second line is filled in by type. It shows
 * either the client firm, or a client label followed by tracked time and cost, rendered as HTML.
 * Client or project lookups that throw leave the second line empty. Time lookups that throw leave
 * only the client label.
 */
package de.jallavex.suite.project;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;

import de.jallavex.suite.R;
import de.jallavex.suite.SuiteApplication;
import de.jallavex.suite.client.ClientException;
import de.jallavex.suite.time.BaseTime;
import de.jallavex.suite.time.Time;
import de.jallavex.suite.time.TimeException;
import de.jallavex.suite.ui.DateHelper;

import java.util.List;

/**
 * Lists projects in one row layout. The type decides the second line: SELECT_TYPE shows only the
 * client firm, and any other value shows the client name with tracked time and cost. PERIOD_TYPE
 * shows the report minutes of the shown period, also offline.
 */
public class ProjectArrayAdapter extends ArrayAdapter<Project> {

	/**
	 * Cast to Activity in getView to get the inflater, so this must be an Activity context or
	 * inflating throws ClassCastException.
	 */
	Context context;
	 
    int layoutResourceId;   
    /**
     * The same list given to the superclass; getView reads rows from it by position.
     */
    List<Project> data = null;
    
    public static final int SELECT_TYPE = 0;
    public static final int MAIN_TYPE = 1;
    public static final int PERIOD_TYPE = 2;
    
    private int type = SELECT_TYPE;
    
    public ProjectArrayAdapter(Context context, int layoutResourceId, List<Project> data,int type) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        this.type = type;
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        CategoryHolder holder = null;
       
        // Inflates and looks up child views only for a new row; the holder stored in the tag lets
        // recycled rows skip findViewById.
        if(row == null){
           
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new CategoryHolder();
            holder.txtTitle = (TextView)row.findViewById(R.id.cat); 
            holder.txtTitle2 = (TextView)row.findViewById(R.id.cat2); 
            holder.logo = (ImageView)row.findViewById(R.id.project_logo); 
           
            row.setTag(holder);
           
        }else{
            holder = (CategoryHolder)row.getTag();
        }
        
    	AQuery aq = new AQuery(context);
    	
    	Project project = data.get(position);
    	
    	// The logo is set on every call, either from the project URL or from the placeholder
    	// drawable, so a recycled row never keeps the previous project's image.
    	if(!project.getLogo().equals("")){
    		holder.logo.setScaleType(ImageView.ScaleType.FIT_START);
    		aq.id(holder.logo).image(project.getLogo());
    	}else{
    		holder.logo.setScaleType(ImageView.ScaleType.FIT_START);
    		aq.id(holder.logo).image(context.getResources().getDrawable(R.drawable.empty_logo));
    	}
        
        holder.txtTitle.setText(project.getName());
        
        
        try {
        	
        	if(type == SELECT_TYPE){
        		
	        	holder.txtTitle2.setText(project.getClient().getFirm());
        	
        	}else{
        		
        		String clientname = "";
        		long duration = 0;
        		
        		// Without a firm, the label is patronymic, name and surname joined by spaces, for
        		// example "A B C ". It is escaped before fromHtml, and the trailing space
        		// separates it from the duration.
        		if(project.getClient().getFirm().equals("")){
        			clientname = TextUtils.htmlEncode(project.getClient().getPatronymic()+" "+project.getClient().getName()+" "+project.getClient().getSurname())+" ";
        		}else{
        			clientname = TextUtils.htmlEncode(project.getClient().getFirm())+" ";
        		}
        		
        		try {
        			
        			// Offline, this sums the periods of all STOPPED times. Online or for PERIOD_TYPE,
        			// it converts report minutes to seconds, so 90 minutes becomes 5400.
        			if(SuiteApplication.getSuiteApplication().suite.isOffline() && type != PERIOD_TYPE){
        			
						List<Time> project_times= project.getTimesByStatus(BaseTime.STOPPED);
						
						for(Time t: project_times){
							duration+=t.getPeriod();
						}
        			
        			}else{
	        		
        				duration = project.getReportMinutes() * 60L;
        			
        			}
					
					
					String price = null;
					
					// A zero rate shows a red question mark instead of a cost.
					if(project.getRate() == 0){
						price = "<font color='red'>?\u00a0€</font>";
					}else{
						// Cost is seconds times the hourly rate over 3600. For example, 5400
						// seconds at rate 20 gives 5400 × 0.00556 ≈ "30.00 €". String.format uses
						// the default locale, so the decimal separator follows the device.
						price = String.format("%.2f", duration * (project.getRate()/3600.0)) + "\u00a0€";
					}

					// Appends "duration / price" after the client label.
					clientname+=DateHelper.periodToHmNoZeros(duration)+" / "+price;
					
				} catch (TimeException e) {
					e.printStackTrace();
				}
				
	            // fromHtml is needed for the font tag, so client names are escaped above.
	            holder.txtTitle2.setText(Html.fromHtml(clientname)); 
					
        		
        	}
			
		} catch (ClientException e) {
			// Clearing the line keeps a recycled row from showing another project's client.
			e.printStackTrace();
			holder.txtTitle2.setText("");
		} catch (ProjectException e) {
			e.printStackTrace();
			holder.txtTitle2.setText("");
		}
        
        // Tags the title view with its row position.
        holder.txtTitle.setTag(position);
       
        return row;
 
    }
    
    /**
     * Caches the row's child views in the row tag.
     */
    static class CategoryHolder
    {
        TextView txtTitle;
        TextView txtTitle2;
        ImageView logo;
       
    }
}
