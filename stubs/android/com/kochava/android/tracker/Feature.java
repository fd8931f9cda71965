// Stand-in for the Kochava SDK's Feature tracker: only the type (the app declares a field of it).
package com.kochava.android.tracker;

public class Feature {
}
