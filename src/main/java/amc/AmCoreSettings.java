/*
 * Static facade that forwards get and set calls for the collection sorter and the config map
 * separator straight to CoreSettings, holding no state of its own.
 */
package amc;

import utils.CoreSettings;
import utils.ICollectionSorter;

public class AmCoreSettings {
	public static void collectionSorter(ICollectionSorter sorter) { CoreSettings.collectionSorter(sorter);}
	public static void configMapSeparator(String configMapSeparator) { CoreSettings.configMapSeparator(configMapSeparator);}
	
	public static ICollectionSorter collectionSorter() 					{ return CoreSettings.collectionSorter();}
	public static String configMapSeparator() 							{ return CoreSettings.configMapSeparator();}
}
