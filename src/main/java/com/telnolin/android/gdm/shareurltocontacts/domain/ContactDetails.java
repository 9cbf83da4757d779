package com.telnolin.android.gdm.shareurltocontacts.domain;

/**
 * An address-book contact. The share dialog only declares it as a type.
 */
public class ContactDetails {
}
