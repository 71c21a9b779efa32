/*
 * Shows a dialog with a symbol field and a sorted list of page names, leaving the search, the
 * navigation and the page source to subclasses. Pressing Done or Enter in the field hides the soft
 * keyboard and passes the typed text to doSearch(). Tapping a row dismisses the dialog and passes
 * that row's displayed name to goToPage(). reset() empties the field and rebuilds the list from
 * pages().
 */
package branelia.shared.activity.base;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import branelia.shared.R;
import branelia.shared.activity.quotes.QuotePage;
import branelia.shared.util.BaseUIUtil;

public abstract class BasePageDialog extends Dialog {
	private final EditText m_symbolTf;
	private final ListView m_list;
	
	protected EditText symbolTf() {
	    return m_symbolTf;
	}
	
	public abstract void doSearch( CharSequence query);
	public abstract void goToPage( String name);
	public abstract List<QuotePage> pages();
	
	/**
	 * The constructor ends by calling fillListWithPages(), which calls the abstract pages(), so a
	 * subclass's pages() runs before that subclass's own constructor body and field initializers
	 * and must not depend on them.
	 */
	public BasePageDialog(final Activity quotesActivity) {
	    super( quotesActivity, R.style.IconDialog);
        View view = LayoutInflater.from( quotesActivity).inflate( R.layout.pages_dlg, null);
        m_symbolTf = (EditText)view.findViewById( R.id.edit_symbol);
        // Handles the soft keyboard's Done action; the key listener below covers the hardware
        // Enter key, so both paths run the same search.
        m_symbolTf.setOnEditorActionListener( new TextView.OnEditorActionListener() {
            @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                	BaseUIUtil.hideVK(quotesActivity, m_symbolTf.getWindowToken() );
                	doSearch( m_symbolTf.getText() );
                    return true;
                }
                return false;
            }
        });
        
        View.OnKeyListener keyListener = new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is acted on, so one Enter press, which also delivers an
                // ACTION_UP, triggers a single search.
                if (v.getId() == R.id.edit_symbol && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    	BaseUIUtil.hideVK(quotesActivity, m_symbolTf.getWindowToken() );
                    	doSearch( m_symbolTf.getText() );
                        return true;
                    }
                }
                return false;
            }
        };
        m_symbolTf.setOnKeyListener( keyListener);
        
        m_list = (ListView)view.findViewById( R.id.pages_list);
        m_list.setOnItemClickListener( new AdapterView.OnItemClickListener() { 
        	// Here view is the tapped row, not the dialog layout. The name is read from the row's
        	// text, so goToPage() receives exactly what the list shows.
        	@Override public void onItemClick(AdapterView< ? > parent, View view, int position, long id) {
        		// The dialog is dismissed before navigation starts.
        		BasePageDialog.this.dismiss();
        		TextView pageNameTf = (TextView) view.findViewById( R.id.page_name);
        		String pageName = pageNameTf.getText().toString();
        		goToPage( pageName);
        		return;
        	}
        });
        
        setContentView( view);
        fillListWithPages();
	}
	
	protected void fillListWithPages() {
		List<QuotePage> pages = pages();
		// An empty page list returns early, leaving whatever adapter the list already has.
		if( pages.size() == 0) return;
    	List<String> pageNames = new ArrayList<String>();
    	for( QuotePage page: pages() ) {
    		String name = page.name();
    		pageNames.add( name);
    	}
    	// Sorting ignores case, so "apple", "Banana", "cherry" stay in that order instead of
    	// "Banana" coming first.
    	Collections.sort( pageNames, new Comparator<String>() {
			@Override
			public int compare(String s1, String s2) {
				return s1.compareToIgnoreCase( s2);
			}
		});
    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(
    			getContext(), 
    			R.layout.pages_list_item, 
    			R.id.page_name,
    			pageNames);
    	m_list.setAdapter( adapter);
	}
	
	public void reset() {
		m_symbolTf.setText( "");
		fillListWithPages();
	}
}
