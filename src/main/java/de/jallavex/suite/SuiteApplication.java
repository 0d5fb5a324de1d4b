/*
 * Stores itself in a static field when the process starts, so any activity can reach shared state
 * through getSuiteApplication(). It holds the SuiteService that the project screens read, an API
 * manager created in onCreate, and a current-activity reference set from outside.
 */
package de.jallavex.suite;

import android.app.Activity;
import android.app.Application;

import de.jallavex.suite.api.FreelanceApiManager;
import de.jallavex.suite.service.SuiteService;

public class SuiteApplication extends Application {
  
  private static SuiteApplication instance;
  /**
   * Starts as null and is not assigned in this class; the project screens read it in their
   * onCreate.
   */
  public SuiteService             suite       = null;
  public FreelanceApiManager      fApi        = null;
  /**
   * Static and process-wide; it starts in MainActivity's timer mode.
   */
  public static int               mainAcMode  = MainActivity.TIMER_MODE;
  
  private Activity                mCurrentActivity = null;
  
  @Override
  public void onCreate() {
    super.onCreate();
    instance = this;
    fApi = new FreelanceApiManager();
  }
  
  public static SuiteApplication getSuiteApplication() {
    return instance;
  }
  
  public Activity getCurrentActivity() {
    return mCurrentActivity;
  }
  
  public void setCurrentActivity(Activity mCurrentActivity) {
    this.mCurrentActivity = mCurrentActivity;
  }
  
}
