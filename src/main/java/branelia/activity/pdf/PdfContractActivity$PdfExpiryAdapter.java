package branelia.activity.pdf;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import pdf.PdfExpiry;

/**
 * Spinner adapter for expiries. Items flagged regular are drawn bold.
 */
public class PdfContractActivity$PdfExpiryAdapter extends ArrayAdapter {
	private final LayoutInflater inflater;
	final PdfContractActivity activity;
	
	protected PdfContractActivity$PdfExpiryAdapter(PdfContractActivity activity, PdfExpiry[] arr) {
		super(activity, android.R.layout.simple_spinner_item, arr);
		this.activity = activity;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	} 
	
	/**
	 * The closed spinner uses tight padding (1 left, 2 top and bottom); the dropdown uses 8 for
	 * both.
	 */
	@Override public View getView(int position, View convertView, ViewGroup parent) { return bindView(position, convertView, parent, 1, 2); }
	@Override public View getDropDownView(int position, View convertView, ViewGroup parent) { return bindView(position, convertView, parent, 8, 8); }
	
	private View bindView(int position, View convertView, ViewGroup parent, int paddingLeft, int paddingTopBottom) {
		if (convertView == null) {
			// A view is inflated only when no recycled one is passed in. Text, typeface and
			// padding are set on every bind, so recycled views show the current item.
			View inflated = inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
			if (APdfManager.cancelFlag == 0)
				convertView = inflated;
		}
		
		TextView v = (TextView) convertView;

		PdfExpiry item = (PdfExpiry) getItem(position);
		v.setText(item.expiry());
		v.setTypeface(item.regular() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		
		convertView.setPadding(paddingLeft, paddingTopBottom, 0, paddingTopBottom);

		return convertView;
	}
}
