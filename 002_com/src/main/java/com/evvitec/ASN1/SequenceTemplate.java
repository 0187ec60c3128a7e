/*
 * Ordered list of member descriptions that Sequence walks when encoding and decoding. A member's
 * position here is also its index in the subclass's getMembers and setMembers vectors and in
 * setAnyDefinedBy.
 */
package com.evvitec.ASN1;

import java.util.ArrayList;
import java.util.List;

/**
 * The members of a sequence, in order.
 */
public class SequenceTemplate {
    final List<SequenceTemplateMember> members = new ArrayList<SequenceTemplateMember>();

    public void addMember(Class memberClass) {
        addMember(new SequenceTemplateMember(memberClass, -1, false, false));
    }

    public void addMember(SequenceTemplateMember member) {
        members.add(member);
    }

    public void addOptionalMember(Class memberClass) {
        addMember(new SequenceTemplateMember(memberClass, -1, false, true));
    }
}
