/*
 * Lets the user pick one project from the shared SuiteService list and hands its id back to the
 * caller as "project_id" with RESULT_OK. onCreate starts a reload when one is flagged and nothing
 * is loading. It then fills the list at once, or shows a loading dialog while a background thread
 * polls the loading flags and later fills the list on the UI thread. If the list is empty, the
 * create screen opens for a result, and onActivityResult passes that result on. The screen closes
 * there only when it was launched with "fromTimerClick".
 */
package de.jallavex.suite;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import de.jallavex.suite.project.Project;
import de.jallavex.suite.project.ProjectArrayAdapter;
import de.jallavex.suite.service.SuiteService;

public class ProjectListActivity extends BaseActivity {
  
  /**
   * Request code shared by both launches of CreateProjectActivity; onActivityResult acts only on
   * results that carry it.
   */
  private static final int CREATE_PROJECT_REQUEST_CODE = 4288965;
  
  /**
   * Both fields are filled in onCreate from the application singleton, so this screen works on the
   * same project list the other screens use.
   */
  protected SuiteApplication sapp = null;
  protected SuiteService suite = null;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_project_list);
    sapp = SuiteApplication.getSuiteApplication();
    suite = sapp.suite;
    
    // A reload starts only when one is requested and neither clients nor projects are already
    // loading, so this screen never starts a second load on top of a running one.
    if ((suite.reloadData) && (!suite.loadingClients) && (!suite.loadingProjects)) {
      suite.reLoadData(ProjectListActivity.this);
    }
    
    // The flags are read again after the reload call, so a load that is still running leads to the
    // waiting branch.
    if ((!suite.loadingClients) && (!suite.loadingProjects)) {
      setData();
    } else {
      
      showLoadingDialog();
      
      Thread thread = new Thread() {
        public void run() {
          // Polls both flags every 100 ms until both are false; an interrupt is only logged and
          // the loop keeps waiting.
          while ((suite.loadingClients) || (suite.loadingProjects)) {
            try {
              sleep(100);
            } catch (InterruptedException e) {
              e.printStackTrace();
            }
          }
          // setData touches views, so it is posted to the UI thread once loading has ended.
          runOnUiThread(new Runnable() {
            public void run() {
              cancelLoadingDialog();
              setData();
            }
          });
        }
      };
      thread.start();
    }
    
    getActionBar().setDisplayHomeAsUpEnabled(true);
  }
  
  /**
   * Restores each project's report minutes, binds the list in select mode and wires the tap that
   * returns the chosen id. With no projects, it opens the create screen instead.
   */
  public void setData() {
    
    // reset min cache
    for (Project p : this.suite.projects) {
      p.setReportMinutes(p.reportMinutesOriginal);
    }
    
    final ListView projects = (ListView) findViewById(R.id.content_list);
    projects
        .setAdapter(new ProjectArrayAdapter(ProjectListActivity.this, R.layout.project_item,
            this.suite.projects, ProjectArrayAdapter.SELECT_TYPE));
    
    projects.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
        ProjectArrayAdapter caa = ((ProjectArrayAdapter) projects.getAdapter());
        Project c = caa.getItem(position);
        Intent i = new Intent();
        // The Intent is stored by setResult and only delivered on finish, so the extra added on
        // the next line still travels with the result.
        setResult(RESULT_OK, i);
        i.putExtra("project_id", c.getId());
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
      }
    });
    // With nothing to pick, the create screen opens at once; its result comes back through
    // onActivityResult under CREATE_PROJECT_REQUEST_CODE.
    if (this.suite.projects.isEmpty()) {
      Intent i = new Intent(ProjectListActivity.this, CreateProjectActivity.class);
      startActivityForResult(i, CREATE_PROJECT_REQUEST_CODE);
      overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }
  }
  
  @Override
  public void onResume() {
    super.onResume();
    
    // A fresh adapter shows projects added or changed while the screen was hidden. The click
    // listener stays on the ListView and reads whichever adapter is current.
    final ListView projects = (ListView) findViewById(R.id.content_list);
    projects
        .setAdapter(new ProjectArrayAdapter(ProjectListActivity.this, R.layout.project_item,
            this.suite.projects, ProjectArrayAdapter.SELECT_TYPE));
    
  }
  
  @Override
  protected void onDestroy() {
    // Dismisses a loading dialog that may still be showing if the activity is destroyed while data
    // loads.
    cancelLoadingDialog();
    super.onDestroy();
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    
    getMenuInflater().inflate(R.menu.project_list, menu);
    return true;
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == CREATE_PROJECT_REQUEST_CODE) {
      Intent intent = new Intent();
      if (resultCode == RESULT_OK) {
        setResult(RESULT_OK, intent);
        // Forwards the new project's id to this screen's caller, or 0 if the extra is absent.
        intent.putExtra("project_id", data.getLongExtra("project_id", 0));
        
      } else {
        
        setResult(RESULT_CANCELED);
        
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
      }
      
      // Otherwise the list stays open, and onResume shows the newly created project in it.
      if (getIntent().getBooleanExtra("fromTimerClick", false)) {
        finish();
      }
    }
    
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    
    switch (item.getItemId()) {
    
      case R.id.menu_add_project:
        Intent i = new Intent(ProjectListActivity.this, CreateProjectActivity.class);
        startActivityForResult(i, CREATE_PROJECT_REQUEST_CODE);
        
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        
        return true;
        
      case android.R.id.home:
        Intent intent = new Intent();
        // Leaving through the home button always reports RESULT_CANCELED, replacing any result set
        // earlier.
        setResult(RESULT_CANCELED, intent);
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        break;
      default:
        return super.onOptionsItemSelected(item);
      
    }
    
    return true;
  }
  
}
