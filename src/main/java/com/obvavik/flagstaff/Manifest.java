/*
 * Holds this package's custom permission name strings as constants in a nested permission class.
 */
package com.obvavik.flagstaff;

public final class Manifest 
{
    public static final class permission 
{
    public static final String C2D_MESSAGE = "com.obvavik.flagstaff.permission.C2D_MESSAGE";
    public static final String MAPS_RECEIVE = "com.obvavik.flagstaff.permission.MAPS_RECEIVE";
}
}
