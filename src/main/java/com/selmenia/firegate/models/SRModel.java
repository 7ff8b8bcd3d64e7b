/*
 * Base for the model classes, holding the Activity given to their constructors.
 */
package com.selmenia.firegate.models;

import android.app.Activity;

public class SRModel {
    protected Activity context;
}
