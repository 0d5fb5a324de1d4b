/*
 * Keeps one user's clients, projects, tasks, time records and running timer in memory, and sends
 * each change either to the local database or to the remote API, depending on a mode fixed at
 * construction. In offline mode a write saves the record synchronously, updates the list and calls
 * the caller back on the calling thread. In API mode a write starts its own background thread that
 * calls the API, in most methods updates the list only after success, and posts the callback to
 * the UI thread through the caller, which is cast to Activity. The lists are public fields that
 * callers read and that worker threads change or replace. Lookups by id fall back to the database
 * when the id is not in memory.
 */
package de.jallavex.suite.service;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import de.jallavex.suite.CreateClientActivity;
import de.jallavex.suite.CreateProjectActivity;
import de.jallavex.suite.LoadingActivity;
import de.jallavex.suite.MainActivity;
import de.jallavex.suite.R;
import de.jallavex.suite.SuiteApplication;
import de.jallavex.suite.UserActivity;
import de.jallavex.suite.api.ApiException;
import de.jallavex.suite.api.FreelanceApiManager;
import de.jallavex.suite.client.Client;
import de.jallavex.suite.client.ClientException;
import de.jallavex.suite.client.DBClient;
import de.jallavex.suite.day.Day;
import de.jallavex.suite.interfaces.addTimeInterface;
import de.jallavex.suite.interfaces.deleteTimeInterface;
import de.jallavex.suite.interfaces.timerInterface;
import de.jallavex.suite.project.BaseProject;
import de.jallavex.suite.project.DBProject;
import de.jallavex.suite.project.Project;
import de.jallavex.suite.project.ProjectException;
import de.jallavex.suite.task.DBTask;
import de.jallavex.suite.task.Task;
import de.jallavex.suite.task.TaskException;
import de.jallavex.suite.time.BaseTime;
import de.jallavex.suite.time.ByProjectComparator;
import de.jallavex.suite.time.DBTime;
import de.jallavex.suite.time.Time;
import de.jallavex.suite.time.TimeException;
import de.jallavex.suite.ui.DateHelper;
import de.jallavex.suite.ui.UIHelper;
import de.jallavex.suite.user.User;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuiteService {
	private static final String _TAG = "CDT SuiteService";

	public static int GMT_HOUR_OFFSET_FROM_SERVER = 5;
	public static String LOG_TAG = "jallavex.de Suite";

	public List<Client> clients = null;

	public List<Project> projects = null;

	public List<Time> times = null;

	public List<Task> tasks = null;

	private List<Day> days = null;

	public User user = null;

	public Time currentTime = null;

	private FreelanceApiManager api = null;

	public boolean loadingClients = false;
	public boolean loadingProjects = false;
	public boolean loadedClients = false;
	public boolean loadedProjects = false;

	/**
	 * Starts offline. setApiMode is the only method here that changes it, and nothing switches it
	 * back. The static constants below are initialised before any instance exists, so this reads 0
	 * even though they are declared later.
	 */
	private int mMode = OFFLINE_MODE;

	public static int OFFLINE_MODE = 0;
	public static int API_MODE = 1;

	public boolean reloadData = true;

	/**
	 * Throws at once when the user is null, since every database query and new record below is
	 * scoped to the user.
	 */
	public SuiteService(User u, boolean api) throws ClientException,
			SuiteException, ProjectException, TimeException, TaskException {

		if (u == null)
			throw new SuiteException("User is null for SuiteService");

		user = u;

		// The mode must be set before reInit, because reInit decides from it whether to load from
		// the database or start with empty lists.
		if (api == true)
			setApiMode();

		reInit();

		// Assigned after reInit. reInit never touches the API, and every API-mode method below
		// reads this field from its worker thread.
		this.api = SuiteApplication.getSuiteApplication().fApi;

	}

	public int setApiMode() {
		mMode = API_MODE;
		return API_MODE;
	}

	public int getMode() {
		return mMode;
	}

	/**
	 * Get days
	 * 
	 * @return new ArrayList<Day> (days)
	 */
	public List<Day> getDays() {
		// Creating the list here means the warning is logged only once. Later calls find a
		// non-null list.
		if(days == null){
			String msg = "getDays() called before days were set, returning empty array";
			Crashlytics.log(Log.WARN, _TAG, msg);
			days = new ArrayList<Day>();
		}
		// Returns a copy of the list, but the Day objects are shared. deleteTimeById relies on
		// this to edit each Day's times through the copy.
		return new ArrayList<Day>(days);
	}

	/**
	 * Set array list of days
	 * @param days
	 */
	public void setDays(List<Day> days) {
		// A null argument is only logged and reported, and the previous days are kept. A non-null
		// list is copied, so later changes to the caller's list do not reach this field.
		if(days == null){
			Log.w(_TAG, "setDays(null)  -- probable cause of crashes reported as #10 and #14 on crashlytics");
			Crashlytics.logException(new NullPointerException("potential cause of crashes #10 and #14 on crashlytics"));
		}else
			this.days = new ArrayList<Day>(days);
	}

	public boolean isOffline() {
		return mMode == OFFLINE_MODE;
	}

	public void reInit() throws ClientException, ProjectException,
			TaskException, TimeException {
		// Offline, everything comes from the database. Only OPENED projects are loaded, and
		// currentTime becomes the record with STARTED status.
		if (isOffline()) {

			clients = DBClient.getAll(user);
			projects = DBProject.getAllByStatus(user, BaseProject.OPENED);
			times = DBTime.getAll(user);
			tasks = DBTask.getAll(user);

			currentTime = DBTime.getByStatus(user, BaseTime.STARTED);

		} else {
			// In API mode the lists start empty and are filled through the API loads. currentTime
			// is left as it was.
			clients = new ArrayList<Client>();
			projects = new ArrayList<Project>();
			times = new ArrayList<Time>();
			tasks = new ArrayList<Task>();

		}

		// Clearing these flags lets loadClients and loadProjects start a new thread, because both
		// skip the thread once their loaded flag is set.
		loadedProjects = false;
		loadedClients = false;

		loadingProjects = false;
		loadingClients = false;

	}

	public void reLoadData(final Activity ac) {
		// Offline the lists are the database's, kept up to date in place: nothing to load again.
		if (isOffline())
			return;

		// Only clients, projects and tasks are replaced here. times keeps its contents.
		clients = new ArrayList<Client>();
		projects = new ArrayList<Project>();

		tasks = new ArrayList<Task>();

		// The flags must be cleared before the two loads, or they would see loaded as true and
		// start no thread.
		loadedProjects = false;
		loadedClients = false;

		loadingProjects = false;
		loadingClients = false;

		loadClients(ac);
		loadProjects(ac);

	}

	public Client addClient(Client c) throws SuiteException {
		// A zero id marks a record the store has not assigned yet, so it is refused.
		if (c.getId() == 0) {
			throw new SuiteException("Can't client with zero id for SuiteService");
		}
		// An id that is already present returns the instance already in the list, not c. This
		// keeps one object per id. addProject and addTask follow the same rule.
		for (Client p : clients) {
			if (p.getId() == c.getId())
				return p;
		}
		clients.add(c);
		return c;
	}

	public Client addClient(String client_name) throws ClientException, InvalidKeyException, UnsupportedEncodingException,
            NoSuchAlgorithmException, JSONException {
		final Client client = new Client(user, client_name);
		// In API mode the client is added to the list before the server answers. If the call
		// fails, the error is only printed and the client stays in the list.
		if (isOffline()) {
			client.save();
		} else {
			Thread thread = new Thread() {
				@Override
				public void run() {
					try {

						api.createClient(client);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			thread.start();
		}
		clients.add(client);
		return client;
	}

	public Client addClient(final CreateClientActivity ac, String firm, String firstname,
            String lastname, String patronymic) throws ClientException, InvalidKeyException,
            UnsupportedEncodingException, NoSuchAlgorithmException, JSONException {

		final Client client = new Client(user, firm, firstname, lastname,
				patronymic);
		// Offline, the client is saved and listed first, and its salutation is then mapped to the
		// localised short form: "Mr." to entry 0 of salutation_short, "Ms." to entry 1. Because
		// this happens after save, only the in-memory object carries the localised form.
		if (isOffline()) {
			client.save();
			clients.add(client);

			if (client.getPatronymic().equals("Mr.")) {
				client.setPatronymic(SuiteApplication.getSuiteApplication()
						.getResources()
						.getStringArray(R.array.salutation_short)[0]);
			}
			if (client.getPatronymic().equals("Ms.")) {
				client.setPatronymic(SuiteApplication.getSuiteApplication()
						.getResources()
						.getStringArray(R.array.salutation_short)[1]);
			}

			// runOnUiThread runs the callback immediately when already on the UI thread, and
			// otherwise queues it.
			ac.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ac.createdClient(client.getId());

				}
			});

		} else {

			// In API mode the client is listed and createdClient is called only after the API
			// accepts it. On failure the error is shown and no callback happens.
			Thread thread = new Thread() {
				@Override
				public void run() {
					try {

						api.createClient(client);

						clients.add(client);

						ac.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								ac.createdClient(client.getId());

							}
						});

					} catch (Exception e) {
						UIHelper.showError(ac, e, this);
					}
				}
			};
			thread.start();

		}

		return client;
	}

	public Client getClientById(long id) {
		// Memory is searched first. On a miss the database is asked in either mode. A database
		// error is printed and null is returned.
		for (Client p : clients) {
			if (p.getId() == id)
				return p;
		}
		Client client = null;
		try {
			client = DBClient.getById(user, id);
		} catch (ClientException e) {
			e.printStackTrace();
		}
		return client;
	}

	public Project addProject(Project p) throws SuiteException {
		if (p.getId() == 0) {
			throw new SuiteException("Can't add project with zero id for SuiteService");
		}
		for (Project tmp : projects) {
			if (tmp.getId() == p.getId())
				return tmp;
		}
		projects.add(p);
		return p;
	}

	public Project addProject(final CreateProjectActivity ac, String responsible,
            String name, String desc, String number, long client_id,
            long status, double rate) throws SuiteException, ProjectException {
		final Project p = new Project(user, responsible, name, desc, number,
				client_id, status, rate);
		// Same flow as addClient with an activity. Offline saves and notifies at once, while API
		// mode lists the project and calls createdProject only after the server succeeds.
		if (isOffline()) {
			p.save();
			projects.add(p);
			ac.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ac.createdProject(p.getId());

				}
			});
		} else {

			Thread thread = new Thread() {
				@Override
				public void run() {
					try {

						api.createProject(p);

						projects.add(p);

						ac.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								ac.createdProject(p.getId());

							}
						});

					} catch (Exception e) {
						UIHelper.showError(ac, e, this);
					}
				}
			};
			thread.start();

		}
		return p;
	}

	public Project updateProject(final CreateProjectActivity ac, final Project p)
            throws SuiteException, ProjectException {
		// No callback in either mode. In API mode the same object is returned before the server
		// has answered, and only a failure is reported, through showError.
		if (isOffline()) {
			p.save();
		} else {
			Thread thread = new Thread() {
				@Override
				public void run() {
					try {
						api.updateProject(p);
					} catch (Exception e) {
						UIHelper.showError(ac, e, this);
					}
				}
			};
			thread.start();
		}
		return p;
	}

	public Project getProjectById(long id) {
		for (Project p : projects) {
			if (p.getId() == id)
				return p;
		}
		Project project = null;
		try {
			project = DBProject.getById(user, id);
		} catch (ProjectException e) {
			e.printStackTrace();
		}
		return project;
	}

	public void deleteProjectById(long id) throws ProjectException {
		// Only the first match is deleted. The break is required, because removing from the list
		// inside a for-each would make the next iteration throw ConcurrentModificationException.
		// If p.delete() throws, the project stays in the list. An id not held in memory is
		// ignored, and the database is not touched.
		for (Project p : projects) {
			if (p.getId() == id) {
				p.delete();
				projects.remove(p);
				break;
			}
		}
	}

	public void refreshProjects() throws ProjectException {
		// In API mode this does nothing and the list is kept as loaded.
		if (isOffline())
			projects = DBProject.getAllByStatus(user, BaseProject.OPENED);
	}

	// --------------TASKS
	public Task getTaskById(long id) {

		for (Task p : tasks) {
			if (p.getId() == id)
				return p;
		}
		Task task = null;
		try {
			task = DBTask.getById(user, id);
		} catch (TaskException e) {
			e.printStackTrace();
		}
		return task;
	}

	public void deleteTaskById(long id) throws TaskException {
		for (Task p : tasks) {
			if (p.getId() == id) {
				p.delete();
				tasks.remove(p);
				break;
			}
		}
	}

	public List<Task> getTasksByProjectId(long p) throws SuiteException {

		// Zero is refused as an id that no stored project can have.
		if (p == 0)
			throw new SuiteException("Project id for Tasks is zero.");

		List<Task> list = null;

		// API mode filters the in-memory tasks. Offline queries the database, and a database error
		// leaves the result null rather than empty.
		if (!isOffline()) {
			list = new ArrayList<Task>();
			for (Task t : tasks) {
				if (t.getProjectId() == p)
					list.add(t);
			}
		} else {
			try {
				list = DBTask.getAllByProjectId(user, p);
			} catch (TaskException e) {
				e.printStackTrace();
			}
		}

		return list;
	}

	public List<Task> getAllTasks() throws SuiteException {

		List<Task> list = null;

		if (!isOffline()) {
			// Returns the live tasks list itself, not a copy, so a caller's changes alter the
			// service's list.
			list = tasks;
		} else {
			try {
				list = DBTask.getAll(user);
			} catch (TaskException e) {
				e.printStackTrace();
			}
		}

		return list;
	}

	public Task addTask(Task t) throws SuiteException {
		if (t.getId() == 0) {
			throw new SuiteException("Can't add task with zero id for SuiteService");
		}
		for (Task tmp : tasks) {
			if (tmp.getId() == t.getId())
				return tmp;
		}
		tasks.add(t);
		return t;
	}

	public Task addTask(String name, String desc, long status,
            long project_id, long category_id) throws SuiteException, TaskException {

		final Task p = new Task(user, name, desc, status, project_id,
				category_id);
		// As with addClient(String), the task is listed right away in both modes. An API failure
		// is only printed.
		if (isOffline())
			p.save();
		else {

			Thread thread = new Thread() {
				@Override
				public void run() {
					try {
						api.createTask(p);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			thread.start();

		}
		tasks.add(p);
		return p;
	}

	// --------------END TASKS

	// --------------TIMES
	public Time getTimeById(long id) {
		for (Time p : times) {
			if (p.getId() == id)
				return p;
		}
		Time time = null;
		try {
			time = DBTime.getById(user, id);
		} catch (TimeException e) {
			e.printStackTrace();
		}
		return time;
	}

	public void deleteTimeById(final deleteTimeInterface ac, long id)
            throws TimeException {
		for (final Time p : times) {
			if (p.getId() == id) {
				// Offline, the row is deleted, then removed from times and from every Day's times.
				// The Days are reached through getDays, whose copy shares the same Day objects.
				// The callback value 1 means success.
				if (isOffline()) {
					p.delete();
					times.remove(p);
					for (Day d : getDays()) {

						// The explicit Iterator is needed to remove while iterating. Every entry
						// with a matching id is dropped.
						for (Iterator<Time> i = d.times.iterator(); i.hasNext();) {
							if (p.getId() == i.next().getId())
								i.remove();
						}

					}
					ac.deleteTimeCallback(1);

				} else {

					// The worker captures p. The outer loop breaks right after starting the
					// thread, so the later times.remove cannot disturb that loop.
					Thread thread = new Thread() {
						@Override
						public void run() {
							try {
								api.deleteTime(p);

								times.remove(p);

								// Reads the field directly instead of calling getDays, so a
								// missing days list is just skipped rather than logged and
								// created.
								if (days != null && days.size() > 0) {
									for (Day d : days) {

										for (Iterator<Time> i = d.times
												.iterator(); i.hasNext();) {
											Time s = i.next();
											if (p.getId() == s.getId()) {
												i.remove();
											}
										}
									}

								}

								((Activity) ac).runOnUiThread(new Runnable() {

									@Override
									public void run() {
										ac.deleteTimeCallback(1);

									}
								});

							} catch (Exception e) {
								// On failure the error is shown and the callback receives 0, on
								// the UI thread, while the lists stay unchanged.
								UIHelper.showError((Activity) ac, e, this);
								((Activity) ac).runOnUiThread(new Runnable() {

									@Override
									public void run() {
										ac.deleteTimeCallback(0);

									}
								});

							}
						}
					};
					thread.start();

				}
				break;
			}
		}
	}

	public List<Time> getTimesByStartDate(long d1, long d2)
            throws SuiteException {
		// Equal bounds are allowed. The query always goes to the database, whatever the mode.
		if (d1 > d2)
			throw new SuiteException("Date from more than Date To for DBTime");

		List<Time> list = null;
		try {
			list = DBTime.getAllByStartDate(user, d1, d2);
		} catch (TimeException e) {
			e.printStackTrace();
		}

		return list;
	}

	public List<Time> getAllTimes() throws SuiteException {

		// Always reads the database, even in API mode, and does not touch the times field. A
		// database error returns null.
		List<Time> list = null;
		try {
			list = DBTime.getAll(user);
		} catch (TimeException e) {
			e.printStackTrace();
		}

		return list;
	}

	public Time addTime(Time t) throws SuiteException {
		// Unlike the other single-object adders, there is no duplicate check, so adding the same
		// id twice lists it twice.
		if (t.getId() == 0) {
			throw new SuiteException("Can't add time with zero id for SuiteService");
		}

		times.add(t);
		return t;
	}

	public Time addTime(String name, String desc, long start_date,
            long project_id, long task_id) throws TimeException {

		// Saves to the database in both modes. No API call is made.
		Time t = new Time(user, name, desc, start_date, project_id, task_id);
		t.save();
		times.add(t);
		return t;
	}

	public Time addTime(final addTimeInterface ac, int mode, String name,
            String desc, String geodata, long start_date, long end_date,
            long type, long status, long project_id, long task_id)
            throws TimeException {

		final Time t = new Time(user, name, desc, geodata, start_date, end_date,
				type, status, project_id, task_id);
		// The mode is set before save or createTime, so it is stored or sent with the record.
		t.setMode(mode);
		if (isOffline()) {
			t.save();
			times.add(t);
			ac.addTimeCallback(t.getId());

		} else {

			// On success the record is listed and its id is passed back on the UI thread. On
			// failure only showError runs, and addTimeCallback is not called.
			Thread thread = new Thread() {
				@Override
				public void run() {
					try {
						api.createTime(t);

						times.add(t);

						((Activity) ac).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								ac.addTimeCallback(t.getId());

							}
						});

					} catch (Exception e) {
						UIHelper.showError((Activity) ac, e, this);
					}
				}
			};
			thread.start();

		}

		return t;
	}

	public Time updateTime(final deleteTimeInterface ac, final Time t)
            throws TimeException {

		// Offline, the callback runs on the calling thread with 1 for success.
		if (isOffline()) {
			t.save();
			ac.updateTimeCallback(1);

		} else {

			Thread thread = new Thread() {
				@Override
				public void run() {
					try {
						api.updateTime(t);

						((Activity) ac).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (ac != null)
									ac.updateTimeCallback(1);

							}
						});

					} catch (Exception e) {
						// On failure this callback with 0 runs on the worker thread, while the
						// success callback is posted to the UI thread.
						UIHelper.showError((Activity) ac, e, this);
						ac.updateTimeCallback(0);
					}
				}
			};
			thread.start();

		}

		return t;
	}

	public Time startTimer(final timerInterface ac, String name, String desc,
            long start_date, long project_id, long task_id)
            throws TimeException, SuiteException {

		// Only one timer may run at a time, and stopTimer is what clears currentTime.
		if (currentTime != null)
			throw new SuiteException("Can't add new currentTime before previous is stopped");

		final Time t = new Time(user, name, desc, start_date, project_id,
				task_id);
		// Set before the save or the request, so a second start is refused while the API call is
		// still in flight. currentTime stays set to t even if that call fails. In API mode t is
		// not added to times.
		currentTime = t;

		if (isOffline()) {
			t.save();
			times.add(t);
			ac.timerStarted(t);
		} else {

			Thread thread = new Thread() {
				@Override
				public void run() {
					try {
						api.startTimer(t);

						currentTime = t;

						((Activity) ac).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ac.timerStarted(t);
							}
						});

					} catch (Exception e) {
						UIHelper.showError((Activity) ac, e, this);
					}
				}
			};
			thread.start();

		}

		return t;
	}

	public Time updateTimer(final timerInterface ac, String desc)
            throws SuiteException, ApiException {

		if (currentTime == null)
			throw new SuiteException("Can't update, currentTime is null");

		// The comment is changed in memory before either branch. In API mode the request runs on
		// the calling thread, and its ApiException reaches the caller.
		currentTime.setComment(desc);
		// Offline the running timer is its STARTED row, which keeps the comment for a new start.
		if (isOffline())
			currentTime.save();
		else
			api.updateTimer(currentTime);

		return currentTime;
	}

	public void stopTimer(final timerInterface ac) throws TimeException, SuiteException {

		if (currentTime == null)
			throw new SuiteException("Can't stop currentTime is null");

		// The end date is set to the current Unix time and the status to STOPPED before saving or
		// sending.
		currentTime.setEnddate(DateHelper.getCurrentUnixTime());
		currentTime.setStatus(BaseTime.STOPPED);

		if (isOffline()) {
			currentTime.save();
			currentTime = null;
			ac.timerStopped();
		} else {

			// The worker reads the currentTime field when it runs, not a captured copy. The field
			// is cleared only after the server accepts the stop, so after a failure it still holds
			// the stopped record.
			Thread thread = new Thread() {
				@Override
				public void run() {
					try {
						api.stopTimer(currentTime);

						currentTime = null;
						((Activity) ac).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ac.timerStopped();
							}
						});

					} catch (Exception e) {
						UIHelper.showError((Activity) ac, e, this);
					}
				}
			};
			thread.start();

		}

	}

	public void setEnableTask(final boolean val) {
		// The "tasks" preference is written locally in both modes. commit writes synchronously
		// before returning.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(SuiteApplication.getSuiteApplication().getApplicationContext());
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("tasks", val);
		editor.commit();

		// In API mode the server is also told. A failure is only printed, and the local value
		// stays as written.
		if (!isOffline()) {

			Thread thread = new Thread() {
				@Override
				public void run() {
					try {

						api.setTaskOption(val);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			thread.start();

		}

	}

	public void loadMyData(final Activity ac) {

		if (!isOffline()) {

			Thread thread = new Thread() {
				@Override
				public void run() {
					try {

						// The activity must be a UserActivity. setMyData receives false after
						// success and true after a failure.
						api.loadMyData();
						ac.runOnUiThread(new Runnable() {

							public void run() {
								((UserActivity) ac).setMyData(false);

							}
						});
					} catch (Exception e) {
						ac.runOnUiThread(new Runnable() {

							public void run() {
								((UserActivity) ac).setMyData(true);

							}
						});
					}
				}
			};
			thread.start();
		}

	}

	public void loadClients(final Activity ac) {
		if (!isOffline()) {

			// The loading flag is raised before the loadedClients check, so it is set even when no
			// thread starts. After a failure it stays true and loadedClients stays false.
			loadingClients = true;

			Thread thread = new Thread() {
				@Override
				public void run() {
					try {

						api.loadClients();
						loadingClients = false;
						loadedClients = true;

					} catch (Exception e) {

						// The error is shown only while a user is set. Either way the failure
						// leaves both flags as described above.
						if (user != null)
							UIHelper.showError(ac, e, this);
					}
				}
			};
			if (!loadedClients)
				thread.start();
		}
	}

	public void loadProjects(final Activity ac) {
		if (!isOffline()) {

			// Same flag handling as loadClients: loadingProjects is set first, and the thread
			// starts only while loadedProjects is false.
			loadingProjects = true;

			Thread thread = new Thread() {
				@Override
				public void run() {
					try {
						api.loadProjects();
						loadingProjects = false;
						loadedProjects = true;

					} catch (Exception e) {
						if (user != null)
							UIHelper.showError(ac, e, this);

						e.printStackTrace();

					}
				}
			};
			if (!loadedProjects)
				thread.start();

		}

	}

	/**
	 * Runs in the background and never reports back. A failure is only printed.
	 */
	public void setToken(final String token) {
		if (!isOffline()) {

			Thread thread = new Thread() {
				@Override
				public void run() {
					try {
						api.setToken(token);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			thread.start();

		}

	}

	public void unsetToken() {
		if (!isOffline()) {

			Thread thread = new Thread() {
				@Override
				public void run() {
					try {
						api.unsetToken();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			thread.start();

		}

	}

	public void reinitTimer() {
		if (!isOffline()) {

			Thread thread = new Thread() {
				@Override
				public void run() {
					try {

						api.initTimer();
						
						
						// When the main activity exists, it receives currentTime on its UI thread.
						// Otherwise a status-bar notification is built instead.
						if(MainActivity.mThis != null){
						
						
							MainActivity.mThis.runOnUiThread(new Runnable() {
								public void run() {
									MainActivity.mThis
											.timerStartedGCM(currentTime);
								}
							});

						
						
						}else{
							// currentTime is read here. A null value, like any other exception in
							// this block, is caught and printed, and then no notification appears.
							final Activity ac  = SuiteApplication
									.getSuiteApplication().getCurrentActivity();

							// The chronometer counts from the timer's start. The start date is in
							// seconds and setWhen takes milliseconds, so a start of 1000 becomes
							// 1000000. An ongoing notification that does not auto-cancel stays
							// until it is cancelled by its id.
							NotificationCompat.Builder mBuilder =
							        new NotificationCompat.Builder(ac)
							        .setSmallIcon(R.drawable.ic1_1)
							        .setContentTitle(ac
									.getString(R.string.main_tab_live))
							        .setAutoCancel(false)
							        .setOngoing(true)
							        .setUsesChronometer(true)
							        .setOnlyAlertOnce(true)
							        .setWhen(currentTime.getStartdate()*1000)
							        ;
							// Creates an explicit intent for an Activity in your app
							Intent resultIntent = new Intent(ac, LoadingActivity.class);

							// FLAG_UPDATE_CURRENT reuses one PendingIntent with request code 0, so
							// repeated calls do not pile up intents. The intent opens
							// LoadingActivity.
							PendingIntent resultPendingIntent =
							    PendingIntent.getActivity(ac, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
							mBuilder.setContentIntent(resultPendingIntent);
							// The fixed id means each call replaces the same notification instead
							// of adding another.
							int mNotificationId = 1;
							// Gets an instance of the NotificationManager service
							NotificationManager mNotifyMgr = 
							        (NotificationManager) ac.getSystemService(Context.NOTIFICATION_SERVICE);
							// Builds the notification and issues it.
							mNotifyMgr.notify(mNotificationId, mBuilder.build());
							
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			thread.start();

		}

	}

	/**
	 * Calls the API on the calling thread. It returns the time records between the two days,
	 * replaces times with them, and recomputes each project's report minutes.
	 */
	public List<Time> getTimesByDays(String d_from, String d_to) {
		List<Time> list = new ArrayList<Time>();
		try {
			JSONObject timesa = api.getTimesByDays(d_from, d_to);
			JSONArray tms = new JSONArray();
			// The server sends the string "[]" when no day has records. Otherwise data is an
			// object keyed by day, and names() lists those keys, so tms stays empty in the "[]"
			// case.
			if (!timesa.getJSONObject("data").getJSONObject("result")
					.getString("data").equals("[]")) {
				tms = timesa.getJSONObject("data").getJSONObject("result").getJSONObject("data")
						.names();
			}

			// The current list is emptied before parsing, so if an exception follows, times stays
			// empty rather than keeping its old entries.
			times.clear();

			Calendar mCalendar = new GregorianCalendar();
			TimeZone mTimeZone = mCalendar.getTimeZone();
			int mGMTOffset = mTimeZone.getRawOffset();
			@SuppressWarnings("unused")
			long offsetHours = TimeUnit.HOURS.convert(mGMTOffset,
					TimeUnit.MILLISECONDS);

			for (int i = 0; i < tms.length(); i++) {

				JSONArray ts = timesa.getJSONObject("data").getJSONObject("result")
						.getJSONObject("data").getJSONObject(tms.getString(i))
						.getJSONArray("records");
				for (int j = 0; j < ts.length(); j++) {

					JSONObject t = ts.getJSONObject(j);

					String start_time = t.optString("start_time");
					// Each record starts from the Unix time of its day key. In timers mode the
					// time of day is added. In both modes the end is minutes × 60 later, so 90
					// minutes gives et = st + 5400.
					long st = DateHelper.dateToUnixTimeYYYYMMDD(tms.get(i)
							.toString());
					long et;

					if (start_time.isEmpty() || start_time.equals("null")) {
						// duration mode
						et = st
								+ Integer.valueOf(t.getString("minutes")) * 60;
					} else {
						// timers mode
						st += DateHelper.timeToUnixTimeGMT(t.getString("start_time"));
						et = st
								+ Integer.valueOf(t.getString("minutes")) * 60;
					}

					// Records of zero minutes end where they start and are skipped.
					if (st != et) {

						// The server's record id is passed as the last argument, so later lookups
						// and deletes use the id the server knows.
						Time tm = new Time(user, "", t.getString("comment"),"", st, et,
								BaseTime.NO_TASK, BaseTime.STOPPED,
								t.getLong("project_id"), t.getLong("task_id"),
								t.getLong("id"));
						if (start_time.equals("") || start_time.equals("null")) {
							tm.setMode(Time.DURATION_MODE);
						}

						list.add(tm);
						// The "tasks" preference is rewritten for every kept record, so the last
						// record decides. A record without tasks_enable writes false.
						boolean val = false;
						if (t.isNull("tasks_enable") == false) {

							if (t.getInt("tasks_enable") == 1)
								val = true;
							else
								val = false;
						}

						SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(SuiteApplication.getSuiteApplication().getApplicationContext());
						SharedPreferences.Editor editor = settings.edit();
						editor.putBoolean("tasks", val);
						editor.commit();
					}
				}
			}

			// Totals are reset first, so the sums below cover only this range.
			for (int k = 0; k < projects.size(); k++) {
				projects.get(k).setReportMinutes(0);
			}

			for (int k = 0; k < list.size(); k++) {
				// getProjectById also checks the database, so a project missing from memory can
				// still be found there. getPeriod() / 60 turns seconds into minutes: 5400 gives
				// 90.
				if (getProjectById(list.get(k).getProjectId()) != null) {
					getProjectById(list.get(k).getProjectId()).incReportMinutes(
							list.get(k).getPeriod() / 60);
				} else {
					Log.e("wrong_project", String.valueOf(list.get(k)
							.getProjectId()));
					// Records whose project cannot be found are dropped. k-- makes the loop look
					// again at index k, which now holds the next record, so it is not skipped.
					list.remove(k);
					k--;
				}
			}

			Collections.sort(list, new ByProjectComparator());
			// The sorted list replaces times and is also returned, so the caller and the service
			// hold the same list object.
			this.times = list;
			return list;

		} catch (ApiException ex) {
			Crashlytics.log("SuiteService: " + ex);
		} catch (JSONException ex) {
			Crashlytics.log("SuiteService: " + ex);
		} catch (Exception e) {
			if (!(e instanceof InterruptedException)) {
				Crashlytics.log("SuiteService: generic exception was caught. Would be better to have a specific exception. Details: " + e);
			}
			e.printStackTrace();
		}
		// Any failure ends here. The result is Collections.emptyList(), which is immutable, so
		// adding to it throws UnsupportedOperationException.
		list = Collections.emptyList();
		return list;
	}

}
