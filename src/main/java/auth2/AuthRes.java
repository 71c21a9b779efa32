/*
 * Reads an authentication result packet: a response code decides whether login may go ahead, and
 * parseIt reports whether the buffer is as long as its header says.
 */
package auth2;

public class AuthRes extends AuthHeader {

	/**
	 * Starts at 1, so isGo stays false until parseIt reads a zero response.
	 */
	private int m_response = 1;
	public AuthRes() {
		super(2,0);
	}
	
	public boolean isGo() {
		return (m_response==0);
	}
	
	public boolean parseIt( int totLen, byte b[], int offset) {
		boolean retVal = true;

		byte[] tmp = new byte[4];
    	
    	// bytes 4-7 hold the length of the message
    	System.arraycopy( b, 4, tmp, 0, 4); 
    	// The length at bytes 4-7 is read from the buffer's start, not from offset; if totLen is
    	// shorter than that length plus 8, the result is false but the fields are still read.
    	if( totLen < ( AuthMsg.bytesToInt( tmp) + 4*2) ) retVal = false;
    	
    	// now the 3 error fields
    	System.arraycopy( b, offset+4*4, tmp, 0, 4);
    	m_response = AuthMsg.bytesToInt( tmp);
    	
    	System.arraycopy( b, offset+4*5, tmp, 0, 4);
    	int err = AuthMsg.bytesToInt( tmp);
    	
    	System.arraycopy( b, offset+4*6, tmp, 0, 4);
    	err = AuthMsg.bytesToInt( tmp);
    	
    	System.arraycopy( b, offset+4*7, tmp, 0, 4);
    	int len = AuthMsg.bytesToInt( tmp);
    	
    	if( b.length == len + 4*8 + offset) {
    		byte[] user = new byte[ len];
    		System.arraycopy( b, offset+4*8, user, 0, len);
    		BString us = new BString( user);
    	}

		return retVal;
	}
}
