// Stand-in for the QQ Connect SDK's error type (com.tencent.tauth.UiError). The stand-in sign-in
// never fails, so no error is ever built; the app only names the type in its listeners.
package com.tencent.tauth;

public class UiError {
}
