/*
 * Adapts a list of book JSON objects into rows whose layout depends on GetBooksType. Each of the
 * modes 19, 5 and 6 shows a checkbox tagged with its row's JSON object, and onClick edits that
 * object in place, so the caller's list sees the change. In mode 19 the checkbox follows the
 * parity of "Book_Index", and a click moves the index by one and reports it through
 * Util.GR2SwithRecite. Mode 5 stores the check in "Category_ID", and mode 6 stores it in
 * "Category_Sequence" and adds "Book_Count" to the label. GetBooksType must be set before rows are
 * drawn, because getView and onClick both branch on it.
 */
package valdalix.activitys;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import valdalix.model.R;
import valdalix.model.Util;

import org.json.JSONObject;

class SelectedBookArrayAdapte extends ArrayAdapter<JSONObject> implements
		View.OnClickListener {

	private int resourceId;
	private int ForeColor;// 前景色
	private int BackColor;// 背景色
	private String ActiveDBName = "";
	// 按钮类型
	private int GetBooksType = 19;

	public int getGetBooksType() {
		return GetBooksType;
	}

	public void setGetBooksType(int getBooksType) {
		GetBooksType = getBooksType;
	}

	public String getActiveDBName() {
		return ActiveDBName;
	}

	public void setActiveDBName(String activeDBName) {
		ActiveDBName = activeDBName;
	}

	public int getForeColor() {
		return ForeColor;
	}

	public void setForeColor(int foreColor) {
		ForeColor = foreColor;
	}

	public int getBackColor() {
		return BackColor;
	}

	public void setBackColor(int backColor) {
		BackColor = backColor;
	}

	public SelectedBookArrayAdapte(Context context, int textViewResourceId,
			List<JSONObject> objects) {
		super(context, textViewResourceId, objects);
		resourceId = textViewResourceId;

	}

	/**
	 * v is a checkbox from getView, and its tag is that row's JSON object. A missing key throws,
	 * and the empty catches then leave the object partly updated or unchanged.
	 */
	public void onClick(View v) {

		if (GetBooksType == 19) {
			CheckBox myCheckBox = (CheckBox) v;
			JSONObject value = (JSONObject) myCheckBox.getTag();
			try {
				if (myCheckBox.isChecked()) {
					// The index parity stays in step with the box: Book_Index 4 shows as checked,
					// unchecking makes it 3 (odd, unchecked), and checking again makes it 4. The
					// new value is then sent with the row's category and book ids.
					value.put("Book_Index", value.getInt("Book_Index") + 1);
				} else {
					value.put("Book_Index", value.getInt("Book_Index") - 1);
				}

				Util.GR2SwithRecite(value.getInt("Category_ID"),
						value.getInt("Book_ID"), value.getInt("Book_Index"));

			} catch (Exception ex) {

			}

		}
		if (GetBooksType == 6) {
			CheckBox myCheckBox = (CheckBox) v;
			JSONObject value = (JSONObject) myCheckBox.getTag();
			try {
				if (myCheckBox.isChecked()) {
					value.put("Category_Sequence", 1);
				} else {
					value.put("Category_Sequence", 0);
				}

			} catch (Exception ex) {

			}

		}
		if (GetBooksType == 5) {
			CheckBox myCheckBox = (CheckBox) v;
			JSONObject value = (JSONObject) myCheckBox.getTag();
			try {
				if (myCheckBox.isChecked()) {
					// In mode 5 the Category_ID field is overwritten with 1 or 0 and used as the
					// selection flag.
					value.put("Category_ID", 1);
				} else {
					value.put("Category_ID", 0);
				}

			} catch (Exception ex) {

			}

		}

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		JSONObject object = getItem(position);
		// A new container is inflated for every call and convertView is never reused, so each row
		// is built fresh.
		LinearLayout layout = new LinearLayout(getContext());

		String inflater = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(
				inflater);
		li.inflate(resourceId, layout, true);

		TextView tvFileName = (TextView) layout.findViewById(R.id.tvFileName1);

		if (GetBooksType == 19) {

			CheckBox myCheckBox = (CheckBox) layout.findViewById(R.id.Recite);
			myCheckBox.setVisibility(View.VISIBLE);

			myCheckBox.setTag(object);
			myCheckBox.setOnClickListener(this);

			try {

				String szName = object.getString("Book_Desc");
				tvFileName.setText(szName);

				// An even Book_Index shows as checked, matching the parity that onClick keeps.
				myCheckBox.setChecked(object.getInt("Book_Index") % 2 == 0);
			} catch (Exception ex) {

			}
		}

		if (GetBooksType == 5) {

			CheckBox myCheckBox = (CheckBox) layout
					.findViewById(R.id.Selected);
			myCheckBox.setVisibility(View.VISIBLE);
			myCheckBox.setTag(object);
			// The book name moves into the checkbox label, so the plain text view is hidden.
			tvFileName.setVisibility(View.GONE);

			myCheckBox.setOnClickListener(this);

			try {

				String szName = object.getString("Book_Desc");
				tvFileName.setText(szName);

				myCheckBox.setChecked(object.getInt("Category_ID") == 1);
				myCheckBox.setText(object.getString("Book_Desc"));
			} catch (Exception ex) {

			}
		}

		if (GetBooksType == 6) {

			CheckBox myCheckBox = (CheckBox) layout
					.findViewById(R.id.Selected);
			myCheckBox.setVisibility(View.VISIBLE);
			myCheckBox.setTag(object);
			tvFileName.setVisibility(View.GONE);

			myCheckBox.setOnClickListener(this);

			try {

				String szName = object.getString("Book_Desc");
				tvFileName.setText(szName);

				myCheckBox.setChecked(object.getInt("Category_Sequence") == 1);
				// The label adds the book count in parentheses, for example "Book (120)".
				myCheckBox.setText(object.getString("Book_Desc") + "("
						+ object.getInt("Book_Count") + ")");
			} catch (Exception ex) {

			}
		}
		return layout;
	}
}
