/*
 * Stand-in for the Umeng social share SDK (a share service): the kind of service asked for.
 */
package com.umeng.socialize.controller;

public enum RequestType {
    SOCIAL
}
