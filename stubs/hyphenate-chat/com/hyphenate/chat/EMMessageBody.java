// Stand-in for the hyphenate chat SDK's EMMessageBody: what a message carries.
package com.hyphenate.chat;

public abstract class EMMessageBody {
}
