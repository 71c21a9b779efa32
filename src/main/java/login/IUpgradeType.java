/*
 * Upgrade type codes found in the login reply; RESPECT_SILENT_UPGRADE groups the three normal
 * kinds, leaving out FORCE and COMPLEX_FORCE.
 */
package login;

import utils.ArString;

public interface IUpgradeType {
    
    String FORCE = "f"; 
    String NORMAL = "n";
    String SILENT_NORMAL = "sn";
    String COMPLEX_NORMAL = "cn";
    String COMPLEX_FORCE = "cf";
    
    String COMPLEX_URL_DELIMETER = "|";
    
    final static ArString RESPECT_SILENT_UPGRADE = new ArString(new String[]{NORMAL, SILENT_NORMAL, COMPLEX_NORMAL});
}
