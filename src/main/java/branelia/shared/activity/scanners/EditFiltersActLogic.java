/*
 * Drives a screen that creates a new scanner or edits the filters of an existing one. Its host is
 * a provider that supplies the intent and activity and shows dialogs. init reads the intent extras
 * to build or look up the Scanner, fills the name field, adds an optional exchange spinner and
 * builds one editor row per filter type. The exchange choice hides any filter the manager does not
 * accept for it. Results go back as an Intent that carries an EditFilterParcelable (name, exchange
 * code, filter Bundle) plus the instrument and type codes. The same parcelable, stored under a
 * saved-state key, restores the fields after the activity is recreated. init must run first
 * because nearly every other method reads the views and adapters it sets.
 */
package branelia.shared.activity.scanners;

import amc.util.TwsColor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.InputType;
import android.text.Selection;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import build.BuildId;

import java.util.LinkedList;

import branelia.shared.R;
import branelia.shared.activity.base.WindowHeaderAdapter;
import branelia.shared.consts.SharedDialogId;
import branelia.shared.i18n.L;
import branelia.shared.interfaces.SharedBaseActivityLogic;
import branelia.shared.ui.component.SemiGradient;
import branelia.shared.util.BaseUIUtil;

import scanner.ArCodeText;
import scanner.ArDeliverable;
import scanner.ArFilterType;
import scanner.ArScanner;
import scanner.CodeText;
import scanner.Deliverable;
import scanner.FilterType;
import scanner.Scanner;
import scanner.ScannerContent;
import scanner.ScannerInstrument;
import scanner.ScannersManager;

import utils.S;
import utils.StringUtils;

public class EditFiltersActLogic {
	private IEditFiltersProvider m_provider;
	private View m_contentView;

	private FilterAdapterCollection m_adapters;
	private Spinner m_exchangeSpinner;
	private EditText m_scannerName;

	private static final String SAVED_DATA_KEY = "SAVED_DATA_KEY";
	/**
	 * Snapshot of the result intent, taken right after an existing scanner's values are loaded. It
	 * stays null in create mode, where isDirty returns before reading it.
	 */
	private Intent m_initialState;

	/**
	 * Save action of the exit dialog. saveAndExit may show a warning dialog instead of closing, so
	 * the screen can stay open after Save.
	 */
	private final Runnable SAVE_AND_EXIT_TASK = new Runnable() {
		@Override
		public void run() {
			saveAndExit();
		}
	};

	/**
	 * Discard action: closes with RESULT_CANCELED and no result data.
	 */
	private final Runnable EXIT_TASK = new Runnable() {
		@Override
		public void run() {
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
	};

	private boolean m_createMode = false;

	public boolean createMode() {
		return m_createMode;
	}

	protected Scanner scanner() {
		return m_scanner;
	}

	private static ScannersManager mgr() {
		return AScannersManager.instance();
	}

	private Scanner m_scanner;
	private TextView m_scannerNameNonEditable;

	/**
	 * Expects the intent to carry extras, because getExtras() is dereferenced at once. A missing
	 * NEW_SCANNER flag means edit mode.
	 */
	public void init( IEditFiltersProvider provider, View contentView ) {
		m_provider = provider;
		m_contentView = contentView;
		
		final Bundle extras = getIntent().getExtras();
		m_createMode = extras.getBoolean( "NEW_SCANNER", false);
		setWindowHeaderCaption();

		String instrumentCode =
			extras.getString( "INSTRUMENT_CODE");

		// Create mode seeds a fresh Scanner from the instrument found by INSTRUMENT_CODE, then
		// sets its type from SCANNER_TYPE_CODE. The cast assumes the lookup returns a
		// ScannerInstrument.
		if ( m_createMode) {
			ScannerInstrument instrument =
				(ScannerInstrument)AScannersManager.instance().
					scannerInstruments().gett( instrumentCode);

			final String typeCode =
				extras.getString( "SCANNER_TYPE_CODE");

			m_scanner = new Scanner( new ScannerContent( instrument.code()), instrument);
			m_scanner.scannerContent().scanType( typeCode);

		}else {
			final String name =
				extras.getString( "SCANNER_NAME");

			ArScanner scanners = mgr().scanners();
			// An empty scanner list skips the lookup and goes straight to -1, the not-found path.
			int index = scanners.size() > 0 ? 
				scanners.scannerIndex( name, instrumentCode) : -1;

			// Not found: logs the name and instrument, cancels and finishes. It returns before any
			// view, adapter or snapshot is set up.
			if ( index < 0) {
				S.err( StringUtils.concatAll(
					"Edit scanner not found! name=", name,
					" instrument=", instrumentCode));

				setResult( Activity.RESULT_CANCELED);
				finish();
				return;

			}else {
				m_scanner = scanners.gett( index);
			}
		}

		View namePanel = findViewById(R.id.name_panel);
		namePanel.setBackgroundDrawable(
				new SemiGradient(TwsColor.WATERMARK_GRAD_END, TwsColor.WATERMARK_GRAD_START) );

		// A new scanner gets a name generated by the manager; an existing one shows its stored
		// name.
		String scannerName = m_createMode ?
			AScannersManager.instance().generateName( m_scanner) :
			m_scanner.scannerContent().name();

		m_scannerName =
			(EditText)findViewById( R.id.scanner_name_edit );
		// Edit mode hides the editable field and nulls it, then shows a read-only text view
		// instead. getScannerName and setScannerName choose a view by whether m_scannerName is
		// null, so the name cannot change while editing.
		if ( !m_createMode ) {
			m_scannerName.setVisibility( View.GONE );
			findViewById( R.id.scanner_name_label).setVisibility( View.GONE );
			m_scannerName = null;

			m_scannerNameNonEditable = (TextView)findViewById( R.id.scanner_name_display);
			m_scannerNameNonEditable.setVisibility( View.VISIBLE);
		}
		// Must follow the view swap so the name lands in whichever view is now visible.
		setScannerName( scannerName);

		((TextView)findViewById( R.id.column_0)).setText(R.string.OPTIONAL_FILTERS);

		ViewGroup filtersPanel =
			(ViewGroup)findViewById( R.id.filters_panel);
		LayoutInflater inflater = LayoutInflater.from(getActivity());

		// The exchange row exists only when the instrument has exchange types. Otherwise
		// m_exchangeSpinner stays null, and null is what gets passed as the exchange to
		// acceptFilter.
		if (m_scanner.instrument().exchangeTypes().size() > 0)
			initExchange( m_scanner, filtersPanel, inflater);

		ArFilterType filters =
			m_scanner.instrument().filterTypes();
		m_adapters =
			new FilterAdapterCollection(filters, filtersPanel, inflater);

		// The adapters exist only from this point on, so visibility for the preselected exchange
		// is applied here explicitly.
		if ( m_exchangeSpinner != null)
			m_adapters.onExchangeSelected( m_exchangeSpinner.getSelectedItem());

		// Values are applied before the snapshot, so a form left untouched compares equal in
		// isDirty.
		if ( !m_createMode) {
			m_adapters.applyValuesFromScanner(m_scanner);
			m_initialState = createResultIntent();
		}
	}

	protected void setWindowHeaderCaption() {
		WindowHeaderAdapter winAdapter = new WindowHeaderAdapter(getActivity());
		winAdapter.setCaption(m_createMode ? R.string.CREATE_SCANNER : R.string.EDIT_SCANNER
		);
	}
	

	private Intent getIntent() {
		return m_provider.getIntent();
	}

	private Activity getActivity() {
		return m_provider.getActivity();
	}

	protected View findViewById( int id ) {
		return m_contentView.findViewById( id );
	}

	/**
	 * Tablet builds use a different item layout; both the exchange spinner and option spinners
	 * share it.
	 */
	private static int customComboTextResid() {
		return BuildId.IS_TABLET ? R.layout.tab_scanner_custom_combo_text
			: R.layout.custom_combo_text;
	}

	/**
	 * Builds the labelled exchange spinner from the instrument's exchange types and adds it to the
	 * filters panel ahead of the filter rows.
	 */
	private void initExchange( Scanner scanner, ViewGroup filtersPanel, LayoutInflater inflater) {
		View exchange =
			inflater.inflate( R.layout.label_combo_editor, null);

		m_exchangeSpinner =
			(Spinner)exchange.findViewById( R.id.spinner);
		TextView label =
			BaseUIUtil.findTextView( exchange, R.id.label);
		label.setText( R.string.EXCHANGES);

		final ArDeliverable exchangeTypes =
			scanner.instrument().exchangeTypes();

		ArrayAdapter<ArCodeText> adapter =
			new ArrayAdapter<ArCodeText>(
				getActivity(), customComboTextResid(),
				exchangeTypes);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_exchangeSpinner.setAdapter(adapter);
		// With a single exchange the spinner still shows it but cannot be changed.
		m_exchangeSpinner.setEnabled( exchangeTypes.size() > 1);

		// Preselects the scanner's stored exchange. If that code is not in the list, the spinner
		// keeps its initial item.
		int defaultIndex =
			exchangeTypes.indexOfCode(scanner.scannerContent().exchangeType());
		if ( defaultIndex > -1)
			m_exchangeSpinner.setSelection( defaultIndex);

		m_exchangeSpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(
				AdapterView<?> parent,
				View view,
				int position, long id) {

				// The same list backs the adapter, so the position maps straight to the shown
				// deliverable and re-runs the visibility pass.
				m_adapters.onExchangeSelected(
					exchangeTypes.getDeliverable( position ) );
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});

		filtersPanel.addView( exchange);
	}

	/**
	 * Maps three dialog ids to dialogs; any other id returns null.
	 */
	public Dialog onCreateDialog( int id) {
		Dialog dialog = null;

		switch( id ) {
		case SharedDialogId.SCANNER_EDIT_EXIT:
			dialog = createExitDialog();
			break;

		case SharedDialogId.EMPTY_SCANNER_NAME:
			dialog = createWarningDialog( R.string.EMPTY_SCANNER_NAME);
			break;

		case SharedDialogId.DUPLICATE_SCANNER_NAME:
			dialog = createWarningDialog(
				R.string.SCANNER_ALREADY_EXISTS);

			break;
		}

		return dialog;
	}

	/**
	 * Save runs SAVE_AND_EXIT_TASK, Discard runs EXIT_TASK, and Cancel runs nothing (null).
	 */
	private Dialog createExitDialog() {
		return BaseUIUtil.createOKCancelDiscardDialog(
			getActivity(),
			L.getString(R.string.SCANNER_EDIT_EXIT_MESSAGE),
			L.getDrawable( R.drawable.question),
			R.string.SAVE, R.string.DISCARD,
			R.string.CANCEL,
			SAVE_AND_EXIT_TASK, EXIT_TASK, null);
	}

	private Dialog createWarningDialog( int messageResId) {
		return BaseUIUtil.createMessageDialog(
			getActivity(),
			messageResId,
			L.getDrawable( R.drawable.warning),
			null);
	}

	/**
	 * Name checks run only in create mode. A blank or whitespace-only name shows the empty-name
	 * warning. Duplicates are checked for this instrument both as typed and trimmed, so " Tech "
	 * is rejected when "Tech" exists. Only after both checks pass does the screen close with
	 * RESULT_OK.
	 */
	public void saveAndExit() {
		String scannerName = getScannerName();

		if (m_createMode) {
			if (S.isNull(scannerName) || S.isNull(scannerName.trim())) {
				showDialog( SharedDialogId.EMPTY_SCANNER_NAME);
				return;

			} else if (
				mgr().scannerContentExists(scannerName, m_scanner.instrument().code()) ||
				mgr().scannerContentExists(scannerName.trim(), m_scanner.instrument().code())) {
				showDialog( SharedDialogId.DUPLICATE_SCANNER_NAME);
				return;
			}
		}

		Intent result = createResultIntent();
			
		setResult( Activity.RESULT_OK, result);
		finish();
	}

	protected void setResult( int resultCode, Intent data) {
		getActivity().setResult( resultCode, data);
	}

	protected void setResult(int resultCode) {
		getActivity().setResult(resultCode);
	}

	protected void finish() {
		getActivity().finish();
	}

	private void showDialog( int id) {
		m_provider.showDialog( id);
	}

	/**
	 * Also used for the init snapshot and by isDirty, so anything added to this intent takes part
	 * in the dirty comparison. Filter values come from getValue and include only filters accepted
	 * for the selected exchange.
	 */
	protected Intent createResultIntent() {
		Deliverable exchange =
			null;

		String exchangeCode =
			null;

		if ( m_exchangeSpinner != null) {
			exchange = (Deliverable)m_exchangeSpinner.getSelectedItem();
			// The spinner is only created when exchange types exist, which this code relies on to
			// have a selected item.
			exchangeCode = exchange.code();
		}

		final Bundle filtersData =
			m_adapters.getFiltersData( exchange);

		String scannerName = getScannerName();
		// Trimming applies only in create mode; when editing, the name comes from the read-only
		// view unchanged.
		if ( m_createMode) scannerName = scannerName.trim();

		EditFilterParcelable parcelable =
			new EditFilterParcelable(scannerName, exchangeCode, filtersData);

		ScannerContent scannerContent = m_scanner.scannerContent();

		final Intent result = new Intent();
		result.putExtra( EditFilterParcelable.EDIT_FILTER_PARCELABLE, parcelable);

		// Instrument and scanner type codes are copied from the scanner content alongside the
		// parcelable.
		result.putExtra( "INSTRUMENT_CODE", scannerContent.instrument());
		result.putExtra( "SCANNER_TYPE_CODE", scannerContent.scanType());
		return result;
	}

	/**
	 * Value object holding the scanner name, exchange code and filter Bundle. It serves both as
	 * the screen result and as saved instance state.
	 */
	public static class EditFilterParcelable implements Parcelable {
		public static String EDIT_FILTER_PARCELABLE = "EDIT_FILTER_PARCELABLE";
		private final String m_exchangeCode;
		private final Bundle m_filterValues;
		private final String m_scannerName;

		public String getScannerName() {
			return m_scannerName;
		}

		public String getExchangeCode() {
			return m_exchangeCode;
		}

		public Bundle getFilterValues() {
			return m_filterValues;
		}

		public static final Parcelable.Creator<EditFilterParcelable> CREATOR = new Parcelable.Creator<EditFilterParcelable>() {
			@Override
			public EditFilterParcelable createFromParcel( Parcel parcel ) {
				return new EditFilterParcelable( parcel);
			}

			@Override
			public EditFilterParcelable[] newArray(int size) {
				return new EditFilterParcelable[size];
			}
		};

		private EditFilterParcelable(String scannerName, String exchangeCode, Bundle filterValues) {
			m_scannerName = scannerName;
			m_exchangeCode = exchangeCode;
			m_filterValues = filterValues;
		}

		/**
		 * Reads the fields in the same order writeToParcel writes them (name, exchange code,
		 * bundle). Changing one order without the other would swap the values.
		 */
		public EditFilterParcelable(Parcel source) {
			m_scannerName = source.readString();
			m_exchangeCode = source.readString();
			m_filterValues = source.readBundle();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel parcel, int flags) {
			parcel.writeString(m_scannerName);
			parcel.writeString(m_exchangeCode);
			parcel.writeBundle(m_filterValues);
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}

			if (obj == null || getClass() != obj.getClass()) {
				return false;
			}

			EditFilterParcelable that = (EditFilterParcelable)obj;
			// Bundle does not override equals, so the filter values are compared through
			// BaseUIUtil.equals instead of by reference.
			return
				S.equals(m_exchangeCode, that.m_exchangeCode) &&
					S.equals(m_scannerName, that.m_scannerName) &&
						BaseUIUtil.equals( m_filterValues, that.m_filterValues );
		}
	}

	/**
	 * One editor row per filter type, by default a right-aligned decimal number field. The
	 * constructor calls the overridable initContent and initEditor, and assigns m_filter first so
	 * that overrides can already read filterType().
	 */
	private static class TextFilterAdapter {
		private final FilterType m_filter;
		private final View m_content;
		private final View m_editor;
		private static final String CAPITALIZATION = "capitalization";
		/**
		 * HTML suffix in small text, built once when the class loads.
		 */
		private static final String MILLIONS = StringUtils.concatAll("<SMALL>", " ",
				L.getString(R.string.MILLIONS_R),
				"</SMALL>");

		View content() {
			return m_content;
		}

		protected View editor() {
			return m_editor;
		}

		protected FilterType filterType() {
			return m_filter;
		}

		TextFilterAdapter( FilterType filterType, LayoutInflater inflater) {
			m_filter = filterType;
			m_content = initContent( inflater);
			m_editor = initEditor( m_content);
			TextView label = BaseUIUtil.findTextView( m_content, R.id.label);
			String labelStr = m_filter.toString();
			// The match ignores case: a label such as "Market Capitalization" lowercases to
			// contain "capitalization", so it is rendered as HTML with the suffix appended.
			if (labelStr.toLowerCase().indexOf(CAPITALIZATION) > -1) {
				label.setText(Html.fromHtml(labelStr + MILLIONS));
			} else {
				label.setText(labelStr);
			}
			// On tablets the dialog title is the label after HTML conversion, so the suffix
			// appears as plain text.
			if ( BuildId.IS_TABLET) {
				initTabEditor( m_content, label.getText().toString());
			}
		}

		protected View initContent( LayoutInflater inflater) {
			return inflater.inflate(R.layout.label_text_editor, null);
		}

		protected View initEditor( View content) {
			TextView editor = (TextView)content.findViewById( R.id.edit_text);
			// setRawInputType selects the numeric decimal keyboard without installing a key
			// listener on the field.
			editor.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			editor.setGravity( Gravity.CENTER_VERTICAL | Gravity.RIGHT );
			editor.setImeOptions(EditorInfo.IME_ACTION_DONE);
			return editor;
		}

		/**
		 * Tapping the row opens a dialog over the topmost activity with a copy of the field's
		 * text. OK copies the edited text back; Cancel leaves the field untouched.
		 */
		protected void initTabEditor( View content, final String labelName) {
			final TextView editor = (TextView)content.findViewById( R.id.edit_text);
			View theRow = content.findViewById( R.id.row);

			theRow.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick( View v) {
					final Activity activity =
						SharedBaseActivityLogic.topMostActivity();

					AlertDialog.Builder dialog = new AlertDialog.Builder( activity);
					dialog.setTitle( labelName);

					final EditText input = new EditText( activity);
					input.setMaxLines( 1);
					input.setText( editor.getText());
					input.setImeOptions(EditorInfo.IME_ACTION_DONE);
					input.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
					input.setOnEditorActionListener( new TextView.OnEditorActionListener() {
						@Override
						public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
							// An Enter key-down hides the soft keyboard and consumes the event.
							// Every other action, including Done with a null event, returns false
							// so default handling runs.
							if (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
								BaseUIUtil.hideVK( activity, input.getWindowToken());
								return true;
							}
							return false;
						}
					});

					// Puts the cursor at the end of the copied text.
					Selection.setSelection(input.getText(), input.length());
					dialog.setView( input);

					dialog.setPositiveButton( R.string.OK, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							editor.setText( input.getText().toString());
						}
					});

					dialog.setNegativeButton( R.string.CANCEL, null);
					AlertDialog theDialog = dialog.create();
					theDialog.show();

					BaseUIUtil.registerTabDialog(activity, theDialog);
				}
			});
		}

		/**
		 * GONE removes the row from layout. Bundles built for results and saved state skip the
		 * same filters, since they use the same acceptFilter test.
		 */
		void updateVisibility( Deliverable exchange) {
			int visibility =
				AScannersManager.instance().acceptFilter(exchange, m_filter) ? View.VISIBLE : View.GONE;

			m_content.setVisibility( visibility );
		}

		/**
		 * A text field has no option code, so its typed text serves as the code.
		 */
		String getOptionCode() {
			return getText();
		}

		String getText() {
			return ((TextView)editor()).getText().toString();
		}

		/**
		 * Restores saved state. Text fields simply set the text; spinners override this to select
		 * an item by code.
		 */
		void applyTextOrOptionCode( String data) {
			((TextView)editor()).setText( data);
		}

		/**
		 * Loads values stored in the scanner; the spinner override matches by either text or code.
		 */
		void applyValue( String data) {
			((TextView)editor()).setText( data);
		}

		String getValue() {
			return getText();
		}
	}

	/**
	 * Row for a filter type that has an options list, shown as a spinner of CodeText items.
	 */
	private static class SpinnerFilterAdapter extends TextFilterAdapter {
		SpinnerFilterAdapter( FilterType filterType, LayoutInflater inflater) {
			super(filterType, inflater);
		}

		@Override
		protected View initContent( LayoutInflater inflater) {
			return inflater.inflate(R.layout.label_combo_editor, null);
		}

		@Override
		protected View initEditor( View content) {
			Spinner spinner =
				(Spinner)content.findViewById( R.id.spinner);

			ArrayAdapter<ArCodeText> adapter =
				new ArrayAdapter<ArCodeText>(
					content.getContext(),
					customComboTextResid(),
					filterType().options());
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
			// The default selection stands for "no filter" in getValue.
			spinner.setSelection(filterType().defaultSelection());
			return spinner;
		}

		@Override
		String getOptionCode() {
			return getSpinnerOptionCode((Spinner)editor());
		}

		@Override
		String getText() {
			Spinner spinner = (Spinner)editor();
			// Returns the display text of the selected option, not its code.
			return ((CodeText)spinner.getSelectedItem()).text();
		}

		@Override
		void applyTextOrOptionCode( String data) {
			FilterAdapterCollection.selectOption( (Spinner)editor(), data);
		}

		/**
		 * Returns "" when the default item is selected. Otherwise it returns the code, falling
		 * back to the text when S.isNull reports the code as null.
		 */
		@Override
		String getValue() {
			Spinner spinner = (Spinner)editor();
			String result;

			if (spinner.getSelectedItemPosition() == filterType().defaultSelection()) {
				result = "";

			} else {
				CodeText value = ((CodeText)spinner.getSelectedItem());
				result = S.isNull(value.code()) ? value.text() : value.code();
			}

			return result;
		}

		/**
		 * Matches by text or code, mirroring getValue, which may have stored either one.
		 */
		@Override
		void applyValue(String data) {
			FilterAdapterCollection.selectOptionText((Spinner) editor(), data);
		}

		/**
		 * Empty on purpose, so spinner rows get no tablet tap-to-edit dialog.
		 */
		@Override
		protected void initTabEditor( View content, String labelName) {
		}
	}

	/**
	 * Adapters in filter-type order. Each row view is appended to the panel in that same order,
	 * after any exchange row.
	 */
	private static class FilterAdapterCollection extends LinkedList<TextFilterAdapter> {
		private FilterAdapterCollection( ArFilterType filters, ViewGroup parent, LayoutInflater inflater) {
			for( Object filterObj: filters) {
				TextFilterAdapter adapter = createFilterAdapter(
					(FilterType)filterObj, inflater);

				add( adapter);
				parent.addView( adapter.content() );
			}
		}

		private static TextFilterAdapter createFilterAdapter( FilterType filterType, LayoutInflater inflater) {
			// A non-null options list, even an empty one, produces a spinner.
			return filterType.options() != null ? new SpinnerFilterAdapter( filterType, inflater) :
				new TextFilterAdapter( filterType, inflater);
		}

		/**
		 * A null exchange passes through the cast unchanged.
		 */
		void onExchangeSelected( Object exchange) {
			for( TextFilterAdapter adapter: this) {
				adapter.updateVisibility( (Deliverable)exchange);
			}
		}

		/**
		 * For saved state: stores option codes or raw text, which applyValuesFromBundle restores
		 * through applyTextOrOptionCode. Unlike getFiltersData, a default option keeps its own
		 * code instead of becoming "".
		 */
		Bundle generateBundleToStore( Deliverable exchange) {
			Bundle filterValues = new Bundle();

			for( TextFilterAdapter adapter: this) {
				if ( mgr().acceptFilter( exchange, adapter.filterType())) {
					FilterType filterType = adapter.filterType();
					String value = filterType.options() != null ?
						adapter.getOptionCode() : adapter.getText();
					filterValues.putString( filterType.code(), value);
				}
			}

			return filterValues;
		}

		/**
		 * Result values: one getValue string per filter accepted for the exchange, keyed by
		 * filter-type code. A spinner left at its default contributes "".
		 */
		Bundle getFiltersData( Deliverable selectedExchange) {
			Bundle filterValues = new Bundle();

			for( TextFilterAdapter adapter: this) {
				FilterType filterType = adapter.filterType();
				if ( !mgr().acceptFilter( selectedExchange, filterType)) {
					continue;
				}

				String val = adapter.getValue();
				filterValues.putString( filterType.code(), val);
			}

			return filterValues;
		}

		/**
		 * Only keys present in the bundle are applied; filters without a saved value keep what
		 * they show.
		 */
		void applyValuesFromBundle( Bundle filterValues) {
			for( TextFilterAdapter adapter: this) {
				FilterType filterType = adapter.filterType();
				String savedValue =
					filterValues.getString( filterType.code());
				if ( savedValue != null) {
					adapter.applyTextOrOptionCode( savedValue );
				}
			}
		}

		/**
		 * First turns the scanner's filter list into a Bundle keyed by code; if a code repeats,
		 * the later entry wins. Then it applies the matching value to each adapter.
		 */
		void applyValuesFromScanner( Scanner sc ) {
			ArCodeText savedFilters =
				sc.scannerContent().filters();

			Bundle savedBundle = new Bundle( savedFilters.size() );

			for( Object cObject: savedFilters) {
				CodeText savedFilter =
					(CodeText)cObject;
				savedBundle.putString( savedFilter.code(), savedFilter.text());
			}

			for( TextFilterAdapter adapter: this) {
				FilterType filterType = adapter.filterType();
				String savedValue =
					savedBundle.getString( filterType.code());
				if ( savedValue != null) {
					adapter.applyValue( savedValue );
				}
			}
		}

		/**
		 * Selects the first item whose code equals the given one; with no match the selection
		 * stays as it was. Also used for the exchange spinner, so it relies on every item being a
		 * CodeText.
		 */
		static void selectOption( Spinner spinner, String code) {
			SpinnerAdapter adapter = spinner.getAdapter();
			int items = adapter.getCount();

			for( int i = 0; i < items; i++) {
				CodeText val = (CodeText)adapter.getItem( i);
				if ( S.equals( val.code(), code)) {
					spinner.setSelection( i);
					break;
				}
			}
		}

		/**
		 * Selects the first item whose text or code equals data; with no match nothing changes.
		 */
		static void selectOptionText( Spinner spinner, String data) {
			SpinnerAdapter adapter = spinner.getAdapter();
			int items = adapter.getCount();

			for( int i = 0; i < items; i++) {
				CodeText val = (CodeText)adapter.getItem( i);
				if ( S.equals( val.text(), data) ||
					S.equals( val.code(), data) ) {

					spinner.setSelection( i);
					break;
				}
			}
		}
	}

	private static String getSpinnerOptionCode( Spinner spinner) {
		CodeText sel = (CodeText)spinner.getSelectedItem();
		return sel.code();
	}

	/**
	 * Back with pending changes shows the exit dialog and consumes the key. Returning false lets
	 * the host apply normal back handling.
	 */
	public boolean onKeyDown( int keyCode, KeyEvent event) {
		if ( keyCode == KeyEvent.KEYCODE_BACK &&
			isDirty() ) {

			showDialog( SharedDialogId.SCANNER_EDIT_EXIT);
			return true;
		}
		return false;
	}

	/**
	 * Create mode always counts as dirty. Otherwise it compares all extras of a fresh result
	 * intent with the init snapshot, so a change to the exchange or any accepted filter value
	 * counts.
	 */
	private boolean isDirty() {
		if ( m_createMode) return true;

		Intent currentValues =
			createResultIntent();

		Bundle currentExtras =
			currentValues.getExtras();

		Bundle initialExtras =
			m_initialState.getExtras();

		return !BaseUIUtil.equals(currentExtras, initialExtras);
	}

	/**
	 * Expects the parcelable under SAVED_DATA_KEY whenever a bundle is given. It restores the
	 * name, selects the exchange by code and reapplies the filter values by code.
	 */
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		if ( savedInstanceState != null) {
			EditFilterParcelable parcelable =
				(EditFilterParcelable)savedInstanceState.getParcelable(
					SAVED_DATA_KEY);

			setScannerName( parcelable.getScannerName());
			
			if ( m_exchangeSpinner != null) {
				FilterAdapterCollection.selectOption(
					m_exchangeSpinner, parcelable.getExchangeCode() );
			}

			Bundle filterValues =
				parcelable.getFilterValues();
			m_adapters.applyValuesFromBundle( filterValues);
		}
	}

	/**
	 * Uses generateBundleToStore, so spinners are saved by option code, which is the form
	 * onRestoreInstanceState selects by.
	 */
	public void onSaveInstanceStateGuarded( Bundle outState) {
		String scannerName = getScannerName();
		Deliverable exchange = (Deliverable) (m_exchangeSpinner == null ? null : m_exchangeSpinner.getSelectedItem()); 

		String exchangeCode = exchange == null ? null : exchange.code();
		Bundle filterValues = m_adapters.generateBundleToStore( exchange );
		EditFilterParcelable parcelable = new EditFilterParcelable(scannerName, exchangeCode, filterValues);
		outState.putParcelable(SAVED_DATA_KEY, parcelable);
	}

	/**
	 * Reads whichever name view init left active.
	 */
	private String getScannerName() {
		return
			m_scannerName == null ?
				m_scannerNameNonEditable.getText().toString() :
				m_scannerName.getText().toString();
	}

	protected void setScannerName( String name) {
		if ( m_scannerName != null) {
			m_scannerName.setText( name);
		}else {
			m_scannerNameNonEditable.setText( name);
		}
	}
}
