/*
 * Builds the first request of a login: the header made by AuthHeader(3, 0) followed by the id as a
 * length-prefixed BString. toBytes puts the header bytes first, then the string bytes.
 */
package auth2;

public class AuthenticationRequest extends AuthHeader {
	private BString m_username;

	public AuthenticationRequest(String id) {
		super(3,0);
		// getBytes uses the platform's default charset.
		m_username = new BString(id.getBytes());
	}

	@Override
	public byte[] toBytes() {
		byte[] headerBytes = super.toBytes();
		byte[] usernameBytes = m_username.toBytes();
		
		byte[] allBytes = new byte[headerBytes.length + usernameBytes.length];
		for(int i=0; i < headerBytes.length; i++) 
			allBytes[i] = headerBytes[i];
		for (int j=0; j < usernameBytes.length; j++) 
			allBytes[headerBytes.length+j] = usernameBytes[j];
		return allBytes;
	}	
}
