/*
 * Callback contract that hands a list of ContactsFromServer records to its implementer.
 */
package com.telnolin.android.gdm.callbacks;

import com.telnolin.android.gdm.shareurltocontacts.domain.ContactsFromServer;

import java.util.List;

public interface Getfilteredcontacts {
    void getfil_contacts(List<ContactsFromServer> filComtcat);
}
