/*
 * Fills list rows for clients, reusing a recycled row when the list offers one.
 */
package de.jallavex.suite.client;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.jallavex.suite.R;

import java.util.List;

/**
 * Lists clients in a row: the firm, or "patronymic name surname" when the firm is empty.
 */
public class ClientArrayAdapter extends ArrayAdapter<Client> {

	int layoutResourceId;

	public ClientArrayAdapter(Context context, int layoutResourceId, List<Client> data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			// The context must be an Activity, as its layout inflater is taken through this cast.
			row = ((Activity) getContext()).getLayoutInflater().inflate(layoutResourceId, parent, false);
		}
		Client client = getItem(position);
		TextView title = (TextView) row.findViewById(R.id.cat);
		// With no firm, the three name parts are joined by spaces: patronymic "Mr.", name "Anna"
		// and surname "Berg" show "Mr. Anna Berg", and empty parts leave extra spaces.
		if (client.getFirm().equals(""))
			title.setText(client.getPatronymic() + " " + client.getName() + " " + client.getSurname());
		else
			title.setText(client.getFirm());
		((TextView) row.findViewById(R.id.cat2)).setText("");
		return row;
	}
}
