/*
 * An empty GenericActivity subclass that adds no behavior of its own.
 */
package com.cyvelio.android.mvc;

public class GenericDialogActivity extends GenericActivity {
}
