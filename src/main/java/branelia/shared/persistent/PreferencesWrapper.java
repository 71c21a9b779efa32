/*
 * Thin wrapper over Android SharedPreferences: a null storage name uses the default preferences,
 * and any other name opens a named file. Each put or remove opens its own editor and commits it
 * synchronously, so every write is stored before the call returns. The single-argument getters
 * fall back to null, false or 0.
 */
package branelia.shared.persistent;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferencesWrapper {
	
	private final Context m_context;
	private final SharedPreferences m_prefs;

	public PreferencesWrapper(Context context) {
		this( null, context );
	}

	public PreferencesWrapper(String storageName, Context context) {
		m_context = context;
        m_prefs = storageName == null ? PreferenceManager.getDefaultSharedPreferences(m_context) : m_context.getSharedPreferences(storageName, Context.MODE_APPEND);
	}

	/**
	 * Commits a freshly created editor with no pending edits, since each put has already committed
	 * its own.
	 */
	public void commit() {
		getEditor().commit();
    }

	public String getStr(String key) {
		return m_prefs.getString(key, null);
    }

	public String getStr(String key, String nullValue) {
		return m_prefs.getString(key, nullValue);
    }

    public boolean getBool(String key) {
    	return getBool(key, false);
    }

    public boolean getBool(String key, boolean nullValue) {
    	return m_prefs.getBoolean(key, nullValue);
    }

	/**
	 * SharedPreferences getters throw ClassCastException when the key holds a value of another
	 * type, for example a long read with getInt.
	 */
	public long getLong(String key) {
		return getLong(key, 0);
    }
    
	public long getLong(String key, long nullValue) {
		return m_prefs.getLong(key, nullValue);
    }

	public int getInt(final String key) {
		return getInt(key, 0);
	}
	
	public int getInt(final String key, final int nullValue) {
		return m_prefs.getInt(key, nullValue);
	}    
    
    private SharedPreferences.Editor getEditor() {
    	return m_prefs.edit();
    }

    /**
     * commit writes synchronously and returns a success flag, which these methods discard.
     */
    public void put(String key, String val) {
    	SharedPreferences.Editor editor = getEditor();
    	editor.putString(key, val);
    	editor.commit();
    }
 
	public void remove(String key) {
    	SharedPreferences.Editor editor = getEditor();
    	editor.remove(key);
    	editor.commit();
    }
	
	public void put(String key, boolean val) {
    	SharedPreferences.Editor editor = getEditor();
   		editor.putBoolean(key, val);
    	editor.commit();
    }

	public void put(String key, long val) {
    	SharedPreferences.Editor editor = getEditor();
   		editor.putLong(key, val);
    	editor.commit();
    }    
    
    public void put(String key, int val) {
    	final SharedPreferences.Editor editor = getEditor();
   		editor.putInt(key, val);
    	editor.commit();
	}
}
