// Stand-in for Google Play services' com.google.android.gms.plus.model.people.Person; not the real library.
package com.google.android.gms.plus.model.people;

/** A Google+ profile. */
public interface Person {

	String getId();

	String getDisplayName();
}
