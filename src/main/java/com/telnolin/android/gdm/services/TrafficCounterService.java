package com.telnolin.android.gdm.services;

/**
 * Declared as a field type in Download_fragment; nothing creates or starts it.
 */
public class TrafficCounterService {
}
