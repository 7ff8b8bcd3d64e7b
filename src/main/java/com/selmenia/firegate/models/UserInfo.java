/*
 * Plain holder for session and login details; every field starts null.
 */
package com.selmenia.firegate.models;

public class UserInfo {
    public String session_id = null;
    public String email = null;
    public String vendor = null;
    public String username = null;
    public String password = null;
}
