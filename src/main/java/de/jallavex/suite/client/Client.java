package de.jallavex.suite.client;

import de.jallavex.suite.user.User;

/**
 * Adds display data on top of the stored client: a logo and the deleted mark the server sends
 * (1 for a deleted client, which the pickers leave out).
 */
public class Client extends DBClient {

	public int deleted = 0;
	private String logo = "";

	public Client(User user, String name) throws ClientException {
		this(user, "", name, "", "");
	}

	public Client(User user, String firm, String name, String surname, String patronymic) throws ClientException {
		super(user, firm, name, surname, patronymic);
	}

	public Client(User user, String firm, String name, String surname, String patronymic, long id) throws ClientException {
		super(user, firm, name, surname, patronymic, id);
	}

	public String getLogo() {
		return logo;
	}
}
