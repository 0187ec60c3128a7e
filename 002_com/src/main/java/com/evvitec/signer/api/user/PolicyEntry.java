package com.evvitec.signer.api.user;

import com.evvitec.signer.api.common.types.AuthenticationLevel;
import com.evvitec.signer.api.common.types.KeyLevel;

import java.util.List;

/**
 * A key policy of the user and the keys made under it.
 */
public class PolicyEntry {
    /**
     * Built by EncryptedResponse.getPolicyList. keys holds the keys made under this policy.
     */
    public long id;
    public String name;
    public AuthenticationLevel authLevel;
    public KeyLevel keyLevel;
    public boolean canSign;
    public boolean canDecrypt;
    public boolean enabled;
    public List<KeyEntry> keys;
}
