/*
 * Stand-in for the iFlytek speech SDK (speech recognition is a device): a failed recognition.
 */
package com.iflytek.cloud.speech;

public class SpeechError {
}
