/*
 * Maps a client to one row of the clients table. Every save or query opens the per-user database
 * through a new GeneralHelper and closes it before returning. The constructors check the owner,
 * and the id-carrying form needs a non-zero id. save writes the fields back and keeps the row id,
 * and the static readers rebuild Client objects from cursor rows through cursorToClient.
 */
package de.jallavex.suite.client;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.jallavex.suite.SuiteApplication;
import de.jallavex.suite.db.GeneralHelper;
import de.jallavex.suite.user.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Persists a client in the per-user database, in the clients table GeneralHelper creates. An id of
 * 0 means the client is not stored yet; save inserts or updates based on that. The type column
 * tells a firm (1) from a person (0).
 */
public class DBClient {

	public static final String TABLE_NAME = "clients";

	/**
	 * The order must match the indexes in cursorToClient: 0 _id, 1 firm, 2 name, 3 surname, 4
	 * patronymic.
	 */
	public static String[] allColumns = { "_id", "firm", "name", "surname", "patronymic" };

	private long id = 0;
	private String firm = "";
	private String name = "";
	private String surname = "";
	private String patronymic = "";
	protected SuiteApplication sapp = null;
	private User user = null;

	public DBClient(User user, String firm, String name, String surname, String patronymic) throws ClientException {
		// Each database call opens the database for this user's id, so a client without a user
		// could be neither stored nor read.
		if (user == null) {
			throw new ClientException("User is null for DBClient");
		}
		this.user = user;
		this.firm = firm;
		this.name = name;
		this.surname = surname;
		this.patronymic = patronymic;
		sapp = SuiteApplication.getSuiteApplication();
	}

	public DBClient(User user, String firm, String name, String surname, String patronymic, long id) throws ClientException {
		this(user, firm, name, surname, patronymic);
		// This form is for clients read from the database or the server; a zero id is rejected,
		// since it would mark the client as not stored.
		if (id == 0) {
			throw new ClientException("Zero id for DBClient");
		}
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getFirm() {
		return firm;
	}

	public String getName() {
		return name;
	}

	public String getSurname() {
		return surname;
	}

	public String getPatronymic() {
		return patronymic;
	}

	public void setPatronymic(String patronymic) {
		this.patronymic = patronymic;
	}

	public long save() {
		GeneralHelper dbHelper = new GeneralHelper(sapp.getApplicationContext(), user.getId());
		SQLiteDatabase database = dbHelper.getWritableDatabase();

		ContentValues values = new ContentValues();
		// For example, firm "" gives type 0, and any non-empty firm gives type 1.
		values.put("type", firm.equals("") ? 0 : 1);
		values.put("firm", firm);
		values.put("name", name);
		values.put("surname", surname);
		values.put("patronymic", patronymic);
		if (id == 0) {
			// insert returns the new row id, which later saves then use to update this same row.
			id = database.insert(TABLE_NAME, null, values);
		} else {
			database.update(TABLE_NAME, values, "_id = ?", new String[] { String.valueOf(id) });
		}

		database.close();
		dbHelper.close();
		return id;
	}

	public static List<Client> getAll(User user) throws ClientException {
		return query(user, null, null);
	}

	/**
	 * Returns null when no row has this id.
	 */
	public static Client getById(User user, long id) throws ClientException {
		// Zero is rejected before querying, so a null return only means no row has this non-zero
		// id.
		if (id == 0) {
			throw new ClientException("Can't get Client for DBClient with zero id");
		}
		List<Client> clients = query(user, "_id = ?", new String[] { String.valueOf(id) });
		return clients.isEmpty() ? null : clients.get(0);
	}

	private static List<Client> query(User user, String selection, String[] args) throws ClientException {
		List<Client> clients = new ArrayList<Client>();
		SuiteApplication sapp = SuiteApplication.getSuiteApplication();
		GeneralHelper dbHelper = new GeneralHelper(sapp.getApplicationContext(), user.getId());
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		// A null selection reads every row; allColumns fixes the column order that cursorToClient
		// reads by index.
		Cursor cursor = database.query(TABLE_NAME, allColumns, selection, args, null, null, "");
		// On an empty result, moveToFirst leaves the cursor after the last row, so the loop runs
		// zero times and an empty list comes back.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			clients.add(cursorToClient(cursor, user));
			cursor.moveToNext();
		}
		cursor.close();
		database.close();
		dbHelper.close();
		return clients;
	}

	/**
	 * The cursor must sit on a row read with allColumns. Empty columns read back as "".
	 */
	public static Client cursorToClient(Cursor cursor, User user) throws ClientException {
		// Column 0 is the _id; passing it to the id constructor means a row with _id 0 would throw
		// ClientException.
		return new Client(user, text(cursor, 1), text(cursor, 2), text(cursor, 3), text(cursor, 4), cursor.getLong(0));
	}

	private static String text(Cursor cursor, int column) {
		return cursor.isNull(column) ? "" : cursor.getString(column);
	}

}
