// Stand-in for the Taobao TOP SDK (com.taobao.top.android), which no registry serves: a sign-in failure.
package com.taobao.top.android.auth;

public class AuthException extends Exception {
}
