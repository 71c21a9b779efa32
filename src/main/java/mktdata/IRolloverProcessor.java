package mktdata;

import contract.ContractRollReply;

/**
 * Handles future roll pushes and the prompt that follows them.
 */
public interface IRolloverProcessor {
    void process(ContractRollReply rollMsg);

    void showPrompt();
}
