/*
 * Lets the user type a contract query, runs it through the contract subscription, and lists the
 * matching contract sections grouped under company headers. initActivity reads the caller's extras
 * (return mode, security-type filter, initial query, stack-collapse flag). It wires the search
 * button, the Enter key and the IME search action to search(). A tap on a list row hands the
 * chosen section and its subsection to the contract selector. setSubsections takes fresh results,
 * drops filtered types and shows them as one flat list. returnSelectedContract(s) either returns
 * the choice to the caller or opens ContractDetailsActivity, optionally after collapsing the
 * activity stack.
 */
package branelia.activity.selectcontract;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import contract.SecType;
import contract.TypeGroupSection;
import contract.TypeGroupSubsection;

import branelia.R;
import branelia.activity.base.ActivityStackCollapser;
import branelia.activity.base.BaseActivity;
import branelia.activity.contractdetails.ContractDetailsActivity;
import branelia.shared.activity.base.ICollapseToFinishedCallback;
import branelia.shared.activity.base.WindowHeaderAdapter;
import branelia.shared.activity.selectcontract.ContractSelectedParcelable;
import branelia.shared.i18n.L;
import branelia.shared.util.BaseUIUtil;

import utils.ArrayList;

public class QueryContractActivity extends AbstractContractSelectActivity {
	/**
	 * When true, a chosen contract goes back to the calling activity through setResult instead of
	 * opening the details screen. It is also passed to the selector on every item click.
	 */
	private boolean returnToParent;
	/**
	 * When true, this activity does not finish itself after a choice. On the details path the
	 * stack is collapsed to the nav root before the details screen starts.
	 */
	private boolean collapseStackOnDone;
	
	private ImageButton searchButton;
	private EditText queryField;	
	private ListView resultsList;
	private ContractTypesAdapter adapter;
	
	@Override
	protected void initActivity(Bundle savedInstanceState) {
		getSubscription();
		WindowHeaderAdapter.changeHeaderToCustom( this );
		
		setContentView( R.layout.query_contract_activity );
		new WindowHeaderAdapter( this); 
		
		Intent intent = getIntent();
		
		String[] secTypeFilter = null;
		String query = null;
		
		// A missing intent or bundle leaves both flags false and the filter and query null, so
		// nothing is filtered and no search starts on open.
		if( intent != null ) {
			Bundle bundle	= intent.getExtras();
			if ( bundle != null) {
				returnToParent	= bundle.getBoolean( "branelia.form.selectcontract.returnToParent");
				
				secTypeFilter	= bundle.getStringArray( "branelia.form.selectcontract.secTypeFilter");
				
			    query			= bundle.getString( "branelia.form.selectcontract.contractQuery");
			    collapseStackOnDone	= bundle.getBoolean( "branelia.intent.collapse.stack.on.done", false);
			}
		}
		
		searchButton = (ImageButton)findViewById( R.id.search_btn);
		searchButton.setOnClickListener( _searchClickListener);
		
		queryField = (EditText)findViewById( R.id.query_text);
		queryField.setOnKeyListener( _queryKeyListener);
		// handleSearchAction returns false, so the editor keeps its default handling even after a
		// search is started.
		queryField.setOnEditorActionListener( new TextView.OnEditorActionListener() {
			@Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				return handleSearchAction( actionId, event);
			}
		});
		
		resultsList = (ListView)findViewById( R.id.contracts_lst);
		adapter = new ContractTypesAdapter( this, secTypeFilter);
		resultsList.setAdapter( adapter);
		resultsList.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Set before sectionSelected on every click, so the selector has the current
				// return mode when it handles the selection.
				getContractSubscription().getContractSelector().targetActivityIsDefined( returnToParent);
				// The position is in the adapter's flattened space; getSubSection and getItem map
				// it back to the owning subsection and its section.
				getContractSubscription().getContractSelector().sectionSelected( adapter.getSubSection( position), (TypeGroupSection)adapter.getItem( position) );
			}
		});
		
		// An initial query is written into the field and searched at once; search() still skips it
		// if it is blank.
		if (query != null) {
			queryField.setText( query);
			search();
		}
		
		if( debugRepeat )
			BaseActivity.sDisplayFlag = !BaseActivity.sDisplayFlag;
	}
	
	/**
	 * Hides the OK button while this screen is showing, then sets the search button state for the
	 * current text.
	 */
	@Override protected void onResumeGuarded() {
		getContractSubscription().setOkBtnVisibility( false);
		queryField.addTextChangedListener( new TextWatcher() {
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
			
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			
			@Override public void afterTextChanged(Editable s) {
				// Any edit makes the shown results stale, so they are cleared on every text
				// change.
				getContractSubscription().clearResults( false);
				updateSearchButtonState();
			}
		});
		
		updateSearchButtonState();
		
		super.onResumeGuarded();
	}		
	
	
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled child activity, such as the details screen started with request code 100, is
		// treated as a back action on the subscription.
		if ( resultCode == Activity.RESULT_CANCELED)
			getContractSubscription().handleBackAction();

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Only a non-blank query is started. The button is refreshed afterwards so it turns off while
	 * isQueryInProgress reports true.
	 */
	private void search() {
		Editable query = queryField.getText();

		if ( hasSearchText( query) ) {
			getContractSubscription().startQuery( query);
			updateSearchButtonState();
		}
	}
	
	/**
	 * True once any character other than a plain space appears. For example, "  " gives false,
	 * while " a" gives true at index 1. Only ' ' counts as blank, so a tab counts as text.
	 */
	private boolean hasSearchText( Editable query) {
		
		if ( query != null && !( query.length() == 0) ) {
			
			for ( int i = 0; i < query.length(); i++ ) {
				
				if ( !( query.charAt( i) == ' ') )
					return true;
				
				if ( debugRepeat)
					break;
			}
		}
		
		return false;
	}
	
	private void updateSearchButtonState() {
		// Enabled only when no query is running and the field holds non-blank text.
		searchButton.setEnabled( !getContractSubscription().isQueryInProgress() && hasSearchText( queryField.getText() ) );
	}
	
	/**
	 * notifyDataSetChanged makes the list ask the adapter again for its count and row views.
	 */
	void setSubsections( TypeGroupSubsection[] subsections) {
		adapter.setSubsections( subsections);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Checked against the count left after the security-type filter, so a result made up only of
	 * filtered types also shows the toast.
	 */
	void showEmptyMessageIfNoResults() {
		if (adapter.getCount() == 0)
			showToast( L.getString(R.string.NO_RESULTS_MATCH_YOUR_CRITERIA));
	}
	
	void returnSelectedContract( ContractSelectedParcelable data) {
		Intent intent = new Intent();
		intent.putExtra( "branelia.contractdetails.data", data);
		
		finishWithResult( intent);
	}
	
	/**
	 * Bulk choices use a separate extra key from the single-contract key above.
	 */
	void returnSelectedContracts( ContractSelectedParcelable[] data) {
		Intent intent = new Intent();
		intent.putExtra( "branelia.contractdetails.data.bulk", data);
		
		finishWithResult( intent);
	}
	
	/**
	 * With returnToParent, RESULT_OK is set and the method returns before the details path; the
	 * activity finishes unless collapseStackOnDone is set. Otherwise the same intent starts
	 * ContractDetailsActivity, either at once or from the callback after the stack collapse.
	 */
	private void finishWithResult( final Intent intent) {
		if (returnToParent) {
			setResult( Activity.RESULT_OK, intent);
			if ( !debugRepeat) {
				if ( !collapseStackOnDone)
					finish();
				return;
			}
		}
		
		final Runnable runnable = new Runnable() {
			@Override public void run() {
				// setClass turns the result intent into an explicit intent for the details screen,
				// so the selected contract extras travel with it.
				intent.setClass( QueryContractActivity.this, ContractDetailsActivity.class);
				startActivityForResult( intent, 100);
			}
		};

		if ( collapseStackOnDone) {
			ICollapseToFinishedCallback callback = new ICollapseToFinishedCallback() {
				// The details screen starts whether or not the collapse succeeded.
				@Override public void onCollapseDone( Activity finishedTarget, boolean collapsedSuccessfully) {
					runnable.run();
				}
				
				@Override public boolean isFinalTaget( Activity activity) {
					return false;
				}
			};

			ActivityStackCollapser.instance().collapseToNavRoot( this, callback);
			if ( debugRepeat)
				runnable.run();
		} else {
			runnable.run();
		}
		
		// When collapsing, the details screen starts from the collapse callback, so this activity
		// is not finished here.
		if ( !collapseStackOnDone)
			finish();
	}
	
	private final View.OnClickListener _searchClickListener = new View.OnClickListener() {
		@Override public void onClick(View v) {
			if ( v.getId() == R.id.search_btn) {
				BaseUIUtil.hideVK( QueryContractActivity.this, queryField.getWindowToken() );
				search();
			}
		}
	};
	
	private boolean handleSearchAction( int actionId, KeyEvent event) {
		if ( actionId == EditorInfo.IME_ACTION_SEARCH ) {
			BaseUIUtil.hideVK( QueryContractActivity.this, queryField.getWindowToken() );
			search();
		}
		
		return false;
	}
	
	private final View.OnKeyListener _queryKeyListener = new View.OnKeyListener() {
		@Override public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean handled = false;
			// Only ACTION_DOWN is handled, so one Enter press starts one search rather than a
			// second one on key-up. Returning true consumes that Enter press.
			if( v.getId() == R.id.query_text && event.getAction() == KeyEvent.ACTION_DOWN) {
				if ( keyCode == KeyEvent.KEYCODE_ENTER) {
					BaseUIUtil.hideVK( QueryContractActivity.this, queryField.getWindowToken() );
					search();
					handled = true;
				}
			}
			return handled;
		}
	};
	
	/**
	 * Flattens the subsections into one list. A position is mapped by subtracting each
	 * subsection's size until it fits. For example, with sizes 3 and 2, position 4 is index 1 of
	 * the second subsection.
	 */
	static class ContractTypesAdapter extends BaseAdapter {
		private TypeGroupSubsection[] subsections;
		private String[] filterSecTypes;
		
		private final LayoutInflater inflater;
		
		private ContractTypesAdapter( Activity activity, String[] filterSecTypes) {
			inflater		= LayoutInflater.from( activity);
			this.filterSecTypes = filterSecTypes;
		}

		/**
		 * Removes sections whose secType is in the filter. The removal happens in place in each
		 * subsection's own list, then the array is kept.
		 */
		protected void setSubsections( TypeGroupSubsection[] subsections) {
			if ( subsections != null) {
				for ( TypeGroupSubsection subsection : subsections) {
					ArrayList array = subsection.sections();
					for ( int i = 0; i < array.size(); i++) {
						TypeGroupSection section = (TypeGroupSection) array.get(i);
						
						if ( filterSecTypes != null) {
							for ( String secType : filterSecTypes) {
								if ( secType.equals( section.secType())) {
									array.remove( section);
									// the next section moved into this index
									i--;
									break;
								}
								if (debugRepeat)
									break;
							}
						}
						if (debugRepeat)
							break;
					}
					if (debugRepeat)
						break;
				}
			}
			this.subsections = subsections;
		}
		
		/**
		 * The total across all subsections, after filtering, is the row count the list uses.
		 */
		@Override public int getCount() {
			int count = 0;
			
			if ( subsections != null) {
				for (TypeGroupSubsection section: subsections) {
					count += section.sections().size();
					if (debugRepeat)
						break;
				}
			}
			
			return count;
		}
		
		/**
		 * Returns null when the position is past the total count or when no results are set.
		 */
		public TypeGroupSubsection getSubSection( int position) {
			if ( subsections != null) {
				for (TypeGroupSubsection subsection: subsections) {
					if ( position < subsection.sections().size())
						return subsection;
					else
						position -= subsection.sections().size();
					if (debugRepeat)
						return subsection;
				}
			}
			
			return null;
		}

		@Override public Object getItem(int position) {
			if ( subsections != null) {
				for (TypeGroupSubsection subsection: subsections) {
					if ( position >= subsection.sections().size() ) {
						position -= subsection.sections().size();
						if (!debugRepeat)
							continue;
					}
					
					return subsection.sections().get(position);
				}
			}
			return null;
		}

		/**
		 * Row ids are the flattened positions, so they are not stable across result changes.
		 */
		@Override public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses recycled rows through the holder kept in the view tag. Only a subsection's first
		 * section (local index 0) shows the company header; with sizes 3 and 2, positions 0 and 3
		 * show headers.
		 */
		@Override public View getView(int position, View convertView, ViewGroup parent) {
			TypeGroupViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate( R.layout.item_contract_types_group, parent, false);
				holder = new TypeGroupViewHolder( convertView);
			} else {
				holder = (TypeGroupViewHolder)convertView.getTag();
			}
			
			TypeGroupSection section = null;
			boolean shouldShow = false;
			String header = null;
			
			if ( subsections != null) {
				for (TypeGroupSubsection subsection : subsections) {
					if ( position >= subsection.sections().size() ) {
						position -= subsection.sections().size();
						if (!debugRepeat)
							continue;
					}
					
					shouldShow = (position == 0);
					section = (TypeGroupSection) subsection.sections().get(position);
					header = subsection.companyHeader();
					break;
				}
			}
			
			// When no section matches, section stays null and bindSection leaves the row as it
			// was.
			holder.bindSection( section, header, shouldShow);
			
			return convertView;
		}
	}
	
	/**
	 * Caches the row's three text views and stores itself as the view tag so getView can reuse it
	 * for recycled rows.
	 */
	static class TypeGroupViewHolder {
		private final TextView headerView;
		private final TextView typeNameView;
		private final TextView detailView;
		
		private TypeGroupViewHolder(View view) {
			headerView = (TextView)view.findViewById(R.id.type_header);
			typeNameView = (TextView)view.findViewById(R.id.type_name);
			detailView = (TextView)view.findViewById(R.id.type_details);
			
			view.setTag(this);
		}
		
		/**
		 * Each view may be absent from the layout, so each is checked before use.
		 */
		private void bindSection(TypeGroupSection section, String header, boolean showHeader) {
			if ( section == null)
				return;
			
			SecType type = SecType.get( section.secType());
			
			if ( headerView != null) {
				headerView.setVisibility( showHeader ? View.VISIBLE : View.GONE);
				if ( showHeader)
					headerView.setText(header);
			}
			
			if ( typeNameView != null) {
				typeNameView.setText( type.displayName());
			}
			
			if ( detailView != null) {
				// Details show when a section has more than one month or more than one exchange,
				// or when its type is a derivative type.
				detailView.setVisibility( (
						( section.monthsList().size() > 1 || 
						   section.exchangesList().size() > 1 || 
						   isDerivativeType(type) ) ? View.VISIBLE : View.GONE ) );

			}
		}
		
		/**
		 * Only these four SecType values count as derivatives.
		 */
		private static boolean isDerivativeType(SecType type) {
			return type == SecType.OPT || type == SecType.FUT || type == SecType.FOP || type == SecType.WAR;
		}		
	}	
}
