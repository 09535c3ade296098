// Stand-in for the Facebook share SDK's base type of all shareable content.
package com.facebook.share.model;

public abstract class ShareContent {
}
