/*
 * Shows the project list as the main projects screen, with a navigation drawer. Loading works the
 * same way as in the picker list: a reload starts if one is flagged, and the list fills either at
 * once or after a polling thread sees both loading flags clear. Tapping a project opens
 * CreateProjectActivity with that project's id. No result is requested, so changes show up through
 * onResume rebuilding the adapter. initDrawer builds the drawer and its ActionBarDrawerToggle. The
 * later callbacks onPostCreate, onOptionsItemSelected and onConfigurationChanged all use that
 * toggle, so initDrawer must run first in onCreate.
 */
package de.jallavex.suite;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import de.jallavex.suite.interfaces.drawerInterface;
import de.jallavex.suite.project.Project;
import de.jallavex.suite.project.ProjectArrayAdapter;
import de.jallavex.suite.service.SuiteService;
import de.jallavex.suite.ui.DrawerAdapter;
import de.jallavex.suite.ui.UIHelper;

import java.util.ArrayList;

public class ProjectsActivity extends BaseActivity implements drawerInterface {
  
  private DrawerLayout    mDrawerLayout;
  private ListView        mDrawerList;
  /**
   * The support-library ActionBarDrawerToggle used here is deprecated; the annotation silences
   * that warning for this field.
   */
  @SuppressWarnings("deprecation")
  private ActionBarDrawerToggle mDrawerToggle;
  private String[]        mLeftMenuTitles;
  
  /**
   * Both fields are filled in onCreate from the application singleton, so the projects list shown
   * here is the one shared with other screens.
   */
  protected SuiteApplication sapp  = null;
  protected SuiteService     suite = null;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_projects);
    
    sapp = SuiteApplication.getSuiteApplication();
    suite = sapp.suite;
    
    // A reload starts only when one is requested and no load is running, so this screen never
    // starts a second load over a running one.
    if ((suite.reloadData) && (!suite.loadingClients) && (!suite.loadingProjects)) {
      suite.reLoadData(ProjectsActivity.this);
      
    }
    
    // If a load is still running at this point, the list is filled later by the waiting thread
    // instead.
    if ((!suite.loadingClients) && (!suite.loadingProjects)) {
      setData();
    } else {
      
      showLoadingDialog();
      
      // The picker list's wait, here polling every 500 ms. setData runs on the UI thread because
      // it touches views.
      Thread thread = new Thread() {
        @Override
        public void run() {
          // An interrupt is only logged; the loop keeps polling until both flags are false.
          while ((suite.loadingClients) || (suite.loadingProjects)) {
            try {
              sleep(500);
            } catch (InterruptedException e) {
              e.printStackTrace();
            }
          }
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              cancelLoadingDialog();
              setData();
            }
          });
        }
      };
      thread.start();
    }
    
    // Runs in both branches before onCreate returns, so mDrawerToggle is set by the time
    // onPostCreate calls syncState even while data is still loading.
    initDrawer();
    
  }
  
  /**
   * Restores each project's report minutes from reportMinutesOriginal, binds the list in main mode
   * and makes a tap open that project in the create screen.
   */
  public void setData() {
    
    // reset min cache
    for (Project p : this.suite.projects) {
      p.setReportMinutes(p.reportMinutesOriginal);
    }
    
    final ListView projects = (ListView) findViewById(R.id.content_list);
    projects
        .setAdapter(new ProjectArrayAdapter(ProjectsActivity.this, R.layout.project_item,
            this.suite.projects, ProjectArrayAdapter.MAIN_TYPE));
    
    projects.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
        ProjectArrayAdapter caa = ((ProjectArrayAdapter) projects.getAdapter());
        Project p = caa.getItem(position);
        // Started without a result, so edits made there reach this list only through the adapter
        // rebuilt in onResume.
        Intent i = new Intent(ProjectsActivity.this, CreateProjectActivity.class);
        i.putExtra("project_id", p.getId());
        startActivity(i);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
      }
    });
  }
  
  @Override
  public void onResume() {
    super.onResume();
    
    // A fresh adapter shows projects changed elsewhere. The click listener stays on the ListView
    // and reads whichever adapter is current.
    final ListView projects = (ListView) findViewById(R.id.content_list);
    projects
        .setAdapter(new ProjectArrayAdapter(ProjectsActivity.this, R.layout.project_item,
            this.suite.projects, ProjectArrayAdapter.MAIN_TYPE));
    
  }
  
  @Override
  protected void onDestroy() {
    // Dismisses a loading dialog that may still be showing if the activity ends during a load.
    cancelLoadingDialog();
    super.onDestroy();
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    
    getMenuInflater().inflate(R.menu.projects, menu);
    return true;
  }
  
  /**
   * Opens the create screen without a project_id extra, unlike a tap on a list item.
   */
  public void GoToCreateProject() {
    Intent i = new Intent(ProjectsActivity.this, CreateProjectActivity.class);
    startActivity(i);
    overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    
    // The toggle gets the item first, so the home icon opens or closes the drawer instead of
    // reaching the switch below.
    if (mDrawerToggle.onOptionsItemSelected(item)) {
      return true;
    }
    
    switch (item.getItemId()) {
    
      case R.id.menu_add_project:
        GoToCreateProject();
        return true;
      
      default:
        return super.onOptionsItemSelected(item);
      
    }
  }
  
  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    // Called after state restore so the drawer indicator matches whether the drawer is open.
    mDrawerToggle.syncState();
  }
  
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    
    mDrawerToggle.onConfigurationChanged(newConfig);
  }
  
  /**
   * Re-reads the menu titles and builds a new adapter, click listener and toggle each time it
   * runs, so it can also refresh an existing drawer.
   */
  public void initDrawer() {
    
    mLeftMenuTitles = getResources().getStringArray(R.array.left_menu);
    mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
    mDrawerList = (ListView) findViewById(R.id.left_drawer);
    ArrayList<String> als = new ArrayList<String>();
    
    // Copies the string array into the list type that DrawerAdapter takes.
    for (String s : mLeftMenuTitles) {
      als.add(s);
    }
    mDrawerList.setAdapter(new DrawerAdapter(ProjectsActivity.this, als, 2));
    
    final Activity activity = this;
    
    mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      
      @Override
      public void onItemClick(AdapterView<?> parent, android.view.View v, int position, long id) {
        // Hands the tapped row on shifted by one, so the first row (position 0) is passed as 1.
        UIHelper.goToDrawerItem(activity, position + 1, 3, (ListView) parent);
        
      }
    });
    
    // Both drawer callbacks are overridden empty, so opening or closing the drawer does nothing
    // beyond what the toggle itself does.
    mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer,
        R.string.drawer_open, R.string.drawer_close) {
      
      public void onDrawerClosed(View view) {
      }
      
      public void onDrawerOpened(View drawerView) {
      }
    };
    
    // Registers the toggle so it follows the drawer sliding open and closed.
    mDrawerLayout.setDrawerListener(mDrawerToggle);
    
    getActionBar().setDisplayHomeAsUpEnabled(true);
    getActionBar().setHomeButtonEnabled(true);
    
  }
  
  @Override
  public void closeDrawer() {
    mDrawerLayout.closeDrawers();
    // After closing, the drawer is rebuilt through initDrawer, which replaces its adapter,
    // listener and toggle.
    initDrawer();
    
  }
  
}
