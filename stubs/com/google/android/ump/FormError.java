// Stand-in for Google User Messaging Platform (UMP), written for this project; only the members the project calls.
package com.google.android.ump;

public class FormError {
}
