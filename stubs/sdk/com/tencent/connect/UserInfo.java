// Stand-in for the QQ Connect SDK's user-profile request (com.tencent.connect.UserInfo). The app
// declares a field of this type but never creates or calls one.
package com.tencent.connect;

public class UserInfo {
}
