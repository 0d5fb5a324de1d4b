package de.jallavex.suite.api;

import de.jallavex.suite.R;
import de.jallavex.suite.SuiteApplication;
import de.jallavex.suite.client.Client;
import de.jallavex.suite.project.Project;
import de.jallavex.suite.service.SuiteService;
import de.jallavex.suite.task.Task;
import de.jallavex.suite.time.Time;
import de.jallavex.suite.ui.DateHelper;
import de.jallavex.suite.user.User;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Talks to the API server at the api_url setting: each call is a form POST to api_url + action,
 * answered with {"data":{"result":...}} or {"error":"..."}. What it loads goes into the running
 * SuiteService; what it creates gets the server's id. A failed connection or an unreadable answer
 * is an ApiException whose message starts with the network error word; an error answer is an
 * ApiException with the server's message, except for login and forgotpass, whose answers the
 * callers check themselves.
 */
public class FreelanceApiManager {

	private String sessionId = "";

	public JSONObject login(String login, String password) throws ApiException {
		return post("login", "login", login, "password", password);
	}

	public JSONObject forgotpass(String email) throws ApiException {
		return post("forgotpass", "email", email);
	}

	/**
	 * Keeps the session for the later calls and loads what the main screen shows at once.
	 */
	public void initAllData(String session) throws Exception {
		sessionId = session;
		loadClients();
		loadProjects();
		initTimer();
	}

	public void loadClients() throws Exception {
		SuiteService suite = suite();
		JSONArray list = (JSONArray) result("clients");
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.getJSONObject(i);
			Client c = new Client(suite.user, o.getString("firm"), o.getString("name"), o.getString("surname"),
					o.getString("patronymic"), o.getLong("id"));
			c.deleted = o.getInt("deleted");
			suite.addClient(c);
		}
	}

	/**
	 * Each project comes with its total minutes and its tasks.
	 */
	public void loadProjects() throws Exception {
		SuiteService suite = suite();
		JSONArray list = (JSONArray) result("projects");
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.getJSONObject(i);
			Project p = suite.addProject(new Project(suite.user, o.getString("responsible"), o.getString("name"),
					o.getString("description"), o.getString("number"), o.getLong("client_id"), o.getLong("status"),
					o.getDouble("rate"), o.getLong("id")));
			p.reportMinutesOriginal = o.getLong("minutes");
			JSONArray tasks = o.getJSONArray("tasks");
			for (int j = 0; j < tasks.length(); j++) {
				JSONObject t = tasks.getJSONObject(j);
				suite.addTask(new Task(suite.user, t.getString("name"), t.getString("description"), t.getLong("status"),
						p.getId(), 0, t.getLong("id")));
			}
		}
	}

	/**
	 * Sets the suite's running time from the timer the server holds, or null when none runs.
	 */
	public void initTimer() throws Exception {
		SuiteService suite = suite();
		Object timer = result("timer");
		if (timer instanceof JSONObject) {
			JSONObject t = (JSONObject) timer;
			suite.currentTime = new Time(suite.user, "", t.getString("comment"), t.getLong("start"),
					t.getLong("project_id"), t.getLong("task_id"), t.getLong("id"));
		} else {
			suite.currentTime = null;
		}
	}

	public void loadMyData() throws Exception {
		User user = suite().user;
		JSONObject me = (JSONObject) result("me");
		user.name = me.getString("name");
		user.surname = me.getString("surname");
		user.street = me.getString("street");
		user.city = me.getString("city");
		user.country = me.getString("country");
		user.tax_number = me.getString("tax_number");
		user.postal_code = me.getString("postal_code");
	}

	public void createClient(Client c) throws Exception {
		c.setId(id(result("client_create", "firm", c.getFirm(), "name", c.getName(), "surname", c.getSurname(),
				"patronymic", c.getPatronymic())));
	}

	public void createProject(Project p) throws Exception {
		p.setId(id(result("project_create", projectFields(p))));
	}

	public void updateProject(Project p) throws Exception {
		result("project_update", join(projectFields(p), "id", p.getId()));
	}

	public void createTask(Task t) throws Exception {
		t.setId(id(result("task_create", "project_id", t.getProjectId(), "name", t.getName(), "description",
				t.getDescription(), "status", t.getStatus())));
	}

	public void createTime(Time t) throws Exception {
		t.setId(id(result("time_create", timeFields(t))));
	}

	public void updateTime(Time t) throws Exception {
		result("time_update", join(timeFields(t), "id", t.getId()));
	}

	public void deleteTime(Time t) throws Exception {
		result("time_delete", "id", t.getId());
	}

	public void startTimer(Time t) throws Exception {
		t.setId(id(result("timer_start", "project_id", t.getProjectId(), "task_id", t.getTaskId(), "comment",
				t.getComment(), "start", t.getStartdate())));
	}

	public void updateTimer(Time t) throws ApiException {
		call("timer_update", "comment", t.getComment());
	}

	/**
	 * The server turns its timer into an entry with these date, start and minutes.
	 */
	public void stopTimer(Time t) throws ApiException {
		call("timer_stop", timeFields(t));
	}

	public void setTaskOption(boolean val) throws ApiException {
		call("task_option", "value", val ? 1 : 0);
	}

	public void setToken(String token) throws ApiException {
		call("token_set", "token", token);
	}

	public void unsetToken() throws ApiException {
		call("token_unset");
	}

	/**
	 * Dates as yyyy-MM-dd, to exclusive. The whole answer is returned, as SuiteService reads it.
	 */
	public JSONObject getTimesByDays(String from, String to) throws ApiException {
		return call("times", "from", from, "to", to);
	}

	public String impressum() throws Exception {
		return (String) result("text", "name", "impressum");
	}

	public String agb() throws Exception {
		return (String) result("text", "name", "agb");
	}

	public String daten() throws Exception {
		return (String) result("text", "name", "daten");
	}

	public String getAbout() throws Exception {
		return (String) result("text", "name", "about");
	}

	private static SuiteService suite() {
		return SuiteApplication.getSuiteApplication().suite;
	}

	/**
	 * A time is sent by its local date, start of day time (empty for an entry given by its
	 * duration) and minutes.
	 */
	private static Object[] timeFields(Time t) {
		String start = DateHelper.unixTimeToDateTime(t.getStartdate());
		return new Object[] { "project_id", t.getProjectId(), "task_id", t.getTaskId(), "comment", t.getComment(),
				"date", start.substring(0, 10), "start_time", t.isDuration() ? "" : start.substring(11), "minutes",
				t.getPeriod() / 60 };
	}

	private static Object[] projectFields(Project p) {
		return new Object[] { "client_id", p.getClientId(), "name", p.getName(), "description", p.getDescription(),
				"number", p.getNumber(), "responsible", p.getResponsible(), "status", p.getStatus(), "rate", p.getRate() };
	}

	private static Object[] join(Object[] params, Object... more) {
		Object[] all = Arrays.copyOf(params, params.length + more.length);
		System.arraycopy(more, 0, all, params.length, more.length);
		return all;
	}

	private static long id(Object result) throws JSONException {
		return ((JSONObject) result).getLong("id");
	}

	private Object result(String action, Object... params) throws ApiException, JSONException {
		return call(action, params).getJSONObject("data").get("result");
	}

	/**
	 * Sends the session with the parameters; an error answer becomes an ApiException.
	 */
	private JSONObject call(String action, Object... params) throws ApiException {
		JSONObject jo = post(action, join(new Object[] { "session_id", sessionId }, params));
		String error = ApiHelper.checkForError(jo);
		if (!error.equals(""))
			throw new ApiException(error);
		return jo;
	}

	/**
	 * params are name, value pairs.
	 */
	private static JSONObject post(String action, Object... params) throws ApiException {
		SuiteApplication sapp = SuiteApplication.getSuiteApplication();
		try {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < params.length; i += 2) {
				body.append(i == 0 ? "" : "&").append(params[i]).append('=')
						.append(URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8"));
			}
			HttpURLConnection con = (HttpURLConnection) new URL(sapp.getString(R.string.api_url) + action).openConnection();
			con.setConnectTimeout(10000);
			con.setReadTimeout(30000);
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			OutputStream out = con.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = con.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;)
				answer.write(buffer, 0, n);
			in.close();
			con.disconnect();
			return new JSONObject(answer.toString("UTF-8"));
		} catch (IOException | JSONException e) {
			throw new ApiException(sapp.getString(R.string.netzwerkfehler) + ": " + e.getMessage());
		}
	}
}
