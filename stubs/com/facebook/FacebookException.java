// Stand-in for Facebook's SDK.
package com.facebook;

/**
 * The SDK class also has message and cause constructors.
 */
public class FacebookException extends RuntimeException {
}
