/*
 * Declares an empty public class with no fields or methods.
 */
package com.jalralor.xiaoqu.receiver;

public class Trowable {
}
