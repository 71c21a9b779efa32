/*
 * Holds one payload to be signed and writes a list of them, in list order, as consecutive payload
 * tags of a sign request.
 */
package storage;

import messages.tags.FixTags;

import utils.ArrayList;

public class SignRequest {

    private String m_payload;

    public SignRequest(String payload) {
        m_payload = payload;
    }

    public String payload() {
        return m_payload;
    }

    /**
     * Every element must be a SignRequest, or the cast fails.
     */
    public static void saveToStream(ArrayList signRequests, StringBuffer stream) {
        int len = signRequests.size();

        for (int i = 0; i < len; i++) {
            SignRequest request = (SignRequest)signRequests.get(i);
            request.saveToStream(stream);
        }
    }

    private void saveToStream(StringBuffer stream) {
        FixTags.STORAGE_SIGN_PAYLOAD.toStream(stream, m_payload);
    }
}
