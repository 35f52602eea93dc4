/*
 * Feeds a grid of question cells from static QuestionData arrays, with the mode, hideAnswers and
 * alternate flags in MyApp.appState choosing which arrays and layout are used. getCount and
 * getView each work out the cell count from that same state, so both read the flags as they are at
 * call time. getView then fills the text views and picks a red, blue or plain background from
 * three numbers for the position.
 */
package app.theme;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvotra.pddru2016.MyApp;
import com.cyvotra.pddru2016.QuestionData;
import com.cyvotra.pddru2016.R;

public class GridAdapter extends BaseAdapter {

	/**
	 * Used only to obtain a LayoutInflater in getView.
	 */
	private Context context;

	// Gets the context so it can be used later
	public GridAdapter(Context c) {
		context = c;
	}

	// Total number of things contained within the adapter
	@Override
	public int getCount() {
		// Modes other than 4 and 5 keep this default of one cell. A null array in mode 4 or 5 also
		// gives one cell, which getView fills with its error text because its own count is then 0.
		int res = 1;
		if (MyApp.appState.mode == 4) {
			if (QuestionData.labels == null)
				res = 1;
			else {
				// With hideAnswers, a fixed 20 cells are shown regardless of the labels length.
				if (MyApp.appState.hideAnswers)
					res = 20;
				else
					res = QuestionData.labels.length;
			}
		} else if (MyApp.appState.mode == 5) {
			if (QuestionData.names == null)
				res = 1;
			else {
				// Alternate mode shows four cells, matching the four positions that get a fixed
				// background colour in getView.
				if (MyApp.appState.alternate)
					res = 4;
				else
					res = QuestionData.names.length;
			}
		};
		return res;
	}

	// Required by the adapter structure; always null.
	@Override
	public Object getItem(int position) {
		return null;
	}

	// Required by the adapter structure; always 0.
	@Override
	public long getItemId(int position) {
		return 0;
	}


	/**
	 * Recomputed by every getView call from the current state, and used by that same call to
	 * reject positions at or beyond it.
	 */
	public int itemCount = 0;

	// A recycled view keeps its layout and is filled again for its new position.
	@Override
	public View getView(int position,
						View convertView, ViewGroup parent) {

		// itemCount and all values are recomputed here, from the state at each call.
		LayoutInflater inflater =
				LayoutInflater.from( context );

		if (MyApp.appState.mode == 4) {
			// Recycled views are reused as they are, so a cell keeps whichever layout it was first
			// inflated with.
			if (convertView == null) convertView = inflater.inflate(R.layout.item, null);
			if (QuestionData.labels == null)
				itemCount = 0;
			else {
				if (MyApp.appState.hideAnswers)
					itemCount = 20;
				else
					itemCount = QuestionData.labels.length;
			}
		} else {
			if (convertView == null) convertView = inflater.inflate(R.layout.item2, null);
			if (QuestionData.names == null)
				itemCount = 0;
			else {
				if (MyApp.appState.alternate)
					itemCount = 4;
				else
					itemCount = QuestionData.names.length;
			}
		}

		// These three numbers choose the cell background below. They stay 0 when the position is
		// out of range or a text view is missing.
		int val1 = 0, val2 = 0, val3 = 0;

		LinearLayout mainb = (LinearLayout) convertView.findViewById (R.id.linear000);

		if (MyApp.appState.mode == 4) {

			TextView tv1 = (TextView) convertView.findViewById (R.id.tvText);

			if (tv1 != null) {
				if (itemCount == 0 || position >= itemCount)
					tv1.setText(R.string.gridViewError1);
				else {
					if (QuestionData.labels != null)
					tv1.setText(QuestionData.labels[position]);
					try {
						// values1 feeds val3, values2 feeds val1 and values3 feeds val2, so the
						// background rule reads them in that crossed order.
						val3 = QuestionData.values1[position];
						val1 = QuestionData.values2[position];
						val2 = QuestionData.values3[position];
					} catch (Exception e1) {
						// values read before the failure are kept, the rest stay 0
					}
				}
			}

		} else {

			TextView tv1a = (TextView) convertView.findViewById (R.id.textView11);
			if (tv1a != null) {
				if (MyApp.appState.alternate)
					tv1a.setVisibility(View.GONE);
				else
					tv1a.setVisibility(View.GONE);

			}

			TextView tv1 = (TextView) convertView.findViewById (R.id.textView1);
			if (tv1 != null) {
				if (MyApp.appState.alternate) {
					// Positions 0 to 3 each get a fixed background colour. Other positions keep
					// the background the view already had.
					switch (position) {
						case 0:
							tv1.setBackgroundColor(Color.rgb(165, 214, 167));
							break;
						case 1:
							tv1.setBackgroundColor(Color.rgb(179, 157, 219));
							break;
						case 2:
							tv1.setBackgroundColor(Color.rgb(100, 181, 246));
							break;
						case 3:
							tv1.setBackgroundColor(Color.rgb(255, 245, 157));
							break;
					}
				}

				if (itemCount == 0 || position >= itemCount)
					tv1.setText(R.string.gridViewError2);
				else {
					int total = 0;
					int count = 0;
					int sz1 = 0;
					int sz2 = 0;
					if (MyApp.appState.alternate) {
						if (QuestionData.altNames != null)
						tv1.setText(QuestionData.altNames[position]);
					} else {
						if (QuestionData.names != null)
						tv1.setText(QuestionData.names[position]);
					}

					try {
						// In alternate mode the total is a fixed 200 and totals is not read. An
						// array too short for the position stops the reads there, leaving the
						// later values 0.
						total = (MyApp.appState.alternate) ? 200 : QuestionData.totals[position];
						count = QuestionData.counts[position];
						sz1 = QuestionData.sizes[position];
						sz2 = QuestionData.sizes2[position];
					} catch (Exception e2) {
						// values read before the failure are kept, the rest stay 0
					}

					val3 = count;
					val2 = sz2;
					val1 = sz1;

					TextView tv2 = (TextView) convertView.findViewById (R.id.textView2);
					if (tv2 != null)
						tv2.setText("" + total);

					TextView tv3 = (TextView) convertView.findViewById (R.id.textView3);
					if (tv3 != null)
						tv3.setText("" + sz2);

					TextView tv4 = (TextView) convertView.findViewById (R.id.textView4);
					if (tv4 != null)
						tv4.setText("" + sz1);

					TextView tv5 = (TextView) convertView.findViewById (R.id.textView5);
					if (tv5 != null)
						tv5.setText("" + count);
				}
			}
		}

		// Worked cases: val1 of 2 gives red whatever the others are. val1 0, val2 0 and val3 5
		// give the plain rect. val1 0 and val3 0 give blue.
		int resid = R.drawable.rectred;
		if (mainb != null) {
			if (val1 > 0) {
				resid = R.drawable.rectred;
				mainb.setBackgroundResource(resid);
			} else if (val2 > 0 || val3 <= 0) {
				resid = R.drawable.rectblue;
				mainb.setBackgroundResource ( resid );
			} else {
				resid = R.drawable.rect;
				mainb.setBackgroundResource(resid);
			}
		}

		return convertView;
	}


}
