/*
 * Holds one result of a sign request, read from a tag map: either an error text or a signed digest
 * with its expiry time.
 */
package storage;

import messages.MapIntToString;
import messages.tags.FixTags;

public class SignResponse {

    private String m_error;
    private String m_digest;
    private long m_expirationTime;
    
    public SignResponse(MapIntToString map) {
        // When the text tag is present the digest stays null and the expiry time 0.
        if(FixTags.TEXT.isSet(map)) {
            m_error = FixTags.TEXT.get(map);
        }
        else {
            m_digest = FixTags.STORAGE_SIGN_PAYLOAD.get(map);
            m_expirationTime = FixTags.STORAGE_SIGN_EXPIRE.get(map);
        }
    }
    
    public String error() {
        return m_error;
    }        
    
    public String digest() {
        return m_digest;
    }
    
    public long expirationTime() {
        return m_expirationTime;
    }            
}
