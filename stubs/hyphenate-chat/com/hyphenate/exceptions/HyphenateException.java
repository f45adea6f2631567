// Stand-in for the hyphenate chat SDK's HyphenateException (the served AAR fails bytecode verification under
// Robolectric and needs native libraries): a chat call that failed.
package com.hyphenate.exceptions;

public class HyphenateException extends Exception {
}
