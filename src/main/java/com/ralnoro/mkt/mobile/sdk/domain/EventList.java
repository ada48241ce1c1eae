package com.ralnoro.mkt.mobile.sdk.domain;

import java.util.ArrayList;

/** The body of an event post: a JSON array of events. */
public class EventList extends ArrayList<MobileEvent> {
}
