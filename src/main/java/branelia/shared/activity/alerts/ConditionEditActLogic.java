/*
 * Drives an Android screen that creates or edits one alert condition of three kinds (price, margin
 * percent or trade) for a host activity reached through IConditionEditProvider. init reads the
 * intent extras, wires the spinners, buttons and editors, and passes an existing condition's
 * values into the shared IConditionEditorSubscription. onResumeGuarded then shows the view holders
 * for the condition kind and, for a price condition with no contract yet, starts contract search.
 * Answers from the contract search, price wheel and percent wheel come back through
 * onActivityResult and are stored in the subscription. Save and delete end the host activity with
 * RESULT_OK extras, and cancel ends it with no result; init must run first because it assigns the
 * fields every other method reads.
 */
package branelia.shared.activity.alerts;

import alerts.AlertInfo.ConditionInfo;
import alerts.AlertTriggerMethod;
import alerts.ConditionType;
import alerts.SecTypeWrapper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import contract.SecType;

import lang.CL;

import branelia.shared.R;
import branelia.shared.activity.selectcontract.ContractSelectedParcelable;
import branelia.shared.activity.wheeleditor.IntegerInitValues;
import branelia.shared.activity.wheeleditor.PriceInitValues;
import branelia.shared.consts.SharedDialogId;
import branelia.shared.i18n.L;
import branelia.shared.interfaces.SharedFactory;
import branelia.shared.util.BaseUIUtil;

import utils.S;

/**
 * Logic for editing alerts conditions
 * 
 */
public class ConditionEditActLogic {
	/**
	 * Request codes given to startActivityForResult and matched in onActivityResult to tell which
	 * child screen answered.
	 */
	protected static final int REQUEST_CONTRACT_SEARCH = 1;
	protected static final int REQUEST_PRICE_EDIT = 2;
	protected static final int REQUEST_PERCENT_EDIT = 3;
	
	/**
	 * Holders that onResumeGuarded makes visible for each condition kind; price and margin share
	 * operator_holder, and nothing here hides a holder again.
	 */
	private static final int[] PRICE_HOLDERS = {R.id.contract_holder, R.id.method_holder, R.id.operator_holder, R.id.price_holder};
	private static final int[] TRADE_HOLDERS = {R.id.underlying_holder, R.id.exchange_holder, R.id.type_holder};
	private static final int[] MARGIN_HOLDERS = {R.id.operator_holder, R.id.percent_holder};
	/**
	 * Spinner order matters: index 1 ("<=") is preselected for a new margin condition, and the
	 * chosen string is stored unchanged as the condition's operator.
	 */
	private static final String[] OPERATORS = new String[]{">=", "<="};
	
	private ConditionType m_conditionType;
	/**
	 * Existing condition passed in, or null when a new one is being created; null makes isChanged
	 * always true and keeps delete hidden.
	 */
	private ConditionInfoParcelableWrapper m_conditionWrapper;
	/**
	 * Defaults to -1 when the extra is missing and is echoed back unchanged in both the save and
	 * the delete result.
	 */
	private int m_conditionIndex;
	private Button m_priceEditor;
	private Button m_percentEditor;
	private EditText m_underlyingEditor;
	private EditText m_exchangeEditor;
	private Button m_done;
	/**
	 * Taken from the existing condition or the LOGIC_BIND extra, and returned beside the condition
	 * on save rather than inside it.
	 */
	private String m_logicBind;
	private IConditionEditorSubscription m_subscription;
	private final IConditionEditProvider m_provider;
	/**
	 * When true, the method and operator spinners and the contract button are disabled and delete
	 * is hidden.
	 */
	private boolean m_editMode;
	
	public ConditionEditActLogic(IConditionEditProvider provider) {
		m_provider = provider;
	}
	
	protected ConditionType conditionType() {
		return m_conditionType;
	}
	
	protected IConditionEditorSubscription subscription() {
		return m_subscription;
	}
	
	protected EditText underlyingEditor() {
		return m_underlyingEditor;
	}
	
	protected EditText exchangeEditor() {
		return m_exchangeEditor;
	}
	
	/**
	 * Must be called before any other public method, since it fills every field they read.
	 */
	public void init() {
		m_subscription = m_provider.getTheSubscription();
		
		//get passed values
		final Intent intent = getIntent();
		m_conditionWrapper = intent.getParcelableExtra("CONDITION_PARCELABLE");
		m_conditionIndex = intent.getIntExtra("CONDITION_INDEX", -1);
		//condition type
		m_conditionType = ConditionType.getByKey(m_conditionWrapper != null ? 
				m_conditionWrapper.conditionInfo().type(): intent.getIntExtra("CONDITION_TYPE", ConditionType.CONDITION_PRICE.key()));
		m_logicBind = m_conditionWrapper != null ? m_conditionWrapper.conditionInfo().logicBind(): intent.getStringExtra("LOGIC_BIND");
		m_editMode = intent.getBooleanExtra("EDIT_MODE", false);
		
		m_provider.setCaption(m_conditionType.conditionHeader());
		
		TextView caption = (TextView)findViewById(R.id.section_header_label);
		caption.setText(L.getString(R.string.SETTINGS));
		
		//price button
		m_priceEditor = (Button)findViewById(R.id.button_price);
		// Stays disabled until processPriceRules enables it, because the price and its step come
		// from m_subscription.rule().
		m_priceEditor.setEnabled(false);
		//price rules should be loaded
		m_priceEditor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_subscription.priceRulesProcessed()) {
					//start edit price
					final double price = getPrice();
					final Intent res = creatIntentForPriceWheelEditor();
					res.putExtra("branelia.activity.wheeleditor.hasMktData", false);
					res.putExtra("branelia.activity.wheeleditor.hideStepButtons", false);
					res.putExtra("branelia.activity.wheeleditor.intwheelcurvalue", 
							new PriceInitValues(L.getString(R.string.PRICE), L.getString(R.string.WHEEL_CONFIRMATION_ORDER), m_subscription.rule(), price, m_subscription.getStepForPrice(price)));
					//executing next activity
					startActivityForResult(res, REQUEST_PRICE_EDIT);
				}
			}
		});
		//find contract
		if (m_conditionType == ConditionType.CONDITION_PRICE && m_conditionWrapper != null) {
			final ConditionInfo ci = m_conditionWrapper.conditionInfo();
			// Only an existing price condition supplies its id@exchange, description and stored
			// value to the subscription.
			m_subscription.setConidExchIfNull(ci.conidEx(), ci.contractDescription(), ci.value());
		}

		//percent button
		m_percentEditor = (Button)findViewById(R.id.button_percent);
		m_percentEditor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//start edit percent
				final Intent res = creatIntentForIntegerWheelEditor();
				res.putExtra("branelia.activity.wheeleditor.hasMktData", false);
				res.putExtra("branelia.activity.wheeleditor.intwheelcurvalue", 
						new IntegerInitValues(L.getString(R.string.PERCENT), L.getString(R.string.WHEEL_CONFIRMATION_ORDER), m_subscription.percent(), 1));
				//executing next activity
				startActivityForResult(res, REQUEST_PERCENT_EDIT);
			}
		});
		//find percent
		if (m_conditionType == ConditionType.CONDITION_MARGIN && m_conditionWrapper != null) {
			final ConditionInfo ci = m_conditionWrapper.conditionInfo();
			// The stored margin value must be integer text, as getCondition writes it with
			// String.valueOf; other text makes parseInt throw NumberFormatException.
			m_subscription.setPercentIfNull(Integer.parseInt(ci.value()));
		}
		
		//methods
		ArrayAdapter<AlertTriggerMethod> adapter = new ArrayAdapter<AlertTriggerMethod>(getActivity(), android.R.layout.simple_spinner_item, AlertTriggerMethod.getAll());
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner s = (Spinner)findViewById(R.id.spinner_method);
		s.setAdapter(adapter);
		//selected
		if (m_conditionType == ConditionType.CONDITION_PRICE && m_conditionWrapper != null) {
			final ConditionInfo ci = m_conditionWrapper.conditionInfo();
			// Maps the stored method key back to an AlertTriggerMethod and selects that adapter
			// position.
			s.setSelection(adapter.getPosition(AlertTriggerMethod.getByKey(ci.conditionTriggerMethod())));
		}
		//prohibit for editing
		s.setEnabled(!m_editMode);
		
		//operators
		final ArrayAdapter<String> operatorAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, OPERATORS);
		operatorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		s = (Spinner)findViewById(R.id.spinner_operator);
		s.setAdapter(operatorAdapter);
		//selected
		if (m_conditionType == ConditionType.CONDITION_PRICE || m_conditionType == ConditionType.CONDITION_MARGIN) {
			if (m_conditionWrapper != null) {
				final ConditionInfo ci = m_conditionWrapper.conditionInfo();
				s.setSelection(operatorAdapter.getPosition(ci.operator()));
			} else if (m_conditionType == ConditionType.CONDITION_MARGIN) {
				// A new price condition keeps the spinner default, index 0 (">=").
				s.setSelection(1);//like <=
			}
		}
		//prohibit for editing
		s.setEnabled(!m_editMode);
		
		//types
		final ArrayAdapter<SecTypeWrapper> adapterType = new ArrayAdapter<SecTypeWrapper>(getActivity(), android.R.layout.simple_spinner_item, SecTypeWrapper.getAll());
		adapterType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		s = (Spinner)findViewById(R.id.spinner_type);
		s.setAdapter(adapterType);
		
		m_underlyingEditor = (EditText)findViewById(R.id.edit_underlying);
		m_underlyingEditor.setHint(CL.get(CL.ANY_WATERMARK));
		m_exchangeEditor = (EditText)findViewById(R.id.edit_exchange);
		m_exchangeEditor.setHint(CL.get(CL.ANY_WATERMARK));
		if (m_conditionType == ConditionType.CONDITION_TRADE && m_conditionWrapper != null) {
			final ConditionInfo ci = m_conditionWrapper.conditionInfo();
			// Trade conditions store the security type key in value, matched back to a
			// SecTypeWrapper for the spinner.
			s.setSelection(adapterType.getPosition(SecTypeWrapper.getByKey(ci.value())));
			
			final String conidExch = ci.conidEx();
			// conidEx is expected as "underlying@exchange", the form getSelectedConidEx writes;
			// the code assumes an "@" is present and splits at the first one.
			final int index = conidExch.indexOf("@");
			// getUiValue turns a stored "*" back into empty text, so the ANY hint shows again; for
			// example "*@NYSE" gives an empty underlying and "NYSE".
			m_underlyingEditor.setText(getUiValue(conidExch.substring(0, index)));
			m_exchangeEditor.setText(getUiValue(conidExch.substring(index + 1)));
		}
		
		m_done = (Button)findViewById(R.id.button_done);
		m_done.setOnClickListener(m_buttonPanelClickListener);
		View button = findViewById(R.id.button_cancel);
		button.setOnClickListener(m_buttonPanelClickListener);
		
		button = findViewById(R.id.button_delete);
		// Same rule as onPrepareOptionsMenu: delete appears only for an existing condition outside
		// edit mode.
		if (m_conditionWrapper != null && !m_editMode) {
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(m_buttonPanelClickListener);
		} else {
			button.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shared by done, cancel and delete; done with nothing changed just closes without setting a
	 * result.
	 */
	private View.OnClickListener m_buttonPanelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			final int theId = v.getId();
			
			if (theId == R.id.button_delete) {
				deleteCondition();
			} else if (theId == R.id.button_done) {
				if (isChanged())
					SAVE_CHANGES.run();
				else
					CANCEL_CHANGES.run();
			} else if (theId == R.id.button_cancel) {
				CANCEL_CHANGES.run();
			}
		}
	};
	
	//save changes action
	private Runnable SAVE_CHANGES = new Runnable() {
		@Override
		public void run() {
			// Hides the keyboard before the activity finishes.
			tryToHideVk();
			
			// Only a price condition with a price value of 0 fails; the screen then stays open and
			// shows INVALID_PRICE.
			if (validateFields()) {
				final Intent result = new Intent();
				result.putExtra("branelia.activity.alerts.Condition", getCondition());
				result.putExtra("branelia.activity.alerts.ConditionBind", m_logicBind);
				result.putExtra("branelia.activity.alerts.ConditionIndex", m_conditionIndex);
				setResult(Activity.RESULT_OK, result);
				finish();
			} else {
				m_subscription.showMessage(L.getString(R.string.INVALID_PRICE));
			}
		}
	};

	private void tryToHideVk() {
		// Only the trade layout shows text editors, so the keyboard can only be up in that case.
		if (m_conditionType == ConditionType.CONDITION_TRADE && m_underlyingEditor != null) {
			BaseUIUtil.hideVK(getActivity(), m_underlyingEditor.getWindowToken());
		}
	}
	
	protected Intent creatIntentForPriceWheelEditor() {
		// The target activity class comes from SharedFactory's class provider; these creators are
		// protected, so a subclass may override them.
		return new Intent(getActivity(), SharedFactory.getClassProvider().getPriceWheelEditorActivity());
	}
	
	protected Intent creatIntentForIntegerWheelEditor() {
		return new Intent(getActivity(), SharedFactory.getClassProvider().getIntegerWheelEditorActivity());
	}
	
	protected Intent creatIntentForQueryContract() {
		return new Intent(getActivity(), SharedFactory.getClassProvider().getQueryContractActivity());
	}
	
	protected void startActivityForResult(final Intent result, int requestCode) {
		// Started from the host activity, so the answer arrives in that activity's result
		// callback.
		getActivity().startActivityForResult(result, requestCode);
	}
	
	private boolean validateFields() {
		// Margin and trade conditions always pass.
		if (m_conditionType == ConditionType.CONDITION_PRICE && m_subscription.priceValue() == 0) {
			return false;
		}
		return true;
	}

	/**
	 * Runs on each resume; a price condition with no contract shows no holders and opens contract
	 * search instead, and a margin condition shows its percent, for example "25%".
	 */
	public void onResumeGuarded() {
		//select required layout
		int[] toShow = new int[0];
		if (m_conditionType == ConditionType.CONDITION_MARGIN) {
			toShow = MARGIN_HOLDERS;
			m_percentEditor.setText(String.valueOf(m_subscription.percent()) + "%");
		} else if (m_conditionType == ConditionType.CONDITION_PRICE) {
			if (m_subscription.conidExch() == null) {
				openContractSelect();
			} else {//have conid exchange selected
				toShow = PRICE_HOLDERS;
				
				//1. fill contract details
				Button bc = (Button)findViewById(R.id.button_contract);
				// In edit mode the contract button is disabled and gets no listener, so the
				// contract cannot be changed.
				bc.setEnabled(!m_editMode);
				if (!m_editMode) {
					bc.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openContractSelect();
						}
					});
				}
				bc.setText(m_subscription.contractDetails());
				
				//process price
				if (m_subscription.priceRulesProcessed())
					processPriceRules();
			}
			
		} else if (m_conditionType == ConditionType.CONDITION_TRADE) {
			toShow = TRADE_HOLDERS;
		}
		
		for (final int viewId: toShow) {
			findViewById(viewId).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * A contract result with data stores the chosen contract, or closes the editor via
	 * finishIfNeeded if the parcel is missing; a cancel also goes to finishIfNeeded. Price and
	 * percent results are stored, and any other combination is ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CONTRACT_SEARCH) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				final Bundle bundle = data.getExtras();
				ContractSelectedParcelable conSelected = null;
				if(bundle != null) {
					conSelected = bundle.getParcelable("branelia.contractdetails.data");
				}
				if (conSelected != null) {
					m_subscription.selectedContract(conSelected);
				} else {
					finishIfNeeded();
				}
				return;
			}
		}
		
		// Reached for contract search only when the earlier block did not return, i.e. not
		// RESULT_OK with data.
		if (requestCode == REQUEST_CONTRACT_SEARCH) {
			if (resultCode == Activity.RESULT_CANCELED) {//user press back
				finishIfNeeded();
				return;
			}
		}

		if (requestCode == REQUEST_PRICE_EDIT) {//Editing price
			if (resultCode == Activity.RESULT_OK && data != null) {
				// The wheel result extra is cast, so it must be a Double here and an Integer for
				// the percent request.
				final double price = (Double)data.getExtras().get("branelia.activity.wheeleditor.result");
				m_subscription.priceValue(price);
				return;
			}
		} else if (requestCode == REQUEST_PERCENT_EDIT) {//Editing percent
			if (resultCode == Activity.RESULT_OK && data != null) {
				final int percent = (Integer)data.getExtras().get("branelia.activity.wheeleditor.result");
				m_subscription.percent(percent);
				return;
			}
		}
	}
	
	/**
	 * A first-time price condition closes when contract search returns nothing, while a condition
	 * that already has a contract stays open.
	 */
	public void finishIfNeeded() {//finish only if contract not selected yet
		if (m_subscription.conidExch() == null) {
			finish();
		}
	}
	
	private double getPrice() {
		return m_subscription.rule().getPrice(m_priceEditor.getText().toString()).value();
	}
	
	private void openContractSelect() {
		// The isFinishing check keeps a closing screen from starting contract search.
		if (!getActivity().isFinishing()) {
			final Intent intentQC = creatIntentForQueryContract();
			intentQC.putExtra("branelia.form.selectcontract.returnToParent", true);
			intentQC.putExtra("branelia.form.selectcontract.secTypeFilter", new String[] {SecType.BAG.key()});
			startActivityForResult(intentQC, REQUEST_CONTRACT_SEARCH);
		}
	}
	
	public boolean onPrepareOptionsMenu(final Menu menu) {
		MenuItem item = menu.findItem(R.id.done_condition_menu);
		// A new condition always counts as changed, so its done item is always visible.
		item.setVisible(isChanged());
		
		item = menu.findItem(R.id.delete_condition_menu);
		item.setVisible(m_conditionWrapper != null && !m_editMode);		
		return true;
	};
	
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean ret = true;
		
		int itemId = item.getItemId();
		if (itemId == R.id.done_condition_menu) {
			// The menu's done item always runs the save path, unlike the done button, which skips
			// saving when nothing changed.
			SAVE_CHANGES.run();
		} else if (itemId == R.id.delete_condition_menu) {
			deleteCondition();
		} else {
			ret = false;
		}
		return ret;
	};
	
	public void processPriceRules() {
		m_priceEditor.setText(m_subscription.getPrice());
		m_priceEditor.setEnabled(true);
	}

	/**
	 * Builds a fresh ConditionInfo and fills only the fields of the current kind; logicBind inside
	 * it is always "n" and the method is NONE except for price.
	 */
	private ConditionInfoParcelableWrapper getCondition() {
		final ConditionInfo ci = new ConditionInfo();
		ci.type(m_conditionType.key());
		ci.conditionTriggerMethod(AlertTriggerMethod.NONE.key());
		ci.logicBind("n");
		if (m_conditionType == ConditionType.CONDITION_MARGIN) {
			ci.operator(getSelectedOperator());
			ci.value(String.valueOf(m_subscription.percent()));
		} else if (m_conditionType == ConditionType.CONDITION_PRICE) {
			ci.conidEx(m_subscription.conidExch());
			ci.contractDescription(m_subscription.contractDetails());
			ci.operator(getSelectedOperator());
			ci.conditionTriggerMethod(getSelectedMethod().key());
			
			// The price is stored as the subscription's price text, the same value isChanged
			// compares against.
			ci.value(m_subscription.getPrice());
		} else if (m_conditionType == ConditionType.CONDITION_TRADE) {
			ci.conidEx(getSelectedConidEx());
			ci.value(getSelectedType().key());
		}
		
		return new ConditionInfoParcelableWrapper(ci);
	}
	
	/**
	 * Blank input becomes the "*" placeholder: "  " gives "*" and " IBM " gives "IBM".
	 */
	private static String getFormattedValue(String s) {
		String ret = s.trim();
		if (ret == null || ret.equals("")) {
			ret = "*";
		}
		return ret;
	}
	
	/**
	 * Reverse of getFormattedValue for display: "*" becomes empty, and other text is only trimmed.
	 */
	private static String getUiValue(String s) {
		String ret = s.trim();
		if (ret == null || ret.equals("*")) {
			ret = "";
		}
		return ret;
	}

	/**
	 * Only SAVE_CANCEL_DIALOG is built; any other id returns null.
	 */
	public Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		if (id == SharedDialogId.SAVE_CANCEL_DIALOG) {
			// The dialog's two buttons run the same SAVE_CHANGES and CANCEL_CHANGES actions used
			// elsewhere.
			dialog = BaseUIUtil.createOKCancelDialog(getActivity(), R.string.SAVE_CHANGES, L.getDrawable(R.drawable.question), SAVE_CHANGES, CANCEL_CHANGES);
		}
		return dialog;
	}
	
	//cancel changes action
	private Runnable CANCEL_CHANGES = new Runnable() {
		@Override
		public void run() {
			tryToHideVk();
			finish();
		}
	};
	
	/**
	 * Only the back key is consumed: with changes it asks save or cancel, otherwise it closes at
	 * once.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isChanged()) {
				m_provider.showDialog(SharedDialogId.SAVE_CANCEL_DIALOG);
			} else {
				CANCEL_CHANGES.run();
			}
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Compares the stored fields with the current UI and subscription values for the stored type;
	 * for example a margin stored as "20" with percent 25 counts as changed, and an unmatched type
	 * stays true.
	 */
	private boolean isChanged() {
		boolean ret = true;
		
		if (m_conditionWrapper != null) {
			final ConditionInfo ci = m_conditionWrapper.conditionInfo();
			int type = ci.type();
			if (type == ConditionType.CONDITION_PRICE.key()) {
				ret = !S.equals(ci.conidEx(), m_subscription.conidExch()) ||
					  !S.equals(ci.conditionTriggerMethod(), getSelectedMethod().key()) ||
					  !S.equals(ci.operator(), getSelectedOperator()) ||
					  !S.equals(ci.value(), m_subscription.getPrice());
			} else if (type == ConditionType.CONDITION_TRADE.key()) {
				ret = !S.equals(ci.conidEx(), getSelectedConidEx()) ||
					  !S.equals(ci.value(), getSelectedType().key());
			} else if (type == ConditionType.CONDITION_MARGIN.key()) {
				ret = !S.equals(ci.operator(), getSelectedOperator()) ||
					  !S.equals(ci.value(), String.valueOf(m_subscription.percent()));
			}
		}
		
		return ret;
	}
	
	private SecTypeWrapper getSelectedType() {
		return (SecTypeWrapper)((Spinner)findViewById(R.id.spinner_type)).getSelectedItem();
	}
	
	private String getSelectedOperator() {
		return (String)((Spinner)findViewById(R.id.spinner_operator)).getSelectedItem();
	}
	
	private AlertTriggerMethod getSelectedMethod() {
		return (AlertTriggerMethod)((Spinner)findViewById(R.id.spinner_method)).getSelectedItem();
	}
	
	/**
	 * Joins both editors with "@" after formatting, so "IBM" and an empty exchange give "IBM@*".
	 */
	private String getSelectedConidEx() {
		return getFormattedValue(m_underlyingEditor.getText().toString()) + "@" + getFormattedValue(m_exchangeEditor.getText().toString());
	}
	
	private void deleteCondition() {
		final Intent result = new Intent();
		// A delete result carries only the index, so it differs from a save by lacking the
		// Condition extra.
		result.putExtra("branelia.activity.alerts.ConditionIndex", m_conditionIndex);
		setResult(Activity.RESULT_OK, result);
		finish();
	}

	// forwarding to the provider's activity
	private Activity getActivity() {
		// These forwarders send every activity, intent and view call through the provider, so this
		// class needs no Activity subclass of its own.
		return m_provider.getActivity();
	}
	
	protected void finish() {
		getActivity().finish();
	}
	
	private Intent getIntent() {
		return m_provider.getIntent();
	}
	
	public View findViewById(int id) {
		return m_provider.findViewById(id);
	}
	
	protected void setResult(int result, Intent intent) {
		getActivity().setResult(result, intent);
	}
}
