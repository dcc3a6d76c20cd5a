/*
 * Declares the app's custom permission name as a string constant that other code can reference.
 */
package com.elbevel.createaccount;

public final class Manifest {
    public static final class permission {
        public static final String createaccount="getui.permission.GetuiService.com.elbevel.createaccount";
    }
}
