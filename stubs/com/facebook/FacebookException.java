// Stand-in for Facebook Login: a failed login.
package com.facebook;

public class FacebookException extends RuntimeException {
}
