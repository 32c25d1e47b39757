/*
 * Stand-in for the Umeng update SDK (an update service, not rebuilt): the answer about a newer
 * version. The stand-in never finds one, so it carries nothing.
 */
package com.umeng.update;

public class UpdateResponse {
}
