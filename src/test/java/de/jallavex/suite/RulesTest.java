/*
 * Checks the validation rules of the model classes and the date and status queries of the local
 * store, in offline mode. rejected runs a constructor or call and requires it to throw an
 * exception with exactly the given message.
 */
package de.jallavex.suite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

import de.jallavex.suite.project.BaseProject;
import de.jallavex.suite.project.DBProject;
import de.jallavex.suite.project.Project;
import de.jallavex.suite.task.Task;
import de.jallavex.suite.time.BaseTime;
import de.jallavex.suite.time.DBTime;
import de.jallavex.suite.time.Time;
import de.jallavex.suite.user.User;

public class RulesTest extends AppTestBase {

	/**
	 * Like Runnable but allowed to throw checked exceptions, so lambdas may call code that
	 * declares them.
	 */
	private interface Maker {
		void make() throws Exception;
	}

	/**
	 * fail throws an AssertionError, which is not an Exception, so it escapes the catch; an
	 * exception with another message fails the assertEquals.
	 */
	private static void rejected(String message, Maker maker) {
		try {
			maker.make();
			fail("accepted: " + message);
		} catch (Exception e) {
			assertEquals(message, e.getMessage());
		}
	}

	@Test
	public void invalidProjectsTasksTimesAndUsersAreRejected() throws Exception {
		offline();
		User u = suite().user;
		rejected("Empty name for Project", () -> new Project(u, "", "", "", "", 1, BaseProject.OPENED, 0));
		rejected("Zero client_id for Project", () -> new Project(u, "", "Web", "", "", 0, BaseProject.OPENED, 0));
		rejected("Not allowed status for Project", () -> new Project(u, "", "Web", "", "", 1, 5, 0));
		// Construction must succeed here; only setRate(-1) is expected to throw.
		rejected("Rate per hour is less than zero for Project", () -> new Project(u, "", "Web", "", "", 1, 0, 0).setRate(-1));
		rejected("Zero project_id for Task", () -> new Task(u, "Entwurf", "", 0, 0, 0));
		rejected("Empty name for Task", () -> new Task(u, "", "", 0, 1, 0));
		rejected("Not allowed status for Task", () -> new Task(u, "Entwurf", "", 7, 1, 0));
		rejected("Zero start date for Time", () -> new Time(u, "", "", 0, 1, 0));
		rejected("Zero project_id for Time", () -> new Time(u, "", "", 100, 0, 0));
		rejected("Not allowed type for Time", () -> new Time(u, "", "", "", 100, 200, 5, BaseTime.STOPPED, 1, 0));
		rejected("Not allowed status for Time", () -> new Time(u, "", "", "", 100, 200, 0, 1, 1, 0));
		rejected("Empty login for User", () -> new User("", "", 0));
		rejected("Empty password for User", () -> new User("anna", "", 0));

		// A task name makes the type WITH_TASK, and the literal text "null" is turned into an
		// empty comment or description.
		Time named = new Time(u, "Entwurf", "null", 100, 1, 0);
		assertEquals(BaseTime.WITH_TASK, named.getType());
		assertEquals("", named.getComment());
		assertEquals("", new Project(u, "null", "Web", "null", "null", 1, 0, 0).getDescription());
	}

	@Test
	public void storedTimesAreFoundByHalfOpenDateRangeAndStatus() throws Exception {
		offline();
		Project web = project("Website", 40);
		// Stopped entries start at 1000, 1999 and 2000, plus a running one at 1500; the query from
		// 1000 to 2000 must return two of these.
		entry(web, 1000, 10, "am Anfang");
		entry(web, 1999, 10, "vor dem Ende");
		entry(web, 2000, 10, "am Ende");
		Time running = new Time(suite().user, "", "läuft", 1500, web.getId(), 0);
		running.save();

		assertEquals(2, suite().getTimesByStartDate(1000, 2000).size());
		assertEquals("läuft", DBTime.getByStatus(suite().user, BaseTime.STARTED).getComment());
		rejected("Date from more than Date To for DBTime", () -> suite().getTimesByStartDate(2000, 1000));
		// The three saved entries count as STOPPED, the running one does not.
		assertEquals(3, web.getTimesByStatus(BaseTime.STOPPED).size());

		// Closing Website and adding Logo must leave one open and one closed project.
		web.setStatus(BaseProject.CLOSED);
		web.save();
		project("Logo", 30);
		assertEquals(1, DBProject.getAllByStatus(suite().user, BaseProject.OPENED).size());
		assertEquals("Website", DBProject.getAllByStatus(suite().user, BaseProject.CLOSED).get(0).getName());
		// Looking up id 99, which no entry here received, must yield null rather than throw.
		assertNull(DBTime.getById(suite().user, 99));
	}
}
