/*
 * Row array that runs BaseUIUtil.checkUiThread before each mutating method it overrides, then
 * delegates to ArTableRow. getRowsArrayCreator gives RowsHolder a factory that always builds this
 * checked type.
 */
package branelia.shared.ui.table;

import amc.table.ArTableRow;
import amc.table.RowsHolder;

import java.util.Collection;

import branelia.shared.util.BaseUIUtil;

import utils.ArrayList;

public class CheckablArTableRow extends ArTableRow {

    @Override public void addAll( final ArrayList all) {
    	// The check runs before the delegate call in each override, so it always sees the list
    	// unchanged.
    	BaseUIUtil.checkUiThread();
        super.addAll(all);
    }

    @Override public boolean add( final Object o) {
    	BaseUIUtil.checkUiThread();
        return super.add(o);
    }

	@Override public void interchange( final int i1, final int i2) {
    	BaseUIUtil.checkUiThread();
		super.interchange(i1, i2);
	}

    @Override public boolean remove( final Object o) {
    	BaseUIUtil.checkUiThread();
        return super.remove(o);
    }

    @Override public void add( final int location, final Object object) {
    	BaseUIUtil.checkUiThread();
        super.add(location, object);
    }

    /**
     * In Java, synchronized is not inherited by overrides, so it is declared again to keep the
     * check and the delegate call under the same monitor.
     */
    @Override public synchronized boolean addAll( final Collection collection) {
    	BaseUIUtil.checkUiThread();
        return super.addAll(collection);
    }

    @Override public synchronized boolean addAll( final int location, final Collection collection) {
        BaseUIUtil.checkUiThread();
    	return super.addAll(location, collection);
    }

    @Override public synchronized void addElement( final Object object) {
        BaseUIUtil.checkUiThread();
    	super.addElement(object);
    }

    @Override public void clear() {
        BaseUIUtil.checkUiThread();
    	super.clear();
    }

    @Override public synchronized void insertElementAt( final Object object, final int location) {
        BaseUIUtil.checkUiThread();
    	super.insertElementAt(object, location);
    }

    @Override public synchronized Object remove( final int location) {
        BaseUIUtil.checkUiThread();
        return super.remove(location);
    }

    @Override public synchronized boolean removeAll( final Collection collection) {
        BaseUIUtil.checkUiThread();
    	return super.removeAll(collection);
    }

    @Override public synchronized void removeAllElements() {
        BaseUIUtil.checkUiThread();
    	super.removeAllElements();
    }

    @Override public synchronized boolean removeElement( final Object object) {
        BaseUIUtil.checkUiThread();
    	return super.removeElement(object);
    }

    @Override public synchronized void removeElementAt( final int location) {
        BaseUIUtil.checkUiThread();
    	super.removeElementAt(location);
    }

    @Override protected void removeRange( final int start, final int end) {
        BaseUIUtil.checkUiThread();
    	super.removeRange(start, end);
    }

    @Override public synchronized boolean retainAll( final Collection collection) {
        BaseUIUtil.checkUiThread();
    	return super.retainAll(collection);
    }

    @Override public synchronized Object set( final int location, final Object object) {
        BaseUIUtil.checkUiThread();
    	return super.set(location, object);
    }

    @Override public synchronized void setElementAt( final Object object, final int location) {
        BaseUIUtil.checkUiThread();
    	super.setElementAt(object, location);
    }

    @Override public synchronized void setSize( final int length) {
        BaseUIUtil.checkUiThread();
    	super.setSize(length);
    }

	
	public static RowsHolder.IRowsArrayCreator getRowsArrayCreator() {
		// Each call to mkRowsArray returns a new, separate instance.
		return new RowsHolder.IRowsArrayCreator() {
			@Override
			public ArTableRow mkRowsArray() {
				return new CheckablArTableRow();
			}
		};
	}
}
